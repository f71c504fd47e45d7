/*
 * Shows the tariff list on the patients layout, with its search controls hidden. onCreate builds a
 * TarifsModel that has this activity as its listener, then starts the first load. Each load shows
 * a waiting message and clears the search text. The reply arrives in CallFinishedEventOccured,
 * which hides the message and, if the access check passes, puts a new adapter on the list. A
 * relogin runs the same load again.
 */
package fr.dornebex.albusmobile;

import Adapters.TarifAdapter;

import Models.CallFinishedEvent;
import Models.CallFinishedEventListener;
import Models.Objects.Tarif;
import Models.Results.GetTarifsResult;
import Models.TarifsModel;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fr.dornebex.albusmobile.Helpers.Helper;

import java.util.ArrayList;

public class TarifsActivity extends ActivityBase implements CallFinishedEventListener
{
    private TarifsModel model;
    /**
     * Starts empty and is replaced by a fresh copy on each successful reply.
     */
    private ArrayList<Tarif> allTarifs;

    private ListView lvTarifs;
    private EditText txtSearch;

    @Override
    public void CallFinishedEventOccured(CallFinishedEvent event) {
        Helper.HideWaitingMessage();
        GetTarifsResult result = (GetTarifsResult)event.getResult();
        // On a failed access check the list keeps its previous adapter.
        if(TreatAccessResult(result, false))
        {
            allTarifs = new ArrayList<Tarif>(result.getTarifs());
            TarifAdapter adapter = new TarifAdapter(TarifsActivity.this, allTarifs.toArray(new Tarif[allTarifs.size()]));
            lvTarifs.setAdapter(adapter);
        }
    }

    @Override
	protected void onRelogin() {
    	LoadTarifsDatas();
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patientsactivity_layout);

        // The model has to exist before LoadTarifsDatas runs at the end of onCreate, and txtSearch
        // has to be found before it is cleared there.
        model = new TarifsModel(this, this);

        if (lvTarifs == null)
            lvTarifs = (ListView)findViewById(fr.dornebex.albusmobile.R.id.patientsActivityListView);
        if (txtSearch == null)
            txtSearch = (EditText)findViewById(fr.dornebex.albusmobile.R.id.patientsActTextSearch);

        TextView txtTitle = (TextView)findViewById(fr.dornebex.albusmobile.R.id.patientsActTxtTitle);
        txtTitle.setText("Tarifs");

        Button btSearchButtton = (Button)findViewById(fr.dornebex.albusmobile.R.id.patientActBtSearchPatient);
        btSearchButtton.setVisibility(View.GONE);
        LinearLayout linMain = (LinearLayout)findViewById(fr.dornebex.albusmobile.R.id.patientActSearchLinearLayout);
        linMain.setVisibility(View.GONE);

        allTarifs = new ArrayList<Tarif>();

        LoadTarifsDatas();
    }

    private void LoadTarifsDatas()
    {
        Helper.ShowWaitingMessage(this, "Chargement en cours...");
        // The search text is cleared on every load, including a reload after a relogin.
        txtSearch.setText("");
        model.StartLoadTarifs();
    }
}
