/*
 * Static helpers for an Android app: a single shared waiting dialog and alert dialogs,
 * connectivity checks, server URL building, text and image files under a per-session cache folder,
 * preference lookups, MD5 and GUID utilities. Server URLs start from a base chosen in order: the
 * URL stored through PreferenceHelper, then serverAddress, then the default for the build flavor.
 * Most file paths go through getCabinetFolderPath, which puts the cabinet id under
 * GetSessionFolderPath. The cabinet id and login session id preferences should therefore be set
 * before the file helpers run. The class state is waitingIndicator and serverAddress, both shared
 * by every caller.
 */
package fr.dornebex.albusmobile.Helpers;

import Exceptions.EnumException;
import Exceptions.MessageException;

import Models.Objects.GedDocType;
import Models.Objects.PhotoInfo;
import Models.Objects.ePhotoSendingMode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;

import fr.dornebex.albusmobile.BuildConfig;
import fr.dornebex.albusmobile.HomeActivity;
import fr.dornebex.albusmobile.R;
import fr.dornebex.albusmobile.eClientType;
import fr.dornebex.albusmobile.eRetainPasswordLength;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.UUID;

import org.joda.time.DateTime;

/**
 * Rassemble les tâches utilitaires de l'application qui ne concernent pas l'envoi/la réception de
 * données : messages, contrôle de la connexion à internet, fichiers, dossiers et préférences.
 */
public class Helper {

    /**
     * Default base used by getServerAddress() when isConvilog is false and serverAddress is empty;
     * it ends with a slash, so path segments are appended directly.
     */
    private static String albusServerAddress = "https://remote-data.example/MobilDataServer/";
    /**
     * Default base used instead of the previous one when isConvilog is true.
     */
    private static String convilogServerAddress = "https://www.partner-portal.example/";
    /**
     * Computed once when the class loads, from the build flavor name. It selects the default
     * server, the browser pages in the subscription dialog and the text shown when GED is not
     * ready.
     */
    public static Boolean isConvilog = BuildConfig.FLAVOR.equals("convilogmobile");

    /**
     * An empty string means unset, so getServerAddress() falls back to the flavor default; it is
     * changed only through setServerAddress.
     */
    private static String serverAddress = "";

    /**
     * The only waiting dialog; null means none is showing. It must be cleared by
     * HideWaitingMessage before another one can be shown.
     */
    private static ProgressDialog waitingIndicator;

    /**
     * Affiche, sur l'activité passée en paramètre, le message d'attente avec le texte passé en
     * paramètre.
     *
     * @param _context Le <code><i>context</i></code> de l'activité qui le demande.
     * @param _message Le message à afficher.
     */
    public static void ShowWaitingMessage(Context _context, String _message) {
        // The dialog cannot be cancelled by the user unless the three-argument overload is used.
        ShowWaitingMessage(_context, _message, false);
    }

    public static void ShowWaitingMessage(Context _context, String _message, boolean _cancelable) {
        // While a dialog is already showing, the call does nothing at all, not even replace the
        // text, so a second message only appears after HideWaitingMessage.
        if (waitingIndicator == null) {
            waitingIndicator = ProgressDialog.show(_context, "", _message, true);
            waitingIndicator.setCancelable(_cancelable);
        }
    }

    public static void ShowErrorMessage(Context _context) {
        ShowMessage(_context, "Erreur",
                "Une erreur inconnue est survenue. Si le problème persiste, veuillez contacter l'assistance.");
    }

    /**
     * Builds a three-button dialog. "Ok" cancels it, and the neutral and positive buttons open a
     * product page or a migration page in the browser; both pages are chosen by isConvilog.
     * _context is final because the click listeners capture it.
     */
    public static void ShowSubscriptionAAMessage(final Context _context, String _message) {

        // The application name taken from resources labels the neutral button.
        String appName = _context.getString(R.string.app_name);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_context);

        // set title
        alertDialogBuilder.setTitle("Oups…");

