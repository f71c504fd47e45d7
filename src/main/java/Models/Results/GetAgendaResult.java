package Models.Results;

import Models.AgendaMarksHistory;
import Models.Objects.Appointment;
import Models.Objects.Customer;
import Models.Objects.Nomenclature;
import Models.Objects.Nurse;
import Models.Objects.Prescripteur;
import Models.Objects.Treatment;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parsed result of the GetAgenda method
 */
public class GetAgendaResult extends ResultBase
{
	/**
	 * Every list starts empty, so the getters never return null.
	 */
	private ArrayList<Customer> customers = new ArrayList<Customer>();
	private ArrayList<Nomenclature> nomenclatures = new ArrayList<Nomenclature>();
	private ArrayList<Treatment> treatments = new ArrayList<Treatment>();
	private ArrayList<Prescripteur> prescripteurs = new ArrayList<>();
	private ArrayList<Appointment> appointments = new ArrayList<>();

	private ArrayList<Nurse> nurses = new ArrayList<>();

	public GetAgendaResult()
	{

	}

	/**
	 * Returns the retrieved customers
	 *
	 * @return List of customers
	 */
	public ArrayList<Customer> getCustomers()
	{
		return customers;
	}

	/**
	 * Returns the retrieved appointments
	 *
	 * @return List of Appointments
	 */
	public ArrayList<Appointment> getAppointments()
	{
		return appointments;
	}

	/**
	 * Returns retrieved nomenclatures
	 *
	 * @return List of Nomenclatures
	 */
	public ArrayList<Nomenclature> getNomenclatures()
	{
		return nomenclatures;
	}

	/**
	 * Returns retrieved Treatments
	 *
	 * @return List of Treatments
	 */
	public ArrayList<Treatment> getTreatments()
	{
		return treatments;
	}

	/***
	 * return the retreived nurses.
	 *           */
	public ArrayList<Nurse> getNurses() {return nurses;}

	/**
	 * Returns the prescripteurs (doctor) extracted from the downloaded agendas
	 * @return The list of prescripteurs (doctor)
	 */
	public ArrayList<Prescripteur> getPrescripteurs()
	{
		return prescripteurs;
	}

	/**
	 * Creates the object from its JSON equivalent
	 *
	 * @param context Context
	 * @param json JSON version
	 * @return Parsed object
	 */
	public static GetAgendaResult BuildFromJSONObject(JSONObject json, Context context)
	{
		GetAgendaResult res = new GetAgendaResult();
		// Lookup tables keyed by the server keys, used to link items together. A duplicate key
		// keeps the last item. Hashtable rejects null keys, so an item without a key makes the
		// whole parse return null.
		Hashtable<String, Customer> ht_cust = new Hashtable<>();
		Hashtable<String, Nomenclature> ht_nom = new Hashtable<>();
		Hashtable<String, Treatment> ht_tr = new Hashtable<>();
		Hashtable<String, Prescripteur> ht_prescripteur = new Hashtable<>();
		Hashtable<String,Nurse> ht_nurses = new Hashtable<>();
		try
		{
			res.initFromJSONObject(json);

			// Order matters. Nomenclatures and treatments must be indexed before appointments,
			// which are built against ht_tr and ht_nom.
			if(!json.isNull("Nomenclatures"))
			{
				JSONArray jsonItems = json.getJSONArray("Nomenclatures");

				for(int i=0; i<jsonItems.length();i++)
				{
					Nomenclature nom = Nomenclature.buildFromJSONObject(jsonItems.getJSONObject(i));
					res.nomenclatures.add(nom);
					ht_nom.put(nom.getName(), nom);
				}
			}

			// Prescripteurs are parsed before treatments so each treatment can find its
			// prescripteur by key.
			if (!json.isNull("Prescripteurs"))
			{
				JSONArray jsonItems = json.getJSONArray("Prescripteurs");

				for (int i = 0; i < jsonItems.length(); i++)
				{
					Prescripteur pres = Prescripteur.buildPrescFromJSONObject(jsonItems.getJSONObject(i));
					res.prescripteurs.add(pres);
					ht_prescripteur.put(pres.getKey(), pres);
				}
			}

			if(!json.isNull("Customers"))
			{
				JSONArray jsonItems = json.getJSONArray("Customers");


				for(int i=0; i<jsonItems.length();i++)
				{
					Customer cust = Customer.buildCustFromJSONObject(jsonItems.getJSONObject(i));
					res.customers.add(cust);
					ht_cust.put(cust.getKey(), cust);
				}
			}

			if(!json.isNull("Treatments"))
			{
				JSONArray jsonItems = json.getJSONArray("Treatments");


				for(int i=0; i<jsonItems.length();i++)
				{
					Treatment t = Treatment.buildFromJSONObject(jsonItems.getJSONObject(i));
					if(t.getPrescripteurKey() != null)
					{
						//We have a prescribeur with the key(rpps): get it from ht_prescripteur
						t.setPrescripteur(ht_prescripteur.get(t.getPrescripteurKey()));
					}
					res.treatments.add(t);
					ht_tr.put(t.getKey(), t);
				}
			}

			if(!json.isNull("Nurses"))
			{
				JSONArray jsonItems = json.getJSONArray("Nurses");


				for(int i=0; i<jsonItems.length();i++)
				{
					// Nurses are indexed before appointments so each appointment can find its
					// nurse by id.
					Nurse n = Nurse.buildFromJSONObject(jsonItems.getJSONObject(i));
					res.nurses.add(n);
					ht_nurses.put(n.getKey(), n);
				}
			}

			if(!json.isNull("Appointments"))
			{
				JSONArray jsonItems = json.getJSONArray("Appointments");

				//List of the hidden appointment
				ArrayList<AgendaMarksHistory> listOfMarks = AgendaMarksHistory.deserializeAllFromFile(context,AgendaMarksHistory.CACHE_FILE_NAME_RDV);

				for(int i=0; i<jsonItems.length();i++)
				{
					Appointment app = Appointment.buildFromJSONObject(jsonItems.getJSONObject(i), ht_tr, ht_nom);

					// Scans every mark for each appointment. When several marks match, the last
					// one wins.
					for (AgendaMarksHistory hiddenMark : listOfMarks)
					{
						if(app.getAppointmentId().equals(hiddenMark.getAppointmentId()))
						{
							app.setIsHidden(hiddenMark.getIsHidden());
						}

					}
					// Customer and nurse are resolved independently. A key with no match sets
					// null.
					if(app.getCustomerKey() != null)
					{
						//We have a customer with the specified key: get it from ht_cust
						app.setCustomer(ht_cust.get(app.getCustomerKey()));
					} if(app.getNurseId() != null){
						//We have a nurse with the specified id: get it from ht_nurses
						app.setNurse(ht_nurses.get(app.getNurseId()));
					}
					res.appointments.add(app);
				}

			}

			//TODO: assign the correct prescripteurs to each treatment (inside each Appointment elements).

		}
		catch (Exception ex)
		{
			// Any failure throws away everything parsed so far and returns null.
			Log.d("Parsing JSON", String.valueOf(ex.getMessage()));
			return null;
		}

		return res;
	}
}
