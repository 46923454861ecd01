/*
 * Part of the replacement of the app's REST backend (tests and local runs): the v3 API under
 * /api/v3, the paths of the app's FlingApiInterface, in the JSON its models read (the
 * UniversalFlingApiModel envelope, snake_case names, meta.next_href relative without a leading
 * slash). All answers are worked out from the Store.
 */
package com.elrovex.fling.server;

import com.elrovex.fling.server.FlingServer.Req;
import com.elrovex.fling.server.FlingServer.Res;
import com.elrovex.fling.server.Store.Entry;
import com.elrovex.fling.server.Store.Fling;
import com.elrovex.fling.server.Store.Media;
import com.elrovex.fling.server.Store.Notification;
import com.elrovex.fling.server.Store.Reaction;
import com.elrovex.fling.server.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import static com.elrovex.fling.server.FlingServer.error;
import static com.elrovex.fling.server.FlingServer.iso;

class V3Api {

    static final String[][] REPORT_REASONS = {{"nudity", "Nudity"}, {"spam", "Spam"}, {"violence", "Violence"}, {"other", "Other"}};
    static final List<String> SIGN_UP_FIELDS = List.of("first_name", "dob", "email", "password", "username");

    private final FlingServer server;
    private final Store s;

    V3Api(FlingServer server) {
        this.server = server;
        this.s = server.store;
    }

