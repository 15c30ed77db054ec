// Replacement for the cat.lib utility library that the code imports, which cannot be had here.
package cat.lib.errors;

/**
 * The first error of an operation, with its details.
 */
public class ErrorEx {

    private String error = null;
    private String[] details = new String[0];

    /** The error code, or null when there is none. */
    public String getError() {
        return error;
    }

    public void setError(String code, String... details) {
        error = code;
        this.details = details;
    }

    public void clearErrors() {
        error = null;
        details = new String[0];
    }
}
