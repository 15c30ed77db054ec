// Replacement for the cat.lib utility library that the code imports, which cannot be had here.
package cat.lib.tcpIP;

import cat.lib.errors.ErrorEx;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

/**
 * HTTP requests over HttpURLConnection. Failures go into the ErrorEx and never throw; the session
 * id travels as a cookie.
 */
public class HttpUtils {

    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;

    /**
     * Opens url with GET (0, params after "?") or POST (1, params as a form body) and sends the
     * request; no caller sends extra headers. Null when the url is null or malformed; the answer is
     * read by getInputStream.
     */
    public static HttpURLConnection requestUrlConnection(String url, int method, String params, Map headers, String sessionId, int timeout, ErrorEx error) {
        HttpURLConnection connection = null;
        try {
            boolean post = method == METHOD_POST;
            String fullUrl = !post && params != null && params.length() > 0 ? url + "?" + params : url;
            connection = (HttpURLConnection) new URL(fullUrl).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod(post ? "POST" : "GET");
            if (sessionId != null) connection.setRequestProperty("Cookie", sessionId);
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write((params == null ? "" : params).getBytes(StandardCharsets.UTF_8));
                }
            } else {
                connection.connect();
            }
        } catch (Exception e) {
            error.setError("CONNECTION_ERROR", "URL: " + url, "EXCEPTION: " + e.getMessage());
        }
        return connection;
    }

    /** key=value pairs joined by "&", URL-encoded. */
    public static String encodeParams(Map params) {
        StringBuilder res = new StringBuilder();
        for (Iterator it = params.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry param = (Map.Entry) it.next();
            if (res.length() > 0) res.append('&');
            res.append(URLEncoder.encode(String.valueOf(param.getKey()), StandardCharsets.UTF_8)).append('=')
               .append(URLEncoder.encode(String.valueOf(param.getValue()), StandardCharsets.UTF_8));
        }
        return res.toString();
    }

    /** The cookie the server set, or null. */
    public static String getSessionId(HttpURLConnection connection) {
        try {
            String cookie = connection.getHeaderField("Set-Cookie");
            return cookie == null ? null : cookie.split(";")[0];
        } catch (Exception e) {
            return null;
        }
    }

    /** The answer's body; null with the error set when there is no answer or it is not 200. */
    public static InputStream getInputStream(HttpURLConnection connection, String url, ErrorEx error) {
        if (connection == null) {
            error.setError("CONNECTION_ERROR", "URL: " + url);
            return null;
        }
        try {
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) return connection.getInputStream();
            error.setError("HTTP_ERROR", "URL: " + url, "CODE: " + status);
        } catch (Exception e) {
            error.setError("CONNECTION_ERROR", "URL: " + url, "EXCEPTION: " + e.getMessage());
        }
        return null;
    }

    public static void disconnect(HttpURLConnection connection, ErrorEx error) {
        if (connection != null) connection.disconnect();
    }
}
