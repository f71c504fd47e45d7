/*
 * Lets the user choose an agenda date and a nurse, then hands them back to the calling screen. The
 * nurse list arrives as Gson JSON under NURSES_KEY and is passed on unchanged to
 * AgendaFilterNurseActivity, whose JSON reply sets selectedNurse. Validation parses the date field
 * into the shared HomeActivity.AgendaDate, saves selectedNurse in preferences and finishes with
 * RESULT_OK, on which AgendaActivity reloads its agenda.
 */
package fr.dornebex.albusmobile;

import Models.NoCallModel;
import Models.Objects.Nurse;
import Models.Results.ResultBase;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.google.gson.Gson;

import fr.dornebex.albusmobile.Helpers.Helper;
import fr.dornebex.albusmobile.Helpers.PreferenceHelper;
import fr.dornebex.albusmobile.Helpers.StringHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;

public class AgendaFilterActivity extends ActivityBase2<NoCallModel> {

    /**
     * Extra name shared by AgendaActivity, this screen and AgendaFilterNurseActivity for the
     * Gson-serialized Nurse array.
     */
    public static final String NURSES_KEY = "NursesKey";

    /**
     * Display pattern of txtDate; onValidateBtClick parses with its own literal of the same
     * pattern, so the two must be changed together.
     */
    private final String dateTimeFormat = "dd/MM/yyyy";
    private EditText txtDate;
    private EditText txtNurse;
    /**
     * Stays null when the caller sent no nurses; the nurse field is then hidden, so the picker
     * cannot be opened.
     */
    private Nurse[] nurses;
    private Nurse selectedNurse;
    /**
     * Matched in onActivityResult to recognise the nurse picker's reply.
     */
    private int REQUEST_CODE_FILTER_NURSE = 10022017;

    public AgendaFilterActivity() {
        super(new NoCallModel());
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.agendafilteractivity_layout);

        // Set default date
        txtDate = (EditText)findViewById(R.id.agendafilter_txtDate);
        txtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDatePicker();
            }
        });
        // AgendaActivity sets the shared date to now if it was null, so it is set by the time this
        // screen opens from there.
        txtDate.setText(HomeActivity.AgendaDate.toString(dateTimeFormat));

        // Get nurse prefs and datas if needed
        txtNurse = (EditText)findViewById(R.id.agendafilter_txtNurse);
        txtNurse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowNursePicker();
            }
        });
        PreferenceHelper helper = new PreferenceHelper(this);
        selectedNurse = helper.getSelectedNurse();
        Gson mGson = new Gson();
        // Gson returns null for a null string, which is the case handled just below.
        Nurse[] tempNurses = mGson.fromJson(getIntent().getExtras().getString(NURSES_KEY), Nurse[].class);

        if(tempNurses == null) {
            txtNurse.setVisibility(View.GONE);
        }
        else {
            nurses = tempNurses;
        }
        // The nurse saved earlier in preferences is shown as the default.
        if(selectedNurse != null) {
            txtNurse.setText(selectedNurse.getFullName());
        }
    }

    private void ShowDatePicker() {

        // Present datepicker to choose date to display rdv of
        DatePickerDialog dpd = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // Store the picked date.
                        HomeActivity.AgendaDate = new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0);
                        txtDate.setText(HomeActivity.AgendaDate.toString(dateTimeFormat));
                    }
                }, HomeActivity.AgendaDate.getYear(), HomeActivity.AgendaDate.getMonthOfYear() - 1, HomeActivity.AgendaDate.getDayOfMonth());

        dpd.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_FILTER_NURSE && resultCode == RESULT_OK) {
            Gson mGson = new Gson();
            // The nurse chosen may be the pseudo nurse with key "0", which AgendaActivity reads as
            // unassigned appointments.
            selectedNurse = mGson.fromJson(data.getStringExtra(AgendaFilterNurseActivity.SELECTED_NURSE_KEY), Nurse.class);
            txtNurse.setText(selectedNurse.getFullName());
        }
    }

    private void ShowNursePicker() {
        Intent intent = new Intent(AgendaFilterActivity.this, AgendaFilterNurseActivity.class);
        Gson gson = new Gson();
        intent.putExtra(NURSES_KEY, gson.toJson(nurses));
        startActivityForResult(intent, REQUEST_CODE_FILTER_NURSE);
    }

    public void onValidateBtClick(View view) {
        SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);

        try {
            // A blank field shows a message and keeps the screen open; text not matching
            // dd/MM/yyyy throws ParseException, which is only printed, so the screen also stays
            // open.
            if(!StringHelper.stringIsNullOrWhiteSpace(txtDate.getText().toString()))
            {
                // Change agenda date
                Date userdate = formater.parse(txtDate.getText().toString());
                // The parsed Date is midnight of that day in the device's default time zone.
                HomeActivity.AgendaDate = new DateTime(userdate);

                // Set default nurse
                new PreferenceHelper(this).setSelectedNurse(selectedNurse);

                // AgendaActivity reloads only on RESULT_OK, so leaving by back keeps its current
                // list.
                setResult(RESULT_OK);
                finish();
            }
            else {
                Helper.ShowMessage(this, "Erreur de saisie", "La date doit être renseignée.");
            }
        }
        catch (ParseException e) {
            System.out.println("Exception "+e);
        }
    }

    @Override
    protected void OnTreatResult(boolean TreatOk, ResultBase result) {

    }

    @Override
    protected String getActivityTitle() {
        return "Filtres";
    }

    @Override
    protected void onRelogin() {

    }
}
