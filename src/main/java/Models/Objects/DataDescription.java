/*
 * Holds a stored document's id, description, extension, type and date. It converts between JSON,
 * read by buildFromJSONObject, and a PhotoInfo with a nested ImageDataInfo, handled by the
 * constructor, buildDataDescription and buildPhotoInfo. The PhotoInfo name maps to the guid in
 * both directions. Dates read from JSON use the "ddMMyyyyHHmm" pattern.
 */
package Models.Objects;

import android.util.Log;

import Models.Objects.GedDocType.eGedDocType;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

public class DataDescription {

    private static final String JsonKeyGuid = "Id";
    private static final String JsonKeyDescription = "Description";
    private static final String JsonKeyExtension = "Extension";
    private static final String JsonKeyType = "Type";
    private static final String JsonKeyDate = "Date";

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getDataDescription() {
        return dataDescription;
    }

    public void setDataDescription(String dataDescription) {
        this.dataDescription = dataDescription;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public eGedDocType getType() {
        return type;
    }

    public void setType(eGedDocType type) {
        this.type = type;
    }

    public DateTime getDate() {
        return date;
    }

    public void setDate(DateTime date) {
        this.date = date;
    }

    private String guid;
    private String dataDescription;
    private String extension;
    private eGedDocType type;
    private DateTime date;

    public DataDescription (PhotoInfo info){
        guid = info.getName();
        dataDescription = info.getImageDataInfo().getDataDescription();
        extension = info.getImageDataInfo().getExtension();
        type = info.getImageDataInfo().getType();
        // The date is shared with the ImageDataInfo, as a DateTime cannot change; a missing date
        // stays null.
        date = info.getImageDataInfo().getDate();
    }

    public DataDescription(){

    }

    /**
     * Fields whose keys are missing or null stay null. Type is read as an ordinal into
     * eGedDocType, so 1 gives Prescription; a number outside 0 to 7 throws. Any exception is
     * logged and makes the method return null.
     */
    public static DataDescription buildFromJSONObject(JSONObject jdata) {

        DataDescription data = new DataDescription();
        try {
            // Extraction des données
            if (!jdata.isNull(JsonKeyGuid)) {
                data.guid = jdata.getString(JsonKeyGuid);
            }
            if (!jdata.isNull(JsonKeyDescription)) {
                data.dataDescription = jdata.getString(JsonKeyDescription);
            }
            if(!jdata.isNull(JsonKeyExtension)){
                data.extension = jdata.getString(JsonKeyExtension);
            }
            if (!jdata.isNull(JsonKeyType)) {
                data.type = eGedDocType.values()[jdata.getInt(JsonKeyType)];
            }

            DateTimeFormatter dtf = DateTimeFormat.forPattern("ddMMyyyyHHmm");

            if (!jdata.isNull(JsonKeyDate)) {
                data.date = DateTime.parse(jdata.getString(JsonKeyDate), dtf);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Erreur", String.valueOf(e.getMessage()));
            return null;
        }

        return data;

    }

    /**
     * Joins guid and extension with nothing between them, so any dot must be part of the
     * extension; for example, "abc" and ".jpg" give "abc.jpg".
     */
    public String getImageFileName(){
        return  getGuid() + getExtension();
    }

    /**
     * The PhotoInfo takes its name from the guid, and the fields are copied into a new
     * ImageDataInfo. The link id is custKey for Customer-owned data and treatKey for
     * Treatment-owned data, passed on even if null. Any other owner throws before anything is
     * returned. treatKey is set on the PhotoInfo only when it is not null.
     */
    public PhotoInfo buildPhotoInfo(String custKey, String treatKey, eDataOwner dataOwner) throws Exception {
        PhotoInfo p = new PhotoInfo();
        p.setName(guid);
        p.setCustKey(custKey);
        if(treatKey !=null){
            p.setTreatKey(treatKey);
        }

        ImageDataInfo info = new ImageDataInfo();

        info.setExtension(extension);
        info.setType(type);
        // L'id lié en fonction du type
        if (dataOwner == eDataOwner.Customer) {
            // Par rapport au patient
            info.setLinkId(custKey);
        } else if (dataOwner == eDataOwner.Treatment) {
            // Par rapport à la prescription
            info.setLinkId(treatKey);
        } else {
            throw new Exception("La valeur de l'enum n'est pas implémentée (eDataOwner) : " + dataOwner);
        }
        info.setDataDescription(dataDescription);
        info.setClientId(custKey);
        info.setDate(date);

        p.setImageDataInfo(info);

        return p;
    }

    /**
     * Same mapping as the PhotoInfo constructor, done through the setters.
     */
    public static DataDescription buildDataDescription(PhotoInfo ph) {

        DataDescription data = new DataDescription();

        data.setGuid(ph.getName());
        data.setDataDescription(ph.getImageDataInfo().getDataDescription());
        data.setExtension(ph.getImageDataInfo().getExtension());
        data.setType(ph.getImageDataInfo().getType());
        data.setDate(ph.getImageDataInfo().getDate());

        return data;
    }

}
