/*
 * Runs one named web-service method on a background thread through the WebServiceCaller passed to
 * execute, and returns the reply as a string. Back on the UI thread, it wraps that string in a
 * CallFinishedEvent and hands it to each registered listener in list order. A failed call is
 * logged and delivered as a null result, so listeners must handle null. The listener list is read
 * only in onPostExecute, so listeners must be added before the task finishes.
 */
package Models;

import android.os.AsyncTask;
import android.util.Log;

import fr.dornebex.albusmobile.MyApp;
import fr.dornebex.albusmobile.R;

import java.util.ArrayList;
import java.util.Map;

public class CallServerTaskString extends AsyncTask<WebServiceCaller, Void, String> {

    protected ArrayList<CallFinishedEventListener> listenerList = new ArrayList<CallFinishedEventListener>();

    public void addMyEventListener(CallFinishedEventListener listener){
        listenerList.add(listener);
    }

    public void removeMyEventListener(CallFinishedEventListener listener){
        listenerList.remove(listener);
    }

    private void FireCallFinishedEvent(CallFinishedEvent e) throws Exception {
        for (CallFinishedEventListener listener: listenerList) {
            listener.CallFinishedEventOccured(e);
        }
    }

    private String methodName;
    private Map<String, String> methodParams;

    public CallServerTaskString(String methodName, Map<String, String> methodParams){
        super();
        this.methodName = methodName;
        this.methodParams = methodParams;
    }

    @Override
    protected String doInBackground(WebServiceCaller... params) {
        try{
            // Only the first caller passed to execute is used. Calling execute with no argument
            // throws here, and the catch turns that into a null result.
            return params[0].webGetString(methodName, methodParams);
        }catch(Exception ex){
            Log.d("Erreur", String.valueOf(ex.getMessage()));
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            // An exception from any listener stops the loop, so the listeners after it are
            // skipped. The exception is logged here instead of propagating on the UI thread.
            FireCallFinishedEvent(new CallFinishedEvent(this, result));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Erreur " + MyApp.getContext().getResources().getString(R.string.app_name), "Erreur lors de l'appel au serveur dans onPostExecute", e);
        }
    }

    public String getMethodName() {
        return methodName;
    }
}
