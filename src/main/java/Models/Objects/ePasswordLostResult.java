/*
 * Integer outcome codes of a lost-password request, from Success (1) to Error (5).
 */
package Models.Objects;

public class ePasswordLostResult
{
	public static int Success = 1;
	public static int InvalidInput = 2;
	public static int EmailNotRegistered = 3;
	public static int ArdAccount = 4;
	public static int Error = 5;
}
