/*
 * Two modes for showing customers: plain display or selection.
 */
package fr.dornebex.albusmobile;

public enum eCustomersShowMode
{
	Display,
	Selection
}
