/*
 * Wraps a copied appointment as the first item of a list section. The copy constructor supplies
 * all the appointment data; only the title is added.
 */
package Models.Objects;

/**
 * A copy of a Appointment that also starts a section of the list, under headerTitle.
 */
public class AppointmentHeader extends Appointment {

    private String headerTitle;

    public AppointmentHeader(Appointment app, String headerTitle) {
        super(app);
        this.headerTitle = headerTitle;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }
}
