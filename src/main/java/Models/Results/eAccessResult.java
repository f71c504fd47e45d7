/*
 * Access status codes decoded by ordinal from the server's Result integer, so constant order sets
 * their meaning.
 */
package Models.Results;

public enum eAccessResult
{
	SUCCESS,
	MAINTENANCE,
	LOGIN_REQUIRED,
	SERVER_ERROR,
	REDIRECT, ALBUS_ACCOUNT_NOT_VALIDATED
}
