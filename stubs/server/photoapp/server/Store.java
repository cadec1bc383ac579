// Stands in for the app's backend (every /api/... call): accounts and tokens, events and access codes, guests
// and admins, media, loves, comments, flags, notifications and their settings, devices, app info and uploads.
// All state is held in memory in the public fields below; each reply is computed from it.
package photoapp.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Function;

public class Store {
    //<editor-fold desc="State">
    public static final class User { public String id, first, last, email, password, fbId, fbEmail, fbRelationship, picMediaId, picUrl; public final Map<String, Integer> settings = new LinkedHashMap<>(); }
    public static final class Member { public String inviteeId, userId, email, name, fbId, pic, admin = "N"; public boolean registered, blocked; public long lastSeen; }
    public static final class Event {
        public String id, createdAt, createdBy, title, type, about, eventDate, timeZone, accessCode, urlKey, coverMediaId, coverUrl;
        public String address, city, state, country, latitude, longitude, placeDetails;
        public boolean eventDateApplies, isPrivate, allowShareSocial = true, guestCanInvite = true;
        public int codeChangesRemaining = 3;
        public final List<Member> members = new ArrayList<>();
    }
    public static final class Media {
        public String id, eventId, userId, createdAt, caption, mimeType, nonce;
        public int mediaType = 1, thumbSeconds;
        public long createdMs;
        public boolean published, deleted;
        public final Map<String, String> parts = new LinkedHashMap<>(); // media_format -> file path under /files/
        public final Set<String> likes = new LinkedHashSet<>(), flaggedBy = new HashSet<>();
        public final List<Comment> comments = new ArrayList<>();
    }
    public static final class Comment { public String id, mediaId, userId, text, createdAt; public long createdMs; }
    public static final class Notice { public String id, userId, fromUserId, type, eventId, mediaId, comment, createdAt; public long createdMs; public boolean read; }
    public static final class Upload { public String bucket, key, mediaId, format; public boolean arrived; }
    public static final class FbUser { public String id, name, email, token; }

    public static final String BUCKET = "photo-uploads";
    public static final String[] SETTINGS = {"PUSH_LOVE", "PUSH_COMMENT", "PUSH_ALSO_COMMENT", "PUSH_JOIN", "PUSH_NEW_MEDIA"};
    public static final String[] TYPES = {"Wedding", "Birthday", "Party", "Graduation", "Vacation", "Reunion"};

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, String> tokens = new HashMap<>();              // oauth token -> user id
    public final Map<String, Event> events = new LinkedHashMap<>();
    public final Map<String, Media> media = new LinkedHashMap<>();
    public final Map<String, Upload> uploads = new LinkedHashMap<>();       // "bucket/key" -> upload part
    public final Map<String, byte[]> files = new HashMap<>();               // path under /files/ -> bytes
    public final List<Notice> notices = new ArrayList<>();
    public final List<Map<String, String>> devices = new ArrayList<>(), reviews = new ArrayList<>(), passwordResets = new ArrayList<>();
    public final Map<String, Set<String>> fbShared = new HashMap<>();       // Facebook album id -> media ids
    public final Map<String, FbUser> fbUsers = new LinkedHashMap<>();
    public final Map<String, Map<String, String>> fbAlbums = new LinkedHashMap<>();
    public final List<Map<String, String>> fbPosts = new ArrayList<>(), fbInvites = new ArrayList<>();
    public final Set<String> refusedVersions = new HashSet<>();
    public Map<String, Object> alert;                                      // what app-info and device-add answer with, if set
    public FbUser facebook;
    public int busyPuts;                                                    // the S3 stand-in answers 503 (busy) to this many PUTs
    public String base;
    private long nextId = 1000;
    private final Random random = new Random();
    final Map<String, Function<LocalServer.Req, Map<String, Object>>> api = new HashMap<>();
    //</editor-fold>

    //<editor-fold desc="Knobs for tests">
    /** Makes app-info answer status 7 for this app version (name or build). */
    public synchronized void refuseVersion(String version) { refusedVersions.add(version); }

    /** Sets the Facebook identity that the sign-in service hands out next; friends are the other identities. */
    public synchronized FbUser setFacebook(String id, String name, String email) {
        FbUser f = new FbUser();
        f.id = id; f.name = name; f.email = email; f.token = "fb-" + id + "-" + Long.toHexString(random.nextLong());
        fbUsers.put(id, f);
        return facebook = f;
    }

