/*
 * Wraps a copied customer as the first item of a list section. The copy constructor supplies the
 * data; only the title is added.
 */
package Models.Objects;

/**
 * A copy of a Customer that also starts a section of the list, under headerTitle.
 */
public class CustomerHeader extends Customer {

    private String headerTitle;

    public CustomerHeader(Customer customer, String headerTitle) {
        super(customer);
        this.headerTitle = headerTitle;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }
}
