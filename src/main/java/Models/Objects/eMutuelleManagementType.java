/*
 * Integer codes for how a mutuelle is managed; 0 means Unknow.
 */
package Models.Objects;

public class eMutuelleManagementType
{
	public static int Unknow =0;
	public static int Unique = 1;
	public static int Seprate = 2;
}
