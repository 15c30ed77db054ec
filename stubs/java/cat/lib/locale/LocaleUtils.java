// Replacement for the cat.lib utility library that the code imports, which cannot be had here.
package cat.lib.locale;

import java.util.Locale;

public class LocaleUtils {

    /** Two-letter language code, e.g. "ca". */
    public static String getISO1Language(Locale locale) {
        return locale == null ? null : locale.getLanguage();
    }

    /** Two-letter country code, e.g. "ES", or "" when unknown. */
    public static String getISO1Country(Locale locale) {
        return locale == null ? null : locale.getCountry();
    }
}
