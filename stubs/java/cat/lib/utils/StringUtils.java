// Replacement for the cat.lib utility library that the code imports, which cannot be had here.
package cat.lib.utils;

/**
 * The string helpers it calls. Every method is null-safe. The boolean of equals, stringPos and
 * substString means "case sensitive".
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static String notNull(String s) {
        return s == null ? "" : s;
    }

    public static String notEmpty(String s, String defaultValue) {
        return isEmpty(s) ? defaultValue : s;
    }

    public static String toLowerCase(String s) {
        return s == null ? null : s.toLowerCase();
    }

    public static String noSpaces(String s) {
        return s == null ? null : s.replace(" ", "");
    }

    /** At most len characters from the start. */
    public static String copy(String s, int len) {
        return copy(s, 0, len);
    }

    /** At most len characters from start; never throws, a null text gives "". */
    public static String copy(String s, int start, int len) {
        s = notNull(s);
        int from = Math.max(0, Math.min(start, s.length()));
        int to = Math.max(from, Math.min(s.length(), from + Math.max(0, len)));
        return s.substring(from, to);
    }

    /** The index-th field of s split by separator, or "" when there is none. */
    public static String getParam(String s, char separator, int index) {
        String[] fields = notNull(s).split(java.util.regex.Pattern.quote(String.valueOf(separator)), -1);
        return index >= 0 && index < fields.length ? fields[index] : "";
    }

    public static boolean equals(String a, String b, boolean caseSensitive) {
        if (a == null || b == null) return a == b;
        return caseSensitive ? a.equals(b) : a.equalsIgnoreCase(b);
    }

    /** Position of find in s from start, or -1. */
    public static int stringPos(String s, String find, int start, boolean caseSensitive) {
        if (s == null || find == null) return -1;
        if (!caseSensitive) {
            s = s.toLowerCase();
            find = find.toLowerCase();
        }
        return s.indexOf(find, Math.max(0, start));
    }

    /** Replaces find from start: every occurrence when mode is 1, else the first one. */
    public static String substString(String s, String find, String replacement, byte mode, int start, boolean caseSensitive) {
        if (s == null || isEmpty(find)) return s;
        replacement = notNull(replacement);
        StringBuilder res = new StringBuilder(s.substring(0, Math.min(Math.max(0, start), s.length())));
        int pos = res.length();
        int found;
        while ((found = stringPos(s, find, pos, caseSensitive)) != -1) {
            res.append(s, pos, found).append(replacement);
            pos = found + find.length();
            if (mode != 1) break;
        }
        return res.append(s.substring(pos)).toString();
    }

    public static String substString(String s, String find, String replacement, byte mode, int start) {
        return substString(s, find, replacement, mode, start, true);
    }

    public static String fillLeftZeros(String s, int width) {
        StringBuilder res = new StringBuilder(notNull(s));
        while (res.length() < width) res.insert(0, '0');
        return res.toString();
    }
}
