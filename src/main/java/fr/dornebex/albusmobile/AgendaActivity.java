package fr.dornebex.albusmobile;

import Adapters.AgendaAdapter;
import Adapters.IOnCheckButtonClicked;

import Controls.SegmentedButton;

import Models.AgendaMarksHistory;
import Models.AgendaModel;
import Models.CallFinishedEvent;
import Models.CallFinishedEventListener;
import Models.Objects.Acte;
import Models.Objects.Appointment;
import Models.Objects.AppointmentHeader;
import Models.Objects.Nurse;
import Models.Objects.eLoginType;
import Models.Results.GetAgendaResult;
import Models.Results.ResultBase;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import fr.dornebex.albusmobile.Helpers.Helper;
import fr.dornebex.albusmobile.Helpers.PreferenceHelper;
import fr.dornebex.albusmobile.Helpers.StringHelper;
import fr.dornebex.albusmobile.Helpers.eAppointmentsFilter;

import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * One day's agenda. It keeps the loaded appointments and a filtered copy with two-hour headers,
 * and lets the user mark appointments as seen.
 */
public class AgendaActivity extends ActivityBase implements CallFinishedEventListener, IOnCheckButtonClicked {

    /**
     * Key of the pseudo nurse that AgendaFilterNurseActivity puts first in its list. When it is
     * the selected nurse, only appointments without a nurse id are shown.
     */
    public static String FAKE_NURSE_KEY = "0";

    private AgendaModel model;
    private TextView lblTitle;
    private Button btDateFiltre;
    private TextView lblSubtitle;
    private ListView lvAppointments;
    private EditText txtSearch;
    AgendaAdapter agendaAdapter;
    /**
     * Adapter backing list: appointments interleaved with AppointmentHeader rows, so indexes match
     * list positions.
     */
    private ArrayList<Appointment> filteredAppointments;
    /**
     * Backing list of the adapter shown: filteredAppointments, or a search's result without
     * headers.
     */
    private ArrayList<Appointment> shownAppointments;
    /**
     * Loaded appointments after the nurse filter, without headers; each filter pass rebuilds from
     * it.
     */
    private ArrayList<Appointment> allAppointments;
    private eAppointmentsFilter currentFilter;
    private boolean shouldExecuteOnResume;
    /**
     * Request code for AgendaFilterActivity; a RESULT_OK reply reloads the agenda.
     */
    private static final int AGENDA_FILTER_REQUEST_CODE = 1547;

    @Override
    public void CallFinishedEventOccured(CallFinishedEvent e) {
        Helper.HideWaitingMessage();
        ResultBase result = (ResultBase) e.getResult();
        if (TreatAccessResult(result, false))
        {
            GetAgendaResult agendaResult = (GetAgendaResult) result;
            // Appointments loaded ; affect them to the list and then display appointments depending on filtre.
            allAppointments = new ArrayList<Appointment>(agendaResult.getAppointments());
            // In AlbuAir builds only the selected nurse's appointments are kept. With no selected
            // nurse nothing is kept and the list ends up empty.
            ArrayList<Appointment> orderedAppointments = new ArrayList<>();
            Nurse selectedNurse = new PreferenceHelper(this).getSelectedNurse();
            if(Helper.isAlbuAir(this)) {
                for(Appointment appointment : allAppointments) {
                    if(selectedNurse != null) {
                        // "Rendez-vous non affectés" case
                        if(selectedNurse.getKey().equals(FAKE_NURSE_KEY)) {
                            if (StringHelper.stringIsNullOrWhiteSpace(appointment.getNurseId())) {
                                orderedAppointments.add(appointment);
                            }
                            continue;
                        }
                        // Unassigned appointments never match a real nurse and are skipped before
                        // the equals call on their id.
                        if (StringHelper.stringIsNullOrWhiteSpace(appointment.getNurseId())) {
                            continue;
                        }
                        if (appointment.getNurseId().equals(selectedNurse.getKey())) {
                            orderedAppointments.add(appointment);
                        }
                    }
                }
                allAppointments = orderedAppointments;
            }

            // Verify if onCallFinisherEvent is called from Datas or from Cache.
            if(!Helper.CheckInternetConnectionWithoutMessage(this, false)) {
                CheckActsFromCache(allAppointments);
            }

            // Instanciate new filtered list and populate adapter
            filteredAppointments = new ArrayList<Appointment>(allAppointments);
            shownAppointments = filteredAppointments;
            agendaAdapter = new AgendaAdapter(this, filteredAppointments, this);
            lvAppointments.setAdapter(agendaAdapter);
            FilterAppointements(true, currentFilter);
        }
    }

