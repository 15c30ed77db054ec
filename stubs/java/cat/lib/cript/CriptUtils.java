// Replacement for the cat.lib utility library that the code imports, which cannot be had here.
package cat.lib.cript;

import cat.lib.errors.ErrorEx;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * bookCript is a reversible encoding: each byte of the text is added to the byte at the same place
 * of a book text, and written as two hex digits; the records stand-in reads it back with
 * bookDecript.
 */
public class CriptUtils {

    private static final byte[] BOOK = "En un lloc de la Manxa, del qual no vull recordar el nom".getBytes(StandardCharsets.UTF_8);

    public static String bookCript(String text, ErrorEx error) {
        if (text == null) {
            error.setError("CRIPT_ERROR", "DESCRIPTION: no text");
            return null;
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        StringBuilder res = new StringBuilder();
        for (int cont1 = 0; cont1 < bytes.length; cont1++) {
            res.append(String.format("%02x", (bytes[cont1] + BOOK[cont1 % BOOK.length]) & 0xff));
        }
        return res.toString();
    }

    public static String bookDecript(String cript, ErrorEx error) {
        try {
            byte[] bytes = new byte[cript.length() / 2];
            for (int cont1 = 0; cont1 < bytes.length; cont1++) {
                bytes[cont1] = (byte) (Integer.parseInt(cript.substring(cont1 * 2, cont1 * 2 + 2), 16) - BOOK[cont1 % BOOK.length]);
            }
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            error.setError("CRIPT_ERROR", "EXCEPTION: " + e.getMessage());
            return null;
        }
    }

    /** Hex MD5 of the text. */
    public static String md5Cript(String text) {
        try {
            StringBuilder res = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                res.append(String.format("%02x", b & 0xff));
            }
            return res.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
