/*
 * Bit masks for Acte flags; combine with OR, test with AND.
 */
package Models.Objects;

public class ActeFlags {

	public static int NONE = 0;
    public static int ALL = 0xFF;

	public static int NIGHT_INCREASE = 0x01;
	public static int PSG = 0x02;
	public static int ENTENTE_PREALABLE = 0x04;
}
