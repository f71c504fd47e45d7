/*
 * Final integer codes for eKMType values, with 0 as Unknoww.
 */
package Models.Objects;

public class eKMType
{
	public static final int Unknoww = 0;
	public static final int KMP = 1;
	public static final int KMM = 2;
	public static final int KMS = 3;
}