    public synchronized User userByEmail(String email) {
        for (User u : users.values()) if (u.email != null && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    public synchronized Event eventByCode(String code) {
        for (Event e : events.values()) if (e.accessCode.equalsIgnoreCase(code)) return e;
        return null;
    }
    //</editor-fold>

    Store() {
        setFacebook("100001", "Maria Lopez", "maria.lopez@example.com");
        setFacebook("100002", "Tom Becker", "tom.becker@example.com");
        setFacebook("100000", "Sam Taylor", "sam.taylor@example.com");
        // accounts
        api.put("/api/user", this::userGet);
        api.put("/api/user/events", this::myEvents);
        api.put("/api/user/profiles", r -> { auth(r); List<Object> l = new ArrayList<>(); for (String id : list(r.q("ids"))) if (users.containsKey(id)) l.add(profile(users.get(id))); return ok("users", l); });
        api.put("/api/user/join_event", this::joinEvent);
        api.put("/api/user/remove_event", this::removeEvent);
        api.put("/api/user/add", this::userAdd);
        api.put("/api/user/forgot_password", r -> { User u = userByEmail(need(r, "email")); if (u == null) throw new Fail(4, "No account with that e-mail"); passwordResets.add(Map.of("user_id", u.id, "email", u.email, "at", now())); return ok(); });
        api.put("/api/user/update_email", this::updateEmail);
        api.put("/api/user/change_password", r -> { User u = auth(r); if (u.password != null && !u.password.equals(r.q("old_password"))) throw new Fail(5, "Current password is wrong"); u.password = password(r.q("new_password")); return ok(); });
        api.put("/api/user/update", r -> { User u = auth(r); if (r.q("first_name") != null) u.first = r.q("first_name"); if (r.q("last_name") != null) u.last = r.q("last_name"); return ok(); });
        api.put("/api/user/update_profile_pic", r -> { User u = auth(r); String path = saveFile(r, "userfile", "profiles/" + u.id); if (path == null) throw new Fail(5, "No picture"); u.picMediaId = id(); u.picUrl = base + "/files/" + path; return ok(); });
        api.put("/api/user/review", r -> { User u = r.q("oauth_token") == null ? null : auth(r); String path = saveFile(r, "userfile", "reviews/" + (u == null ? "guest" : u.id)); reviews.add(map2("user_id", u == null ? null : u.id, "subject", r.q("subject"), "text", path == null ? null : new String(files.get(path), java.nio.charset.StandardCharsets.UTF_8))); return ok(); });
        api.put("/api/user/bridge_facebook", r -> { User u = auth(r); u.fbId = need(r, "fb_id"); if (r.q("fb_email") != null) u.fbEmail = r.q("fb_email"); if (r.q("fb_relationship_status") != null) u.fbRelationship = r.q("fb_relationship_status"); return ok(); });
        api.put("/api/user/block", r -> blockUser(r, true));
        api.put("/api/user/unblock", r -> blockUser(r, false));
        api.put("/api/oauth/signin", this::signIn);
        api.put("/api/oauth/signin_facebook", this::signInFacebook);
        // events
        api.put("/api/event", this::eventGet);
        api.put("/api/event/suggestedtypes", r -> { List<Object> l = new ArrayList<>(); for (String t : TYPES) l.add(type(t)); return ok("suggestedEventTypes", l, "defaults", type("Other")); });
        api.put("/api/event/create", this::eventCreate);
        api.put("/api/event/access_code_suggestions", r -> { auth(r); return ok("access_codes", suggestions(r.q("title"))); });
        api.put("/api/event/update", this::eventUpdate);
        api.put("/api/event/update_location", this::eventLocation);
        api.put("/api/event/update_accesscode", this::eventAccessCode);
        api.put("/api/event/update_settings", r -> { Event e = admin(r); String s;
            if ((s = r.q("allowShareSocial")) != null) e.allowShareSocial = Boolean.parseBoolean(s);
            if ((s = r.q("isPrivate")) != null) e.isPrivate = Boolean.parseBoolean(s);
            if ((s = r.q("guestCanInvite")) != null) e.guestCanInvite = Boolean.parseBoolean(s);
            return ok(); });
        // guests
        api.put("/api/guest", this::guests);
        api.put("/api/guest/invitees", r -> { User v = auth(r); Event e = joined(r, v); List<Object> l = new ArrayList<>(); for (Member m : e.members) if (!m.registered && !m.blocked && m.admin.equals("A")) l.add(guest(e, m, v)); return ok("invited_admins", l); });
        api.put("/api/guest/add", this::guestAdd);
        api.put("/api/guest/fb_add", this::guestFacebookAdd);
        api.put("/api/guest/add_admin", r -> { Event e = admin(r); String email = need(r, "admin_email"); Member m = memberByEmail(e, email); if (m == null) m = invite(e, null, email); if (!m.admin.equals("S")) m.admin = "A"; return ok(); });
        api.put("/api/guest/delete_admin", r -> { Event e = admin(r); Member m = memberByEmail(e, need(r, "admin_email")); if (m == null) throw new Fail(4, "No such admin"); if (m.admin.equals("A")) m.admin = "N"; return ok(); });
        api.put("/api/guest/delete", r -> { Event e = admin(r); Member m = memberById(e, need(r, "invitee_id")); if (m == null || m.admin.equals("S")) throw new Fail(4, "No such guest"); e.members.remove(m); return ok(); });
        api.put("/api/invitee/block", r -> { Event e = admin(r); Member m = memberById(e, need(r, "invitee_id")); if (m == null || m.admin.equals("S")) throw new Fail(4, "No such guest"); m.blocked = true; return ok(); });
        // media
        api.put("/api/media/upload_init", this::uploadInit);
        api.put("/api/media/published", r -> { auth(r); Media m = media.get(need(r, "media_id")); if (m == null) throw new Fail(4, "No such media"); return ok("published", m.published); });
        api.put("/api/media/idlist", this::idList);
        api.put("/api/media", this::mediaGet);
        api.put("/api/media/url", r -> { User u = auth(r); List<Object> l = new ArrayList<>(); for (String id : list(r.q("id"))) { Media m = visible(id, u); if (m != null) l.add(map("id", m.id, "url", url(m, "fullweb"))); } return ok("media", l); });
        api.put("/api/media/like", r -> like(r, true));
        api.put("/api/media/unlike", r -> like(r, false));
        api.put("/api/media/flag", r -> { User u = auth(r); media(r, u).flaggedBy.add(u.id); return ok(); });
        api.put("/api/media/delete", r -> { User u = auth(r); Media m = media(r, u); if (!m.userId.equals(u.id) && !isAdmin(events.get(m.eventId), u)) throw new Fail(5, "Not allowed"); m.deleted = true; return ok(); });
        api.put("/api/media/fb_share", r -> { auth(r); fbShared.computeIfAbsent(need(r, "fb_album_id"), k -> new LinkedHashSet<>()).addAll(list(r.q("media_ids"))); return ok(); });
        api.put("/api/media/fb_shared", r -> { auth(r); List<String> l = new ArrayList<>(list(r.q("media_ids"))); l.retainAll(fbShared.getOrDefault(need(r, "fb_album_id"), Set.of())); return ok("shared", l); });
        // comments
        api.put("/api/comment", r -> { User u = auth(r); Media m = media(r.q("id"), u); List<Object> l = new ArrayList<>(); for (Comment c : m.comments) l.add(comment(c, m, u, false)); return ok("comments", l); });
        api.put("/api/comment/add", this::commentAdd);
        api.put("/api/comment/delete", r -> { User u = auth(r); Media m = media(r, u); Comment c = null;
            for (Comment x : m.comments) if (x.id.equals(r.q("id"))) c = x;
            if (c == null) throw new Fail(4, "No such comment");
            if (!c.userId.equals(u.id) && !m.userId.equals(u.id) && !isAdmin(events.get(m.eventId), u)) throw new Fail(5, "Not allowed");
            m.comments.remove(c); return ok(); });
        // notifications
        api.put("/api/notification", this::notices);
        api.put("/api/notification/settings", r -> { User u = auth(r); List<Object> l = new ArrayList<>(); for (String s : SETTINGS) l.add(map("type", s, "value", u.settings.get(s))); return ok("settings", l); });
        api.put("/api/notification/update_settings", r -> { User u = auth(r); for (String s : SETTINGS) if (r.q(s) != null) u.settings.put(s, "1".equals(r.q(s)) || "true".equals(r.q(s)) ? 1 : 0); return ok(); });
        api.put("/api/notification/update_all", r -> { User u = auth(r); for (Notice n : notices) if (n.userId.equals(u.id)) n.read = true; return ok(); });
        api.put("/api/notification/update", r -> { User u = auth(r); for (Notice n : notices) if (n.userId.equals(u.id) && n.id.equals(r.q("id"))) n.read = "R".equals(r.q("status")); return ok(); });
        // devices
        api.put("/api/device/appinfo", this::appInfo);
        api.put("/api/device/add2", this::appInfo);
    }

    //<editor-fold desc="Accounts">
    Map<String, Object> userGet(LocalServer.Req r) {
        User v = auth(r), u = users.get(r.q("id") == null ? v.id : r.q("id"));
        if (u == null) throw new Fail(4, "No such user");
        int images = 0, videos = 0, unread = 0;
        for (Media m : media.values()) if (m.userId.equals(u.id) && m.published && !m.deleted) { if (m.mediaType == 2) videos++; else images++; }
        for (Notice n : notices) if (n.userId.equals(u.id) && !n.read) unread++;
        Map<String, Object> j = map("id", u.id, "user_id", u.id, "first_name", u.first, "last_name", u.last, "images", images, "videos", videos, "notifications", unread,
                "email", u.email, "status", "A", "fb_id", u.fbId, "fb_email", u.fbEmail, "fb_relationship_status", u.fbRelationship,
                "show_relationship_status", 0, "profile_pic_media_id", u.picMediaId, "profile_picture", picture(u), "has_default_profile_pic", u.picUrl == null ? 1 : 0);
        return ok("user", j);
    }

    Map<String, Object> myEvents(LocalServer.Req r) {
        User u = auth(r);
        List<Object> l = new ArrayList<>();
        List<Event> mine = new ArrayList<>();
        for (Event e : events.values()) { Member m = member(e, u); if (m != null && !m.blocked) mine.add(0, e); }
        for (Event e : mine) {
            Member me = member(e, u);
            int fresh = 0;
            for (Media m : media.values()) if (m.eventId.equals(e.id) && shown(m, u) && !m.userId.equals(u.id) && m.createdMs > me.lastSeen) fresh++;
            l.add(map("id", e.id, "title", e.title, "eventDate", e.eventDate, "eventDateApplies", e.eventDateApplies, "accessCode", e.accessCode, "urlKey", e.urlKey,
                    "createdAt", e.createdAt, "guestCount", guestCount(e), "userAccess", access(e, u), "profilePic", cover(e), "mediaCount", mediaCount(e, u), "newMediaCount", fresh));
        }
        return ok("events", l);
    }

    Map<String, Object> joinEvent(LocalServer.Req r) {
        User u = auth(r);
        Event e = eventByCode(need(r, "access_code"));
        if (e == null) throw new Fail(4, "No album with that access code");
        join(e, u);
        return ok("event_id", e.id);
    }

    void join(Event e, User u) {
        Member m = member(e, u);
        if (m != null && m.blocked) throw new Fail(5, "You can not join this album");
        if (m != null && m.registered) return;
        if (m == null) { m = new Member(); m.inviteeId = id(); e.members.add(m); }
        m.userId = u.id; m.email = u.email; m.registered = true; m.lastSeen = System.currentTimeMillis();
        for (Member x : e.members) if (x.registered && !x.blocked && !x.admin.equals("N") && x.userId != null && !x.userId.equals(u.id)) notice(x.userId, u, "JOIN", "PUSH_JOIN", e, null, null);
    }

    Map<String, Object> removeEvent(LocalServer.Req r) {
        User u = auth(r);
        Event e = event(r);
        Member m = member(e, u);
        if (m == null) throw new Fail(4, "Not in this album");
        if (m.admin.equals("S")) {
            events.remove(e.id);
            media.values().removeIf(x -> x.eventId.equals(e.id));
            notices.removeIf(n -> e.id.equals(n.eventId));
        } else e.members.remove(m);
        return ok();
    }

    Map<String, Object> userAdd(LocalServer.Req r) {
        String name = need(r, "full_name").trim(), email = email(r.q("email"));
        String pw = password(r.q("password"));
        if (name.length() > 30) throw new Fail(5, "Name is too long");
        if (userByEmail(email) != null) throw new Fail(5, "An account with that e-mail already exists", Map.of("code", "ALREADY_EXISTS"));
        User u = newUser(name, email, pw);
        device(r, u);
        if (r.q("event_id") != null && events.containsKey(r.q("event_id"))) join(events.get(r.q("event_id")), u);
        return ok("user_id", u.id, "oauth_token", token(u));
    }

    User newUser(String name, String email, String pw) {
        User u = new User();
        u.id = id();
        int sp = name.indexOf(' ');
        u.first = sp < 0 ? name : name.substring(0, sp);
        u.last = sp < 0 ? "" : name.substring(sp + 1).trim();
        u.email = email;
        u.password = pw;
        for (String s : SETTINGS) u.settings.put(s, 1);
        users.put(u.id, u);
        // invitations sent to this e-mail before the account existed now belong to it
        for (Event e : events.values()) for (Member m : e.members) if (m.userId == null && email.equalsIgnoreCase(m.email)) m.userId = u.id;
        return u;
    }

    Map<String, Object> updateEmail(LocalServer.Req r) {
        User u = auth(r);
        String email = email(r.q("email"));
        User other = userByEmail(email);
        if (other != null && other != u) throw new Fail(5, "That e-mail is taken", Map.of("code", "ALREADY_EXISTS"));
        u.email = email;
        return ok();
    }

    Map<String, Object> signIn(LocalServer.Req r) {
        String email = email(r.q("email"));
        if (r.q("password") == null) throw new Fail(5, "Password is required");
        User u = userByEmail(email);
        if (u != null && u.password == null) throw new Fail(2, "This account signs in with Facebook", Map.of("code", 6));
        if (u == null || !u.password.equals(r.q("password"))) throw new Fail(2, "Wrong e-mail or password");
        device(r, u);
        return ok("user_id", u.id, "oauth_token", token(u));
    }

    Map<String, Object> signInFacebook(LocalServer.Req r) {
        FbUser f = fbUsers.get(need(r, "fb_id"));
        if (f == null || !f.token.equals(r.q("fb_token"))) throw new Fail(5, "Facebook sign-in failed");
        User u = null;
        for (User x : users.values()) if (f.id.equals(x.fbId)) u = x;
        if (u == null) {
            String email = r.q("email") != null ? r.q("email") : f.email;
            u = email == null ? null : userByEmail(email);
            if (u != null && u.password != null && !u.password.equals(r.q("password"))) throw new Fail(2, "This e-mail has an account: enter its password");
            if (u == null) u = newUser(f.name, email, null);
            u.fbId = f.id;
            u.fbEmail = f.email;
            if (r.q("fb_relationship_status") != null) u.fbRelationship = r.q("fb_relationship_status");
        }
        return ok("user_id", u.id, "oauth_token", token(u));
    }

    Map<String, Object> appInfo(LocalServer.Req r) {
        Map<String, String> d = new LinkedHashMap<>(r.params);
        d.put("path", r.path);
        devices.add(d);
        if (refusedVersions.contains(r.q("app_version")) || refusedVersions.contains(r.q("app_build"))) {
            Map<String, Object> a = map("title", "Update needed", "message", "This version is no longer supported. Please update the app.", "link", "market://details?id=com.galtatec.PhotoApp",
                    "message_type", "blocked", "frequency", 3600, "blocked", "1", "min_app_build", r.q("app_build"), "max_app_build", r.q("app_build"));
            Map<String, Object> out = reply(7, "App version is not supported", null);
            out.put("alert_message", List.of(a));
            return out;
        }
        return ok("alert_message", alert == null ? List.of() : List.of(alert));
    }

    Map<String, Object> blockUser(LocalServer.Req r, boolean block) {
        Event e = admin(r);
        String id = need(r, "block_user_id");
        Member m = null;
        for (Member x : e.members) if (id.equals(x.userId) || id.equals(x.inviteeId)) m = x;
        if (m == null || m.admin.equals("S")) throw new Fail(4, "No such guest");
        m.blocked = block;
        return ok();
    }
    //</editor-fold>

    //<editor-fold desc="Events">
    Map<String, Object> eventGet(LocalServer.Req r) {
        User v = tokens.containsKey(r.q("oauth_token")) ? users.get(tokens.get(r.q("oauth_token"))) : null;
        String type = r.q("type"), id = r.q("id");
        Event e = null;
        if ("access_code".equals(type) || "key".equals(type)) {
            if (id == null || id.trim().isEmpty()) throw new Fail(5, "Access code is empty");
            for (Event x : events.values()) if ("key".equals(type) ? x.urlKey.equals(id.trim()) : x.accessCode.equalsIgnoreCase(id.trim())) e = x;
            if (e == null) throw new Fail(2, "No album found");
        } else if (v == null) throw new Fail(3, "Invalid token");
        else if ((e = id == null ? null : events.get(id)) == null) throw new Fail(4, "No album found");
        return ok("event", event(e, v));
    }

    Map<String, Object> eventCreate(LocalServer.Req r) {
        User u = auth(r);
        String code = r.q("accessCode"), title = r.q("title");
        if (title == null || code == null) {
            Map<String, Object> out = reply(5, "Missing fields", null);
            out.put("field_errors", title == null ? "Please enter an album name" : "Please enter an access code");
            return out;
        }
        code = code.trim();
        if (eventByCode(code) != null) throw new Fail(5, "Access code is taken", Map.of("code", "ALREADY_EXISTS"));
        Event e = new Event();
        e.id = id(); e.createdAt = now(); e.createdBy = u.id; e.title = title; e.type = r.q("type"); e.eventDate = r.q("eventDate");
        e.eventDateApplies = "true".equals(r.q("eventDateApplies")); e.timeZone = r.q("timeZone"); e.accessCode = code;
        do e.urlKey = Long.toString(Math.abs(random.nextLong()), 36).substring(0, 8); while (byKey(e.urlKey) != null);
        Member m = new Member();
        m.inviteeId = id(); m.userId = u.id; m.email = u.email; m.admin = "S"; m.registered = true; m.lastSeen = System.currentTimeMillis();
        e.members.add(m);
        events.put(e.id, e);
        return ok("event_id", e.id);
    }

    Map<String, Object> eventUpdate(LocalServer.Req r) {
        Event e = admin(r);
        String s;
        if ((s = r.q("title")) != null) e.title = s;
        if ((s = r.q("type")) != null) e.type = s;
        if ((s = r.q("about")) != null) e.about = s;
        if ((s = r.q("timeZone")) != null) e.timeZone = s;
        if ((s = r.q("eventDate")) != null) e.eventDate = s;
        if ((s = r.q("eventDateApplies")) != null) e.eventDateApplies = Boolean.parseBoolean(s);
        if ((s = r.q("profilePicMediaID")) != null) {
            Media m = media.get(s);
            if (m != null && m.eventId.equals(e.id)) { e.coverMediaId = s; e.coverUrl = url(m, "fullweb"); }
            else if (s.startsWith("type-")) { e.coverMediaId = s; e.coverUrl = base + "/files/defaults/" + s + ".png"; }
            else throw new Fail(4, "No such media");
        }
        String path = saveFile(r, "userfile", "covers/" + e.id);
        if (path != null) { e.coverMediaId = id(); e.coverUrl = base + "/files/" + path; }
        else if (r.q("profileColor") != null) { e.coverMediaId = null; e.coverUrl = null; }
        return ok();
    }

    Map<String, Object> eventLocation(LocalServer.Req r) {
        Event e = admin(r);
        e.address = r.q("address"); e.latitude = r.q("latitude"); e.longitude = r.q("longitude"); e.placeDetails = r.q("placeDetails");
        e.city = e.state = e.country = null;
        if (e.placeDetails != null) try {
            for (JsonElement c : JsonParser.parseString(e.placeDetails).getAsJsonObject().getAsJsonArray("address_components")) {
                JsonObject o = c.getAsJsonObject();
                String kind = o.getAsJsonArray("types").get(0).getAsString(), name = o.get("long_name").getAsString();
                if (kind.equals("locality")) e.city = name;
                else if (kind.equals("administrative_area_level_1")) e.state = name;
                else if (kind.equals("country")) e.country = name;
            }
        } catch (RuntimeException ignored) {
        }
        return ok();
    }

    Map<String, Object> eventAccessCode(LocalServer.Req r) {
        Event e = admin(r);
        String code = need(r, "accessCode").trim();
        Event other = eventByCode(code);
        if (other == e) return ok();
        if (other != null) throw new Fail(5, "Access code is taken", Map.of("code", "ALREADY_EXISTS"));
        if (e.codeChangesRemaining <= 0) throw new Fail(5, "No access code changes remaining");
        e.accessCode = code;
        e.codeChangesRemaining--;
        return ok();
    }

    List<String> suggestions(String text) {
        String stem = text == null ? "" : text.replaceAll("[^A-Za-z0-9]", "");
        if (stem.isEmpty()) stem = "Album";
        List<String> out = new ArrayList<>();
        String[] tails = {String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), "1", "2", "Photos", "Album", "123"};
        for (int i = 0; out.size() < 8; i++) {
            String c = i < tails.length ? stem + tails[i] : stem + (100 + random.nextInt(900));
            if (eventByCode(c) == null && !out.contains(c)) out.add(c);
        }
        return out;
    }

    Map<String, Object> event(Event e, User v) {
        User c = users.get(e.createdBy);
        Map<String, Object> loc = e.address == null && e.latitude == null ? null
                : map("address", e.address, "city", e.city, "state", e.state, "country", e.country, "latitude", e.latitude, "longitude", e.longitude);
        return map("id", e.id, "createdAt", e.createdAt, "createdBy", e.createdBy, "title", e.title, "eventType", e.type, "about", e.about, "eventDate", e.eventDate,
                "eventDateApplies", e.eventDateApplies, "profilePic", cover(e), "profilePicMediaID", e.coverMediaId == null ? typeId(e.type) : e.coverMediaId,
                "isDefaultProfilePic", e.coverUrl == null || e.coverMediaId.startsWith("type-"), "accessCode", e.accessCode, "urlKey", e.urlKey, "codeChangesRemaining", e.codeChangesRemaining, "location", loc,
                "guestCount", guestCount(e), "isPrivate", e.isPrivate, "allowShareSocial", e.allowShareSocial, "guestCanInvite", e.guestCanInvite,
                "guestCanInviteFacebook", e.guestCanInvite, "userAccess", access(e, v), "mediaCount", mediaCount(e, v),
                "createdByFirstName", c == null ? null : c.first, "createdByLastName", c == null ? null : c.last);
    }

    Map<String, Object> type(String t) {
        return map("description", t, "profilePicURL", base + "/files/defaults/" + typeId(t) + ".png", "profilePicMediaID", typeId(t), "isWedPicsEventType", t.equals("Wedding"));
    }

    String typeId(String t) { return "type-" + (t == null ? "other" : t.toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "")); }

