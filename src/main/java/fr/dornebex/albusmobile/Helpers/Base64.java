/*
 * Wraps the platform encoder for callers that need the encoded text on one line.
 */
package fr.dornebex.albusmobile.Helpers;

public class Base64
{
	/**
	 * Standard Base64 with padding and no line breaks.
	 */
	public static String encodeBytes(byte[] source)
	{
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
