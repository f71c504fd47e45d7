/*
 * Lets the user pick a document type for a customer or a treatment, then either opens the screen
 * of photos already on the server or captures a new document. When capturing, it uses the camera
 * or the OrdoScan scanner, asks for a description, encodes the image on a worker thread, saves it
 * with its JSON to disk, queues it with the photo sender and shows it in a gallery. Callers pass
 * parameters through public static fields, which setContentView copies into the private static
 * SelectDocTypeActivityContext and then clears. Every later step reads that shared context. The
 * flow moves through startActivityForResult calls to the treatment, prescription-type, camera,
 * OrdoScan and existing-photo screens. onActivityResult dispatches each result by request code and
 * often re-enters selectDocTypeAndScan.
 */
package fr.dornebex.albusmobile;

import Adapters.AlbusMobileAdapterCore;
import Adapters.GedDocTypeAdapter;

import Exceptions.EnumException;

import Models.NoCallModel;
import Models.Objects.Customer;
import Models.Objects.DataDescription;
import Models.Objects.GedDocType;
import Models.Objects.ImageDataInfo;
import Models.Objects.PhotoInfo;
import Models.Objects.Treatment;
import Models.Objects.eDataOwner;
import Models.Objects.ePhotoSendingMode;
import Models.Results.ResultBase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmevex.ordoscan.OrdoScanActivity;
import com.zenmevex.ordoscan.OrdoScanUtilities;

import fr.dornebex.albusmobile.Helpers.AppContext;
import fr.dornebex.albusmobile.Helpers.Helper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * Implements TreatImageDelegate so that TreatImageThread can report back through didTreatImage and
 * didTreatImageError once encoding ends.
 */
public class SelectDocTypeActivity extends SimpleListActivity<NoCallModel, String>  implements TreatImageDelegate {

    //region Parameters
    public static Customer Customer;
    /**
     * Hand-off parameters, set by the caller before it starts this screen. setContentView copies
     * each one into SelectDocTypeActivityContext and resets it to null, so every launch must set
     * them again. Customer and DataOwner are required.
     */
    public static Treatment Treatment;
    public static Treatment TreatmentFromAgenda;
    public static eDataOwner DataOwner;
    /**
     * A null or empty list means nothing is imposed, and the list is then built from the data
     * owner and the mode.
     */
    public static ArrayList<GedDocType.eGedDocType> ImposedDocTypes;
    /**
     * Null defaults to SelectAndScan in setContentView.
     */
    public static eSelectDocTypeActivityMode SelectDocTypeActivityMode;
    //endregion

    //region Constructor
    public SelectDocTypeActivity() throws Exception {
        super(new NoCallModel());
    }
    //endregion

    //region Fields
    private ListView lvDocTypes;
    /**
     * Created by treatImage(Bitmap, boolean) just before the worker starts, and dismissed by
     * didTreatImage or didTreatImageError.
     */
    private ProgressDialog mProgressDialog;
    //endregion

    //region Constants
    private final int SELECT_TREATMENT = 4532598;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     * SELECT_TREATMENT is used both for treatment selection in OnlySelect mode and by
     * showExistingPhotoOnServer, so an OK result from either screen takes the same branch.
     */
    private final int SELECT_TREATMENT_AND_SCAN = 24575612;
    private final int SELECT_PRESCRIPTION_TYPE = 35484121;
    private final int CAPTURE_IMAGE = 2415464;
    private final String SELECTED_TREATMENT_ISEMPTY = "SELECTED_TREATMENT_ISEMPTY";
    private final String SELECTED_TREATMENT_KEY = "SELECTED_TREATMENT_KEY";
    //endregion