    static void register(FlingServer server) {
        V3Api a = new V3Api(server);
        Store s = a.s;
        Route v3 = (method, path, auth, handler) -> server.route(method, "/api/v3" + path, auth, handler);
        // sign-in and sign-up, devices, settings (routes without auth need no access token)
        v3.add("POST", "/oauth/token", false, a::signIn);
        v3.add("DELETE", "/oauth/token", true, r -> none(() -> s.accessTokens.remove(FlingServer.token(r))));
        v3.add("POST", "/device_tokens", false, r -> a.deviceToken());
        v3.add("POST", "/registrations", false, a::register);
        v3.add("POST", "/registrations/valid", false, r -> a.signUpErrors(r, null, false) == null ? map() : null);
        v3.add("POST", "/usernames", false, r -> a.username(r, true));
        v3.add("POST", "/usernames/valid", false, r -> a.username(r, false));
        v3.add("POST", "/passwords", false, a::resetPassword);
        v3.add("POST", "/android/devices", true, a::addDevice);
        v3.add("DELETE", "/android/devices/{id}", false, r -> none(() -> s.androidDevices.remove(r.params.get("id"))));
        v3.add("GET", "/android/announcement", false, r -> map("android_announcement", s.announcement));
        v3.add("GET", "/appsee", false, r -> map("value", s.appseeValue));
        // users
        v3.add("GET", "/users/me", true, r -> map("users", a.reg(r.user), "dopeboard", a.dopeboard(r.user)));
        v3.add("PUT", "/users/me", true, a::updateMe);
        v3.add("GET", "/users/me/dopeboard", true, r -> map("dopeboard", a.dopeboard(r.user)));
        v3.add("GET", "/users/me/followers", true, a::followers);
        v3.add("GET", "/users/me/flings", true, r -> a.profileFlings(r, r.user));
        v3.add("GET", "/users/me/blocked", true, a::blocked);
        v3.add("POST", "/users/block", true, r -> a.blocked(r, ids(r.json(), "user_ids")));
        v3.add("GET", "/users/search", true, a::search);
        v3.add("GET", "/users/{id}", true, r -> map("users", a.user(a.userParam(r), r.user), "dopeboard", a.dopeboard(a.userParam(r))));
        v3.add("GET", "/users/{id}/flings", true, r -> a.profileFlings(r, a.userParam(r)));
        v3.add("POST", "/users/{id}/block", true, r -> a.userAfter(r, u -> s.block(r.user, u)));
        v3.add("DELETE", "/users/{id}/block", true, r -> a.userAfter(r, u -> s.unblock(r.user, u)));
        v3.add("POST", "/users/{id}/follow", true, r -> a.userAfter(r, u -> require(s.follow(r.user, u), 422, "follow:is_not_allowed", "You can't follow this user")));
        v3.add("POST", "/users/{id}/unfollow", true, r -> a.userAfter(r, u -> s.unfollow(r.user, u)));
        // flings and hashtags
        v3.add("GET", "/flings", true, r -> a.flingPage(r, s.worldFeed(r.user)));
        v3.add("PUT", "/flings", true, r -> none(() -> a.flingIds(r).stream().filter(f -> s.visible(r.user, f)).forEach(f -> s.view(f, r.user.id))));
        v3.add("POST", "/flings", true, a::createFling);
        v3.add("GET", "/flings/following", true, r -> a.flingPage(r, s.followingFeed(r.user)));
        v3.add("GET", "/flings/report_reasons", true, r -> map("reasons", List.of(REPORT_REASONS).stream().map(x -> map("uuid", x[0], "name", x[1])).toList()));
        v3.add("POST", "/flings/report_bulk", true, r -> a.flingIds(r).stream().map(f -> a.report(r, "fling", "" + f.id)).reduce((x, y) -> y).orElse(map()));
        v3.add("DELETE", "/flings/all", true, a::deleteMany);
        v3.add("PUT", "/flings/{id}", true, r -> a.flingAfter(r, f -> s.view(f, r.user.id)));
        // the sender deletes a fling; anyone else deletes it from their feeds
        v3.add("DELETE", "/flings/{id}", true, r -> none(() -> {
            Fling f = a.flingParam(r);
            if (f.senderId == r.user.id) {
                s.deleteFling(f);
            } else {
                f.removedBy.add(r.user.id);
            }
        }));
        v3.add("POST", "/flings/{id}/refling", true, a::refling);
        v3.add("POST", "/flings/{id}/report", true, r -> a.report(r, "fling", "" + a.flingParam(r).id));
        v3.add("GET", "/hashtags/trending", true, a::trending);
        v3.add("GET", "/hashtags/{name}/flings", true, r -> a.flingPage(r, s.hashtagFlings(r.user, r.params.get("name"))));
        // reactions
        v3.add("GET", "/reactions", true, a::reactions);
        v3.add("POST", "/reactions", true, a::createReaction);
        v3.add("PUT", "/reactions/{id}", true, a::seeReaction);
        v3.add("POST", "/reactions/{id}/report", true, r -> a.report(r, "reaction", "" + found(s.reactions.get(num(r.params.get("id"))), "reaction").id));
        // conversations, notifications, feedbacks, uploads
        v3.add("GET", "/conversations", true, r -> a.paged(r, s.conversationPartners(r.user), "conversations", u -> a.conversation(u, r.user)));
        v3.add("GET", "/conversations/{jid}/messages", true, r -> a.paged(r, s.messagesBetween(r.user, a.userParam(r)), "messages", a::message));
        v3.add("DELETE", "/conversations/{jid}", true, r -> a.userAfter(r, u -> s.deleteConversation(r.user, u)));
        v3.add("POST", "/conversations/{jid}/report", true, r -> a.userAfter(r, u -> {
            s.deleteConversation(r.user, u);
            a.report(r, "conversation", u.jid);
        }));
        v3.add("GET", "/notifications", true, a::notifications);
        v3.add("PUT", "/notifications/{id}", true, a::readNotification);
        v3.add("POST", "/feedbacks", true, a::feedback);
        v3.add("POST", "/uploads", true, a::newUpload);
    }

    interface Route {
        void add(String method, String path, boolean auth, FlingServer.Handler handler);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Does the action; answers 204. */
    static Object none(Runnable action) {
        action.run();
        return null;
    }

    static Res created(Object body) {
        return new Res(201, body);
    }

    static void require(boolean ok, int status, String code, String title) {
        if (!ok) {
            throw error(status, code, title);
        }
    }

    static int num(String v) {
        return v != null && v.matches("\\d{1,9}") ? Integer.parseInt(v) : -1;
    }

    static <T> T found(T x, String what) {
        require(x != null, 404, what + ":not_found", "Not found");
        return x;
    }

    // ---------------------------------------------------------------- reading requests

