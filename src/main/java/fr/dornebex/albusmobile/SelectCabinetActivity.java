/*
 * Lists the cabinets saved in preferences and logs the user into the one picked, or into one whose
 * id arrives in the launching intent. When there is a connection and Helper.isAlbuAir holds, the
 * login goes to the LogToCabinet web method, and the reply comes back through
 * CallFinishedEventOccured. Otherwise finishLogToCabinet runs at once with an empty result. On
 * success, finishLogToCabinet reloads localities, saves the cabinet and its associated nurse,
 * makes sure a session folder exists for the cabinet, and opens HomeActivity. Localities come back
 * separately through LocalitiesLoaded.
 */
package fr.dornebex.albusmobile;

import Adapters.AlbusMobileAdapterCore;
import Adapters.CabinetAdapter;

import Models.CallFinishedEvent;
import Models.CallServerTask;
import Models.LoadLocalitiesListener;
import Models.LocalitiesModel;
import Models.NoCallModel;
import Models.Objects.Cabinet;
import Models.Objects.Nurse;
import Models.Results.GetLocalitiesResult;
import Models.Results.LogToCabinetResult;
import Models.Results.ResultBase;
import Models.WebServiceCaller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import fr.dornebex.albusmobile.Helpers.AppContext;
import fr.dornebex.albusmobile.Helpers.Helper;
import fr.dornebex.albusmobile.Helpers.PreferenceHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SelectCabinetActivity extends SimpleListActivity<NoCallModel, Cabinet> implements LoadLocalitiesListener{

	/**
	 * Key of the intent extra read in loadModel; a non-empty value there starts the login without
	 * any click.
	 */
	public static String CabinetIdToLoad = "CabinetIdToLoad";

	/**
	 * Read from preferences in setContentView; it feeds the adapter and decides in
	 * showHomeActivity whether this screen closes.
	 */
	private Cabinet[] cabinets;
	private ListView lvCabinets;
	/**
	 * Set before each login and read in finishLogToCabinet, where it is both the saved cabinet id
	 * and the session subfolder name.
	 */
	private String selectedCabinetId;
	/**
	 * Compared with the finished task's method name to route the server reply.
	 */
	private String MethodNameLogToCabinet = "LogToCabinet";
	private String ParamNameCabinetId = "cabinetId";

	public SelectCabinetActivity() throws Exception {
		super (new NoCallModel());

	}

	@Override
	protected void onRelogin() {
		// After a relogin only the localities are reloaded; the cabinet list comes from
		// preferences and is not refetched.
		LoadLocalities();
	}

	@Override
	protected void setContentView(){
		super.setContentView();
		PreferenceHelper pref = new PreferenceHelper(this);
		cabinets = pref.getCabinets();

		if (lvCabinets == null)
			lvCabinets = (ListView)findViewById(fr.dornebex.albusmobile.R.id.patientsActivityListView);

		{
			// The shared patients layout carries search controls that this screen does not use, so
			// they are hidden.
			Button btSearchButtton = (Button)findViewById(fr.dornebex.albusmobile.R.id.patientActBtSearchPatient);
			btSearchButtton.setVisibility(View.GONE);
			LinearLayout linMain = (LinearLayout)findViewById(fr.dornebex.albusmobile.R.id.patientActSearchLinearLayout);
			linMain.setVisibility(View.GONE);
		}
	}

	@Override
	protected String getActivityTitle() {
		return "Cabinets";
	}

	@Override
	protected boolean isClickable() {
		return true;
	}

	@Override
	protected AlbusMobileAdapterCore<Cabinet> BuildListAdapterFromResult(ResultBase result) {
		try
		{
			// The result argument is ignored; the adapter is built from the cabinets read from
			// preferences.
			CabinetAdapter adapter = new CabinetAdapter(SelectCabinetActivity.this, cabinets);
			return adapter;
		}
		catch(Exception e)
		{
			Helper.ShowException(e, this);
			return null;
		}
	}

	@Override
	public void CallFinishedEventOccured(CallFinishedEvent event) {
		// Only CallServerTask events are handled, and any method other than LogToCabinet shows a
		// generic error; the waiting message is hidden for every event.
		if (event.getSource() instanceof CallServerTask)
		{
			if(((CallServerTask)event.getSource()).getMethodName().equals(MethodNameLogToCabinet)) {
				finishLogToCabinet(LogToCabinetResult.BuildFromJSONObject((JSONObject)event.getResult()));
			} else {
				Helper.ShowErrorMessage (this);
			}
		}
		Helper.HideWaitingMessage();
	}

	private void finishLogToCabinet(LogToCabinetResult result) {
		// A failed access check stops here, so nothing is saved and no screen opens.
		if(!TreatAccessResult(result, false))
			return;

		// The model gets this activity as listener, so the loaded localities are reported back
		// through LocalitiesLoaded.
		LoadLocalities();

		PreferenceHelper helper = new PreferenceHelper(this);
		helper.setCabinetId(selectedCabinetId);
		// Without an associated id the saved nurse is cleared, and the saved associated id is left
		// as it was; with one, a Nurse is built from the returned colour and names.
		if(result.getHpAssociatedId()==null){
			helper.setSelectedNurse(null);
		}else{
			Nurse n = new Nurse(result.getHpAssociatedId());
			n.setColor(result.getHpAssociatedColor());
			n.setFirstName(result.getHpAssociatedFirstName());
			n.setName(result.getHpAssociatedLastName());
			helper.setSelectedNurse(n);
			helper.setHpAssociatedId(result.getHpAssociatedId());
		}
		
		// The folder is named after the cabinet id; an existing or newly created folder leads
		// home, and a failed mkdir shows an error and keeps this screen open.
		File f = new File(Helper.GetSessionFolderPath(this) + "/" + selectedCabinetId);
		if (f.exists())
			showHomeActivity();
		else if (f.mkdir())
			showHomeActivity();
		else{
			Helper.ShowErrorMessage(this);
		}
	}

	private void showHomeActivity() {
		Intent i = new Intent(this, HomeActivity.class);
		startActivity(i);
		// With zero or one cabinet this screen closes behind HomeActivity; with two or more it
		// stays on the back stack so another can be picked.
		if(cabinets.length==0 || cabinets.length==1)
			finish();
	}

	@Override
	protected boolean isSearchVisible() {
		return false;
	}

	@Override
	protected boolean isSelectedItemHighlight() {
		return false;
	}

	@Override
	protected void onClick(Cabinet item) {
		try
		{
			SelectCabinet(item);
		}
		catch(Exception e)
		{
			Helper.ShowException(e, this);
		}
	}

	public void logToCabinet(String key) {
		try
		{
			// Both checks must pass to reach the server; otherwise the same finishing step runs
			// with a new empty result.
			if(Helper.CheckInternetConnectionWithoutMessage(this, false)
					&&
					Helper.isAlbuAir(this)) {
				Helper.ShowWaitingMessage(this, "Sélection du cabinet...");
				Map<String, String> paramArray = new HashMap<String, String>();
				paramArray.put(ParamNameCabinetId, key);
				WebServiceCaller.getInstance().setWebServiceUrl(Helper.GetConnectionAddress(this));
				CallServerTask caller = new CallServerTask(MethodNameLogToCabinet, paramArray);
				// Registering this activity is what routes the reply to CallFinishedEventOccured.
				caller.addMyEventListener(this);
				caller.execute(WebServiceCaller.getInstance());
			} else {
				finishLogToCabinet(new LogToCabinetResult());
			}
		}
		catch(Exception e)
		{
			Helper.ShowException(e, this);
			// The reply path will not run after an exception, so the waiting message is hidden
			// here.
			Helper.HideWaitingMessage();
		}
	}

	private void LoadLocalities() {
		LocalitiesModel localityModel = new LocalitiesModel(this, SelectCabinetActivity.this);
		localityModel.StartLoadLocalities();
	}

	private void SelectCabinet(Cabinet s) {
		try {
			// The id is stored before the call because the offline branch runs finishLogToCabinet
			// synchronously and reads it.
			selectedCabinetId=s.getKey();
			logToCabinet(s.getKey());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// RESULT_OK is set whatever the login outcome, including after a caught exception.
		setResult(Activity.RESULT_OK, null);
	}

	@Override
	protected void OnTreatActionResult(ResultBase actionResult) {}

	@Override
	protected void loadModel() throws Exception {
		// An empty result makes the base class build the list straight from preferences, with no
		// server call.
		ResultBase result = new ResultBase();
		OnTreatResult(true, result);

		Bundle bund = getIntent().getExtras();
		if (bund!=null) {
			selectedCabinetId = bund.getString(SelectCabinetActivity.CabinetIdToLoad);
			// A null or empty id leaves the screen waiting for a click.
			if(selectedCabinetId!=null && !selectedCabinetId.isEmpty())
				logToCabinet(selectedCabinetId);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	public void LocalitiesLoaded(GetLocalitiesResult result) {
		if(TreatAccessResult(result, false)){
			// Localities are stored in the app context only when the access check passes.
			AppContext.getAppContext().setLocalities(result.getLocalities());
		}
	}
}
