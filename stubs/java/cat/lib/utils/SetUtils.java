// Replacement for the cat.lib utility library that the code imports, which cannot be had here.
package cat.lib.utils;

public class SetUtils {

    public static boolean stringInArray(String s, boolean ignoreCase, String[] array) {
        for (String item : array) {
            if (StringUtils.equals(s, item, !ignoreCase)) return true;
        }
        return false;
    }
}
