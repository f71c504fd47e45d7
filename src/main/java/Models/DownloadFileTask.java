/*
 * Downloads one file, from the URL given to execute, into memory as bytes on a background thread.
 * Then, on the UI thread, it saves the bytes with SelectDocTypeActivity.saveImageOnDisk and
 * reports the saved path to the delegate. cancelDownloading can abort the in-flight HttpGet, and
 * the wasError and wasCanceled flags decide whether the save and the success callback run. Only a
 * failure inside doInBackground reaches didErrorOnDownloadFile; a save failure is shown through
 * Helper.ShowException instead.
 */
package Models;

import Models.Objects.PhotoInfo;
import Models.Objects.eDataOwner;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import fr.dornebex.albusmobile.Helpers.Helper;
import fr.dornebex.albusmobile.MyApp;
import fr.dornebex.albusmobile.R;
import fr.dornebex.albusmobile.SelectDocTypeActivity;

import org.apache.http.client.methods.HttpGet;

public class DownloadFileTask extends AsyncTask<String, String, String> {

    private Context context;
    private PhotoInfo photoInfo;
    private eDataOwner dataOwner;
    private String customerId;
    private String treatmentId;
    private DownloadFileDelegate downloadFileDelegate;
    /**
     * Set on any download or save failure, and checked in onPostExecute to skip the save and the
     * success callback.
     */
    private boolean wasError;
    private HttpGet httpGet;
    private boolean wasCanceled;
    private byte[] outputData;

    public DownloadFileTask(Context context, PhotoInfo photoInfo, eDataOwner dataOwner, String customerId, String treatmentId, DownloadFileDelegate downloadFileDelegate) {
        this.photoInfo = photoInfo;
        this.dataOwner = dataOwner;
        this.customerId = customerId;
        this.treatmentId = treatmentId;
        this.downloadFileDelegate = downloadFileDelegate;
        this.context = context;
        this.wasError = false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        wasError = false;
        wasCanceled = false;
    }

    /**
     * The flag is set before the abort, so the result is discarded in onPostExecute even if
     * aborting fails or no request is running.
     */
    public void cancelDownloading(){
        wasCanceled = true;
        try {
            if (httpGet != null && !httpGet.isAborted()) {
                httpGet.abort();
            }
        }catch (Exception ex){
            Log.e("Erreur " + MyApp.getContext().getResources().getString(R.string.app_name), "Erreur lors de l'abord du httpGet", ex);
        }
    }

    @Override
    protected String doInBackground(String... params) {

        try {

            httpGet = new HttpGet(params[0]);
            try {

                outputData = WebServiceCaller.getInstance().webGetBytes(httpGet);

            }finally{
                // Cleared so that a later cancelDownloading does not try to abort a request that
                // has already finished.
                httpGet = null;
            }

        }catch (Exception ex){
            wasError = true;
            // This callback runs on the background thread, not the UI thread, so the delegate must
            // not touch views directly here.
            downloadFileDelegate.didErrorOnDownloadFile(ex);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        Log.d("ANDRO_ASYNC", values[0]);
        // Each progress string is parsed as an integer percent; a non-numeric value throws.
        this.downloadFileDelegate.didDownloadProgress(Integer.parseInt(values[0]));
    }

    @Override
    protected void onPostExecute(String s) {
        String sdFile = null;
        try {
            if (!wasError && !wasCanceled) {
                sdFile = SelectDocTypeActivity.saveImageOnDisk(context, outputData, photoInfo);
            }
        }catch(Exception ex){
            Helper.ShowException(ex, context);
            wasError = true;
        }
        // A cancel or a failed save suppresses the success callback, so the delegate never
        // receives a null path from here.
        if (!wasError && !wasCanceled) {
            this.downloadFileDelegate.didDownloadFile(photoInfo, sdFile);
        }
    }
}
