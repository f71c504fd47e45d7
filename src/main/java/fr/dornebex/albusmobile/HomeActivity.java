package fr.dornebex.albusmobile;

import Models.CallFinishedEvent;
import Models.CallFinishedEventListener;
import Models.CallServerTask;
import Models.MutuelleModel;
import Models.Objects.Customer;
import Models.Objects.GedDocType;
import Models.Objects.Mutuelle;
import Models.Objects.RSS;
import Models.Objects.eDataOwner;
import Models.PhotoSenderModel;
import Models.Results.AmcAMInfosResult;
import Models.Results.ResultBase;
import Models.Results.eAccessResult;
import Models.RssModel;
import Models.WebServiceCaller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmevex.ordoscan.OrdoScanActivity;
import com.zenmevex.ordoscan.OrdoScanUtilities;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.common.base.Strings;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import fr.dornebex.albusmobile.Helpers.AppContext;
import fr.dornebex.albusmobile.Helpers.Helper;
import fr.dornebex.albusmobile.Helpers.MediaHelper;
import fr.dornebex.albusmobile.Helpers.PreferenceHelper;
import fr.dornebex.albusmobile.Helpers.StringHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;
import org.joda.time.DateTime;
import org.json.JSONObject;

public class HomeActivity extends ActivityBase implements SelectCustomerDelegate,CallFinishedEventListener, SendFlashMutuelleDelegate, DidEditMutuelleDelegate
{
    // Déclaration de variables spécifiques à l'agenda
    public static DateTime AgendaDate;
    
    /**
     * Compared with CallServerTask.getMethodName() to route the service result.
     */
    private String MethodNameChangeCabinet = "ChangeCabinet";

    /**
     * True from the flash-mutuelle button until the next non-null customer selection.
     */
    private boolean flashMutuelle;

    // Propriété(s) privée(s)
    private final int CAPTURE_IMAGE = 2415464;

    private ImageView pubImageView;

    private boolean onlyNumerisePhoto;

    private Customer selectedCustomer;
    
    // GESTION DU RSS
    private TextView txtRssTitle,txtRssQuestion,txtRssNbRep;
    private LinearLayout linearRssContainer,linearRssNbRep;
    private RssModel rssModel;
    private AlphaAnimation rssFadeInAnimation,rssFadeOutAnimation,
                           rssNbRepFadeInAnimation,rssNbRepFadeOutAnimation;
    private RSS currentRss, prevRss;

    public enum eScannedImageSaveLocation {
        Unknown,
        Gallery,
        TempFolder
    }
    /**
     * Set just before OrdoScan is launched, read when its result returns, and reset to Unknown
     * after a successful result.
     */
    private eScannedImageSaveLocation scannedImageSaveLocation = eScannedImageSaveLocation.Unknown;

    public enum eTypeCapture {
        Unknown,
        Scan,
        Photo
    }

    private String takenImagePath;

    private PreferenceHelper prefs;

    @Override
    public void CallFinishedEventOccured(CallFinishedEvent e) throws Exception
    {
        // Only CallServerTask results are handled. The waiting message is hidden for every one of
        // them, including the RSS load, and any method name other than the two below shows the
        // generic error.
        if(e.getSource() instanceof CallServerTask)
        {
            CallServerTask task = (CallServerTask)e.getSource();
            String methodName = task.getMethodName();

            if (methodName.equals(MethodNameChangeCabinet)) {
                ResultBase result = ResultBase.BuildFromJSONObject((JSONObject)e.getResult(), null);
                // Reached through changeCabinet, which onBackPressed calls just before
                // super.onBackPressed().
                TreatAccessResult(result, false);
            }
            else if(methodName.equals(RssModel.MethodNameGetRss)){
                ConfigureRssAnimations();
            }else {
                Helper.ShowErrorMessage(this);
            }

            Helper.HideWaitingMessage();
        }
    }
    /***
     * Lance le chargement du rss
     */
    private void LoadRss(){
        // Created once per activity instance and reused on every onResume.
        if(rssModel==null){
            rssModel = new RssModel();
            rssModel.initActivity(this);
        }

        try {
            // Loads only when the model allows it and the device is online. Online with canLoad()
            // false, the texts already shown are left as they are.
            if (rssModel.canLoad() && Helper.CheckInternetConnectionWithoutMessage(this, false)){
                txtRssQuestion.setText("Chargement en cours...");
                txtRssTitle.setText("Veuillez patienter");
                rssModel.load();
            }else if(!Helper.CheckInternetConnectionWithoutMessage(this, false)){
                rssModel.resetLastLoadDate(); // supprime la date si le chargement a échoué

                txtRssQuestion.setText("Veuillez vérifier la connection à Internet de votre appareil");
                txtRssTitle.setText("Chargement impossible");
            }
        }catch (Exception e){
            Helper.ShowException(e,this);
        }
    }

