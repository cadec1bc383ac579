// The local server that stands in for the app's backend and the outside HTTP services it calls: the backend
// API (Store), Google place autocomplete/details (from places.json), the URL shortener, the Branch link, the
// S3 PUT of uploads, Facebook sign-in and Graph calls, and the stored files served back under /files/.
// Run: java -cp <classes>:gson.jar photoapp.server.LocalServer [port]   (0 = a free port; prints its base URL)
package photoapp.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class LocalServer {
    public final Store store = new Store();
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonArray places = loadPlaces();
    private final List<String> shortened = new ArrayList<>();

    public static void main(String[] a) throws IOException {
        LocalServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 0);
        System.out.println(s.baseUrl());
    }

    public static LocalServer start(int port) throws IOException { return new LocalServer(port); }

    private LocalServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
        store.base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String baseUrl() { return store.base; }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    //<editor-fold desc="Requests">
    /** One request: path, and every query, form and multipart text value (first value of a key wins), plus file parts. */
    public static final class Req {
        public final String method, path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new HashMap<>();
        public byte[] body;

        Req(String method, String path) { this.method = method; this.path = path; }

        public String q(String k) { String v = params.get(k); return v == null || v.isEmpty() ? null : v; }

        void form(String s) {
            if (s == null) return;
            for (String kv : s.split("&")) {
                if (kv.isEmpty()) continue;
                int eq = kv.indexOf('=');
                params.putIfAbsent(dec(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : dec(kv.substring(eq + 1)));
            }
        }

        static String dec(String s) { try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; } }

        void multipart(String boundary) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) break;
                start += 2; // CRLF
                int next = indexOf(body, delim, start);
                if (next < 0) break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
                String name = attr(head, "name"), fileName = attr(head, "filename");
                if (fileName != null) { files.put(name, content); fileNames.put(name, fileName); }
                else if (name != null) params.putIfAbsent(name, new String(content, StandardCharsets.UTF_8));
                pos = next;
            }
        }

        static String attr(String head, String key) {
            int i = head.indexOf(key + "=\"");
            while (i > 0 && Character.isLetterOrDigit(head.charAt(i - 1))) i = head.indexOf(key + "=\"", i + 1);
            if (i < 0) return null;
            int s = i + key.length() + 2;
            return head.substring(s, head.indexOf('"', s));
        }

        static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = from; i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
                return i;
            }
            return -1;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            path = Req.dec(path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
            Req r = new Req(ex.getRequestMethod(), path);
            r.form(ex.getRequestURI().getRawQuery());
            try (InputStream in = ex.getRequestBody()) { r.body = in.readAllBytes(); }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) r.multipart(type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            else if (type != null && type.startsWith("application/x-www-form-urlencoded")) r.form(new String(r.body, StandardCharsets.UTF_8));
            route(ex, r);
        } catch (Throwable t) {
            t.printStackTrace();
            send(ex, 500, "application/json", gson.toJson(Store.reply(1, "Server error: " + t, null)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, Req r) throws IOException {
        String p = r.path;
        // Unlike S3, the PUT needs no signature and answers without an ETag header; while
        // store.busyPuts is above zero, each PUT takes one off it and fails with 503 Slow Down
        // instead of storing.
        if (p.startsWith("/s3/") && r.method.equals("PUT")) {
            boolean busy;
            synchronized (store) { busy = store.busyPuts > 0; if (busy) store.busyPuts--; }
            if (busy) { send(ex, 503, "text/plain", "Slow Down".getBytes(StandardCharsets.UTF_8)); return; }
            store.stored(p.substring(4), r.body); send(ex, 200, "text/plain", new byte[0]); return;
        }
        if (p.startsWith("/files/") || p.startsWith("/s3/")) { file(ex, p.substring(p.indexOf('/', 1) + 1)); return; }
        Object out;
        synchronized (store) {
            if (store.api.containsKey(p)) {
                try { out = store.api.get(p).apply(r); }
                catch (Store.Fail f) { out = Store.reply(f.code, f.getMessage(), f.sub); }
            } else out = outside(ex, r);
        }
        if (out == null) return;
        send(ex, out instanceof Map && ((Map<?, ?>) out).containsKey("error") ? 400 : 200, "application/json", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
    }
    //</editor-fold>

    //<editor-fold desc="Outside services">
    private Object outside(HttpExchange ex, Req r) throws IOException {
        String p = r.path;
        if (p.equals("/maps/api/place/autocomplete/json")) {
            List<Object> l = new ArrayList<>();
            // Unlike Google's autocomplete, no key is asked for, matching is a case-insensitive
            // substring of "name, address" from places.json, and a missing or empty input gives
            // ZERO_RESULTS rather than INVALID_REQUEST.
            String in = r.q("input") == null ? "" : r.q("input").toLowerCase(Locale.ROOT);
            for (JsonElement e : places) {
                JsonObject o = e.getAsJsonObject();
                String d = o.get("name").getAsString() + ", " + o.get("address").getAsString();
                if (!in.isEmpty() && d.toLowerCase(Locale.ROOT).contains(in))
                    l.add(Store.map("description", d, "id", o.get("place_id").getAsString(), "place_id", o.get("place_id").getAsString(),
                            "reference", o.get("place_id").getAsString(), "types", o.get("types")));
            }
            return Store.map("predictions", l, "status", l.isEmpty() ? "ZERO_RESULTS" : "OK");
        }
        if (p.equals("/maps/api/place/details/json")) {
            for (JsonElement e : places) {
                JsonObject o = e.getAsJsonObject();
                if (!o.get("place_id").getAsString().equals(r.q("placeid"))) continue;
                List<Object> parts = new ArrayList<>();
                // Only city, state and country are given, with short names repeating the long
                // ones, where Google also returns street parts and abbreviated short names.
                for (String[] c : new String[][]{{"city", "locality"}, {"state", "administrative_area_level_1"}, {"country", "country"}})
                    parts.add(Store.map("long_name", o.get(c[0]).getAsString(), "short_name", o.get(c[0]).getAsString(), "types", List.of(c[1], "political")));
                return Store.map("result", Store.map("place_id", o.get("place_id"), "name", o.get("name"), "formatted_address", o.get("address"), "address_components", parts,
                        "geometry", Store.map("location", Store.map("lat", o.get("lat"), "lng", o.get("lng"))), "types", o.get("types")), "status", "OK");
            }
            return Store.map("status", "NOT_FOUND");
        }
        if (p.equals("/urlshortener/v1/url")) {
            String longUrl = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject().get("longUrl").getAsString();
            // Ids are indexes into an in-memory list that /s/ redirects from, so unlike the
            // shortener service they start over at 0 on each run.
            int i = shortened.indexOf(longUrl);
            if (i < 0) { shortened.add(longUrl); i = shortened.size() - 1; }
            return Store.map("kind", "urlshortener#url", "id", store.base + "/s/" + i, "longUrl", longUrl);
        }
        if (p.startsWith("/s/")) {
            int i = Integer.parseInt(p.substring(3));
            ex.getResponseHeaders().set("Location", shortened.get(i));
            send(ex, 302, "text/plain", new byte[0]);
            return null;
        }
        if (p.equals("/branch/url")) {
            Req data = new Req("POST", p);
            data.form(new String(r.body, StandardCharsets.UTF_8));
            String key = data.q("data[urlkey]"), go = data.q("data[goto]") == null ? "album" : data.q("data[goto]");
            if (key == null || store.byKey(key) == null) return Store.reply(4, "No album with that key", null);
            return Store.ok("links", List.of(store.base + "/link?" + enc("mobile_params[go_to]") + "=" + enc(go) + "&" + enc("mobile_params[event_urlkey]") + "=" + enc(key)));
        }
        if (p.equals("/link")) return Store.map("mobile_params", Store.map("go_to", r.q("mobile_params[go_to]"), "event_urlkey", r.q("mobile_params[event_urlkey]")));
        if (p.startsWith("/graph/") || p.startsWith("/v2.4/")) return graph(r, p.substring(p.indexOf('/', 1) + 1).split("/"));
        send(ex, 404, "application/json", gson.toJson(Store.reply(1, "Unknown call " + p, null)).getBytes(StandardCharsets.UTF_8));
        return null;
    }

    /** Facebook: "login" hands out the current identity; the rest are Graph calls made with one of the identities' tokens. */
    private Object graph(Req r, String[] p) {
        // Instead of an OAuth dialog, login just hands back store.facebook's id, name, email and
        // token.
        if (p[0].equals("login")) { Store.FbUser f = store.facebook; return Store.map("id", f.id, "name", f.name, "email", f.email, "access_token", f.token); }
        Store.FbUser me = null;
        // Tokens never expire and need no app id or permissions here, unlike Graph.
        for (Store.FbUser f : store.fbUsers.values()) if (f.token.equals(r.q("access_token"))) me = f;
        if (me == null) return Store.map("error", Store.map("message", "Invalid OAuth access token", "type", "OAuthException", "code", 190));
        String node = p[0].equals("me") ? me.id : p[0], edge = p.length > 1 ? p[1] : "";
        boolean post = r.method.equals("POST");
        if (edge.isEmpty()) {
            Store.FbUser f = store.fbUsers.get(node);
            if (f == null) return Store.map("error", Store.map("message", "Unknown object " + node, "type", "GraphMethodException", "code", 100));
            // first_name and last_name are cut from name at its first space, since identities hold
            // only a full name.
            int sp = f.name.indexOf(' ');
            return Store.map("id", f.id, "name", f.name, "email", f.email, "first_name", sp < 0 ? f.name : f.name.substring(0, sp),
                    "last_name", sp < 0 ? "" : f.name.substring(sp + 1), "picture", picture(f));
        }
        // Both edges list every other identity, unpaged, where Graph returns only friends (for
        // friends, those who also use the app) in pages.
        if (edge.equals("taggable_friends") || edge.equals("friends")) {
            List<Object> l = new ArrayList<>();
            for (Store.FbUser f : store.fbUsers.values()) if (!f.id.equals(node)) l.add(Store.map("id", f.id, "name", f.name, "picture", picture(f)));
            return Store.map("data", l);
        }
        if (edge.equals("albums") && !post) {
            List<Object> l = new ArrayList<>();
            for (Map<String, String> a : store.fbAlbums.values()) if (a.get("owner").equals(node)) l.add(Store.map("id", a.get("id"), "name", a.get("name"), "created_time", a.get("created_time")));
            return Store.map("data", l);
        }
        if (edge.equals("albums")) {
            String id = store.id();
            store.fbAlbums.put(id, Store.map2("id", id, "owner", node, "name", r.q("name"), "created_time", Store.now()));
            return Store.map("id", id);
        }
        // No field is required here, where Graph rejects a photo without url or source.
        if (edge.equals("photos") || edge.startsWith("example-app:")) {
            String id = store.id();
            Map<String, String> post2 = Store.map2("id", id, "owner", me.id, "target", node, "edge", edge, "url", r.q("url"), "message", r.q("message"), "tags", r.q("tags"), "event", r.q("event"));
            for (Map.Entry<String, byte[]> f : r.files.entrySet()) { post2.put("file", "fb/" + id + "/" + f.getKey()); store.files.put(post2.get("file"), f.getValue()); }
            (edge.equals("photos") ? store.fbPosts : store.fbInvites).add(post2);
            return Store.map("id", id, "post_id", me.id + "_" + id);
        }
        return Store.map("error", Store.map("message", "Unsupported request " + String.join("/", p), "type", "GraphMethodException", "code", 100));
    }

    private Map<String, Object> picture(Store.FbUser f) { return Store.map("data", Store.map("url", store.base + "/files/defaults/fb-" + f.id + ".png", "is_silhouette", false)); }

    private static String enc(String s) { try { return URLEncoder.encode(s, "UTF-8"); } catch (Exception e) { return s; } }

    private static JsonArray loadPlaces() {
        try (InputStream in = LocalServer.class.getResourceAsStream("places.json")) {
            byte[] b = in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/server/photoapp/server/places.json"));
            return JsonParser.parseString(new String(b, StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (IOException e) {
            System.err.println("LocalServer: places.json is neither on the class path nor under stubs/server; place search answers nothing");
            return new JsonArray();
        }
    }
    //</editor-fold>

    //<editor-fold desc="Files">
    private void file(HttpExchange ex, String path) throws IOException {
        byte[] b;
        synchronized (store) { b = store.files.get(path); }
        // Any missing defaults/ path gets a generated 320x320 PNG whose hue comes from the low 8
        // bits of the path's hash, where a real file store answers 404.
        if (b == null && path.startsWith("defaults/")) {
            // default pictures (album types, profiles, Facebook users): a plain colour block per name
            BufferedImage img = new BufferedImage(320, 320, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
            g.fillRect(0, 0, 320, 320);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            b = out.toByteArray();
        }
        if (b == null) { send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)); return; }
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        // Type comes from the extension, anything unknown as image/jpeg, while S3 returns the
        // Content-Type given at upload.
        send(ex, 200, ext.equals("png") ? "image/png" : ext.equals("gif") ? "image/gif" : ext.equals("mp4") ? "video/mp4" : ext.equals("txt") ? "text/plain" : "image/jpeg", b);
    }

    /** Width and height of a stored image or MP4 video (its track header), or 0x0 when it is neither. */
    static int[] size(byte[] b) {
        if (b == null) return new int[]{0, 0};
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(b))) {
            Iterator<ImageReader> it = ImageIO.getImageReaders(in);
            if (!it.hasNext()) { // an MP4: the width and height (16.16 fixed point) end its track header box
                int t = Req.indexOf(b, "tkhd".getBytes(StandardCharsets.ISO_8859_1), 4), end = t < 0 ? 0 : t - 4 + java.nio.ByteBuffer.wrap(b, t - 4, 4).getInt();
                return t > 0 && end <= b.length ? new int[]{java.nio.ByteBuffer.wrap(b, end - 8, 4).getInt() >>> 16, java.nio.ByteBuffer.wrap(b, end - 4, 4).getInt() >>> 16} : new int[]{0, 0};
            }
            ImageReader reader = it.next();
            reader.setInput(in);
            return new int[]{reader.getWidth(0), reader.getHeight(0)};
        } catch (Exception e) {
            return new int[]{0, 0};
        }
    }
    //</editor-fold>
}
