// Stands in for the live server's audio room audience: who is online in a room, its admins and chat bans, and the room's fans of the day.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The audio rooms' audience, read from the catalogue's "audioRooms" key (one entry a room: its
 * host, the users online with their admin level and chat ban, and the fans of the day with the
 * beans each gave). The host, and an admin of level 1 for users who are neither host nor admin,
 * may act on a user: make or unmake an admin, ban chat or lift the ban; the changes are kept in
 * memory. Answers carry errcode 0 / msg as the live parsers (OnlineUserPresenter,
 * FansListPresenter) read them.
 */
public final class AudioRoomRoutes {

    private static final Map<Store, AudioRoomRoutes> OF_STORE = new java.util.IdentityHashMap<Store, AudioRoomRoutes>();

    private final Store store;
    /** room id to the room: {host, online: [{userId, admin, talkLimit}], fans: [{userId, total}]}. */
    private final Map<String, JsonObject> rooms = new LinkedHashMap<String, JsonObject>();

    private AudioRoomRoutes(Store store, JsonObject audioRooms) {
        this.store = store;
        for (Map.Entry<String, JsonElement> room : audioRooms.entrySet()) {
            rooms.put(room.getKey(), room.getValue().getAsJsonObject().deepCopy());
        }
    }

    /** The audio rooms of the store's server, read from the catalogue at first use. */
    public static synchronized AudioRoomRoutes of(Store store) {
        AudioRoomRoutes routes = OF_STORE.get(store);
        if (routes == null) {
            JsonObject catalogue = ApiServer.catalogue();
            routes = new AudioRoomRoutes(store,
                    catalogue.has("audioRooms") ? catalogue.getAsJsonObject("audioRooms") : new JsonObject());
            OF_STORE.put(store, routes);
        }
        return routes;
    }

    // ---- what tests may read: the server's state ----

    /** Whether the user may not chat in the room now. */
    public synchronized boolean chatBanned(String roomId, int userId) {
        JsonObject user = online(rooms.get(roomId), userId);
        return user != null && "1".equals(text(user, "talkLimit"));
    }

    /** The user's admin level in the room now (0: none). */
    public synchronized int adminLevel(String roomId, int userId) {
        JsonObject user = online(rooms.get(roomId), userId);
        return user == null || !user.has("admin") ? 0 : user.get("admin").getAsInt();
    }

    // ---- answers ----

    /** The answer for an audio room path, or null when it is none of these. */
    synchronized JsonElement answer(String api, Map<String, String> p, int me) {
        switch (api) {
            case "live/room/online":
                return onlineUsers(p);
            case "live/fans/day":
                return fansOfTheDay(p.get("roomId"));
            case "live/room/permiss":
            case "live/room/upToAdmin":
            case "live/room/undoUpToAdmin":
            case "live/room/banChat":
            case "live/room/undoBanChat":
                return act(api.substring("live/room/".length()), p, me);
            default:
                return null;
        }
    }

    private static JsonObject ok(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errcode", 0);
        answer.addProperty("msg", message);
        return answer;
    }

    private static JsonObject refuse(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errcode", code);
        answer.addProperty("msg", message);
        return answer;
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }


    private static JsonArray array(JsonObject object, String name) {
        return object != null && object.has(name) ? object.getAsJsonArray(name) : new JsonArray();
    }

