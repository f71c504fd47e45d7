/*
 * Integer codes that choose between updating (1) and adding (0) an observation.
 */
package Models.Objects;

public class eUpdateObservationMode
{
	public static int Update = 1;
	public static int Add = 0;
}
