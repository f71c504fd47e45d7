/*
 * Shows a searchable list of medicament names and opens a detail screen for the chosen medicament.
 * Each generic name and each commercial name is its own row, carrying the index of its medicament.
 * loadModel either downloads through the base class or passes an empty result straight to
 * OnTreatResult. didLoadFromServer then tells BuildListAdapterFromResult whether to read the
 * server result or the cached JSON in preferences. The rows built there are shared with the filter
 * used by the text watcher and the search button. The medicament list is shared with onClick,
 * which resolves a row back to its medicament.
 */
package fr.dornebex.albusmobile;

import Adapters.AlbusMobileAdapterCore;
import Adapters.MedicamentAdapter;

import Models.MedicamentsModel;
import Models.Objects.IndexedString;
import Models.Objects.Medicament;
import Models.Results.GetMedicamentsResult;
import Models.Results.ResultBase;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.analytics.tracking.android.Log;

import fr.dornebex.albusmobile.Helpers.Helper;
import fr.dornebex.albusmobile.Helpers.PreferenceHelper;
import fr.dornebex.albusmobile.Helpers.StringHelper;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class ToolMedicEquivalenceActivity extends SimpleListActivity<MedicamentsModel,IndexedString> {
    private ListView lvMedicaments;
    private EditText txtSearch;
    /**
     * Medicaments in row-index order. Every IndexedString index points into this list, so it must
     * not change between building the rows and a click.
     */
    private ArrayList<Medicament> medicaments;
    /**
     * The full, unfiltered set of rows. Filtering reads from it and never modifies it.
     */
    private ArrayList<IndexedString> indexMedicaments;
    /**
     * Set by loadModel, and by the cache-miss path in BuildListAdapterFromResult. It decides which
     * source the next build reads.
     */
    private boolean didLoadFromServer;
    private LoadNumerisationManager loadManager;

    public ToolMedicEquivalenceActivity() throws Exception {
        super(new MedicamentsModel());
    }

    /**
     * The view fields are looked up only while still null. The base screen's search button is
     * hidden and the search row shown, because filtering follows the typed text instead.
     */
    @Override
    protected void setContentView(){
        super.setContentView();
        if(lvMedicaments == null){
            lvMedicaments = (ListView) this.findViewById(R.id.patientsActivityListView);
        }
        if(txtSearch == null){
            txtSearch = (EditText) this.findViewById(R.id.patientsActTextSearch);
        }

        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Each edit rebuilds the adapter from the current text, so the list updates
                // without pressing a button.
                MedicamentAdapter adapter = new MedicamentAdapter(
                        ToolMedicEquivalenceActivity.this,
                        getFilterMedicaments(txtSearch.getText().toString())
                );

                updateAdapter(adapter);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        final Button btSearch = (Button) this.findViewById(R.id.patientActBtSearchPatient);
        btSearch.setVisibility(View.GONE);

        final LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.patientActSearchLinearLayout);
        linearLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean isSelectedItemHighlight() {
        return false;
    }

    @Override
    protected boolean isClickable() {
        return true;
    }

    @Override
    protected boolean isSearchVisible() {
        return false;
    }

    @Override
    protected String getActivityTitle() {
        return "M\u00E9dicaments";
    }

    /**
     * On any exception the error is shown and null is returned instead of an adapter.
     */
    @Override
    protected AlbusMobileAdapterCore<IndexedString> BuildListAdapterFromResult(ResultBase result) {
        try{
            medicaments = new ArrayList<Medicament>();
            if(didLoadFromServer){
                // Server path: the result is expected to be a GetMedicamentsResult.
                medicaments = ((GetMedicamentsResult) result).getMedicaments();
            }else{
                medicaments = new ArrayList<Medicament>();
                String medicJson = new PreferenceHelper(this).getMedicamentsJson();

                GetMedicamentsResult getMedicamentsResult = null;

                // Cache path: the JSON stored by PreferenceHelper is parsed. With no cache, the
                // flag is set and a download starts, so the following build reads the server
                // result. This call then goes on with an empty list and returns an empty adapter.
                if(medicJson != null){
                    getMedicamentsResult = GetMedicamentsResult.BuildFromJSONObject(new JSONObject(medicJson));
                }else {
                    didLoadFromServer = true;
                    Helper.ShowWaitingMessage(this,"Chargement en cours...");
                    super.loadModel();
                }

                if(getMedicamentsResult != null) {
                    medicaments = getMedicamentsResult.getMedicaments();
                }
            }

            // Every null entry is removed before the loop calls methods on each item. The counter
            // i then matches positions in the pruned list.
            medicaments.removeAll(Collections.singleton(null));

            // Each generic and commercial name points back to its medicament's index
            indexMedicaments = new ArrayList<IndexedString>();
            // For example, medicaments [A with commercial names X and Y, B with none] give the
            // rows A→0, X→0, Y→0, B→1.
            int i = 0;
            for(Medicament item : medicaments){
                indexMedicaments.add(new IndexedString(item.getGeneriqueNameFormated(),i));
                for(int a = 0; a < item.getCommercialNames().size();a++){
                    indexMedicaments.add(new IndexedString(item.getCommercialNameAtIndex(a),i));
                }

                i++;
            }

            IndexedString[] medicamentsArray = new IndexedString[indexMedicaments.size()];
            indexMedicaments.toArray(medicamentsArray);

            return new MedicamentAdapter(this, medicamentsArray);
        }catch (Exception ex){
            Helper.ShowException(ex, this);
        }

        return null;
    }

    @Override
    protected void onClick(IndexedString item) {
        try {
            // The row's index selects the medicament. It is handed over through the static field,
            // which the detail screen reads and then clears in its onCreate.
            ToolMedicEquivalenceItemActivity.MedicamentToShow = medicaments.get(item.getIndex());

            Log.d("Selected Index : " + item.getIndex());
            Log.d("Selected String : " + item.getObject());

            this.startActivity(new Intent(this, ToolMedicEquivalenceItemActivity.class));
        }catch (Exception ex ){
            Helper.ShowException(ex,this);
        }
    }

    @Override
    protected void OnTreatActionResult(ResultBase result) {

    }

    /**
     * When the model cannot download, the empty ResultBase goes to OnTreatResult with
     * didLoadFromServer false, so the build reads the cache instead.
     */
    @Override
    protected void loadModel() throws Exception {
        if(this.getModel().canDownload()) {
            didLoadFromServer = true;
            Helper.ShowWaitingMessage(this,"Chargement en cours...");
            super.loadModel();
        }else{
            didLoadFromServer = false;
            OnTreatResult(true, new ResultBase());
        }
    }

    @Override
    public void onBackPressed() {
        if(loadManager != null){
            loadManager.cancelLoad();
        }
        super.onBackPressed();
    }

    /**
     * Applies the same filter as the text watcher, using the current search text.
     */
    public void onBtSearchInListClicked(View v){
        MedicamentAdapter adapter = new MedicamentAdapter(
                ToolMedicEquivalenceActivity.this,
                getFilterMedicaments(txtSearch.getText().toString())
        );

        updateAdapter(adapter);
    }

    /**
     * A null or empty filter returns every row. Otherwise both sides go through
     * StringHelper.getWithoutAccents and are lowercased, and a row is kept when it contains the
     * filter, in its original order: "AMOX" matches "Amoxicilline".
     */
    private IndexedString[] getFilterMedicaments(String filter){
        if(filter != null && filter.length() != 0) {
            ArrayList<IndexedString> filterMedicament = new ArrayList<IndexedString>();

            final String withoutAccentsFilter = StringHelper.getWithoutAccents(filter).toLowerCase();

            for(IndexedString item : indexMedicaments){
                String medicamentString = StringHelper.getWithoutAccents(item.getObject()).toLowerCase();

                if(medicamentString.contains(withoutAccentsFilter)){
                    filterMedicament.add(item);
                }
            }

            IndexedString[] medicamentsArray = new IndexedString[filterMedicament.size()];
            filterMedicament.toArray(medicamentsArray);

            return medicamentsArray;
        }else{
            IndexedString[] medicamentsArray = new IndexedString[indexMedicaments.size()];
            indexMedicaments.toArray(medicamentsArray);

            return medicamentsArray;
        }
    }

    @Override
    protected void onRelogin() {

    }
}
