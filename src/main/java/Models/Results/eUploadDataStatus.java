/*
 * Upload statuses decoded by ordinal from Status; reordering them changes what each server number
 * means.
 */
package Models.Results;

public enum eUploadDataStatus
{
	Success,
	Completed,
	InvalidOffset,
	InvalidSize,
	InvalidMd5,
	InvalidGlobalMd5,
	InsertError
}
