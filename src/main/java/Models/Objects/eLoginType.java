/*
 * Final integer codes for login kinds; 2 is unassigned, and Unknown is 4.
 */
package Models.Objects;

public class eLoginType
{
	public static final int ARD = 0;
	public static final int ToolBox = 1;
	public static final int AlbusAir = 3;
	public static final int Unknown = 4;
}
