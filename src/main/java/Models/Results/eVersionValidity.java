/*
 * Version states decoded by ordinal from the Validity integer, so this order maps each server
 * number.
 */
package Models.Results;

public enum eVersionValidity
{
	VersionValide,
	VersionEndOfLife,
	VersionDisaproved;
}
