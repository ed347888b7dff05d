// STAND-IN: a small local HTTP server that stands in for the SDK's backend (there is none here).
// It answers the endpoints that BaseAPIService calls from stubs/backend/backend-data.json and keeps
// in memory what clients change. Not a login service, not part of the app.
// Start: java stubs/backend/Backend.java PORT [DATA-FILE]   (JDK 17, no libraries)
// Point the app at it with -Dlanmedor.backend=http://127.0.0.1:PORT (or URLConstants.backendHost).
// Routes: /api/<path>, /go/<path>, /v4/<path> (same table), /ds/ds-backend/..., /ipinfo,
// /upload/<path> (PUT), /loop/<slug> (a loop's share page), /media/thumb/<id>.png (placeholder image), /media/shared/<id>.mp4|.mp3 (a shared
// clip's video and audio, made by ffmpeg; /media/video/<id>.mp4, a post's video file, is the same clip), /pages/<id> (a web page
// with its Open Graph tags, from "pages": a link shared into the app). Errors: JSON {code, message}
// with HTTP 400 (missing param), 401 (no user), 403 (not allowed), 404 (unknown path or id), 409 (an email or phone already in use).
// Answers use the models' JSON keys (@SerializedName), plus "uuid"/"conversation_at" that the feed
// parsers read; posts' times go out as epoch milliseconds. users/send_otp prints the code; an unknown
// email or phone signs up a new user.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

@SuppressWarnings("unchecked")
public class Backend {
    /** Thrown by a handler to answer with an error status and JSON {code, message}. */
    static class Fail extends RuntimeException {
        final int status; final Object extra;
        Fail(int status, String message) { this(status, message, null); }
        Fail(int status, String message, Object extra) { super(message); this.status = status; this.extra = extra; }
    }

    static final byte[] PNG = Base64.getDecoder().decode(
        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    final Map<String, Object> db;
    final Map<String, String> tokens = new LinkedHashMap<>();   // device/SSO token -> user id
    final List<Object> reports = new ArrayList<>(), devices = new ArrayList<>(), uploads = new ArrayList<>(), shareImages = new ArrayList<>();
    final Map<String, Integer> sessions = new LinkedHashMap<>();   // embed feed page_session -> items served
    int counter = 0;

    Backend(Map<String, Object> db) { this.db = db; }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/backend/backend-data.json");
        Backend backend = new Backend((Map<String, Object>) Json.parse(Files.readString(data)));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", backend::handle);
        server.start();
        System.out.println("stand-in backend on http://127.0.0.1:" + port);
    }

    // ---- request plumbing -------------------------------------------------------------------
    class Req {
        String method, path, host, user; Map<String, List<String>> query = new LinkedHashMap<>();
        Map<String, Object> body = new LinkedHashMap<>(); byte[] raw;
        String q(String k) { List<String> v = query.get(k); if (v != null) return v.get(0); Object b = body.get(k); return b == null ? null : String.valueOf(b); }
        String need(String k) { String v = q(k); if (v == null || v.isEmpty()) throw new Fail(400, k + " is required"); return v; }
        boolean flag(String k) { return "true".equalsIgnoreCase(q(k)); }
        String me() { if (user == null) throw new Fail(401, "Unauthorized"); return user; }
    }

