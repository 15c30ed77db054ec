// Replacement for the cat.lib utility library that the code imports, which cannot be had here.
package cat.lib.utils;

import cat.lib.errors.ErrorEx;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class StreamUtils {

    /** Reads the whole stream; null with the error set when it fails. */
    public static String inputStreamToString(InputStream in, String charset, ErrorEx error) {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            input.transferTo(out);
            return out.toString(charset);
        } catch (Exception e) {
            error.setError("READ_ERROR", "EXCEPTION: " + e.getMessage());
            return null;
        }
    }
}
