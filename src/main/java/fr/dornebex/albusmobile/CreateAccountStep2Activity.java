/*
 * Second account-creation step, which collects the first name, last name and phone number.
 * onBtNextClicked checks them in that order and shows only the first failure. When all three pass,
 * it stores them in the shared registration fields of the base class and opens the third step.
 */
package fr.dornebex.albusmobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import fr.dornebex.albusmobile.Helpers.Helper;
import fr.dornebex.albusmobile.Helpers.StringHelper;

public class CreateAccountStep2Activity extends CreateAccountActivityBase{


	/*
	 * ******************************************* VARIABLES ********************************************
	 */

	private EditText txtFirstName;
	private EditText txtLastName;
	private EditText txtPhone;


	/*
	 * ******************************************* METHODES ********************************************
	 */

	// ************** GENERIQUES **************

	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.createaccountstep2activity_layout);

		TextView txtTitle = (TextView) findViewById(R.id.createAccountStep2_txtTitle);
		txtTitle.setText("Identité");

		txtFirstName = (EditText) findViewById(R.id.createAccountStep2_txtFirstName);
		txtLastName = (EditText) findViewById(R.id.createAccountStep2_txtLastName);
		txtPhone = (EditText) findViewById(R.id.createAccountStep2_txtPhone);
	}

	@Override
	protected void onRelogin() {
	}


	// ************** SPECIFIQUES **************

	private void showNextActivity(){
		startActivity(new Intent(CreateAccountStep2Activity.this, CreateAccountStep3Activity.class));
	}

	public void onBtNextClicked(View v){
		// A name made only of spaces fails the check, and the phone must satisfy
		// StringHelper.isPhone.
		if(StringHelper.stringIsNullOrWhiteSpace(txtFirstName.getText().toString()))
			Helper.ShowMessage(CreateAccountStep2Activity.this, "Erreur", "Votre prénom doit être défini.");
		else if(StringHelper.stringIsNullOrWhiteSpace(txtLastName.getText().toString()))
			Helper.ShowMessage(CreateAccountStep2Activity.this, "Erreur", "Votre nom doit être défini.");
		else if(!StringHelper.isPhone(txtPhone.getText().toString()))
			Helper.ShowMessage(CreateAccountStep2Activity.this, "Erreur", "Votre numéro de téléphone doit être correctement défini.");
		else{
			// The values are stored exactly as typed, without trimming.
			setClientFirstName(txtFirstName.getText().toString());
			setClientLastName(txtLastName.getText().toString());
			setClientPhone(txtPhone.getText().toString());

			// Si tout est OK, alors on passe à l'écran suivant
			showNextActivity();
		}
	}
}