    //region SaveInstance
    private String captureFilePath;

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // Pins portrait whenever a configuration change reaches this method.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public boolean isSelectedTreatmentNotExisting() {
        // Set true when Temporaire is chosen, and overwritten by TreatSelectedTreatment according
        // to whether the chosen treatment is the empty one.
        return SelectDocTypeActivityContext.isTmpDoc;
    }

    @Override
    protected void onDestroy() {
        // The dialog belongs to this window, so it is dismissed and released with it. A later
        // instance showing it would use a dead window.
        if(SelectDocTypeActivityContext.alertDescription != null)
            SelectDocTypeActivityContext.alertDescription.dismiss();
        SelectDocTypeActivityContext.alertDescription = null;

        super.onDestroy();
    }
    //endregion

    //region SelectDocTypeActivityContext
    public enum eSelectDocTypeActivityMode {
        /**
         * SelectAndScan leads to capturing or scanning a new document; OnlySelect leads only to
         * the screen of existing photos on the server.
         */
        SelectAndScan, OnlySelect
    }

    /**
     * Static state shared by every instance of the screen for as long as the process lives. Fields
     * are written piecemeal by different steps, so each value holds whatever the last step that
     * touched it left there. existingDataDescription, for example, is only reset on the non-photo
     * scan path.
     */
    private static class SelectDocTypeActivityContext {
        public static Customer customer;
        public static Treatment treatment;
        public static Treatment treatmentFromAgenda;
        public static DataDescription existingDataDescription;
        public static AlertDialog alertDescription;
        public static boolean isTmpDoc;
        public static eDataOwner dataOwner;
        public static eDataOwner originalDataOwner;
        public static GedDocType.eGedDocType selectedDocType;
        public static ArrayList<GedDocType.eGedDocType> imposedDocTypes;
        public static String[] docTypes;
        public static boolean userWantToReplaceDoc;
        public static eSelectDocTypeActivityMode selectDocTypeActivityMode;
        public static File capturedPictureFile;
        public static String description;

        public static String getLinkId() throws Exception {
            // A temporary document always links to the customer key, even when dataOwner is
            // Treatment. For example, choosing Temporaire returns customer.getKey() whatever the
            // owner.
            if(isTmpDoc)
                return customer.getKey();

            // Otherwise the key follows the owner that selectDocType derived from the chosen type.
            // Any other enum value throws.
            if (dataOwner == eDataOwner.Customer)
                return customer.getKey();
            else if(dataOwner == eDataOwner.Treatment)
                return treatment.getKey();
            else
                throw new Exception("La valeur de l'enum n'est pas gérée (eDataOwner) : " + dataOwner.toString());
        }
    }
    //endregion

    //region Activity meetings

    @Override
    protected void setContentView() {
        super.setContentView();

        // When this extra is present, showPicturePicker and showOrdoscan use the file at that path
        // instead of launching the camera or OrdoScan.
        captureFilePath = getIntent().getStringExtra("captureFilePath");

        // Shows again a description dialog left hidden. A destroyed instance has released its own.
        if (SelectDocTypeActivityContext.alertDescription != null && !SelectDocTypeActivityContext.alertDescription.isShowing()) SelectDocTypeActivityContext.alertDescription.show();

        //region Find controls
        if (lvDocTypes == null) lvDocTypes = (ListView) findViewById(R.id.patientsActivityListView);
        ((TextView)findViewById(R.id.patientsActTxtTitle)).setText(this.getTitle());
        ((Button)findViewById(R.id.patientActBtSearchPatient)).setVisibility(View.GONE);
        ((LinearLayout)findViewById(R.id.patientActSearchLinearLayout)).setVisibility(View.GONE);
        //endregion

        //region Fill parameters
        // A screen that the system recreates (after a configuration change the manifest does not
        // list, or in a restored process) has lost its hand-off, so it closes back to its caller.
        // The throw, which ActivityBase2.onCreate catches and shows, stops the rest of the set-up.
        if (SelectDocTypeActivity.Customer == null) {
            finish();
            throw new NullPointerException("Customer n'a pas été définis");
        }
        if (SelectDocTypeActivity.DataOwner == null)
            throw new NullPointerException("DataOwner n'a pas été définis");

        // Each value is copied and then the public field is nulled, so the next launch starts from
        // null unless its caller sets it again.
        SelectDocTypeActivityContext.customer = SelectDocTypeActivity.Customer; SelectDocTypeActivity.Customer = null;

        SelectDocTypeActivityContext.treatment = SelectDocTypeActivity.Treatment; SelectDocTypeActivity.Treatment = null;
        SelectDocTypeActivityContext.treatmentFromAgenda = SelectDocTypeActivity.TreatmentFromAgenda; SelectDocTypeActivity.TreatmentFromAgenda = null;

        SelectDocTypeActivityContext.dataOwner = SelectDocTypeActivity.DataOwner;
        // originalDataOwner keeps the caller's owner for selectDocType. dataOwner itself is
        // overwritten there with the owner of the chosen type.
        SelectDocTypeActivityContext.originalDataOwner = SelectDocTypeActivity.DataOwner;
        SelectDocTypeActivity.DataOwner = null;

        // An empty list counts as no imposed types.
        if(SelectDocTypeActivity.ImposedDocTypes != null && SelectDocTypeActivity.ImposedDocTypes.size() != 0) {
            SelectDocTypeActivityContext.imposedDocTypes = SelectDocTypeActivity.ImposedDocTypes;
        }
        else {
            SelectDocTypeActivityContext.imposedDocTypes = null;
        }
        SelectDocTypeActivity.ImposedDocTypes = null;

        if(SelectDocTypeActivity.SelectDocTypeActivityMode == null)
            SelectDocTypeActivityContext.selectDocTypeActivityMode = eSelectDocTypeActivityMode.SelectAndScan;
        else
            SelectDocTypeActivityContext.selectDocTypeActivityMode = SelectDocTypeActivity.SelectDocTypeActivityMode;
        SelectDocTypeActivity.SelectDocTypeActivityMode = null;
        //endregion

        //region Fill doctype description
        //Si imposedDocTypes est null c'est qu'il n'y a pas de doc imposé, on étudie le dataOwner, dans les autres cas les paramètre sont complet
        if(SelectDocTypeActivityContext.imposedDocTypes == null) {
            // With a customer owner, the mode picks the flag passed to
            // getGedDescriptionForCustomer: true for OnlySelect and false for SelectAndScan.
            if (SelectDocTypeActivityContext.dataOwner == eDataOwner.Customer) {
                if(SelectDocTypeActivityContext.selectDocTypeActivityMode == eSelectDocTypeActivityMode.OnlySelect)
                    SelectDocTypeActivityContext.docTypes = GedDocType.getGedDescriptionForCustomer(true);
                else if(SelectDocTypeActivityContext.selectDocTypeActivityMode == eSelectDocTypeActivityMode.SelectAndScan)
                    SelectDocTypeActivityContext.docTypes = GedDocType.getGedDescriptionForCustomer(false);
                else
                    Helper.ShowMessage(this, "Erreur", "La valeur de l'enum eDataOwner n'est pas gérée : "+SelectDocTypeActivity.SelectDocTypeActivityMode.toString());
                return;
            }
            else if (SelectDocTypeActivityContext.dataOwner == eDataOwner.Treatment)
                SelectDocTypeActivityContext.docTypes = GedDocType.getGedDescriptionForTreatment();
            else {
                Helper.ShowMessage(this, "Erreur", "La valeur de l'enum eDataOwner n'est pas gérée : " + SelectDocTypeActivityContext.dataOwner.toString());
                return;
            }
        }
        else {
            try
            {
                // Turns the imposed enum values into the description strings that the list adapter
                // shows.
                SelectDocTypeActivityContext.docTypes = GedDocType.getGedDescriptionFromTypes(SelectDocTypeActivityContext.imposedDocTypes);
            }
            catch(Exception e) {
                Helper.ShowException(e, this);
            }
        }
        //endregion

        if(SelectDocTypeActivityContext.docTypes.length == 1) {
            try {
                selectDocType(GedDocType.getEnumValueFromDescription(SelectDocTypeActivityContext.docTypes[0]));
            } catch (Exception e) {
                Helper.ShowException(e, this);
            }
        }
    }



    @Override
    protected AlbusMobileAdapterCore<String> BuildListAdapterFromResult(ResultBase result) {
        // The list is built from docTypes as filled in setContentView; the result argument is not
        // read.
        return new GedDocTypeAdapter(this, SelectDocTypeActivityContext.docTypes);
    }

    @Override
    protected String getActivityTitle() {
        return "Type de doc.";
    }

    @Override
    protected boolean isSearchVisible() {
        return false;
    }

    @Override
    protected boolean isClickable() {
        return true;
    }

    @Override
    protected boolean isSelectedItemHighlight() {
        return false;
    }

    @Override
    protected void onClick(String selectedItem) {
        try {
            // The list holds description strings, so the tapped item is converted back to its enum
            // value before selection.
            selectDocType(GedDocType.getEnumValueFromDescription(selectedItem));
        }
        catch(Exception e) {
            Helper.ShowException(e, this);
        }
    }

    /**
     * Starts each new choice. It resets per-document state, derives the owner and the temporary
     * flag from the chosen type, and hands off to the flow for the current mode.
     */
    private void selectDocType(GedDocType.eGedDocType selectedDocType) {
        try {
            // Reset so that a prescription type picked for an earlier document is not attached to
            // this one. onDescriptionEntered reads this static when it builds the ImageDataInfo.
            SelectPrescriptionTypeActivity.SelectedPrescriptionType = SelectPrescriptionTypeActivity.ePrescriptionType.Unknown;

            SelectDocTypeActivityContext.selectedDocType = selectedDocType;
            if (SelectDocTypeActivityContext.selectedDocType == GedDocType.eGedDocType.Temporaire)
                SelectDocTypeActivityContext.isTmpDoc = true;
            else
                SelectDocTypeActivityContext.isTmpDoc = false;

            SelectDocTypeActivityContext.dataOwner = GedDocType.getDataOwnerForGedType(SelectDocTypeActivityContext.selectedDocType);
            // Cleared so that only a "Remplacer" answer in askForReplaceExistingDocument turns
            // replacement on again.
            SelectDocTypeActivityContext.userWantToReplaceDoc = false;

            // Le dataOwner original est le customer, mais le docType sélectionné correspond au traitement (ou l'inverse), il va falloir sélectionner un traitement au customer
            if (SelectDocTypeActivityContext.originalDataOwner == eDataOwner.Customer) SelectDocTypeActivityContext.treatment = null;

            // Any mode other than the two known values raises EnumException, which is shown by the
            // catch below.
            if(SelectDocTypeActivityContext.selectDocTypeActivityMode == eSelectDocTypeActivityMode.SelectAndScan) {
                selectDocTypeAndScan();
            }
            else if(SelectDocTypeActivityContext.selectDocTypeActivityMode == eSelectDocTypeActivityMode.OnlySelect) {
                onlySelectDocType();
            }
            else
                throw new EnumException(SelectDocTypeActivityContext.selectDocTypeActivityMode);
        }
        catch(Exception e) {
            Helper.ShowException(e, this);
        }
    }

    /**
     * Decides the next step for a new capture, and is re-entered from onActivityResult once a
     * treatment or prescription type has been picked. Example: a Prescription chosen by a customer
     * owner clears the treatment in selectDocType. If getNeedTreatment is true, it opens the
     * treatment screen. That result leads to the prescription-type screen, whose result calls this
     * method again. With the treatment now set, it checks the treatment for an existing
     * prescription before scanning.
     */
    private void selectDocTypeAndScan() {
        try {
            if (GedDocType.getNeedTreatment(SelectDocTypeActivityContext.selectedDocType) &&
                    (SelectDocTypeActivityContext.treatment == null))
                ShowSelectTreatment(SELECT_TREATMENT_AND_SCAN);
            else if (SelectDocTypeActivityContext.selectedDocType == GedDocType.eGedDocType.Photo)
                showPicturePicker();
            else {
                // Reset on every pass, so a description found for an earlier type is not offered
                // for replacement here.
                SelectDocTypeActivityContext.existingDataDescription = null;

                //Si on sélectionne une prescription, on recherche le doc de type prescription au niveau du traitement
                if (SelectDocTypeActivityContext.selectedDocType == GedDocType.eGedDocType.Prescription) {
                    if (SelectDocTypeActivityContext.treatment.getExistingPrescription() != null)
                        SelectDocTypeActivityContext.existingDataDescription = SelectDocTypeActivityContext.treatment.getExistingPrescription();
                }
                //Si on sélectionne une DEP, on recherche le doc de type DEP au niveau du traitement
                else if (SelectDocTypeActivityContext.selectedDocType == GedDocType.eGedDocType.DEP) {
                    if (SelectDocTypeActivityContext.treatment.getExistingEntentePrealable() != null)
                        SelectDocTypeActivityContext.existingDataDescription = SelectDocTypeActivityContext.treatment.getExistingEntentePrealable();
                }

                // With no existing document the scan starts directly. Otherwise the user chooses
                // between viewing, replacing or cancelling.
                if (SelectDocTypeActivityContext.existingDataDescription == null)
                    showOrdoscan();
                else
                    askForReplaceExistingDocument();
            }
        }
        catch(Exception e) {
            Helper.ShowException(e, this);
        }
    }

    // region showOrdoscan

    private void onlySelectDocType() throws Exception {
        // The treatment is read before any selection, so it may be null when the type does not
        // need one.
        Customer customer = SelectDocTypeActivityContext.customer;
        Treatment treatment = SelectDocTypeActivityContext.treatment;

        // Types needing a treatment go through SELECT_TREATMENT, whose result opens the existing
        // photos for that treatment. The others open the customer's photos directly.
        if (GedDocType.getNeedTreatment(SelectDocTypeActivityContext.selectedDocType))
            ShowSelectTreatment(SELECT_TREATMENT);
        else
            showExistingPhotoOnServer(customer, treatment, eDataOwner.Customer);
    }


    private void ShowSelectTreatment(int requestCode) {
        // The empty-treatment entry is offered only when scanning. Choosing it later makes
        // TreatSelectedTreatment set isTmpDoc.
        if(requestCode == SELECT_TREATMENT_AND_SCAN)
            SelectTreatmentActivity.ShowEmptyTreatment = true;
        else
            SelectTreatmentActivity.ShowEmptyTreatment = false;

        Intent intent = new Intent(this, SelectTreatmentActivity.class);
        // Parameters reach SelectTreatmentActivity through its static fields, set here just before
        // the launch.
        SelectTreatmentActivity.CustomerKey = SelectDocTypeActivityContext.customer.getKey();
        SelectTreatmentActivity.TreatmentFromAgenda = SelectDocTypeActivityContext.treatmentFromAgenda;
        startActivityForResult(intent, requestCode);
    }

    private void ShowSelectPrescriptionType() {
        startActivityForResult(new Intent(this, SelectPrescriptionTypeActivity.class), SELECT_PRESCRIPTION_TYPE);
    }

    /**
     * Passes the owner, element key, customer key, treatment key and document type to
     * ExistingPhotoOnServerActivity through its static fields, and records the owner in the
     * context as well.
     */
    private void showExistingPhotoOnServer(Customer customer, Treatment treatment, eDataOwner dataOwner) {
        Intent intent = new Intent(this, ExistingPhotoOnServerActivity.class);
        SelectDocTypeActivityContext.dataOwner = dataOwner;
        ExistingPhotoOnServerActivity.DataOwner = SelectDocTypeActivityContext.dataOwner;

        // ElementId is the key of whichever object owns the photos. For example, a Treatment owner
        // gives treatment.getKey().
        if (SelectDocTypeActivityContext.dataOwner == eDataOwner.Customer)
            ExistingPhotoOnServerActivity.ElementId = customer.getKey();
        else if (SelectDocTypeActivityContext.dataOwner == eDataOwner.Treatment)
            ExistingPhotoOnServerActivity.ElementId = treatment.getKey();
        else
            Helper.ShowException(new Exception("La valeur n'est pas gérée (eDataOwner) : " + SelectDocTypeActivityContext.dataOwner), this);

        // Both keys tolerate a null object and pass null instead.
        ExistingPhotoOnServerActivity.CustomerKey = customer == null ? null : customer.getKey();
        ExistingPhotoOnServerActivity.TreatmentKey = treatment != null ? treatment.getKey() : null;
        ExistingPhotoOnServerActivity.DocType = SelectDocTypeActivityContext.selectedDocType;

        startActivityForResult(intent, SELECT_TREATMENT);
    }

    /**
     * Offers three answers for a prescription or DEP already held by the treatment: view it,
     * replace it, or cancel and leave all state as it is.
     */
    private void askForReplaceExistingDocument() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Document existant");
        builder.setMessage("Un document de ce type existe déjà dans "+getString(R.string.companyName)+". Que souhaitez-vous faire ?");
        builder.setPositiveButton("Visualiser le doc.", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Loads the existing document with the current owner and keys and shows it in
                    // the gallery, without scanning.
                    LoadNumerisationManager loader = new LoadNumerisationManager(
                            SelectDocTypeActivity.this, SelectDocTypeActivityContext.existingDataDescription, SelectDocTypeActivityContext.dataOwner,
                            SelectDocTypeActivityContext.customer.getKey(), SelectDocTypeActivityContext.treatment == null ? null : SelectDocTypeActivityContext.treatment.getKey());
                    loader.LoadPictureAndShowInGallery();
                }
                catch(Exception e) {
                    Helper.ShowException(e, SelectDocTypeActivity.this);
                }
            }
        });

        builder.setNegativeButton("Remplacer le doc.", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Must be set before scanning, because onDescriptionEntered and
                // manageCreationReplacement read it once the image is back, to reuse the old GUID
                // and update the existing description in place.
                SelectDocTypeActivityContext.userWantToReplaceDoc = true;
                showOrdoscan();
            }
        });

        builder.setNeutralButton("Annuler", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    private void showPicturePicker() {
        // A file path given by the intent stands in for a camera shot. onActivityResult is called
        // directly with RESULT_OK and null data, which is enough because the CAPTURE_IMAGE branch
        // reads only capturedPictureFile.
        if(captureFilePath != null) {
            SelectDocTypeActivityContext.capturedPictureFile = new File(captureFilePath);
            onActivityResult(CAPTURE_IMAGE, Activity.RESULT_OK, null);
            return;
        }

        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // The target file is kept in the static context because the camera writes to the
            // EXTRA_OUTPUT URI and its result intent is not read.
            SelectDocTypeActivityContext.capturedPictureFile = OrdoScanUtilities.getOutputMediaFile();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Uri uri = Uri.fromFile(SelectDocTypeActivityContext.capturedPictureFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, CAPTURE_IMAGE);
        } else
            Helper.ShowMessage(this, "Appareil photo", "Pour pouvoir prendre une photo votre appareil doit être muni d'un appareil photo");
    }

    private void showOrdoscan() {
        // With a given file the scanner is skipped and the description prompt opens for that path.
        if(captureFilePath != null) {
            askForDescription(captureFilePath);
            return;
        }

        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // Code de requête du scan OrdoScan
            startActivityForResult(new Intent(this, OrdoScanActivity.class), OrdoScanUtilities.ORDOSCAN_LAUNCH_INTENT);
        } else
            Helper.ShowMessage(this, "Appareil photo", "Pour pouvoir numériser un document votre appareil doit être munis d'un appareil photo");
    }

    //endregion

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("onActivityResult", "Entry");
        // Any non-OK result, such as a cancelled screen, is ignored and leaves the context as it
        // was.
        if (resultCode != Activity.RESULT_OK) return;
        try {
            if (requestCode == OrdoScanUtilities.ORDOSCAN_LAUNCH_INTENT) {
                if (data == null) throw new NullPointerException("ORDOSCAN_LAUNCH_INTENT data est null");
                if(data.getExtras() == null) throw new NullPointerException("ORDOSCAN_LAUNCH_INTENT data.getDatas() est null");

                // OrdoScan returns the path of the scanned image in its extras under
                // ORDOSCAN_PATH.
                String tmp = data.getExtras().getString(OrdoScanUtilities.ORDOSCAN_PATH);
                if (tmp == null) throw new NullPointerException("tmp est null");

                askForDescription(tmp);
            } else if (requestCode == CAPTURE_IMAGE) {
                if (SelectDocTypeActivityContext.capturedPictureFile == null) throw new NullPointerException("takePhotoFile is null");
                String tmp = SelectDocTypeActivityContext.capturedPictureFile.getAbsolutePath();
                // Cleared once read, so a later CAPTURE_IMAGE result without a newly prepared file
                // fails the null check above.
                SelectDocTypeActivityContext.capturedPictureFile = null;

                if (tmp == null) throw new NullPointerException("tmp est null");

                askForDescription(tmp);
            } else if (requestCode == SELECT_TREATMENT) {
                Treatment treatment = TreatSelectedTreatment();
                // From here the existing photos are shown for the returned treatment, with
                // Treatment as owner.
                showExistingPhotoOnServer(SelectDocTypeActivityContext.customer, treatment, eDataOwner.Treatment);
            } else if (requestCode == SELECT_TREATMENT_AND_SCAN) {
                SelectDocTypeActivityContext.treatment = TreatSelectedTreatment();

                // A prescription also needs its prescription type. That screen's result re-enters
                // selectDocTypeAndScan, which now finds the treatment set.
                if(SelectDocTypeActivityContext.selectedDocType == GedDocType.eGedDocType.Prescription) {
                    ShowSelectPrescriptionType();
                }
                else
                    selectDocTypeAndScan();
            } else if(requestCode == SELECT_PRESCRIPTION_TYPE) {
                selectDocTypeAndScan();
            }
            else
                throw new Exception("requestCode not supported");
        }
        catch(Exception e) {
            // Each failure in result handling is both sent to the server log and shown to the
            // user.
            AppContext.getAppContext().getServerLogModel().SendError(this, e);
            Helper.ShowException(e, this);
        }
    }

    private Treatment TreatSelectedTreatment() {
        // Consumes the static result of SelectTreatmentActivity and clears it, so a later result
        // cannot pick up the same treatment again.
        if(SelectTreatmentActivity.SelectedTreatment == null) throw new NullPointerException("SelectTreatmentActivity.SelectedTreatment est null");
        Treatment treatment = SelectTreatmentActivity.SelectedTreatment;
        SelectTreatmentActivity.SelectedTreatment = null;

        // Overrides the value set in selectDocType: choosing the empty treatment marks the
        // document as temporary.
        SelectDocTypeActivityContext.isTmpDoc = treatment.getIsEmptyTreatment();

        return treatment;
    }
    //endregion

    //region Description

    private void askForDescription(final String _takenImagePath) {
        try {
            // The single-line field that swallows Enter holds the description, capped at 239
            // characters by the filter.
            final NoReturnEditText input = new NoReturnEditText(this);
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(239)});
            android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(input);
            builder.setTitle("Description");
            builder.setMessage("Saisissez une description :");
            // Not cancelable, so only Ok closes it and the capture always goes on to encoding.
            builder.setCancelable(false);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    try {
                        String tmpDescription = input.getText().toString();
                        Log.d("Description", "Description : " + tmpDescription);

                        // Kept in the context, where onDescriptionEntered and
                        // manageCreationReplacement read it.
                        SelectDocTypeActivityContext.description = tmpDescription;

                        System.gc();

                        // Photos are read from their file, resized through Helper.getResizedImage
                        // with 1400, and encoded as JPEG. Scanned documents are decoded at full
                        // size and encoded as PNG. In both cases the source file is deleted once
                        // it has been decoded.
                        if (SelectDocTypeActivityContext.selectedDocType == GedDocType.eGedDocType.Photo) {
                            File file = new File(_takenImagePath);
                            treatImage(new FileInputStream(file), false);
                            file.delete();
                        } else
                            treatImage(_takenImagePath, true);
                    } catch (Exception e) {
                        AppContext.getAppContext().getServerLogModel().SendError(SelectDocTypeActivity.this, e);
                        Log.e(SelectDocTypeActivity.this.getString(R.string.app_name)+" Erreur", "Erreur lors du traitement de la description", e);
                        Helper.ShowException(e, SelectDocTypeActivity.this);
                    }
                }
            });

            // Stored so that setContentView can show it again when it is hidden, and so that
            // onDestroy can dismiss it.
            SelectDocTypeActivityContext.alertDescription = builder.show();
        } catch (Exception e) {
            Log.e(this.getString(R.string.app_name), "Erreur lors du traitement de la description", e);
            AppContext.getAppContext().getServerLogModel().SendError(this, e);
            Helper.ShowException(e, this);
        }
    }

    private void treatImage(InputStream is, boolean _isPng) {
        try {
            Bitmap tmp;
            // The stream is closed whether or not the decode succeeds.
            try {
                // The decode and the resize run on the calling thread; only compression moves to
                // the worker.
                tmp = Helper.getResizedImage(BitmapFactory.decodeStream(is), 1400);
            } finally {
                is.close();
            }
            treatImage(tmp, _isPng);
        } catch (Exception e) {
            Helper.ShowException(e, this);
        }
    }

    private void treatImage(Bitmap bitmap, boolean _isPng) {
        // Shown before the worker starts and cancel-proof, so it blocks the screen until one of
        // the delegate callbacks dismisses it.
        mProgressDialog = ProgressDialog.show(this, "Traitement", "Enregistrement de l'image...");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        TreatImageThread treatImageThread = new TreatImageThread(bitmap, _isPng, this);
        new Thread(treatImageThread).start();
    }

    private void treatImage(String fileName, boolean _isPng) {
        // decodeFile finishes before the worker starts, so deleting the file afterwards does not
        // affect the encoding.
        Bitmap tmp = BitmapFactory.decodeFile(fileName);
        treatImage(tmp, _isPng);

        File file = new File(fileName);
        file.delete();
    }

    /**
     * Compresses the bitmap off the UI thread and hands the bytes and extension to the delegate.
     * PNG is written at quality 100, a value the PNG format ignores, and JPEG at 85. The extension
     * returned is ".png" or ".jpg" and becomes the document's stored extension.
     */
    private class TreatImageThread implements Runnable {

        private Bitmap bitmap;
        private TreatImageDelegate delegate;
        private boolean isPng;

        public TreatImageThread(Bitmap bitmap, boolean _isPng, TreatImageDelegate delegate) {
            this.bitmap = bitmap;
            this.isPng = _isPng;
            this.delegate = delegate;
        }

        @Override
        public void run() {
            try {
                ByteArrayOutputStream outstr = new ByteArrayOutputStream();

                String ext = "";
                byte[] byArray;

                try {
                    if (isPng) {

                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outstr);
                        ext = ".png";
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outstr);
                        ext = ".jpg";
                    }

                    byArray = outstr.toByteArray();
                    // The pixels are released once the bytes are copied out, because the bitmap is
                    // not used again.
                    bitmap.recycle();
                } finally {
                    outstr.close();
                }
                // Reached only when compression succeeded. Any exception instead goes to the error
                // path below.
                delegate.didTreatImage(byArray, ext);
            } catch (final Exception e) {
                // The error dialog is built on the UI thread; this thread has no looper.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.ShowException(e, SelectDocTypeActivity.this);
                    }
                });
                // Lets the activity dismiss its progress dialog after a failure.
                delegate.didTreatImageError();
            }
        }
    }

    @Override
    protected void OnTreatActionResult(ResultBase resultBase) {

    }

    /**
     * Single-line field whose Enter key press is consumed, so the description can never contain a
     * line break.
     */
    private class NoReturnEditText extends EditText {
        public NoReturnEditText(Context context) {
            super(context);
            this.setLines(1);
            this.setMaxLines(1);
            this.setTextColor(getResources().getColor(R.color.textColor));
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER)
                return true;
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onRelogin() {
        // Pas besoin
    }


    //endregion

    //region Treatment

    private void manageCreationReplacement(PhotoInfo photoInfo) throws Exception {
        // Acts only in replace mode. It runs before saveImageOnDisk writes the new bytes under the
        // same GUID, then rewrites the existing description in place with the new text, extension,
        // type, name and date.
        if (SelectDocTypeActivityContext.userWantToReplaceDoc) {
            photoInfo.deleteFromDisk(this);

            SelectDocTypeActivityContext.existingDataDescription.setDataDescription(SelectDocTypeActivityContext.description);
            SelectDocTypeActivityContext.existingDataDescription.setExtension(photoInfo.getImageDataInfo().getExtension());

            // A temporary document is stored with type Temporaire rather than the chosen type, as
            // in onDescriptionEntered.
            if (SelectDocTypeActivityContext.isTmpDoc)
                SelectDocTypeActivityContext.existingDataDescription.setType(GedDocType.eGedDocType.Temporaire);
            else
                SelectDocTypeActivityContext.existingDataDescription.setType(SelectDocTypeActivityContext.selectedDocType);

            SelectDocTypeActivityContext.existingDataDescription.setGuid(photoInfo.getName());
            SelectDocTypeActivityContext.existingDataDescription.setDate(DateTime.now());
        }
    }

    private void onDescriptionEntered(byte[] byArray, String ext) throws Exception {
        // Cleared so that setContentView does not show again a description dialog that has already
        // been answered.
        SelectDocTypeActivityContext.alertDescription = null;

        // Metadata for the new image: owner link, size and MD5 of the encoded bytes, extension,
        // type, date, customer, description and prescription type.
        ImageDataInfo tmpData = new ImageDataInfo();
        tmpData.setLinkId(SelectDocTypeActivityContext.getLinkId());
        tmpData.setSize(byArray.length);
        tmpData.setMd5(Helper.getMd5(byArray));
        tmpData.setExtension(ext);

        if(SelectDocTypeActivityContext.isTmpDoc)
            tmpData.setType(GedDocType.eGedDocType.Temporaire);
        else
            tmpData.setType(SelectDocTypeActivityContext.selectedDocType);
        tmpData.setDate(DateTime.now());
        tmpData.setClientId(SelectDocTypeActivityContext.customer.getKey());
        tmpData.setDataDescription(SelectDocTypeActivityContext.description);
        // Unknown unless the prescription-type screen set this static after selectDocType reset
        // it.
        tmpData.setPrescriptionType(SelectPrescriptionTypeActivity.SelectedPrescriptionType);

        // A replacement reuses the existing GUID, so the new file takes the old name. Everything
        // else gets a new GUID, even when an earlier viewed or kept document is still set.
        String guid = (SelectDocTypeActivityContext.userWantToReplaceDoc && SelectDocTypeActivityContext.existingDataDescription != null && SelectDocTypeActivityContext
                .existingDataDescription.getGuid() != null) ? SelectDocTypeActivityContext.existingDataDescription.getGuid() : Helper.getNewGuid();

        PhotoInfo photoInfo = new PhotoInfo();
        photoInfo.setImageDataInfo(tmpData);
        photoInfo.setName(guid);
        photoInfo.setIsSent(false);
        photoInfo.setCustKey(SelectDocTypeActivityContext.customer.getKey());

		// The empty treatment passes no treatment key, so the photo stays at customer level.
		if (SelectDocTypeActivityContext.treatment != null && !SelectDocTypeActivityContext.treatment.getIsEmptyTreatment())
			photoInfo.setTreatKey(SelectDocTypeActivityContext.treatment.getKey());

        // The order matters: the replacement bookkeeping, which can delete from disk, runs before
        // the photo is queued and before its bytes and JSON are written.
        manageCreationReplacement(photoInfo);

        AppContext.getAppContext().getPhotoSender().addPhoto(this, photoInfo);

        saveImageOnDisk(SelectDocTypeActivity.this, byArray, photoInfo);

        // A newly captured prescription or DEP is recorded on the treatment, but only when the
        // treatment has none yet. A later selectDocTypeAndScan then finds it and offers
        // replacement. Replacements and temporary documents skip this step.
        if ((SelectDocTypeActivityContext.selectedDocType == GedDocType.eGedDocType.Prescription || SelectDocTypeActivityContext
                .selectedDocType == GedDocType.eGedDocType.DEP) && !SelectDocTypeActivityContext.userWantToReplaceDoc &&
                !SelectDocTypeActivityContext.isTmpDoc) {
            DataDescription dataDescription = new DataDescription();
            dataDescription.setDate(DateTime.now());
            dataDescription.setDataDescription(SelectDocTypeActivityContext.description);
            dataDescription.setExtension(ext);
            dataDescription.setGuid(guid);
            dataDescription.setType(SelectDocTypeActivityContext.selectedDocType);

            if (SelectDocTypeActivityContext.selectedDocType == GedDocType.eGedDocType.Prescription) {
                if (SelectDocTypeActivityContext.treatment.getExistingPrescription() == null)
                    SelectDocTypeActivityContext.treatment.setExistingPrescription(dataDescription);
            } else {
                if (SelectDocTypeActivityContext.treatment.getExistingEntentePrealable() == null)
                    SelectDocTypeActivityContext.treatment.setExistingEntentePrealable(dataDescription);
            }
        }

        // Allways starts sending right away, while OnDemand leaves the photo queued. Any other
        // value throws, after the photo has already been queued and saved.
        ePhotoSendingMode photoSendingMode = Helper.getPhotoSendingMode(this);

        if (photoSendingMode == ePhotoSendingMode.Allways)
            AppContext.getAppContext().getPhotoSender().start(this);
        else if (photoSendingMode == ePhotoSendingMode.OnDemand) {
            // Pas besoin de faire un Start ici
        } else
            throw new Exception("La valeur de l'enum n'est pas gérée (ePhotoSendingMode) : " + photoSendingMode.toString());

        // Shows the newly saved document in the gallery, using a description built from its
        // PhotoInfo together with the current owner and keys.
        LoadNumerisationManager loader = new LoadNumerisationManager(this, DataDescription.buildDataDescription(photoInfo), SelectDocTypeActivityContext
                .dataOwner, photoInfo.getCustKey(), photoInfo.getTreatKey());
        loader.LoadPictureAndShowInGallery();
    }

    /**
     * Writes the encoded bytes to the PhotoInfo's image path, then its JSON, and returns the image
     * path. The folder is created with mkdir, which creates a single level only. Being static, it
     * needs only a Context and a PhotoInfo.
     */
    public static String saveImageOnDisk(Context context, byte[] byArray, PhotoInfo photoInfo) throws Exception {
        File folder = new File(photoInfo.getFolderPath(context));

        //TODO Est ce vraiment util de vérifier si le fichier existe avant ?
        if (folder.exists() == false)
			folder.mkdir();

        File tmpFile = new File(photoInfo.getImageFullPath(context));
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(tmpFile);
            try {
                fos.write(byArray);
                fos.flush();
            } finally {
                fos.close();
            }
        }
        catch (IOException e) {
            Log.e(context.getString(R.string.app_name), "Exception dans saveImageOnDisk", e);
            Helper.ShowException(e, context);
        }

        photoInfo.saveJsonOnDisk(context);

        return photoInfo.getImageFullPath(context);
    }
    //endregion

    //region TreatImageDelegate

    @Override
    public void didTreatImage(byte[] byArray, String ext) {
        // Dismisses the progress dialog before onDescriptionEntered saves, queues and shows the
        // image. Any exception from that step is shown to the user.
        if (mProgressDialog != null) mProgressDialog.dismiss();
        try {
            onDescriptionEntered(byArray, ext);
        } catch (Exception e) {
            Helper.ShowException(e, SelectDocTypeActivity.this);
        }
    }

    @Override
    public void didTreatImageError() {
        // Dismisses the progress dialog opened in treatImage(Bitmap, boolean), which cannot be
        // cancelled. The error itself is shown by the thread.
        if (mProgressDialog != null) mProgressDialog.dismiss();
    }
    //endregion
}
