/*
 * Lets the user pick a prescription type with buttons wired from the layout. The choice is written
 * to the static SelectedPrescriptionType, RESULT_OK is set and the screen closes, so the caller
 * reads the field when the result comes back. A third button only shows the reminder of what a
 * scanned page must be like.
 */
package fr.dornebex.albusmobile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import fr.dornebex.albusmobile.Helpers.Helper;

public class SelectPrescriptionTypeActivity extends ActivityBase{
	/**
	 * getValue gives each type's number; no button here selects Unknown.
	 */
	public enum ePrescriptionType{
		Unknown(0),
		Ordn(1),
		Dsip(2);

		private final int value;
		private ePrescriptionType(int value) {
			this.value = value;
		}

		public int getValue() { return value; }
	}

	/**
	 * Static, so the caller reads it after this activity closes; it keeps its value until the next
	 * choice overwrites it.
	 */
	public static ePrescriptionType SelectedPrescriptionType;

	@Override
	public void onCreate (Bundle savedInstanceState){
		super.onCreate (savedInstanceState);
		setContentView(R.layout.selecteprescriptiontypeactivity_layout);
	}

	@Override
	protected void onRelogin() {}

	private void SelectPrescriptionType(ePrescriptionType arg)
	{
		SelectedPrescriptionType = arg;
		setResult(Activity.RESULT_OK, null);
		finish();
	}

	public void onBtDsipClicked (View v)
	{
		SelectPrescriptionType(ePrescriptionType.Dsip);
	}
	public void onBtOrdnClicked (View v)
	{
		SelectPrescriptionType(ePrescriptionType.Ordn);
	}

	public void onBtRappelsScorClicked (View v)
	{
		Helper.ShowMessage(this, "La page doit être :", "- non vide\n- droite\n- lisible\n- suffisamment claire\n- différente de la précédente (pas de doublon)");
	}
}
