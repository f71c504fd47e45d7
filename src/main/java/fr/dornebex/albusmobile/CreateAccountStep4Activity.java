/*
 * Final account-creation step: it collects an email and a password typed twice, checks them,
 * stores them on the shared account-creation state and sends the creation request. onCreate binds
 * the three fields, and onBtDoneClicked does the checking and sending.
 */
package fr.dornebex.albusmobile;

import Controls.EditTextBase;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import fr.dornebex.albusmobile.Helpers.Helper;
import fr.dornebex.albusmobile.Helpers.StringHelper;

public class CreateAccountStep4Activity extends CreateAccountActivityBase
{
    @Override
    protected void onResume()
    {
        super.onResume();
    }

    private EditText txtEmail;
    private EditTextBase txtPassword;
    private EditTextBase txtPasswordConfirm;

    @Override
    protected void onRelogin()
    {
        //Aucune action n'est nécessaire
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.createaccountstep4activity_layout);

        TextView textView = (TextView) findViewById(R.id.createAccountStep4_txtTitle);
        textView.setText("Identifiants");

        txtEmail = (EditText) findViewById(R.id.createAccountStep4_txtEmail);
        txtPassword = (EditTextBase) findViewById(R.id.createAccountStep4_txtPassword);
        // Both password boxes are switched to masked entry here, so the layout's own input type is
        // not relied on.
        txtPassword.setAsPasswordField();
        txtPasswordConfirm = (EditTextBase) findViewById(R.id.createAccountStep4_txtPasswordConfirm);
        txtPasswordConfirm.setAsPasswordField();
    }

    public void onBtDoneClicked(View view)
    {
        // The checks run in order and stop at the first failure, which shows a single message.
        // Empty or whitespace-only passwords are refused before the two entries are compared.
        if (!StringHelper.isEmail(txtEmail.getText().toString()))
            Helper.ShowMessage(this, "Erreur", "Votre email doit être correctement défini.");
        else if (StringHelper.stringIsNullOrWhiteSpace(txtPassword.getText().toString()))
            Helper.ShowMessage(this, "Erreur", "Votre mot de passe doit être défini.");
        else if (StringHelper.stringIsNullOrWhiteSpace(txtPasswordConfirm.getText().toString()))
            Helper.ShowMessage(this, "Erreur", "Vous devez saisir votre mot de passe à deux reprises.");
        else if (!txtPassword.getText().toString().equals(txtPasswordConfirm.getText().toString()))
            Helper.ShowMessage(this, "Erreur", "Le deuxième mot de passe ne correspond pas au premier.");
        else
        {
            // Email and password are stored through the base class before sendCreateAccountRequest
            // is called, and only once every check has passed.
            setClientEmail(txtEmail.getText().toString());
            setClientPassword(txtPassword.getText().toString());

            this.sendCreateAccountRequest();
        }
    }
}
