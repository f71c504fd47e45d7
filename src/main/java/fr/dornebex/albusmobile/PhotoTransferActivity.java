/*
 * Lists the photos still waiting to be sent by the application-wide photo sender. In on-demand
 * mode it also lets the user start or pause sending. The sender comes from AppContext, so this
 * screen attaches itself as the listener while the list is built and detaches when it is left. The
 * sender callbacks post their view work through runOnUiThread. A sent photo leaves the shown list,
 * any state change refreshes the rows, errors appear as messages, and the end of sending relabels
 * the button.
 */
package fr.dornebex.albusmobile;

import Adapters.AlbusMobileAdapterCore;
import Adapters.PhotoTransferAdapter;

import Models.Objects.PhotoInfo;
import Models.PhotoSenderModel;
import Models.PhotoSenderModelListener;
import Models.Results.ResultBase;

import android.util.Log;
import android.view.View;
import android.widget.Button;

import fr.dornebex.albusmobile.Helpers.AppContext;
import fr.dornebex.albusmobile.Helpers.Helper;

import java.util.ArrayList;

public class PhotoTransferActivity extends ListActivity<PhotoSenderModel, PhotoInfo> implements PhotoSenderModelListener
{
    private Button sendButton;
    /**
     * Kept so the sender callbacks can refresh the rows shown.
     */
    private PhotoTransferAdapter adapter;
    /**
     * The adapter's backing list: removing a photo here and notifying the adapter is how a sent
     * file leaves the screen.
     */
    private ArrayList<PhotoInfo> photos;
    public  PhotoTransferActivity() throws Exception
    {
        super(AppContext.getAppContext().getPhotoSender());
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        getModel().setListener(null);
    }

    @Override
    protected void onDestroy()
    {
        // However the screen is left, the shared sender must stop calling into it.
        getModel().setListener(null);
        super.onDestroy();
    }

    @Override
    protected AlbusMobileAdapterCore<PhotoInfo> BuildListAdapterFromResult(ResultBase _result)
    {
        // The listener is attached again each time the list is built, pairing with its removal in
        // onBackPressed and onDestroy.
        getModel().setListener(this);
        // A fresh list filled from the cache's pending files, so removals made by onFileSent touch
        // only this list. The passed result is not used.
        photos = new ArrayList<PhotoInfo>();
        for (PhotoInfo info : getModel().getCache().getFilesToSend())
            photos.add(info);
        adapter = new PhotoTransferAdapter(PhotoTransferActivity.this, photos);
        return adapter;
    }

    @Override
    protected void onRelogin()
    {

    }

    @Override
    protected void OnTreatActionResult(ResultBase _result)
    {

    }

    @Override
    protected int getLVResourceId()
    {
        return R.id.listView;
    }

    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.transfertsactivity_layout;
    }

    @Override
    protected boolean isClickable()
    {
        return false;
    }

    @Override
    protected void onClick(PhotoInfo _selectedObject)
    {

    }

    @Override
    protected String getActivityTitle()
    {
        return "Transferts";
    }

    @Override
    protected boolean isSearchVisible()
    {
        return false;
    }

    @Override
    protected void setContentView()
    {
        super.setContentView();
        // In Allways mode the button area is hidden and sendButton stays null. In OnDemand mode
        // the button is looked up and labelled for the sender's current state.
        switch (PhotoSenderModel.getPhotoSendingMode(this))
        {
            case Allways:
                findViewById(R.id.sendButtonLayout).setVisibility(View.GONE);
                break;
            case OnDemand:
                sendButton = (Button)findViewById(R.id.sendButton);
                updateSendButtonText();
                break;
            default:
                Log.d("AlbusMobile", "NotImplemented");
        }
    }
    
    public void btSendClick(View _view)
    {
        // Toggles on the sender's current state: it pauses if sending and starts otherwise, then
        // relabels the button to match.
        if(getModel().getIsSending())
            getModel().stop(PhotoTransferActivity.this);
        else
            getModel().start(PhotoTransferActivity.this);
        updateSendButtonText();
    }

    private void updateSendButtonText()
    {
        // Null in Allways mode, where there is no button to label.
        if (sendButton != null)
        {
            if(getModel().getIsSending())
                sendButton.setText(" Mettre en pause les envois ");
            else
                sendButton.setText(" Envoyer les documents à " + getString(R.string.companyName));
        }
    }

    //region PhotoSenderModelListener implementation
    @Override
    public void onServerError(final String _context)
    {
        Log.d("PhotoTransferActivity", "onServerError : " + _context);
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Helper.ShowMessage(PhotoTransferActivity.this, "Erreur d'envoi",
                        String.format("Une erreur serveur s'est produite lors de l'opération %s", _context));
            }
        });
    }

    @Override
    public void onError(final Exception _ex)
    {
        Log.d("PhotoTransferActivity", "onError : " + _ex.getMessage());
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Helper.ShowException(_ex, PhotoTransferActivity.this);
            }
        });
    }

    @Override
    public void onStateChanged(PhotoInfo _object)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Only redraws the existing rows; the list contents are not changed here.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onReconnectRequired()
    {

    }

    @Override
    public void onFileSent(final PhotoInfo _photo)
    {
        Log.d("PhotoTransferActivity", "onFileSent : " + _photo.getName());
        // Drops the sent photo from the adapter's list on the UI thread, then reuses
        // onStateChanged to refresh the view.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                photos.remove(_photo);
            }
        });
        // Both steps go through runOnUiThread in this order, so the photo is removed before the
        // refresh runs.
        onStateChanged(_photo);
    }

    @Override
    public void onAllSent()
    {
        Log.d("PhotoTransferActivity", "onAllSent");
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Relabels on the UI thread so the button matches the sender's state once sending
                // has ended.
                updateSendButtonText();
            }
        });
    }
    //endregion
}
