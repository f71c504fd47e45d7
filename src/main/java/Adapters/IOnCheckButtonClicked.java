/*
 * Callback that hands its listener the Appointment whose check button was clicked.
 */
package Adapters;

import Models.Objects.Appointment;

public interface IOnCheckButtonClicked {
    public void OnCheckButtonClicked(Appointment a);
}
