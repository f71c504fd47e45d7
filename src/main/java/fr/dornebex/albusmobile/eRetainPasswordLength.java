/*
 * Choices for how long a password is kept, ordered from never to always.
 */
package fr.dornebex.albusmobile;

public enum eRetainPasswordLength 
{
	Never,
	OneHour,
	FourHours,
	TwelveHours,
	Always
}