    String cover(Event e) { return e.coverUrl != null ? e.coverUrl : base + "/files/defaults/" + typeId(e.type) + ".png"; }

    String access(Event e, User v) {
        Member m = member(e, v);
        if (m == null) return "NONE";
        if (m.blocked) return "BLOCKED";
        if (!m.registered) return "INVITED_GUEST";
        return m.admin.equals("S") ? "SUPER_ADMIN" : m.admin.equals("A") ? "ADMIN" : "GUEST";
    }

    int guestCount(Event e) { int n = 0; for (Member m : e.members) if (m.registered && !m.blocked) n++; return n; }

    int mediaCount(Event e, User v) { int n = 0; for (Media m : media.values()) if (m.eventId.equals(e.id) && shown(m, v)) n++; return n; }

    Event byKey(String key) { for (Event e : events.values()) if (e.urlKey.equals(key)) return e; return null; }
    //</editor-fold>

    //<editor-fold desc="Guests">
    Map<String, Object> guests(LocalServer.Req r) {
        User v = auth(r);
        Event e = joined(r, v);
        List<Object> admins = new ArrayList<>(), registered = new ArrayList<>(), invited = new ArrayList<>(), blocked = new ArrayList<>();
        for (Member m : e.members) {
            Map<String, Object> g = guest(e, m, v);
            if (m.blocked) blocked.add(g);
            else if (m.registered && !m.admin.equals("N")) admins.add(g);
            else if (m.registered) registered.add(g);
            else if (m.admin.equals("N")) invited.add(g);
        }
        return ok("guests", map("admins", admins, "registered_guests", registered, "not_registered_guests", invited, "blocked_users", blocked));
    }

