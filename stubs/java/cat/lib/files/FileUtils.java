// Replacement for the cat.lib utility library that the code imports, which cannot be had here.
package cat.lib.files;

public class FileUtils {

    /** folder and name joined by one "/"; null when there is no folder. */
    public static String concatFolder(String folder, String name) {
        if (folder == null) return null;
        String end = name == null ? "" : name.replaceFirst("^/+", "");
        return folder.replaceFirst("/+$", "") + "/" + end;
    }
}
