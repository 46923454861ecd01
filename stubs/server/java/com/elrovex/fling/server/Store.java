/*
 * Part of the replacement of the app's REST backend (tests and local runs): the in-memory store and
 * its rules. It knows no HTTP or JSON shapes: each API version (v3 now, v2 later) renders it its way.
 */
package com.elrovex.fling.server;

import com.google.gson.JsonObject;

import uk.recurse.geocoding.reverse.Country;
import uk.recurse.geocoding.reverse.ReverseGeocoder;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class Store {

    public static final String XMPP_DOMAIN = "localhost";
    public static final long FLING_LIFETIME_MS = 24L * 3600 * 1000;
    static final String[] COLORS = {"#F44336", "#E91E63", "#9C27B0", "#3F51B5", "#2196F3", "#009688", "#4CAF50", "#FF9800"};
    static final Set<String> FORBIDDEN = Set.of("admin", "administrator", "moderator", "support", "root");
    static final Pattern HASHTAG = Pattern.compile("(?<![\\w#])#(\\w+)");

    public static class User {
        public int id;
        public String email, password, username, firstName, jid, dob, gender, color;
        public JsonObject location = new JsonObject();
        public boolean reactionsEnabled = true;
        public Integer numberOfFlings = 50;
        public Date createdAt, followersSeenAt = new Date(0);
    }

    public static class Media {
        public int id;
        public String type, url, text, orientation;
        public Double y, cropX, cropY;
    }

    public static class Fling {
        public int id, senderId;
        public Media media;
        public String country;
        public Date createdAt, expiredAt;
        public final Set<Integer> viewers = new HashSet<>();
        /** Those who deleted this (someone else's) fling from their feeds. */
        public final Set<Integer> removedBy = new HashSet<>();
    }

    public static class Reaction {
        public int id, flingId, userId;
        public Media media;
        public String country;
        public boolean seen;
        public Date createdAt;
    }

    public static class Notification {
        public static final String FOLLOW = "FollowerNotification", REACTION = "ReactionReceivedNotification",
                REACTION_SEEN = "ReactionSeenNotification", REFLING = "ReflungNotification";
        public long id;
        public int userId;
        public String type;
        public Integer flingId, reactionId;
        public final List<Integer> actors = new ArrayList<>();
        public Date createdAt, updatedAt, readAt;
    }

    public static class Upload {
        public String key, contentType;
        public int userId;
        public byte[] data;
    }

    public record Refling(int flingId, int userId, Date createdAt) { }

    public record Message(String id, int fromId, int toId, String body, Date createdAt) { }

    public record Report(String kind, String target, int reporterId, String reason, String description, Date createdAt) { }

    /** An entry of a fling list: the fling, and who reflung it when the entry is a refling. */
    public record Entry(Fling fling, Integer reflingerId, Date at) { }

    public XmppAccounts xmpp = XmppAccounts.NONE;
    public final SecureRandom random = new SecureRandom();
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<String, Integer> accessTokens = new HashMap<>();
    public final Set<String> deviceTokens = new HashSet<>();
    public final Map<String, String> reservedUsernames = new HashMap<>();
    public final Map<String, Integer> androidDevices = new HashMap<>();
    public final List<String> passwordResets = new ArrayList<>();
    public final Map<Integer, Map<Integer, Date>> follows = new HashMap<>();
    public final Map<Integer, Set<Integer>> blocks = new HashMap<>();
    public final Map<Integer, Fling> flings = new LinkedHashMap<>();
    public final List<Refling> reflings = new ArrayList<>();
    public final Map<Integer, Reaction> reactions = new LinkedHashMap<>();
    public final Map<Long, Notification> notifications = new LinkedHashMap<>();
    public final List<Message> messages = new ArrayList<>();
    public final Map<String, Date> conversationsClearedAt = new HashMap<>();
    public final List<JsonObject> feedbacks = new ArrayList<>();
    public final List<Report> reports = new ArrayList<>();
    public final Map<String, Upload> uploads = new HashMap<>();
    /** Settings the app reads: Appsee's share of launches, the new-version announcement. */
    public float appseeValue;
    public JsonObject announcement;
    private int nextUserId, nextFlingId, nextMediaId, nextReactionId;
    private long nextNotificationId;

    public Store() {
        reset();
    }

    /** Empties the store (between tests); the XMPP hook stays. */
    public synchronized void reset() {
        List.of(users, accessTokens, reservedUsernames, androidDevices, follows, blocks, flings, reactions, notifications,
                conversationsClearedAt, uploads).forEach(Map::clear);
        List.of(deviceTokens, passwordResets, reflings, messages, feedbacks, reports).forEach(java.util.Collection::clear);
        appseeValue = 0f;
        announcement = null;
        nextUserId = nextFlingId = nextMediaId = nextReactionId = 1;
        nextNotificationId = 1;
    }

    public String newToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return new java.math.BigInteger(1, b).toString(16);
    }

    // ---------------------------------------------------------------- users and tokens

    public User user(Integer id) {
        return id == null ? null : users.get(id);
    }

    public User userByToken(String token) {
        return token == null ? null : user(accessTokens.get(token));
    }

    /** Finds a user by id, by JID (with or without domain and resource), or by (@)username. */
    public User userByRef(String ref) {
        if (ref == null || ref.matches("\\d+")) {
            return ref == null ? null : user(Integer.valueOf(ref));
        }
        String name = ref.startsWith("@") ? ref.substring(1) : ref.replaceAll("[@/].*$", "");
        return users.values().stream().filter(u -> name.equalsIgnoreCase(u.username)
                || name.equalsIgnoreCase(u.jid.replaceAll("@.*$", ""))).findFirst().orElse(null);
    }

    public User userByLogin(String login) {
        return users.values().stream().filter(u -> login != null && (login.equalsIgnoreCase(u.email)
                || login.equalsIgnoreCase(u.username))).findFirst().orElse(null);
    }

    public User createUser(String email, String password, String firstName, String username, String dob, String gender) {
        User u = new User();
        u.id = nextUserId++;
        u.email = email;
        u.password = password;
        u.firstName = firstName;
        u.username = username;
        u.dob = ymd(dob);
        u.gender = gender;
        u.color = COLORS[u.id % COLORS.length];
        u.jid = (username != null ? username.toLowerCase() : "user" + u.id) + "@" + XMPP_DOMAIN;
        u.createdAt = new Date();
        users.put(u.id, u);
        reservedUsernames.remove(String.valueOf(username).toLowerCase());
        return u;
    }

    /** Offline reverse geocoding from a 3 MB shapes file: loaded once, on the first location. */
    private static final class Countries {
        static final ReverseGeocoder GEOCODER = new ReverseGeocoder();
    }

    /**
     * The country whose shape holds (lat, lng); where none does (the shapes are simplified, so coasts
     * fall outside), the first found on rings every 0.05° out to 0.5° (about 50 km) around it.
     */
    static String countryAt(double lat, double lng) {
        Optional<Country> country = Countries.GEOCODER.getCountry(lat, lng);
        for (int ring = 1; ring <= 10 && !country.isPresent(); ring++) {
            for (int step = 0; step < 8 * ring && !country.isPresent(); step++) {
                double angle = Math.PI * step / (4 * ring), r = 0.05 * ring;
                country = Countries.GEOCODER.getCountry(lat + r * Math.sin(angle),
                        lng + r * Math.cos(angle) / Math.cos(Math.toRadians(lat)));
            }
        }
        return country.map(Country::name).orElse(null);
    }

    /** Takes the location's fields; the country is named for the position (lat, lng) when one is given. */
    public static void setLocation(User u, JsonObject location) {
        if (location != null) {
            location.entrySet().forEach(x -> u.location.add(x.getKey(), x.getValue()));
            if (location.has("lat") && location.has("lng")) {
                u.location.addProperty("country", countryAt(location.get("lat").getAsDouble(), location.get("lng").getAsDouble()));
            }
        }
    }

    public String issueToken(User u) {
        String token = newToken();
        accessTokens.put(token, u.id);
        // The XMPP password is the access token: create or update the user's XMPP account.
        xmpp.createOrUpdate(u.jid.replaceAll("@.*$", ""), token);
        return token;
    }

    // ---------------------------------------------------------------- validation: errors as {code "field:error_words", title}

    static boolean err(List<String[]> errors, String code, String title) {
        return errors.add(new String[]{code, title});
    }

    static boolean length(List<String[]> e, String field, String value, int min, int max) {
        return value.length() < min ? err(e, field + ":is_too_short_minimum_is_" + min + "_characters", "is too short (minimum is " + min + " characters)")
                : value.length() > max && err(e, field + ":is_too_long_maximum_is_" + max + "_characters", "is too long (maximum is " + max + " characters)");
    }

    /** Checks one sign-up/profile field; a username held by another device token or user is taken. */
    public void validate(List<String[]> e, String field, String value, String deviceToken, User self) {
        String v = value == null ? "" : value.trim();
        User other = field.equals("username") ? userByRef("@" + v) : userByLogin(v);
        String holder = reservedUsernames.get(v.toLowerCase()), minAge = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 12)
                + new SimpleDateFormat("-MM-dd", Locale.US).format(new Date());
        switch (field) {
            case "username" -> {
                boolean bad = !v.matches("[A-Za-z0-9_]*") ? err(e, "username:is_invalid", "is invalid") : length(e, "username", v, 3, 15)
                        || (FORBIDDEN.contains(v.toLowerCase()) && err(e, "username:contains_forbidden_word", "contains a forbidden word"));
                if (!bad && ((other != null && other != self) || (holder != null && !holder.equals(deviceToken)))) {
                    err(e, "username:has_already_been_taken", "has already been taken");
                }
            }
            case "first_name" -> {
                boolean bad = length(e, "profile.first_name", v, 2, 15) || (!v.matches("[\\p{L} .'-]+") && err(e, "profile.first_name:is_invalid", "is invalid"));
                if (!bad && FORBIDDEN.contains(v.toLowerCase())) {
                    err(e, "profile.first_name:contains_forbidden_word", "contains a forbidden word");
                }
            }
            case "dob" -> {
                if (ymd(v) == null || ymd(v).compareTo(minAge) > 0) {
                    err(e, ymd(v) == null ? "profile.dob:is_invalid" : "profile.dob:you_must_be_at_least_twelve",
                            ymd(v) == null ? "is invalid" : "you must be at least twelve");
                }
            }
            case "email" -> {
                if (!v.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    err(e, "email:is_invalid", "is invalid");
                } else if (other != null && other != self && v.equalsIgnoreCase(other.email)) {
                    err(e, "email:has_already_been_taken", "has already been taken");
                }
            }
            default -> length(e, field, String.valueOf(value == null ? "" : value), 6, 128);
        }
    }

    /** A birth date as yyyy-MM-dd, read as that or dd/MM/yyyy (the sign-up screen's), or null. */
    public static String ymd(String date) {
        for (String f : new String[]{"yyyy-MM-dd", "dd/MM/yyyy"}) {
            SimpleDateFormat in = new SimpleDateFormat(f, Locale.US);
            in.setLenient(false);
            try {
                return date == null ? null : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(in.parse(date.trim()));
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- follows and blocks

    public Date followedAt(int from, int to) {
        return follows.getOrDefault(from, Map.of()).get(to);
    }

    public synchronized boolean follows(int from, int to) {
        return followedAt(from, to) != null;
    }

    public synchronized boolean blocked(int by, int whom) {
        return blocks.getOrDefault(by, Set.of()).contains(whom);
    }

    public boolean blockedEitherWay(int a, int b) {
        return blocked(a, b) || blocked(b, a);
    }

    /** The user's followers, the latest first. */
    public List<Integer> followers(int userId) {
        return follows.keySet().stream().filter(f -> follows(f, userId))
                .sorted(Comparator.comparing((Integer f) -> followedAt(f, userId)).reversed()).collect(Collectors.toList());
    }

    /** Returns false when the follow is not allowed (self, blocked); following twice changes nothing. */
    public boolean follow(User from, User to) {
        if (from.id == to.id || blockedEitherWay(from.id, to.id)) {
            return false;
        }
        if (!follows(from.id, to.id)) {
            follows.computeIfAbsent(from.id, k -> new HashMap<>()).put(to.id, new Date());
            notify(to.id, Notification.FOLLOW, null, null, from.id);
        }
        return true;
    }

    public void unfollow(User from, User to) {
        follows.getOrDefault(from.id, new HashMap<>()).remove(to.id);
    }

    public void block(User by, User whom) {
        if (by.id != whom.id) {
            blocks.computeIfAbsent(by.id, k -> new HashSet<>()).add(whom.id);
            unfollow(by, whom);
            unfollow(whom, by);
        }
    }

    public void unblock(User by, User whom) {
        blocks.getOrDefault(by.id, new HashSet<>()).remove(whom.id);
    }

    // ---------------------------------------------------------------- flings

    public Media newMedia() {
        Media m = new Media();
        m.id = nextMediaId++;
        return m;
    }

    public Fling createFling(User sender, Media media) {
        Fling f = new Fling();
        f.id = nextFlingId++;
        f.senderId = sender.id;
        f.media = media;
        f.country = country(sender);
        f.createdAt = new Date();
        f.expiredAt = new Date(f.createdAt.getTime() + FLING_LIFETIME_MS);
        flings.put(f.id, f);
        return f;
    }

    public static String country(User u) {
        return u.location.has("country") && u.location.get("country").isJsonPrimitive() ? u.location.get("country").getAsString() : null;
    }

    public void deleteFling(Fling f) {
        flings.remove(f.id);
        reflings.removeIf(r -> r.flingId() == f.id);
        reactions.values().removeIf(r -> r.flingId == f.id);
        notifications.values().removeIf(n -> n.flingId != null && n.flingId == f.id);
    }

    public boolean reported(int reporterId, String kind, String target) {
        return reports.stream().anyMatch(r -> r.reporterId() == reporterId && r.kind().equals(kind) && r.target().equals(target));
    }

    /** No block between viewer and sender, not reported nor deleted from the feed by the viewer. */
    public boolean visible(User viewer, Fling f) {
        return !blockedEitherWay(viewer.id, f.senderId) && !reported(viewer.id, "fling", String.valueOf(f.id)) && !f.removedBy.contains(viewer.id);
    }

    public boolean live(Fling f) {
        return f.expiredAt.after(new Date());
    }

    /** Returns null when the user reflung it already. */
    public Refling refling(Fling f, int userId) {
        if (reflung(f, userId)) {
            return null;
        }
        Refling r = new Refling(f.id, userId, new Date());
        reflings.add(r);
        notify(f.senderId, Notification.REFLING, f.id, null, userId);
        return r;
    }

    public int reflingsCount(Fling f) {
        return (int) reflings.stream().filter(r -> r.flingId() == f.id).count();
    }

    public synchronized boolean reflung(Fling f, int userId) {
        return reflings.stream().anyMatch(r -> r.flingId() == f.id && r.userId() == userId);
    }

    /** Records a view; true on the viewer's first one. The sender's own views don't count. */
    public boolean view(Fling f, int userId) {
        return f.senderId != userId && f.viewers.add(userId);
    }

    static List<Entry> newestFirst(java.util.Collection<Entry> entries) {
        List<Entry> out = new ArrayList<>(entries);
        out.sort(Comparator.comparing(Entry::at).thenComparing(e -> e.fling().id).reversed());
        return out;
    }

    List<Entry> originals(java.util.function.Predicate<Fling> which) {
        return flings.values().stream().filter(which).map(f -> new Entry(f, null, f.createdAt)).collect(Collectors.toList());
    }

    /** World feed: every live fling of the others that the viewer may see, newest first. */
    public List<Entry> worldFeed(User viewer) {
        return newestFirst(originals(f -> f.senderId != viewer.id && live(f) && visible(viewer, f)));
    }

    /** Live flings sent or reflung by those the viewer follows, once each (the latest entry). */
    public List<Entry> followingFeed(User viewer) {
        Map<Integer, Entry> byFling = new LinkedHashMap<>();
        originals(f -> f.senderId != viewer.id && follows(viewer.id, f.senderId) && live(f) && visible(viewer, f))
                .forEach(e -> byFling.put(e.fling().id, e));
        for (Refling r : reflings) {
            Fling f = flings.get(r.flingId());
            Entry old = byFling.get(f.id);
            if (f.senderId != viewer.id && follows(viewer.id, r.userId()) && live(f) && visible(viewer, f)
                    && (old == null || old.at().before(r.createdAt()))) {
                byFling.put(f.id, new Entry(f, r.userId(), r.createdAt()));
            }
        }
        return newestFirst(byFling.values());
    }

    /** A profile: the owner's flings and, when asked, the flings the owner reflung. */
    public List<Entry> profileFlings(User viewer, User owner, boolean includeReflings) {
        List<Entry> out = originals(f -> f.senderId == owner.id && visible(viewer, f));
        reflings.stream().filter(r -> includeReflings && r.userId() == owner.id && visible(viewer, flings.get(r.flingId())))
                .forEach(r -> out.add(new Entry(flings.get(r.flingId()), owner.id, r.createdAt())));
        return newestFirst(out);
    }

    // ---------------------------------------------------------------- hashtags

    /** The #tags of a text, each as {name (lower case), start, end} over the text. */
    public static List<Object[]> hashtags(String text) {
        List<Object[]> out = new ArrayList<>();
        Matcher m = HASHTAG.matcher(text == null ? "" : text);
        while (m.find()) {
            out.add(new Object[]{m.group(1).toLowerCase(), m.start(), m.end()});
        }
        return out;
    }

    public static boolean hasTag(Fling f, String name) {
        return hashtags(f.media.text).stream().anyMatch(t -> t[0].equals(name.toLowerCase()));
    }

    public int tagViews(String name) {
        return flings.values().stream().filter(f -> hasTag(f, name)).mapToInt(f -> f.viewers.size()).sum();
    }

    /** The tags of live flings, used by most flings first, then most recently used. */
    public List<String> trending(int limit) {
        Map<String, Integer> uses = new HashMap<>();
        Map<String, Date> last = new HashMap<>();
        flings.values().stream().filter(this::live).forEach(f -> hashtags(f.media.text).stream().map(t -> (String) t[0])
                .distinct().forEach(name -> {
                    uses.merge(name, 1, Integer::sum);
                    last.merge(name, f.createdAt, (a, b) -> a.after(b) ? a : b);
                }));
        return uses.keySet().stream().sorted(Comparator.comparing((String n) -> uses.get(n)).thenComparing(last::get).reversed())
                .limit(limit).collect(Collectors.toList());
    }

    public List<Entry> hashtagFlings(User viewer, String name) {
        return newestFirst(originals(f -> hasTag(f, name) && live(f) && visible(viewer, f)));
    }

    // ---------------------------------------------------------------- reactions

    public Reaction createReaction(User user, Fling f, Media media) {
        Reaction r = new Reaction();
        r.id = nextReactionId++;
        r.flingId = f.id;
        r.userId = user.id;
        r.media = media;
        r.country = country(user);
        r.createdAt = new Date();
        reactions.put(r.id, r);
        notify(f.senderId, Notification.REACTION, f.id, r.id, user.id);
        return r;
    }

    /** The fling's sender has seen the reaction: the reactor is told, once. */
    public void seeReaction(Reaction r, User owner) {
        if (!r.seen) {
            r.seen = true;
            notify(r.userId, Notification.REACTION_SEEN, r.flingId, r.id, owner.id);
        }
    }

    public List<Reaction> reactionsOf(Fling f) {
        return reactions.values().stream().filter(r -> r.flingId == f.id).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- notifications

    /** Reflings (or reactions) of one fling gather in its unread notification, latest actor first. */
    public Notification notify(int userId, String type, Integer flingId, Integer reactionId, int actorId) {
        if (userId == actorId) {
            return null;
        }
        Notification n = notifications.values().stream().filter(x -> x.userId == userId && x.type.equals(type) && x.readAt == null
                && flingId != null && flingId.equals(x.flingId) && !type.equals(Notification.REACTION_SEEN)).findFirst().orElse(null);
        if (n == null) {
            n = new Notification();
            n.id = nextNotificationId++;
            n.userId = userId;
            n.type = type;
            n.flingId = flingId;
            n.createdAt = new Date();
            notifications.put(n.id, n);
        }
        n.actors.remove((Integer) actorId);
        n.actors.add(0, actorId);
        n.reactionId = reactionId;
        n.updatedAt = new Date();
        return n;
    }

    /** The user's notifications (those updated since the date, when given), newest first. */
    public List<Notification> notificationsOf(User u, Date since) {
        return notifications.values().stream().filter(n -> n.userId == u.id && (since == null || !n.updatedAt.before(since))
                && !blockedEitherWay(u.id, n.actors.get(0)))
                .sorted(Comparator.comparing((Notification n) -> n.updatedAt).thenComparing(n -> n.id).reversed())
                .collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- conversations (messages go over XMPP; its side stores them here)

    public Message addMessage(String id, User from, User to, String body, Date at) {
        Message m = new Message(id != null ? id : newToken().substring(0, 16), from.id, to.id, body, at != null ? at : new Date());
        messages.add(m);
        return m;
    }

    /** The messages between the two that the viewer hasn't deleted, newest first. */
    public synchronized List<Message> messagesBetween(User viewer, User other) {
        Date cleared = conversationsClearedAt.getOrDefault(viewer.id + ":" + other.id, new Date(0));
        return messages.stream().filter(m -> ((m.fromId() == viewer.id && m.toId() == other.id) || (m.fromId() == other.id
                && m.toId() == viewer.id)) && m.createdAt().after(cleared))
                .sorted(Comparator.comparing(Message::createdAt).reversed()).collect(Collectors.toList());
    }

    /** The users the viewer has a (not deleted) conversation with, latest message first. */
    public synchronized List<User> conversationPartners(User viewer) {
        return messages.stream().filter(m -> m.fromId() == viewer.id || m.toId() == viewer.id)
                .map(m -> users.get(m.fromId() == viewer.id ? m.toId() : m.fromId())).distinct()
                .filter(u -> !messagesBetween(viewer, u).isEmpty())
                .sorted(Comparator.comparing((User u) -> messagesBetween(viewer, u).get(0).createdAt()).reversed())
                .collect(Collectors.toList());
    }

    public void deleteConversation(User viewer, User other) {
        conversationsClearedAt.put(viewer.id + ":" + other.id, new Date());
    }

    // ---------------------------------------------------------------- reports, uploads

    public void report(User reporter, String kind, String target, String reason, String description) {
        reports.add(new Report(kind, target, reporter.id, reason, description, new Date()));
    }

    /** Reserves an upload key such as "media/3f2a….webp"; the bytes come with the form post. */
    public Upload newUpload(User u, String ext) {
        Upload up = new Upload();
        up.key = "media/" + newToken().substring(0, 32) + (ext == null ? "" : ext.startsWith(".") ? ext : "." + ext);
        up.userId = u.id;
        uploads.put(up.key, up);
        return up;
    }
}