    Map<String, Object> guest(Event e, Member m, User v) {
        User u = m.userId == null ? null : users.get(m.userId);
        String name = u != null ? (u.first + " " + u.last).trim() : m.name != null ? m.name : m.email;
        String pic = u != null ? picture(u) : m.pic != null ? m.pic : base + "/files/defaults/profile.png";
        boolean defaultPic = u != null ? u.picUrl == null : m.pic == null;
        return map("name", name, "email", u != null ? u.email : m.email, "type_id", m.fbId != null ? "2" : "1", "invitee_id", m.inviteeId, "user_id", m.userId,
                "type", m.fbId != null ? "facebook" : "email", "is_registered", m.registered ? 1 : 0, "admin_status", m.admin,
                "is_editable", m.admin.equals("A") && isAdmin(e, v) ? 1 : 0, "is_blocked", m.blocked ? 1 : 0, "fb_id", u != null && u.fbId != null ? u.fbId : m.fbId,
                "user_status", u != null ? "A" : "I", "profile_pic_media_id", u != null ? u.picMediaId : null, "profile_picture", pic,
                "has_default_profile_pic", defaultPic ? 1 : 0, "can_be_deleted", !m.registered && !m.admin.equals("S") ? 1 : 0);
    }

    Map<String, Object> guestAdd(LocalServer.Req r) {
        User v = auth(r);
        Event e = event(r);
        Member me = member(e, v);
        if (me == null || !me.registered || me.blocked || (!isAdmin(e, v) && !e.guestCanInvite)) throw new Fail(5, "Not allowed");
        boolean makeAdmin = "1".equals(r.q("make_admin")) && isAdmin(e, v);
        int added = 0;
        for (String part : need(r, "emails").split(",")) {
            part = part.trim();
            if (part.isEmpty()) continue;
            int lt = part.indexOf('<'), gt = part.indexOf('>');
            String email = lt >= 0 && gt > lt ? part.substring(lt + 1, gt).trim() : part;
            String name = lt > 0 ? part.substring(0, lt).trim() : null;
            if (!email.contains("@")) continue;
            Member m = memberByEmail(e, email);
            if (m == null) { m = invite(e, name, email); added++; }
            if (makeAdmin && !m.admin.equals("S")) m.admin = "A";
        }
        return ok("count", added);
    }

