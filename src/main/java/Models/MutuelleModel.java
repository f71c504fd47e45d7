/*
 * Sends the content of a scanned insurance flash code to the AMC service and hands the parsed
 * AmcAMInfosResult to a delegate. SendMutuelle stores the context and delegate, shows a waiting
 * message and starts a BuildAmcData call. CallFinishedEventOccured then parses the response, calls
 * the delegate and hides the waiting message. The delegate is held in a static field, so a second
 * SendMutuelle before the first call completes sends the first result to the newer delegate.
 */
package Models;

import Models.Results.AmcAMInfosResult;

import android.content.Context;

import fr.dornebex.albusmobile.Helpers.Helper;
import fr.dornebex.albusmobile.SendFlashMutuelleDelegate;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MutuelleModel  implements CallFinishedEventListener {

    private Context context;
    public static String MethodNameSendFlashMutuelle = "BuildAmcData";
    public static String ParamNameMutuelleString = "_qrCode";
    /**
     * Static, so it is shared by every instance and replaced on each SendMutuelle.
     */
    private static SendFlashMutuelleDelegate SendFlashMutuelleDelegate;

    public void SendMutuelle(Context context, SendFlashMutuelleDelegate sendFlashMutuelleDelegate,
                             String flashContent) {
        try{
            this.context = context;
            MutuelleModel.SendFlashMutuelleDelegate = sendFlashMutuelleDelegate;
            // On teste la connexion Internet
            if (Helper.CheckInternetConnection(context, false)) {

                Helper.ShowWaitingMessage(context, "Analyse en cours...");

                // On construit les paramètres du Web service
                Map<String, String> ParamList = new HashMap<String, String>();
                // Backslashes are removed from the flashed text before it is sent as the _qrCode
                // parameter.
                ParamList.put(
                        ParamNameMutuelleString,
                        flashContent.replace("\\", ""));

                // The shared caller is repointed to the AMC address, away from the data address
                // used by other models.
                WebServiceCaller.getInstance().setWebServiceUrl(Helper.GetAmcAddress());
                CallServerTask task = new CallServerTask(MethodNameSendFlashMutuelle, ParamList);
                task.addMyEventListener(this);
                task.execute(WebServiceCaller.getInstance());
            }
        } catch(Exception ex) {
            Helper.ShowException(ex, context);
            // Hides the waiting message in case it was shown before the failure, so it does not
            // stay on screen.
            Helper.HideWaitingMessage();
        }
    }

    @Override
    public void CallFinishedEventOccured(CallFinishedEvent event) throws Exception {
        if((event.getSource() instanceof CallServerTask))
        {
            // A completion for any other method name shows a generic error instead of calling the
            // delegate.
            if(((CallServerTask)event.getSource()).getMethodName().equals(MethodNameSendFlashMutuelle))
            {
                AmcAMInfosResult amcResult = AmcAMInfosResult.BuildFromJSONObject((JSONObject) event.getResult());
                SendFlashMutuelleDelegate.didSendMutuelle(amcResult);
            }
            else
            {
                Helper.ShowErrorMessage(context);
            }
        }
        // The waiting message is hidden for every completion, including events whose source is not
        // a CallServerTask.
        Helper.HideWaitingMessage();
    }
}
