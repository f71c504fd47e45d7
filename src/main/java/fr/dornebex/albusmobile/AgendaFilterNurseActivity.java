/*
 * Shows the nurses received as JSON under AgendaFilterActivity.NURSES_KEY, with a pseudo nurse for
 * unassigned appointments added on top, and returns the tapped one as JSON under
 * SELECTED_NURSE_KEY with RESULT_OK.
 */
package fr.dornebex.albusmobile;

import Adapters.NurseListArrayAdapter;

import Models.Objects.Nurse;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AgendaFilterNurseActivity extends ListActivity {

    public static String SELECTED_NURSE_KEY = "SelectedNurse";

    private Nurse[] nurses;
    private void populateNurseList() {
        Gson g = new Gson();
        nurses = g.fromJson(getIntent().getExtras().getString(AgendaFilterActivity.NURSES_KEY), Nurse[].class);

        // Prepend a pseudo nurse standing for unassigned appointments.
        List<Nurse> nurseList = new ArrayList<>(Arrays.asList(nurses));
        // Key FAKE_NURSE_KEY makes AgendaActivity keep only appointments whose nurse id is null or
        // blank.
        Nurse emptyNurse = new Nurse(AgendaActivity.FAKE_NURSE_KEY);
        emptyNurse.setFirstName("Rendez-vous non affectés");
        emptyNurse.setColor(null);
        // Inserted at index 0, so n nurses become n+1 rows with the pseudo nurse first.
        nurseList.add(0, emptyNurse);
        nurses = nurseList.toArray(new Nurse[nurseList.size()]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        populateNurseList();

        // The adapter gets a copy in the same order as nurses, so a row position indexes nurses
        // directly.
        setListAdapter(new NurseListArrayAdapter(this, new ArrayList<Nurse>(Arrays.asList(nurses))));

        ListView lv = getListView();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                Nurse nurse = nurses[position];
                Intent intent = new Intent();
                // The whole Nurse is serialized so the caller rebuilds it with Gson.
                intent.putExtra(SELECTED_NURSE_KEY, new Gson().toJson(nurse));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }


}