    Map<String, Object> guestFacebookAdd(LocalServer.Req r) {
        User v = auth(r);
        Event e = event(r);
        if (member(e, v) == null || (!isAdmin(e, v) && !e.guestCanInvite)) throw new Fail(5, "Not allowed");
        if (r.q("fb_users") != null) for (JsonElement el : JsonParser.parseString(r.q("fb_users")).getAsJsonArray()) {
            JsonObject o = el.getAsJsonObject();
            String fbId = o.get("fb_invite_token").getAsString();
            boolean known = false;
            for (Member m : e.members) if (fbId.equals(m.fbId)) known = true;
            if (known) continue;
            Member m = new Member();
            m.inviteeId = id(); m.fbId = fbId; m.name = o.has("name") ? o.get("name").getAsString() : null; m.pic = o.has("profile_pic") ? o.get("profile_pic").getAsString() : null;
            for (User u : users.values()) if (fbId.equals(u.fbId)) m.userId = u.id;
            e.members.add(m);
        }
        return ok();
    }

    Member invite(Event e, String name, String email) {
        Member m = new Member();
        m.inviteeId = id(); m.name = name; m.email = email;
        User u = userByEmail(email);
        if (u != null) m.userId = u.id;
        e.members.add(m);
        return m;
    }

    Member member(Event e, User u) {
        if (u == null) return null;
        for (Member m : e.members) if (u.id.equals(m.userId)) return m;
        for (Member m : e.members) if (m.userId == null && u.email != null && u.email.equalsIgnoreCase(m.email)) return m;
        return null;
    }