    private static JsonObject online(JsonObject room, int userId) {
        for (JsonElement user : array(room, "online")) {
            if (user.getAsJsonObject().get("userId").getAsInt() == userId) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject userRow(JsonObject online) {
        int id = online.get("userId").getAsInt();
        JsonObject user = store.user(id);
        JsonObject row = new JsonObject();
        row.addProperty("userid", String.valueOf(id));
        row.addProperty("wsingid", String.valueOf(id));
        row.addProperty("nickname", user == null ? "" : Store.text(user, "nickname"));
        row.addProperty("userlogo", user == null ? "" : Store.text(user, "image"));
        row.addProperty("admin", online.has("admin") ? online.get("admin").getAsInt() : 0);
        row.addProperty("talkLimit", online.has("talkLimit") ? text(online, "talkLimit") : "0");
        return row;
    }

    /** One page (1-based, pageSize rows) of the room's online users: admins apart on the first page, then the others; count is everyone online. */
    private JsonElement onlineUsers(Map<String, String> p) {
        JsonObject room = rooms.get(p.get("roomId"));
        if (room == null) {
            return refuse(1, "房间不存在");
        }
        JsonArray admins = new JsonArray();
        List<JsonObject> others = new ArrayList<JsonObject>();
        JsonArray online = array(room, "online");
        for (JsonElement user : online) {
            JsonObject row = userRow(user.getAsJsonObject());
            if (row.get("admin").getAsInt() > 0) {
                admins.add(row);
            } else {
                others.add(row);
            }
        }
        int page = Math.max(1, Routes.intOf(p.get("page")));
        int size = Math.max(1, Routes.intOf(p.get("pageSize")));
        JsonArray list = new JsonArray();
        for (JsonObject row : Routes.page(others, page, size)) {
            list.add(row);
        }
        JsonObject answer = ok("");
        answer.addProperty("count", online.size());
        answer.add("admin", page == 1 ? admins : new JsonArray());
        answer.add("list", list);
        return answer;
    }

    /** The room's fans of the day, most beans first. */
    private JsonElement fansOfTheDay(String roomId) {
        JsonObject room = rooms.get(roomId);
        if (room == null) {
            return refuse(1, "房间不存在");
        }
        List<JsonObject> fans = new ArrayList<JsonObject>();
        for (JsonElement fan : array(room, "fans")) {
            fans.add(fan.getAsJsonObject());
        }
        Collections.sort(fans, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("total").getAsLong(), a.get("total").getAsLong());
            }
        });
        JsonArray day = new JsonArray();
        for (JsonObject fan : fans) {
            int id = fan.get("userId").getAsInt();
            JsonObject user = store.user(id);
            JsonObject row = new JsonObject();
            row.addProperty("wsingId", id);
            row.addProperty("nickName", user == null ? "" : Store.text(user, "nickname"));
            row.addProperty("userLogo", user == null ? "" : Store.text(user, "image"));
            row.addProperty("total", String.valueOf(fan.get("total").getAsLong()));
            row.addProperty("richLevel", 0);
            day.add(row);
        }
        JsonObject answer = ok("");
        answer.add("day", day);
        return answer;
    }

    /**
     * The permission menu for a user of the room, or one of its actions. The caller (the sign's user) must
     * be the host, or an admin of level 1 acting on a user who is neither host nor admin.
     */
    private JsonElement act(String action, Map<String, String> p, int me) {
        JsonObject room = rooms.get(p.get("roomId"));
        if (room == null) {
            return refuse(1, "房间不存在");
        }
        // the acting user is the one the sign names, as in the other routes
        int caller = me;
        int host = room.get("host").getAsInt();
        JsonObject target = online(room, Routes.intOf(p.get("targetUserId")));
        if (target == null || target.get("userId").getAsInt() == host) {
            return refuse(2, "该用户不在房间");
        }
        boolean isAdmin = target.has("admin") && target.get("admin").getAsInt() > 0;
        boolean banned = "1".equals(text(target, "talkLimit"));
        JsonObject callerRow = online(room, caller);
        boolean callerAdmin = callerRow != null && callerRow.has("admin") && callerRow.get("admin").getAsInt() == 1;
        if (caller != host && !(callerAdmin && !isAdmin)) {
            return refuse(3, "没有权限");
        }
        switch (action) {
            case "permiss": {
                JsonArray menu = new JsonArray();
                if (caller == host) {
                    menu.add(item(isAdmin ? "undoUpToAdmin" : "upToAdmin", isAdmin ? "取消管理员" : "设为管理员"));
                }
                menu.add(item(banned ? "undoBanChat" : "banChat", banned ? "取消禁言" : "禁言"));
                JsonObject answer = ok("");
                answer.add("menu", menu);
                return answer;
            }
            case "upToAdmin":
            case "undoUpToAdmin":
                if (caller != host) {
                    return refuse(3, "没有权限");
                }
                target.addProperty("admin", "upToAdmin".equals(action) ? 1 : 0);
                return ok("upToAdmin".equals(action) ? "已设为管理员" : "已取消管理员");
            case "banChat":
            case "undoBanChat":
                target.addProperty("talkLimit", "banChat".equals(action) ? "1" : "0");
                return ok("banChat".equals(action) ? "已禁言" : "已取消禁言");
            default:
                return null;
        }
    }

    private static JsonObject item(String action, String name) {
        JsonObject item = new JsonObject();
        item.addProperty("action", action);
        item.addProperty("name", name);
        return item;
    }
}
