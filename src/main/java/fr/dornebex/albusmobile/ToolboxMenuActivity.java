/*
 * Shows a fixed menu of care tools and opens the activity for the tapped one. onCreate reads the
 * IDs of disabled tools from preferences, builds the item list and binds it to the list view
 * through an adapter. The click listener looks up the tapped item by position in that same list,
 * so the adapter array and the list must keep one order. A tap on a disabled tool shows a message
 * naming the company instead of opening anything.
 */
package fr.dornebex.albusmobile;

import Adapters.ToolboxAdapter;

import Models.Objects.InfoSoinsItem;
import Models.Objects.eInfoSoinItemType;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import fr.dornebex.albusmobile.Helpers.Helper;
import fr.dornebex.albusmobile.Helpers.PreferenceHelper;

import java.util.ArrayList;

public class ToolboxMenuActivity extends ActivityBase 
{
	private ListView lvTools;
	private ArrayList<InfoSoinsItem> infosSointItems;
	private ArrayList<String> disalowedTools;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.toolsmenuactivity_layout);
		
		PreferenceHelper preferences = new PreferenceHelper(this);
		// Stored IDs are strings, and the click handler matches them against
		// String.valueOf(item.getItemType()), so the preference values must use that same text
		// form.
		disalowedTools = preferences.getDisalowedToolsId();	
		
		// Must run before the adapter is built, because it fills infosSointItems, which both the
		// adapter array and the click handler read.
		this.BuildInfoItemList();
		
		this.lvTools = (ListView)this.findViewById(R.id.ToolBoxMenuActivityListView);		
		// The adapter receives an array made from the list in the same order, so row N of the view
		// is element N of infosSointItems.
		this.lvTools.setAdapter(new ToolboxAdapter(this, 
				this.infosSointItems.toArray(new InfoSoinsItem[infosSointItems.size()])));
	    this.lvTools.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView< ? > parent, View view, int position, long id) {
	    	
	    	// The position indexes straight into the list, relying on the order match set up when
	    	// the adapter was created.
	    	InfoSoinsItem item = infosSointItems.get(position);
	    	
	    	// The disabled check comes before any dispatch, so a disabled tool never reaches the
	    	// intent chain below.
	    	if (disalowedTools.contains(String.valueOf(item.getItemType())))
	    	{
	    		Helper.ShowMessage(ToolboxMenuActivity.this, "Outil désactivé", "Cet outil a été désactivé par " + 
	    				ToolboxMenuActivity.this.getString(R.string.companyName));
	    	}
	    	else
	    	{
		        Intent intent = null;		    	
		        
		        // Each item type maps to one activity. A type with no branch leaves intent null,
		        // and the tap then does nothing.
		        if (item.getItemType() == eInfoSoinItemType.DebitPerfusionIV)
		        	intent = new Intent(ToolboxMenuActivity.this, ToolDebitPerfIVActivity.class);
		        else if (item.getItemType() == eInfoSoinItemType.DosagePerOsSolide)
		        	intent = new Intent(ToolboxMenuActivity.this, ToolDosageSolideActivity.class);
		        else if (item.getItemType() == eInfoSoinItemType.DosagePerOsLiquide)
		        	intent = new Intent(ToolboxMenuActivity.this, ToolDosageLiquideActivity.class);
		        else if (item.getItemType() == eInfoSoinItemType.DebitPompePerf)
		        	intent = new Intent(ToolboxMenuActivity.this, ToolDebitPompePerfActivity.class);
		        else if (item.getItemType() == eInfoSoinItemType.ConversionGlycemie)
		        	intent = new Intent(ToolboxMenuActivity.this, ToolGlycemieActivity.class);
		        else if (item.getItemType() == eInfoSoinItemType.IMC)
		        	intent = new Intent(ToolboxMenuActivity.this, ToolIMCActivity.class);
		        else if (item.getItemType() == eInfoSoinItemType.EchelleBraden)
		        {
		        	// The Braden steps keep their progress in static fields, which persist across
		        	// launches, so they are reset here to step 0 and score 0 before each new run.
		        	ToolBradenEtapeActivity.Etape = 0;
		        	ToolBradenEtapeActivity.Score = 0;
		        	intent = new Intent(ToolboxMenuActivity.this, ToolBradenEtapeActivity.class);
		        }
		        else if (item.getItemType() == eInfoSoinItemType.NormaleSanguine)
		        	intent = new Intent(ToolboxMenuActivity.this, ToolNormaleSanguinesActivity.class);
		        else if (item.getItemType() == eInfoSoinItemType.NormaleLeucocytaire)
		        	intent = new Intent(ToolboxMenuActivity.this, ToolNormaleLeucocytairesActivity.class);
		        else if (item.getItemType() == eInfoSoinItemType.Tarifs)
		        	intent = new Intent(ToolboxMenuActivity.this, TarifsActivity.class);
		        else if (item.getItemType() == eInfoSoinItemType.DicoVocal)
		        	intent = new Intent(ToolboxMenuActivity.this, DicoVocalHomeActivity.class);
		        else if (item.getItemType() == eInfoSoinItemType.MedicamentsGeneriques)
		        	intent = new Intent(ToolboxMenuActivity.this, ToolMedicEquivalenceActivity.class);
		        else if (item.getItemType() == eInfoSoinItemType.DispMedic)
		        	intent = new Intent(ToolboxMenuActivity.this, ToolDispMedicActivity.class);
		        
		        if (intent != null)
		        	ToolboxMenuActivity.this.startActivity(intent);	
	    	}
	    }
	    });
	}
	
	/**
	 * Builds the menu in display order. Each label is the shown text, and each type drives the
	 * dispatch in the click handler, so a new tool needs an entry here plus a branch there.
	 */
	private void BuildInfoItemList()
	{
		this.infosSointItems = new ArrayList<InfoSoinsItem>();
		
		this.infosSointItems.add(
				new InfoSoinsItem("Débit de perfusion IV", eInfoSoinItemType.DebitPerfusionIV));
		
		this.infosSointItems.add(
				new InfoSoinsItem("Dosage Per Os de solide", eInfoSoinItemType.DosagePerOsSolide));
		
		this.infosSointItems.add(
				new InfoSoinsItem("Dosage Per Os de liquide", eInfoSoinItemType.DosagePerOsLiquide));
		
		this.infosSointItems.add(
				new InfoSoinsItem("Débit de pompe à perfusion", eInfoSoinItemType.DebitPompePerf));
		
		this.infosSointItems.add(
				new InfoSoinsItem("Conversion de glycémie", eInfoSoinItemType.ConversionGlycemie));
		
		this.infosSointItems.add(
				new InfoSoinsItem("Calcul de l'IMC", eInfoSoinItemType.IMC));
		
		this.infosSointItems.add(
				new InfoSoinsItem("Echelle de Braden", eInfoSoinItemType.EchelleBraden));
		
		this.infosSointItems.add(
				new InfoSoinsItem("Normales sanguines", eInfoSoinItemType.NormaleSanguine));
		
		this.infosSointItems.add(
				new InfoSoinsItem("Normales leucocytaires", eInfoSoinItemType.NormaleLeucocytaire));	
		
		this.infosSointItems.add(
				new InfoSoinsItem("Tarifs", eInfoSoinItemType.Tarifs));
		
		this.infosSointItems.add(
				new InfoSoinsItem("Dictionnaire vocal", eInfoSoinItemType.DicoVocal));
		
		this.infosSointItems.add(
				new InfoSoinsItem("Equivalence des médicaments", eInfoSoinItemType.MedicamentsGeneriques));
		
		this.infosSointItems.add(
				new InfoSoinsItem("Disp. médicaux prescriptibles", eInfoSoinItemType.DispMedic));
	}

	/**
	 * Left empty because the menu is built from fixed entries and does not depend on the login.
	 */
	@Override
	protected void onRelogin() {
	}
}