    void handle(HttpExchange ex) throws IOException {
        int status = 200; Object out; String type = "application/json"; byte[] bytes;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.host = "http://" + ex.getRequestHeaders().getFirst("Host");
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) for (String p : raw.split("&")) {
                if (p.isEmpty()) continue;
                int i = p.indexOf('=');
                String k = dec(i < 0 ? p : p.substring(0, i)), v = i < 0 ? "" : dec(p.substring(i + 1));
                r.query.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
            r.raw = readAll(ex.getRequestBody());
            String text = new String(r.raw, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                Object b = Json.parse(text);
                if (b instanceof Map) r.body = (Map<String, Object>) b;
            }
            String uid = ex.getRequestHeaders().getFirst("x-user-id");
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String dev = ex.getRequestHeaders().getFirst("x-device-token");
            if (uid != null && find("users", "user_id", uid) != null) r.user = uid;
            else if (auth != null && tokens.containsKey(auth.replace("Bearer ", ""))) r.user = tokens.get(auth.replace("Bearer ", ""));
            else if (auth != null && find("users", "sso_token", auth.replace("Bearer ", "")) != null) r.user = (String) find("users", "sso_token", auth.replace("Bearer ", "")).get("user_id");
            else if (dev != null) r.user = tokens.get(dev);
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            r.path = path.replaceFirst("^(api|go|v4)/", "");
            System.out.println(r.method + " /" + path + (raw == null ? "" : "?" + raw) + " user=" + r.user);
            if (path.startsWith("media/thumb/")) { type = "image/png"; bytes = PNG; }
            else if (path.startsWith("loop/")) { type = "text/html"; synchronized (this) { bytes = loopPage(r, path.substring(5)).getBytes(StandardCharsets.UTF_8); } }
            else if (path.startsWith("media/shared/") || path.startsWith("media/video/")) { boolean mp3 = path.endsWith(".mp3"); type = mp3 ? "audio/mpeg" : "video/mp4"; bytes = sharedMedia(mp3); }
            else if (path.startsWith("pages/")) { type = "text/html"; bytes = page(r.host, (Map<String, Object>) must(map("pages").get(path.substring(6)), "Page")).getBytes(StandardCharsets.UTF_8); }
            else {
                synchronized (this) { out = route(r); }
                bytes = Json.write(out).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            status = f.status;
            Map<String, Object> err = obj("code", f.extra instanceof String ? f.extra : String.valueOf(f.status), "message", f.getMessage());
            if (f.extra instanceof Map) { err.put("code", ((Map<?, ?>) f.extra).get("code")); err.put("data", ((Map<?, ?>) f.extra).get("data")); }
            bytes = Json.write(err).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500; bytes = Json.write(obj("code", "500", "message", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    Object route(Req r) {
        String p = r.path, m = r.method;
        if (p.startsWith("update_conversation/") && m.equals("PATCH")) return updateLoop(r, p.substring(20));
        if (p.startsWith("links/") && m.equals("GET")) return data(obj("deep_link", r.host + "/" + must(map("dynamic_links").get(p.substring(6)), "link")));
        if (p.startsWith("upload/") && m.equals("PUT")) { uploads.add(obj("path", p, "size", r.raw.length)); return data(obj("path", p, "size", r.raw.length)); }
        switch (m + " " + p) {
            case "GET brand/detail": r.need("api_key"); return data(map("brand"));
            case "POST sso/autologin": return signIn(r, r.need("token"));
            case "POST users/send_otp": return sendOtp(r);
            case "POST users/verify_otp": return signIn(r, r.need("otp"));
            case "POST users/contact/send_otp": return sendContactOtp(r);
            case "POST users/contact/verify_otp": return verifyContact(r);
            case "POST users/brand_guidelines": find("users", "user_id", r.me()).put("brand_guidelines", !"false".equals(r.q("brand_guidelines"))); return data(user(r.user));
            case "POST users/contacts/sync": return syncContacts(r);
            case "GET users/mini_profile": return data(user(r.me()));
            case "DELETE users/logout": case "POST auth/signout": tokens.values().removeIf(v -> v.equals(r.user)); return data(obj());
            case "POST users/device/create": return createDevice(r);
            case "PUT users/device/update": return updateDevice(r);
            case "GET feed_menu": return data(obj("menus", list("menus")));
            case "POST feed/tab": return tabFeed(r);
            case "GET home/communities": return data(obj("brands", List.of(brandWith(r))));
            case "GET communities": return data(obj("communities", brandWith(r).get("communities")));
            case "POST community/join": return join(r, true);
            case "DELETE community/leave": return join(r, false);
            case "GET feed/community": return communityFeed(r);
            case "GET notification_count": return data(obj("count", unreadNotifications(r)));
            case "POST notification/read": return readNotification(r);
            case "GET linkouts": return linkouts(r);
            case "POST report": reports.add(obj("by", r.me(), "content_id", r.need("content_id"), "feedback", r.body.get("feedback"))); return data(obj("reports", reports.size()));
            case "POST user_not_interested": return notInterested(r);
            case "POST spark": return spark(r);
            case "POST conversation/video": return postVideo(r);
            case "DELETE conversation/video": return deleteVideo(r);
            case "DELETE conversation": return deleteLoop(r);
            case "DELETE conversation/leave": ((List<Object>) loop(r.need("chat_id")).get("members")).remove(r.me()); return data(obj());
            case "POST conversation/video/pin": return pinVideo(r);
            case "POST conversation/video/repost": return repost(r);
            case "POST conversation/video/view": return viewVideo(r);
            case "POST conversation/video/read": return readVideo(r);
            case "POST conversation/order": return pinLoop(r);
            case "GET generate_share_url": r.need("type"); return data(obj("share_url", r.host + "/share/" + (++counter)));
            case "GET conversation/details": return loopDetails(r);
            case "POST conversation/subscription": return subscribe(r);
            case "POST conversation/participation_request": return requestToJoin(r);
            case "GET community/details": return communityDetails(r);
            case "GET conversation/message_ids": return messageIds(r);
            case "GET feed/loop": return loopMessages(r);
            case "GET conversation/unread_messages_info": return unreadInfo(r);
            case "GET loops-for-post": return loopsForPost(r);
            case "GET search/loops": return searchLoops(r);
            case "GET suggestions/loops": return suggestLoops(r);
            case "GET suggestions/communities": return suggestCommunities(r);
            case "GET embed/details": return data(embed(r.need("embed_id")));
            case "GET feed/embed": return embedFeed(r);
            case "GET wallet/balance": return data(obj("current_balance", balance(r.me())));
            case "POST wallet/event": return walletEvent(r);
            case "GET profile/feed": return profileFeed(r, v -> v.get("owner_id").equals(r.need("user_id")));
            case "GET feed/brand": r.need("brand_id"); return profileFeed(r, v -> true);
            case "POST users/validate_nickname": return data(obj("is_available", find("users", "nickname", r.need("nickname")) == null
                || find("users", "nickname", r.q("nickname")).get("user_id").equals(r.q("user_id"))));
            case "PATCH users/update_user_profile": return updateProfile(r);
            case "PATCH community": return updateCommunity(r);
            case "GET deep_link/meta_data": return deepLink(r);
            case "POST users/ks_cb_accept": return acceptInvite(r);
            case "GET ds/ds-backend/api/v1/scrapper/share_link": if (!r.need("share_url").matches("https?://\\S+")) throw new Fail(400, "share_url is not a link");
                if (!hasVideo(r.q("share_url"))) throw new Fail(404, "No video at this link");
                return data(obj("download_link", r.host + "/media/shared/" + Math.abs(r.need("share_url").hashCode()) + ".mp4",
                "audio_link", r.host + "/media/shared/" + Math.abs(r.q("share_url").hashCode()) + ".mp3"));   // a video-only stream with its audio apart
            case "POST conversation/question": return data(question(r, null, loop(r.need("chat_id"))));
            case "PATCH conversation/question": return data(question(r, r.need("question_id"), null));
            case "GET ds/ds-backend/api/v2/transcript/contextual-transcript": return data(must(map("transcripts").get(r.need("media_uuid")), "transcript"));
            case "POST users/preview/upload/create_upload_url": case "POST users/video/upload/create_upload_url":
                return data(obj("uploadURL", r.host + "/upload/" + r.need("path") + "?sig=" + (++counter)));
            case "POST conversation/video/save_share_image": return saveShareImage(r);
            case "GET ipinfo": return map("ip_info");
            default: throw new Fail(404, "Not found: " + m + " /" + p);
        }
    }

    /** A shared clip's video-only stream (1 s test pattern) or its audio (1 s tone), made once with the machine's ffmpeg. */
    static synchronized byte[] sharedMedia(boolean audio) throws IOException, InterruptedException {
        Path file = Path.of(System.getProperty("java.io.tmpdir"), "backend-shared-" + ProcessHandle.current().pid() + (audio ? ".mp3" : ".mp4"));
        if (!Files.exists(file)) {
            Path part = Path.of(file + ".part" + (audio ? ".mp3" : ".mp4"));
            List<String> cmd = audio ? List.of("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=1", part.toString())
                : List.of("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=64x64:rate=10:duration=1", "-c:v", "mpeg4", "-an", part.toString());
            if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) throw new IOException("ffmpeg failed: " + cmd);
            Files.move(part, file);
        }
        return Files.readAllBytes(file);
    }

    /** A page of "pages" as HTML with its Open Graph tags (title, description, image). */
    static String page(String host, Map<String, Object> p) {
        return "<html><head><meta property=\"og:title\" content=\"" + p.get("title") + "\">\n<meta property=\"og:description\" content=\""
            + p.get("description") + "\">\n<meta property=\"og:image\" content=\"" + host + "/" + p.get("image") + "\"></head><body></body></html>";
    }

    /** A shared link has a video unless it is one of the pages without one. */
    boolean hasVideo(String link) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("/pages/(\\w+)").matcher(link);
        return !m.find() || !Boolean.FALSE.equals(((Map<String, Object>) must(map("pages").get(m.group(1)), "Page")).get("video"));
    }

    /** Adds a question to a loop (with [loop]) or edits the question [id]; kept in "questions". */
    Map<String, Object> question(Req r, String id, Map<String, Object> loop) {
        List<Object> all = (List<Object>) db.computeIfAbsent("questions", k -> new ArrayList<>());
        Map<String, Object> q = id == null ? obj("question_id", "q" + (++counter), "chat_id", loop.get("uuid"), "owner_id", r.me()) : find("questions", "question_id", id);
        if (q == null) throw new Fail(404, "Question not found");
        if (id == null) all.add(q);
        q.put("question", r.need("question"));
        return q;
    }

    // ---- session -----------------------------------------------------------------------------
    Object signIn(Req r, String secret) {
        Map<String, Object> u = r.path.equals("sso/autologin") ? find("users", "sso_token", secret) : byContact(r);
        if (u == null && r.path.equals("sso/autologin")) u = (Map<String, Object>) list("users").get(0);  // any SSO token: first user
        if (u == null || !r.path.equals("sso/autologin") && !secret.equals(u.get("otp"))) throw new Fail(400, "Invalid code");
        String id = (String) u.get("user_id");
        if (r.path.equals("sso/autologin")) tokens.put(secret, id);
        if (r.q("encrypted_device_id") != null) tokens.put(r.q("encrypted_device_id"), id);
        Map<String, Object> out = user(id);
        out.put("device_uuid", "device-" + id + "-" + (++counter));
        out.put("is_user_signedup", Boolean.TRUE.equals(u.remove("new_user")));
        return data(out);
    }

    /** Sends (here: prints) the sign-in code; an unknown email or phone signs up a new user. */
    Object sendOtp(Req r) {
        String email = r.q("email"), phone = r.q("phone");
        Map<String, Object> u = byContact(r);
        if (u == null) {
            String id = "u" + (list("users").size() + 1);
            u = obj("user_id", id, "nickname", "user" + id.substring(1), "name", "", "bio", "", "phone", phone, "email", email, "profile_image", "", "is_avatar", true,
                "ks_cb_request_status", 0L, "onboarding_topics", false, "brand_guidelines", false, "is_email_verified", false,
                "is_username_generated", true, "is_brand_system_user", false, "otp", String.valueOf(1000 + (id.hashCode() * 7919 & 0x7fffffff) % 9000), "new_user", true);
            list("users").add(u);
        }
        System.out.println("code for " + (email != null ? email : phone) + ": " + u.get("otp"));
        return data(obj("sent_to", email != null ? email : phone));
    }

    /** Sends (here: prints) the signed-in user's code for a new email or phone, which is kept until the code is checked. */
    Object sendContactOtp(Req r) {
        Map<String, Object> u = find("users", "user_id", r.me());
        if (byContact(r) != null) throw new Fail(409, "This email or phone is already in use");
        u.put("pending_contact", r.q("email") != null ? obj("email", r.q("email")) : obj("phone", r.q("phone")));
        System.out.println("code for " + u.get("pending_contact") + ": " + u.get("otp"));
        return data(obj("sent_to", u.get("pending_contact")));
    }

    /** The right code makes the pending email (then verified) or phone the user's own. */
    Object verifyContact(Req r) {
        Map<String, Object> u = find("users", "user_id", r.me()), next = (Map<String, Object>) must(u.get("pending_contact"), "Code request");
        if (!r.need("otp").equals(u.get("otp"))) throw new Fail(400, "Invalid code");
        u.remove("pending_contact");
        u.putAll(next);
        if (next.containsKey("email")) u.put("is_email_verified", true);
        return data(user(r.user));
    }

    /** The user with the request's email, or else phone (compared by digits); one of them is required. */
    Map<String, Object> byContact(Req r) {
        String email = r.q("email"), phone = digits(r.q("phone"));
        if ((email == null || email.isEmpty()) && phone.isEmpty()) throw new Fail(400, "email or phone is required");
        for (Object o : list("users")) { Map<String, Object> c = (Map<String, Object>) o;
            if (email != null && !email.isEmpty() ? email.equalsIgnoreCase(String.valueOf(c.get("email"))) : phone.equals(digits(c.get("phone")))) return c; }
        return null;
    }

    Object syncContacts(Req r) {
        if (!(r.body.get("contacts") instanceof List)) throw new Fail(400, "contacts is required");
        List<Object> cs = (List<Object>) r.body.get("contacts"), onApp = new ArrayList<>();
        find("users", "user_id", r.me()).put("contacts", cs);
        for (Object c : cs) for (Object o : list("users")) { Map<?, ?> u = (Map<?, ?>) o;
            if (!digits(((Map<?, ?>) c).get("phone")).isEmpty() && digits(((Map<?, ?>) c).get("phone")).equals(digits(u.get("phone"))) && !u.get("user_id").equals(r.user))
                onApp.add(owner((String) u.get("user_id"))); }
        return data(obj("synced", cs.size(), "users", onApp));
    }

    static String digits(Object phone) { return phone == null ? "" : String.valueOf(phone).replaceAll("\\D", ""); }
    Object createDevice(Req r) {
        Map<String, Object> d = new LinkedHashMap<>(r.body);
        d.put("device_uuid", "dev-" + (++counter)); d.put("user_id", r.me());
        devices.add(d);
        return data(obj("device_uuid", d.get("device_uuid")));
    }

    Object updateDevice(Req r) {
        for (Object o : devices) if (((Map<?, ?>) o).get("device_uuid").equals(r.need("device_uuid"))) {
            ((Map<String, Object>) o).putAll(r.body); return data(o);
        }
        throw new Fail(404, "device not found");
    }

    Object updateProfile(Req r) {
        Map<String, Object> u = find("users", "user_id", r.me());
        Map<String, Object> in = (Map<String, Object>) r.body.get("user");
        if (in == null) throw new Fail(400, "user is required");
        if (in.containsKey("nickname")) u.put("is_username_generated", false);   // a name the user chose
        u.putAll(in);
        return data(user(r.user));
    }

    // ---- feeds -------------------------------------------------------------------------------
    List<Map<String, Object>> visibleVideos(Req r, Predicate<Map<String, Object>> keep) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : list("videos")) {
            Map<String, Object> v = (Map<String, Object>) o;
            if (Boolean.TRUE.equals(v.get("deleted")) || Boolean.TRUE.equals(loop((String) v.get("loop_id")).get("deleted"))) continue;
            if (r.user != null && (hidden(r.user, (String) v.get("uuid")) || hidden(r.user, (String) v.get("loop_id")))) continue;
            if (keep.test(v)) out.add(v);
        }
        return out;
    }

