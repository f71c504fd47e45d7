/*
 * Loads one day's agenda, or one customer's agenda, from the server and hands the parsed result to
 * the listener passed to the constructor. A day load first looks for pending local mark files. If
 * one exists, the marks are pushed on a worker thread and its response is posted to the main
 * thread, where a successful push starts the GetAgenda call; otherwise GetAgenda starts at once.
 * Every response goes through CallFinishedEventOccured. There, needLoadAgenda separates sync
 * responses from agenda responses, and saveInCache separates day loads from customer loads.
 * Successful online day loads are saved to a per-day file that is replayed when offline.
 */
package Models;

import Models.Objects.Acte;
import Models.Objects.Appointment;
import Models.Objects.Nurse;
import Models.Results.GetAgendaResult;
import Models.Results.ResultBase;
import Models.Results.SyncActsResult;
import Models.Results.eAccessResult;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import fr.dornebex.albusmobile.Helpers.AppContext;
import fr.dornebex.albusmobile.Helpers.ArrayHelper;
import fr.dornebex.albusmobile.Helpers.Helper;
import fr.dornebex.albusmobile.R;
import fr.dornebex.albusmobile.eActeState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class AgendaModel implements CallFinishedEventListener {
    /** Store the try calls count **/
    private int tryCount;

    /**
     * Bounds attempts per load: successive null responses take tryCount through 1, 2 and 3. The
     * retry after the third resets it to 0 and shows the failure message instead of calling the
     * server.
     */
    private final int MAX_TRY_COUNT = 3;


    /**
     * Names the act-sync event source in InternalSynchroniseAgendaActMarks and is matched against
     * getMethodName in CallFinishedEventOccured to spot act-sync responses.
     */
    public final static String SyncActsMethodName = "SyncActs";

    /**
     * Indicates if the loaded data has to be saved in cache
     */
    private boolean saveInCache;

    /**
     * Used in case of the customerToLoad not null
     */
    private String customerToLoad;

    /**
     * Store the last used day
     */
    private DateTime dayToLoad;

    /** Current context **/
    private Context context;
	
	/** Current thread for server call **/
	private CallServerTask callServerTask;

    /** Current listener **/
    private CallFinishedEventListener listener;
    
    /**
     * Reference to a function call on the server.
     */
    private Thread sendingThread;

    /**
	 * Indicates if the agenda marks has to be load again.
	 */
	private boolean needLoadAgenda;

    /**
     * Store the result of the last call
     */
    private GetAgendaResult lastResult;

    /**
     * The listener receives the results forwarded by CallFinishedEventOccured; the context serves
     * cache files, dialogs and the server address.
     */
    public AgendaModel(Context p_context, CallFinishedEventListener p_listener) {
		context=p_context;
        listener=p_listener;
        tryCount=0;
        customerToLoad=null;
	}
	
	/* (non-Javadoc)
	 * @see Models.CallFinishedEventListener#CallFinishedEventOccured(Models.CallFinishedEvent)
	 */
	@Override
	public void CallFinishedEventOccured(CallFinishedEvent p_event) throws Exception {
        // CallServerTask.doInBackground returns null when the call or its JSON parse throws, and
        // failed sync threads post null too, so null means the attempt failed.
        JSONObject jData=(JSONObject)p_event.getResult();

		if (jData == null) {
            // saveInCache is true only for day loads, so it decides which load to repeat.
            if (saveInCache) {
                // The retry goes back through the public start method, so tryCount bounds it; for
                // a day load the pending-mark check also runs again, which retries a failed sync.
                StartLoadAgenda(dayToLoad);
            } else {
                try {
                    StartLoadAgendaForCustomerId(customerToLoad);
                } catch (Exception e) {
                    Helper.ShowException(e, context);
                }
            }
		} else {
            // Reset the count of try
            tryCount=0;

            ResultBase resultBase = ResultBase.BuildFromJSONObject(jData, context);

            // Only act-sync responses come from a CallServerTask named SyncActs; the
            // SyncAgenda.aspx source, offline replays and GetAgenda or GetCustomerAgenda tasks
            // skip this branch.
            if (p_event.getSource() instanceof CallServerTask &&
                ((CallServerTask)p_event.getSource()).getMethodName().equals(SyncActsMethodName)) {

                if (resultBase.getResult() == eAccessResult.SUCCESS) {
                    SyncActsResult syncActsResult=SyncActsResult.BuildFromJSONObject(jData);
                    if (!ArrayHelper.arrayIsNullOrEmpty(syncActsResult.getNotAffectedActs())) {
                        ArrayList<Appointment> appointmentList=new ArrayList<Appointment>();

                        // Without the act mark file or an earlier agenda result there is nothing
                        // to match, so the list stays empty and no dialog appears.
                        if (Helper.FileExists(context, AgendaMarksHistory.CACHE_FILE_NAME_ACT) && (lastResult!=null)) {
                            for(String actId:syncActsResult.getNotAffectedActs()) {
                                for(Appointment appointment:lastResult.getAppointments()) {
                                    // One copy appointment is made per pair of act id and
                                    // appointment: for example, not-affected ids a1 and a2 both in
                                    // appointment X give two entries for X, each with one act.
                                    Appointment vAppointment=null;
                                    for(Acte acte:appointment.getActes()) {
                                        if (acte.getId().equals(actId)) {
                                            acte.setState(eActeState.RtcCreated);
                                            if (vAppointment==null) {
                                                vAppointment=new Appointment();
                                                vAppointment.setCustomer(appointment.getCustomer());
                                                vAppointment.setDateTime(appointment.getDateTime());
                                            }

                                            vAppointment.addActe(acte);
                                        }
                                    }
                                    if (vAppointment!=null) {
                                        appointmentList.add(vAppointment);
                                    }
                                }
                            }
                        }

                        ShowNotAffectedActs(appointmentList);
                    }

                    // The act mark file is removed only after a successful push that
                    // CheckSynchronization accepts; otherwise it stays for the next
                    // syncAgendaIfNeeded.
                    if (CheckSynchronization(jData)) {
                        Helper.DeleteFile(context, AgendaMarksHistory.CACHE_FILE_NAME_ACT);
                    }
                }
            }

			// needLoadAgenda, set by syncAgendaIfNeeded and the sync threads, marks this as a sync
			// response; StartLoadAgenda clears it before its own check.
			if (needLoadAgenda) {
				if (resultBase.getResult() == eAccessResult.SUCCESS) {
					needLoadAgenda=false;
                    // After a successful sync that CheckSynchronization accepts, the appointment
                    // mark file is deleted before the reload.
                    if (CheckSynchronization(jData)) {
                        Helper.DeleteFile(context, AgendaMarksHistory.CACHE_FILE_NAME_RDV);
                    }
					try {
						// Starts GetAgenda for dayToLoad; that response returns here with
						// needLoadAgenda now false, so it takes the agenda branch.
						InternalStartLoadAgenda();
					} catch (Exception e) {
						Helper.ShowException(e, context);
					}
				} else {
                    // On a failed sync the listener receives the ResultBase instead of a
                    // GetAgendaResult, so listeners must accept both.
                    p_event.setResult(resultBase);
                    listener.CallFinishedEventOccured(p_event);
                }
			}
			else {
                GetAgendaResult getAgendaResult = GetAgendaResult.BuildFromJSONObject(jData, context);
                // Kept so a later act-sync response can find the acts the server did not affect.
                lastResult=getAgendaResult;

				Log.d("JSON CONTENT", jData.toString());
                // The connection check stops results replayed while offline, from the day file or
                // the empty placeholder, from being written back as fresh data.
                if (Helper.CheckInternetConnectionWithoutMessage(context, false)) {
                    if ((getAgendaResult != null) && (getAgendaResult.getResult() == eAccessResult.SUCCESS)) {
                        if (saveInCache) {
                            // Only day loads, with saveInCache true, are saved, under the name
                            // from GetFileName.
                            Helper.WriteInFile(context, GetFileName() , jData.toString(), true);
                        }
                    }
                }

                p_event.setResult(getAgendaResult);
                listener.CallFinishedEventOccured(p_event);
			}
		}
	}

    /**
     * The dialog is posted to the main looper.
     */
    private void ShowNotAffectedActs(ArrayList<Appointment> appointmentList) {
        if (!ArrayHelper.arrayIsNullOrEmpty(appointmentList)) {

            String message=String.format("Les actes suivants ne peuvent être cochés. Rendez-vous dans l'agenda %s pour contrôler la validation des rendez-vous :\n", context.getString(R.string.serverName));
            for(Appointment appointment:appointmentList) {
                String appointmentKey="\n- %s pour %s le %s";
                for(Acte acte:appointment.getActes()) {
                    // One line per act, giving the act name, the customer's full name and the
                    // appointment time as day/month/year with hours and minutes.
                    message+=String.format(appointmentKey, acte.getName(), appointment.getCustomer().getFullName(), appointment.getDateTime().toString("dd/MM/yyyy 'à' HH'h'mm"));
                }
            }

            final String finalMessage=message;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    Helper.ShowMessage(context, "Actes non cochés", finalMessage);
                }
            });

        }
    }

    /**
     * Return true if all mark has been synchronised. Else false.
     * @return Boolean
     */
	private boolean CheckSynchronization(JSONObject p_callResult) {
        // Check that all mark has been loaded.
        if (!p_callResult.isNull("d")) {
            try {
                JSONObject jData=p_callResult.getJSONObject("d");
                if (!jData.isNull("Result")) {
                    int jResult=jData.getInt("Result");
                    // Returns false only for content like {"d":{"Result":2}}; {"d":{"Result":1}},
                    // a missing d or Result, or a JSON error all give true.
                    if (jResult==2) {
                        return false;
                    }
                }
            } catch (JSONException e) {
                // A parse error is logged and falls through to true.
                e.printStackTrace();
            }
        }

        return true;
	}

	/**
	 * Return the file name to save the agenda data.
	 * @return
	 */
	private String GetFileName() {
        // dayToLoad must already be set by StartLoadAgenda; the name is the day as ddMMyyyy plus a
        // fixed suffix, giving one file per day.
        return dayToLoad.toString("ddMMyyyy") + ".agendaalbusmobile.json";
	}

	/**
	 * Load the agenda data for the specified date
	 */
	private void InternalStartLoadAgenda() throws Exception{
        Map<String, String> responseParams = new HashMap<String, String>();
        responseParams.put("_date", dayToLoad.toString("ddMMyyyy"));
        WebServiceCaller.getInstance().setWebServiceUrl(Helper.GetDatasAddress(context));
        // A fresh CallServerTask is made per call because an AsyncTask instance can be executed
        // only once; its onPostExecute calls back into CallFinishedEventOccured on the main
        // thread.
        callServerTask = new CallServerTask("GetAgenda", responseParams);
        callServerTask.addMyEventListener(this);
        callServerTask.execute(WebServiceCaller.getInstance());
	}

    /**
     * Hands a sync thread's result to CallFinishedEventOccured on the main thread, because the
     * retry and the listener show dialogs and touch the screen.
     */
    private void postSyncResult(final CallFinishedEvent p_event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                try {
                    CallFinishedEventOccured(p_event);
                } catch (Exception e) {
                    Helper.ShowException(e, context);
                }
            }
        });
    }

    /**
     * Effectually sends the order for synchronise agenda marks to the server
     */
    private void InternalSynchroniseAgendaMarks() throws Exception {
        // This runs on a plain thread; its result is posted to the main thread.
        sendingThread=new Thread(new Runnable() {
            public void run() {
                try {
                    // Not executed here; it only serves as the event source, and its name
                    // SyncAgenda.aspx does not match SyncActsMethodName, so the act branch is
                    // skipped.
                    CallServerTask callServerTask=new CallServerTask("SyncAgenda.aspx", null);
                    JSONObject jData=WebServiceCaller.getInstance().syncAgenda(context);

                    // Setting the indicator so the agenda could be reload
                    needLoadAgenda=true;
                    CallFinishedEvent event = new CallFinishedEvent(callServerTask, jData);
                    postSyncResult(event);
                }
                catch(Exception ex) {
                    AppContext.getAppContext().getServerLogModel().SendError(context, ex);
                    Log.e("Erreur " + context.getString(R.string.app_name), String.valueOf(ex.getMessage()));
                    ex.printStackTrace();
                    // A failed sync is handled as a null response, so the load is retried.
                    postSyncResult(new CallFinishedEvent(AgendaModel.this, null));
                }
            }
        });

        sendingThread.start();
    }

    private void InternalSynchroniseAgendaActMarks() throws Exception {
        sendingThread=new Thread(new Runnable() {
            public void run() {
                try {
                    // Named SyncActsMethodName so CallFinishedEventOccured routes this response
                    // into the act branch.
                    CallServerTask callServerTask=new CallServerTask(SyncActsMethodName, null);
                    JSONObject jData=WebServiceCaller.getInstance().syncActs(context);

                    // Setting the indicator so the agenda could be reload
                    needLoadAgenda=true;
                    CallFinishedEvent event = new CallFinishedEvent(callServerTask, jData);
                    postSyncResult(event);
                }
                catch(Exception ex) {
                    AppContext.getAppContext().getServerLogModel().SendError(context, ex);
                    Log.e("Erreur " + context.getString(R.string.app_name), String.valueOf(ex.getMessage()));
                    ex.printStackTrace();
                    // A failed sync is handled as a null response, so the load is retried.
                    postSyncResult(new CallFinishedEvent(AgendaModel.this, null));
                }
            }
        });

        sendingThread.start();
    }

    /**
     * Load the agenda data for the specified customer id
     * @param p_customerId
     */
    public void StartLoadAgendaForCustomerId(String p_customerId) {
        // Same bounded retry as StartLoadAgenda; tryCount is shared, so day and customer attempts
        // count together until a non-null response resets it.
        if (tryCount < MAX_TRY_COUNT) {
            tryCount++;
            // Customer loads are never cached, and saveInCache false makes a null response retry
            // this customer id.
            saveInCache=false;
            customerToLoad=p_customerId;
            Map<String, String> responseParams = new HashMap<String, String>();
            responseParams.put("_customerId", p_customerId);
            try {
                WebServiceCaller.getInstance().setWebServiceUrl(Helper.GetDatasAddress(context));
                callServerTask = new CallServerTask("GetCustomerAgenda", responseParams);
                callServerTask.addMyEventListener(this);
                callServerTask.execute(WebServiceCaller.getInstance());
            } catch (Exception e) {
                Helper.ShowException(e, context);
            }
        }
        else {
            tryCount=0;
            Helper.HideWaitingMessage();
            Helper.ShowMessage(context, "Erreur", "Le chargement des données a échoué. Merci de réessayer dans quelques instants");
        }
    }

    /**
     * Returns true when a mark file was found and its sync started; the appointment mark file is
     * checked first, so when both exist the act file waits for a later call.
     */
    public Boolean syncAgendaIfNeeded(Boolean loadAgendaAfter) {

        boolean returnValue=false;

        try {

            // Check if a synchronisation of appointment marks is required
            if (Helper.FileExists(context, AgendaMarksHistory.CACHE_FILE_NAME_RDV)) {
                returnValue=true;
                // Set the required function for the end of the synchronisation
                needLoadAgenda=loadAgendaAfter;

                // Synchronise the data.
                InternalSynchroniseAgendaMarks();
            }
            // Check if a synchronisation of act marks is required
            else if (Helper.FileExists(context, AgendaMarksHistory.CACHE_FILE_NAME_ACT)) {

                returnValue=true;
                // Set the required function for the end of the synchronisation
                needLoadAgenda=loadAgendaAfter;

                // Synchronise the data.
                InternalSynchroniseAgendaActMarks();
            }
        }catch (Exception ex) {
            Helper.ShowException(ex, context);
        }

        return returnValue;
    }

    /**
     * With a connection, pending marks are synced first and the reload follows from the sync
     * response; offline, the saved day file is replayed, or an empty agenda when none exists.
     */
    public void StartLoadAgenda(DateTime p_dayToLoad) {
        if (tryCount < MAX_TRY_COUNT) {
            tryCount++;
            saveInCache=true;
            dayToLoad=p_dayToLoad;
            // Cleared so a plain GetAgenda response is not taken for a sync response;
            // syncAgendaIfNeeded sets it again when a sync starts.
            needLoadAgenda=false;

            if (Helper.CheckInternetConnectionWithoutMessage(context, false)) {
                // When a sync started, GetAgenda waits for the sync response instead of starting
                // here.
                boolean needSync=syncAgendaIfNeeded(true);

                if (!needSync) {
                    try {
                        InternalStartLoadAgenda();
                    } catch (Exception e) {
                        Helper.ShowException(e, context);
                    }
                }

            } else if (Helper.FileExists(context, GetFileName())){
                try {
                    Helper.ShowMessage(context, "Agenda", "Votre appareil n'est pas connecté à Internet. Les données affichées datent du " + Helper.LastAccesDate(context, GetFileName()).toString("dd/MM/yyyy 'à' HH'h'mm"));
                    String ageandData=Helper.ReadInFile(context, GetFileName());

                    // The replay has this model as source, skips the act branch, and resets
                    // tryCount like any non-null response.
                    CallFinishedEvent event=new CallFinishedEvent(this, new JSONObject(ageandData));
                    this.CallFinishedEventOccured(event);
                } catch (Exception e) {
                    // A failed read or parse is only logged, and the listener is not called.
                    Log.d("Erreur", String.valueOf(e.getMessage()));
                }
            }else {
                try {
                    Helper.ShowMessage(context, "Agenda", "Votre appareil n'est pas connecté à Internet. Les données du " + dayToLoad.toString("dd/MM/yyyy") + " n'ont jamais été chargées");
                    // An agenda with empty arrays, so the listener still receives a
                    // GetAgendaResult for a day that was never loaded.
                    String ageandData="{\"__type\":\"GetAgendaResult\",\"Treatments\":[],\"Prescripteurs\":[],\"Nomenclatures\":[],\"Customers\":[],\"Appointments\":[],\"Nurses\":[]}";

                    CallFinishedEvent event=new CallFinishedEvent(this, new JSONObject(ageandData));
                    this.CallFinishedEventOccured(event);
                } catch (Exception e) {
                    Log.d("Erreur", String.valueOf(e.getMessage()));
                }
            }
        }
        else {
            tryCount=0;
            Helper.HideWaitingMessage();
            Helper.ShowMessage(context, "Erreur", "Le chargement des données a échoué. Merci de réessayer dans quelques instants");
        }
	}

	/**
	 * Reads the saved file for dayToLoad, so StartLoadAgenda must have set the day; returns null
	 * if the read yields null, parsing fails or no result is built.
	 */
	public ArrayList<Nurse> getNurses() {
		ArrayList<Nurse> nurses=null;
		try {
			String ageandData=Helper.ReadInFile(context, GetFileName());
			if (ageandData!=null) {
				JSONObject jAgendaData = new JSONObject(ageandData);
				GetAgendaResult gar = GetAgendaResult.BuildFromJSONObject(jAgendaData, context);
				if (gar!=null)
					nurses = gar.getNurses();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return nurses;
	}
}
