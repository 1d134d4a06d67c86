// Stands in for the app's web servers: what they hold. The catalogue file at start, then what the app sends, kept in memory.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The server's data: users, songs, song lists, banners and config, plus sign-ins, codes, follows and comments. */
public final class Store {

    private final SecureRandom random = new SecureRandom();

    final Map<Integer, JsonObject> users = new LinkedHashMap<Integer, JsonObject>();
    final Map<Integer, JsonObject> songs = new LinkedHashMap<Integer, JsonObject>();
    final List<JsonObject> songLists = new ArrayList<JsonObject>();
    final JsonArray banners;
    final JsonArray topics;
    /** the square's dynamics (动态广场), in the shape Dynamic.fromJson reads. */
    final JsonArray dynamics;
    final JsonArray activities;
    final JsonArray videoTemplates;
    final JsonObject config;

    /** sign (the login token the server hands out) to user id. */
    private final Map<String, Integer> signs = new LinkedHashMap<String, Integer>();
    /** phone number to the last SMS code made for it. */
    private final Map<String, String> smsCodes = new LinkedHashMap<String, String>();
    /** user id to the ids of the users they follow. */
    private final Map<Integer, Set<Integer>> follows = new LinkedHashMap<Integer, Set<Integer>>();
    /** "rootKind:rootId" to its comments, oldest first. */
    private final Map<String, List<JsonObject>> comments = new LinkedHashMap<String, List<JsonObject>>();
    /** what was liked ("dynamic:<id>", "comment:<id>") to the ids of the users who like it. */
    private final Map<String, Set<Integer>> likes = new LinkedHashMap<String, Set<Integer>>();
    /** user id to their shipping addresses, oldest first. */
    private final Map<Integer, List<JsonObject>> addresses = new LinkedHashMap<Integer, List<JsonObject>>();
    private int nextUserId = 2001;
    private int nextAddressId = 1;
    private int nextCommentId = 1;

    private Store(JsonObject catalogue) {
        for (JsonElement user : array(catalogue, "users")) {
            JsonObject object = user.getAsJsonObject();
            users.put(object.get("id").getAsInt(), object);
            nextUserId = Math.max(nextUserId, object.get("id").getAsInt() + 1);
        }
        for (JsonElement song : array(catalogue, "songs")) {
            songs.put(song.getAsJsonObject().get("id").getAsInt(), song.getAsJsonObject());
        }
        for (JsonElement list : array(catalogue, "songLists")) {
            songLists.add(list.getAsJsonObject());
        }
        banners = array(catalogue, "banners");
        topics = array(catalogue, "topics");
        dynamics = array(catalogue, "dynamics");
        activities = array(catalogue, "activities");
        videoTemplates = array(catalogue, "videoTemplates");
        config = catalogue.has("config") ? catalogue.getAsJsonObject("config") : new JsonObject();
    }

