/*
 * Collects a locality's city, zip code and three kilometre counts on a form, checks them, and
 * hands a new Locality to a delegate that the caller puts in a static field before the screen
 * opens. onCreate copies the static hand-off fields (delegate, customer, zip code) into instance
 * fields and clears them, so each value serves one opening only. The kilometre views are assigned
 * before InitWhenViewsAffected, as the base class requires. The save button runs SaveDatas, which
 * builds the Locality only after CheckFields passes and then closes the screen.
 */
package fr.dornebex.albusmobile;

import Models.Objects.Customer;
import Models.Objects.Locality;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import fr.dornebex.albusmobile.Helpers.Helper;
import fr.dornebex.albusmobile.Helpers.StringHelper;

public class EditLocalityActivity extends EditWithKMTypeActivityBase
{	
	/**
	 * Set by the caller before the activity starts; onCreate reads it once and resets it to null.
	 */
	public static DidEditLocalityDelegate DidEditLocalityDelegate;
	private DidEditLocalityDelegate didEditLocalityDelegate;
	
	/**
	 * Optional zip code prefilled into txtCP; it is taken and cleared in onCreate in the same way
	 * as the delegate.
	 */
	public static String LocalityZipCode;
	
	private String locZipCode;
	
	private TextView lblTitle;
	private EditText txtCP, txtCity;
	private Locality workingLocality;
	
	/**
	 * Copied into customerToEdit and cleared in onCreate.
	 */
	public static Customer CustomerToEdit;
	private Customer customerToEdit;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);        
        
        setContentView(R.layout.editlocality_layout);	
        
        // Without a delegate, onCreate returns before any view is looked up or
        // InitWhenViewsAffected runs. The rest of the setup is skipped. A screen that the system
        // recreates (after a configuration change the manifest does not list, or in a restored
        // process) has lost its delegate, so it closes back to its caller instead.
        if (DidEditLocalityDelegate == null)
        {
        	if (savedInstanceState != null)
        	{
        		finish();
        		return;
        	}
        	Helper.ShowMessage(this, "Erreur", "Le delegate didEditLocalityDelegate n'a pas été définis");
        	return;
        }
        
        didEditLocalityDelegate = DidEditLocalityDelegate;
        // Clearing the static field right after the copy keeps a later opening from reusing this
        // delegate.
        EditLocalityActivity.DidEditLocalityDelegate = null;
        
        if (lblTitle == null)
        	lblTitle = (TextView)findViewById(R.id.editlocality_title);
        if (txtCP == null)
        	txtCP = (EditText)findViewById(R.id.editlocality_txtCP);
        if (txtCity == null)
        	txtCity = (EditText)findViewById(R.id.editlocality_txtCity);
        
        // These four fields belong to the base class and must be set before InitWhenViewsAffected,
        // which throws NullPointerException for any that is still null.
        if (txtKmPlaine == null)
        	txtKmPlaine = (EditText)findViewById(R.id.editlocality_txtKmPlaine);
        if (txtKmMontagne == null)
        	txtKmMontagne = (EditText)findViewById(R.id.editlocality_txtKmMontagne);
        if (txtKmSpeciaux == null)
        	txtKmSpeciaux = (EditText)findViewById(R.id.editlocality_txtKmSpecial);
        if (txtKmType == null)
        	txtKmType = (EditText)findViewById(R.id.editlocality_txtKmType);
        
        this.customerToEdit = EditLocalityActivity.CustomerToEdit;
        EditLocalityActivity.CustomerToEdit = null;
        
        locZipCode = LocalityZipCode;
        EditLocalityActivity.LocalityZipCode = null;
        if (!StringHelper.stringIsNullOrEmpty(locZipCode))
        {
        	txtCP.setText(locZipCode);
        }
        
        // Index 0 is the "Aucun" entry of the base class's kmTypes; InitWhenViewsAffected shows
        // it, and checkKmType then recomputes it from whatever counts the fields hold.
        selectedKmType = 0;
        
        lblTitle.setText("Localité");
        
        InitWhenViewsAffected();
    } 
    
    @Override
    protected void onRelogin() {}
    
	@Override
	protected void SaveDatas()
	{
		if (CheckFields())
        {        	
        	// A new Locality is built on each save, so nothing from an earlier locality is carried
        	// into it.
        	workingLocality = new Locality();
        	
        	workingLocality.setCity(txtCity.getText().toString());
        	workingLocality.setZipCode(txtCP.getText().toString());
        	workingLocality.setKmp(StringHelper.ParseInt(txtKmPlaine.getText().toString()));
        	workingLocality.setKmm(StringHelper.ParseInt(txtKmMontagne.getText().toString()));
        	workingLocality.setKms(StringHelper.ParseInt(txtKmSpeciaux.getText().toString()));
        	// selectedKmType has just been checked by checkKmType(true), the last step of
        	// CheckFields, so it agrees with the non-zero counts.
        	workingLocality.setKmType(selectedKmType);
        	
        	// finish is called only after the delegate returns, so the caller has the locality
        	// before this screen closes.
        	didEditLocalityDelegate.DidEditLocality(workingLocality);
        	
        	finish();
        }
	}
	
	
	
	/**
	 * Checks the city, then the zip code, then each non-empty kilometre field for an integer, and
	 * last the kilometre type; the first failure shows one message and returns false, so the user
	 * sees one error at a time.
	 */
	private boolean CheckFields()
	{
		//Mandatory fields
		if (StringHelper.stringIsNullOrEmpty(txtCity.getText().toString()))
		{
			Helper.ShowMessage(this, "Erreur de saisie", "Il faut saisir le nom de la localité");
			return false;
		}
		if (StringHelper.stringIsNullOrEmpty(txtCP.getText().toString()))
		{
			Helper.ShowMessage(this, "Erreur de saisie", "Il faut saisir le code postal de la localité");
			return false;
		}		
		
		//Custom checks
        if (!StringHelper.stringIsNullOrEmpty(txtKmPlaine.getText().toString()))
        {
        	if (!StringHelper.isInt(txtKmPlaine.getText().toString()))
        	{
        		Helper.ShowMessage(this, "Erreur de saisie", "Le nombre de kilomètres en plaine doit être un nombre entier");
        		return false;
        	}
        }
        if (!StringHelper.stringIsNullOrEmpty(txtKmMontagne.getText().toString()))
        {
        	if (!StringHelper.isInt(txtKmMontagne.getText().toString()))
        	{
        		Helper.ShowMessage(this, "Erreur de saisie", "Le nombre de kilomètres en montagne doit être un nombre entier");
        		return false;
        	}
        }
        if (!StringHelper.stringIsNullOrEmpty(txtKmSpeciaux.getText().toString()))
        {
        	if (!StringHelper.isInt(txtKmSpeciaux.getText().toString()))
        	{
        		Helper.ShowMessage(this, "Erreur de saisie", "Le nombre de kilomètres spéciaux doit être un nombre entier");
        		return false;
        	}
        }
        
        // With showError true, a type that does not match the counts is rejected when more than
        // one count is non-zero; for example plain 10 and mountain 5 with the type left on "Aucun"
        // fails here.
        if (!checkKmType(true))
        	return false;
        
		return true;
	}
	
	/*Buttons*/
	public void onSaveLocalityBtClicked(View view) 
	{
		// Same path as the save logic: nothing reaches the delegate unless every check passes.
		SaveDatas();
	}	
}
