/*
 * Queues photos for upload and sends them one at a time on a background thread, passing progress
 * and failures to a single PhotoSenderModelListener. startOrStop reads the sending mode and calls
 * start or stop. start creates a thread that runs startThreadEntry. For each queued photo,
 * startThreadEntry asks the server for the photo's data status, uploads the data, then makes a
 * closing UploadData call, and marks the photo sent only when all three steps succeed. A failing
 * photo is flagged and moved to the back of the queue once; a second failure of the same photo, or
 * a login-required answer, ends the run. isSending and sendingThread are shared between the
 * calling thread and the sending thread, and a status-bar notification is shown while a run is
 * active.
 */
package Models;

import Models.Objects.PhotoInfo;
import Models.Objects.ePhotoSendingMode;
import Models.Results.GetDataStatusResult;
import Models.Results.ResultBase;
import Models.Results.UploadDataResult;
import Models.Results.eAccessResult;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import fr.dornebex.albusmobile.Helpers.AppContext;
import fr.dornebex.albusmobile.Helpers.Helper;
import fr.dornebex.albusmobile.Helpers.PhotoCache2;
import fr.dornebex.albusmobile.Helpers.PhotoCacheListener;
import fr.dornebex.albusmobile.PhotoTransferActivity;
import fr.dornebex.albusmobile.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the PhotoInfoListener handed to the upload call and forwards every event to the one
 * listener set with setListener; events are dropped while no listener is set.
 */
public class PhotoSenderModel extends NoCallModel implements PhotoCacheListener, PhotoInfoListener
{
    @Override
    public void onClearing(Context _context) {
        // Clearing the model interrupts any active run and removes its notification through stop.
        stop(_context);
    }

    /**
     * Shared by showNotification and hideNotification, so cancel removes the same notification
     * that notify posted.
     */
    private final int NOTIFICATION_ID = 1;
    /**
     * Set just before the sending thread starts and cleared by stopCore. start will not create a
     * second thread while it is true, and addPhoto only calls startOrStop when it is false. Both
     * the calling thread and the sending thread write it.
     */
    private boolean isSending = false;

    private PhotoCache2 cache;
    private PhotoSenderModelListener listener;
    /**
     * Thread of the latest run; startThreadEntry compares the current thread with it to know
     * whether it is still the active run.
     */
    private Thread sendingThread;

    /**
     * start and startThreadEntry read the queue from this cache, so it must be set before start.
     * Otherwise getCache() returns null, and the exception is caught and logged by start's
     * handler.
     */
    public void initCache(PhotoCache2 _cache){
        cache = _cache;
    }
    public PhotoCache2 getCache(){
        return cache;
    }

    public void setListener(PhotoSenderModelListener _listener){
        listener = _listener;
    }

    /**
     * Each private forwarder calls the listener only when one is set, so the sending thread can
     * report events without checking first.
     */
    private void onFileSent(PhotoInfo _info){
        if (listener != null)
        {
            listener.onFileSent(_info);
        }
    }

    @Override
    public void onStateChanged(PhotoInfo _info) {
        if (listener != null)
        {
            listener.onStateChanged(_info);
        }
    }

    private void onReconnectRequired(){
        if (listener != null)
        {
            listener.onReconnectRequired();
        }
    }
    private void onServerError(String errorMessage){
        if (listener != null)
        {
            listener.onServerError(errorMessage);
        }
    }

    private void onError(Exception _ex){
        if (listener != null)
        {
            listener.onError(_ex);
        }
    }

    private void onAllSent(){
        if (listener != null)
        {
            listener.onAllSent();
        }
    }


    /**
     * Checked by start and stop: while it is true, neither starts nor stops a run.
     */
    private boolean isOnError;



    public boolean getIsSending(){
        return isSending;
    }



    public static ePhotoSendingMode getPhotoSendingMode(Context _context){
        return Helper.getPhotoSendingMode(_context);
    }

