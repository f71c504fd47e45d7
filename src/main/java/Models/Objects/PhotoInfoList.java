/*
 * An ArrayList of PhotoInfo that adds lookups by PhotoInfo name, taking items off the front like a
 * queue, and conversion to DataDescription lists, optionally filtered by document type.
 */
package Models.Objects;

import java.util.ArrayList;

public class PhotoInfoList extends ArrayList<PhotoInfo> {

    private static final long serialVersionUID = 1L;

    public PhotoInfo getFirst() {
        if (size() > 0) {
            return get(0);
        } else {
            return null;
        }
    }

    /**
     * Returns null on an empty list and removes nothing in that case.
     */
    public PhotoInfo getFirstAndRemove() {
        PhotoInfo photoInfo = getFirst();
        if (photoInfo != null) {
            remove(photoInfo);
        }
        return photoInfo;
    }

    /**
     * Linear scan that returns the first match, or null. removeByName and containsByName rely on
     * it, so with duplicate names only the first entry is removed.
     */
    public PhotoInfo getByName(String name) {
        for (PhotoInfo photoInfo : this) {
            if (photoInfo.getName().equals(name)) {
                return photoInfo;
            }
        }
        return null;
    }

    public void removeByName(String name) {
        PhotoInfo photoInfo = getByName(name);
        if (photoInfo != null) {
            remove(photoInfo);
        }
    }

    public boolean containsByName(String name) {
        return getByName(name) != null;
    }

    /**
     * A null docType means no filtering, which is how getDataDescriptions returns every item.
     * Otherwise each item's imageDataInfo must be non-null, since its type is read.
     */
    public ArrayList<DataDescription> getDataDescriptionsForDocType(GedDocType.eGedDocType docType) {
        ArrayList<DataDescription> datas = new ArrayList<>();
        for (PhotoInfo photoInfo : this) {
            if (docType == null) {
                datas.add(DataDescription.buildDataDescription(photoInfo));
            } else {
                if (photoInfo.getImageDataInfo().getType() == docType) {
                    datas.add(DataDescription.buildDataDescription(photoInfo));
                }
            }
        }
        return datas;
    }

    public ArrayList<DataDescription> getDataDescriptions() {
        return getDataDescriptionsForDocType(null);
    }

}
