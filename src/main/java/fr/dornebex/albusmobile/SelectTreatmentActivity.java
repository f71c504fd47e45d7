/*
 * Lets the user pick one treatment for a customer. The customer key, an optional treatment from
 * the agenda and the empty-treatment flag come in through static fields that are set before
 * launch. loadModel loads through the base class with the TreatmentsModel when there is a
 * connection; offline, it builds the list from the agenda treatment alone. The choice goes back
 * through the static SelectedTreatment with RESULT_OK, after a click or automatically when a
 * single treatment is listed and no empty treatment is asked for.
 */
package fr.dornebex.albusmobile;

import Adapters.AlbusMobileAdapterCore;
import Adapters.TreatmentAdapter;

import Models.Objects.Treatment;
import Models.Results.GetTreatmentsResult;
import Models.Results.ResultBase;
import Models.TreatmentsModel;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import fr.dornebex.albusmobile.Helpers.Helper;

import java.util.ArrayList;
import java.util.Collections;

public class SelectTreatmentActivity extends SimpleListActivity<TreatmentsModel, Treatment>
{
	/**
	 * Static inputs set by the caller before launch; the constructor copies them and resets them.
	 */
	public static String CustomerKey;
	public static boolean ShowEmptyTreatment;
	/**
	 * Static output that the caller reads once RESULT_OK comes back.
	 */
	public static Treatment SelectedTreatment;
	public static Treatment TreatmentFromAgenda;

	public Treatment treatmentFromAgenda;
	private String customerKey;
	private ListView lvTreatments;
	private boolean showEmptyTreatment;
	private LoadNumerisationManager loadManager;

	/**
	 * Set by loadModel; it tells BuildListAdapterFromResult whether the result can be cast to
	 * GetTreatmentsResult.
	 */
	private boolean didLoadFromServer;

	/**
	 * Consumes the static inputs and resets them, so every launch must set CustomerKey again. A
	 * null key leaves the fields null, and getActivityTitle closes the screen.
	 */
	public SelectTreatmentActivity() throws Exception
	{
		// The model is built from the static key before the null check, so it receives null when
		// no key was set.
		super (new TreatmentsModel(SelectTreatmentActivity.CustomerKey));

		if (SelectTreatmentActivity.CustomerKey == null)
			return;

		customerKey = SelectTreatmentActivity.CustomerKey;
		SelectTreatmentActivity.CustomerKey = null;
		treatmentFromAgenda = SelectTreatmentActivity.TreatmentFromAgenda;
		SelectTreatmentActivity.TreatmentFromAgenda = null;
		showEmptyTreatment = SelectTreatmentActivity.ShowEmptyTreatment;
		SelectTreatmentActivity.ShowEmptyTreatment = false;
	}

	@Override
	protected void setContentView()
	{
		super.setContentView();

		if (lvTreatments == null)
			lvTreatments = (ListView)findViewById(fr.dornebex.albusmobile.R.id.patientsActivityListView);

		Button btSearchButtton = (Button)findViewById(fr.dornebex.albusmobile.R.id.patientActBtSearchPatient);
		btSearchButtton.setVisibility(View.GONE);
		LinearLayout linMain = (LinearLayout)findViewById(fr.dornebex.albusmobile.R.id.patientActSearchLinearLayout);
		linMain.setVisibility(View.GONE);
	}

	@Override
	protected String getActivityTitle()
	{
		// A screen that the system recreates (after a configuration change the manifest does not
		// list, or in a restored process) has lost its customer, so it closes back to its caller.
		// The throw, which ActivityBase2.onCreate catches and shows, stops the rest of the set-up.
		if (customerKey == null)
		{
			finish();
			throw new NullPointerException("SelectTreatment.CustomerKey est null");
		}
		return "Traitements";
	}

	@Override
	protected boolean isClickable() { return true; }

	@Override
	protected boolean isSearchVisible() { return false; }

	@Override
	protected AlbusMobileAdapterCore<Treatment> BuildListAdapterFromResult(ResultBase result)
	{
		try
		{
			ArrayList<Treatment> listTreatment = new ArrayList<Treatment>();
			if (didLoadFromServer)
			{
				listTreatment = ((GetTreatmentsResult)result).getTreatments();
			}
			else
			{
				listTreatment = new ArrayList<Treatment>();
				// Offline, only the agenda treatment is listed; if it is null, the next step
				// removes it and leaves the list empty.
				listTreatment.add(treatmentFromAgenda);
				Helper.ShowMessage(this, "Information", "Seuls les traitements stockés dans votre appareil sont affichés. Vous avez besoin d'une connexion Internet pour pouvoir afficher la totalité des traitements de ce patient.");
			}
			// Removes every null entry, from either source.
			listTreatment.removeAll(Collections.singleton(null));

			// With the empty treatment asked for, it goes first and nothing is chosen
			// automatically; without it, a single remaining treatment is returned at once and the
			// screen finishes, even though the adapter is still built.
			if (showEmptyTreatment)
				listTreatment.add(0, Treatment.buildEmptyTreatment());
			else if (listTreatment.size() == 1)
				SelectTreatment(listTreatment.get(0));

			Treatment[] tabTreatment = new Treatment[listTreatment.size()];
			listTreatment.toArray(tabTreatment);

			TreatmentAdapter adapter = new TreatmentAdapter(SelectTreatmentActivity.this, tabTreatment);
			return adapter;
		}
		catch(Exception e)
		{
			Helper.ShowException(e, this);
			return null;
		}
	}

	@Override
	protected boolean isSelectedItemHighlight() { return false; }

	@Override
	protected void onClick(Treatment item)
	{
		try
		{
			SelectTreatment(item);
		}
		catch(Exception e)
		{
			Helper.ShowException(e, this);
		}
	}

	private void SelectTreatment(Treatment item)
	{
		// The static output is set before finish so that it is ready when the caller receives the
		// result.
		SelectTreatmentActivity.SelectedTreatment = item;

		setResult(Activity.RESULT_OK, null);
		finish();
	}

	@Override
	protected void OnTreatActionResult(ResultBase result) {}

	@Override
	protected void loadModel() throws Exception
	{
		if (Helper.CheckInternetConnectionWithoutMessage(this, false))
		{
			didLoadFromServer = true;
			Helper.ShowWaitingMessage(this, "Chargement en cours...");
			// When online, the base class loads through the TreatmentsModel, and the result
			// reaches BuildListAdapterFromResult as a GetTreatmentsResult.
			super.loadModel();
		}
		else
		{
			didLoadFromServer = false;
			ResultBase result = new ResultBase();
			// An empty result starts list building at once with didLoadFromServer false.
			OnTreatResult(true, result);
		}
	}

	@Override
	public void onBackPressed()
	{
		if (loadManager != null)
			loadManager.cancelLoad();
		super.onBackPressed();
	}

	@Override
	protected void onRelogin() {
	}
}
