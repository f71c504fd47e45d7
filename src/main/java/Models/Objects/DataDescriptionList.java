/*
 * ArrayList of DataDescription with a lookup by guid.
 */
package Models.Objects;

import java.util.ArrayList;

public class DataDescriptionList extends ArrayList<DataDescription> {

    /**
     * Scans elements in order, comparing each guid to photoId with equals, and stops at the first
     * match; an empty list gives false.
     */
    public boolean ContainsById(String photoId) {
        for (DataDescription p : this) {
            if (p.getGuid().equals(photoId)) {
                return true;
            }
        }
        return false;
    }

    private static final long serialVersionUID = 1L;

    public DataDescriptionList(ArrayList<DataDescription> pList) {
        this.addAll(pList);
    }

    public DataDescriptionList() {

    }
}
