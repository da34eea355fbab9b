// Stand-in for the app's backend servers (resources §8, E1-E10): splash.example (splash messages),
// console.example (course list), learn.example (course plans), feeds.example (articles, images),
// apps.example (app languages, random category, app groups, privacy/terms pages) and
// app-backend.example (sign-up form). One HTTPS server on 127.0.0.1:443; the hosts reach it through a
// hosts file (jdk.net.hosts.file). Routes go by path (the host is ignored), answers are built at
// request time from the files in the data folder, unknown query parameters and headers are ignored.
// Usage: java StandInServer.java KEYSTORE(PKCS12) PASSWORD DATA_DIR [RECORD_DIR]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {
    static final String DEFAULT_COURSE = "violin.learning.lessons.beginners";
    static final String JSON = "application/json; charset=utf-8";
    static Path data, record;

    public static void main(String[] args) throws Exception {
        char[] password = args[1].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(args[0]))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        data = Path.of(args[2]);
        record = args.length > 3 ? Path.of(args[3]) : Path.of(args[0]).toAbsolutePath().getParent();
        Files.createDirectories(record);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StandInServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("StandInServer: https://127.0.0.1:443, data " + data.toAbsolutePath() + ", records " + record.toAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    static void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            String method = x.getRequestMethod();
            Map<String, String> q = form(x.getRequestURI().getRawQuery());
            if (method.equals("POST") && path.equals("/otherapps/videoFeeds/makeup_json.php")) {
                signup(x);
            } else if (!method.equals("GET")) {
                send(x, 404, "text/plain", "not found".getBytes());
            } else if (path.equals("/splash.php")) {                                            // E1
                send(x, 200, JSON, Files.readAllBytes(data.resolve("splash.json")));
            } else if (path.startsWith("/app-languages/") && path.length() > 15) {             // E2
                Map<?, ?> all = (Map<?, ?>) load("languages.json");
                Object list = all.containsKey(path.substring(15)) ? all.get(path.substring(15)) : all.get("default");
                send(x, 200, JSON, write(Map.of("languages", list)).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/app-console/get-learn-series-apps-list-api.php")) {      // E4
                send(x, 200, JSON, Files.readAllBytes(data.resolve("courses.json")));
            } else if (path.equals("/app-console/get-learn-series-api.php")) {               // E5
                String course = q.getOrDefault("appname", DEFAULT_COURSE);
                List<Object> plans = new ArrayList<>();
                for (Object o : (List<?>) load("plans.json")) {
                    Map<String, Object> plan = new LinkedHashMap<>((Map<String, Object>) o);
                    if (course.equals(plan.remove("course")))
                        plans.add(plan);
                }
                send(x, 200, JSON, write(Map.of("home", Map.of("plans", plans))).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/random-category.php")) {                                 // E6
                send(x, 200, JSON, Files.readAllBytes(data.resolve("categories.json")));
            } else if (path.equals("/otherapps/videoFeeds/article_json.php")) {              // E7
                List<Object> articles = new ArrayList<>((List<?>) load("articles.json"));
                String id = q.get("id");
                for (int i = 0; id != null && i < articles.size(); i++) {
                    // the app shows the list reversed: the requested article goes last, so it shows first
                    if (id.equals(String.valueOf(((Map<?, ?>) articles.get(i)).get("id")))) {
                        articles.add(articles.remove(i));
                        break;
                    }
                }
                send(x, 200, JSON, write(articles).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/apps-grouping-console/get-apps-api.php")) {              // E8
                send(x, 200, JSON, Files.readAllBytes(data.resolve("groups.json")));
            } else if (path.equals("/wellness/privacy.php") || path.equals("/wellness/terms.php")) { // E9
                String page = Files.readString(data.resolve(path.substring(10, path.length() - 4) + ".html"));
                page = page.replace("{{apptitle}}", html(q.getOrDefault("apptitle", "")));
                send(x, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("/images/[A-Za-z0-9_-]+\\.png") && Files.isRegularFile(data.resolve(path.substring(1)))) {
                send(x, 200, "image/png", Files.readAllBytes(data.resolve(path.substring(1))));
            } else {
                send(x, 404, "text/plain", "not found".getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // E10: the sign-up form (action, email, categoryRequest, newsletter, appname) becomes one JSON line.
    static void signup(HttpExchange x) throws IOException {
        Map<String, String> fields = form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        synchronized (StandInServer.class) {
            Files.writeString(record.resolve("signups.jsonl"), write(fields) + "\n", StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        send(x, 200, JSON, "{\"status\":\"ok\"}".getBytes());
    }

    static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getRequestBody().readAllBytes();
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    // Query string or form body; a repeated name keeps its last value.
    static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            m.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return m;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Object load(String name) throws IOException {
        Json j = new Json(Files.readString(data.resolve(name)));
        Object v = j.value();
        j.ws();
        if (j.i != j.s.length()) throw new IllegalArgumentException(name + ": trailing text at " + j.i);
        return v;
    }

    // Minimal JSON reader: objects -> LinkedHashMap, arrays -> ArrayList, numbers -> BigDecimal.
    static final class Json {
        final String s;
        int i;

        Json(String s) { this.s = s; }

        void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{' || c == '[') {
                Map<String, Object> map = c == '{' ? new LinkedHashMap<>() : null;
                List<Object> list = c == '[' ? new ArrayList<>() : null;
                char end = c == '{' ? '}' : ']';
                i++;
                ws();
                if (s.charAt(i) == end) { i++; return c == '{' ? map : list; }
                while (true) {
                    if (map != null) {
                        ws();
                        String key = string();
                        ws();
                        if (s.charAt(i++) != ':') throw new IllegalArgumentException("':' expected at " + (i - 1));
                        map.put(key, value());
                    } else {
                        list.add(value());
                    }
                    ws();
                    char next = s.charAt(i++);
                    if (next == end) return map != null ? map : list;
                    if (next != ',') throw new IllegalArgumentException("',' expected at " + (i - 1));
                }
            }
            if (c == '"') return string();
            int start = i;
            while (i < s.length() && ",]} \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String t = s.substring(start, i);
            return switch (t) {
                case "true" -> Boolean.TRUE;
                case "false" -> Boolean.FALSE;
                case "null" -> null;
                default -> new BigDecimal(t);
            };
        }

        String string() {
            if (s.charAt(i++) != '"') throw new IllegalArgumentException("string expected at " + (i - 1));
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') { b.append(c); continue; }
                c = s.charAt(i++);
                switch (c) {
                    case 'n' -> b.append('\n');
                    case 't' -> b.append('\t');
                    case 'r' -> b.append('\r');
                    case 'b' -> b.append('\b');
                    case 'f' -> b.append('\f');
                    case 'u' -> { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                    default -> b.append(c);
                }
            }
            return b.toString();
        }
    }

    static String write(Object v) {
        if (v == null) return "null";
        if (v instanceof String str) {
            StringBuilder b = new StringBuilder("\"");
            for (char c : str.toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            return b.append('"').toString();
        }
        if (v instanceof Map<?, ?> map) {
            List<String> parts = new ArrayList<>();
            map.forEach((k, val) -> parts.add(write(String.valueOf(k)) + ":" + write(val)));
            return "{" + String.join(",", parts) + "}";
        }
        if (v instanceof List<?> list) {
            List<String> parts = new ArrayList<>();
            list.forEach(val -> parts.add(write(val)));
            return "[" + String.join(",", parts) + "]";
        }
        return v.toString();
    }
}