    boolean hidden(String user, String id) {
        for (Object o : reports) if (((Map<?, ?>) o).get("by").equals(user) && ((Map<?, ?>) o).get("content_id").equals(id)) return true;
        return ((List<Object>) find("users", "user_id", user).computeIfAbsent("not_interested", k -> new ArrayList<>())).contains(id);
    }

    /** One page after [after] (or from the start), as feed items, with paging fields. */
    Map<String, Object> page(Req r, List<Map<String, Object>> all, String after, boolean withSession) {
        int size = pageSize(), start = 0;
        if (after != null) for (int i = 0; i < all.size(); i++) if (all.get(i).get("uuid").equals(after)) start = i + 1;
        List<Object> feeds = new ArrayList<>();
        for (int i = start; i < Math.min(all.size(), start + size); i++) feeds.add(item(r, all.get(i)));
        Map<String, Object> d = obj("feeds", feeds, "end_of_feed", start + size >= all.size());
        if (withSession) { d.put("page_session", r.q("page_session") != null ? r.q("page_session") : "ps-" + (++counter)); d.put("expiry", System.currentTimeMillis() / 1000 + 3600); }
        return d;
    }

    Object tabFeed(Req r) {
        String type = r.need("type");
        List<Map<String, Object>> all = visibleVideos(r, v -> !type.equals("subscriptions")
            || r.user != null && ((List<Object>) loop((String) v.get("loop_id")).get("subscribers")).contains(r.user));
        Comparator<Map<String, Object>> byTime = Comparator.comparing(v -> (String) v.get("conversation_at"));
        all.sort(type.equals("popular") ? Comparator.comparing((Map<String, Object> v) -> -sparks(v)).thenComparing(byTime.reversed()) : byTime.reversed());
        return data(page(r, all, r.flag("reset_feed") ? null : r.q("last_video_id"), true));
    }

