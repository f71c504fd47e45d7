/*
 * Opens one document description in GalleryActivity. The photo comes from the local cache when a
 * file named by its guid is there; otherwise it is downloaded with a DownloadFileTask behind a
 * cancelable progress dialog. As the task's delegate, this class moves the dialog's progress bar.
 * On success it clears the task, hides the dialog, marks the file as sent in the cache and opens
 * the gallery; on error it dismisses the dialog and shows the exception. cancelLoad stops a
 * running download and is called when the dialog is cancelled, and also on back from
 * ExistingPhotoOnServerActivity.
 */
package fr.dornebex.albusmobile;

import Models.DownloadFileDelegate;
import Models.DownloadFileTask;
import Models.Objects.DataDescription;
import Models.Objects.PhotoInfo;
import Models.Objects.eDataOwner;
import Models.PhotoInfoProvider;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import fr.dornebex.albusmobile.Helpers.AppContext;
import fr.dornebex.albusmobile.Helpers.Helper;

public class LoadNumerisationManager implements DownloadFileDelegate {
	private DownloadFileTask downloadTask;
	private ProgressDialog mProgressDialog;
	private DataDescription dataDescription;
	private eDataOwner dataOwner;
	private String customerKey;
	private String treatmentKey;
	private Activity context;
	
	public LoadNumerisationManager(Activity context, DataDescription _dataDescription, eDataOwner _eDataOwner, String _customerKey, String _treatmentKey) {
		// The treatment key may be null for a Treatment owner only when the context is a
		// SelectDocTypeActivity reporting that its selected treatment does not exist.
		boolean isSelectedTreatmentNotExist = (context instanceof SelectDocTypeActivity) ? ((SelectDocTypeActivity)context).isSelectedTreatmentNotExisting() : false;
		if (_dataDescription == null)
			throw new NullPointerException("_dataDescription doit être définis");
		
		if (_eDataOwner == null)
			throw new NullPointerException("_eDataOwner doit être définis");
		
		if (_customerKey == null)
			throw new NullPointerException("_customerKey doit être définis");
		
		if (_eDataOwner == eDataOwner.Treatment && !isSelectedTreatmentNotExist && _treatmentKey == null)
			throw new NullPointerException("_treatmentKey doit être définis");
		
		this.dataDescription = _dataDescription;
		this.dataOwner = _eDataOwner;
		this.customerKey = _customerKey;
		this.treatmentKey = _treatmentKey;		
		this.context = context;
	}
	
	public void LoadPictureAndShowInGallery() throws Exception {
		// A cached file whose name is the description's guid is shown without any download.
		PhotoInfo info = AppContext.getAppContext().getCache().getFilesInCache().getByName(this.dataDescription.getGuid());
		if (info == null) {
			// Otherwise a PhotoInfo is built from the description and the keys and handed to the
			// download.
			startDownloadDocument(dataDescription.buildPhotoInfo(this.customerKey, this.treatmentKey, this.dataOwner));
		}
		else {
			displayPhotoInfo(info);
		}
	}
	
	private void startDownloadDocument(PhotoInfo info) {
		mProgressDialog = ProgressDialog.show(this.context, "Téléchargement", "Téléchargement en cours...");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {			
			@Override
			public void onCancel(DialogInterface dialog) {
				LoadNumerisationManager.this.cancelLoad();
			}
		});
		mProgressDialog.show();
		this.downloadTask = new DownloadFileTask(context, info, this.dataOwner, this.customerKey, this.treatmentKey, this);
		// The file is requested by guid from Download.aspx under the configured address base.
		String url = Helper.GetAddressBase(context) + "/Download.aspx?_id="+ this.dataDescription.getGuid();
		this.downloadTask.execute(url);
	}
	
	public void cancelLoad() {
		if (this.downloadTask != null) {
			this.downloadTask.cancelDownloading();
			// Cleared so that a second cancel, or a cancel after completion, only hides the
			// dialog.
			this.downloadTask = null;
		}		
		hideProgressDialog();
	}
	
	private void hideProgressDialog() {
		if (this.mProgressDialog != null) {
			this.mProgressDialog.dismiss();
			// Nulling the dialog makes repeated calls harmless.
			this.mProgressDialog = null;
		}
	}

	@Override
	public void didDownloadFile(PhotoInfo info, String localFilePath) {
		try {		
			this.downloadTask = null;
			hideProgressDialog();
			// The downloaded file is marked as sent in the cache before the gallery opens; if that
			// step throws, the exception is shown and the gallery is not opened.
			AppContext.getAppContext().getCache().markFileAsSent(context, info);
			displayPhotoInfo(info);
		} catch (Exception e) {
			Helper.ShowException(e, this.context);
		}
	}
	
	private void displayPhotoInfo(PhotoInfo photo) {
		// Must be set before startActivity, since GalleryActivity closes when it is null.
		GalleryActivity.PhotoInfoProviderParam = PhotoInfoProvider.buildFromPhotoInfo(photo);
		Intent intent = new Intent(this.context, GalleryActivity.class);
        this.context.startActivity(intent);
	}

	@Override
	public void didErrorOnDownloadFile(Exception e) {
		this.mProgressDialog.dismiss();
		Helper.ShowException(e, this.context);
	}

	@Override
	public void didDownloadProgress(int progress) {
		// The progress value goes straight to the dialog's horizontal bar.
		this.mProgressDialog.setProgress(progress);
	}

}
