/*
 * Searches customers by phone, name, first name, city and address, sending those fields plus the
 * mutuelle flag to GetCustomers and forwarding a parsed GetCustomersResult to the listener. A null
 * reply triggers another StartLoadCustomers, and tryCount caps the attempts at MAX_TRY_COUNT. Once
 * that cap is reached, the counter is cleared and an error dialog is shown instead of another
 * request. Context and listener may be supplied later through the setters, but StartLoadCustomers
 * throws unless both are set. The search fields start as empty strings, so no null goes into the
 * request map.
 */
package Models;

import Models.Results.GetCustomersResult;

import android.content.Context;

import fr.dornebex.albusmobile.Helpers.Helper;
import fr.dornebex.albusmobile.eCustomersShowMode;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CustomersModel implements CallFinishedEventListener{

    private Context context;
    private CallFinishedEventListener listener;
    private CallServerTask callServerTask;
    /**
     * Counts the requests started in the current load cycle. It is reset to zero on success or
     * when the limit is hit, so the next search gets its full three attempts.
     */
    private int tryCount;
    private final int MAX_TRY_COUNT = 3;
    private String searchFieldName;
    private String searchFieldPhone;
    private String searchFieldCity;
    private String searchFieldAddress;
    private String searchFieldFirstName;
    /**
     * Sent as the string "true" or "false"; the constructor defaults it to true.
     */
    private boolean searchFieldLoadMutuelle;

    private eCustomersShowMode customerShowMode;

    @Override
    public void CallFinishedEventOccured(CallFinishedEvent event) throws Exception {
        // A result that is not a JSONObject makes this cast throw.
        JSONObject json = (JSONObject)event.getResult();
        if (json == null){
            // A null reply means the call failed, so the search is retried with the same fields.
            // Example: three null replies in a row start three requests, and the call made after
            // the third null finds tryCount at 3, shows the failure dialog and resets the counter.
            StartLoadCustomers();
        }else{
            this.tryCount = 0;
            event.setResult(GetCustomersResult.BuildFromJSONObject(json));
            listener.CallFinishedEventOccured(event);
        }
    }

    public String getSearchFieldName() {
        return searchFieldName;
    }

    public void setSearchFieldName(String searchFieldName) {
        this.searchFieldName = searchFieldName;
    }

    public String getSearchFieldPhone() {
        return searchFieldPhone;
    }

    public void setSearchFieldPhone(String searchFieldPhone) {
        this.searchFieldPhone = searchFieldPhone;
    }

    public String getSearchFieldCity() {
        return searchFieldCity;
    }

    public void setSearchFieldCity(String searchFieldCity) {
        this.searchFieldCity = searchFieldCity;
    }

    public String getSearchFieldAddress() {
        return searchFieldAddress;
    }

    public void setSearchFieldAddress(String searchFieldAddress) {
        this.searchFieldAddress = searchFieldAddress;
    }

    public String getSearchFieldFirstName() {
        return searchFieldFirstName;
    }

    public void setSearchFieldFirstName(String searchFieldFirstName) {
        this.searchFieldFirstName = searchFieldFirstName;
    }

    public boolean getSearchFieldLoadMutuelle() {
        return searchFieldLoadMutuelle;
    }

    public void setSearchFieldLoadMutuelle(boolean searchFieldLoadMutuelle) {
        this.searchFieldLoadMutuelle = searchFieldLoadMutuelle;
    }

    public eCustomersShowMode getCustomerShowMode() {
        return customerShowMode;
    }

    /**
     * Sets customerShowMode, the value getCustomerShowMode returns.
     */
    public void setCustomerShowMode(eCustomersShowMode customersShowMode) {
        customerShowMode = customersShowMode;
    }

    public CustomersModel(Context context, CallFinishedEventListener listener) {
        this.context = context;
        this.listener = listener;
        this.tryCount = 0;
        searchFieldAddress = "";
        searchFieldCity = "";
        searchFieldFirstName = "";
        searchFieldName = "";
        searchFieldPhone = "";
        searchFieldLoadMutuelle = true;
    }

    /**
     * Leaves context and listener null; setContext and setListener must be called before
     * StartLoadCustomers.
     */
    public CustomersModel(){
        this(null, null);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setListener(CallFinishedEventListener listener) {
        this.listener = listener;
    }

    public void StartLoadCustomers(){
        // The counter is incremented before the null checks, so a missing context or listener
        // still uses up an attempt.
        if (this.tryCount < MAX_TRY_COUNT){
            this.tryCount++;
            if (this.context == null){
                throw new NullPointerException("Context n'a pas été définis");
            }
            if (this.listener == null){
                throw new NullPointerException("Listener n'a pas été définis");
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("_phone", searchFieldPhone);
            params.put("_name", searchFieldName);
            params.put("_firstName", searchFieldFirstName);
            params.put("_city", searchFieldCity);
            params.put("_address", searchFieldAddress);
            params.put("_withMutuelles", String.valueOf(searchFieldLoadMutuelle));
            // _withNBT is always sent as false, whatever the search fields hold.
            params.put("_withNBT", "false");
            try {
                // Only the URL of the shared caller is switched, to the data address, so any other
                // model using the same instance sees this change.
                WebServiceCaller.getInstance().setWebServiceUrl(Helper.GetDatasAddress(this.context));
                this.callServerTask = new CallServerTask("GetCustomers", params);
                this.callServerTask.addMyEventListener(this);
                this.callServerTask.execute(WebServiceCaller.getInstance());
            }catch(Exception ex) {
                Helper.ShowException(ex, this.context);
            }
        }else{
            // Cleared so that a later manual search starts a fresh cycle of three attempts.
            this.tryCount = 0;
            Helper.HideWaitingMessage();
            Helper.ShowMessage(context,
                    "Erreur",
                    "Le chargement des données a échoué. Merci de réessayer dans quelques instants");
        }
    }

}
