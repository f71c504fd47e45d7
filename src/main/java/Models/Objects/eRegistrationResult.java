/*
 * Integer outcome codes of a registration request, from Success (1) to Error (4).
 */
package Models.Objects;

public class eRegistrationResult
{
	public static int Success = 1;
	public static int InvalidInput = 2;
	public static int LoginAlreadyUsed = 3;
	public static int Error = 4;
}
