/*
 * Lists the GED document types as an enum and maps each one to a display text, a data owner and
 * whether a treatment is needed. The texts sit in DESCRIPTIONS in enum order.
 * getDescriptionFromEnumValue and getGedDescriptionFromTypes go from ordinal to text, while
 * getEnumValueFromDescription goes from text back to enum. DSI and the first constant have a text
 * but no owner or treatment rule.
 */
package Models.Objects;

import Exceptions.EnumException;

import java.util.ArrayList;

public class GedDocType {

    /**
     * Ordinals matter: DataDescription reads the type as an ordinal, and the first constant fills
     * 0 so that Prescription is 1. Reordering would change which type a given JSON number stands
     * for.
     */
    public enum eGedDocType {
        ToOneIndexTheEnum,
        Prescription,
        AttestationAMO,
        AttestationAMC,
        DEP,
        DSI,
        Photo,
        Temporaire
    }

    //eGedDocType 0
    public static final String DOCTYPE_ToOneIndexTheEnum = "ToOneIndexTheEnum";
    //eGedDocType 1
    public static final String DOCTYPE_Prescription = "Prescription";
    //eGedDocType 2
    public static final String DOCTYPE_AttestationAMO = "Attestation AMO";
    //eGedDocType 3
    public static final String DOCTYPE_AttestationAMC = "Attestation AMC";
    //eGedDocType 4
    public static final String DOCTYPE_DEP = "Demande d'entente préalable";
    //eGedDocType 5
    public static final String DOCTYPE_DSI = "DSI";
    //eGedDocType 6
    public static final String DOCTYPE_Photo = "Photo";
    //eGedDocType 7
    public static final String DOCTYPE_Temporaire = "Temporaire";

    /**
     * Indexed by ordinal, so it must keep the exact order and length of the enum.
     */
    private static final String[] DESCRIPTIONS = {DOCTYPE_ToOneIndexTheEnum, DOCTYPE_Prescription, DOCTYPE_AttestationAMO, DOCTYPE_AttestationAMC, DOCTYPE_DEP, DOCTYPE_DSI, DOCTYPE_Photo, DOCTYPE_Temporaire};

    /**
     * The order here differs from the enum: AMO, AMC, Prescription, DEP, Photo, then Temporaire
     * only when requested; DSI is never offered.
     */
    public static String[] getGedDescriptionForCustomer(boolean includeTemporaire) {
        ArrayList<String> itemsList = new ArrayList<>();
        itemsList.add(DOCTYPE_AttestationAMO);
        itemsList.add(DOCTYPE_AttestationAMC);
        itemsList.add(DOCTYPE_Prescription);
        itemsList.add(DOCTYPE_DEP);
        itemsList.add(DOCTYPE_Photo);
        if(includeTemporaire){
            itemsList.add(DOCTYPE_Temporaire);
        }
        return itemsList.toArray(new String[itemsList.size()]);
    }

    /**
     * Maps each type to its text by ordinal, keeping the input order.
     */
    public static String[] getGedDescriptionFromTypes(ArrayList<eGedDocType> types) throws Exception {
        ArrayList<String> itemsList = new ArrayList<>();
        for (eGedDocType type : types) {
            itemsList.add(GedDocType.getDescriptionFromEnumValue(type.ordinal()));
        }
        return itemsList.toArray(new String[itemsList.size()]);
    }

    /**
     * DSI, the first constant and null match neither test and throw EnumException.
     */
    public static boolean getNeedTreatment(eGedDocType type) throws Exception {
        if (type == eGedDocType.AttestationAMO || type == eGedDocType.AttestationAMC || type == eGedDocType.Temporaire) {
            return false;
        } else if (type == eGedDocType.DEP || type == eGedDocType.Prescription || type == eGedDocType.Photo) {
            return true;
        }

        throw new EnumException(type);
    }

    /**
     * The same three types for which getNeedTreatment returns true.
     */
    public static String[] getGedDescriptionForTreatment() {
        ArrayList<String> itemsList = new ArrayList<>();
        itemsList.add(DOCTYPE_Prescription);
        itemsList.add(DOCTYPE_DEP);
        itemsList.add(DOCTYPE_Photo);
        return itemsList.toArray(new String[itemsList.size()]);
    }


    /**
     * Exact, case-sensitive matching; the first constant's text has no branch, so that text and
     * any unknown text throw.
     */
    public static eGedDocType getEnumValueFromDescription(String description) throws Exception {
        if (DOCTYPE_Prescription.equals(description)) {
            return eGedDocType.Prescription;
        } else if (DOCTYPE_AttestationAMO.equals(description)) {
            return eGedDocType.AttestationAMO;
        } else if (DOCTYPE_AttestationAMC.equals(description)) {
            return eGedDocType.AttestationAMC;
        } else if (DOCTYPE_DEP.equals(description)) {
            return eGedDocType.DEP;
        } else if (DOCTYPE_DSI.equals(description)) {
            return eGedDocType.DSI;
        } else if (DOCTYPE_Photo.equals(description)) {
            return eGedDocType.Photo;
        } else if (DOCTYPE_Temporaire.equals(description)) {
            return eGedDocType.Temporaire;
        }

        throw new Exception("La valeur n'est pas gérée");
    }

    /**
     * The index must be between 0 and 7; anything else throws ArrayIndexOutOfBoundsException.
     */
    public static String getDescriptionFromEnumValue(int index) throws Exception {
        return DESCRIPTIONS[index];
    }

    /**
     * Matches getNeedTreatment: types needing a treatment belong to Treatment and the others to
     * Customer, while DSI and the first constant throw.
     */
    public static eDataOwner getDataOwnerForGedType(eGedDocType gedDocType) throws EnumException {
        if (gedDocType == eGedDocType.AttestationAMC || gedDocType == eGedDocType.AttestationAMO || gedDocType == eGedDocType.Temporaire) {
            return eDataOwner.Customer;
        } else if (gedDocType == eGedDocType.Prescription || gedDocType == eGedDocType.DEP || gedDocType == eGedDocType.Photo) {
            return eDataOwner.Treatment;
        }

        throw new EnumException(gedDocType);
    }
}
