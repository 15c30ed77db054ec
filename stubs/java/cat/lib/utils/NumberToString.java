// Replacement for the cat.lib utility library that the code imports, which cannot be had here.
package cat.lib.utils;

import java.util.Locale;

/**
 * Numbers and booleans as text.
 */
public class NumberToString {

    public static String toString(int value) {
        return Integer.toString(value);
    }

    /** Zero padded to digits. */
    public static String toString(int value, int digits) {
        return StringUtils.fillLeftZeros(Integer.toString(value), digits);
    }

    /** With a dot and the given decimals, e.g. "123.45". */
    public static String toNumber(double value, int decimals) {
        return String.format(Locale.ROOT, "%." + decimals + "f", value);
    }

    /** "T" or "F", as StringToNumber.booleanValue reads them. */
    public static String toStringTrueFalse(boolean value) {
        return value ? "T" : "F";
    }
}