    /**
     * Sets the state of every act whose id equals a history entry's appointment id to the entry's
     * state. Entries are applied in file order, so for the same id the last one wins. Without the
     * file nothing changes.
     */
    private void CheckActsFromCache(ArrayList<Appointment> appointments) {
        if(Helper.FileExists(this, AgendaMarksHistory.CACHE_FILE_NAME_ACT)) {
            ArrayList<AgendaMarksHistory> allRdvHistory = AgendaMarksHistory.deserializeAllFromFile(this, AgendaMarksHistory.CACHE_FILE_NAME_ACT);
            for(AgendaMarksHistory rdvHistory : allRdvHistory) {
                for(Appointment rdv : appointments) {
                    for(Acte acte : rdv.getActes()) {
                        if(acte.getId().equals(rdvHistory.getAppointmentId())) {
                            acte.setState(rdvHistory.getActeState());
                        }
                    }
                }
            }
        }
    }

    // Fill the filtered List depending on the filtre chosen.
    // Hours headers are added to the array list depending on the time difference between two following hours.
    private void FilterAppointements(boolean refreshFiltre, eAppointmentsFilter filter)
    {
        // Fire filtering when appointments are loaded.
        if (filteredAppointments != null)
        {
            // Stored in preferences so onCreate restores the same filter next time.
            currentFilter = filter;
            new PreferenceHelper(this).setAppointmentsFilter(currentFilter);

            // Rebuilt in place because the adapter holds this list instance.
            filteredAppointments.clear();
            // Just copy the list and add hours headers ;
            int currentHeaderHour = -1;
            for(Appointment app : allAppointments)
            {
                boolean add = false;
                if (currentFilter == eAppointmentsFilter.ShowAll) {
                    add = true;
                }
                else if (currentFilter == eAppointmentsFilter.ShowVisibles)
                {
                    // ShowVisibles drops hidden appointments, and in AlbuAir builds also those
                    // with at least one act done.
                    if (!app.getIsHidden() && !(Helper.isAlbuAir(this) && app.oneActesOrMoreDone())) {
                        add = true;
                    }
                }
                if (add)
                {
                    // Hour of day, 0 to 23, read from the "HH" form of the appointment time.
                    int hour = Integer.parseInt(app.getDateTime().toString("HH"));
                    if (currentHeaderHour == -1) {
                        currentHeaderHour = hour - hour%2;
                        filteredAppointments.add(new AppointmentHeader(app, currentHeaderHour + "h à " + (currentHeaderHour +2) + "h"));
                    }
                    else if (hour >= currentHeaderHour + 2)
                    {
                        currentHeaderHour = hour - hour%2;
                        filteredAppointments.add(new AppointmentHeader(app, currentHeaderHour + "h à " + (currentHeaderHour +2) + "h"));
                    }
                    filteredAppointments.add(app);
                }
            }
            agendaAdapter.notifyDataSetChanged();
        }
    }

