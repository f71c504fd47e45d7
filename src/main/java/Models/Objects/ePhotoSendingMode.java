package Models.Objects;

/**
 * Defines the photo sending mode available:
 * &#64;value Allways: Photo are sent in ARD and local file both.
 * &#64;value OnDemand: User beeing asked before each sending for the destination: Send in ARD and local or local file only.
 */
public enum ePhotoSendingMode
{
	/**
	 * Declaration order fixes ordinal(): Allways is 0 and OnDemand is 1. Reordering changes both.
	 */
	Allways, OnDemand
}
