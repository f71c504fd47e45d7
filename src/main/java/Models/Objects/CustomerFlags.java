/*
 * Bit values tested against Customer.flags; each option is a separate power of two.
 */
package Models.Objects;

public class CustomerFlags {
    public static int NONE = 0;
    public static int ALL = 255;
        public static int MEMORISER_VITAL = 1;
        public static int SECURISER_FSE = 2;
        public static int HIDE_BIRTHDAY_DATE = 4;
        public static int BIRTH_DATE_EMPTY = 16;
}