    Member memberByEmail(Event e, String email) {
        for (Member m : e.members) {
            User u = m.userId == null ? null : users.get(m.userId);
            if (email.equalsIgnoreCase(u != null ? u.email : m.email)) return m;
        }
        return null;
    }

    Member memberById(Event e, String inviteeId) { for (Member m : e.members) if (inviteeId.equals(m.inviteeId)) return m; return null; }

    boolean isAdmin(Event e, User u) { Member m = e == null ? null : member(e, u); return m != null && m.registered && !m.blocked && !m.admin.equals("N"); }
    //</editor-fold>

    //<editor-fold desc="Media">
    Map<String, Object> uploadInit(LocalServer.Req r) {
        User u = auth(r);
        Event e = event(r);
        Member me = member(e, u);
        if (me == null || !me.registered || me.blocked) throw new Fail(5, "Not in this album");
        String format = need(r, "media_format");
        Media m;
        if (r.q("media_id") != null) {
            m = media.get(r.q("media_id"));
            if (m == null || !m.userId.equals(u.id)) throw new Fail(4, "No such media");
        } else {
            m = new Media();
            m.id = id(); m.eventId = e.id; m.userId = u.id; m.nonce = Long.toHexString(random.nextLong());
            m.mediaType = "2".equals(r.q("media_type")) ? 2 : 1; m.mimeType = r.q("mime_type"); m.caption = r.q("caption");
            m.thumbSeconds = r.q("video_thumb_seconds") == null ? 0 : Integer.parseInt(r.q("video_thumb_seconds"));
            media.put(m.id, m);
        }
        String mime = r.q("mime_type") == null ? "" : r.q("mime_type");
        String ext = mime.contains("png") ? "png" : mime.contains("gif") ? "gif" : mime.contains("mp4") ? "mp4" : "jpg";
        String mid = m.id;
        uploads.values().removeIf(x -> x.mediaId.equals(mid) && x.format.equals(format) && !x.arrived);
        Upload up = new Upload();
        up.bucket = BUCKET; up.key = "media/" + e.id + "/" + m.id + "/" + format + "." + ext; up.mediaId = m.id; up.format = format;
        uploads.put(up.bucket + "/" + up.key, up);
        m.published = false;
        return ok("S3_upload_bucket", up.bucket, "S3_upload_key", up.key, "result", map("media_id", m.id, "nonce", m.nonce));
    }

    /** The S3 stand-in received bytes: the upload part is in, and its media publishes once all its parts are. */
    synchronized void stored(String path, byte[] bytes) {
        files.put(path, bytes);
        Upload up = uploads.get(path);
        if (up == null) return;
        up.arrived = true;
        Media m = media.get(up.mediaId);
        if (m == null) return;
        m.parts.put(up.format, path);
        for (Upload x : uploads.values()) if (x.mediaId.equals(m.id) && !x.arrived) return;
        if (m.published) return;
        m.published = true;
        if (m.createdMs != 0) return;
        m.createdMs = System.currentTimeMillis();
        m.createdAt = stamp(m.createdMs);
        Event e = events.get(m.eventId);
        User u = users.get(m.userId);
        if (e != null) for (Member x : e.members) if (x.registered && !x.blocked && x.userId != null && !x.userId.equals(m.userId))
            notice(x.userId, u, "MEDIA", "PUSH_NEW_MEDIA", e, m, name(u) + " added a new " + (m.mediaType == 2 ? "video" : "photo") + " to " + e.title);
    }

