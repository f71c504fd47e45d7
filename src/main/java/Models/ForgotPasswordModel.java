/*
 * Sends the given email as _email to password_lost.aspx at the registration address and receives a
 * string reply. The caller's listener is registered directly on the task, so it gets the raw
 * string, or null on failure, with no parsing in between.
 */
package Models;

import android.content.Context;

import fr.dornebex.albusmobile.Helpers.Helper;

import java.util.HashMap;
import java.util.Map;

public class ForgotPasswordModel {
    private Context context;
    private CallFinishedEventListener listener;
    private CallServerTaskString task;

    public ForgotPasswordModel(Context context, CallFinishedEventListener listener){
        this.context = context;
        this.listener = listener;
    }

    public void PasswordLost(String email){
        Map<String, String> params = new HashMap<String, String>();
        params.put("_email", email);
        String address = Helper.GetRegistrationAddress(this.context);
        try {
            // Rebuilds the shared caller for the registration address. It is not reset afterwards,
            // so later getInstance users get this address until another model changes it.
            WebServiceCaller.ResetInstance();
            WebServiceCaller.BuildInstance(address);
            task = new CallServerTaskString("password_lost.aspx", params);
            task.addMyEventListener(this.listener);
            task.execute(WebServiceCaller.getInstance());
        } catch (Exception e) {
            Helper.ShowException(e, this.context);
        }
    }
}