    /** The object under the first key present (an array gives its first element), or null. */
    static JsonObject obj(JsonObject o, String... keys) {
        for (String k : keys) {
            JsonElement e = o == null ? null : o.get(k);
            e = e != null && e.isJsonArray() && e.getAsJsonArray().size() > 0 ? e.getAsJsonArray().get(0) : e;
            if (e != null && e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The object under the first key present, else the body itself. */
    static JsonObject part(Req r, String... keys) {
        JsonObject o = obj(r.json(), keys);
        return o != null ? o : r.json();
    }

    /** The first value (as text) under the keys, also looked up in a nested "profile". */
    static String str(JsonObject o, String... keys) {
        for (String k : keys) {
            JsonElement e = o == null ? null : o.get(k);
            if (e != null && e.isJsonPrimitive()) {
                return e.getAsString();
            }
        }
        return obj(o, "profile") != null ? str(obj(o, "profile"), keys) : null;
    }

    static Double dbl(JsonObject o, String key) {
        return str(o, key) == null ? null : Double.valueOf(str(o, key));
    }

    static List<Integer> ids(JsonObject b, String... keys) {
        List<Integer> out = new ArrayList<>();
        for (String k : keys) {
            (b.has(k) && b.get(k).isJsonArray() ? b.getAsJsonArray(k) : new JsonArray()).forEach(id -> out.add(id.getAsInt()));
        }
        return out;
    }

    User userParam(Req r) {
        return found(s.userByRef(r.params.getOrDefault("id", r.params.get("jid"))), "user");
    }

    /** Does the action on the path's user and answers with that user as the viewer now sees them. */
    Object userAfter(Req r, Consumer<User> action) {
        User u = userParam(r);
        action.accept(u);
        return map("users", user(u, r.user));
    }

    Fling flingParam(Req r) {
        Fling f = s.flings.get(num(r.params.get("id")));
        return found(f != null && (s.visible(r.user, f) || f.senderId == r.user.id) ? f : null, "fling");
    }

    Object flingAfter(Req r, Consumer<Fling> action) {
        Fling f = flingParam(r);
        action.accept(f);
        return map("flings", List.of(fling(new Entry(f, null, f.createdAt), r.user)));
    }

    List<Fling> flingIds(Req r) {
        return ids(part(r, "flings"), "flings_ids", "fling_ids", "ids").stream().map(s.flings::get).filter(f -> f != null).toList();
    }

    Media media(JsonObject m) {
        require(str(m, "type") != null && ("Text".equals(str(m, "type")) || str(m, "url") != null), 422, "media:is_invalid",
                "media needs a type, and a url unless it is Text");
        Media media = s.newMedia();
        media.type = str(m, "type");
        media.url = str(m, "url");
        media.text = str(m, "text");
        media.orientation = str(m, "orientation");
        media.y = dbl(m, "y");
        media.cropX = dbl(m, "crop_x");
        media.cropY = dbl(m, "crop_y");
        return media;
    }

    // ---------------------------------------------------------------- views: the JSON the app's models read

    /** A user as the viewer sees them (DBUser). */
    Map<String, Object> user(User u, User viewer) {
        boolean following = s.follows(viewer.id, u.id), followingMe = s.follows(u.id, viewer.id);
        return map("id", u.id, "first_name", u.firstName, "username", u.username, "jid", u.jid, "color", u.color,
                "is_following", following, "is_following_me", followingMe, "followers_count", s.followers(u.id).size(),
                "is_blocked", s.blocked(viewer.id, u.id), "blocked_me", s.blocked(u.id, viewer.id),
                "is_chat_allowed", following && followingMe && !s.blockedEitherWay(u.id, viewer.id), "location", u.location);
    }

    /** The signed-in user's own data (DBRegistrationData). */
    Map<String, Object> reg(User u) {
        long fresh = s.followers(u.id).stream().filter(f -> s.followedAt(f, u.id).after(u.followersSeenAt)).count();
        return map("id", u.id, "email", u.email, "username", u.username, "first_name", u.firstName, "jid", u.jid,
                "dob", u.dob, "gender", u.gender, "color", u.color, "location", u.location, "number_of_flings", u.numberOfFlings,
                "reactions_enabled", u.reactionsEnabled, "total_new_followers_count", fresh, "created_at", u.createdAt);
    }

    Map<String, Object> dopeboard(User u) {
        List<Fling> own = s.flings.values().stream().filter(f -> f.senderId == u.id).toList();
        return map("followers_count", s.followers(u.id).size(), "total_reflings_count", own.stream().mapToInt(s::reflingsCount).sum(),
                "total_views_count", own.stream().mapToInt(f -> f.viewers.size()).sum());
    }

    Map<String, Object> media(Media m) {
        return map("id", m.id, "type", m.type, "url", m.url, "webp_original_url", "Image".equals(m.type) ? m.url : null,
                "text", m.text, "y", m.y, "crop_x", m.cropX, "crop_y", m.cropY, "orientation", m.orientation,
                "thumbnails", !"Text".equals(m.type) && m.url != null ? Map.of("progressive", m.url) : Map.of());
    }

    /** A fling entry: sender and original_user are its author, reflinger whose refling brought it. */
    Map<String, Object> fling(Entry e, User viewer) {
        Fling f = e.fling();
        Map<String, Object> author = user(s.users.get(f.senderId), viewer);
        List<Reaction> reactions = s.reactionsOf(f);
        return map("id", f.id, "media", media(f.media), "sender", author, "original_user", author,
                "reflinger", e.reflingerId() == null ? null : user(s.users.get(e.reflingerId()), viewer),
                "is_refling", e.reflingerId() != null, "is_seen", f.viewers.contains(viewer.id),
                "reflings_count", s.reflingsCount(f), "views_count", f.viewers.size(), "already_reflung", s.reflung(f, viewer.id),
                "country", f.country, "created_at", f.createdAt, "expired_at", f.expiredAt,
                "hashtags", Store.hashtags(f.media.text).stream().map(t -> map("name", t[0], "indexes", List.of(t[1], t[2]),
                        "length", (int) t[2] - (int) t[1], "views_count", s.tagViews((String) t[0]))).toList(),
                "total_reactions_count", reactions.size(), "total_unseen_reactions_count", reactions.stream().filter(x -> !x.seen).count());
    }

    Map<String, Object> reaction(Reaction r, User viewer) {
        return map("id", r.id, "fling_id", r.flingId, "media", media(r.media), "user", user(s.users.get(r.userId), viewer),
                "is_seen", r.seen, "country", r.country, "created_at", r.createdAt);
    }

    /** Payload: the latest actor (follower, reflinger or user), fling, reaction, and how many others joined. */
    Map<String, Object> notification(Notification n, User viewer) {
        Fling f = n.flingId == null ? null : s.flings.get(n.flingId);
        Reaction x = n.reactionId == null ? null : s.reactions.get(n.reactionId);
        boolean refling = n.type.equals(Notification.REFLING);
        return map("id", n.id, "type", n.type, "created_at", n.createdAt, "updated_at", n.updatedAt, "read_at", n.readAt,
                "interacted_with", n.readAt != null, "payload", map(n.type.equals(Notification.FOLLOW) ? "follower" : refling ? "reflinger" : "user",
                        user(s.users.get(n.actors.get(0)), viewer), "fling", f == null ? null : fling(new Entry(f, null, f.createdAt), viewer),
                        "reaction", x == null ? null : reaction(x, viewer), refling ? "reflings_count" : "reactions_count", n.actors.size() - 1));
    }

    Map<String, Object> message(Store.Message m) {
        User from = s.users.get(m.fromId());
        return map("id", m.id(), "from_jid", from.jid, "to_jid", s.users.get(m.toId()).jid, "body", m.body(),
                "created_at", m.createdAt(), "first_name", from.firstName, "is_read", true);
    }

    Map<String, Object> conversation(User other, User viewer) {
        Store.Message last = s.messagesBetween(viewer, other).get(0);
        return map("updated_at", last.createdAt(), "country", Store.country(other), "user", user(other, viewer), "last_message", message(last));
    }

    /** A page ("page", "limit" default 20): {key: [...], meta: {page, limit, current_time, next_href}}. */
    <T> Map<String, Object> paged(Req r, List<T> all, String key, Function<T, Object> view) {
        int limit = Math.max(1, Math.min(100, r.qi("limit", 20))), page = Math.max(1, r.qi("page", 1));
        int from = Math.min(all.size(), (page - 1) * limit), to = Math.min(all.size(), from + limit);
        StringBuilder next = new StringBuilder(r.path.substring(1)).append('?');
        r.query.forEach((k, vs) -> vs.stream().filter(v -> !k.equals("page") && !k.equals("limit"))
                .forEach(v -> next.append(FlingServer.enc(k)).append('=').append(FlingServer.enc(v)).append('&')));
        next.append("page=").append(page + 1).append("&limit=").append(limit);
        return map(key, all.subList(from, to).stream().map(view).toList(), "meta", map("page", page, "limit", limit,
                "current_time", iso(new Date()), "next_href", to < all.size() ? next.toString() : null));
    }

    Map<String, Object> flingPage(Req r, List<Entry> entries) {
        return paged(r, entries, "flings", e -> fling(e, r.user));
    }

    // ---------------------------------------------------------------- sign-in, sign-up

    Map<String, Object> session(User u) {
        return map("oauth", map("access_token", s.issueToken(u), "token_type", "bearer"), "users", reg(u));
    }

    /** Takes {"users": {email or username, password}}, a flat body, or a password grant form. */
    Object signIn(Req r) {
        JsonObject b = part(r, "users", "oauth");
        String login = str(b, "email", "username", "login", "email_login"), password = str(b, "password", "password_login");
        User u = s.userByLogin(login != null ? login : str(r.json(), "email", "username"));
        require(u != null, 401, "email:not_registered", "is not registered");
        require(u.password.equals(password != null ? password : str(r.json(), "password")), 401, "password:is_invalid", "Invalid email or password");
        return session(u);
    }

    Object deviceToken() {
        String token = s.newToken();
        s.deviceTokens.add(token);
        return created(map("device_tokens", map("token", token)));
    }

    String deviceTokenOf(Req r) {
        String t = r.header("X-DEVICE-TOKEN");
        require(t != null && s.deviceTokens.contains(t), 401, "device_token:is_invalid", "A valid device token is required");
        return t;
    }

    /** Validates the fields present (all when full) and answers 422 with their errors, if any. */
    List<String[]> signUpErrors(Req r, String deviceToken, boolean full) {
        List<String[]> e = new ArrayList<>();
        JsonObject b = part(r, "users");
        SIGN_UP_FIELDS.stream().filter(f -> full || str(b, f) != null)
                .forEach(f -> s.validate(e, f, str(b, f), deviceToken != null ? deviceToken : r.header("X-DEVICE-TOKEN"), null));
        return check(e);
    }

    static List<String[]> check(List<String[]> e) {
        if (!e.isEmpty()) {
            throw new Res(422, FlingServer.errors(e));
        }
        return null;
    }

    Object register(Req r) {
        signUpErrors(r, deviceTokenOf(r), true);
        JsonObject b = part(r, "users");
        return created(session(s.createUser(str(b, "email"), str(b, "password"), str(b, "first_name").trim(), str(b, "username"),
                str(b, "dob"), str(b, "gender"))));
    }

    /** Validates the username and, when reserving, holds it for this device token. */
    Object username(Req r, boolean reserve) {
        String token = deviceTokenOf(r), name = str(part(r, "users"), "username");
        List<String[]> e = new ArrayList<>();
        s.validate(e, "username", name, token, null);
        check(e);
        if (reserve) {
            s.reservedUsernames.put(name.toLowerCase(), token);
        }
        return new Res(reserve ? 201 : 200, map("users", map("username", name)));
    }

    /** Records a reset request (the real service mails a link). */
    Object resetPassword(Req r) {
        User u = s.userByLogin(str(part(r, "passwords"), "email"));
        require(u != null && u.email.equalsIgnoreCase(str(part(r, "passwords"), "email")), 422, "email:not_registered", "is not registered");
        s.passwordResets.add(u.email);
        return created(map());
    }

    Object addDevice(Req r) {
        String id = str(part(r, "devices"), "id", "registration_id", "token");
        require(id != null, 422, "devices.id:can't_be_blank", "can't be blank");
        s.androidDevices.put(id, r.user.id);
        return created(map("devices", map("id", id)));
    }

    // ---------------------------------------------------------------- users

    /** Changes the fields present (a username only to a free one); answers the user's data. */
    Object updateMe(Req r) {
        User u = r.user;
        JsonObject b = part(r, "users");
        List<String[]> e = new ArrayList<>();
        SIGN_UP_FIELDS.stream().filter(f -> str(b, f) != null && !(f.equals("username") && str(b, f).equalsIgnoreCase(u.username)))
                .forEach(f -> s.validate(e, f, str(b, f), null, u));
        check(e);
        String reactions = str(b, "reactions_enabled"), reach = str(b, "number_of_flings"), gender = str(b, "gender");
        u.firstName = str(b, "first_name") != null ? str(b, "first_name").trim() : u.firstName;
        u.email = str(b, "email") != null ? str(b, "email") : u.email;
        u.dob = str(b, "dob") != null ? Store.ymd(str(b, "dob")) : u.dob;
        u.password = str(b, "password") != null ? str(b, "password") : u.password;
        u.username = str(b, "username") != null ? str(b, "username") : u.username;
        u.gender = gender != null ? gender : u.gender;
        u.reactionsEnabled = reactions != null ? Boolean.parseBoolean(reactions) : u.reactionsEnabled;
        u.numberOfFlings = reach != null ? Math.max(0, Math.min(100, (int) Double.parseDouble(reach))) : u.numberOfFlings;
        Store.setLocation(u, obj(b, "location"));
        return map("users", reg(u));
    }

    /** Followers, latest first, each with created_at = when they followed; they count as seen from now. */
    Object followers(Req r) {
        Map<String, Object> page = paged(r, s.followers(r.user.id), "followers", id -> {
            Map<String, Object> m = user(s.users.get(id), r.user);
            m.put("created_at", s.followedAt(id, r.user.id));
            return m;
        });
        r.user.followersSeenAt = new Date();
        return page;
    }

    Object profileFlings(Req r, User owner) {
        return flingPage(r, s.profileFlings(r.user, owner, !"false".equals(r.q("include_reflings"))));
    }

    /** Blocks the users of the ids, if any; answers the ids the viewer blocks. */
    Object blocked(Req r, List<Integer> block) {
        block.stream().map(s::user).filter(u -> u != null).forEach(u -> s.block(r.user, u));
        return map("user_ids", new ArrayList<>(s.blocks.getOrDefault(r.user.id, Set.of())));
    }

    Object blocked(Req r) {
        return blocked(r, List.of());
    }

    /** Users whose username or first name holds q, except those blocking the viewer. */
    Object search(Req r) {
        String q = String.valueOf(r.q("q")).trim().toLowerCase().replaceFirst("^@", "");
        Function<User, String> name = u -> String.valueOf(u.username).toLowerCase();
        List<User> found = s.users.values().stream().filter(u -> !q.isEmpty() && u.id != r.user.id && !s.blocked(u.id, r.user.id)
                && (name.apply(u).contains(q) || u.firstName.toLowerCase().contains(q))).toList();
        return paged(r, found, "searches", u -> user(u, r.user));
    }

    // ---------------------------------------------------------------- flings

    /** Takes {"flings": {..., "media": {...}}} (or an array of one); answers {"flings": [fling]}. */
    Object createFling(Req r) {
        JsonObject f = part(r, "flings");
        Fling fling = s.createFling(r.user, media(obj(f, "media") != null ? obj(f, "media") : f));
        return created(map("flings", List.of(fling(new Entry(fling, null, fling.createdAt), r.user))));
    }

    /** Deletes the viewer's own flings: those in "include", else all but those in "except". */
    Object deleteMany(Req r) {
        List<String> include = r.query.get("include"), except = r.query.getOrDefault("except", List.of());
        s.flings.values().stream().filter(f -> f.senderId == r.user.id && (include != null ? include.contains("" + f.id)
                : !except.contains("" + f.id))).toList().forEach(s::deleteFling);
        return null;
    }

    Object refling(Req r) {
        Fling f = flingParam(r);
        require(f.senderId != r.user.id && s.refling(f, r.user.id) != null, 422, "refling:is_not_allowed",
                "You can't refling your own fling or refling twice");
        return created(map("flings", List.of(fling(new Entry(f, r.user.id, new Date()), r.user))));
    }

    /** Takes {"reason_uuid", "description"}; a reported fling leaves the reporter's lists. */
    Object report(Req r, String kind, String target) {
        s.report(r.user, kind, target, str(r.json(), "reason_uuid", "reason"), str(r.json(), "description"));
        return created(map());
    }

    /** Top tags (7 unless "limit"); meta.stupid_dot is when a fling with one of them was last sent. */
    Object trending(Req r) {
        List<String> names = s.trending(r.qi("limit", 7));
        return map("hashtags", names.stream().map(n -> map("name", n, "views_count", s.tagViews(n))).toList(),
                "meta", map("current_time", iso(new Date()), "stupid_dot", names.stream().flatMap(n -> s.hashtagFlings(r.user, n).stream())
                        .map(Entry::at).max(Date::compareTo).orElse(null)));
    }

    // ---------------------------------------------------------------- reactions

    /** A fling's reactions, oldest first: all of them for its sender, their own for the others. */
    Object reactions(Req r) {
        Fling f = found(s.flings.get(r.qi("fling_id", -1)), "fling");
        return paged(r, s.reactionsOf(f).stream().filter(x -> (f.senderId == r.user.id || x.userId == r.user.id)
                && !s.blockedEitherWay(r.user.id, x.userId)).toList(), "reactions", x -> reaction(x, r.user));
    }

    /** Takes {"reactions": {"fling_id", "media": {...}}}; answers {"reactions": [reaction]}. */
    Object createReaction(Req r) {
        JsonObject b = part(r, "reactions");
        Fling f = s.flings.get(str(b, "fling_id") != null ? Integer.valueOf(str(b, "fling_id")) : r.qi("fling_id", -1));
        found(f != null && s.visible(r.user, f) ? f : null, "fling");
        require(s.users.get(f.senderId).reactionsEnabled, 422, "reactions:are_disabled", "This user doesn't take reactions");
        return created(map("reactions", List.of(reaction(s.createReaction(r.user, f, media(obj(b, "media"))), r.user))));
    }

    /** The fling's sender saw the reaction (unless the body says is_seen false). */
    Object seeReaction(Req r) {
        Reaction x = found(s.reactions.get(num(r.params.get("id"))), "reaction");
        require(s.flings.get(x.flingId).senderId == r.user.id, 403, "reaction:is_not_yours", "Only the fling's sender sees its reactions");
        if (!"false".equals(str(part(r, "reactions"), "is_seen", "seen"))) {
            s.seeReaction(x, r.user);
        }
        return map("reactions", List.of(reaction(x, r.user)));
    }

    // ---------------------------------------------------------------- notifications, feedbacks, uploads

    /** Pages, or all updated "since" (epoch seconds or ms); meta.last_notifications_fetch_at is now. */
    Object notifications(Req r) {
        long since = r.q("since") == null ? -1 : (long) Double.parseDouble(r.q("since"));
        Map<String, Object> out = since < 0 ? paged(r, s.notificationsOf(r.user, null), "notifications", n -> notification(n, r.user))
                : map("notifications", s.notificationsOf(r.user, new Date(since < 100_000_000_000L ? since * 1000 : since)).stream()
                        .map(n -> notification(n, r.user)).toList(), "meta", map("current_time", iso(new Date())));
        @SuppressWarnings("unchecked") Map<String, Object> meta = (Map<String, Object>) out.get("meta");
        meta.put("last_notifications_fetch_at", new Date());
        return out;
    }

    Object readNotification(Req r) {
        Notification n = s.notifications.get((long) num(r.params.get("id")));
        found(n != null && n.userId == r.user.id ? n : null, "notification").readAt = n.readAt != null ? n.readAt : new Date();
        return null;
    }

    Object feedback(Req r) {
        JsonObject b = obj(r.json(), "feedback", "feedbacks");
        require(str(b, "content") != null, 422, "feedback.content:can't_be_blank", "can't be blank");
        b.addProperty("user_id", r.user.id);
        s.feedbacks.add(b);
        return created(map("feedback", b));
    }

    /** Takes {"uploads": {"extension": ".webp"}}; answers {"uploads": {url, fields, final_location}}. */
    Object newUpload(Req r) throws Exception {
        String ext = str(part(r, "uploads"), "extension", "ext");
        ext = ext != null ? ext : r.q("extension");
        require(ext == null || ext.matches("\\.?[A-Za-z0-9]{1,5}"), 422, "uploads.extension:is_invalid", "is invalid");
        return created(map("uploads", server.uploadForm(r, s.newUpload(r.user, ext))));
    }
}
