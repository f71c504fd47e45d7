/*
 * Holds the metadata for one stored document image: its sent and sending state, and where its
 * image file and JSON file sit on disk. The folder depends on the document type in imageDataInfo.
 * Types that need treatment go under the customer's treatment folder, keyed by custKey and
 * treatKey, and all others go under the customer's scan folder. Both file names start with name.
 * Sending progress is pushed in by callers through setSendingInfo and setCurrentSentOffset and
 * turned into French status text. getImage caches a decoded Bitmap that stays in memory until
 * releaseBitmap is called.
 */
package Models.Objects;

import Exceptions.MessageException;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import fr.dornebex.albusmobile.Helpers.Base64;
import fr.dornebex.albusmobile.Helpers.DateHelper;
import fr.dornebex.albusmobile.Helpers.Helper;
import fr.dornebex.albusmobile.Helpers.StringHelper;

import java.io.File;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class PhotoInfo extends ObjectBase implements IItemHeader {

    /**
     * These keys are shared by buildFromJSONObject and toSerializedJSon, so renaming one breaks
     * reading files written before the change.
     */
    private static final String JsonKeyName = "Name";
    private static final String JsonKeySent = "Sent";
    private static final String JsonKeyImageDataInfo = "IDD";
    private static final String JsonKeyCustKey = "CustKey";
    private static final String JsonKeyTreatKey = "TreatKey";
    private static final String JsonKeyJSONVersion = "JSONVersionKey";

    private String name;
    private boolean sent;
    private ImageDataInfo imageDataInfo;
    private String custKey;
    private int jSONVersion;
    private String treatKey;
    /**
     * donePercent is read only by getSentState and currentSentOffset only by getProgressString, so
     * the two status texts are fed by different setters and can disagree.
     */
    private int donePercent, currentSentOffset;
    private boolean isSending;
    private boolean sendingError;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getIsSent() {
        return sent;
    }

    public void setIsSent(boolean sent) {
        this.sent = sent;
    }

    /**
     * When isSending is false the text is "waiting" whatever donePercent holds. Values 0 and 100
     * get fixed wording, and any other value is shown as a number: 42 gives "Envoi en cours...
     * 42%". The percent sign is appended outside String.format, so it needs no escaping.
     */
    public String getSentState(){
        if (!isSending) {
            return "En attente";
        } else if (donePercent == 0) {
            return "Envoi en cours... ";
        } else if (donePercent == 100) {
            return "Finalisation de l'envoi... ";
        } else {
            return String.format("Envoi en cours... %d", donePercent) + "%";
        }
    }

    public boolean isSendingError() {
        return sendingError;
    }

    public void setIsSendingError(boolean isSendingError) {
        this.sendingError = isSendingError;
    }

    public ImageDataInfo getImageDataInfo() {
        return imageDataInfo;
    }

    public void setImageDataInfo(ImageDataInfo imageDataInfo) {
        this.imageDataInfo = imageDataInfo;
    }

    public String getCustKey() {
        return custKey;
    }

    public void setCustKey(String custKey) {
        this.custKey = custKey;
    }

    public int getJSONVersion() {
        return jSONVersion;
    }

    public void setJSONVersion(int jSONVersion) {
        this.jSONVersion = jSONVersion;
    }

    public String getTreatKey() {
        return treatKey;
    }

    public void setTreatKey(String treatKey) {
        this.treatKey = treatKey;
    }

    /**
     * Sets the flag and the percentage together, which getSentState reads as a pair.
     */
    public void setSendingInfo(boolean isSending, int donePercent) {
        this.isSending = isSending;
        this.donePercent = donePercent;
    }

    public int getCurrentSentOffset() {
        return currentSentOffset;
    }

    public void setCurrentSentOffset(int currentSentOffset) {
        this.currentSentOffset = currentSentOffset;
    }


    public PhotoInfo() {

    }

    /**
     * Copies only name, custKey, treatKey and the imageDataInfo reference, so both objects share
     * the same ImageDataInfo instance. sent, jSONVersion, progress, the error and header flags,
     * and the cached bitmap start at their defaults.
     */
    public PhotoInfo(PhotoInfo photoInfo) {
        this.name = photoInfo.name;
        this.imageDataInfo = photoInfo.imageDataInfo;
        this.custKey = photoInfo.custKey;
        this.treatKey = photoInfo.treatKey;
    }

    /**
     * Each key is read only when present and non-null, so a missing key leaves its default (null,
     * false or 0). toSerializedJSon passes Sent and the version as text, and getBoolean and getInt
     * here depend on org.json coercing that text back. Any failure, such as a wrong type, is
     * logged and yields null, so callers must check the result.
     */
    public static PhotoInfo buildFromJSONObject(JSONObject json) {
        PhotoInfo photoInfo = new PhotoInfo();
        try {
            if (!json.isNull(JsonKeyName)) {
                photoInfo.name = json.getString(JsonKeyName);
            }
            if (!json.isNull(JsonKeySent)) {
                photoInfo.sent = json.getBoolean(JsonKeySent);
            }
            if (!json.isNull(JsonKeyImageDataInfo)) {
                photoInfo.imageDataInfo = ImageDataInfo.buildFromJSONObject(json.getJSONObject(JsonKeyImageDataInfo));
            }

            if (!json.isNull(JsonKeyCustKey)) {
                photoInfo.custKey = json.getString(JsonKeyCustKey);
            }
            if (!json.isNull(JsonKeyTreatKey)) {
                photoInfo.treatKey = json.getString(JsonKeyTreatKey);
            }
            if (!json.isNull(JsonKeyJSONVersion)) {
                photoInfo.jSONVersion = json.getInt(JsonKeyJSONVersion);
            }

            return photoInfo;

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("Erreur", String.valueOf(ex.getMessage()));
            return null;
        }
    }

    /**
     * imageDataInfo must be set before any path method is called, because both the folder and the
     * file extension come from it.
     */
    public String getImageFullPath(Context context) throws Exception {

        return getFolderPath(context) + "/" + getImageFileName();
    }

    public String getImageFileName() {
        return name + imageDataInfo.getExtension();
    }

    public String getJsonFullPath(Context context) throws Exception {

        return getFolderPath(context) + "/" + getJsonFileName();
    }

    /**
     * The JSON file sits next to the image and shares its base name: name "abc" gives "abc.json".
     */
    public String getJsonFileName() {
        return name + ".json";
    }

    public String getDescription() throws Exception {
        return getDescriptionForType(imageDataInfo.getType(), imageDataInfo.getDataDescription());
    }

    public String getDescriptionWithDate() throws Exception {
        return getDescriptionForTypeWithDate(imageDataInfo.getType(), imageDataInfo.getDataDescription(), imageDataInfo.getDate());
    }

    /**
     * The percentage is computed in double and rounded, for example an offset of 512 out of a size
     * of 2048 gives 25%. Multiplying by 100.0 rather than 100 keeps large offsets from overflowing
     * int.
     */
    public String getProgressString() {
        if (isSending) {
            return "Envoi en cours... " + Math.round((currentSentOffset * 100.0) / (double) imageDataInfo.getSize()) + "%";
        } else {
            return "En attente";
        }
    }

    /**
     * The type label is looked up through the enum's ordinal, so the order of eGedDocType must
     * match what GedDocType expects. A null or empty description is replaced by the "Pas de
     * description" fallback after the separator.
     */
    public static String getDescriptionForType(GedDocType.eGedDocType type, String dataDescription) throws Exception {

        if (StringHelper.stringIsNullOrEmpty(dataDescription)) {
            return GedDocType.getDescriptionFromEnumValue(type.ordinal()) + " - Pas de description";
        } else {
            return GedDocType.getDescriptionFromEnumValue(type.ordinal()) + " - " + dataDescription;
        }
    }

    /**
     * When DateHelper considers the date an empty FoxPro date, no date is added. Otherwise the
     * date is appended as day/month/year, the word "à", then the hour, a literal "h" and the
     * minutes.
     */
    public static String getDescriptionForTypeWithDate(GedDocType.eGedDocType type, String dataDescription, DateTime date) throws Exception {

        if (DateHelper.IsEmptyFoxProDate(date)) {
            return getDescriptionForType(type, dataDescription);
        } else {
            return getDescriptionForType(type, dataDescription) + " - " + date.toString("dd/MM/yyyy à HH'h'mm");
        }
    }

    /**
     * Scans the array in order and returns the first entry whose name equals guidFilename, or null
     * if none matches.
     */
    public static PhotoInfo getPhotoInfoForGuid(String guidFilename, PhotoInfo[] photoInfos) {
        for (PhotoInfo photoInfo : photoInfos) {
            if (photoInfo.getName().equals(guidFilename)) {
                return photoInfo;
            }
        }
        return null;
    }

    /**
     * Fields are written through putJsonParamWithKey, except imageDataInfo, which is nested under
     * its own key and left out when null; reading such a file back then leaves imageDataInfo null.
     */
    public String toSerializedJSon() throws Exception {

        JSONObject json = new JSONObject();

        putJsonParamWithKey(JsonKeyName, name, json);
        putJsonParamWithKey(JsonKeySent, String.valueOf(sent), json);
        if (imageDataInfo != null) {
            json.put(JsonKeyImageDataInfo, imageDataInfo.toSerializedJSon());
        }
        putJsonParamWithKey(JsonKeyCustKey, custKey, json);
        putJsonParamWithKey(JsonKeyTreatKey, treatKey, json);


        // Serializing also stamps version 1 on this object, so after any save or Base64 export
        // getJSONVersion returns 1.
        jSONVersion = 1;
        putJsonParamWithKey(JsonKeyJSONVersion, String.valueOf(jSONVersion), json);

        return json.toString();
    }

    /**
     * Encodes the JSON text's bytes in the platform default charset. Any failure is logged and
     * gives null.
     */
    public String toSerializedJSonBase64() {
        try {
            return Base64.encodeBytes(toSerializedJSon().getBytes());
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("Erreur", String.valueOf(ex.getMessage()));
            return null;
        }
    }

    /**
     * The document type decides the folder, so custKey, and treatKey for types that need
     * treatment, must be set first.
     */
    public String getFolderPath(Context context) throws Exception {

        if (GedDocType.getNeedTreatment(imageDataInfo.getType())) {
            return Helper.getTreatmentFolderPathForCustomer(context, getCustKey(), getTreatKey());
        } else {
            return Helper.getScanFolderPathForCustomer(context, getCustKey());
        }
    }

    public boolean imageExists(Context context) throws Exception {
        return new File(getImageFullPath(context)).exists();
    }

    /**
     * Filled lazily by getImage and cleared by releaseBitmap.
     */
    private Bitmap bitmap;

    /**
     * Decodes only when nothing is cached, so later calls return the same Bitmap even if the file
     * has changed. A missing file or a failed decode throws MessageException and leaves bitmap
     * null, so the next call tries again.
     */
    public Bitmap getImage(Context context) throws Exception {
        if (bitmap == null) {
            String ImageFullPath = getImageFullPath(context);
            if (!Helper.FileExists(context, ImageFullPath, true)) {
                throw new MessageException("Impossible de charger l'image, le fichier source n'existe pas. Nous vous remercions de prendre contact avec le support technique pour signaler l'erreur.");
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            bitmap = BitmapFactory.decodeFile(ImageFullPath, options);
            if (bitmap == null) {
                throw new MessageException("Impossible de décoder l'image. Nous vous remercions de prendre contact avec le support technique pour signaler l'erreur.");
            }
        }
        return bitmap;
    }

    /**
     * recycle frees the pixel memory. Nulling the field makes the next getImage decode afresh, and
     * any Bitmap a caller got earlier must not be drawn after this call.
     */
    public void releaseBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    /**
     * Lets a list flag this item as its header row through IItemHeader. The header text is fixed
     * and does not depend on the photo.
     */
    private boolean isHeader;

    @Override
    public boolean getIsHeader() {
        return isHeader;
    }

    public void setIsHeader(boolean _isHeader) {
        isHeader = _isHeader;
    }

    @Override
    public String getHeaderText() {
        return "Liste des transferts restants";
    }

    /**
     * Writes the output of toSerializedJSon, so saving also sets jSONVersion to 1.
     */
    public void saveJsonOnDisk(Context context) throws Exception {
        Helper.WriteInFile(context, getJsonFullPath(context), toSerializedJSon(), true, true);

    }

    /**
     * The results of File.delete are ignored, so a file that is already gone is not reported.
     */
    public void deleteFromDisk(Context context) throws Exception {
        new File(getImageFullPath(context)).delete();
        new File(getJsonFullPath(context)).delete();
    }
}
