/*
 * Patient search form whose mode is fixed in the constructor. Started with no model, it creates
 * one and opens CustomersActivity itself. Started with a caller's model, it writes the criteria
 * back into it and returns RESULT_OK. The criteria live in the model's search fields, so the form
 * reopens with the last values. A delegate handed over through the static slot makes the resulting
 * list a picker instead of a display.
 */
package fr.dornebex.albusmobile;

import Models.CustomersModel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import fr.dornebex.albusmobile.Helpers.Helper;

public class SearchCustomerActivity extends ActivityBase
{
	/**
	 * Static hand-off slots that the caller sets before starting this screen. Each is read once
	 * and cleared: the model in the constructor, the delegate in onCreate.
	 */
	public static CustomersModel CustomerModelToEdit;
	public static SelectCustomerDelegate SelectCustomerDelegate;
	public static eCustomersShowMode ShowMode;
	
	private boolean comesFromHomeActivity;
	private CustomersModel customerModel;
	private SelectCustomerDelegate selectCustomerDelegate;
	
	private TextView txtName;
	private TextView txtFirstName;
	private TextView txtTelephone;
	private TextView txtCity;
	private TextView txtAddress;
	private CheckBox chkLoadMutuelles;
	
	public SearchCustomerActivity() 
	{
		super();
		// Null means no caller supplied a model, which is treated as a launch from the home
		// screen.
		if(CustomerModelToEdit == null)
		{
			comesFromHomeActivity = true;
			customerModel = new CustomersModel();			
		}
		else
		{
			comesFromHomeActivity = false;
			customerModel = CustomerModelToEdit;
		}
		
		CustomerModelToEdit = null;
	}
	
	@Override
	protected void onRelogin() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		this.setContentView(R.layout.searchcustomeractivity_layout);
		
		((TextView)this.findViewById(R.id.editAgendaActTextTitle)).setText("Recherche de patients");
		
		// Copied and cleared so a later launch does not inherit this delegate.
		selectCustomerDelegate = SelectCustomerDelegate;
		SelectCustomerDelegate = null;
		
		txtName = (TextView)this.findViewById(R.id.searchCustomerAct_txtName);
		txtFirstName =(TextView)this.findViewById(R.id.searchCustomerAct_txtFirstName);
		txtTelephone =(TextView)this.findViewById(R.id.searchCustomerAct_txtTel); 
		txtCity =(TextView)this.findViewById(R.id.searchCustomerAct_txtCity); 
		txtAddress =(TextView)this.findViewById(R.id.searchCustomerAct_txtAddress); 
		chkLoadMutuelles =(CheckBox)this.findViewById(R.id.searchCustomerAct_chkLoadMutuelles); 
		
		txtName.setText(customerModel.getSearchFieldName());
		txtFirstName.setText(customerModel.getSearchFieldFirstName());
		txtTelephone.setText(customerModel.getSearchFieldPhone());
		txtCity.setText(customerModel.getSearchFieldCity());
		txtAddress.setText(customerModel.getSearchFieldAddress());
		chkLoadMutuelles.setChecked(customerModel.getSearchFieldLoadMutuelle());
	}
	
	//===================================================================================
	//Button click handlers
	//===================================================================================
	public void onSearchBtClick(View sender)
	{
		if(Helper.CheckInternetConnectionForFunctionnality(this, false))
		{
			// The list screen's slot is filled only when empty, so a model already handed to it is
			// kept.
			if(CustomersActivity.CustomerModelToEdit == null)
				CustomersActivity.CustomerModelToEdit = customerModel;
			
			// Without a delegate the list only displays. With one, it opens in selection mode and
			// receives the delegate.
			if(selectCustomerDelegate == null)
				CustomersActivity.ShowMode = eCustomersShowMode.Display;
			else
			{
				CustomersActivity.ShowMode = eCustomersShowMode.Selection;
				CustomersActivity.SelectCustomerDelegate = selectCustomerDelegate;
			}
			
			// The form values go into the model before either exit path, so whichever screen reads
			// the model next sees them.
			customerModel.setSearchFieldName(txtName.getText().toString());
			customerModel.setSearchFieldFirstName(txtFirstName.getText().toString());
			customerModel.setSearchFieldPhone(txtTelephone.getText().toString());
			customerModel.setSearchFieldCity(txtCity.getText().toString());
			customerModel.setSearchFieldAddress(txtAddress.getText().toString());
			customerModel.setSearchFieldLoadMutuelle(chkLoadMutuelles.isChecked());
			
			if(comesFromHomeActivity)
			{
				// Replaces this form with the list screen, so going back from the list skips the
				// form.
				startActivity(new Intent(this, CustomersActivity.class));
				finish();
			}
			else
			{
				// Returns to the caller with no data; the criteria travel through the shared model
				// itself.
				setResult(Activity.RESULT_OK, null);
				finish();
			}
		}
	}
	
	public void onBtNewCustClicked(View sender)
	{
		// Opens customer creation without handing over any model.
		startActivity(new Intent(this, EditCustomerActivity.class));
	}
}
