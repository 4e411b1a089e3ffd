/* The replacement API server: a stand-in for the app's own server, which cannot be had here. */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small working replacement for the app's server, for tests and local runs: JDK HttpServer + Gson, in
 * memory, seeded from seed.json beside this file (see Data). It answers the main app's /api/... (Accounts,
 * Events, Plans, Social), the stories screens' /client/... (Stories), the AR module's /api/arshare/...
 * (ArPacks) and the WeChat sign-in stand-in /sns/... (Accounts). It serves the placeholder images
 * (/img/NAME.png), uploads (/upload/NAME), AR packs (/ar/TAG/file.zip, /ar/TAG/models.zip) and the small web
 * pages the app's WebViews load: /event/EVE_ID, /museum/MUS_ID, /tag/TAG_ID (a museum), /story/TAG_ID,
 * /news/TAG_ID or /page/TAG_ID (news and other pages), /arscene/TAG.
 * SMS and mails are written to the log; tests read the last code sent to an address with smsCode.
 */
public class StubServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final int PAGE = 20;

    /** An answer whose result code is not 1. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** Answers a request with a map (sent as JSON) or bytes (sent as an image). */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A request's query, form and multipart fields, its uploaded files and, once checked, its user. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        Data.User me;

        String s(String key) {
            String v = p.get(key);
            return v == null ? "" : v;
        }

        int i(String key) {
            return number(s(key));
        }
    }

    final Data data;
    private final HttpServer http;
    private final String url;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, String> sent = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    final Plans plans;
    final ArPacks arPacks;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(port), 0);
        url = "http://localhost:" + http.getAddress().getPort();
        data = Data.load(url);
        new Accounts(this);
        plans = new Plans(this);
        new Events(this);
        new Social(this);
        new Stories(this);
        arPacks = new ArPacks(this);
        http.createContext("/", this::serve);
    }

    /** Starts a server on the port (0 = a free one). */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.http.start();
        return s;
    }

    public String url() {
        return url;
    }

    public void stop() {
        http.stop(0);
    }

    /** The last code sent to this phone by SMS (or the last password mailed to this stories e-mail account). */
    public String smsCode(String phone) {
        return sent.get(phone);
    }

    public static void main(String[] args) throws IOException {
        log("listening on " + start(8910).url());
    }

    static void log(String text) {
        System.out.println("[stubserver] " + text);
    }

    void sendCode(String to, String code, String text) {
        sent.put(to, code);
        log("message to " + to + ": " + text);
    }

    /** A main app endpoint: {code, data:{msg, count_newmsg (when signed in), ...}}. */
    void api(String action, Handler h) {
        routes.put("/api/" + action, r -> {
            Map<String, Object> d = map("msg", "OK");
            int code = 1;
            try {
                Map<String, Object> out = cast(h.handle(r));
                if (out != null) d.putAll(out);
            } catch (Fail f) {
                code = f.code;
                d = map("msg", f.getMessage());
            }
            if (r.me != null) d.put("count_newmsg", data.unread(r.me.uid));
            return map("code", code, "data", d);
        });
    }

    /** A stories screens endpoint: {code, ...}. */
    void client(String action, Handler h) {
        routes.put("/client/" + action, r -> {
            try {
                Map<String, Object> out = map("code", 1);
                Map<String, Object> o = cast(h.handle(r));
                if (o != null) out.putAll(o);
                return out;
            } catch (Fail f) {
                return map("code", f.code, "msg", f.getMessage());
            }
        });
    }

    void raw(String path, Handler h) {
        routes.put(path, h);
    }

    /** The main app's sign-in check (uid + token): code 10 when it fails. */
    Data.User auth(Req r) {
        Data.User u = data.user(r.i("uid"));
        if (u == null || u.token == null || !u.token.equals(r.s("token"))) throw new Fail(10, "Please sign in again.");
        r.me = u;
        return u;
    }

    /** Keeps an uploaded file and gives the address it is served at. */
    String store(byte[] bytes, String ext) {
        String name = "f" + data.nextId() + ext;
        uploads.put(name, bytes);
        return url + "/upload/" + name;
    }

    /** The bytes behind an address of this server (an image or an upload), or null. */
    byte[] fetch(String address) throws IOException {
        return address != null && address.startsWith(url) ? file(address.substring(url.length())) : null;
    }

    static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object answer) {
        return (Map<String, Object>) answer;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** One page of a list: the items older than last_id (all when it is 0), newest first, 20 at most. */
    static <T> List<T> page(List<T> items, ToIntFunction<T> id, int last_id) {
        List<T> out = new ArrayList<>();
        items.stream().filter(t -> last_id == 0 || id.applyAsInt(t) < last_id)
                .sorted(Comparator.comparingInt(id).reversed()).limit(PAGE).forEach(out::add);
        return out;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            Handler h = routes.get(path);
            Object answer = h == null ? null : h.handle(parse(ex));
            byte[] body;
            if (answer instanceof byte[]) {
                send(ex, "image/png", (byte[]) answer);
            } else if (answer != null) {
                send(ex, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else if ((body = file(path)) != null) {
                send(ex, path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
                        : path.endsWith(".zip") ? "application/zip" : "application/octet-stream", body);
            } else if ((body = page(path)) != null) {
                send(ex, "text/html; charset=utf-8", body);
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private byte[] file(String path) throws IOException {
        if (path.startsWith("/img/")) return resource("img/" + path.substring(5));
        if (path.startsWith("/upload/")) return uploads.get(path.substring(8));
        if (path.startsWith("/ar/")) return arPacks.zip(path.substring(4));
        return null;
    }

    /** A data file beside this class (on the class path), or null. */
    static byte[] resource(String name) throws IOException {
        if (name.contains("..")) return null;
        try (InputStream in = StubServer.class.getResourceAsStream(name)) {
            return in == null ? null : readAll(in);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private byte[] page(String path) {
        String[] part = path.split("/");
        if (part.length != 3) return null;
        String id = part[2];
        String html = null;
        switch (part[1]) {
            case "event":
                Data.Event e = data.event(number(id));
                if (e != null) html = html(e.title, e.image, e.brief);
                break;
            case "museum":
                Data.Museum m = data.museum(number(id));
                if (m != null) html = html(m.title, m.cover, m.address, m.brief);
                break;
            case "tag":
                m = Data.find(data.museums, x -> x.tag_id.equalsIgnoreCase(id));
                if (m == null) break;
                m.tag_hits++;
                html = html(m.title, m.cover, m.address, m.brief);
                break;
            case "story":
                Data.Story s = data.story(id);
                if (s == null) break;
                s.hits++;
                StringBuilder b = new StringBuilder(html(s.title, s.image, s.author));
                for (Data.Page p : s.pages) b.append(html(p.title, p.photo, p.brief));
                html = b.toString();
                break;
            case "news":
            case "page":
                Data.StoryNews n = Data.find(data.story_news, x -> x.tag_id.equalsIgnoreCase(id));
                Data.WebPage w = Data.find(data.pages, x -> x.tag_id.equalsIgnoreCase(id));
                if (n != null) html = html(n.title, n.photo, n.tag_title);
                else if (w != null) html = html(w.title, null, w.text);
                break;
            case "arscene":
                Data.ArPack a = Data.find(data.arpacks, x -> x.tag.equals(id));
                if (a != null) html = html(a.name, a.image, a.brief);
                break;
        }
        return html == null ? null : ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + html
                + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static String html(String title, String image, String... text) {
        StringBuilder b = new StringBuilder("<h1>").append(escape(title)).append("</h1>");
        if (image != null) b.append("<img src=\"").append(escape(image)).append("\" alt=\"\">");
        for (String t : text) b.append("<p>").append(escape(t)).append("</p>");
        return b.toString();
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        form(r, ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (m.find()) multipart(r, body, ("--" + m.group(1)).getBytes(StandardCharsets.UTF_8));
        } else {
            form(r, new String(body, StandardCharsets.UTF_8));
        }
        return r;
    }

    private static void form(Req r, String text) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) return;
        for (String kv : text.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) r.p.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
    }

    private static void multipart(Req r, byte[] b, byte[] boundary) {
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.UTF_8);
        int at = indexOf(b, boundary, 0);
        while (at >= 0) {
            int start = at + boundary.length + 2;
            int next = indexOf(b, boundary, start);
            int head = indexOf(b, blank, start);
            if (next < 0 || head < 0 || head > next) break;
            String headers = new String(b, start, head - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(b, head + 4, next - 2);
            String name = attribute(headers, "name");
            if (attribute(headers, "filename") != null) r.files.put(name, content);
            else r.p.put(name, new String(content, StandardCharsets.UTF_8));
            at = next;
        }
    }

    private static String attribute(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = from; i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (b[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }
}
