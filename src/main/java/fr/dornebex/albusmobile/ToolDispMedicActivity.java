/*
 * Lists the medical devices a nurse may prescribe, split into two tabs by whether the treating
 * doctor must be informed, with an accent- and case-insensitive search box. loadModel picks the
 * source: the server through the inherited load when the model can download, otherwise the JSON
 * kept in preferences. didLoadFromServer tells BuildListAdapterFromResult which of the two to
 * read. That method fills dispMedics, the full list from which later tab switches and searches
 * rebuild the adapter through updateAdapter, ChangeTab and getFilterDispMedics. A disclaimer
 * dialog appears until the user chooses to hide it.
 */
package fr.dornebex.albusmobile;

import Adapters.AlbusMobileAdapterCore;
import Adapters.DispMedicAdapter;

import Controls.SegmentedButton;

import Models.DispMedicModel;
import Models.Objects.DispMedic;
import Models.Objects.IndexedString;
import Models.Results.GetDispMedicResult;
import Models.Results.ResultBase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import fr.dornebex.albusmobile.Helpers.Helper;
import fr.dornebex.albusmobile.Helpers.PreferenceHelper;
import fr.dornebex.albusmobile.Helpers.StringHelper;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class ToolDispMedicActivity extends ListActivity<DispMedicModel, IndexedString>
{
	/**
	 * Tab selection; Unknown matches no tab, so ChangeTab returns an empty list and no segmented
	 * button is checked.
	 */
	public enum eFilter { Unknown, DoNotNeedInformedDoctor, NeedInformedDoctor };
	
	/**
	 * Key of the boolean in the default SharedPreferences that the disclaimer's "Ne plus afficher"
	 * button sets.
	 */
	private final static String PopupDisclaimerAlreadyShown = "PopupDisclaimerAlreadyShown";
	
	private LoadNumerisationManager loadManager;
	
	private ArrayList<IndexedString> indexDispMedics;
	/**
	 * All devices from the last load with nulls removed; positions in this list are the indexes
	 * carried by the listed IndexedString items.
	 */
	private ArrayList<DispMedic> dispMedics;
	
	private eFilter currentFilter = eFilter.DoNotNeedInformedDoctor;
	private SegmentedButton btConditionsBase;
	private SegmentedButton btInformerMedecin;
	
	/**
	 * Set by loadModel before the list is built; it chooses between the server result and the
	 * stored JSON.
	 */
	private boolean didLoadFromServer;
	
	private ListView lvDispMedic;
	private EditText txtSearch;
	
	public ToolDispMedicActivity() throws Exception 
	{
		super(new DispMedicModel());
	}

	 /**
	  * Checks the segmented button matching currentFilter, caches the list and search views once,
	  * shows the disclaimer unless its preference flag is set, and makes each edit of the search
	  * text rebuild the list.
	  */
	 @Override
	protected void setContentView() 
	{
		 super.setContentView();
		 btConditionsBase = (SegmentedButton)findViewById(R.id.dispMedicLayoutConditionsBaseButton);
		 btInformerMedecin = (SegmentedButton)findViewById(R.id.dispMedicLayoutInformerMedecinButton);
		 
		 switch(currentFilter)
		 {
		 case DoNotNeedInformedDoctor:
			 btConditionsBase.setChecked(true);
			 break;
		 case NeedInformedDoctor:
			 btInformerMedecin.setChecked(true);
			 break;
		 default:
			 Log.d("Erreur !", "Valeur de l'énum non gérée. currentFilter = " + currentFilter);
		 }
		 
		 if (lvDispMedic == null)
			 lvDispMedic = (ListView)findViewById(getLVResourceId());

		 if (txtSearch == null)
			 txtSearch = (EditText)findViewById(R.id.dispMedicTextSearch);
		 
			// A missing flag reads as false, so the dialog appears on first use and on every later
			// call until "Ne plus afficher" is pressed; "Ok" only closes it.
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ToolDispMedicActivity.this);
			boolean displayPopup = !settings.getBoolean(PopupDisclaimerAlreadyShown, false);
			
			if (displayPopup)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Informations");
				
				TextView message = new TextView(this);
				message.setText("Voici la liste des dispositifs médicaux prescriptibles sous réserve de remplir les trois conditions de base suivantes :\n"
						+ "- vous agissez pendant la durée d'une prescription médicale d'une série d'actes infirmiers\n"
						+ "- vous agissez dans le cadre de votre compétence\n"
						+ "- il n'existe pas d'indication contraire du médecin.\n\n"
						+ "Si vous remplissez les trois conditions précédentes et qu'en outre vous avez au préalable informé le médecin traitant, vous pouvez également prescrire les dispositifs médicaux présents dans l'onglet \"Médecin à informer\".");
				message.setGravity(Gravity.CENTER);
				builder.setView(message);
				
				builder.setPositiveButton("Ok", null);
				builder.setNegativeButton("Ne plus afficher", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						SharedPreferences defaultSettings = PreferenceManager.getDefaultSharedPreferences(ToolDispMedicActivity.this);
						SharedPreferences.Editor editor = defaultSettings.edit();
						editor.putBoolean(PopupDisclaimerAlreadyShown, true);
						editor.commit();
					}
				});
				
				builder.show();
			}

		 // Each text change refilters from dispMedics, so it needs the first load to have filled
		 // that list.
		 txtSearch.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) 
				{
					updateAdapter();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) 
				{
					
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) 
				{
				}});
	 }

	@Override
	protected void onRelogin() 
	{
	}
	
	@Override
	protected void onClick(IndexedString item) 
	{
	}
	
	/**
	 * Returns false, and onClick has no body, so a tapped row triggers nothing here.
	 */
	@Override
	protected boolean isClickable() 
	{
		return false;
	}

	@Override
	protected int getLVResourceId() 
	{
		return R.id.dispMedicListView;
	}

	@Override
	protected AlbusMobileAdapterCore<IndexedString> BuildListAdapterFromResult(ResultBase result) 
	{
		try
		{
			dispMedics = new ArrayList<DispMedic>();
			// For a server load the list comes from the result; otherwise result is never read,
			// which is why loadModel can pass an empty ResultBase.
			if (didLoadFromServer)
				dispMedics = ((GetDispMedicResult)result).getDispMedic();
			else
			{
				dispMedics = new ArrayList<DispMedic>();
				PreferenceHelper preferenceHelper = new PreferenceHelper(this);
				String json = preferenceHelper.getDispMedicJson();
				
				GetDispMedicResult localResult = null;
				// Stored JSON is parsed with the same builder as server results.
				if (json != null)
				{
					JSONObject jsonObject = new JSONObject(json);
					localResult = GetDispMedicResult.BuildFromJSONObject(jsonObject);
				}	
				else
				{
					// Nothing stored means no download ever ran: offline, the message asks for the
					// connection and the list stays empty.
					Helper.CheckInternetConnectionForFunctionnality(this, false);
				}
				
				if (localResult != null)
					dispMedics = localResult.getDispMedic();
			}
			
			// Suppression des valeurs null
			dispMedics.removeAll(Collections.singleton(null));
			
			indexDispMedics = new ArrayList<IndexedString>();
			// Each index is the entry's position in dispMedics after nulls are removed, so an
			// IndexedString maps back to its DispMedic. Only the checked tab's devices are listed,
			// as ChangeTab does.
			int index = 0;
			for (DispMedic dispMedic : dispMedics)
			{
				if (dispMedic.getNeedInformedDoctor() == (currentFilter == eFilter.NeedInformedDoctor))
					indexDispMedics.add(new IndexedString(dispMedic.getName(), index));
				index++;
			}
			
			IndexedString[] indexDispMedicString = new IndexedString[indexDispMedics.size()];
			indexDispMedics.toArray(indexDispMedicString);
			
			return new DispMedicAdapter(this, indexDispMedicString);
		}
		catch(Exception ex)
		{
			// Any failure, such as malformed stored JSON, is shown to the user, and the method
			// returns null instead of an adapter.
			Helper.ShowException(ex, this);
		}
		return null;
	}

	@Override
	protected void OnTreatActionResult(ResultBase result) 
	{
	}

	@Override
	protected String getActivityTitle() 
	{
		return "Disp. prescriptibles";
	}
	
	@Override
	protected boolean isSearchVisible()
	{
		return false;
	}
	
	@Override
	protected boolean isSelectedItemHighlight()
	{
		return false;
	}
	
	/**
	 * Either starts the inherited load behind a waiting message, or builds the list at once from
	 * local data by calling OnTreatResult with an empty result.
	 */
	@Override
	protected void loadModel() throws Exception 
	{
		// Chargement depuis le serveur si possible, sinon depuis les données locales
		if (getModel().canDownload())
		{
			didLoadFromServer = true;
			Helper.ShowWaitingMessage(this, "Chargement en cours...");
			super.loadModel();
		}
		else
		{
			didLoadFromServer = false;
			OnTreatResult(true, new ResultBase());
		}
	}
	
	@Override
	public void onBackPressed()
	 {
		 // Cancels a pending load, if one exists, before leaving.
		 if (loadManager != null)
	    	 loadManager.cancelLoad();
	        super.onBackPressed();
		} 
	
	/**
	 * Narrows the current tab's items to names that contain filter, ignoring accents and case; a
	 * null or empty filter returns the whole tab. Example: "compresse" matches "Compresses
	 * stériles" because both sides are lowercased.
	 */
	private ArrayList<IndexedString> getFilterDispMedics(String filter)
	{
		ArrayList<IndexedString> baseSource = this.ChangeTab();
		if (filter == null || filter.length() == 0)
			return baseSource;
		
		ArrayList<IndexedString> result = new ArrayList<IndexedString>();
		
		 filter = StringHelper.getWithoutAccents(filter);
		
		for (IndexedString indexedString : baseSource) {
			if (StringHelper.getWithoutAccents(indexedString.getObject())
					.toLowerCase().contains(filter.toLowerCase()))
				result.add(indexedString);
		}
		return result;
	}
	
	/**
	 * Both tab buttons only set currentFilter and rebuild the list from dispMedics; no reload
	 * happens.
	 */
	public void onBtConditionsBaseClicked(View view)
	{
		currentFilter = eFilter.DoNotNeedInformedDoctor;
		updateAdapter();		
	}
	
	public void onBtInformerMedecinClicked(View view)
	{
		currentFilter = eFilter.NeedInformedDoctor;
		updateAdapter();
	}

	public void onDispMedicBtSearchInListClicked(View view) 
	{
		updateAdapter();
	}
	
	/**
	 * Shows the conditions for the current tab; with Unknown the message stays null.
	 */
	public void onBtInfosClicked(View view)
	{
		String message = null;
		switch (currentFilter)
		{
		case DoNotNeedInformedDoctor:
			message = "Vous pouvez prescrire ces dispositifs médicaux sous réserve de remplir les trois conditions de base suivantes :\n"
				+ "- vous agissez pendant la durée d'une prescription médicale d'une série d'actes infirmiers\n"
				+ "- vous agissez dans le cadre de votre compétence\n"
				+ "- il n'existe pas d'indication contraire du médecin.";
			break;
		case NeedInformedDoctor:
			message = "Vous pouvez prescrire ces dispositifs médicaux sous réserve de remplir les quatre conditions de base suivantes :\n"
				+ "- vous agissez pendant la durée d'une prescription médicale d'une série d'actes infirmiers\n"
				+ "- vous agissez dans le cadre de votre compétence\n"
				+ "- il n'existe pas d'indication contraire du médecin\n"
				+ "- vous avez au préalable informé le médecin traitant.";
			break;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		  TextView title = new TextView(this);
		  title.setText("Informations");
		  title.setGravity(Gravity.CENTER);
		  title.setTextSize(24);
		  title.setTextColor(Color.WHITE);
		  builder.setCustomTitle(title);

		  builder.setMessage(message);
		  builder.setPositiveButton("Ok", null);
		  AlertDialog alert = builder.show();
		  // The message view exists only once the dialog has been shown, so centering it has to
		  // follow builder.show().
		  TextView messageText = (TextView)alert.findViewById(android.R.id.message);
		  messageText.setGravity(Gravity.CENTER);
		  alert.show();
	}
	
	/**
	 * Keeps the devices of the current tab, counting i over every entry so that each index stays
	 * the device's position in dispMedics.
	 */
	private ArrayList<IndexedString> ChangeTab()
	{
		ArrayList<IndexedString> res = new ArrayList<IndexedString>();
		int i = 0;
		switch (currentFilter)
		{
		case DoNotNeedInformedDoctor:
			for(DispMedic dm : dispMedics)
			{
				if (!dm.getNeedInformedDoctor())
					res.add(new IndexedString(dm.getName(), i));
				i++;
			}
			break;
		case NeedInformedDoctor:
			for(DispMedic dm : dispMedics)
			{
				if (dm.getNeedInformedDoctor())
					res.add(new IndexedString(dm.getName(), i));
				i++;
			}
			break;
		}
		return res;
	}
	
	/**
	 * Rebuilds the adapter from the current tab and search text and hands it to the inherited
	 * updateAdapter(adapter).
	 */
	void updateAdapter()
	{
		ArrayList<IndexedString> filterDispMedics = getFilterDispMedics(txtSearch.getText().toString());
		
		IndexedString[] indexDispMedicString = new IndexedString[filterDispMedics.size()];
		filterDispMedics.toArray(indexDispMedicString);
		updateAdapter(new DispMedicAdapter(this, indexDispMedicString));
	}

	 @Override
		protected int getLayoutResourceId() {
			return R.layout.tooldispmedicactivity_layout;
		}

}
