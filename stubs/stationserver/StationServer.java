package stationserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the station's servers (not reachable here): one loopback server on ports 80 and
 * 443 for every host name in stubs/hosts. It serves each account's feeds and images from a data
 * folder (DATA/ACCOUNT/NAME), keeps the chat, and records every form the app posts.
 */
public class StationServer {

    /** A form that reached the server: its text fields, its file parts, and whether it came over https. */
    public static class Post {
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public boolean https;
    }

    private static final Pattern FEED = Pattern.compile("/account/users\\.assets/([^/]+)/json/[^/]+/([^/]+)\\.json");
    private static final Pattern CHAT = Pattern.compile("/account/users\\.assets/([^/]+)/json/(chat|last_chat_time)\\.json");
    private static final Pattern NEXT_CHAT = Pattern.compile("/account/users\\.assets/[^/]+/([^/]+)/json/next_chat_message\\.php");
    private static final Pattern FILE = Pattern.compile("/account/users\\.assets/([^/]+)/(.+)");

    private final File data;
    private final Map<String, List<Post>> posts = new LinkedHashMap<>();
    private final Map<String, List<JSONObject>> chats = new LinkedHashMap<>();
    private final Map<String, Map<String, Integer>> votes = new LinkedHashMap<>();
    private final Set<String> bannedProfiles = new HashSet<>();
    private HttpServer http;
    private HttpsServer https;

    public StationServer(File data) {
        this.data = data;
    }

    public void start() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        String keystore = System.getProperty("javax.net.ssl.trustStore");
        if (keystore != null && new File(keystore).exists()) {
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(keystore)) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", this::handle);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
        }
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
    }

    /** The forms posted to an endpoint, such as "process_chat.php", oldest first. */
    public synchronized List<Post> posts(String endpoint) {
        return new ArrayList<>(posts.getOrDefault(endpoint, new ArrayList<>()));
    }

    /** From now on, the chat refuses messages from this profile. */
    public synchronized void ban(String profileId) {
        bannedProfiles.add(profileId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (exchange.getRequestMethod().equals("POST")) {
                Post post = readForm(exchange);
                post.https = exchange instanceof HttpsExchange;
                String endpoint = path.substring(path.lastIndexOf('/') + 1);
                String answer;
                synchronized (this) {
                    posts.computeIfAbsent(endpoint, k -> new ArrayList<>()).add(post);
                    answer = answer(endpoint, post);
                }
                if (answer == null) {
                    send(exchange, 404, "Not found");
                } else {
                    send(exchange, 200, answer);
                }
                return;
            }
            Matcher m;
            if ((m = CHAT.matcher(path)).matches()) {
                synchronized (this) {
                    List<JSONObject> chat = chat(m.group(1));
                    JSONArray answer = new JSONArray();
                    if (m.group(2).equals("chat")) {
                        for (int i = chat.size() - 1; i >= Math.max(0, chat.size() - 10); i--) answer.put(chat.get(i));
                    } else if (!chat.isEmpty()) {
                        answer.put(new JSONObject().put("date_time", chat.get(chat.size() - 1).getString("date_time")));
                    }
                    send(exchange, 200, answer.toString());
                }
            } else if ((m = NEXT_CHAT.matcher(path)).matches()) {
                Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                long before = Long.parseLong(query.get("message_id"));
                int limit = Integer.parseInt(query.getOrDefault("limit", "10"));
                synchronized (this) {
                    JSONArray answer = new JSONArray();
                    List<JSONObject> chat = chat(m.group(1));
                    for (int i = chat.size() - 1; i >= 0 && answer.length() < limit; i--) {
                        if (chat.get(i).getLong("message_id") < before) answer.put(chat.get(i));
                    }
                    send(exchange, 200, answer.toString());
                }
            } else if ((m = FEED.matcher(path)).matches()) {
                sendFile(exchange, new File(new File(data, m.group(1)), m.group(2) + ".json"));
            } else if ((m = FILE.matcher(path)).matches()) {
                sendFile(exchange, new File(new File(data, m.group(1)), m.group(2)));
            } else {
                send(exchange, 404, "Not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, String.valueOf(e.getMessage()));
        } finally {
            exchange.close();
        }
    }

    // The answer of each endpoint the app posts to, after the form is recorded; null for none
    private String answer(String endpoint, Post post) throws Exception {
        Map<String, String> form = post.fields;
        switch (endpoint) {
            case "process_chat.php":
                if (bannedProfiles.contains(form.get("profile_id"))) return "BANNED";
                List<JSONObject> chat = chat(form.get("user_id"));
                long id = chat.isEmpty() ? 1 : chat.get(chat.size() - 1).getLong("message_id") + 1;
                SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
                JSONObject message = new JSONObject().put("message_id", String.valueOf(id)).put("date_time", gmt.format(new Date()));
                for (String field : new String[]{"name", "profile_img", "profile_id", "message"}) {
                    message.put(field, form.getOrDefault(field, ""));
                }
                chat.add(message);
                return "SUCCESS";
            case "process_polls.php":
                Map<String, Integer> poll = votes.computeIfAbsent(form.get("poll_id"), k -> new LinkedHashMap<>());
                poll.merge(form.get("option_id"), 1, Integer::sum);
                return new JSONObject().put("poll_id", form.get("poll_id")).put("results", new JSONObject(poll)).toString();
            case "process_chat_user.php":
            case "report_chat_user.php":
            case "process_request.php":
            case "process_favourite_song.php":
            case "process_podcasts.php":
            case "process_device.php":
            case "process-inbox.php":
            case "song-favorite":
                return "SUCCESS";
            default:
                return null;
        }
    }

    private List<JSONObject> chat(String account) throws Exception {
        List<JSONObject> chat = chats.get(account);
        if (chat == null) {
            chat = new ArrayList<>();
            File seed = new File(new File(data, account), "chat.json");
            if (seed.exists()) {
                JSONArray messages = new JSONArray(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
                for (int i = 0; i < messages.length(); i++) chat.add(messages.getJSONObject(i));
                chat.sort((a, b) -> Long.compare(a.optLong("message_id"), b.optLong("message_id")));
            }
            chats.put(account, chat);
        }
        return chat;
    }

    private static Post readForm(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Post post = new Post();
        if (type.startsWith("multipart/form-data")) {
            byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, boundary, 0);
            while (start >= 0) {
                int headersStart = start + boundary.length + 2;
                int next = indexOf(body, boundary, headersStart);
                if (next < 0) break;
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
                String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (name.find()) {
                    if (filename.find()) {
                        post.fields.put(name.group(1), filename.group(1));
                        post.files.put(name.group(1), content);
                    } else {
                        post.fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                    }
                }
                start = next;
            }
        } else {
            post.fields.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
        }
        return post;
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> values = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return values;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, "Not found");
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void send(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
