/*
 * Shared logic for forms with three kilometre counts (plain, mountain, special) and a kilometre
 * type chosen from four labels. Subclasses assign the four EditText fields and call
 * InitWhenViewsAffected, which fills the labels, runs checkKmType once and attaches the listeners.
 * Each text change reruns checkKmType with errors hidden: it derives the type when exactly one
 * count is non-zero and disables the type field when all are zero; subclasses call
 * checkKmType(true) on save. The picker and the error dialog feed each other: the error's Ok
 * reopens the picker, and the picker's Ok reruns the check with errors shown.
 */
package fr.dornebex.albusmobile;

import Models.Objects.eKMType;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import fr.dornebex.albusmobile.Helpers.Helper;
import fr.dornebex.albusmobile.Helpers.StringHelper;

public abstract class EditWithKMTypeActivityBase extends EditDataActivityBase implements TextWatcher
{
	/*
	 * Cette classe gère la logique commune liée au type de km.
	 * 
	 * Pour que cette classe soit fonctionnelle la classe dérivée doit au préalable affecter
	 * txtKmPlaine, txtKmMontagne, txtKmSpeciaux et txtKmType avant d'appeler InitWhenViewsAffected().
	 */
	
	protected EditText txtKmMontagne, txtKmPlaine, txtKmSpeciaux, txtKmType;
	/**
	 * Labels indexed by selectedKmType, with index 0 for "Aucun"; checkKmType also indexes it with
	 * the eKMType constants, so those must be valid indexes into this array.
	 */
	protected String[] kmTypes;
	/**
	 * Index into kmTypes; a subclass sets it before InitWhenViewsAffected, and checkKmType and the
	 * picker change it afterwards.
	 */
	protected int selectedKmType;
	
