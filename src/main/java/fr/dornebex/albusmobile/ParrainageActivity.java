/*
 * Collects a referral form and sends it through the ParrainageModel the base class holds.
 * setContentView binds each form field to a named model property, and the model reads the input
 * through those bindings when it validates and sends. The nurse count is chosen in a dialog. A
 * hidden EditText bound to "FilleulNbInf" holds the chosen index, and the visible field only shows
 * its label. Saving checks the connection and the input, shows a waiting message and starts the
 * send.
 */
package fr.dornebex.albusmobile;

import Models.ParrainageModel;
import Models.Results.ResultBase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import fr.dornebex.albusmobile.Helpers.Helper;

public class ParrainageActivity extends ActivityBase2<ParrainageModel>
{
	private EditText nbInf;
	private EditText txtNbInf;
	/**
	 * Index 0 is a placeholder meaning no choice. Indices 1 to 5 are the offered counts, the last
	 * covering five or more.
	 */
	private final String[] nbInfValues = {"Sélectionner une valeur", "1", "2", "3", "4", "5 et +"}; 
	/**
	 * Kept between dialog openings so the list reopens on the last choice; 0 means nothing chosen.
	 */
	private int nbInfSelectedValue = 0;

	public ParrainageActivity() 
	{
		super(new ParrainageModel());
	}

	@Override
	protected void OnTreatResult(boolean isOk, ResultBase result) 
	{
		// isOk carries the base's loading flag: the form's first (loading) result keeps it open,
		// and the send's result closes it. A failed send never gets here, so the form stays open.
		if(!isOk)
			this.finish();		
	}

	@Override
	protected void setContentView() {
		this.setContentView(R.layout.parrainageactivity_layout);		
		
		getModel().addBinding("ParrainFirstName", findViewById(R.id.parrainageAct_txtParrainFirstName));
		getModel().addBinding("ParrainName", findViewById(R.id.parrainageAct_txtParrainName));
		getModel().addBinding("ParrainEMail", findViewById(R.id.parrainageAct_txtParrainEMail));		
		getModel().addBinding("FilleulFirstName", findViewById(R.id.parrainageAct_txtFilleulFirstName));
		getModel().addBinding("FilleulName", findViewById(R.id.parrainageAct_txtFilleulName));
		getModel().addBinding("FilleulEMail", findViewById(R.id.parrainageAct_txtFilleulEMail));
		getModel().addBinding("FilleulPhone", findViewById(R.id.parrainageAct_txtFilleulTel));
		// Built in code and never added to the layout, so it stays invisible. It carries the index
		// as text for the binding and starts at "0".
		nbInf = new EditText(this);
		nbInf.setText(String.valueOf(nbInfSelectedValue));
		getModel().addBinding("FilleulNbInf", nbInf);

		txtNbInf = (EditText) findViewById(R.id.parrainageAct_txtFilleulNbInf);
		txtNbInf.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				ShowNbInfPicker();				
			}
		});
	}
	
	private void ShowNbInfPicker()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Nombre d'infirmier dans le cabinet");
		// Tapping a row only moves the check mark. The choice is read when Ok is pressed, so
		// Annuler leaves both fields unchanged.
		alert.setSingleChoiceItems(nbInfValues, this.nbInfSelectedValue, new DialogInterface.OnClickListener() 
		{
            public void onClick(DialogInterface dialog, int which) {            	
            }
        });
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
            	ListView items = ((AlertDialog)dialog).getListView();
            	// Choosing "5 et +" at position 5 stores "5" in the bound field and shows "5 et
            	// +". The placeholder at 0 stores "0" and clears the visible text.
            	String selectedValue = (String)items.getAdapter().getItem(items.getCheckedItemPosition());
            	nbInfSelectedValue = items.getCheckedItemPosition();
            	nbInf.setText(String.valueOf(nbInfSelectedValue));
            	if(nbInfSelectedValue > 0)
            		txtNbInf.setText(selectedValue);
            	else
            		txtNbInf.setText("");
            }
		});
		alert.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
            }
		});
		alert.create().show();
	}	

	@Override
	protected String getActivityTitle() {
		return "Parrainage";
	}

	public void onSaveBtClick(View caller)
	{		
		try
		{
			// With no connection, or with input the model rejects, nothing is sent and no waiting
			// message appears.
			if(Helper.CheckInternetConnectionForFunctionnality(this, false))
			{
				if(getModel().isInputValid())
				{
					Helper.ShowWaitingMessage(this, "Enregistrement en cours...");
					getModel().sendParrainage();
				}	
			}
		}
		catch(Exception ex)
		{
			// Removes the waiting message shown just before the failed start and leaves the form
			// open.
			Helper.ShowException(ex, this);
			Helper.HideWaitingMessage();
		}
	}
	
	@Override
	protected void onRelogin() {
	}
}
