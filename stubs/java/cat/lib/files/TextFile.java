// Replacement for the cat.lib utility library that the code imports, which cannot be had here.
package cat.lib.files;

import cat.lib.errors.ErrorEx;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a text stream line by line.
 */
public class TextFile {

    private BufferedReader reader = null;

    public void reset(InputStream in, String charset, ErrorEx error) {
        close(error);
        if (in == null) {
            error.setError("FILE_NOT_FOUND", "DESCRIPTION: no stream");
            return;
        }
        try {
            reader = new BufferedReader(new InputStreamReader(in, charset));
        } catch (IOException e) {
            error.setError("CHARSET_ERROR", "EXCEPTION: " + e.getMessage());
        }
    }

    /** The next line, or null at the end or on an error. */
    public String readLine(ErrorEx error) {
        try {
            return reader == null ? null : reader.readLine();
        } catch (IOException e) {
            error.setError("READ_ERROR", "EXCEPTION: " + e.getMessage());
            return null;
        }
    }

    public String readLine() {
        return readLine(new ErrorEx());
    }

    public void close(ErrorEx error) {
        try {
            if (reader != null) reader.close();
        } catch (IOException e) {
            error.setError("CLOSE_ERROR", "EXCEPTION: " + e.getMessage());
        }
        reader = null;
    }
}