    Object communityFeed(Req r) {
        Map<String, Object> c = community(r.need("community_id"));
        List<Map<String, Object>> all = visibleVideos(r, v -> c.get("uuid").equals(loop((String) v.get("loop_id")).get("community_id")));
        all.sort(Comparator.comparing((Map<String, Object> v) -> (String) v.get("conversation_at")).reversed());
        Map<String, Object> d = page(r, all, r.q("last_video_id"), false);
        d.put("is_loop_creation_allowed", r.user != null && ((List<Object>) c.get("members")).contains(r.user));
        return data(d);
    }

    Object profileFeed(Req r, Predicate<Map<String, Object>> keep) {
        List<Map<String, Object>> all = visibleVideos(r, keep);
        all.sort(Comparator.comparing((Map<String, Object> v) -> (String) v.get("conversation_at")).reversed());
        int size = pageSize();
        String from = r.q("from_video_id"), first = r.q("first_video_id");
        if (first != null) {   // the page before first_video_id
            int at = indexOf(all, first);
            List<Object> feeds = new ArrayList<>();
            for (int i = Math.max(0, at - size); i < Math.max(0, at); i++) feeds.add(item(r, all.get(i)));
            return data(obj("feeds", feeds, "end_of_feed", at - size <= 0, "page_session", r.q("page_session") != null ? r.q("page_session") : "ps-" + (++counter)));
        }
        String after = r.q("last_video_id");
        if (from != null) { int at = indexOf(all, from); after = at > 0 ? (String) all.get(at - 1).get("uuid") : null; }
        return data(page(r, all, after, true));
    }

    int indexOf(List<Map<String, Object>> all, String id) {
        for (int i = 0; i < all.size(); i++) if (all.get(i).get("uuid").equals(id)) return i;
        throw new Fail(404, "video not found");
    }

    Object loopMessages(Req r) {
        Map<String, Object> l = loop(r.need("loop_id"));
        List<String> ids = r.query.getOrDefault("message_ids", List.of());
        if (ids.isEmpty()) throw new Fail(400, "message_ids is required");
        List<Object> out = new ArrayList<>();
        for (String id : ids) for (Map<String, Object> v : visibleVideos(r, v -> v.get("loop_id").equals(l.get("uuid")) && v.get("uuid").equals(id))) out.add(renderVideo(r, v));
        return data(obj("messages", out));
    }