	protected void InitWhenViewsAffected() throws NullPointerException
	{
		if (txtKmPlaine == null)
    		throw new NullPointerException("txtKmPlaine est null");
    	if (txtKmMontagne == null)
    		throw new NullPointerException("txtKmMontagne est null");
    	if (txtKmSpeciaux == null)
    		throw new NullPointerException("txtKmSpeciaux est null");
    	if (txtKmType == null)
    		throw new NullPointerException("txtKmType est null");
    	
        // Built here, not at declaration, so kmTypes is null until this method runs and
        // checkKmType cannot be used before it.
        kmTypes = new String[]{"Type de km : Aucun", "Type de km : Plaine", "Type de km : Montagne", "Type de km : Spécial"};
        
        if (selectedKmType >= 0)
        	txtKmType.setText(kmTypes[selectedKmType]);
        
    	// Brings the type field in line with any counts already present, without showing errors.
    	checkKmType(false);
        
        txtKmType.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				ShowKmTypePicker();
			}
		});
        // This class is the TextWatcher, so every edit of any count reruns checkKmType(false).
        txtKmMontagne.addTextChangedListener(this);
        txtKmPlaine.addTextChangedListener(this);
        txtKmSpeciaux.addTextChangedListener(this);
        
        txtKmPlaine.setOnFocusChangeListener(checkKmInputIfAlbusAirListener(txtKmPlaine));
        txtKmMontagne.setOnFocusChangeListener(checkKmInputIfAlbusAirListener(txtKmMontagne));
        txtKmSpeciaux.setOnFocusChangeListener(checkKmInputIfAlbusAirListener(txtKmSpeciaux));
	}
	
	/**
	 * On leaving a count field, an empty text becomes "0"; for the client type tested below, a
	 * non-zero value also sets the other two fields to "0", so leaving plain 12 with mountain 5
	 * leaves only plain non-zero and the type becomes plain.
	 */
	private View.OnFocusChangeListener checkKmInputIfAlbusAirListener(final EditText currentEditText)
	{
		return new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View loseFocusControl, boolean hasFocus)
			{
				if (hasFocus == false)
				{
					String currentVal = currentEditText.getText().toString();
					
					// currentVal still holds the old empty text, so the client-type test below
					// sees it as empty and resets nothing.
					if ("".equals(currentVal))
						currentEditText.setText("0");
					
					// En AlbusAir un seul type de km peut être renseigné : les autres sont remis à zéro
					if (Helper.getClientType() == eClientType.AlbusAir &&
							!StringHelper.stringIsNullOrEmpty(currentVal) && Float.parseFloat(currentVal) != 0)
					{
						for (EditText edit : new EditText[] { txtKmPlaine, txtKmMontagne, txtKmSpeciaux})
						{
							if (edit != currentEditText)
								edit.setText("0");
						}
					}
				}
			}
		};
    }
	
	@Override
	public void afterTextChanged(Editable arg0) {}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) 
	{
		checkKmType(false);
	}
	
	/**
	 * Met à jour le type de km selon les kilométrages saisis.
	 * @param showError affiche une erreur si le type de km sélectionné n'est pas valide
	 * @return false si la saisie n'est pas valide
	 */
	protected boolean checkKmType(boolean showError)
	{
		int kmP, kmM, kmS;
		
		try
		{
			kmP = StringHelper.ParseInt(txtKmPlaine.getText().toString());
		}
		catch(NumberFormatException noex)
		{
			Helper.ShowMessage(this, "Erreur de saisie", "Le kilométrage de plaine doit être un entier");
			
			return false;
		}
		try
		{
			kmM = StringHelper.ParseInt(txtKmMontagne.getText().toString());
		}
		catch(NumberFormatException noex)
		{
			Helper.ShowMessage(this, "Erreur de saisie", "Le kilométrage de montagne doit être un entier");
			
			return false;
		}
		try
		{
			kmS = StringHelper.ParseInt(txtKmSpeciaux.getText().toString());
		}
		catch(NumberFormatException noex)
		{
			Helper.ShowMessage(this, "Erreur de saisie", "Le kilométrage spécial doit être un entier");
			
			return false;
		}
		
		if (kmM == 0 && kmP == 0 && kmS == 0) //Si tous les champs sont à zéro alors on change le champ de type de km en mode désactivé
		{
			txtKmType.setEnabled(false);
			selectedKmType = 0;
			txtKmType.setText(kmTypes[selectedKmType]);
		}			
		else //Sinon on fait les vérifications nécessaires
		{
			// Counts the non-zero fields; plain 10, mountain 0 and special 3 give 2, so the user's
			// chosen type is kept and, with showError, checked.
			int nbNotNullQty = 0;
			if (kmP != 0)
				nbNotNullQty++;
			if (kmM != 0)
				nbNotNullQty++;
			if (kmS != 0)
				nbNotNullQty++;
			
			//Un seul km renseigné : le type est déduit. Sinon on vérifie le type sélectionné.
			if (nbNotNullQty == 1)
			{
				// With one non-zero count the type is forced and the field disabled, so no other
				// type can be picked.
				if (kmP != 0)
					selectedKmType = eKMType.KMP;
				else if (kmM != 0)
					selectedKmType = eKMType.KMM;
				else if (kmS != 0)
					selectedKmType = eKMType.KMS;
				
				txtKmType.setEnabled(false);
				txtKmType.setText(kmTypes[selectedKmType]);
			}
			else
			{
				// Only a save (showError true) rejects a mismatch; while typing, the current type
				// is kept even if it points at a zero count.
				if (showError)
				{
					if (selectedKmType == 0)
					{					
						ShowCheckKmTypeErrorMessage("Le type de km \"Aucun\" ne peut pas être sélectionné");
						
						return false;
					}
					if (selectedKmType == eKMType.KMP && kmP == 0)
					{					
						ShowCheckKmTypeErrorMessage("Le type de km \"Km en plaine\" ne peut pas être sélectionné si le champ \"Km en plaine\" est vide ou à zéro");
						
						return false;
					}
					if (selectedKmType == eKMType.KMM && kmM == 0)
					{					
						ShowCheckKmTypeErrorMessage("Le type de km \"Km en montagne\" ne peut pas être sélectionné si le champ \"Km en montagne\" est vide ou à zéro");
						
						return false;
					}
					if (selectedKmType == eKMType.KMS && kmS == 0)
					{					
						ShowCheckKmTypeErrorMessage("Le type de km \"Km spécial\" ne peut pas être sélectionné si le champ \"Km spécial\" est vide ou à zéro");
						
						return false;
					}
				}
				// With two or more counts the field is enabled so the user can choose among them.
				txtKmType.setText(kmTypes[selectedKmType]);
				txtKmType.setEnabled(true);
			}
		}
		
		return true;
	}
	
	/**
	 * Ok reopens the type picker, so an error leads straight to a new choice.
	 */
	protected void ShowCheckKmTypeErrorMessage(String message)
	{
		AlertDialog.Builder checkKmTypeErrorDialog = new AlertDialog.Builder(this)
		.setTitle("Erreur de saisie")
		.setMessage(message)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
				ShowKmTypePicker();
			}
		});
    	
    	checkKmTypeErrorDialog.show();
	}
	
	/**
	 * Affiche une boite de dialogue proposant de choisir le type de km
	 */
	protected void ShowKmTypePicker()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Type de km");
		// The list opens on the current selection; a tap only moves the check, and the choice is
		// read when Ok is pressed.
		builder.setSingleChoiceItems(kmTypes, selectedKmType, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				ListView lw = ((AlertDialog)dialog).getListView();
			    Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());
			    
			    // selectedKmType is set before checkKmType(true) runs, so the check judges the new
			    // choice; if it fails, the new index stays stored and the error dialog reopens the
			    // picker.
			    selectedKmType = lw.getCheckedItemPosition();
		    	if (selectedKmType >= 0 && checkKmType(true))
		    		txtKmType.setText((CharSequence) checkedItem);
			}
		});
		// Cancel leaves selectedKmType as it was.
		builder.setNegativeButton("Annuler", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Log.d("", "");
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
}
