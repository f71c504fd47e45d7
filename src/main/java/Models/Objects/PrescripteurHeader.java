/*
 * Wraps a copied prescripteur as the first item of a list section. The copy constructor supplies
 * all the data; only the title is added.
 */
package Models.Objects;

/**
 * A copy of a Prescripteur that also starts a section of the list, under headerTitle.
 */
public class PrescripteurHeader extends Prescripteur {

    private String headerTitle;

    public PrescripteurHeader(Prescripteur prescripteur, String headerTitle) {
        super(prescripteur);
        this.headerTitle = headerTitle;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }
}