    Object messageIds(Req r) {
        Map<String, Object> l = loop(r.need("chat_id"));
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> v : visibleVideos(r, v -> v.get("loop_id").equals(l.get("uuid")))) ids.add(v.get("uuid"));
        if (r.flag("is_mark_all_messages_as_seen")) { seen(l, r.me()).clear(); seen(l, r.user).addAll(ids); }
        String from = r.q("from_message_id");
        if (from != null && ids.contains(from)) ids = new ArrayList<>(ids.subList(ids.indexOf(from), ids.size()));
        Map<String, Object> d = obj("message_ids", ids);
        if (r.flag("get_no_of_messages")) d.put("no_of_messages", ids.size());
        return data(d);
    }

    Object unreadInfo(Req r) {
        Map<String, Object> l = loop(r.need("chat_id"));
        List<Map<String, Object>> unread = unread(r, l);
        Map<String, Object> d = obj();
        if (r.flag("oldest_message_id")) d.put("oldest_message_id", unread.isEmpty() ? null : unread.get(0).get("uuid"));
        if (r.flag("unread_message_count")) d.put("unread_message_count", unread.size());
        return data(d);
    }

    List<Object> seen(Map<String, Object> l, String user) {
        return (List<Object>) ((Map<String, Object>) l.computeIfAbsent("seen", k -> new LinkedHashMap<>())).computeIfAbsent(user, k -> new ArrayList<>());
    }

    List<Map<String, Object>> unread(Req r, Map<String, Object> l) {
        List<Object> seen = r.user == null ? List.of() : seen(l, r.user);
        return visibleVideos(r, v -> v.get("loop_id").equals(l.get("uuid")) && !seen.contains(v.get("uuid")));
    }

    /** An embed's feed, paged by page_session (the server keeps how far each session got). */
    Object embedFeed(Req r) {
        Map<String, Object> e = embed(r.need("embed_id"));
        List<Object> ids = (List<Object>) ((Map<String, Object>) e.get("customization")).getOrDefault("community_ids", List.of());
        List<Map<String, Object>> all = visibleVideos(r, v -> ids.isEmpty() || ids.contains(loop((String) v.get("loop_id")).get("community_id")));
        all.sort(Comparator.comparing((Map<String, Object> v) -> (String) v.get("conversation_at")).reversed());
        String ps = r.q("page_session");
        Integer at = ps == null ? (Integer) 0 : sessions.get(ps);
        if (at == null) throw new Fail(400, "page_session expired");
        if (ps == null) ps = "ps-" + e.get("id") + "-" + (++counter);
        int end = Math.min(all.size(), at + pageSize());
        List<Object> feeds = new ArrayList<>();
        for (int i = at; i < end; i++) feeds.add(item(r, all.get(i)));
        sessions.put(ps, end);
        return data(obj("feeds", feeds, "page_session", ps, "end_of_feed", end >= all.size(), "expiry", System.currentTimeMillis() / 1000 + 3600));
    }

    /** Discoverable loops the user is not in, page by page (page 1 first). */
    Object suggestLoops(Req r) {
        r.need("feed_id");
        int page, size = pageSize();
        try { page = Integer.parseInt(r.q("page") == null ? "1" : r.q("page")); } catch (NumberFormatException x) { throw new Fail(400, "page must be a number"); }
        List<Object> all = new ArrayList<>();
        for (Object o : list("loops")) { Map<String, Object> l = (Map<String, Object>) o;
            if (Boolean.TRUE.equals(l.get("deleted")) || !Boolean.TRUE.equals(((Map<?, ?>) l.get("settings")).get("discoverable"))) continue;
            if (r.user != null && (((List<Object>) l.get("members")).contains(r.user) || ((List<Object>) l.get("subscribers")).contains(r.user) || hidden(r.user, (String) l.get("uuid")))) continue;
            all.add(l); }
        List<Object> out = new ArrayList<>();
        for (int i = Math.max(0, (page - 1) * size); i < Math.min(all.size(), page * size); i++) out.add(renderLoop(r, (Map<String, Object>) all.get(i)));
        return data(obj("loops", out, "end_of_loops", page * size >= all.size()));
    }

    Object suggestCommunities(Req r) {
        r.need("feed_id");
        List<Object> out = new ArrayList<>();
        for (Object o : list("communities")) { Map<String, Object> c = (Map<String, Object>) o;
            if (r.user == null || !((List<Object>) c.get("members")).contains(r.user) && !hidden(r.user, (String) c.get("uuid"))) out.add(renderCommunity(r, c)); }
        return data(obj("communities", out));
    }

    Object linkouts(Req r) {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : r.query.entrySet()) if (e.getKey().startsWith("linkouts_ids"))
            for (Object o : list("linkouts")) if (String.valueOf(((Map<?, ?>) o).get("linkouts_id")).equals(e.getValue().get(0))) out.add(o);
        if (out.isEmpty() && r.query.keySet().stream().noneMatch(k -> k.startsWith("linkouts_ids"))) throw new Fail(400, "linkouts_ids is required");
        return data(out);
    }

    // ---- changes -----------------------------------------------------------------------------
    Object notInterested(Req r) {
        List<Object> marks = (List<Object>) find("users", "user_id", r.me()).computeIfAbsent("not_interested", k -> new ArrayList<>());
        String id = r.need("content_id");
        marks.remove(id);
        if (r.flag("is_not_interested")) marks.add(id);
        return data(obj("not_interested", marks.size()));
    }

    Object spark(Req r) {
        Map<String, Object> v = video(r.need("content_id"));
        List<Object> by = (List<Object>) v.computeIfAbsent("sparked_by", k -> new ArrayList<>());
        boolean spark = Boolean.parseBoolean(r.need("is_spark"));
        by.remove(r.me());
        if (spark) by.add(r.user);
        return data(obj("spark_count", String.valueOf(sparks(v)), "is_sparked", by.contains(r.user)));
    }

    Object viewVideo(Req r) {
        Map<String, Object> v = video(r.need("conversation_id"));
        v.put("views", ((Number) v.getOrDefault("views", 0L)).longValue() + 1);
        return data(obj("no_of_views", v.get("views")));
    }

    Object readVideo(Req r) {
        Map<String, Object> l = loop(r.need("chat_id")), v = video(r.need("conversation_id"));
        if (!l.get("uuid").equals(v.get("loop_id"))) throw new Fail(404, "video not in loop");
        List<Object> seen = seen(l, r.me());
        if (!seen.contains(v.get("uuid"))) seen.add(v.get("uuid"));
        return data(obj("unread_message_count", unread(r, l).size()));
    }

    Object join(Req r, boolean join) {
        Map<String, Object> c = community(r.need("community_id"));
        List<Object> ms = (List<Object>) c.get("members");
        if (!join && r.me().equals(c.get("owner_id"))) throw new Fail(403, "The leader cannot leave the community");
        ms.remove(r.me());
        if (join) ms.add(r.user);
        return data(renderCommunity(r, c));
    }

    Object requestToJoin(Req r) {
        Map<String, Object> l = loop(r.need("chat_id"));
        if (((List<Object>) l.get("members")).contains(r.me())) throw new Fail(400, "Already a member of this loop");
        List<Object> reqs = (List<Object>) l.computeIfAbsent("requests", k -> new ArrayList<>());
        if (!reqs.contains(r.user)) reqs.add(r.user);
        return data(obj("requests", reqs.size()));
    }

    Object readNotification(Req r) {
        Map<String, Object> n = find("notifications", "notification_id", r.need("notification_id"));
        if (n == null || !r.me().equals(n.get("user_id"))) throw new Fail(404, "Notification not found");
        n.put("read", true);
        return data(obj("count", unreadNotifications(r)));
    }

    long unreadNotifications(Req r) {
        return count(list("notifications"), n -> Objects.equals(((Map<?, ?>) n).get("user_id"), r.user) && !Boolean.TRUE.equals(((Map<?, ?>) n).get("read")));
    }

    double balance(String user) { return ((Number) find("users", "user_id", user).getOrDefault("wallet_balance", 0L)).doubleValue(); }

    /** A reward event: the brand's points for it, once per user, content and event. */
    Object walletEvent(Req r) {
        String id = r.need("content_id"), event = r.need("event");
        Map<String, Object> u = find("users", "user_id", r.me());
        Object points = ((Map<?, ?>) map("brand").getOrDefault("global_reward_point_configs", Map.of())).get(event);
        if (!Boolean.TRUE.equals(map("brand").get("is_wallet_enabled")) || !(points instanceof Number)) throw new Fail(400, "No reward for " + event);
        video(id);
        List<Object> done = (List<Object>) u.computeIfAbsent("rewarded", k -> new ArrayList<>());
        double earned = done.contains(event + ":" + id) ? 0 : ((Number) points).doubleValue();
        if (earned > 0) { done.add(event + ":" + id); u.put("wallet_balance", balance(r.user) + earned); }
        return data(obj("current_balance", balance(r.user), "points_earned", earned));
    }

    /** A member's new post in a loop, with the link (if any) that the feed's link button opens. */
    Object postVideo(Req r) {
        Map<String, Object> l = loop(r.need("chat_id"));
        if (!((List<Object>) l.get("members")).contains(r.me())) throw new Fail(403, "Not a member of this loop");
        Map<String, Object> v = obj("uuid", "p" + (++counter), "loop_id", l.get("uuid"), "owner_id", r.user, "conversation_at", java.time.Instant.now().toString(),
            "description", "", "no_of_comments", "0", "is_transcribed", false, "link", r.q("link"));
        list("videos").add(v);
        return data(renderVideo(r, v));
    }

    /** A loop's share page, with the Open Graph tags a link preview reads. */
    String loopPage(Req r, String slug) {
        Map<String, Object> l = (Map<String, Object>) must(find("loops", "slug", slug), "Loop"), g = (Map<String, Object>) l.get("group");
        return "<html><head><title>" + g.get("name") + "</title><meta property=\"og:title\" content=\"" + g.get("name") + "\"><meta property=\"og:description\" content=\""
            + g.get("description") + "\"><meta property=\"og:image\" content=\"/media/thumb/" + l.get("uuid") + ".png\"></head><body></body></html>";
    }

    Object deleteVideo(Req r) {
        String id = r.q("conversation_id") != null ? r.q("conversation_id") : r.need("videoId");
        Map<String, Object> v = video(id);
        if (!v.get("loop_id").equals(r.need("chat_id"))) throw new Fail(404, "video not in loop");
        owned(r, v.get("owner_id"), loop(r.q("chat_id")).get("owner_id"));
        v.put("deleted", true);
        return data(obj());
    }

    Object deleteLoop(Req r) {
        Map<String, Object> l = loop(r.need("chat_id"));
        owned(r, l.get("owner_id"), community((String) l.get("community_id")).get("owner_id"));   // its creator or the community's leader
        l.put("deleted", true);
        return data(obj());
    }

    void owned(Req r, Object owner, Object other) {
        if (!r.me().equals(owner) && !r.user.equals(other)) throw new Fail(403, "Not allowed");
    }

    Object updateLoop(Req r, String id) {
        Map<String, Object> l = loop(id);
        owned(r, l.get("owner_id"), null);
        Object s = r.body.get("settings");
        if (s instanceof String) s = Json.parse((String) s);
        if (s instanceof Map) ((Map<String, Object>) l.get("settings")).putAll((Map<String, Object>) s);
        Map<String, Object> group = (Map<String, Object>) l.get("group");
        if (r.body.containsKey("name") && String.valueOf(r.body.get("name")).isBlank()) throw new Fail(400, "A loop needs a name");
        for (String k : List.of("name", "description", "tags", "dp")) if (r.body.containsKey(k)) group.put(k, r.body.get(k));
        if (r.body.containsKey("actions")) l.put("actions", r.body.get("actions"));
        return data(renderLoop(r, l));
    }

    Object pinVideo(Req r) {
        Map<String, Object> l = loop(r.need("chat_id")), v = video(r.need("conversation_id"));
        owned(r, l.get("owner_id"), null);
        pin(v, r.flag("pin"), list("videos"), o -> l.get("uuid").equals(o.get("loop_id")), "loop_videos");
        return data(obj("pin_position", v.get("pin_position")));
    }

    /** A video reposted to a loop of the user's: a new post there that names the original's owner (repost.owner). */
    Object repost(Req r) {
        Map<String, Object> src = video(r.need("source_video_id")), l = loop(r.need("chat_id"));
        if (!((List<Object>) l.get("members")).contains(r.me())) throw new Fail(403, "Not a member of this loop");
        Map<String, Object> v = obj("uuid", "v" + (list("videos").size() + 1), "loop_id", l.get("uuid"), "owner_id", r.user,
            "conversation_at", java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString(), "description", src.get("description"),
            "no_of_comments", "0", "linkouts_id", null, "is_transcribed", false,
            "repost", src.get("repost") != null ? src.get("repost") : obj("owner", owner((String) src.get("owner_id"))));
        list("videos").add(v);
        return data(renderVideo(r, v));
    }

    Object pinLoop(Req r) {
        Map<String, Object> l = loop(r.need("conversation_id"));
        Map<String, Object> c = community(r.need("community_uuid"));
        if (!c.get("uuid").equals(l.get("community_id"))) throw new Fail(404, "loop not in community");
        pin(l, r.flag("is_pinned"), list("loops"), o -> c.get("uuid").equals(o.get("community_id")), "loop");
        return data(obj("pin_position", l.get("pin_position")));
    }

    /** Pins [item] last, or unpins it, among the items of [all] that [same] keeps. A pin at the brand's
     *  pin_limit [kind] unpins the oldest pin (the lowest position), so the limit holds. */
    void pin(Map<String, Object> item, boolean pin, List<Object> all, Predicate<Map<String, Object>> same, String kind) {
        List<Map<String, Object>> pinned = new ArrayList<>();
        for (Object o : all) { Map<String, Object> m = (Map<String, Object>) o;
            if (m != item && same.test(m) && m.get("pin_position") != null && !Boolean.TRUE.equals(m.get("deleted"))) pinned.add(m); }
        pinned.sort(Comparator.comparing(o -> ((Number) o.get("pin_position")).intValue()));
        if (!pin) item.put("pin_position", null);
        else if (item.get("pin_position") == null) {
            if (pinned.size() >= ((Number) ((Map<?, ?>) map("brand").get("pin_limit")).get(kind)).intValue()) pinned.remove(0).put("pin_position", null);
            item.put("pin_position", pinned.isEmpty() ? 1 : ((Number) pinned.get(pinned.size() - 1).get("pin_position")).intValue() + 1);
        }
    }

    Object subscribe(Req r) {
        List<Object> subs = (List<Object>) loop(r.need("chat_id")).get("subscribers");
        subs.remove(r.me());
        if (r.flag("subscribe")) subs.add(r.user);
        return data(obj("no_of_subscribers", subs.size()));
    }

    Object updateCommunity(Req r) {
        Map<String, Object> c = community(r.need("community_id"));
        if (!r.me().equals(c.get("owner_id"))) throw new Fail(403, "Not allowed");
        for (String k : List.of("banner", "dp")) if (r.body.containsKey(k)) c.put(k, r.body.get(k));
        return data(renderCommunity(r, c));
    }

    Object acceptInvite(Req r) {
        Map<String, Object> inv = find("invites", "invitation_id", r.need("invitation_id"));
        if (inv == null) throw new Fail(404, "invitation not found");
        inv.put("accepted_by", r.me());
        find("users", "user_id", r.user).put("ks_cb_request_status", 2);
        return data(obj("brand", map("brand")));
    }

    Object saveShareImage(Req r) {
        video(r.need("conversation_id"));
        String url = r.need("share_url") + (r.q("share_url").contains("?") ? "&" : "?") + "image=" + r.need("file_name");
        shareImages.add(obj("conversation_id", r.q("conversation_id"), "share_url", url));
        return data(obj("share_url", url));
    }

    // ---- reads -------------------------------------------------------------------------------
    Object loopDetails(Req r) {
        if (Boolean.TRUE.equals(loop(r.need("chat_id")).get("deleted"))) throw new Fail(404, "Loop not found");
        return renderLoop(r, loop(r.need("chat_id")));   // the root object, no "data" wrapper
    }

    Object communityDetails(Req r) {
        Map<String, Object> c = community(r.need("community_id"));
        if (r.flag("welcome_loop_id")) {
            for (Object o : list("loops")) { Map<?, ?> l = (Map<?, ?>) o;
                if (c.get("uuid").equals(l.get("community_id")) && Boolean.TRUE.equals(l.get("is_welcome_loop")) && !Boolean.TRUE.equals(l.get("deleted")))
                    return obj("welcome_loop_id", l.get("uuid")); }
            throw new Fail(404, "Welcome loop not found.");
        }
        Map<String, Object> out = renderCommunity(r, c);
        List<Object> chats = new ArrayList<>();   // the community's loops
        for (Object o : list("loops")) { Map<String, Object> l = (Map<String, Object>) o;
            if (c.get("uuid").equals(l.get("community_id")) && !Boolean.TRUE.equals(l.get("deleted"))) chats.add(renderLoop(r, l)); }
        out.put("chats", chats);
        return data(out);
    }

    Object loopsForPost(Req r) {
        List<Object> out = new ArrayList<>();
        for (Object o : list("communities")) {
            Map<String, Object> c = (Map<String, Object>) o, rc = renderCommunity(r, c);
            List<Object> chats = new ArrayList<>();
            for (Object lo : list("loops")) { Map<String, Object> l = (Map<String, Object>) lo;
                if (c.get("uuid").equals(l.get("community_id")) && !Boolean.TRUE.equals(l.get("deleted")) && ((List<Object>) l.get("members")).contains(r.me())) chats.add(renderLoop(r, l)); }
            if (!chats.isEmpty()) { rc.put("chats", chats); out.add(rc); }
        }
        return data(out);   // the listener reads data as the array of communities
    }

    /** Loops the user may view whose name, description or community name holds the query (any case). */
    Object searchLoops(Req r) {
        String q = r.need("query").toLowerCase();
        List<Object> out = new ArrayList<>();
        for (Object o : list("loops")) { Map<String, Object> l = (Map<String, Object>) o; Map<?, ?> g = (Map<?, ?>) l.get("group");
            if (Boolean.TRUE.equals(l.get("deleted"))) continue;
            Map<String, Object> rl = renderLoop(r, l);
            String text = g.get("name") + " " + g.get("description") + " " + community((String) l.get("community_id")).get("name");
            if (Boolean.TRUE.equals(rl.get("is_view_allowed")) && text.toLowerCase().contains(q)) out.add(rl); }
        return data(obj("loops", out));
    }

    Map<String, Object> brandWith(Req r) {
        Map<String, Object> b = new LinkedHashMap<>(map("brand"));
        List<Object> cs = new ArrayList<>();
        for (Object o : list("communities")) cs.add(renderCommunity(r, (Map<String, Object>) o));
        b.put("communities", cs);
        return b;
    }

    Object deepLink(Req r) {
        String type = r.need("type");
        switch (type) {
            case "user": {
                Map<String, Object> u = find("users", "nickname", r.need("username"));
                if (u == null) throw new Fail(404, "User not found", "404");
                return data(user((String) u.get("user_id")));
            }
            case "brand": case "brand_detail": {
                String key = type.equals("brand") ? r.need("brand_id") : r.need("slug");
                Map<String, Object> b = map("brand");
                if (!key.equals(String.valueOf(b.get("brand_id"))) && !key.equals(b.get("subdomain"))) throw new Fail(404, "Brand not found", "404");
                return data(obj("brand", b));
            }
            case "cb_invite": {
                Map<String, Object> inv = find("invites", "invitation_id", r.need("invitation_id"));
                if (inv == null) throw new Fail(404, "Invitation not found", "404");
                if (Boolean.TRUE.equals(inv.get("expired"))) throw new Fail(400, "Invitation expired", obj("code", "5245", "data", obj("brand", map("brand"))));
                if (inv.get("accepted_by") != null) throw new Fail(400, "Invitation already used", obj("code", "5246", "data", obj("brand", map("brand"))));
                return data(obj("brand", map("brand"), "phone", inv.get("phone"), "email", inv.get("email")));
            }
            case "community": {
                Map<String, Object> c = find("communities", "handle", r.need("slug"));
                if (c == null) throw new Fail(404, "Community not found", "404");
                return data(obj("community_id", c.get("uuid"), "logged_in_user_role", role(r, c)));
            }
            case "conversation": {
                Map<String, Object> l = find("loops", "slug", r.need("slug"));
                if (l == null || Boolean.TRUE.equals(l.get("deleted"))) throw new Fail(404, "Loop not found", "404");
                return data(obj("chat_id", l.get("uuid")));
            }
            case "conversation_video": {
                Map<String, Object> v = video(r.q("uuid") != null ? r.q("uuid") : r.need("slug"));
                if (Boolean.TRUE.equals(v.get("deleted"))) throw new Fail(404, "Video not found", "404");
                return data(obj("chat_id", v.get("loop_id"), "message_id", v.get("uuid")));
            }
            default: throw new Fail(400, "Unknown type " + type, "400");
        }
    }

    // ---- rendering ---------------------------------------------------------------------------
    Map<String, Object> item(Req r, Map<String, Object> v) {
        Map<String, Object> l = loop((String) v.get("loop_id"));
        Map<String, Object> it = obj("type", "loop", "loop", renderLoop(r, l), "community", renderCommunity(r, community((String) l.get("community_id"))), "video", renderVideo(r, v));
        if (v.get("repost") != null) it.put("repost", v.get("repost"));   // the feed parsers read it beside the video
        return it;
    }

    /** A video under the model's keys (MessageModel), plus uuid and conversation_at that the feed parsers read. */
    Map<String, Object> renderVideo(Req r, Map<String, Object> v) {
        Map<String, Object> out = new LinkedHashMap<>(v), l = loop((String) v.get("loop_id"));
        for (String k : List.of("sparked_by", "deleted", "base_sparks", "views", "loop_id", "owner_id")) out.remove(k);
        String id = (String) v.get("uuid");
        out.put("message_id", id); out.put("chat_id", l.get("uuid")); out.put("community_id", l.get("community_id")); out.put("message_at", millis(v.get("conversation_at"))); out.put("conversation_at", out.get("message_at"));
        out.put("owner", owner((String) v.get("owner_id")));
        if (v.get("description") != null) out.put("description_data", Json.write(List.of(v.get("description"))));   // the caption as one plain word run
        out.put("media_url", r.host + "/media/video/" + id + ".mp4");
        out.put("thumbnail_url", r.host + "/media/thumb/" + id + ".png");
        out.put("sprite_image_path", r.host + "/media/thumb/" + id + "-sprite.png");   // the seek-preview sheet (the placeholder image)
        out.put("share_url", v.containsKey("share_url") ? v.get("share_url") : r.host + "/video/" + id);   // "" in the data: no link yet
        out.put("spark_count", String.valueOf(sparks(v)));
        out.put("is_sparked", r.user != null && ((List<Object>) v.getOrDefault("sparked_by", List.of())).contains(r.user));
        out.put("is_read", r.user != null && seen(l, r.user).contains(id));
        out.put("is_repost_source_available", v.get("repost") == null);   // an original post, not a repost
        out.put("video_upload_status", 3);   // every post held here is uploaded
        return out;
    }

    /** A loop under LoopsModel's keys; the group's fields also flat, as the feed parsers read GroupModel from the loop itself. */
    Map<String, Object> renderLoop(Req r, Map<String, Object> l) {
        Map<String, Object> out = new LinkedHashMap<>(l);
        for (String k : List.of("seen", "subscribers", "members", "requests", "deleted")) out.remove(k);
        String id = (String) l.get("uuid");
        List<Object> members = (List<Object>) l.get("members"), subs = (List<Object>) l.get("subscribers");
        Map<String, Object> group = new LinkedHashMap<>((Map<String, Object>) l.get("group"));
        List<Map<String, Object>> videos = visibleVideos(r, v -> v.get("loop_id").equals(id));
        videos.sort(Comparator.comparing((Map<String, Object> v) -> (String) v.get("conversation_at")).reversed());
        List<Object> ms = new ArrayList<>();   // its members with their roles, the creator (role 1) first
        for (Object u : members) { Map<String, Object> m = owner((String) u); m.put("role", u.equals(l.get("owner_id")) ? "1" : "2"); ms.add(u.equals(l.get("owner_id")) ? 0 : ms.size(), m); }
        group.put("members", ms);
        group.put("no_of_videos", videos.size()); group.put("no_of_members", members.size()); group.put("no_of_subscribers", subs.size());
        group.put("no_of_views", videos.stream().mapToLong(v -> ((Number) v.getOrDefault("views", 0L)).longValue()).sum());
        boolean member = r.user != null && members.contains(r.user);
        out.put("chat_id", id); out.put("conv_type", "loop"); out.put("group", group);
        group.forEach(out::putIfAbsent);
        out.put("owner", owner((String) l.get("owner_id")));
        out.put("member_info", !member ? null : obj("role", r.user.equals(l.get("owner_id")) ? "1" : "2"));   // none for a non-member
        out.put("is_subscriber", r.user != null && subs.contains(r.user));
        out.put("is_pinned", l.get("pin_position") != null);
        out.put("is_post_allowed", member);
        out.put("is_view_allowed", member || Boolean.TRUE.equals(((Map<?, ?>) l.get("settings")).get("discoverable")));
        out.put("share_url", r.host + "/loop/" + l.get("slug"));
        out.put("latest_message_at", videos.isEmpty() ? null : millis(videos.get(0).get("conversation_at")));
        List<Object> latest = new ArrayList<>();
        for (Map<String, Object> v : videos.subList(0, Math.min(3, videos.size()))) latest.add(renderVideo(r, v));
        out.put("latest_messages", latest);
        out.put("unread_message_count", String.valueOf(r.user == null ? 0 : unread(r, l).size()));
        out.put("comments_count", String.valueOf(videos.stream().mapToLong(v -> Long.parseLong(String.valueOf(v.getOrDefault("no_of_comments", "0")))).sum()));
        out.put("community", renderCommunity(r, community((String) l.get("community_id"))));
        return out;
    }

    /** A community under CommunityModel's keys, plus uuid that the feed parsers read. */
    Map<String, Object> renderCommunity(Req r, Map<String, Object> c) {
        Map<String, Object> out = new LinkedHashMap<>(c);
        out.remove("members");
        out.put("community_id", c.get("uuid"));
        out.put("no_of_members", ((List<Object>) c.get("members")).size());
        out.put("role", role(r, c));
        out.put("logged_in_user_role", role(r, c));
        out.put("pinned_groups_count", count(list("loops"), o -> c.get("uuid").equals(((Map<?, ?>) o).get("community_id")) && ((Map<?, ?>) o).get("pin_position") != null && !Boolean.TRUE.equals(((Map<?, ?>) o).get("deleted"))));
        Object welcome = null;
        for (Object o : list("loops")) { Map<?, ?> l = (Map<?, ?>) o;
            if (c.get("uuid").equals(l.get("community_id")) && Boolean.TRUE.equals(l.get("is_welcome_loop")) && !Boolean.TRUE.equals(l.get("deleted"))) welcome = l.get("uuid"); }
        out.put("welcome_loop_id", welcome);
        return out;
    }

    /** CommunityMemberRole: 3 leader (owner), 1 member, 0 none. */
    int role(Req r, Map<String, Object> c) {
        return r.user == null ? 0 : r.user.equals(c.get("owner_id")) ? 3 : ((List<Object>) c.get("members")).contains(r.user) ? 1 : 0;
    }

    Map<String, Object> owner(String id) {
        Map<String, Object> u = user(id);
        return obj("uuid", id, "user_id", id, "nickname", u.get("nickname"), "name", u.get("name"), "profile_image", u.get("profile_image"),
            "profile_image_s", u.get("profile_image"), "is_avatar", u.get("is_avatar"));
    }

    Map<String, Object> user(String id) {
        Map<String, Object> u = find("users", "user_id", id);
        if (u == null) throw new Fail(404, "User not found");
        Map<String, Object> out = new LinkedHashMap<>(u);
        for (String k : List.of("otp", "sso_token", "pending_contact", "not_interested", "new_user", "contacts", "wallet_balance", "rewarded")) out.remove(k);
        return out;
    }

    long sparks(Map<String, Object> v) {
        return ((Number) v.getOrDefault("base_sparks", 0L)).longValue() + ((List<Object>) v.getOrDefault("sparked_by", List.of())).size();
    }

    // ---- data access -------------------------------------------------------------------------
    Map<String, Object> loop(String id) { Map<String, Object> l = find("loops", "uuid", id); if (l == null) throw new Fail(404, "Loop not found"); return l; }
    Map<String, Object> video(String id) { Map<String, Object> v = find("videos", "uuid", id); if (v == null) throw new Fail(404, "Video not found"); return v; }
    Map<String, Object> community(String id) { Map<String, Object> c = find("communities", "uuid", id); if (c == null) throw new Fail(404, "Community not found"); return c; }
    Map<String, Object> embed(String id) { Map<String, Object> e = find("embeds", "id", id); if (e == null) throw new Fail(404, "Embed not found"); return e; }
    int pageSize() { return ((Number) db.get("page_size")).intValue(); }
    Map<String, Object> map(String k) { return (Map<String, Object>) db.get(k); }
    List<Object> list(String k) { return (List<Object>) db.get(k); }

    Map<String, Object> find(String table, String key, Object value) {
        for (Object o : list(table)) if (Objects.equals(((Map<?, ?>) o).get(key), value)) return (Map<String, Object>) o;
        return null;
    }

    static Object must(Object o, String what) { if (o == null) throw new Fail(404, what + " not found"); return o; }
    static long count(List<Object> l, Predicate<Object> p) { return l.stream().filter(p).count(); }
    static Map<String, Object> data(Object d) { return obj("data", d); }
    /** A stored ISO time ("2026-01-07T10:00:00Z") as the epoch milliseconds the clients read ("1767780000000"). */
    static String millis(Object iso) { return String.valueOf(java.time.Instant.parse((String) iso).toEpochMilli()); }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** A tiny JSON reader/writer: objects are LinkedHashMaps, arrays ArrayLists, numbers Long or Double. */
    static class Json {
        final String s; int i;
        Json(String s) { this.s = s; }

        static Object parse(String s) { Json j = new Json(s); Object v = j.value(); j.ws(); if (j.i != s.length()) throw j.err(); return v; }

        RuntimeException err() { return new Fail(400, "bad JSON at " + i); }
        void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        Object value() {
            ws();
            if (i >= s.length()) throw err();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>(); i++; ws();
                if (s.charAt(i) == '}') { i++; return m; }
                while (true) {
                    ws(); String k = str(); ws(); if (s.charAt(i++) != ':') throw err();
                    m.put(k, value()); ws();
                    char d = s.charAt(i++); if (d == '}') return m; if (d != ',') throw err();
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>(); i++; ws();
                if (s.charAt(i) == ']') { i++; return l; }
                while (true) { l.add(value()); ws(); char d = s.charAt(i++); if (d == ']') return l; if (d != ',') throw err(); }
            }
            if (c == '"') return str();
            for (String w : new String[]{"true", "false", "null"}) if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(st, i);
            if (n.isEmpty()) throw err();
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        String str() {
            if (s.charAt(i++) != '"') throw err();
            StringBuilder b = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break; case 't': b.append('\t'); break; case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break; case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(e);
                }
            }
        }

        static String write(Object v) { StringBuilder b = new StringBuilder(); write(v, b); return b.toString(); }

        static void write(Object v, StringBuilder b) {
            if (v == null) b.append("null");
            else if (v instanceof Map) {
                b.append('{'); boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) { if (!first) b.append(','); first = false; quote(String.valueOf(e.getKey()), b); b.append(':'); write(e.getValue(), b); }
                b.append('}');
            } else if (v instanceof List) {
                b.append('['); boolean first = true;
                for (Object o : (List<?>) v) { if (!first) b.append(','); first = false; write(o, b); }
                b.append(']');
            } else if (v instanceof Number || v instanceof Boolean) b.append(v);
            else quote(String.valueOf(v), b);
        }

        static void quote(String s, StringBuilder b) {
            b.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }
}
