/*
 * Referral form model: sponsor and referee fields are stored by key in EditFormularModel, checked
 * in a fixed order, and sent with the Sponsorship call. isInputValid returns false at the first
 * failing check, so the earliest failure decides which message is passed. sendParrainage reads the
 * same keys, maps them to service parameter names and starts an asynchronous call, whose
 * completion is handled by the inherited CallFinishedEventOccured. load makes no network call and
 * pushes an empty ResultBase through that same handler right away.
 */
package Models;

import Models.Results.ResultBase;

import fr.dornebex.albusmobile.Helpers.Helper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ParrainageModel extends EditFormularModel {

    /**
     * Public key names, so other code can store form values under the exact keys these getters
     * read.
     */
    public static final String ParrainFirstName = "ParrainFirstName";
    public static final String ParrainName = "ParrainName";
    public static final String ParrainEMail = "ParrainEMail";

    public static final String FilleulFirstName = "FilleulFirstName";
    public static final String FilleulName = "FilleulName";
    public static final String FilleulEMail = "FilleulEMail";
    public static final String FilleulPhone = "FilleulPhone";

    public static final String FilleulNbInf = "FilleulNbInf";

    /**
     * Common title passed to every validation check.
     */
    private final String MessageBoxTitle = "Erreur de saisie";

    /**
     * Each getter reads a stored field by key and may throw, which is why sendParrainage wraps
     * them in a try block.
     */
    private String getParrainFirstName() throws Exception { return super.getString(ParrainFirstName); }
    private String getParrainName() throws Exception { return super.getString(ParrainName); }
    private String getParrainEMail() throws Exception { return super.getString(ParrainEMail); }

    private String getFilleulFirstName() throws Exception { return super.getString(FilleulFirstName); }
    private String getFilleulName() throws Exception { return super.getString(FilleulName); }
    private String getFilleulEMail() throws Exception { return super.getString(FilleulEMail); }
    private String getFilleulPhone() throws Exception { return super.getString(FilleulPhone); }

    private String getFilleulNbInf() throws Exception { return super.getString(FilleulNbInf); }

    /**
     * Emptiness is tested before format for each email and the phone, so an empty email gets the
     * "must be defined" message rather than "not correct". The checks run in the order the fields
     * appear: sponsor first, then referee.
     */
    public boolean isInputValid() throws Exception {

        if (!testNotEmpty(ParrainFirstName, MessageBoxTitle, "Le prénom du parrain doit être défini"))
            return false;

        if (!testNotEmpty(ParrainName, MessageBoxTitle, "Le nom du parrain doit être défini"))
            return false;

        if (!testNotEmpty(ParrainEMail, MessageBoxTitle, "L'email du parrain doit être défini"))
            return false;

        if (!testEmail(ParrainEMail, MessageBoxTitle, "L'email du parrain n'est pas correct"))
            return false;

        if (!testNotEmpty(FilleulFirstName, MessageBoxTitle, "Le prénom du filleul doit être défini"))
            return false;

        if (!testNotEmpty(FilleulName, MessageBoxTitle, "Le nom du filleul doit être défini"))
            return false;

        if (!testNotEmpty(FilleulEMail, MessageBoxTitle, "L'email du filleul doit être défini"))
            return false;

        if (!testEmail(FilleulEMail, MessageBoxTitle, "L'email du filleul n'est pas correct"))
            return false;

        if (!testNotEmpty(FilleulPhone, MessageBoxTitle, "Le téléphone du filleul doit être défini"))
            return false;

        if (!testPhone(FilleulPhone, MessageBoxTitle, "Le téléphone du filleul n'est pas correct"))
            return false;

        // Bounds 1 and 5 are passed, and the same message is used whichever part of the test
        // fails.
        if (!testInt(FilleulNbInf, 1, 5, MessageBoxTitle, "Le nombre d'infirmier dans le cabinet doit être défini"))
            return false;

        return true;
    }

    /**
     * Does not validate again, so isInputValid should return true before this is called.
     */
    public void sendParrainage() {

        try {
            // Repoints the shared caller to the data address before the call.
            WebServiceCaller.getInstance().setWebServiceUrl(Helper.GetDatasAddress(getContext()));

            Map<String, String> paramList = new HashMap<String, String>();

            // Parameters with the _sp prefix carry the sponsor; the unprefixed ones carry the
            // referee.
            paramList.put("_spFirstName", getParrainFirstName());
            paramList.put("_spName", getParrainName());
            paramList.put("_spEmail", getParrainEMail());

            paramList.put("_firstName", getFilleulFirstName());
            paramList.put("_name", getFilleulName());
            paramList.put("_email", getFilleulEMail());
            paramList.put("_phone", getFilleulPhone());

            // The number of nurses is sent as the raw stored string, not as a parsed integer.
            paramList.put("_nbInf", getFilleulNbInf());

            CallServerTask task = new CallServerTask("Sponsorship", paramList);
            task.addMyEventListener(this);
            task.execute(WebServiceCaller.getInstance());

        } catch (Exception ex) {

            // A getter that throws also ends up here, so no call is made and no completion event
            // follows.
            Helper.ShowException(ex, getContext());
        }

    }

    @Override
    protected ResultBase BuildResultFromJSON(JSONObject json) {
        // Parses the Sponsorship response into a plain ResultBase, with the context passed along.
        return ResultBase.BuildFromJSONObject(json, getContext());
    }

    @Override
    public void load() throws Exception {
        ResultBase result = new ResultBase();
        CallFinishedEvent event = new CallFinishedEvent(this, result);
        // Goes through the superclass handler directly, delivering an empty result without any
        // network call.
        super.CallFinishedEventOccured(event);
    }


}