    static Store load(String path) throws IOException {
        Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(path)), "UTF-8");
        try {
            return new Store(JsonParser.parseReader(reader).getAsJsonObject());
        } finally {
            reader.close();
        }
    }

    private static JsonArray array(JsonObject object, String name) {
        return object.has(name) ? object.getAsJsonArray(name) : new JsonArray();
    }

    // ---- users and sign-in ----

    synchronized JsonObject user(int id) {
        return users.get(id);
    }

    synchronized JsonObject userByMobile(String mobile) {
        for (JsonObject user : users.values()) {
            if (mobile != null && mobile.equals(text(user, "mobile"))) {
                return user;
            }
        }
        return null;
    }

    synchronized JsonObject userByAccount(String account) {
        for (JsonObject user : users.values()) {
            if (account != null && (account.equals(text(user, "username")) || account.equals(text(user, "mobile"))
                    || account.equals(String.valueOf(user.get("id").getAsInt())))) {
                return user;
            }
        }
        return null;
    }

    synchronized JsonObject addUser(String mobile, String password, String nickname) {
        JsonObject user = new JsonObject();
        int id = nextUserId++;
        user.addProperty("id", id);
        user.addProperty("nickname", nickname == null || nickname.isEmpty() ? "user" + id : nickname);
        user.addProperty("image", "");
        user.addProperty("mobile", mobile);
        user.addProperty("username", mobile);
        user.addProperty("password", password == null ? "" : password);
        user.addProperty("memo", "");
        users.put(id, user);
        ApiServer.log("new user " + id + " for " + mobile);
        return user;
    }

    /** A new login token for the user. */
    synchronized String signIn(int userId) {
        String sign = token();
        signs.put(sign, userId);
        return sign;
    }

    /** A random token. */
    synchronized String token() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    /** The user a sign belongs to, or 0. */
    synchronized int userOf(String sign) {
        Integer id = sign == null ? null : signs.get(sign);
        return id == null ? 0 : id;
    }

    /** The users holding a login token now, signed in somewhere (musician/onlineList). */
    synchronized java.util.Set<Integer> signedInUsers() {
        return new java.util.LinkedHashSet<Integer>(signs.values());
    }

    /** Makes a four-digit code (the sign-in screen, PhoneCheckFragment, takes four) for the phone and writes it to the log, as an SMS gateway would send it. */
    synchronized String makeSmsCode(String phone) {
        String code = String.valueOf(1000 + random.nextInt(9000));
        smsCodes.put(phone, code);
        ApiServer.log("SMS to " + phone + ": your code is " + code);
        return code;
    }

    /** True when the code is the last one made for the phone; a code is used once. */
    synchronized boolean takeSmsCode(String phone, String code, boolean use) {
        String expected = phone == null ? null : smsCodes.get(phone);
        boolean ok = expected != null && expected.equals(code);
        if (ok && use) {
            smsCodes.remove(phone);
        }
        return ok;
    }

    // ---- follows ----

    synchronized boolean follow(int userId, int followed, boolean on) {
        Set<Integer> set = follows.get(userId);
        if (set == null) {
            set = new LinkedHashSet<Integer>();
            follows.put(userId, set);
        }
        return on ? set.add(followed) : set.remove(followed);
    }

    synchronized List<Integer> followed(int userId) {
        Set<Integer> set = follows.get(userId);
        return set == null ? new ArrayList<Integer>() : new ArrayList<Integer>(set);
    }

    synchronized List<Integer> fans(int userId) {
        List<Integer> fans = new ArrayList<Integer>();
        for (Map.Entry<Integer, Set<Integer>> entry : follows.entrySet()) {
            if (entry.getValue().contains(userId)) {
                fans.add(entry.getKey());
            }
        }
        return fans;
    }

    // ---- visitors ----

    /** Per page owner: visitor id to the last visit time (seconds), in visit order. */
    private final Map<Integer, LinkedHashMap<Integer, Long>> visits = new LinkedHashMap<Integer, LinkedHashMap<Integer, Long>>();

    synchronized void visit(int ownerId, int visitorId) {
        LinkedHashMap<Integer, Long> byVisitor = visits.get(ownerId);
        if (byVisitor == null) {
            byVisitor = new LinkedHashMap<Integer, Long>();
            visits.put(ownerId, byVisitor);
        }
        byVisitor.remove(visitorId);
        byVisitor.put(visitorId, System.currentTimeMillis() / 1000);
    }

    /** The owner's visitors as {visitor id, visit time}, the latest first. */
    synchronized List<long[]> visitors(int ownerId) {
        List<long[]> list = new ArrayList<long[]>();
        LinkedHashMap<Integer, Long> byVisitor = visits.get(ownerId);
        if (byVisitor != null) {
            for (Map.Entry<Integer, Long> visit : byVisitor.entrySet()) {
                list.add(0, new long[] {visit.getKey(), visit.getValue()});
            }
        }
        return list;
    }

    // ---- notification settings ----

    /** The switch types of message/noticeset and their names in message/getnoticeset. */
    static final Map<Integer, String> NOTICE_TYPES = new LinkedHashMap<Integer, String>();

    static {
        NOTICE_TYPES.put(1, "comment");
        NOTICE_TYPES.put(2, "letter");
        NOTICE_TYPES.put(4, "at");
        NOTICE_TYPES.put(5, "like");
        NOTICE_TYPES.put(6, "collect");
        NOTICE_TYPES.put(7, "starFind");
        NOTICE_TYPES.put(8, "share");
    }

    private final Map<String, Integer> noticeSettings = new LinkedHashMap<String, Integer>();

    /** 1 on (every switch starts on) or 2 off. */
    public synchronized int noticeSetting(int userId, int type) {
        Integer set = noticeSettings.get(userId + ":" + type);
        return set == null ? 1 : set;
    }

    public synchronized void setNoticeSetting(int userId, int type, int set) {
        noticeSettings.put(userId + ":" + type, set);
    }

    // ---- comments ----

    synchronized JsonObject addComment(String rootKind, String rootId, int userId, String content, String replyTo) {
        JsonObject comment = new JsonObject();
        comment.addProperty("id", String.valueOf(nextCommentId++));
        comment.addProperty("rootId", rootId);
        comment.addProperty("rootKind", rootKind);
        comment.addProperty("userId", userId);
        comment.addProperty("content", content);
        comment.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
        if (replyTo != null && !replyTo.isEmpty()) {
            for (JsonObject parent : comments(rootKind, rootId)) {
                if (replyTo.equals(text(parent, "id"))) {
                    parent.getAsJsonArray("replies").add(comment);
                    return comment;
                }
            }
        }
        comment.add("replies", new JsonArray());
        commentList(rootKind, rootId).add(comment);
        return comment;
    }

    /** A comment or reply of any root by its id, or null. */
    synchronized JsonObject comment(String id) {
        for (List<JsonObject> list : comments.values()) {
            for (JsonObject comment : list) {
                if (id.equals(text(comment, "id"))) {
                    return comment;
                }
                for (JsonElement reply : comment.getAsJsonArray("replies")) {
                    if (id.equals(text(reply.getAsJsonObject(), "id"))) {
                        return reply.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    synchronized boolean deleteComment(String id, int userId) {
        for (List<JsonObject> list : comments.values()) {
            for (JsonObject comment : list) {
                if (id.equals(text(comment, "id")) && comment.get("userId").getAsInt() == userId) {
                    list.remove(comment);
                    return true;
                }
            }
        }
        return false;
    }

    /** Every top-level comment, in the order posted (the comments addressed to a user are among them). */
    synchronized List<JsonObject> allComments() {
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (List<JsonObject> list : comments.values()) {
            all.addAll(list);
        }
        all.sort((a, b) -> Long.compare(Long.parseLong(text(a, "id")), Long.parseLong(text(b, "id"))));
        return all;
    }

    /** Newest first. */
    synchronized List<JsonObject> comments(String rootKind, String rootId) {
        List<JsonObject> list = new ArrayList<JsonObject>(commentList(rootKind, rootId));
        java.util.Collections.reverse(list);
        return list;
    }

    private List<JsonObject> commentList(String rootKind, String rootId) {
        String key = rootKind + ":" + rootId;
        List<JsonObject> list = comments.get(key);
        if (list == null) {
            list = new ArrayList<JsonObject>();
            comments.put(key, list);
        }
        return list;
    }

    // ---- likes (dynamics and comments) ----

    /** Likes or unlikes; false when that changes nothing. */
    synchronized boolean like(String what, int userId, boolean on) {
        if (!likes.containsKey(what)) {
            likes.put(what, new LinkedHashSet<Integer>());
        }
        return on ? likes.get(what).add(userId) : likes.get(what).remove(userId);
    }

    synchronized Set<Integer> likers(String what) {
        return likes.containsKey(what) ? new LinkedHashSet<Integer>(likes.get(what)) : new LinkedHashSet<Integer>();
    }

    // ---- shipping addresses ----

    synchronized List<JsonObject> addresses(int userId) {
        List<JsonObject> list = addresses.get(userId);
        return list == null ? new ArrayList<JsonObject>() : new ArrayList<JsonObject>(list);
    }

    /** Adds an address (id null) or rewrites the user's address with that id; null if there is none. */
    synchronized JsonObject saveAddress(int userId, String id, String consignee, String location,
                                        String street, String mobile) {
        List<JsonObject> list = addresses.get(userId);
        if (list == null) {
            list = new ArrayList<JsonObject>();
            addresses.put(userId, list);
        }
        JsonObject address = null;
        if (id == null) {
            address = new JsonObject();
            address.addProperty("ID", String.valueOf(nextAddressId++));
            address.addProperty("UserID", String.valueOf(userId));
            address.addProperty("CreateTime", String.valueOf(System.currentTimeMillis() / 1000));
            address.addProperty("IsDeleted", "0");
            list.add(address);
        } else {
            for (JsonObject existing : list) {
                if (id.equals(text(existing, "ID"))) {
                    address = existing;
                }
            }
            if (address == null) {
                return null;
            }
        }
        address.addProperty("Consignee", consignee);
        address.addProperty("Location", location);
        address.addProperty("StreetAddress", street);
        address.addProperty("Mobile", mobile);
        return address;
    }

    synchronized boolean deleteAddress(int userId, String id) {
        List<JsonObject> list = addresses.get(userId);
        if (list != null) {
            for (JsonObject address : list) {
                if (id.equals(text(address, "ID"))) {
                    list.remove(address);
                    return true;
                }
            }
        }
        return false;
    }

    static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
