// Stand-in for the game's records server and the MyPubli ad servers, which cannot be had here.
package standin;

import cat.lib.cript.CriptUtils;
import cat.lib.errors.ErrorEx;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the game's records server (scores.example/recordsweb2) and the MyPubli ad servers
 * (server1|2|3.example/publicitat2), which cannot be had here. It answers what the app asks from
 * what it is sent: records kept in memory, the app config below (a test may change it), the
 * banner, its image, clicks and the interstitial page. stubs/hosts points the names at
 * 127.0.0.2 and stubs/standin.p12 is its key, trusted by the app's JVM (see pom.xml).
 */
public class StandInServer {

    /** The ad servers' config for getApp and the banner; tests may change it. */
    public static String publiNetwork;
    public static String newPackage;
    public static int versio;
    public static String variables;
    public static String banner;
    /** Milliseconds each records answer waits, to show the app while it loads. */
    public static int recordsDelay;
    /** Host names that answer 503, as if offline. */
    public static final Set<String> down = Collections.synchronizedSet(new java.util.HashSet<>());
    /** "host path" of every request, and the parameters of every banner click. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    public static final List<Map<String, String>> clicks = Collections.synchronizedList(new ArrayList<>());

    private static final Map<String, Map<String, Entry>> RECORDS = new HashMap<>();
    private static HttpsServer server = null;

    static class Entry {
        int posicio;
        String nom;
        long punts;
        String idUser;
        String idGame;
    }

    /** Starts it once; the tests reset what it holds. */
    public static synchronized void start() throws Exception {
        if (server != null) return;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.2", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StandInServer::handle);
        server.start();
    }

    public static synchronized void reset() {
        publiNetwork = "mypubli::mypubli:";
        newPackage = null;
        versio = 0;
        variables = "popup=mypubli\npopupCounter=1";
        banner = "banner.png|url:games.example/apps|7";
        recordsDelay = 0;
        down.clear();
        requests.clear();
        clicks.clear();
        synchronized (RECORDS) {
            RECORDS.clear();
        }
    }

    /** A record already on the server, as another player's addRecord leaves it. */
    public static void seed(String game, String idUser, String nom, long punts) {
        synchronized (RECORDS) {
            Entry entry = RECORDS.computeIfAbsent(game, k -> new HashMap<>()).computeIfAbsent(idUser, k -> new Entry());
            entry.idUser = idUser;
            entry.idGame = game;
            entry.nom = nom;
            entry.punts = punts;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
        String path = ex.getRequestURI().getPath();
        requests.add(host + " " + path);
        Map<String, String> p = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        p.putAll(form(ex.getRequestURI().getRawQuery()));
        if (down.contains(host)) {
            answer(ex, 503, "text/plain", new byte[0]);
        } else if (path.equals("/recordsweb2/apis")) {
            records(ex, p);
        } else if (path.equals("/publicitat2/apis") && "getApp".equals(p.get("action"))) {
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("publiNetwork", publiNetwork);
            t.put("package", newPackage);
            t.put("versio", versio);
            t.put("variables", variables);
            answer(ex, 200, "application/json", new Gson().toJson(t).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/publicitat2/PublicitatConnector")) {
            answer(ex, 200, "text/plain", banner.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/publicitat2/thumbals/")) {
            BufferedImage image = new BufferedImage(320, 50, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 320; x++) for (int y = 0; y < 50; y++) image.setRGB(x, y, 0xff8020);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            answer(ex, 200, "image/png", png.toByteArray());
        } else if (path.equals("/publicitat2/click")) {
            clicks.add(p);
            answer(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/publicitat2/interstitial")) {
            String page = "<html><body><h1>Example Studio</h1><p>type " + p.get("type") + " " + p.get("package") + "</p>"
                + "<a href=\"url:games.example/apps\">More games</a> <a href=\"package:com.example.other\">Get it</a>"
                + " <a href=\"action:close\">Close</a></body></html>";
            answer(ex, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
        } else {
            answer(ex, 404, "text/plain", new byte[0]);
        }
    }

    /** getRecords and addRecord: each user's best entry per game, the best "rows" listed. */
    private static void records(HttpExchange ex, Map<String, String> p) throws IOException {
        try {
            Thread.sleep(recordsDelay);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        synchronized (RECORDS) {
            Map<String, Entry> game = RECORDS.computeIfAbsent(p.get("game"), k -> new HashMap<>());
            Entry own = null;
            if ("addRecord".equals(p.get("action"))) {
                String score = CriptUtils.bookDecript(p.get("sco"), new ErrorEx());
                if (score == null || !CriptUtils.md5Cript(score).equals(p.get("crc"))) {
                    answer(ex, 403, "text/plain", "bad crc".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                own = game.computeIfAbsent(p.get("idUser"), k -> new Entry());
                own.idUser = p.get("idUser");
                own.idGame = p.get("game");
                own.nom = p.get("name");
                own.punts = Math.max(own.punts, Long.parseLong(score));
            }
            List<Entry> all = new ArrayList<>(game.values());
            all.sort((a, b) -> Long.compare(b.punts, a.punts));
            for (int i = 0; i < all.size(); i++) all.get(i).posicio = i + 1;
            answer.put("api", "recordsweb2");
            answer.put("result", "OK");
            answer.put("records", all.subList(0, Math.min(all.size(), Integer.parseInt(p.getOrDefault("rows", "20")))));
            answer.put("record", own);
        }
        answer(ex, 200, "application/json", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(String body) {
        Map<String, String> res = new HashMap<>();
        if (body == null || body.isEmpty()) return res;
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            res.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return res;
    }

    private static void answer(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
