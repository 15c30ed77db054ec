// Replacement for the cat.lib utility library that the code imports, which cannot be had here.
package cat.lib.utils;

/**
 * Text read as numbers and booleans, with a default for what does not read.
 */
public class StringToNumber {

    public static int intValue(String s, int defaultValue) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static int intValue(String s) {
        return intValue(s, 0);
    }

    /** T/true/S/Y/1 read as true and F/false/N/0 as false, in any case. */
    public static boolean booleanValue(String s, boolean defaultValue) {
        String value = StringUtils.notNull(s).trim().toLowerCase();
        if (SetUtils.stringInArray(value, false, new String[]{"t", "true", "s", "y", "1"})) return true;
        if (SetUtils.stringInArray(value, false, new String[]{"f", "false", "n", "0"})) return false;
        return defaultValue;
    }

    public static boolean booleanValue(String s) {
        return booleanValue(s, false);
    }
}
