/*
 * Wraps a copied tarif as the first item of a list section. The copy constructor supplies the
 * data; only the title is added.
 */
package Models.Objects;

/**
 * A copy of a Tarif that also starts a section of the list, under headerTitle.
 */
public class TarifHeader extends Tarif {

    private String headerTitle;

    public TarifHeader(Tarif tarif, String headerTitle) {
        super(tarif);
        this.headerTitle = headerTitle;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }
}
