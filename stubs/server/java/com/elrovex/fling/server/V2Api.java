/*
 * Part of the replacement of the app's REST backend (tests and local runs): the v2 API under
 * /api/v2 that the older screens call (network/FlingAPIInterface), over the same Store as V3Api,
 * in the JSON the v2 models read (snake_case, errors as {"errors": {field: [messages]}}). A public
 * fling goes to every other user who may see it; "sent" and "received" are the user's two sides.
 */
package com.elrovex.fling.server;

import com.elrovex.fling.server.FlingServer.Req;
import com.elrovex.fling.server.FlingServer.Res;
import com.elrovex.fling.server.Store.Fling;
import com.elrovex.fling.server.Store.User;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.WeakHashMap;

import static com.elrovex.fling.server.V3Api.created;
import static com.elrovex.fling.server.V3Api.map;
import static com.elrovex.fling.server.V3Api.none;
import static com.elrovex.fling.server.V3Api.obj;
import static com.elrovex.fling.server.V3Api.part;
import static com.elrovex.fling.server.V3Api.str;

class V2Api {

    /** A fling its sender deleted: listed by /flings/deleted while the sender is of this store. */
    record Deleted(User sender, int flingId, Date at) { }

    private final FlingServer server;
    private final Store s;
    /** State only v2 has, kept by the store's objects so that a store reset leaves none behind. */
    private final Map<Fling, Set<Integer>> hiddenFor = new WeakHashMap<>();
    private final Map<User, Set<Integer>> favourites = new WeakHashMap<>();
    private final List<Deleted> deleted = new ArrayList<>();
    private final V3Api v3;

    private V2Api(FlingServer server) {
        this.server = server;
        this.s = server.store;
        this.v3 = new V3Api(server);
    }

    static void register(FlingServer server) {
        V2Api a = new V2Api(server);
        Store s = a.s;
        V3Api.Route v2 = (method, path, auth, handler) -> server.route(method, "/api/v2" + path, auth, handler);
        v2.add("POST", "/oauth/token", false, a::signIn);
        v2.add("DELETE", "/oauth/token", true, r -> none(() -> s.accessTokens.remove(FlingServer.token(r))));
        v2.add("POST", "/registrations", false, a::register);
        v2.add("POST", "/passwords", false, a::resetPassword);
        v2.add("GET", "/appsee", false, r -> String.valueOf(s.appseeValue));
        v2.add("POST", "/android/devices", true, r -> a.addDevice(r));
        v2.add("DELETE", "/android/devices/{id}", false, r -> none(() -> s.androidDevices.remove(r.params.get("id"))));
        v2.add("GET", "/users/me", true, a::me);
        v2.add("PUT", "/users/me", true, a::updateMe);
        v2.add("POST", "/users/{jid}/block", true, r -> a.onUser(r, u -> s.block(r.user, u)));
        v2.add("DELETE", "/users/{jid}/block", true, r -> a.onUser(r, u -> s.unblock(r.user, u)));
        v2.add("POST", "/uploads", true, a::newUpload);
        v2.add("GET", "/flings", true, a::flings);
        v2.add("POST", "/flings", true, a::createFling);
        v2.add("GET", "/flings/deleted", true, a::deletedFlings);
        v2.add("PUT", "/flings/{id}", true, r -> a.onFling(r, f -> s.view(f, r.user.id)));
        v2.add("DELETE", "/flings/{id}", true, a::deleteFling);
        v2.add("POST", "/flings/{id}/report", true, r -> a.onFling(r, f -> s.report(r.user, "fling", "" + f.id, null, null)));
        v2.add("GET", "/conversations", true, r -> a.v3.paged(r, s.conversationPartners(r.user), "conversations", u -> a.conversation(u, r.user)));
        v2.add("DELETE", "/conversations/{jid}", true, r -> a.onUser(r, u -> s.deleteConversation(r.user, u)));
        v2.add("GET", "/favourites", true, r -> map("favourites", a.favouritesOf(r.user).stream().map(s::user)
                .map(u -> map("id", u.id, "jid", u.jid, "first_name", u.firstName)).toList()));
        v2.add("POST", "/favourites/{jid}", true, r -> a.onUser(r, u -> a.favouritesOf(r.user).add(u.id)));
        v2.add("DELETE", "/favourites/{jid}", true, r -> a.onUser(r, u -> a.favouritesOf(r.user).remove(u.id)));
    }

    interface UserAction {
        void on(User u);
    }

    interface FlingAction {
        void on(Fling f);
    }


