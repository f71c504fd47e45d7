/*
 * Client kinds, with Unknown declared first so its ordinal is 0.
 */
package fr.dornebex.albusmobile;

public enum eClientType 
{
	Unknown,
	Ard,
	AlbusAir,
}