    /**
     * Applies the configured mode to the app-wide sender. Allways calls start, which does nothing
     * if the queue is empty or a run is active. OnDemand calls stop. Any other mode is only
     * logged. Exceptions are logged to the server and not rethrown.
     */
    public static void startOrStop(Context _context){
        try {
            // If the app context holds no sender yet, nothing happens.
            PhotoSenderModel photoSender = AppContext.getAppContext().getPhotoSender();
            if (photoSender != null) {
                switch (PhotoSenderModel.getPhotoSendingMode(_context)) {
                    case Allways:
                        photoSender.start(_context);
                        break;
                    case OnDemand:
                        photoSender.stop(_context);
                        break;
                    default:
                        Log.d("AlbusMobile-Error", "PhotoSenderModel.startIfAuto.default");
                        break;
                }
            }
        } catch (Exception e) {
            AppContext.getAppContext().getServerLogModel().SendError(_context, e);
            Log.e("Erreur " + _context.getString(R.string.app_name), String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
    }

    /**
     * Maps a web service result to SUCCESS, LOGIN_REQUIRED or SERVER_ERROR, with MAINTENANCE
     * counted as SUCCESS. LOGIN_REQUIRED always asks the listener to reconnect. A server error
     * reaches the listener only if this photo has already failed once (isSendingError set), so the
     * first failure is retried without a report.
     */
    private eAccessResult treatResultBase(PhotoInfo _info, ResultBase _base, String _webServiceName)
    {
        eAccessResult returnValue = eAccessResult.SUCCESS;

        // A null result (no response or a failed call) counts as a server error.
        switch (_base != null ? _base.getResult() : eAccessResult.SERVER_ERROR)
        {
            case LOGIN_REQUIRED:
                returnValue = eAccessResult.LOGIN_REQUIRED;
                onReconnectRequired();
                break;
            case MAINTENANCE:
            case SUCCESS:
                break;
            case SERVER_ERROR:
                returnValue = eAccessResult.SERVER_ERROR;
                // Example: on the first GetDataStatus failure the flag is false, so nothing is
                // reported and isStopRequired moves the photo to the back of the queue. On its
                // second failure the flag is true, so onServerError receives "GetDataStatus".
                if (_info.isSendingError()) {
                    onServerError(_webServiceName);
                }
                break;
            default:
                // Unknown result values are logged and treated as a server error, but the listener
                // is not notified.
                Log.d("PhotoSenderModel.treatResultBase.default", _webServiceName);
                returnValue = eAccessResult.SERVER_ERROR;
                break;
        }

        return returnValue;
    }

    /**
     * Checks the generic result first and reads the upload status only if that check passed. A
     * null result, which finishUploadData returns when the "d" field is missing, therefore stops
     * at treatResultBase as SERVER_ERROR without calling getUploadStatus. Completed and Success
     * are accepted; every other status becomes SERVER_ERROR, reported only on the photo's second
     * failure.
     */
    private eAccessResult treatUploadDataResult(PhotoInfo _info, UploadDataResult _result, String _webServiceName)
    {
        eAccessResult returnValue = eAccessResult.SUCCESS;

        returnValue = treatResultBase(_info, _result, _webServiceName);
        if (returnValue == eAccessResult.SUCCESS){
            switch (_result.getUploadStatus()){
                case Completed:
                case Success:
                    returnValue = eAccessResult.SUCCESS;
                    break;
                case InsertError:
                case InvalidMd5:
                case InvalidGlobalMd5:
                case InvalidOffset:
                case InvalidSize:
                    returnValue = eAccessResult.SERVER_ERROR;
                    if (_info.isSendingError()) {
                        onServerError("UploadData : " + _result.getUploadStatus());
                    }
                    break;
                default:
                    returnValue = eAccessResult.SERVER_ERROR;
                    if (_info.isSendingError()) {
                        onServerError("PhotoSenderModel.treatUploadDataResult.default");
                    }
                    break;

            }
        }
        return returnValue;
    }

    /**
     * Posts the transfer notification; tapping it opens PhotoTransferActivity. Failures are only
     * logged, so start carries on even if the notification cannot be shown.
     */
    private void showNotification(Context context)
    {
        try
        {
            PendingIntent dummyPendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, PhotoTransferActivity.class), 0);
            Notification notif = new NotificationCompat.Builder(context)
                    .setContentIntent(dummyPendingIntent)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(context.getString(R.string.app_name) + " est en train d'envoyer vos numérisations dans " + context.getString(R.string.companyName))
                    .setSmallIcon(R.drawable.ic_launcher)
                    .getNotification();
            NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notifManager.notify(NOTIFICATION_ID, notif);
        } catch (Exception e) {
            AppContext.getAppContext().getServerLogModel().SendError(context, e);
            Log.e("Erreur " + context.getString(R.string.app_name), String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
    }

    /**
     * Cancels the notification posted with the same id; failures are only logged.
     */
    private void hideNotification(Context context)
    {
        try
        {
            NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notifManager.cancel(NOTIFICATION_ID);
        } catch (Exception e) {
            AppContext.getAppContext().getServerLogModel().SendError(context, e);
            Log.e("Erreur " + context.getString(R.string.app_name), String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
    }

    //ajoute la photo au cache d'envoi et lance l'envoi s'il n'est pas déjà en cours
    public void addPhoto(Context context, PhotoInfo _info){
        try {
            PhotoCache2 photoCache = AppContext.getAppContext().getCache();
            photoCache.addFileToSend(context, _info);

            // Only when idle. In Allways mode startOrStop then starts a run. In OnDemand mode it
            // calls stop, which does nothing here because isSending is false, so the photo waits
            // in the queue.
            if (!isSending){
                startOrStop(context);


            }
        } catch (Exception ex) {
            // Failures go to the listener as well as to the server log.
            onError(ex);
            AppContext.getAppContext().getServerLogModel().SendError(context, ex);
        }
    }

    //lance l'envoi de photos dans un thread exécutant "startThreadEntry"
    public void start(final Context _context)
    {
        try {

            // Does nothing while a run is active, while isOnError is set, or when the queue is
            // empty; the caller is not told that no run started.
            if ((!isSending) && (!isOnError)) {
                if (getCache().getFilesToSend().size() > 0) {
                    showNotification(_context);

                    sendingThread = new Thread(new Runnable() {
                        public void run() {
                            startThreadEntry(_context);
                        }
                    });

                    // Set before the thread starts. Otherwise a fast run could call stopCore first
                    // and this line would then leave isSending true with no thread running. A
                    // second call to start also sees the run as active.
                    isSending = true;
                    sendingThread.start();
                }
            }
        } catch (Exception e) {
            AppContext.getAppContext().getServerLogModel().SendError(_context, e);
            Log.e("Erreur " + _context.getString(R.string.app_name), String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
    }

    /**
     * Decides what a failure means for the loop. A photo failing for the first time, for any
     * reason except LOGIN_REQUIRED, is flagged and moved from the head to the tail of the queue,
     * and false lets the loop go on to the next photo. LOGIN_REQUIRED, or a second failure of an
     * already flagged photo, returns true; the caller then breaks and leaves the queue as it is.
     */
    private boolean isStopRequired(PhotoInfo _info, eAccessResult _result)
    {
        if ((_result != eAccessResult.LOGIN_REQUIRED) && (!_info.isSendingError()))
        {
            _info.setIsSendingError(true);
            // Relies on the failing photo still being first: the loop read it with getFirst, and
            // nothing on the failure path has removed it.
            getCache().getFilesToSend().add(getCache().getFilesToSend().getFirstAndRemove());
            return false;
        }
        else
        {
            return true;
        }
    }

    //fonction exécutée par le thread d'envoi : envoie les photos en attente une à une
    private void startThreadEntry(Context _context)
    {
        // Runs on the sending thread. The interrupt checks between server calls return early, but
        // the outer finally still runs, so stopCore and onAllSent follow every exit, including
        // breaks.
        try
        {
            try
            {
                while(getCache().getFilesToSend().size() > 0)
                {
                    if (Thread.currentThread().isInterrupted())
                    {
                        return;
                    }

                    //récupère la première photo à envoyer
                    final PhotoInfo info = getCache().getFilesToSend().getFirst();

                    try
                    {
                        // Marks the photo as being sent with 0 as the second value. That value
                        // becomes 100 once the data upload is accepted, and the finally returns it
                        // to false, 0.
                        info.setSendingInfo(true, 0);

                        onStateChanged(info);

                        try
                        {
                            //récupère l'état des données déjà présentes sur le serveur
                            GetDataStatusResult albusData = getDataStatusFromServer(_context, info);
                            if (Thread.currentThread().isInterrupted())
                            {
                                return;
                            }

                            // A null status from getDataStatusFromServer ends up as SERVER_ERROR
                            // here.
                            eAccessResult resultBase = treatResultBase(info, albusData, "GetDataStatus");

                            if (resultBase == eAccessResult.SUCCESS)
                            {
                                //Send the file to server
                                UploadDataResult dataResult = WebServiceCaller.getInstance().uploadData(_context, albusData, info, this);

                                if (Thread.currentThread().isInterrupted())
                                {
                                    return;
                                }

                                eAccessResult uploadResult = treatUploadDataResult(info, dataResult, "UploadData");

                                if (uploadResult == eAccessResult.SUCCESS)
                                {
                                    info.setSendingInfo(true, 100);

                                    //Tell the server that upload is complete
                                    dataResult = finishUploadData(_context, info);

                                    uploadResult = treatUploadDataResult(info, dataResult, "FinishUploadData");

                                    if (uploadResult == eAccessResult.SUCCESS)
                                    {

                                        // Clears the flag left by an earlier failed attempt, so a
                                        // photo that succeeds on its retry is marked sent below.
                                        info.setIsSendingError(false);

                                    }
                                    else
                                    {
                                        if (isStopRequired(info, uploadResult))
                                        {
                                            break;
                                        }
                                    }
                                }
                                else
                                {
                                    if (isStopRequired(info, uploadResult))
                                    {
                                        break;
                                    }
                                }
                            }
                            else
                            {
                                if (isStopRequired(info, resultBase))
                                {
                                    break;
                                }
                            }

                            // After a first failure, isStopRequired has set the flag, so a
                            // requeued photo is not marked sent; after success the flag was
                            // cleared above.
                            if (!info.isSendingError())
                            {
                                getCache().markFileAsSent(_context, info);
                            }
                        }
                        catch (Exception e)
                        {
                            info.setSendingInfo(false, 0);
                            throw e;
                        }
                        finally
                        {
                            info.setSendingInfo(false, 0);

                            // Picks the event from getIsSent: onFileSent for a sent photo,
                            // otherwise onStateChanged so the listener sees the photo is no longer
                            // sending.
                            if (!info.getIsSent())
                            {
                                onStateChanged(info);
                            }
                            else
                            {
                                onFileSent(info);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // An exception while handling one photo is reported, then treated like a
                        // non-login failure: the first time the photo is requeued, the second time
                        // the run ends.
                        onError(e);
                        if (isStopRequired(info, eAccessResult.SUCCESS))
                        {
                            break;
                        }
                    }

                }
            }
            finally
            {
                // A stopped thread leaves the state alone once a new run has started.
                if (sendingThread == Thread.currentThread())
                {
                    stopCore(_context);
                }
                // Fires on every exit from the loop, including interrupts and error breaks, not
                // only when the queue is empty.
                onAllSent();
            }
        }
        catch (Exception e)
        {
            // Exceptions thrown from the finally block itself are caught here.
            Helper.ShowException(e, _context);
            AppContext.getAppContext().getServerLogModel().SendError(_context, e);
        }
    }

    //arrête l'envoi en cours
    public void stop(Context _context)
    {
        try
        {
            // stopCore clears isSending right away. The thread calls stopCore again from its own
            // finally when it notices the interrupt, unless a new run has started meanwhile.
            if ((isSending) && (!isOnError))
            {
                // Interrupting only sets the thread's flag; the loop notices it at its next
                // isInterrupted check between server calls.
                sendingThread.interrupt();
                stopCore(_context);
            }
        } catch (Exception e) {
            Helper.ShowException(e, _context);
            AppContext.getAppContext().getServerLogModel().SendError(_context, e);
        }
    }

    /**
     * Clears isSending and removes the notification. Called by stop, and by the sending thread
     * when its run ends while it is still the current run.
     */
    private void stopCore(Context _context)
    {
        isSending = false;
        hideNotification(_context);
    }

    //obtient du serveur l'état des données déjà envoyées pour cette photo
    private GetDataStatusResult getDataStatusFromServer(Context _context, PhotoInfo info) throws Exception
    {
        // Returns null when the server gives no response or anything fails. Every exception is
        // shown and logged here, so none reaches the caller despite the throws clause.
        GetDataStatusResult result = null;

        try
        {
            Map<String, String> params = new HashMap<String, String>();

            params.put("_id", info.getName());

            WebServiceCaller webCaller = WebServiceCaller.getInstance();

            // The URL is set on the shared WebServiceCaller instance just before the call, because
            // other models set their own URL on the same instance.
            webCaller.setWebServiceUrl(Helper.GetDatasAddress(_context));

            String jsonString = webCaller.webGetString(_context, "GetDataStatus", params);

            if (jsonString != null)
            {
                Log.d("GetDataStatusResult", jsonString);
                JSONObject jsonResult = new JSONObject(jsonString);

                // The payload sits under the "d" key of the response object.
                result = GetDataStatusResult.BuildFromJSONObject(jsonResult.getJSONObject("d"));
            }
        } catch (Exception e) {
            Helper.ShowException(e, _context);
            AppContext.getAppContext().getServerLogModel().SendError(_context, e);
        }

        return result;
    }

    /**
     * Makes the closing UploadData call: the offset equals the full data size, the data and its
     * MD5 are empty strings, and the description carries the serialized image data info. Example:
     * for data of size 5000, _offset is "5000" and no bytes are sent. Returns null on no response,
     * on a missing "d" field or on any exception; treatUploadDataResult turns null into
     * SERVER_ERROR.
     */
    private UploadDataResult finishUploadData(final Context _context, PhotoInfo info)
    {
        String jsonString = null;
        Map<String, String> params = new HashMap<String, String>();

        params.put("_id", info.getName());
        params.put("_offset", String.valueOf(info.getImageDataInfo().getSize()));
        params.put("_b64Datas", "");
        params.put("_datasMd5", "");
        params.put("_datasDescription", info.getImageDataInfo().toSerializedJSonBase64());

        UploadDataResult result = null;

        try
        {
            WebServiceCaller webCaller = WebServiceCaller.getInstance();

            webCaller.setWebServiceUrl(Helper.GetDatasAddress(_context));

            jsonString = webCaller.webGetString(_context, "UploadData", params);

            if (jsonString != null)
            {
                Log.d("UploadData", jsonString);
                JSONObject jsonResult = new JSONObject(jsonString);
                JSONObject jsonData = null;

                // Declared final so the posted Runnable can capture it.
                final Exception ex;

                try
                {
                    jsonData = jsonResult.getJSONObject("d");
                } catch (final Exception e1) {
                    ex = e1;
                    // This runs on the sending thread, so the message is posted to the main looper
                    // to be shown on the UI thread.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable()
                    {
                        public void run()
                        {
                            Helper.ShowMessage(_context, "Erreur détails 3", ex.getMessage() + "\n" + Log.getStackTraceString(ex));
                        }
                    });
                    ex.printStackTrace();
                    return null;
                }

                result = UploadDataResult.BuildFromJSONObject(_context, jsonData);
            }
        } catch (Exception e) {
            Helper.ShowException(e, _context);
            AppContext.getAppContext().getServerLogModel().SendError(_context, e);
        }

        return result;
    }


}
