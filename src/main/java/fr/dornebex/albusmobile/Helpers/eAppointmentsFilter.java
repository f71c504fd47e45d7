/*
 * Agenda filter choices that PreferenceHelper persists by constant name, so renaming a constant
 * breaks saved values.
 */
package fr.dornebex.albusmobile.Helpers;

public enum eAppointmentsFilter {
    ShowAll,
    ShowVisibles,
    ShowHidden
}