    Map<String, Object> idList(LocalServer.Req r) {
        User u = auth(r);
        Event e = events.get(r.q("id"));
        Member me = e == null ? null : member(e, u);
        if (me == null || !me.registered || me.blocked) throw new Fail(4, "No album found");
        me.lastSeen = System.currentTimeMillis();
        List<Object> ids = new ArrayList<>(), profiles = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        List<Media> all = new ArrayList<>(media.values());
        all.sort((a, b) -> Long.compare(b.createdMs, a.createdMs));
        for (Media m : all) if (m.eventId.equals(e.id) && shown(m, u)) {
            ids.add(map("id", m.id, "user_id", m.userId));
            if (seen.add(m.userId) && users.containsKey(m.userId)) profiles.add(profile(users.get(m.userId)));
        }
        return ok("media", ids, "users", profiles);
    }

    Map<String, Object> mediaGet(LocalServer.Req r) {
        User u = auth(r);
        List<String> formats = list(r.q("media_format"));
        List<Object> out = new ArrayList<>();
        boolean legacy = "id".equals(r.q("type"));
        for (String id : list(r.q("id"))) {
            Media m = visible(id, u);
            if (m == null) continue;
            List<Object> details = new ArrayList<>();
            for (String f : formats) if (url(m, f) != null) {
                int[] wh = LocalServer.size(files.get(part(m, f)));
                details.add(map("format", f, "url", url(m, f), "width", wh[0], "height", wh[1]));
            }
            List<Object> comments = new ArrayList<>(), likes = new ArrayList<>();
            for (Comment c : m.comments) comments.add(comment(c, m, u, legacy));
            for (String l : m.likes) likes.add(legacy ? map("userId", l, "firstName", users.get(l).first, "lastName", users.get(l).last, "fullName", name(users.get(l))) : map("userId", l));
            Map<String, Object> j = map("id", m.id, "likesCount", m.likes.size(), "commentsCount", m.comments.size(), "tagsCount", 0, "caption", m.caption, "userId", m.userId,
                    "createdAt", m.createdAt, "isFlagged", m.flaggedBy.isEmpty() ? 0 : 1, "isDeleted", 0, "mediaType", m.mediaType, "userLike", m.likes.contains(u.id) ? 1 : 0,
                    "mediaDetails", details, "mediaComments", comments, "mediaLikes", likes);
            if (legacy) {
                User o = users.get(m.userId);
                j.putAll(map("firstName", o.first, "lastName", o.last, "email", o.email, "userProfile", picture(o), "hasDefaultProfilePic", o.picUrl == null ? 1 : 0));
            } else j.putAll(map("mimeType", m.mimeType, "mediaTags", List.of()));
            out.add(j);
        }
        if (out.isEmpty()) { Map<String, Object> none = reply(4, "No media found", null); none.put("media", out); return none; }
        return ok("media", out);
    }

    Map<String, Object> like(LocalServer.Req r, boolean on) {
        User u = auth(r);
        Media m = media(r, u);
        if (on && m.likes.add(u.id) && !m.userId.equals(u.id)) notice(m.userId, u, "LOVE", "PUSH_LOVE", events.get(m.eventId), m, null);
        if (!on) m.likes.remove(u.id);
        return ok();
    }

    Map<String, Object> commentAdd(LocalServer.Req r) {
        User u = auth(r);
        Media m = media(r, u);
        String text = need(r, "comment").trim();
        if (text.isEmpty()) throw new Fail(5, "Comment is empty");
        Comment c = new Comment();
        c.id = id(); c.mediaId = m.id; c.userId = u.id; c.text = text; c.createdMs = System.currentTimeMillis(); c.createdAt = stamp(c.createdMs);
        Event e = events.get(m.eventId);
        Set<String> told = new HashSet<>(List.of(u.id));
        if (told.add(m.userId)) notice(m.userId, u, "COMMENT", "PUSH_COMMENT", e, m, text);
        for (Comment x : m.comments) if (told.add(x.userId)) notice(x.userId, u, "ALSO_COMMENT", "PUSH_ALSO_COMMENT", e, m, text);
        m.comments.add(c);
        return ok("comment", comment(c, m, u, false));
    }

    Map<String, Object> comment(Comment c, Media m, User v, boolean names) {
        boolean mayDelete = c.userId.equals(v.id) || m.userId.equals(v.id) || isAdmin(events.get(m.eventId), v);
        Map<String, Object> j = map("id", c.id, "comment", c.text, "mediaId", c.mediaId, "createdAt", c.createdAt, "userId", c.userId,
                "elapsedTime", elapsed(c.createdMs), "allow_delete", mayDelete ? "1" : "0");
        if (names) j.putAll(map("firstName", users.get(c.userId).first, "lastName", users.get(c.userId).last));
        return j;
    }

    boolean shown(Media m, User v) { return m.published && !m.deleted && (v == null || !m.flaggedBy.contains(v.id)); }

    Media visible(String id, User u) {
        Media m = id == null ? null : media.get(id);
        if (m == null || !shown(m, u)) return null;
        Event e = events.get(m.eventId);
        Member me = e == null ? null : member(e, u);
        return me != null && me.registered && !me.blocked ? m : null;
    }

    Media media(LocalServer.Req r, User u) { return media(r.q("media_id"), u); }

    Media media(String id, User u) { Media m = visible(id, u); if (m == null) throw new Fail(4, "No such media"); return m; }

    String part(Media m, String format) {
        Map<String, String> p = m.parts;
        if (format.equalsIgnoreCase("video")) return p.get("video");
        if (format.equals("master")) return p.containsKey("master") ? p.get("master") : p.get("mobile");
        return p.containsKey("mobile") ? p.get("mobile") : p.get("master");
    }

    String url(Media m, String format) { String p = part(m, format); return p == null ? null : base + "/files/" + p; }
    //</editor-fold>

