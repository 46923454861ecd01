/*
 * Replacement of the app's REST backend for tests and local runs (not the real service): an
 * HTTP server over an in-memory Store that answers the v3 API under /api/v3 (V3Api) and the v2 API
 * under /api/v2 (V2Api), takes the S3-style form uploads at /uploads and serves the uploaded media
 * back by GET /uploads/<key>. POST /xmpp/messages takes, from the stand-in XMPP server on this machine
 * (stubs/xmpp/mod_fling_messages.lua), each chat message it carries: {id, from, to, body, time (ms)}.
 * Tests: FlingServer server = new FlingServer().start(8080); server.reset() between tests; server.stop().
 * Standalone: java com.elrovex.fling.server.FlingServer [port, 8080] [host, 127.0.0.1].
 */
package com.elrovex.fling.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class FlingServer {

    /** Answers with a Res, a body object (200, JSON) or null (204). */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** An answer; handlers return it or, for errors, throw it. */
    public static class Res extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final transient Object body;
        byte[] bytes;
        String contentType;
        final Map<String, String> headers = new LinkedHashMap<>();

        public Res(int status, Object body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    public static class Req {
        public final String method, path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, List<String>> query = new LinkedHashMap<>();
        public final byte[] body;
        public Store.User user;
        final HttpExchange ex;
        private JsonObject json;

        Req(HttpExchange ex, String path, byte[] body) {
            this.ex = ex;
            this.method = ex.getRequestMethod().toUpperCase(Locale.US);
            this.path = path;
            this.body = body;
            parseForm(ex.getRequestURI().getRawQuery(), query);
        }

        public String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        public String q(String name) {
            return query.containsKey(name) ? query.get(name).get(0) : null;
        }

        public int qi(String name, int def) {
            try {
                return q(name) == null ? def : Integer.parseInt(q(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** "http://host:port" as the client named this server. */
        public String base() {
            String host = header("Host");
            return "http://" + (host != null ? host : "localhost:" + ex.getLocalAddress().getPort());
        }

        /** The body as JSON object: a JSON string of JSON (a Retrofit String body) is unwrapped, a form gives strings. */
        public JsonObject json() {
            if (json == null) {
                json = new JsonObject();
                String text = new String(body, StandardCharsets.UTF_8).trim();
                try {
                    JsonElement e = text.isEmpty() ? null : new JsonParser().parse(text);
                    if (e != null && e.isJsonPrimitive() && e.getAsString().trim().startsWith("{")) {
                        e = new JsonParser().parse(e.getAsString());
                    }
                    json = e != null && e.isJsonObject() ? e.getAsJsonObject() : json;
                } catch (RuntimeException notJson) {
                    Map<String, List<String>> form = new LinkedHashMap<>();
                    parseForm(text, form);
                    form.forEach((k, v) -> json.addProperty(k, v.get(0)));
                }
            }
            return json;
        }
    }

    /** Method and path pattern: "{name}" takes one segment, "{name*}" the rest of the path. */
    private record Route(String method, String[] parts, boolean auth, Handler handler) {

        boolean match(String[] segs, Map<String, String> params) {
            for (int i = 0; i < parts.length; i++) {
                String p = parts[i];
                if (i >= segs.length) {
                    return false;
                } else if (p.endsWith("*}")) {
                    params.put(p.substring(1, p.length() - 2), String.join("/", Arrays.copyOfRange(segs, i, segs.length)));
                    return true;
                } else if (p.startsWith("{")) {
                    params.put(p.substring(1, p.length() - 1), segs[i]);
                } else if (!p.equals(segs[i])) {
                    return false;
                }
            }
            return parts.length == segs.length;
        }
    }

    static final String AWS_ACCESS_KEY_ID = "local";

    public final Store store = new Store();
    public final Gson gson = new GsonBuilder().disableHtmlEscaping()
            .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (d, t, c) -> new JsonPrimitive(iso(d))).create();
    /** Logs each request to stderr. */
    public boolean verbose;
    private final List<Route> routes = new ArrayList<>();
    private final byte[] secret = new byte[32];
    private HttpServer http;
    private ExecutorService executor;

    public FlingServer() {
        store.random.nextBytes(secret);
        V3Api.register(this);
        V2Api.register(this);
        route("POST", "/uploads", false, this::receiveUpload);
        route("GET", "/uploads/{key*}", false, this::serveUpload);
        route("POST", "/xmpp/messages", false, this::receiveMessage);
    }

    public static void main(String[] args) throws IOException {
        FlingServer server = new FlingServer();
        server.verbose = true;
        server.start(args.length > 1 ? args[1] : "127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.err.println("REST backend replacement listening on " + server.http.getAddress());
    }

    public FlingServer start(int port) throws IOException {
        return start("127.0.0.1", port);
    }

    public synchronized FlingServer start(String host, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::exchange);
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    /** The port listened on (after start(0), the one chosen). */
    public int port() {
        return http.getAddress().getPort();
    }

    /** Empties the store between tests. */
    public void reset() {
        store.reset();
    }

    /** Plugs in the XMPP account hook, called whenever an access token is issued. */
    public void setXmppAccounts(XmppAccounts accounts) {
        store.xmpp = accounts;
    }

    public void route(String method, String pattern, boolean auth, Handler handler) {
        routes.add(new Route(method, pattern.substring(1).split("/"), auth, handler));
    }

    /** The access token of a request: the Authorization header (bare, as the app sends it, or "Bearer ...") or ?access_token. */
    static String token(Req r) {
        String auth = r.header("Authorization");
        return auth != null ? auth.replaceFirst("(?i)^(Bearer|Token)\\s+", "").trim() : r.q("access_token");
    }

    private void exchange(HttpExchange ex) throws IOException {
        Res res;
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/+$", "");
            String[] segs = path.substring(Math.min(1, path.length())).split("/");
            for (int i = 0; i < segs.length; i++) {
                segs[i] = URLDecoder.decode(segs[i], StandardCharsets.UTF_8);
            }
            Req r = new Req(ex, path, ex.getRequestBody().readAllBytes());
            Route route = routes.stream().filter(x -> x.method.equals(r.method) && x.match(segs, new LinkedHashMap<>())).findFirst().orElse(null);
            synchronized (store) {
                if (route == null) {
                    throw error(404, "not_found", "Not found");
                }
                route.match(segs, r.params);
                r.user = store.userByToken(token(r));
                if (route.auth && r.user == null) {
                    // The app reads an errors-less body with a message as "you need to be authenticated".
                    throw new Res(401, Map.of("message", "You need to be authenticated", "errors", List.of()));
                }
                Object out = route.handler.handle(r);
                res = out instanceof Res ? (Res) out : new Res(out == null ? 204 : 200, out);
            }
        } catch (Res e) {
            res = e;
        } catch (Exception e) {
            e.printStackTrace();
            res = new Res(500, errors("server_error", String.valueOf(e)));
        }
        byte[] bytes = res.bytes != null ? res.bytes : res.body == null ? null : gson.toJson(res.body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", res.contentType != null ? res.contentType : "application/json; charset=utf-8");
        res.headers.forEach(ex.getResponseHeaders()::set);
        ex.sendResponseHeaders(res.status, bytes == null ? -1 : bytes.length);
        if (bytes != null) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
        ex.close();
        if (verbose) {
            System.err.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + res.status);
        }
    }

    // ---------------------------------------------------------------- helpers

    /** The error shape the app reads (FlingErrorResponse): {"errors": [{"code": "field:error", "title": "..."}]}. */
    public static Map<String, Object> errors(List<String[]> list) {
        List<Map<String, String>> out = new ArrayList<>();
        list.forEach(e -> out.add(Map.of("code", e[0], "title", e[1])));
        return Map.of("errors", out);
    }

    public static Map<String, Object> errors(String code, String title) {
        return errors(List.<String[]>of(new String[]{code, title}));
    }

    public static Res error(int status, String code, String title) {
        return new Res(status, errors(code, title));
    }

    /** Dates as a server writes them: ISO 8601, UTC, with milliseconds. */
    public static String iso(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    static void parseForm(String raw, Map<String, List<String>> into) {
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            into.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), x -> new ArrayList<>())
                    .add(kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- uploads: an S3-style form post

    String sign(String policy) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret, "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(policy.getBytes(StandardCharsets.UTF_8)));
    }

    /** An upload: "url" to post the form to, "fields" to post with the part "file", "final_location". */
    Map<String, Object> uploadForm(Req r, Store.Upload up) throws Exception {
        String policy = Base64.getEncoder().encodeToString(gson.toJson(Map.of("expiration", iso(new Date(System.currentTimeMillis() + 3600_000L)),
                "conditions", List.of(Map.of("key", up.key), Map.of("acl", "public-read")))).getBytes(StandardCharsets.UTF_8));
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("key", up.key);
        fields.put("acl", "public-read");
        fields.put("AWSAccessKeyId", AWS_ACCESS_KEY_ID);
        fields.put("policy", policy);
        fields.put("signature", sign(policy));
        return V3Api.map("url", r.base() + "/uploads", "fields", fields, "final_location", r.base() + "/uploads/" + up.key);
    }

    /** Takes the form if the signature fits the policy and the policy the key; answers 204 as S3 does. */
    private Object receiveUpload(Req r) throws Exception {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(r.header("Content-Type")));
        if (!b.find()) {
            throw error(400, "upload:not_multipart", "expected multipart/form-data");
        }
        Map<String, String> types = new LinkedHashMap<>();
        Map<String, byte[]> parts = multipart(r.body, b.group(1), types);
        String key = text(parts.get("key")), policy = text(parts.get("policy"));
        Store.Upload up = key == null ? null : store.uploads.get(key);
        if (up == null || policy == null || !sign(policy).equals(text(parts.get("signature")))
                || !AWS_ACCESS_KEY_ID.equals(text(parts.get("AWSAccessKeyId")))) {
            // S3 answers a refused form post with an XML error document, but this stub answers
            // every upload failure with the app's JSON errors shape.
            throw error(403, "upload:access_denied", "Access denied");
        }
        JsonObject p = new JsonParser().parse(new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8)).getAsJsonObject();
        // Of the policy's conditions, only the key is checked here, by looking for its JSON inside
        // the conditions' text, and the acl field is never checked or applied. S3 enforces every
        // condition of the policy and stores the object with the acl it is given.
        if (!p.get("conditions").toString().contains(gson.toJson(Map.of("key", key))) || p.get("expiration").getAsString().compareTo(iso(new Date())) < 0) {
            throw error(403, "upload:policy_mismatch", "The policy does not allow this upload");
        }
        if (parts.get("file") == null) {
            throw error(400, "upload:no_file", "file is missing");
        }
        up.data = parts.get("file");
        String ext = key.replaceAll("^.*\\.", ""), type = String.valueOf(text(parts.get("content-type"))) + "," + types.get("file");
        up.contentType = type.matches("\\w+/.*") ? type.split(",")[0] : Map.of("webp", "image/webp", "jpg", "image/jpeg", "mp4", "video/mp4")
                .getOrDefault(ext, type.contains(",image/") || type.contains(",video/") ? type.split(",")[1] : null);
        return new Res(204, null);
    }

    private Object serveUpload(Req r) {
        Store.Upload up = store.uploads.get(r.params.get("key"));
        if (up == null || up.data == null) {
            throw error(404, "not_found", "Not found");
        }
        Res res = new Res(200, null);
        res.bytes = up.data;
        res.contentType = up.contentType != null ? up.contentType : "application/octet-stream";
        return res;
    }

    /** A chat message between two of the store's users (JIDs username@localhost), stored for their conversation. */
    private Object receiveMessage(Req r) {
        JsonObject m = r.json();
        Store.User from = store.userByRef(m.get("from").getAsString()), to = store.userByRef(m.get("to").getAsString());
        if (from == null || to == null) {
            throw error(404, "user:not_found", "Not found");
        }
        store.addMessage(m.has("id") ? m.get("id").getAsString() : null, from, to, m.get("body").getAsString(), new Date(m.get("time").getAsLong()));
        return null;
    }

    static String text(byte[] b) {
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    /** Splits a multipart/form-data body into its parts by name; types gets each part's Content-Type. */
    static Map<String, byte[]> multipart(byte[] body, String boundary, Map<String, String> types) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String text = "\r\n" + new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("\r\n--" + Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("(?i)content-disposition:.*?;\\s*name=\"([^\"]*)\"").matcher(part);
            Matcher type = Pattern.compile("(?im)^content-type:\\s*(.+)$").matcher(headEnd < 0 ? "" : part.substring(0, headEnd));
            if (headEnd >= 0 && name.find() && name.start() < headEnd) {
                parts.put(name.group(1), part.substring(headEnd + 4).getBytes(StandardCharsets.ISO_8859_1));
                types.put(name.group(1), type.find() ? type.group(1).trim() : null);
            }
        }
        return parts;
    }
}
