/*
 * A titled entry whose int type code selects a drawable resource once, in the constructor; all
 * three values are read-only afterwards.
 */
package Models.Objects;

import android.util.Log;

import fr.dornebex.albusmobile.R;

public class InfoSoinsItem
{
	// Setters and getters
	private String title;
	/**
	 * Compared against the int constants of eInfoSoinItemType.
	 */
	private int itemType;
	/**
	 * Drawable resource id; stays 0 when the type matches no known constant.
	 */
	private int icone;
	
	public String getTitle() { return title; }
	public int getItemType() { return itemType; }
	public int getIcone() { return icone; }
	
	/**
	 * type is not validated beyond the icon lookup below.
	 */
	public InfoSoinsItem(String title, int type)
	{
		this.title = title;
		this.itemType = type;
		
		// Checks each known constant in turn; an unknown code only logs a debug message, so the
		// item is still built with its title and type but no icon.
		if(this.itemType == eInfoSoinItemType.DebitPerfusionIV)
			icone = R.drawable.icone_debit_perf_iv;
		else if(this.itemType == eInfoSoinItemType.DosagePerOsSolide)
			icone = R.drawable.icone_dosage_solide;
		else if(this.itemType == eInfoSoinItemType.DosagePerOsLiquide)
			icone = R.drawable.icone_dosage_liquide;
		else if(this.itemType == eInfoSoinItemType.DebitPompePerf)
			icone = R.drawable.icone_debit_pompe_perf;
		else if(this.itemType == eInfoSoinItemType.ConversionGlycemie)
			icone = R.drawable.icone_glycemie;
		else if(this.itemType == eInfoSoinItemType.IMC)
			icone = R.drawable.icone_imc;
		else if(this.itemType == eInfoSoinItemType.EchelleBraden)
			icone = R.drawable.icone_echelle_braden;
		else if(this.itemType == eInfoSoinItemType.NormaleSanguine)
			icone = R.drawable.icone_normale_sanguine;
		else if(this.itemType == eInfoSoinItemType.NormaleLeucocytaire)
			icone = R.drawable.icone_normale_leucocytaires;
		else if(this.itemType == eInfoSoinItemType.Tarifs)
			icone = R.drawable.icone_tarifs;
		else if(this.itemType == eInfoSoinItemType.DicoVocal)
			icone = R.drawable.icone_dicovocal;
		else if(this.itemType == eInfoSoinItemType.MedicamentsGeneriques)
			icone = R.drawable.icone_generique;
		else if(this.itemType == eInfoSoinItemType.DispMedic)
			icone = R.drawable.icone_disp_medic;
		else
			Log.d("Erreur !", "Ce type d'info soins n'existe pas ! : " + this.itemType);
	}
}
