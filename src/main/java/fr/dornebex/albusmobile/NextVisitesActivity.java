/*
 * Lists the upcoming appointments of one customer, who is handed over through the static
 * SelectedCustomer field before the screen starts. The agenda is loaded asynchronously and arrives
 * in CallFinishedEventOccured, where a date header row is inserted before each day's first
 * appointment. Tapping an appointment hands it to EditAgendaActivity the same way, through static
 * fields.
 */
package fr.dornebex.albusmobile;

import Adapters.NextVisitesAdapter;

import Models.AgendaModel;
import Models.CallFinishedEvent;
import Models.CallFinishedEventListener;
import Models.Objects.Appointment;
import Models.Objects.AppointmentHeader;
import Models.Objects.Customer;
import Models.Results.GetAgendaResult;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import fr.dornebex.albusmobile.Helpers.Helper;

import java.util.ArrayList;

public class NextVisitesActivity extends ActivityBase implements CallFinishedEventListener {

	private Customer selectedCustomer;
	private ListView lvAppointments;
	private TextView lblTitle;
	/**
	 * Static hand-off set by the caller before starting this screen; onCreate copies it and then
	 * clears it.
	 */
	public static Customer SelectedCustomer;
    private AgendaModel model;
    private ArrayList<Appointment> appointments;
    NextVisitesAdapter nextVisitAdapter;
	
	
	@Override
	public void CallFinishedEventOccured(CallFinishedEvent event) 
	{
		Helper.HideWaitingMessage();

		GetAgendaResult getAgendaResult = (GetAgendaResult) event.getResult();

		// When access is refused the list is left as it was and no adapter is built.
		if(!TreatAccessResult(getAgendaResult, false))
		{
			return;
		}
		createHeaders(getAgendaResult.getAppointments());

		nextVisitAdapter = new NextVisitesAdapter(NextVisitesActivity.this, appointments);
		lvAppointments.setAdapter(nextVisitAdapter);
	}

	// Insère un en-tête de date avant le premier rendez-vous de chaque jour
	private void createHeaders(ArrayList<Appointment> appointmentList) {
		// A header is added whenever the date differs from the previous appointment's; for example
		// 3 May, 3 May, 4 May gives header, appointment, appointment, header, appointment, so
		// grouping relies on the list arriving in day order.
		appointments = new ArrayList<Appointment>();
		String lastAppointementDateText  = null;
		for(Appointment appointment : appointmentList)
		{
			String appointmentDateText = appointment.getDateTime().toString("dd-MM-yyyy");
			if (!appointmentDateText.equals(lastAppointementDateText))
				appointments.add(new AppointmentHeader(appointment, appointmentDateText));
			appointments.add(appointment);
			lastAppointementDateText = appointmentDateText;
		}
	}

	@Override
	protected void onRelogin()
	{
		LoadAgendaDatas(selectedCustomer.getKey());
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

		setContentView(R.layout.nextvisiteactivity_layout);

		// Without a customer a recreated screen closes, but a fresh start goes on with
		// selectedCustomer still unset.
		if(SelectedCustomer == null)
		{
			Log.d("Erreur !", "SelectedCustomer est null !");
			// A screen that the system recreates (after a configuration change the manifest does
			// not list, or in a restored process) has lost its hand-off, so it closes back to its
			// caller.
			if(savedInstanceState != null)
			{
				finish();
				return;
			}
		}
		else
		{
			selectedCustomer = SelectedCustomer;
		}
    	// Cleared every time so a later launch cannot pick up a stale customer.
    	SelectedCustomer = null;

        model = new AgendaModel(this, this);

    	// Views are looked up once; the null checks keep earlier references.
    	if(lblTitle == null)
    	{
    		lblTitle = (TextView)this.findViewById(R.id.agendaActTextTitle);
    	}
    	if(lvAppointments == null)
    	{
    		lvAppointments = (ListView)this.findViewById(R.id.agendaActivityListView);
    	}

    	lblTitle.setText(selectedCustomer.getFullName());

        lvAppointments.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView l, View v, int position, long id) {
                // Positions index the list that includes header rows, matching what the adapter
                // shows, so header taps are ignored.
                if (!(appointments.get(position) instanceof AppointmentHeader)) {
                    EditAgendaActivity.AppointementToEdit = appointments.get(position);
                    EditAgendaActivity.ComesFromNextVisite = true; //Pour que l'on sache d'où on vient et gérer le comportement du bouton back
                    Intent addActIntent = new Intent(NextVisitesActivity.this, EditAgendaActivity.class);
                    startActivity(addActIntent);
                }
            }
        });

    	// Loading starts only after the click listener is set; the rows appear when the reply is
    	// handled.
    	this.LoadAgendaDatas(selectedCustomer.getKey());
	}
	
	private void LoadAgendaDatas(String customerId) {
    	Helper.ShowWaitingMessage(this, "Chargement en cours...");
        model.StartLoadAgendaForCustomerId(customerId);
    }
}
