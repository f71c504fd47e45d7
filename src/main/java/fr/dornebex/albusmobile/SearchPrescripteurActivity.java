/*
 * Prescriber search form built on the patient search layout, with every field but name and
 * telephone hidden. The constructor picks the mode from the static hand-off. With no model, it
 * creates one and opens PrescripteursActivity. With a caller's model, it stores the criteria there
 * and returns RESULT_OK.
 */
package fr.dornebex.albusmobile;

import Models.PrescripteursModel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.dornebex.albusmobile.Helpers.Helper;

public class SearchPrescripteurActivity extends ActivityBase
{
	/**
	 * Set by PrescripteursActivity before starting this screen; the constructor reads it once and
	 * clears it.
	 */
	public static PrescripteursModel PrescripteurModelToEdit;

	private boolean comesFromHomeActivity;
	private PrescripteursModel prescripteurModel;
	
	private TextView txtName;
	private TextView txtTelephone;
	
	public SearchPrescripteurActivity() 
	{
		super();
		if(PrescripteurModelToEdit == null)
		{
			comesFromHomeActivity = true;
			prescripteurModel = new PrescripteursModel();			
		}
		else
		{
			comesFromHomeActivity = false;
			prescripteurModel = PrescripteurModelToEdit;
		}
		
		PrescripteurModelToEdit = null;
	}
	
	@Override
	protected void onRelogin() 
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		this.setContentView(R.layout.searchcustomeractivity_layout);
		
		((TextView)this.findViewById(R.id.editAgendaActTextTitle)).setText("Recherche de prescripteurs");
		
		TextView txtFirstName =(TextView)this.findViewById(R.id.searchCustomerAct_txtFirstName);
		TextView txtCity =(TextView)this.findViewById(R.id.searchCustomerAct_txtCity); 
		TextView txtAddress =(TextView)this.findViewById(R.id.searchCustomerAct_txtAddress);
		Button btNewCust = (Button)this.findViewById(R.id.btNewCust);
		RelativeLayout chkContainer = (RelativeLayout)this.findViewById(R.id.searchCustomerAct_chkAndLabelLoadMutuelles);
		
		// Hides the parts of the shared layout a prescriber search does not use: first name, city,
		// address, the new-patient button and the mutuelle checkbox.
		txtFirstName.setVisibility(View.GONE);
		txtCity.setVisibility(View.GONE);
		txtAddress.setVisibility(View.GONE);
		btNewCust.setVisibility(View.GONE);
		chkContainer.setVisibility(View.GONE);
		
		txtName = (TextView)this.findViewById(R.id.searchCustomerAct_txtName);
		txtTelephone =(TextView)this.findViewById(R.id.searchCustomerAct_txtTel); 
		
		// Prefilled from the model, so reopening the form shows the last criteria.
		txtName.setText(prescripteurModel.getSearchFieldName());		
		txtTelephone.setText(prescripteurModel.getSearchFieldPhone());		
	}
	
	//===================================================================================
	//Button click handlers
	//===================================================================================
	public void onSearchBtClick(View sender)
	{
		if(Helper.CheckInternetConnectionForFunctionnality(this, false))
		{
			// Fills the list screen's slot only when it is empty, keeping a model it already
			// holds.
			if(PrescripteursActivity.PrescripteurModelToEdit == null)
			{
				PrescripteursActivity.PrescripteurModelToEdit = prescripteurModel;
			}
			
			prescripteurModel.setSearchFieldName(txtName.getText().toString());
			prescripteurModel.setSearchFieldPhone(txtTelephone.getText().toString());
			
			// From the home screen the list replaces this form. Otherwise the caller receives
			// RESULT_OK and reloads with the criteria just stored in the model.
			if(comesFromHomeActivity)
			{
				startActivity(new Intent(this, PrescripteursActivity.class));
				finish();
			}
			else
			{
				setResult(Activity.RESULT_OK, null);
				finish();
			}
		}
	}	

}