    /*
        Called when the check button of the lvItem is clicked. To control if an appointment has been viewed or not.
     */
    @Override
    public void OnCheckButtonClicked(final Appointment appointment) {
        // Change hidden value for the checked button.
        appointment.setIsHidden(!appointment.getIsHidden());
        // Write in local cache.
        AgendaMarksHistory.appendInCacheFile(this, new AgendaMarksHistory(appointment.getAppointmentId(), appointment.getDateTime(), appointment.getIsHidden(), AgendaMarksHistory.CACHE_FILE_NAME_RDV));
        // Animation if needed
        if(currentFilter != eAppointmentsFilter.ShowAll) {
            // Under ShowVisibles the toggled row slides out and is removed; under ShowAll it stays
            // and is only redrawn. The position is found by identity, since the same object sits
            // in the list shown.
            int position = -1;
            for(int i = 0; i < shownAppointments.size(); i++) {
                if(shownAppointments.get(i) == appointment) {
                    position = i;
                    break;
                }
            }

            Animation slideOutAnim = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
            slideOutAnim.setDuration(350);

            // A header left with no appointment is removed too. This is the case when the row
            // before is a header and the row after is another header or the end of the list.
            needRemoveHeader = false;
            if(position > 0 && shownAppointments.get(position-1) instanceof  AppointmentHeader) {
                if(position+1 == shownAppointments.size() || shownAppointments.get(position+1) instanceof AppointmentHeader) {
                    needRemoveHeader = true;
                }
            }
            // Child views exist only for visible rows, so the list position is shifted by the
            // first visible position to index getChildAt. Example: first visible row 5, toggled
            // row 7, child 2.
            int firstElement = lvAppointments.getFirstVisiblePosition() - lvAppointments.getHeaderViewsCount();
            int filteredPosition = position - firstElement;
            if(needRemoveHeader) {
                int previousEl = position - 1 - firstElement;
                if(previousEl >= 0 && previousEl < lvAppointments.getChildCount())
                    lvAppointments.getChildAt(previousEl).startAnimation(slideOutAnim);
            }
            lvAppointments.getChildAt(filteredPosition).startAnimation(slideOutAnim);

            // Removal waits for the 350 ms slide so the row is not redrawn before the animation
            // ends. The appointment goes first, then the header just before it if no appointment
            // is left under it. Both are found when the Runnable runs, since a second click within
            // the delay moves the rows. Under a search the unsearched list is filtered again.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    int index = shownAppointments.indexOf(appointment);
                    shownAppointments.remove(appointment);
                    if(index > 0 && shownAppointments.get(index-1) instanceof AppointmentHeader
                            && (index == shownAppointments.size() || shownAppointments.get(index) instanceof AppointmentHeader)) {
                        shownAppointments.remove(index-1);
                    }
                    if(shownAppointments != filteredAppointments) {
                        FilterAppointements(false, currentFilter);
                    }
                    ((AgendaAdapter) lvAppointments.getAdapter()).notifyDataSetChanged();

                }
            }, slideOutAnim.getDuration());
        }
        else {
            ((AgendaAdapter) lvAppointments.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    protected void onRelogin() {
        // Reload model.

        LoadAgendaDatas(HomeActivity.AgendaDate);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            if(requestCode == AGENDA_FILTER_REQUEST_CODE) {
                LoadAgendaDatas(HomeActivity.AgendaDate);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agendaactivity_layout);

        // The first onResume follows onCreate, which already starts a load, so the sync there is
        // skipped once.
        shouldExecuteOnResume = false;

        final SegmentedButton btShowVisible = (SegmentedButton) findViewById(R.id.agendaActivityLayoutShowVisibleButton);
        final SegmentedButton btShowAll = (SegmentedButton) findViewById(R.id.agendaActivityLayoutShowAllButton);

        final PreferenceHelper prefs = new PreferenceHelper(this);

        // Set the default. Force read of default from storage.
        currentFilter = prefs.getAppointmentsFilter();

        switch (currentFilter) {
            case ShowAll:
                btShowAll.setChecked(true);
                break;
            case ShowVisibles:
                btShowVisible.setChecked(true);
                break;
            default:
                Log.d("Erreur !", "Valeur de l'énum non gérée" + currentFilter);
                break;
        }

        // Show info for validating acts until it has been seen once

        if(!prefs.getIsAgendaActeValidationInfoShown()) {
            // The flag is set only from the two buttons, so this note shows again on each creation
            // until one of them is pressed.
            new AlertDialog.Builder(this)
                    .setTitle("Pour info")
                    .setMessage("Les actes effectués sont bleus, les actes non effectués sont gris. Pour valider un acte, touchez le rendez-vous et cochez les actes à valider.")
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            prefs.setIsAgendaActeValidationInfoShown(true);
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("Comment faire ?", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            final String appName = BuildConfig.FLAVOR;
                            if(appName.equals("convilogmobile")) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://supportconvilog.uservoice.com/knowledgebase/articles/911448")));
                            }
                            else
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://supportalbusair.uservoice.com/knowledgebase/articles/900996")));
                            prefs.setIsAgendaActeValidationInfoShown(true);
                            dialog.dismiss();
                        }
                    }).show();
        }

        // Instanciate model
        model = new AgendaModel(this, this);

        // Retrieve instances of widgets.
        if (lblTitle == null)
            lblTitle = (TextView) findViewById(R.id.agendaActTextTitle);
        if (lblSubtitle == null)
            lblSubtitle = (TextView) findViewById(R.id.agendaActTextSubtitle);
        if (lvAppointments == null)
            lvAppointments = (ListView) findViewById(R.id.agendaActivityListView);
        if (txtSearch == null)
            txtSearch = (EditText) findViewById(R.id.agendaActTextSearch);

        if (btDateFiltre == null)
            btDateFiltre = (Button) findViewById(R.id.btSelectDate);
        if(Helper.isAlbuAir(this)) {
            btDateFiltre.setText("Filtrer");
        }


        allAppointments = new ArrayList<>();

        // Date shared with HomeActivity; today when none was set.
        if (HomeActivity.AgendaDate == null)
            HomeActivity.AgendaDate = DateTime.now();

        lvAppointments.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView parent, View view, final int position, long id) {
                        // Header rows do not open the editor. The appointment is passed through a
                        // static field of EditAgendaActivity, not through the intent.
                        // The row's own appointment: after a search the list shows another adapter.
                        Appointment appointment = (Appointment) parent.getItemAtPosition(position);
                        if(!(appointment instanceof AppointmentHeader)) {
                            Log.d("DEBUG", "Position : " + position);
                            Log.d("DEBUG", "LV size : " + lvAppointments.getChildCount());
                            Log.d("DEBUG", "Id : " + id);

                            // Send appointment to be displayed/saved/deleted on the edition activity.
                            EditAgendaActivity.AppointementToEdit = appointment;
                            Intent edition = new Intent(AgendaActivity.this, EditAgendaActivity.class);
                            startActivity(edition);
                        }
                    }
                });

        LoadAgendaDatas(HomeActivity.AgendaDate);
    }


    @Override
    protected void onResume()
    {
        super.onResume();

        // The editor received the appointment object itself, so rows are redrawn on return to show
        // its changes.
        if(agendaAdapter != null)
            agendaAdapter.notifyDataSetChanged();

        // Do not run at launch of the activity. Prevent double call.
        if(shouldExecuteOnResume) {
            // Check if the agenda must be sync.
            model.syncAgendaIfNeeded(true);
        }
        else {
            shouldExecuteOnResume = true;
        }

        // Set the title with the date.
        lblTitle.setText(HomeActivity.AgendaDate.toString("dd/MM/yyyy"));

        // Set the subtitle with the nurse.
        Nurse selectedNurse = new PreferenceHelper(this).getSelectedNurse();
        // The nurse subtitle appears only in AlbuAir builds and is cleared otherwise.
        if(selectedNurse != null && Helper.isAlbuAir(this)) {
            lblSubtitle.setText(selectedNurse.getFullName());
            lblSubtitle.setVisibility(View.VISIBLE);
        }
        else {
            lblSubtitle.setVisibility(View.GONE);
            lblSubtitle.setText(null);
        }

    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        model.syncAgendaIfNeeded(true);
    }

    private boolean needRemoveHeader;

    // Load the agenda datas by calling the proxy to get them from the Web Service.
    private void LoadAgendaDatas(DateTime agendaDate)
    {
        // The search box is cleared because each load rebuilds the adapter without the search
        // applied.
        Helper.ShowWaitingMessage(this, "Chargement en cours...");
        txtSearch.setText("");
        // Make the call.
        model.StartLoadAgenda(agendaDate);
    }

    /**
     * Case-insensitive match on the customer full name over the current rows, headers left
     * out. The result goes to a new adapter and filteredAppointments is left as is; an empty box
     * brings back the unsearched list.
     */
    public void onBtSearchClicked(View view) {

        if(txtSearch.getText() != null && txtSearch.getText().length() != 0) {
            ArrayList<Appointment> copy = new ArrayList<>();
            for(int i = 0; i < filteredAppointments.size(); i++) {
                if(!(filteredAppointments.get(i) instanceof AppointmentHeader) && filteredAppointments.get(i).getCustomer().getFullName().toLowerCase().contains(txtSearch.getText().toString().toLowerCase())) {
                    copy.add(filteredAppointments.get(i));
                }
            }


            AgendaAdapter adapterToUse = new AgendaAdapter(this, copy, this);
            lvAppointments.setAdapter(adapterToUse);
            shownAppointments = copy;
        }
        else {
            AgendaAdapter adapterToUse = new AgendaAdapter(this, filteredAppointments, this);
            lvAppointments.setAdapter(adapterToUse);
            shownAppointments = filteredAppointments;
        }

    }

    public void onBtSelectFilterClicked(View view) {
        int type = new PreferenceHelper(this).getLoginType();

        // Login type 3 opens the filter screen with the model's nurses as JSON. Other types only
        // get a date picker.
        if(type == eLoginType.AlbusAir) {
            Intent intent = new Intent(AgendaActivity.this, AgendaFilterActivity.class);
            intent.putExtra(AgendaFilterActivity.NURSES_KEY, new com.google.gson.Gson().toJson(model.getNurses()));
            startActivityForResult(intent, AGENDA_FILTER_REQUEST_CODE);
        }
        else {
            // Present datepicker to choose date to display rdv of
            DatePickerDialog dpd = new DatePickerDialog(AgendaActivity.this,
                    new DatePickerDialog.OnDateSetListener() {
                        // DatePicker months run from 0 and Joda months from 1, hence +1 here and
                        // -1 when opening: 5 March arrives as monthOfYear 2.
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            // Store the picked date.
                            HomeActivity.AgendaDate = new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0);
                            lblTitle.setText(HomeActivity.AgendaDate.toString("dd/MM/yyyy"));
                            LoadAgendaDatas(HomeActivity.AgendaDate);
                        }
                    }, HomeActivity.AgendaDate.getYear(), HomeActivity.AgendaDate.getMonthOfYear() - 1, HomeActivity.AgendaDate.getDayOfMonth());

            dpd.show();
        }
    }

    public void onBtShowAllClicked(View view) {
        FilterAppointements(true, eAppointmentsFilter.ShowAll);
    }

    public void onBtShowRemaining(View view) {
        FilterAppointements(true, eAppointmentsFilter.ShowVisibles);
    }
}
