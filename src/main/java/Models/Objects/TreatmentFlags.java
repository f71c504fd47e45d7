/*
 * Bit values for Treatment.flags, combined with OR and tested with AND.
 */
package Models.Objects;

public class TreatmentFlags {
    public static int ALL = 255;
    public static int NONE = 0;
    public static int TO_RENEW = 1;
    public static int WARNING_MESSAGE = 1 << 1;

}
