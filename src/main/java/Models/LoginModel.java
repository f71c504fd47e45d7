/*
 * Starts an asynchronous Login web-service call with the given credentials, after rebuilding the
 * shared WebServiceCaller for the chosen server. The completion event goes straight to the
 * listener passed to the constructor, not to this class, so parsing the login result is the
 * listener's job.
 */
package Models;

import android.content.Context;

import fr.dornebex.albusmobile.Helpers.Helper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class LoginModel {
	
    private Context context = null;
    private CallFinishedEventListener listener;
    private CallServerTask task;

    public LoginModel(Context context, CallFinishedEventListener listener){
        this.context = context;
        this.listener = listener;
    }
	
	public void Authenticate(String login, String password, String serverName) {

        try{

            Map<String, String> paramList = new HashMap<String, String>();
            paramList.put("_login", login);
            paramList.put("_password", password);
            paramList.put("_context", "2");

            // A null or empty server name falls back to the default connection address.
            String address =
                    ((serverName == null) || serverName.isEmpty() ?
                        Helper.GetConnectionAddress(context) :
                        Helper.GetConnectionAddress(context, serverName));

            // The singleton is replaced rather than just repointed, so every later model call
            // starts from this login's address until it sets its own URL.
            WebServiceCaller.ResetInstance();
            WebServiceCaller.BuildInstance(address);

            task = new CallServerTask("Login", paramList);
            task.addMyEventListener(listener);
            task.execute(WebServiceCaller.getInstance());
        } catch(UnsupportedEncodingException ex) {

            // An encoding failure is only printed: no message is shown and the listener is not
            // notified.
            ex.printStackTrace();

        } catch(Exception ex) {

            Helper.ShowException(ex, context);
        }
	}
}