        // set dialog message
        alertDialogBuilder
                .setMessage(_message)
                .setCancelable(true)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setNeutralButton("Découvrir " + appName, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String url = (isConvilog) ? "http://teletrans-vendor.example/portfolio-items/logiciel" : "http://www.vendor-site.example/logiciel-infirmier-liberal";

                        Helper.StartBrowserActivity(_context, url);
                    }
                })
                .setPositiveButton("Demander votre migration", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String url = (isConvilog) ? "http://teletrans-vendor.example/migrer-vers-connect" : "http://www.vendor-site.example/migration";

                        Helper.StartBrowserActivity(_context, url);
                    }
                });
        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
    }


    /**
     * Opens the URI in whichever activity handles ACTION_VIEW; if no activity can handle it,
     * startActivity throws ActivityNotFoundException.
     */
    public static void StartBrowserActivity(Context _context, String _uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_uri));
        _context.startActivity(intent);
    }

    /**
     * Cache l'indicateur d'attente.
     */
    public static void HideWaitingMessage() {
        if (waitingIndicator != null) {
            waitingIndicator.dismiss();
            // Resetting to null is what allows the next ShowWaitingMessage to create a new dialog.
            waitingIndicator = null;
        }
    }

    /**
     * Empties a directory depth first but keeps the directory at path itself. When listFiles
     * returns null (missing path, not a directory, or an I/O error), it returns silently. The
     * result of each delete is not checked.
     */
    public static void deleteDir(String path) {

        File dir = new File(path);
        File[] contents = dir.listFiles();
        if (contents == null) return;
        for (int i = 0; i < contents.length; i++) {
            if (contents[i].isDirectory()) {
                // The subfolder is emptied first, because File.delete does not remove a directory
                // that still has entries.
                deleteDir(contents[i].toString());
            }
            contents[i].delete();
        }
    }

    /**
     * Affiche le message envoyé en paramètre dans une AlertDialog ayant le bouton "Ok".
     *
     * @param _context La fenêtre active au moment de l'affichage.
     * @param _title   Le titre de la fenêtre
     * @param _message Le contenu du message.
     */
    public static void ShowMessage(Context _context, String _title, String _message) {
        ShowMessage(_context, _title, _message, "Ok");
    }

    public static void ShowMessage(Context _context, String _title, String _message,
                                   String _btnString) {
        final AlertDialog ad = new AlertDialog.Builder(_context).create();
        ad.setTitle(_title);
        ad.setMessage(_message);
        // A null listener means the button only dismisses the dialog.
        ad.setButton(_btnString, (DialogInterface.OnClickListener) null);

        // For an Activity, show is posted to the UI thread so callers on background threads can
        // use this method; for any other context, the dialog is shown on the calling thread.
        if (_context instanceof Activity) {
            ((Activity) _context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ad.show();
                }
            });
        } else ad.show();
    }

    public static void ShowServerReturnNullMessage(Context _context) {
        ShowMessage(_context, "Erreur du serveur",
                "Une erreur s'est produite lors de la réception des données. Merci de réessayer dans quelques instants");
    }

    /**
     * Détermine si l'appareil est connecté à internet ou s'il est en train de se connecter.
     * Fonction qui n'affiche pas de message.
     *
     * @param _context          L'activité depuis laquelle on appelle la fonction.
     * @param _acceptConnecting Set à true si l'on autorise le fait que se connecter suffise.
     * @return Connexion établie ou en cours, ou non.
     */
    public static boolean CheckInternetConnectionWithoutMessage(Context _context,
                                                                boolean _acceptConnecting) {
        // on récupère le connectivity manager
        ConnectivityManager manager =
                (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // on récupère la valeur de la connexion active
        NetworkInfo info = manager.getActiveNetworkInfo();

        // si l'on est connecté (et si le réseau n'est pas null)
        if (info != null && info.isConnected()) {
            // Any active network that reports connected counts, whatever its type.
            return true;
        }
        // sinon, si l'on est en train de se connecter et que cela suffit
        else if ((info != null) && (_acceptConnecting) &&
                info.isConnectedOrConnecting()) {
            // Reached only when the caller accepts a connection still being set up; a null active
            // network always ends at false.
            return true;
        }
        return false;
    }

    /**
     * Détermine si l'appareil est connecté à internet ou s'il est en train de se connecter. Affiche
     * le message d'erreur adéquat en l'absence de connexion.
     *
     * @param _context          L'activité depuis laquelle on appelle la fonction.
     * @param _acceptConnecting Set à true si l'on autorise le fait que se connecter suffise.
     * @return Connexion établie ou en cours, ou non.
     */
    public static boolean CheckInternetConnection(Context _context, boolean _acceptConnecting) {

        // Same check as the silent variant, but the user is told connectivity is required for the
        // whole app.
        if (CheckInternetConnectionWithoutMessage(_context, _acceptConnecting)) {
            return true;
        }
        Helper.ShowMessage(_context, "Erreur",
                "Pour utiliser l'application votre appareil doit être connecté à Internet");
        return false;
    }

    /**
     * Vérifie si l'appareil est connecté à internet. Si ce n'est pas le cas, informe l'utilisateur
     * du problème en termes moins sévères.
     *
     * @param _context          L'activité depuis laquelle on appelle la fonction.
     * @param _acceptConnecting Set à true si l'on autorise le fait que se connecter suffise.
     * @return Connecté ou pas.
     */
    public static boolean CheckInternetConnectionForFunctionnality(Context _context,
                                                                   boolean _acceptConnecting) {

        // Same check, with an informational message about this one feature instead of the error
        // wording.
        if (CheckInternetConnectionWithoutMessage(_context, _acceptConnecting)) {
            return true;
        }
        Helper.ShowMessage(_context, "Information",
                "Votre appareil doit être connecté à Internet pour pouvoir utiliser cette fonction");
        return false;
    }

    public static String GetApplicationVersion(Context _context) {
        String version = "";
        try {

            PackageInfo pi =
                    _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
            // Any failure of the package lookup is turned into "Inconnue" rather than thrown.
            version = pi.versionName;
        } catch (Exception e) {
            return "Inconnue";
        }

        return version;
    }

    public static String GetServerVersion(Context _context) {
        String version = "";

        try {
            // Read from the serverVersion string resource; GetAddressBase prefixes it with "v".
            version = _context.getString(R.string.serverVersion);
        } catch (Exception e) {
            return "Inconnue";
        }

        return version;
    }

    public static String GetVersionConnectionAddress(Context context) {
        // The version service path is not versioned, so it is appended to the raw server address
        // rather than GetAddressBase.
        return getServerAddress(context) + "Version/Version.svc/json/";
    }

    public static String GetConnectionAddress(Context context) {
        return GetConnectionAddress(context, GetAddressBase(context));
    }

    public static String GetConnectionAddress(Context context, String addressBase) {

        // addressBase ends with the version and no slash, which is why this suffix starts with
        // one.
        return addressBase + "/Authentication.svc/json/";
    }

    public static String GetRegistrationAddress(Context context) {
        // Registration, Amc and password-lost addresses use the context-free getServerAddress(),
        // so they ignore a server URL stored in preferences.
        return getServerAddress() + "Registration/";
    }

    public static String GetAmcAddress() {
        return getServerAddress() + "Amc/";
    }

    public static String GetPasswordLostAddress(Context context) {
        return GetRegistrationAddress(context) + "password_lost.aspx";
    }

    public static String GetDatasAddress(Context context) {
        return GetAddressBase(context) + "/Datas.svc/json/";
    }

    /**
     * With server address S/ and serverVersion 3, the result is S/v3, and GetDatasAddress then
     * gives S/v3/Datas.svc/json/.
     */
    public static String GetAddressBase(Context context) {
        String version = GetServerVersion(context);

        return getServerAddress(context) + "v" + version;
    }

    /**
     * serverAddress wins when non-empty; otherwise isConvilog picks one of the two defaults.
     */
    private static String getServerAddress() {
        if (serverAddress.isEmpty()) {
            if (isConvilog) {
                return convilogServerAddress;
            } else {
                return albusServerAddress;
            }
        } else {
            return serverAddress;
        }
    }

    /**
     * Passing an empty string restores the flavor default.
     */
    public static void setServerAddress(String _address) {
        serverAddress = _address;
    }

    private static String getServerAddress(Context context) {

        PreferenceHelper preferenceHelper = new PreferenceHelper(context);

        // The preference URL wins whenever it is non-null, even if empty; a new PreferenceHelper
        // is built on each call.
        return (preferenceHelper.getServeurUrl() == null) ? getServerAddress() : preferenceHelper.getServeurUrl();

    }

    /**
     * Recherche la durée de conservation du mot de passe saisie dans les préférences
     * utilisateur et la renvoie.
     *
     * @param _activity L'activité depuis laquelle on appelle la fonction.
     * @return La durée de conservation du mot de passe choisie.
     */
    public static eRetainPasswordLength AppParamsRetainPassword(Context _activity) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_activity);

        // The preference holds the enum index as text: the default "0" gives the first constant. A
        // non-numeric value throws NumberFormatException, and an index past the last constant
        // throws ArrayIndexOutOfBoundsException, so preference values must follow the enum order.
        return eRetainPasswordLength.values()[Integer.parseInt(settings
                .getString("retainPassword", "0"))];

    }

    /**
     * Écrit simplement une chaine de caractères dans un fichier texte.
     *
     * @param _activity  L'activité depuis laquelle on appelle la fonction.
     * @param _filename  Le nom du fichier texte à créer/éditer.
     * @param _text      La chaine que l'on veut écrire.
     * @param _overwrite Si oui ou non on doit écraser le contenu déjà présent.
     * @return Si l'écriture s'est bien passée.
     */
    public static boolean WriteInFile(Context _activity, String _filename, String _text,
                                      boolean _overwrite) {
        // The name is resolved inside the cabinet folder.
        return WriteInFile(_activity, _filename, _text, _overwrite, false);
    }

    public static boolean WriteInFile(Context _activity, String _filename, String _text,
                                      boolean _overwrite, boolean _isFullPath) {

        try {
            File fileToWrite;
            if (!_isFullPath) {
                // When getCabinetFolderPath returns null, File takes _filename as a relative path.
                fileToWrite = new File(Helper.getCabinetFolderPath(_activity), _filename);
            } else {
                fileToWrite = new File(_filename);
            }

            String path = fileToWrite.getAbsolutePath();
            // Existence is read before the stream opens, because opening the stream creates a
            // missing file.
            boolean _exists = fileToWrite.exists();

            // The second argument enables append mode when not overwriting; either way, a missing
            // file is created.
            FileOutputStream fl = new FileOutputStream(new File(path), !_overwrite);

            // The writer uses the platform default charset.
            OutputStreamWriter out = new OutputStreamWriter(fl);

            // When appending to an existing file, a newline goes before the text, so each call
            // adds one line: existing "a" plus "b" gives "a\nb". A new file or an overwrite gets
            // the text alone.
            if (_exists && !_overwrite) {
                out.append('\n');
                out.append(_text);
            } else {
                out.append(_text);
            }

            out.flush();
            out.close();

            return true;
        } catch (Exception e) {
            Log.d("Erreur", String.valueOf(e.getMessage()));
            return false;
        }
    }

    public static void DeleteFile(Context _activity, String _filename) {
        File fileToDelete = new File(Helper.getCabinetFolderPath(_activity), _filename);
        // A missing file is ignored, and the result of delete is not checked.
        fileToDelete.delete();
    }

    /**
     * Récupère le contenu d'un fichier texte.
     *
     * @param _activity L'activité depuis laquelle on appelle la fonction.
     * @param _filename Le nom du fichier texte à lire.
     * @return La chaine contenue dans le fichier, null si la lecture a raté.
     */
    public static String ReadInFile(Context _activity, String _filename) {
        return ReadInFile(_activity, _filename, false);
    }

    /**
     * Reads the whole file as text in the default charset, 1024 characters at a time.
     */
    public static String ReadInFile(Context _activity, String _filename, boolean _isFullPath) {

        try {

            String pathName;

            if (!_isFullPath) {
                File fileToRead = new File(Helper.getCabinetFolderPath(_activity), _filename);
                pathName = fileToRead.getAbsolutePath();

            } else {
                pathName = _filename;
            }

            File fileToRead = new File(pathName);


            FileInputStream in = new FileInputStream(fileToRead);
            InputStreamReader inputStreamReader = new InputStreamReader(in);
            StringBuffer sb = new StringBuffer();
            char[] inputBuffer = new char[1024];

            int l;
            while ((l = inputStreamReader.read(inputBuffer)) != -1) {
                // Only the first l characters are copied, so a shorter final chunk does not carry
                // over stale characters.
                String readString = String.valueOf(inputBuffer, 0, l);
                sb.append(readString);
                inputBuffer = new char[1024];
            }

            inputStreamReader.close();

            return sb.toString();
        } catch (Exception e) {
            Log.d("Erreur", String.valueOf(e.getMessage()));
            return null;
        }

    }

    public static DateTime LastAccesDate(Context _activity, String _filename) {
        File fileToRead = new File(Helper.getCabinetFolderPath(_activity), _filename);

        String pathName = fileToRead.getAbsolutePath();
        File fileTime = new File(pathName);
        // For a missing file, lastModified returns 0, so the result is the epoch instant.
        return new DateTime(fileTime.lastModified());

    }


    public static boolean FileExists(Context _activity, String _filename) {
        return FileExists(_activity, _filename, false);
    }

    public static boolean FileExists(Context _activity, String _filename, boolean _isFullPath) {
        String pathToCheck;

        if (!_isFullPath) {
            File fileToRead = new File(Helper.getCabinetFolderPath(_activity), _filename);
            pathToCheck = fileToRead.getAbsolutePath();
        } else {
            pathToCheck = _filename;
        }

        // With _isFullPath false, the name is checked inside the cabinet folder.
        return (new File(pathToCheck)).exists();
    }

    /**
     * Returns the external or internal cache directory, chosen by preference, plus a subfolder
     * named by the login session id, which is created when missing. Without a session id, it
     * returns the internal cache root even when external storage is selected.
     */
    public static String GetSessionFolderPath(Context _context) {


        PreferenceHelper preferenceHelper = new PreferenceHelper(_context);

        File cacheFolder;

        if (preferenceHelper.useExternalStorage()) {
            cacheFolder = _context.getExternalCacheDir();
        } else {
            cacheFolder = _context.getCacheDir();
        }

        File sessionFolder = null;
        String id = preferenceHelper.getLoginSessionId();

        if (id != null) {
            sessionFolder = new File(cacheFolder.getAbsolutePath(), id);

            if (!sessionFolder.exists()) {
                // mkdir creates only this last level; its result is not checked.
                sessionFolder.mkdir();
            }
        }

        if (sessionFolder == null) return _context.getCacheDir().getAbsolutePath();
        else return sessionFolder.getAbsolutePath();
    }


    //region fonction dossiers.
    public static String getCustomersFolderPath(Context _context) {
        // Not created here; the customer folder helpers below create it with mkdirs.
        return getCabinetFolderPath(_context) + "/Customers";
    }

    /**
     * Builds the session folder, a slash and the cabinet id without creating it. A null cabinet id
     * shows a dialog, prints a stack trace and returns null; the exception is thrown only so that
     * it is caught and printed just after.
     */
    public static String getCabinetFolderPath(Context _context) {
        PreferenceHelper preferenceHelper = new PreferenceHelper(_context);
        String cabinetId = preferenceHelper.getCabinetId();

        try {
            if (cabinetId == null) {
                ShowMessage(_context, "Erreur interne", "L'identifiant du cabinet ne peut être nul.");
                throw new Exception("cabinetId ne peut être nul !");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return GetSessionFolderPath(_context) + "/" + cabinetId;
    }

    public static String getCustomerPicsFolderPath(Context _context, String idClient) {

        // For idClient 42 this gives <customers>/Cust.42/Pics; mkdirs also creates any missing
        // parents.
        String folderPath = getCustomersFolderPath(_context) + "/Cust." + idClient + "/Pics";

        File theFolder = new File(folderPath);

        if (!theFolder.exists())
            theFolder.mkdirs();

        return folderPath;
    }

    public static String getCustomerTreatmentsFolderPath(Context _context, String idClient) {

        // Adds /Treatments under the customer's Pics folder.
        String folderPath = getCustomerPicsFolderPath(_context, idClient) + "/Treatments";

        File theFolder = new File(folderPath);

        if (!theFolder.exists())
            theFolder.mkdirs();

        return folderPath;
    }

    public static String getTreatmentFolderPathForCustomer(Context _context, String idClient, String idTargsys) {
        // Adds /Treatment.<idTargsys> under Treatments, so each treatment has its own folder.
        String folderPath = getCustomerTreatmentsFolderPath(_context, idClient) + "/Treatment." + idTargsys;

        File theFolder = new File(folderPath);

        if (!theFolder.exists())
            theFolder.mkdirs();

        return folderPath;
    }

    public static String getScanFolderPathForCustomer(Context _context, String idClient) {
        // The scans folder sits beside Treatments under Pics and repeats the client id:
        // Cust.42/Pics/Scans.42.
        String folderPath = getCustomerPicsFolderPath(_context, idClient) + "/Scans." + idClient;

        File theFolder = new File(folderPath);

        if (!theFolder.exists())
            theFolder.mkdirs();

        return folderPath;
    }

    public static int getDaysToConserveHistory(Context _context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
        int position = Integer.parseInt(settings.getString("conserveHistory", "0"));

        // The stored index maps "0" to 7, "1" to 14 and "2" to 31 days; any other index throws
        // ArrayIndexOutOfBoundsException.
        return new int[]{7, 14, 31}[position];
    }

    //endregion

    public static void ShowException(Exception _exception, Context _context) {
        try {
            // The error is sent to the server log before any dialog; if sending or showing throws,
            // the catch only logs it.
            AppContext.getAppContext().getServerLogModel().SendError(_context, _exception);

            // Si le message est personnalisé, on l'affiche.
            if (_exception instanceof MessageException) {
                Helper.ShowMessage(_context, "Erreur de l'application", ((MessageException) _exception).getMessage());
            }
            // Sinon... un truc bateau.
            else {
                Helper.ShowMessage(_context, "Erreur de l'application",
                        "Une erreur s'est produite lors de votre dernière action. Veuillez réessayer. Si le problème persiste vous pouvez contacter notre service d'assistance.");
            }
        } catch (Exception ex) {
            Log.e("Erreur " + _context.getString(R.string.app_name), "Une erreur s'est produite", _exception);
        }
        // Runs in every case, after either the dialog or the catch-branch log.
        Log.e("Erreur " + _context.getString(R.string.app_name), "Une erreur s'est produite", _exception);
    }

    //region MéthodesUtiles
    public static String getMd5(byte[] _bytesToMd5) throws Exception {
        // Returns the digest as lowercase hex, two characters per byte, 32 in all.
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] thedigest = md.digest(_bytesToMd5);

        StringBuffer hexString = new StringBuffer();

        for (int i = 0; i < thedigest.length; i++) {
            // & 0xff makes the byte unsigned, and adding 0x100 forces three hex digits, so
            // substring(1, 3) keeps two digits with any leading zero: 0x0a gives 10a, then 0a; -1
            // gives 255, then 1ff, then ff.
            hexString.append(Integer.toHexString(0x100 + (thedigest[i] & 0xff)).substring(1, 3));
        }

        return hexString.toString();
    }

    public static String getMd5(String _textToMd5) throws Exception {
        // The string is encoded with the platform default charset before hashing.
        byte[] bytesOfMessage = _textToMd5.getBytes();
        return getMd5(bytesOfMessage);
    }

    public static String getNewGuid() {
        return UUID.randomUUID().toString();
    }

    public static boolean isValidGuid(String _guid) {
        try {
            // Only IllegalArgumentException is caught, so a null argument is not turned into
            // false.
            UUID.fromString(_guid);
            return true;
        } catch (IllegalArgumentException exception) {
            return false;
        }
    }

    //endregion

    //region Préférences
    public static ePhotoSendingMode getPhotoSendingMode(Context _context) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);

        // Same index-as-string pattern as the other list preferences: the default "0" gives the
        // first constant, and an unknown index throws.
        int index = Integer.parseInt(settings.getString("PhotoSendingMode", "0"));
        return ePhotoSendingMode.values()[index];
    }

    //endregion

    public static Boolean isAlbuAir(Context _context) {
        PreferenceHelper preferenceHelper = new PreferenceHelper(_context);

        // True only when the stored login type equals 3.
        return preferenceHelper.getLoginType() == 3;
    }

    public static boolean checkIsGedReadyAndShowMessage( Context _context) {
        PreferenceHelper preferenceHelper = new PreferenceHelper(_context);
        // When GED is not ready, the message depends on isConvilog and the method returns false so
        // the caller can stop.
        if (preferenceHelper.isGedReady()) {
            return true;
        } else {
            if (Helper.isConvilog) {
                Helper.ShowMessage(_context, "Action impossible", "Erreur sur le serveur " + _context.getString(R.string.serverName));
            } else {
                Helper.ShowMessage(_context, "Action impossible", "Pour pouvoir utiliser cette fonctionnalité vous devez autoriser Orion Hub à passer en version 8.06.10");
            }
            return false;
        }
    }

    /**
     * Scales so the shorter side equals maxSize and the longer keeps the aspect ratio; a 3000x4000
     * image with maxSize 1000 becomes 1000x1333, and a square becomes maxSize on both sides.
     * Smaller images are enlarged the same way, and false turns off filtering.
     */
    public static Bitmap getResizedImage(Bitmap _image, int maxSize) {

        int finalWidth = maxSize;
        int finalHeight = maxSize;

        // le plus petit côté prend la taille demandée, l'autre garde les proportions
        if (_image.getHeight() > _image.getWidth()) {
            finalWidth = maxSize;
            // Multiplying by 1.0 forces floating division; integer division would turn 4000/3000
            // into 1 and lose the ratio.
            finalHeight = (int) Math.round(_image.getHeight() / (1.0 * _image.getWidth()) * maxSize);
        } else {
            finalWidth = (int) Math.round(_image.getWidth() / (1.0 * _image.getHeight()) * maxSize);
            finalHeight = maxSize;
        }

        return Bitmap.createScaledBitmap(_image, finalWidth, finalHeight, false);
    }

    public static String getPathFolderForPhotoInfo(Context _context, PhotoInfo _photoInfo, String _idPatient) throws EnumException {
        // Attestations and temporary documents go to the customer's scan folder; DEP,
        // prescriptions and photos go to the folder of the treatment named by linkId. Any other
        // type throws EnumException, and the chosen folder is created as a side effect.
        if (_photoInfo.getImageDataInfo().getType() == GedDocType.eGedDocType.AttestationAMC || _photoInfo.getImageDataInfo().getType() == GedDocType.eGedDocType.AttestationAMO || _photoInfo.getImageDataInfo().getType() == GedDocType.eGedDocType.Temporaire) {
            return getScanFolderPathForCustomer(_context, _idPatient);
        } else if (_photoInfo.getImageDataInfo().getType() == GedDocType.eGedDocType.DEP || _photoInfo.getImageDataInfo().getType() == GedDocType.eGedDocType.Prescription || _photoInfo.getImageDataInfo().getType() == GedDocType.eGedDocType.Photo) {
            return getTreatmentFolderPathForCustomer(_context, _idPatient, _photoInfo.getImageDataInfo().getLinkId());
        } else {
            throw new EnumException(_photoInfo.getImageDataInfo().getType());
        }
    }


    public static String getOrCreateFolder(Context _context, String folderName) {
        String path = getCabinetFolderPath(_context) + "/" + folderName;
        File theFolder = new File(path);
        if (!theFolder.exists()) {
            // mkdir creates only this one level, so the cabinet folder itself must already exist.
            theFolder.mkdir();
        }
        return path;
    }

    public static String getScansMadeOfflineFolderPath(Context _context) {
        return getOrCreateFolder(_context, "ScansMadeOffline");
    }

    public static String getPhotosMadeOfflineFolderPath(Context _context) {
        return getOrCreateFolder(_context, "PhotosMadeOffline");
    }


    public static String getLastModifiedDateOfFileAtPath(Context _context, String filepath) {
        // kk gives hours from 1 to 24, so the hour just after midnight shows as 24; the month and
        // day order follows the pattern, not the locale.
        String dateFormat = "dd/MM/yyyy à kk'h'mm";
        File f = new File(filepath);
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.FRENCH);
        return sdf.format(f.lastModified());
    }

    public static File[] getAllFilesAtPath(String filepath) {
        File f = new File(filepath);
        // Returns null when the path is not a readable directory.
        return f.listFiles();
    }

    public static String getPathAndFileNameFromCaptureType(Context _context, HomeActivity.eTypeCapture captureType) {

        // A random GUID name keeps captures in the same folder from overwriting each other.
        String uniqueName = "/" + getNewGuid() + ".jpg";

        switch (captureType) {
            case Scan:
                return getScansMadeOfflineFolderPath(_context) + uniqueName;
            case Photo:
                return getPhotosMadeOfflineFolderPath(_context) + uniqueName;
            // Capture types other than Scan and Photo get null, which saveBitmap rejects with a
            // message.
            default:
                return null;
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 40. The image is fully compressed in memory first, and
     * an existing file is truncated by FileOutputStream. A null bitmap or path shows a dialog,
     * logs both values and returns false.
     */
    public static boolean saveBitmap(Context _context, Bitmap _bmp, String _atPath) {

        if (_bmp == null || _atPath == null) {
            ShowMessage(_context, "Image introuvable", "Merci de réessayer avec une autre image.");
            Log.e("saveBitmap method", "_bmp et/ou _atPath ne peu(ven)t être nul(s) !\n" +
                    "_bmp = " + _bmp + "\n_atPath = " + _atPath);
            return false;
        }

        final int QUALITY_FACTOR = 40;

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        _bmp.compress(Bitmap.CompressFormat.JPEG, QUALITY_FACTOR, bytes);

        //write the bytes in file
        File f = new File(_atPath);
        try {
            f.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(f);
            fileOutputStream.write(bytes.toByteArray());
            fileOutputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static Uri getImageUri(Context _context, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // Adds the bitmap to the device gallery under the title "Title" and returns the content
        // URI of the new entry.
        String path = MediaStore.Images.Media.insertImage(_context.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    public static String getRealPathFromURI(Context _context, Uri uri) {
        Cursor cursor = _context.getContentResolver().query(uri, null, null, null, null);
        try {
            // Reads the file path from the DATA column of the first row; the cursor is closed in
            // finally on both success and exception.
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            return cursor.getString(idx);
        } finally {
            cursor.close();
        }
    }

    public static String getRealPathOfBitmap(Context _context, Bitmap _bmp) {
        // Has the side effect of adding the bitmap to the gallery before its path is looked up.
        return getRealPathFromURI(_context, getImageUri(_context, _bmp));
    }

    public static void saveImageToGallery(Context _context, String imgPath, String title) {
        try {
            // Copies the image at imgPath into the gallery; a missing file only prints a stack
            // trace.
            MediaStore.Images.Media.insertImage(_context.getContentResolver(), imgPath, title, title);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    public static eClientType getClientType() {

        // Classifies the client by substrings of serverAddress or the flavor default, not the
        // server URL stored in preferences.
        if (getServerAddress().contains("remote-data.example")) {
            return eClientType.Ard;
        } else {
            if (getServerAddress().contains("cloud-portal.example") || getServerAddress().contains("partner-portal.example")) {
                return eClientType.AlbusAir;
            } else {
                return eClientType.Unknown;
            }
        }
    }
}