    /**
     * Affecte le rss suivant à la page
     */
    private void affectNextRss(){

        // définition du rss
        prevRss = currentRss;
        currentRss = rssModel.getNextRSS();

        // application du rss
        txtRssTitle.setText(currentRss.getTitle());
        txtRssQuestion.setText(currentRss.getQuestion());
        txtRssNbRep.setText(String.valueOf(currentRss.getNbRep()));
    }

    /***
     * Définit les animations de la page
     */
    private void ConfigureRssAnimations(){
        // Runs once the RSS list has loaded; the first item is placed before any animation starts.
        affectNextRss();

        // animation : nombre de réponses
        long duration = 700;
        rssNbRepFadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        rssNbRepFadeInAnimation.setDuration(duration);
        rssNbRepFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                linearRssNbRep.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The fade-out field is read when this runs, so it must already be assigned when
                // the 9000 ms delay expires; it is set further down in this method.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        linearRssNbRep.startAnimation(rssNbRepFadeOutAnimation);

                    }
                }, 9000);
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });

        rssNbRepFadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        rssNbRepFadeOutAnimation.setDuration(duration);
        rssNbRepFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                linearRssNbRep.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        // The reply-count badge runs its own in, hold and out chain, and only for items with more
        // than zero replies. Its fade-out ends by hiding it again.
        if(currentRss.getNbRep() > 0){
            linearRssNbRep.startAnimation(rssNbRepFadeInAnimation);
        }

        // configuration des animations
        rssFadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        rssFadeInAnimation.setDuration(duration);
        rssFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        linearRssContainer.startAnimation(rssFadeOutAnimation);

                    }
                }, 9000);
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });

        // The container loops on its own: fade in for 700 ms, hold for 9000 ms, fade out for 700
        // ms, then show the next item and fade in again. Each item is on screen for about 10.4 s.
        rssFadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        rssFadeOutAnimation.setDuration(duration);
        rssFadeOutAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The next item is picked while the container is fully faded out, so the text
                // change isn't seen.
                affectNextRss();
                linearRssContainer.startAnimation(rssFadeInAnimation);

                if(currentRss.getNbRep() > 0){
                    linearRssNbRep.startAnimation(rssNbRepFadeInAnimation);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });

        linearRssContainer.startAnimation(rssFadeInAnimation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homeactivity_layout);

        // AgendaDate is static, so a date set earlier in the process survives recreating this
        // screen; it is only set to now when unset.
        if(AgendaDate == null) {
            AgendaDate = DateTime.now();
        }



        pubImageView = (ImageView)findViewById(R.id.homeactivity_pubimage);

        // RSS
        txtRssTitle		  = (TextView) findViewById(R.id.homeAct_txtRssTitle);
        txtRssQuestion 	  = (TextView) findViewById(R.id.homeAct_txtRssQuestion);
        txtRssNbRep		  = (TextView) findViewById(R.id.homeAct_txtRssNbRep);
        linearRssContainer = (LinearLayout) findViewById(R.id.homeAct_linearRssContainer);
        linearRssNbRep	  = (LinearLayout) findViewById(R.id.homeAct_linearRssNbRep);

        // The badge starts hidden; ConfigureRssAnimations shows it only for items with replies.
        linearRssNbRep.setVisibility(View.GONE);

        // Conseil mobilité
        prefs = new PreferenceHelper(this);
        // Shown once, since the launch flag is set right after the message.
        if(prefs.isFirstLaunch()){
            Helper.ShowMessage(this, "Conseil", getString(R.string.companyName) + " vous conseille de paramétrer l'application à votre guise grâce au bouton 'Réglages'");
            prefs.markLaunched();
        }

        //On vérifie si on a un lien vers une image, si c'est le cas on la récupère et on l'applique au layout
        final String _imageURL = prefs.getLoginPubLink();

        // The ad is downloaded on a background thread, written to pub.png in the cache dir after
        // deleting any older copy, decoded from that file and set on the UI thread. Any exception
        // is only logged and leaves the image view unchanged.
        if(!StringHelper.stringIsNullOrEmpty(_imageURL))
        {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        URL myFileUrl = new URL(_imageURL);
                        File checkFile = new File(HomeActivity.this.getCacheDir() + "/pub.png");
                        if (checkFile.exists())
                            checkFile.delete();

                        InputStream is = myFileUrl.openConnection().getInputStream();

                        BufferedInputStream bis = new BufferedInputStream(is);
                        // 50 is only the starting capacity; the buffer grows as bytes are appended.
                        ByteArrayBuffer baf = new ByteArrayBuffer(50);
                        int current;
                        try {
                            while ((current = bis.read()) != -1)
                                baf.append((byte) current);
                        } finally {
                            bis.close();
                        }

                        FileOutputStream fos = new FileOutputStream(checkFile);
                        try {
                            fos.write(baf.toByteArray());
                        } finally {
                            fos.close();
                        }

                        final Bitmap bm = BitmapFactory.decodeFile(checkFile.getAbsolutePath());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pubImageView.setImageBitmap(bm);
                            }
                        });
                    }
                    catch (Exception e)
                    {
                        Log.e(HomeActivity.this.getString(R.string.app_name) + " Erreur", "Erreur lors du chargement de la pub", e);
                    }
                }
            }).start();
        }

        try{
            // Both steps share one try. If building the singletons throws, the photo sender isn't
            // started and the same message is shown.
            AppContext.getAppContext().buildSingletons(this);


            PhotoSenderModel.startOrStop(this); // lance l'envoi des photos en arrière-plan
        }catch (Exception e){
            Helper.ShowMessage(this,"Envoi des photos","Impossible de démarrer le gestionnaire d'envoi des documents.");
        }
    }

    /**
     * Passes 4 as _elevatedDroit, so only an exact login type match, or _eloginType 1, is
     * accepted. With 1 this always returns true and never opens the promotion screen.
     */
    private boolean CheckIsUserAuthorizedToAccess(int _eloginType) {
        return CheckIsUserAuthorizedToAccess(_eloginType, 4);
    }

    // _eloginType : type de login qu'il faut pour pouvoir entrer (1 pour éviter la vérif.)
    // _elevatedDroit si un droit de base est suffisant (cas d'usage : infirmier)
    private boolean CheckIsUserAuthorizedToAccess(int _eloginType, int _elevatedDroit) {
        // Passes when the login type equals _eloginType or when _eloginType is 1. Otherwise
        // _elevatedDroit decides: 4 always denies and opens the promotion screen, 1 allows, and
        // any other value allows only that one login type. Example with (0, 3): login type 3 is
        // allowed, login type 1 is denied and sent to the promotion screen.
        if ((prefs.getLoginType() != _eloginType)
          && (_eloginType != 1)
        ) {
            // Si on a pas le droit de le faire, soit on indique que l'option n'est pas disponible
            if (_elevatedDroit == 4 || (prefs.getLoginType() != _elevatedDroit && _elevatedDroit != 1)) {
                showArdPromotionActivity();
                return false;
            } else { // soit il a un droit suffisant et on lui donne l'autorisation de faire l'action
                return true;
            }
        }else{
            return true;
        }
    }

    private void showArdPromotionActivity() {
        Intent intent = new Intent(this, ARDPromotionActivity.class);
        startActivity(intent);
    }

    public void onAgendaBtClick(View _view) {
        ShowAgenda();
    }

    /**
     * Login type 3 without a selected nurse gets an explanation dialog instead of the agenda. Both
     * buttons set the agenda validation flag.
     */
    private void ShowAgenda() {
        // si l'utilisateur est infirmier et qu'il n'a associé aucun inf, on lui refuse l'accès à l'agenda
        if (prefs.getLoginType() == 3 && prefs.getSelectedNurse() == null) {
            new AlertDialog.Builder(HomeActivity.this)
                    .setTitle("Agenda indisponible")
                    .setMessage("Vous n'avez pas encore associé d'infirmier à votre compte.")
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // mémorise le fait que pour la prochaine fois on doit valider les actes
                            prefs.setIsAgendaActeValidationInfoShown(true);

                            // ferme la boîte
                            dialog.dismiss();
                        }
                    }).setPositiveButton("Comment faire ?", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if ("albusmobile".equals("convilogmobile")){
                        HomeActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.example/knowledgebase/articles/872592-l-agenda")));
                    } else {
                        HomeActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example/knowledgebase/articles/866595-l-agenda")));
                    }

                    // mémorise le fait que pour la prochaine fois on doit valider les actes
                    prefs.setIsAgendaActeValidationInfoShown(true);

                    // ferme la boîte
                    dialog.dismiss();
                }
            })
                    .show();
        } else {
            // With (0, 3), login types 0 and 3 are allowed and the others get the promotion
            // screen.
            if(CheckIsUserAuthorizedToAccess(0, 3)) {
                // redirige l'utilisateur vers la bonne activity
                if(AgendaDate == null) {
                    AgendaDate = DateTime.now();
                }
                Intent intent = new Intent(this, AgendaActivity.class);
                startActivity(intent);
            }
        }
    }

    public void onPatientsBtClick(View _view) {
        // On vérifie qu'on est autorisé à accéder à cette partie
        if(CheckIsUserAuthorizedToAccess(0, 3)) {
            if(prefs.isAuthorizedToAccessCustomers())
            {
                Intent intent = new Intent(this, SearchCustomerActivity.class);
                startActivity(intent);
            }
            else
            {
                Helper.ShowMessage(this, "Fonction désactivée", prefs.getCannotAccessCustomersMessage());
            }
        }
    }

    public void onPrescripteursBtClick(View _view) {
        // On vérifie qu'on est autorisé à accéder à cette partie
        if(CheckIsUserAuthorizedToAccess(0, 3)) {

            // Ouvre l'activité SearchPrescripteurActivity
            Intent intent = new Intent(this, SearchPrescripteurActivity.class);
            startActivity(intent);
        }
    }

    /***
     * Provoque la capture d'une image
     * @param _typeCapture Photo : l'utilisateur prend une photo
     *                     Scan : l'utilisateur scan un document
     */
    public void handleCapture(eTypeCapture _typeCapture){
        // Online, login types 0 and 3 get the choice dialog. Type 1 goes straight to OrdoScan for
        // scans, saved to the gallery, and to the promotion screen for photos. Offline, a scan
        // always opens OrdoScan with a save location picked by login type, and a photo goes to the
        // camera; both pass through the info popup when it applies.
        int loginType = prefs.getLoginType();

        boolean isConnectedToInternet = Helper.CheckInternetConnectionWithoutMessage(this, false);

        // si l'utilisateur est connecté à internet => popup de choix selon le type de login
        if (isConnectedToInternet) {
            switch (loginType) {

                case 0:
                case 3:
                    showAlertCapture(_typeCapture);
                    break;

                case 1:
                    if(_typeCapture == eTypeCapture.Scan){
                        // The save location has to be set before OrdoScan starts, because
                        // onActivityResult reads it when the scan returns.
                        scannedImageSaveLocation = eScannedImageSaveLocation.Gallery;

                        showOrdoscan(true);
                    }else {
                        // redirige vers la page des pubs
                        showArdPromotionActivity();
                    }
                    break;

                default:
                    Log.e("Erreur " + getString(R.string.app_name), "La valeur de l'enum n'est pas implémentée", new Exception("La valeur de l'enum n'est pas implémentée (eLoginType) : " + loginType));
                    break;
            }
        } else {

            // si l'utilisateur n'est pas connecté à internet, on ne demande pas de connexion internet pour le scan
            if(_typeCapture == eTypeCapture.Scan) {
                switch (loginType) {
                    case 0:
                        scannedImageSaveLocation = eScannedImageSaveLocation.TempFolder;
                        break;
                    case 3:
                        scannedImageSaveLocation = eScannedImageSaveLocation.TempFolder;
                        break;

                    case 1:
                        scannedImageSaveLocation = eScannedImageSaveLocation.Gallery;
                        break;

                    // Other login types are only logged. The scan still starts, and the save
                    // location keeps whatever value it already had.
                    default:
                        Log.e("Erreur " + getString(R.string.app_name), "La valeur de l'enum n'est pas implémentée", new Exception("La valeur de l'enum n'est pas implémentée (eLoginType) : " + loginType));
                        break;
                }
                // on lance l'activité OrdoScanActivity de la librairie externe Ordoscan
                // on souhaite récupérer à la fin du scan le chemin vers l'image afin de la déplacer dans le répertoire temporaire
                showOrdoscan(true);
            } else {
                // la photo doit se comporter de la même manière que d'habitude
                showPicturePicker(true);
            }
        }
    }

    public void onBtNumeriserClicked(View _view)
    {
        handleCapture(HomeActivity.eTypeCapture.Scan);
    }

    public void onBtTakePhotoClicked(View _view)
    {
        handleCapture(HomeActivity.eTypeCapture.Photo);
    }

    /**
     * Affiche le choix entre "numériser" et "choisir une numérisation"
     * @param _typeCapture (photo ou ordonnance ("scan"))
     */
    private void showAlertCapture(final eTypeCapture _typeCapture) {
        // par défaut elements est en français
        String firstElement;
        String secondElement;

        switch(_typeCapture) {
            case Scan:
                firstElement = "Numériser";
                secondElement = "Attribuer une numérisation";
                break;
            case Photo:
                firstElement = "Prendre une photo";
                secondElement = "Attribuer une photo";
                break;
            // Any other capture type shows no dialog.
            default:
                return;
        }

        // intent crée à partir de laquelle on pourra lancer l'activité
        final Intent intent = new Intent(this.getBaseContext(), CaptureActivity.class);
        intent.putExtra("typeCapture", _typeCapture);


        // Boîte de dialogue permettant de choisir une option
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String[] elements = {firstElement, secondElement, "Annuler"};

        builder.setItems(elements, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Indices follow the elements array: 0 captures, 1 attributes an existing capture,
                // and 2 ("Annuler") only closes the list.
                switch (which) {

                    // CAS DE L'UTILISATEUR SOUHAITANT TAKE UNE PHOTO/ORDOSCAN
                    case 0 :
                        // permet de distinguer entre la capture d'ordonnance et la prise de photo
                        HomeActivity.this.TakeNumerisation(_typeCapture == eTypeCapture.Photo);
                        break;
                    case 1 :
                        // attribution d'une capture déjà enregistrée
                        HomeActivity.this.startActivity(intent);
                        break;
                    case 2 :
                        break;
                }
            }
        });

        // AlertDialog
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // The call is only started here. Its answer is handled in CallFinishedEventOccured, while
        // super.onBackPressed() goes on right away.
        changeCabinet();

        super.onBackPressed();

    }

    //region Methods

    public void changeCabinet() {
        // The waiting message stays up until CallFinishedEventOccured hides it. The catch hides it
        // itself, because no result will arrive when starting the task fails.
        try {
            Helper.ShowWaitingMessage(this, "Chargement en cours...");

            // On fait l'appel au service
            WebServiceCaller.getInstance().setWebServiceUrl(Helper.GetConnectionAddress(this));
            CallServerTask task = new CallServerTask(MethodNameChangeCabinet, null);
            task.addMyEventListener(this);
            task.execute(WebServiceCaller.getInstance());
        }
        catch(Exception ex) {
            Helper.ShowException(ex, this);
            Helper.HideWaitingMessage();
        }
    }

    /***
     * Vérifie si l'utilisateur a déjà vu le pop-up. Si non, on lui affiche. Si oui, soit on lance directement la page, soit on ne fait rien de plus.
     * @param _launchCamera vrai : on lance par la suite directement la caméra / false : on ne fait rien après avoir fermé le popup
     * @param _typeCapture type de capture (scan ou photo)
     */
    private void showInfoAlertIfNeededAndLaunchCamera(Boolean _launchCamera, eTypeCapture _typeCapture) {

        // on récupère la clef correspondant au type de capture
        String sharedPrefKey;
        // Each capture type has its own "already shown" key, so turning off one popup doesn't hide
        // the other.
        switch (_typeCapture) {
            case Scan:
                sharedPrefKey = SettingsActivity.PopupScanWithoutConnectivityAlreadyShown;
                break;
            case Photo:
                sharedPrefKey = SettingsActivity.PopupPhotoWithoutConnectivityAlreadyShown;
                break;
            default:
                return;
        }

        // on prend les préférences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A new PreferenceHelper is used because the local prefs variable hides the prefs field.
        int loginType = new PreferenceHelper(this).getLoginType();

        // si c'est la première fois qu'on affiche le popup et que le type de login le permet => on affiche le popup
        if (!prefs.getBoolean(sharedPrefKey, false) && (loginType == 0 || loginType == 3))
        {
            String typeCaptureFrench;
            String buttonName = "";
            String typeName; // photo ou numérisation
            switch (_typeCapture) {
                case Scan:
                    typeCaptureFrench = "numériser";
                    buttonName = "Numériser ordonnance";
                    typeName = "numérisation";
                    break;
                case Photo:
                    typeCaptureFrench = "prendre une photo";
                    buttonName = "Photo";
                    typeName = "photo";
                    break;
                default:
                    return;
            }

            // The dialog stays cancelable. Closing it without a button launches nothing and stores
            // nothing.
            AlertDialog.Builder infoNumeriserHorsLigneDialog = new AlertDialog.Builder(this);
            infoNumeriserHorsLigneDialog.setTitle("Pour info...");
            infoNumeriserHorsLigneDialog.setMessage("Vous pouvez désormais " + typeCaptureFrench + " sans connexion internet ! Attribuez vos " + typeName + "s via le même bouton \"" + buttonName + "\" lorsque vous avez une couverture internet.");

            // lance si il le faut la caméra
            infoNumeriserHorsLigneDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (_launchCamera) {
                        launchCamera(_typeCapture);
                    }
                }
            });
            final String finalSharedPrefKey = sharedPrefKey;
            infoNumeriserHorsLigneDialog.setNegativeButton("Ne plus afficher", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // on enregistre la préférence
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(finalSharedPrefKey, true);
                    // commit() writes synchronously, so the key is stored before the camera opens.
                    editor.commit();

                    // si il le faut on lance la caméra
                    if (_launchCamera) {
                        launchCamera(_typeCapture);
                    }
                }
            });

            // lance le dialogue
            infoNumeriserHorsLigneDialog.show();

            // s'il a déjà vu la popup, on peut juste lancer la caméra
        } else if (_launchCamera){
            launchCamera(_typeCapture);
        }
    }

    /***
     * Lance la caméra
     * @param _typeCapture type de capture (scan ou photo)
     */
    private void launchCamera(eTypeCapture _typeCapture){
        switch (_typeCapture) {
            case Scan :
                // on lance l'activité OrdoScanActivity de la librairie externe Ordoscan, sans repasser par la popup d'information
                showOrdoscan(false);
                break;

            case Photo :
                // on lance l'activité permettant de prendre une photo, sans repasser par la popup d'information
                showPicturePicker(false);
                break;

            default:
                Log.e("launchCamera", "Valeur d'enum (eTypeCapture) non gérée : " + _typeCapture);
        }
    }

    /***
     * Affiche une popup avant au premier lancement de ce mode hors connexion
     * @param _launchCamera vrai : on passe par la popup d'information / faux : on lance directement la caméra
     */
    private void showOrdoscan(Boolean _launchCamera) {
        // true routes through the info popup, which calls back here with false once the user has
        // answered or when no popup is needed. false opens the camera directly, so the chain never
        // loops back.
        if (_launchCamera) {
            showInfoAlertIfNeededAndLaunchCamera(true, eTypeCapture.Scan);
        } else {
            // si pas popup on lance directement la caméra pour une numérisation
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                Intent intent = new Intent(this, OrdoScanActivity.class);
                // 913175 is matched in onActivityResult to handle the OrdoScan result.
                startActivityForResult(intent, OrdoScanUtilities.ORDOSCAN_LAUNCH_INTENT);
            } else {
                Helper.ShowMessage(this, "Appareil photo", "Pour pouvoir numériser un document votre appareil doit être munis d'un appareil photo");
            }
        }
    }


    private void showPicturePicker(Boolean _launchCamera) {
        if (_launchCamera) {
            showInfoAlertIfNeededAndLaunchCamera(true, eTypeCapture.Photo);
        } else {
            // si pas popup on lance directement la caméra pour une photo
            if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
            {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // The camera app writes the full image to this file; onActivityResult only
                // confirms it for CAPTURE_IMAGE.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Helper.getPathAndFileNameFromCaptureType(this, eTypeCapture.Photo))));
                startActivityForResult(intent, CAPTURE_IMAGE);
            }else {
                Helper.ShowMessage(this, "Appareil photo", "Pour pouvoir prendre une photo votre appareil doit être muni d'un appareil photo");
            }
        }
    }

    public void onBtFlashMutuelleClicked(View _view) {
        if(Mutuelle.IsFlashMutuelleAvailable(this)) {
            flashMutuelle = true;
            ShowSearchCustomerActivity();
        }
    }

    private void TakeNumerisation(boolean onlyNumerisePhoto) {
        if(Helper.checkIsGedReadyAndShowMessage(this)) {
            if(prefs.isAuthorizedToAccessCustomers())
            {
                // Remembered for didSelectCustomer, which runs after the customer search returns.
                this.onlyNumerisePhoto = onlyNumerisePhoto;
                ShowSearchCustomerActivity();
            }
            else
            {
                Helper.ShowMessage(this, "Fonction désactivée", prefs.getCannotAccessCustomersMessage());
            }
        }
    }

    /**
     * The static mode and delegate are set before startActivity. The chosen customer comes back
     * through didSelectCustomer.
     */
    private void ShowSearchCustomerActivity() {
        Intent intent = new Intent(this, SearchCustomerActivity.class);
        SearchCustomerActivity.ShowMode = eCustomersShowMode.Selection;
        SearchCustomerActivity.SelectCustomerDelegate = this;
        startActivity(intent);
    }

    public void onTarifsBtClick(View _view) {
        // The check with 1 always passes, so only the connectivity check can block this.
        if(CheckIsUserAuthorizedToAccess(1) && Helper.CheckInternetConnectionForFunctionnality(this, false)) {
            Intent intent = new Intent(this, TarifsActivity.class);
            startActivity(intent);
        }

    }

    public void onBtInfosSoinsClick(View _view) {
        if(CheckIsUserAuthorizedToAccess(1)) {
            // The disclaimer screen is shown until the "ToolBoxDisclaimerAllreadyShowed"
            // preference is true.
            if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean(SettingsActivity.ToolBoxDisclaimerAllreadyShowed, false)){
                Intent intent = new Intent(this,ToolboxMenuActivity.class);
                startActivity(intent);
            }
            else{
                Intent intent = new Intent(this,ToolboxDisclaimerActivity.class);
                startActivity(intent);
            }
        }
    }

    public void onInfLibBtClick(View _view) {
        if(CheckIsUserAuthorizedToAccess(1)) {
            Intent intentFB = new Intent(Intent.ACTION_VIEW);
            intentFB.setData(Uri.parse("https://www.facebook.com/infirmieres.liberales?sk=wall"));
            startActivity(intentFB);
        }
    }

    public void onRssBtClick(View _view) {
        if(CheckIsUserAuthorizedToAccess(1)) {

            // send view (cause the user to have seen a RSS news)
            GoogleAnalytics.getInstance(this).getDefaultTracker().sendView("SOS Cotation");

            // création de l'intent
            Intent intentFB = new Intent(Intent.ACTION_VIEW);

            // Until the first RSS item is shown, currentRss is null and the click opens nothing,
            // though the analytics view has already been sent.
            if(currentRss != null) {
                intentFB.setData(Uri.parse(currentRss.getLink()));
                // ouverture de l'activité
                startActivity(intentFB);
            }

        }
    }

    public void onBtDicoVocalClick(View _view) {
        if(CheckIsUserAuthorizedToAccess(1)) {
            Intent intent = new Intent(this, DicoVocalHomeActivity.class);
            startActivity(intent);
        }
    }

    public void onBtParrainageClick(View _view) {
        // Login type 3 opens the web form directly, without the access check.
        if(prefs.getLoginType() == 3){
            // ouverture du navigateur
            Intent intentPdc = new Intent(Intent.ACTION_VIEW);
            intentPdc.setData(Uri.parse("https://www.company.example/formulaire-de-parrainage/"));
            startActivity(intentPdc);
        }else{
            if(CheckIsUserAuthorizedToAccess(1)){
                Intent intent = new Intent(this, ParrainageActivity.class);
                startActivity(intent);
            }
        }
    }

    public void onReglagesBtClick(View _view) {
        if(CheckIsUserAuthorizedToAccess(1)) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        }
    }

    //endregion

    //region SelectCustomerDelegate Methods
    @Override
    public void didSelectCustomer(Customer _selectedCustomer) {
        selectedCustomer = _selectedCustomer;

        // On vérifie qu'on ai bien récupéré le patient
        if(this.selectedCustomer == null) {
            Helper.ShowMessage(this, "Erreur", "Aucun patient n'a été sélectionné");
            return;
        }

        // Set by onBtFlashMutuelleClicked. In this path selectedCustomer is kept, because
        // ShowEditAttestationMutuelleActivity and DidEditMutuelle read it later.
        if(this.flashMutuelle) {
            MediaHelper.FlashMutuelleQrCode(this);
            flashMutuelle = false;
        }
        else
        {
            // On initialise l'activité qui va permettre de sélectionner le type de Doc à numériser
            SelectDocTypeActivity.Customer = this.selectedCustomer;
            // Cleared here because the customer has already been handed to SelectDocTypeActivity.
            selectedCustomer = null;
            SelectDocTypeActivity.DataOwner = eDataOwner.Customer;
            SelectDocTypeActivity.Treatment = null;

            // When onlyNumerisePhoto is false, ImposedDocTypes isn't assigned here.
            if (this.onlyNumerisePhoto) {
                ArrayList<GedDocType.eGedDocType> imposedDocTypes = new ArrayList<GedDocType.eGedDocType>();
                imposedDocTypes.add(GedDocType.eGedDocType.Photo);
                SelectDocTypeActivity.ImposedDocTypes = imposedDocTypes;
            }

            // On démarre l'activité
            Intent intent = new Intent(this, SelectDocTypeActivity.class);
            startActivity(intent);
        }

    }
    //endregion SelectCustomerDelegate Methods


    @Override
    protected void onResume()
    {
        super.onResume();

        // On charge le RSS
        LoadRss();
    }

    @Override
    protected void onActivityResult(int _requestCode, int _resultCode, Intent _data)
    {
        super.onActivityResult(_requestCode, _resultCode, _data);

        if(_resultCode == RESULT_OK)
        {
            // Result of a ZXing IntentIntegrator scan. The text is sent with this activity as
            // delegate, and the answer comes back in didSendMutuelle.
            if(_requestCode == IntentIntegrator.REQUEST_CODE) {
                IntentResult result = IntentIntegrator.parseActivityResult(_requestCode, _resultCode, _data);
                if(result != null) {
                    // A scan that returns no contents sends nothing.
                    if(result.getContents() != null) {
                        String myContent = result.getContents();

                        MutuelleModel model = new MutuelleModel();
                        model.SendMutuelle(this, this, myContent);
                    }
                } else {
                    super.onActivityResult(_requestCode, _resultCode, _data);
                }
            }
            else if (_requestCode == CAPTURE_IMAGE )
            {
                // The camera wrote the photo to the EXTRA_OUTPUT path, so _data isn't read here.
                Helper.ShowMessage(this,"Succès !","Votre photo a été enregistrée avec succès. Retrouvez-la en sélectionnant \"Photo\" puis \"Attribuer une photo\", dès que vous avez une couverture internet.");
            }
            // 913175 must match the request code used in showOrdoscan. The OrdoScan result carries
            // the image path in the "ORDOSCAN_PATH" extra.
            if(_requestCode == OrdoScanUtilities.ORDOSCAN_LAUNCH_INTENT) {

                // on récupère le chemin vers l'image
                takenImagePath = _data.getExtras().getString(OrdoScanUtilities.ORDOSCAN_PATH);

                switch (scannedImageSaveLocation) {
                    case TempFolder:
                        // The scan is decoded and written again to the path given for scan
                        // captures.
                        if (Helper.saveBitmap(this, BitmapFactory.decodeFile(takenImagePath), Helper.getPathAndFileNameFromCaptureType(this, eTypeCapture.Scan))) {
                            Helper.ShowMessage(this, "Succès !", "Votre ordonnance a été numérisée avec succès. Retrouvez-la en sélectionnant \"Numériser ordonnance\" puis \"Attribuer une numérisation\", dès que vous avez une couverture internet.");
                        } else {
                            Helper.ShowMessage(this, "Oups...", "Une erreur s'est produite. Veuillez réessayer.");
                        }
                        break;
                    case Gallery:
                        // on enregistre le document dans la galerie photo après avoir demandé un nom
                        AlertDialog.Builder alert = new AlertDialog.Builder(this);
                        alert.setTitle("Nom");
                        alert.setMessage("Saisissez un nom :");

                        // Pour que l'user puisse saisir le texte
                        final EditText input = new EditText(this);
                        // Limits the typed name to 239 characters; the title then adds "_", a GUID
                        // and ".jpg" after it.
                        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(239)});
                        input.setTextColor(Color.parseColor("#000000"));
                        alert.setView(input);

                        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {
                                    // Récupère la description : si min/max atteint ce message ne s'affiche pas => 1 seule condition à vérifier
                                    String description = input.getText().toString();
                                    Log.d("Description", "Description : " + description);

                                    String title;
                                    if (Strings.isNullOrEmpty(description)) {
                                        // An empty name gives "<guid>.jpg", while "ordo" gives
                                        // "ordo_<guid>.jpg".
                                        title = Helper.getNewGuid() + ".jpg";
                                    } else {
                                        title = description + "_" + Helper.getNewGuid() + ".jpg";
                                    }

                                    // The file is copied to the gallery first and deleted only
                                    // after that call returns. If anything throws, the temporary
                                    // file is kept and the exception is shown.
                                    Helper.saveImageToGallery(HomeActivity.this, takenImagePath, title);

                                    // on supprime le fichier temporaire
                                    File temporaryFile = new File(takenImagePath);
                                    temporaryFile.delete();

                                    // notifie l'utilisateur qu'il peut retrouver son document sur sa galerie
                                    Helper.ShowMessage(HomeActivity.this, "Succès !", "Votre document est maintenant disponible dans la galerie photo de votre appareil.");

                                } catch (Exception e) {
                                    Log.e(HomeActivity.this.getString(R.string.app_name) + " Erreur", "Erreur lors du traitement de la description", e);
                                    Helper.ShowException(e, HomeActivity.this);
                                }
                            }
                        });

                        alert.show();
                        break;
                    default:
                        break;
                }
                // The reset runs right after the dialog is shown, before its button is pressed.
                // The Gallery callback only reads takenImagePath, so it is unaffected. No reset
                // happens when the result isn't RESULT_OK.
                scannedImageSaveLocation = eScannedImageSaveLocation.Unknown;
            }
        }
    }

    //region SendFlashMutuelleDelegate Methods
    @Override
    public void didSendMutuelle(AmcAMInfosResult amcAMInfosResult)
    {
        // Alerte l'utilisateur que la mutuelle a été trouvée (ou non)
        if (amcAMInfosResult.getResult() == eAccessResult.SUCCESS)
        {
            // Not cancelable, so the only way out is "Compléter l'attestation" with the mutuelle
            // that was found.
            AlertDialog.Builder Dialog = new AlertDialog.Builder(HomeActivity.this);
            Dialog.setTitle("Bingo !").setMessage(amcAMInfosResult.getMutuelle().GetDidSendMutuelleMessage(this)).setCancelable(false);

            Dialog.setPositiveButton("Compléter l'attestation", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ShowEditAttestationMutuelleActivity(amcAMInfosResult.getMutuelle());
                }
            });


            AlertDialog alert = Dialog.create();
            alert.show();
        }
        else
        {
            // A failure with an empty or blank error shows no dialog at all.
            if (!StringHelper.stringIsNullOrWhiteSpace(amcAMInfosResult.getError()))
            {
                AlertDialog.Builder Dialog = new AlertDialog.Builder(HomeActivity.this);
                Dialog.setTitle("Erreur").setMessage(amcAMInfosResult.getError());

                Dialog.setPositiveButton("Compléter l'attestation manuellement", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // null leaves MutuelleToEdit unassigned, for manual entry.
                        ShowEditAttestationMutuelleActivity(null);
                    }
                });


                AlertDialog alert = Dialog.create();
                alert.show();
            }
        }
    }

    private void ShowEditAttestationMutuelleActivity(Mutuelle _mutuelle)
    {
        // On affiche l'écran qui modifie le patient
        EditCustomerActivity.CustomerToEdit = selectedCustomer;
        // The customer screen is started first and the attestation screen second, so the
        // attestation appears on top with the customer screen under it.
        Intent intent = new Intent(this, EditCustomerActivity.class);
        intent.putExtra(EditCustomerActivity.AUTO_SAVE, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);

        // On affiche la complétion d'attestation pour le client
        if (_mutuelle != null)
            EditAttestationMutuelleActivity.MutuelleToEdit = _mutuelle;

        EditAttestationMutuelleActivity.DidEditMutuelleDelegate = this;
        Intent intentReturn = new Intent(this, EditAttestationMutuelleActivity.class);
        startActivity(intentReturn);
    }

    //endregion SendFlashMutuelleDelegate Methods

    //region DidEditMutuelleDelegate Methods
    @Override
    public void DidEditMutuelle(Mutuelle _mutuelle, boolean _isAttestation)
    {
        // Uses the customer kept by the flash path in didSelectCustomer.
        Mutuelle.EditMutuelle(_mutuelle, _isAttestation, selectedCustomer);
    }
    //endregion DidEditMutuelleDelegate Methods

    @Override
    protected void onRelogin() {

    }
}
