/*
 * Update outcomes decoded by ordinal from QueryResult, so their order fixes what each number
 * means.
 */
package Models.Results;

public enum eUpdateResult
{
	SUCCESS,
	ALREADYLOCKED,
	NOTFOUND,
	SERVERDATACHANGED;
}