    /** The errors of a v3-style list as {"errors": {field: [messages]}}, the field without "profile.". */
    static Res errors(int status, List<String[]> list) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        list.forEach(e -> out.computeIfAbsent(e[0].replaceAll(":.*$", "").replaceFirst("^profile\\.", ""),
                k -> new ArrayList<>()).add(e[1]));
        return new Res(status, map("errors", out));
    }

    static Res error(int status, String field, String message) {
        return errors(status, List.<String[]>of(new String[]{field, message}));
    }

    static void require(boolean ok, int status, String field, String message) {
        if (!ok) {
            throw error(status, field, message);
        }
    }

    /** The user of the path's jid (or id). */
    User userParam(Req r) {
        User u = s.userByRef(r.params.get("jid"));
        require(u != null, 404, "base", "Not found");
        return u;
    }

    Object onUser(Req r, UserAction action) {
        action.on(userParam(r));
        return null;
    }

    Fling flingParam(Req r) {
        Fling f = s.flings.get(V3Api.num(r.params.get("id")));
        require(f != null && (f.senderId == r.user.id || s.visible(r.user, f)), 404, "base", "Not found");
        return f;
    }

    Object onFling(Req r, FlingAction action) {
        action.on(flingParam(r));
        return null;
    }

    Set<Integer> favouritesOf(User u) {
        return favourites.computeIfAbsent(u, k -> new HashSet<>());
    }

    // ---------------------------------------------------------------- users and sessions

    Map<String, Object> user(User u) {
        return map("id", u.id, "email", u.email, "first_name", u.firstName, "dob", u.dob, "jid", u.jid,
                "number_of_flings", u.numberOfFlings);
    }

    Map<String, Object> session(User u) {
        return map("oauth", map("access_token", s.issueToken(u), "token_type", "bearer"), "users", user(u));
    }

    Object signIn(Req r) {
        JsonObject b = part(r, "oauth");
        User u = s.userByLogin(str(b, "email"));
        require(u != null && u.password.equals(str(b, "password")), 401, "base", "Invalid email or password");
        return session(u);
    }

    /** Takes {"registrations": {email, password, first_name, dob, gender, location}}. */
    Object register(Req r) {
        JsonObject b = part(r, "registrations");
        List<String[]> e = new ArrayList<>();
        List.of("first_name", "email", "password", "dob").forEach(f -> s.validate(e, f, str(b, f), null, null));
        if (!e.isEmpty()) {
            throw errors(422, e);
        }
        User u = s.createUser(str(b, "email"), str(b, "password"), str(b, "first_name").trim(), null, str(b, "dob"), str(b, "gender"));
        Store.setLocation(u, obj(b, "location"));
        return created(session(u));
    }

    Object resetPassword(Req r) {
        User u = s.userByLogin(str(part(r, "passwords"), "email"));
        require(u != null, 422, "email", "is not registered");
        s.passwordResets.add(u.email);
        return created(map());
    }

    Object addDevice(Req r) {
        String id = str(part(r, "devices"), "id");
        require(id != null, 422, "id", "can't be blank");
        s.androidDevices.put(id, r.user.id);
        return created(map("devices", map("id", id)));
    }

    /** The user with an ETag; 304 when If-None-Match names it. */
    Object me(Req r) {
        Map<String, Object> body = map("users", user(r.user));
        String tag = "\"" + Integer.toHexString(server.gson.toJson(body).hashCode()) + "\"";
        Res res = new Res(tag.equals(r.header("If-None-Match")) ? 304 : 200, tag.equals(r.header("If-None-Match")) ? null : body);
        res.headers.put("ETag", tag);
        return res;
    }

    /** Changes the fields present; a new password needs the current one. */
    Object updateMe(Req r) {
        User u = r.user;
        JsonObject b = part(r, "users");
        List<String[]> e = new ArrayList<>();
        List.of("first_name", "email", "password", "dob").stream().filter(f -> str(b, f) != null).forEach(f -> s.validate(e, f, str(b, f), null, u));
        if (str(b, "password") != null && !u.password.equals(str(b, "current_password"))) {
            e.add(new String[]{"current_password:is_invalid", "is invalid"});
        }
        if (!e.isEmpty()) {
            throw errors(422, e);
        }
        u.firstName = str(b, "first_name") != null ? str(b, "first_name").trim() : u.firstName;
        u.email = str(b, "email") != null ? str(b, "email") : u.email;
        u.password = str(b, "password") != null ? str(b, "password") : u.password;
        u.dob = str(b, "dob") != null ? Store.ymd(str(b, "dob")) : u.dob;
        u.numberOfFlings = str(b, "number_of_flings") != null ? (int) Double.parseDouble(str(b, "number_of_flings")) : u.numberOfFlings;
        Store.setLocation(u, obj(b, "location"));
        return map("users", user(u));
    }

    // ---------------------------------------------------------------- uploads and flings

    /** Takes {"uploads": {"ext": ".jpg"}}; answers {"uploads": {url, final_location, static_fields}}. */
    Object newUpload(Req r) throws Exception {
        String ext = str(part(r, "uploads"), "ext", "extension");
        require(ext == null || ext.matches("\\.?[A-Za-z0-9]{1,5}"), 422, "ext", "is invalid");
        Map<String, Object> form = server.uploadForm(r, s.newUpload(r.user, ext));
        return created(map("uploads", map("url", form.get("url"), "final_location", form.get("final_location"),
                "static_fields", form.get("fields"))));
    }

    /** A fling as the index lists it, "sent" or "received" for the viewer. */
    Map<String, Object> fling(Fling f, User viewer) {
        User sender = s.users.get(f.senderId);
        boolean sent = f.senderId == viewer.id;
        return map("id", f.id, "type", sent ? "sent" : "received", "created_at", f.createdAt, "country", f.country,
                "city", str(sender.location, "city"), "media", map("type", f.media.type, "url", f.media.url, "text", f.media.text,
                        "y", f.media.y, "thumbnail", "Video".equals(f.media.type) ? f.media.url : null),
                "payload", map("is_seen", sent || f.viewers.contains(viewer.id), "sender", map("id", sender.id,
                        "first_name", sender.firstName, "jid", sender.jid), "receivers_count", receivers(f).size()));
    }

    /** Everyone but the sender who may see the fling. */
    List<User> receivers(Fling f) {
        return s.users.values().stream().filter(u -> u.id != f.senderId && s.visible(u, f)).toList();
    }

    boolean listed(Fling f, User viewer) {
        return (f.senderId == viewer.id || (s.live(f) && s.visible(viewer, f))) && !hiddenFor.getOrDefault(f, Set.of()).contains(viewer.id);
    }

    static String httpDate(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(d);
    }

    /** Whole seconds of an If-Modified-Since date, or 0 without one. */
    static long since(Req r) throws Exception {
        String h = r.header("If-Modified-Since");
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return h == null || h.isEmpty() ? 0 : f.parse(h).getTime();
    }

    /** With a Last-Modified date to send back as If-Modified-Since. */
    static Res lastModified(Object body) {
        Res res = new Res(200, body);
        res.headers.put("Last-Modified", httpDate(new Date()));
        return res;
    }

    /** The user's flings changed since If-Modified-Since, newest first, paged by page and limit. */
    Object flings(Req r) throws Exception {
        long since = since(r) / 1000 * 1000;
        List<Fling> list = s.flings.values().stream().filter(f -> listed(f, r.user) && f.createdAt.getTime() / 1000 * 1000 >= since)
                .sorted(Comparator.comparing((Fling f) -> f.createdAt).thenComparing(f -> f.id).reversed()).toList();
        return lastModified(v3.paged(r, list, "flings", f -> fling(f, r.user)));
    }

    /** Ids of flings deleted since If-Modified-Since. */
    Object deletedFlings(Req r) throws Exception {
        long since = since(r) / 1000 * 1000;
        List<Integer> ids = deleted.stream().filter(d -> s.users.get(d.sender().id) == d.sender() && d.at().getTime() >= since
                && !s.flings.containsKey(d.flingId())).map(Deleted::flingId).toList();
        return lastModified(v3.paged(r, ids, "flings", id -> id));
    }

    /** Takes {"flings": {media, location}}; answers the fling and where its receivers are. */
    Object createFling(Req r) {
        JsonObject b = part(r, "flings");
        require(obj(b, "media") != null && str(obj(b, "media"), "type") != null, 422, "media", "is invalid");
        Store.setLocation(r.user, obj(b, "location"));
        Fling f = s.createFling(r.user, v3.media(obj(b, "media")));
        return created(map("flings", List.of(fling(f, r.user)), "receivers", receivers(f).stream().filter(u -> u.location.has("lat"))
                .map(u -> map("lat", u.location.get("lat"), "lng", u.location.get("lng"))).toList()));
    }

    /** The sender deletes the fling; a receiver removes it from their own list. */
    Object deleteFling(Req r) {
        Fling f = flingParam(r);
        if (f.senderId == r.user.id) {
            s.deleteFling(f);
            deleted.add(new Deleted(r.user, f.id, new Date()));
        } else {
            hiddenFor.computeIfAbsent(f, k -> new HashSet<>()).add(r.user.id);
        }
        return null;
    }

    // ---------------------------------------------------------------- conversations

    Map<String, Object> conversation(User other, User viewer) {
        Store.Message last = s.messagesBetween(viewer, other).get(0);
        return map("id", other.id, "updated_at", last.createdAt(), "country", Store.country(other),
                "user", map("first_name", other.firstName, "jid", other.jid, "is_favourite", favouritesOf(viewer).contains(other.id),
                        "is_blocked", s.blocked(viewer.id, other.id), "blocked_me", s.blocked(other.id, viewer.id)),
                "last_message", map("body", last.body()));
    }
}