    //<editor-fold desc="Notifications">
    void notice(String to, User from, String type, String setting, Event e, Media m, String text) {
        User u = users.get(to);
        if (u == null || u.settings.getOrDefault(setting, 1) == 0) return;
        Notice n = new Notice();
        n.id = id(); n.userId = to; n.fromUserId = from == null ? null : from.id; n.type = type; n.eventId = e == null ? null : e.id;
        n.mediaId = m == null ? null : m.id; n.comment = text; n.createdMs = System.currentTimeMillis(); n.createdAt = stamp(n.createdMs);
        notices.add(n);
    }

    Map<String, Object> notices(LocalServer.Req r) {
        User u = auth(r);
        List<Notice> mine = new ArrayList<>();
        for (Notice n : notices) if (n.userId.equals(u.id)) mine.add(0, n);
        int start = 0;
        if (r.q("last_id") != null) {
            start = mine.size();
            for (int i = 0; i < mine.size(); i++) if (mine.get(i).id.equals(r.q("last_id"))) start = i + 1;
        }
        List<Object> page = new ArrayList<>();
        for (int i = start; i < Math.min(mine.size(), start + 20); i++) {
            Notice n = mine.get(i);
            Event e = n.eventId == null ? null : events.get(n.eventId);
            Media m = n.mediaId == null ? null : media.get(n.mediaId);
            page.add(map("id", n.id, "type", n.type, "comment", n.comment, "mediaId", n.mediaId, "eventId", n.eventId, "status", n.read ? "R" : "U",
                    "createdAt", n.createdAt, "eventTitle", e == null ? null : e.title, "eventCreatedBy", e == null ? null : e.createdBy,
                    "eventAccessCode", e == null ? null : e.accessCode, "eventProfilePicURL", e == null ? null : cover(e),
                    "mediaURL", m == null ? null : url(m, "mobile"), "elapsedTime", elapsed(n.createdMs), "fromFullName", name(users.get(n.fromUserId))));
        }
        if (page.isEmpty() && r.q("last_id") != null) { Map<String, Object> end = reply(4, "No more notifications", null); end.put("messages", page); return end; }
        return ok("messages", page);
    }
    //</editor-fold>

    //<editor-fold desc="Helpers">
    static final class Fail extends RuntimeException {
        final int code;
        final Object sub;
        Fail(int code, String text) { this(code, text, null); }
        Fail(int code, String text, Object sub) { super(text); this.code = code; this.sub = sub; }
    }

    static Map<String, Object> reply(int code, String text, Object sub) {
        Map<String, Object> s = map("code", code, "sev", code == 0 ? "info" : "error", "text", text, "substatus", sub);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("status", List.of(s));
        return out;
    }

    static Map<String, Object> ok(Object... kv) { Map<String, Object> out = reply(0, "OK", null); out.putAll(map(kv)); return out; }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    User auth(LocalServer.Req r) {
        String uid = tokens.get(r.q("oauth_token"));
        if (uid == null || !users.containsKey(uid)) throw new Fail(3, "Invalid or missing oauth_token");
        return users.get(uid);
    }

    Event event(LocalServer.Req r) { Event e = events.get(r.q("event_id")); if (e == null) throw new Fail(4, "No album found"); return e; }

    /** The album, for a member of it who is not blocked. */
    Event joined(LocalServer.Req r, User v) { Event e = event(r); Member me = member(e, v); if (me == null || me.blocked) throw new Fail(5, "Not in this album"); return e; }

    Event admin(LocalServer.Req r) { User u = auth(r); Event e = event(r); if (!isAdmin(e, u)) throw new Fail(5, "Only album admins can do that"); return e; }

    static String need(LocalServer.Req r, String key) { String v = r.q(key); if (v == null) throw new Fail(5, "Missing " + key); return v; }

    static String email(String s) { if (s == null || !s.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || s.length() > 256) throw new Fail(5, "Invalid e-mail"); return s.trim(); }

    static String password(String s) { if (s == null || s.length() < 6 || s.length() > 255) throw new Fail(5, "Password must be 6 to 255 characters"); return s; }

    static List<String> list(String s) { List<String> l = new ArrayList<>(); if (s != null) for (String x : s.split(",")) if (!x.trim().isEmpty()) l.add(x.trim()); return l; }

    String token(User u) { String t = UUID.randomUUID().toString().replace("-", ""); tokens.put(t, u.id); return t; }

    void device(LocalServer.Req r, User u) { if (r.q("device_id") != null) devices.add(map2("device_id", r.q("device_id"), "user_id", u.id)); }

    static Map<String, String> map2(String... kv) { Map<String, String> m = new LinkedHashMap<>(); for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]); return m; }

    Map<String, Object> profile(User u) {
        return map("user_id", u.id, "first_name", u.first, "last_name", u.last, "email", u.email, "profile_pic_media_id", u.picMediaId,
                "profile_picture", picture(u), "has_default_profile_pic", u.picUrl == null ? 1 : 0);
    }

    String picture(User u) { return u.picUrl != null ? u.picUrl : base + "/files/defaults/profile.png"; }

    static String name(User u) { return u == null ? null : (u.first + " " + (u.last == null ? "" : u.last)).trim(); }

    String saveFile(LocalServer.Req r, String part, String dir) {
        byte[] b = r.files.get(part);
        if (b == null) return null;
        String fn = r.fileNames.getOrDefault(part, "file");
        String path = dir + "/" + id() + (fn.contains(".") ? fn.substring(fn.lastIndexOf('.')) : "");
        files.put(path, b);
        return path;
    }

    String id() { return String.valueOf(++nextId); }

    static String now() { return stamp(System.currentTimeMillis()); }

    static String stamp(long ms) { SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US); f.setTimeZone(TimeZone.getTimeZone("GMT")); return f.format(new Date(ms)); }

    static String elapsed(long ms) {
        long s = Math.max(0, (System.currentTimeMillis() - ms) / 1000);
        if (s < 60) return "just now";
        long[] steps = {60, 3600, 86400, 604800};
        String[] units = {"minute", "hour", "day", "week"};
        int i = 0;
        while (i < 3 && s >= steps[i + 1]) i++;
        long n = s / steps[i];
        return n + " " + units[i] + (n == 1 ? "" : "s") + " ago";
    }
    //</editor-fold>
}
