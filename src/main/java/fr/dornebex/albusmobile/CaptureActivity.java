/*
 * Lists the scans or photos captured offline and kept in a local folder, and lets the user attach
 * one to a customer or bring in a new image from the device album. The capture kind comes from the
 * launching intent and decides both the folder and the wording. Tapping a row stores the capture
 * and sets static fields on the customer search screen that make this activity the selection
 * delegate; didSelectCustomer then opens the document-type screen with the capture path. Album
 * images go through ImagePicker: photos are copied into the capture folder at once, while scans
 * first pass through the scan activity and come back through onActivityResult.
 */
package fr.dornebex.albusmobile;

import Adapters.CaptureAdapter;

import Models.Objects.Customer;
import Models.Objects.GedDocType;
import Models.Objects.eDataOwner;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmevex.ordoscan.OrdoScanActivity;
import com.zenmevex.ordoscan.OrdoScanUtilities;
import com.google.common.collect.Lists;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import fr.dornebex.albusmobile.Helpers.Helper;
import fr.dornebex.albusmobile.Helpers.PreferenceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CaptureActivity extends Activity implements SelectCustomerDelegate, ImagePickerCallback {

	// ------------ VARIABLES -----------------
	private ListView listView;

	/**
	 * One user message, reused for every picking, copying or picker-callback failure.
	 */
	private final String ERROR_PICKING_IMAGE = "Une erreur est survenue. Veuillez choisir votre image à partir d'une autre application.";
	/**
	 * Read once in onCreate from the "typeCapture" extra; it decides which folder is listed, the
	 * row wording and how album images are handled.
	 */
	private HomeActivity.eTypeCapture typeCapture;
	/**
	 * Set by loadListView and read by the empty-list row, where for example "Photo" becomes
	 * "photo" in its text.
	 */
	private String typeCaptureStr;
	/**
	 * selectedItem and onlyNumerisePhoto are filled by showNextActivity and read later, when the
	 * customer search calls back didSelectCustomer.
	 */
	private Capture selectedItem;
	private boolean onlyNumerisePhoto;
	/**
	 * Kept as a field because onActivityResult must hand the result to the same instance that
	 * started the pick.
	 */
	private ImagePicker imagePicker;

	private int pickerType;


	// ------------ METHODES -----------------

	@Override
	protected void onResume() {
		// Rebuilds the list on every return to the foreground, so files added or removed while
		// away show up; on first start this runs after the call in onCreate.
		loadListView();
		super.onResume();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.captureactivity);

		// Définition des variables
		listView = (ListView)findViewById(R.id.captureListView);
		typeCapture = (HomeActivity.eTypeCapture)getIntent().getSerializableExtra("typeCapture");
		loadListView();
	}


	private void loadListView(){
		// Stays null for a capture kind other than Scan or Photo, and the early return then leaves
		// the list untouched.
		File[] filesMade = null;
		switch(typeCapture){
		case Scan:
			filesMade = Helper.getAllFilesAtPath(Helper.getScansMadeOfflineFolderPath(CaptureActivity.this));
			typeCaptureStr = "Numérisation";
			break;
		case Photo:
			filesMade = Helper.getAllFilesAtPath(Helper.getPhotosMadeOfflineFolderPath(CaptureActivity.this));
			typeCaptureStr = "Photo";
			break;
		}

		if(filesMade == null)
			return;

		// Création de la liste des captures effectuées et non associées
		ArrayList<Capture> captures = new ArrayList<Capture>();
		String startText = typeCapture == HomeActivity.eTypeCapture.Scan ? "Numérisée le " : "Prise le " ;
		for(File f : filesMade){
			// Each row's subtitle is the wording followed by the file's last-modified date, for
			// example "Prise le " and then that date for a photo.
			String customerString = startText + Helper.getLastModifiedDateOfFileAtPath(CaptureActivity.this, f.getAbsolutePath());
			captures.add(new Capture(f.getAbsolutePath(), typeCaptureStr, customerString));
		}

		if (captures.size() == 0){
			// A single empty entry makes the adapter draw exactly one row, and getView replaces
			// its texts with the no-capture message.
			ArrayList<String> list = Lists.newArrayList("");
			listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_2, android.R.id.text1, list){
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					TextView text1 = (TextView) view.findViewById(android.R.id.text1);
					TextView text2 = (TextView) view.findViewById(android.R.id.text2);

					text1.setTextColor(Color.BLACK);
					text1.setText("Aucune " + typeCaptureStr.toLowerCase() + " n'a été trouvée.");
					text2.setText("Retrouvez ici vos " + typeCaptureStr.toLowerCase() +  "s effectuées hors connexion afin de pouvoir les affecter à un patient.");

					return view;
				}
			});

			// Removes any listener from an earlier load, so the placeholder row opens nothing.
			listView.setOnItemClickListener(null);
			return;
		}

		// Définition de la liste
		listView.setAdapter(new CaptureAdapter(this, R.layout.capture_item, captures));

		// Only real captures get a click handler, which passes the tapped row's Capture to
		// showNextActivity.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position,
					long id) {

				// Lorsque l'on click sur une capture
				Capture item = (Capture)parent.getItemAtPosition(position);

				showNextActivity(item);
			}
		});
	}


	private void showNextActivity(Capture item){
		PreferenceHelper prefHelper = new PreferenceHelper(CaptureActivity.this);
		// Nothing happens unless the document storage is ready and the user may access customers;
		// when storage is not ready, the helper shows its own message.
		if(Helper.checkIsGedReadyAndShowMessage(CaptureActivity.this)){
			if(prefHelper.isAuthorizedToAccessCustomers()){
				selectedItem = item;
				onlyNumerisePhoto = (typeCapture == HomeActivity.eTypeCapture.Photo);

				// The static fields are set before the search screen starts, so it opens in
				// selection mode and reports the chosen customer back to this activity.
				SearchCustomerActivity.ShowMode = eCustomersShowMode.Selection;
				SearchCustomerActivity.SelectCustomerDelegate = this;
				Intent customerListActivityIntent = new Intent(CaptureActivity.this, SearchCustomerActivity.class);
				startActivity(customerListActivityIntent);
			}
			else Helper.ShowMessage(CaptureActivity.this, "Fonction désactivée", prefHelper.getCannotAccessCustomersMessage());
		}
	}


	public void onBtPickFromAlbumClicked(View v){
		// A new picker is built for each click, without thumbnails; its results come back through
		// onImagesChosen or onError.
		imagePicker = new ImagePicker(this);
		imagePicker.shouldGenerateThumbnails(false);
		imagePicker.setImagePickerCallback(this);
		try {
			imagePicker.pickImage();
		} catch (Exception e) {
			e.printStackTrace();
			// E.g. no album application to open.
			Helper.ShowMessage(CaptureActivity.this, "Erreur", ERROR_PICKING_IMAGE);
		}
		pickerType = Picker.PICK_IMAGE_DEVICE;
	}

	@Override
	public void didSelectCustomer(Customer customer) {
		// Prepares the document-type screen through its static fields; the imposed type list is
		// set only for photos, which limits them to the Photo type.
		SelectDocTypeActivity.Customer = customer;
		SelectDocTypeActivity.DataOwner = eDataOwner.Customer;
		SelectDocTypeActivity.Treatment = null;
		if(onlyNumerisePhoto)
			SelectDocTypeActivity.ImposedDocTypes = new ArrayList<GedDocType.eGedDocType>(Arrays.asList(GedDocType.eGedDocType.Photo));

		Intent selectDocTypeActivityIntent = new Intent(CaptureActivity.this, SelectDocTypeActivity.class);
		// Relies on selectedItem, which showNextActivity set before the search screen opened.
		selectDocTypeActivityIntent.putExtra("captureFilePath", selectedItem.capturePath);
		startActivity(selectDocTypeActivityIntent);
	}

	/*
	 * ********************************** IMAGE SELECTION/CAPTURE **********************************
	 */


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored.
		if (resultCode == RESULT_OK) {
			// Retour de l'écran de numérisation
			if(requestCode == OrdoScanUtilities.ORDOSCAN_LAUNCH_INTENT){
				if(data != null){
					// The scan result is copied into the capture folder and the scan's own file is
					// deleted; if the copy fails, the null path shows the error instead of moving
					// on.
					String imagePath = data.getExtras().getString("ORDOSCAN_PATH");
					imagePath = copyImage(imagePath, true);
					showNextActivityHandleError(imagePath);
				}
			}
			// Retour du choix d'image dans l'album
			if(requestCode == Picker.PICK_IMAGE_DEVICE){
				if(data != null){
					// The waiting message stays up until onImagesChosen hides it, after the picker
					// has processed the data.
					Helper.ShowWaitingMessage(CaptureActivity.this, "Traitement en cours...");
					imagePicker.submit(data);
				}
			}
		}
	}

	/**
	 * Only the path is used later, so the Capture is built without a type or subtitle.
	 */
	private void showNextActivityHandleError(String imagePath){
		if(imagePath == null)
			Helper.ShowMessage(CaptureActivity.this, "Erreur", ERROR_PICKING_IMAGE);
		else showNextActivity(new Capture(imagePath, null, null));
	}

	private void showOrdoscanWithImage(File imageFile){
		// Scanning needs a camera on the device; without one, only an explanation is shown.
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
			Intent intent = new Intent(CaptureActivity.this, OrdoScanActivity.class);
			// The File goes as a serializable extra, and the scan's result returns to
			// onActivityResult under the same request code.
			intent.putExtra("pickedImage", imageFile);
			startActivityForResult(intent, OrdoScanUtilities.ORDOSCAN_LAUNCH_INTENT);
		}
		else Helper.ShowMessage(CaptureActivity.this, "Appareil photo", "Pour pouvoir numériser un document votre appareil doit être munis d'un appareil photo");
	}


	/**
	 * Decodes the image, saves it under a new name from Helper in the folder for the current
	 * capture kind, then optionally deletes the source and refreshes the list so the new file
	 * appears. Returns the new path, or null when saving fails, in which case the source file is
	 * kept.
	 */
	private String copyImage(String imagePath, Boolean deleteImagePath){
		String documentNameAndPath = Helper.getPathAndFileNameFromCaptureType(this, typeCapture);
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
		if(Helper.saveBitmap(this, bitmap, documentNameAndPath)){
			if(deleteImagePath) new File(imagePath).delete();
			loadListView();
			return documentNameAndPath;
		}
		return null;
	}


	@Override
	public void onError(String message) {
		Helper.ShowMessage(CaptureActivity.this, "Erreur", ERROR_PICKING_IMAGE);
	}


	@Override
	public void onImagesChosen(final List<ChosenImage> images) {
		// Posts the handling to the UI thread, where dialogs and the list can be updated.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only the first chosen image is used; a null or empty list just hides the waiting
				// message.
				if(images != null && images.size() > 0 && images.get(0) != null) {
					String imagePath = images.get(0).getOriginalPath();
					// Photos are copied and go straight to customer selection; scans first go
					// through the scan activity, which later returns to onActivityResult.
					if(typeCapture ==  HomeActivity.eTypeCapture.Photo) {
						String copiedImagePath = copyImage(imagePath, true);
						showNextActivityHandleError(copiedImagePath);

					} else if(typeCapture == HomeActivity.eTypeCapture.Scan){
						if(imagePath == null)
							Helper.ShowMessage(CaptureActivity.this, "Erreur", ERROR_PICKING_IMAGE);
						else  showOrdoscanWithImage(new File(imagePath));
					}
				}
				Helper.HideWaitingMessage();
			}
		});
	}

}
