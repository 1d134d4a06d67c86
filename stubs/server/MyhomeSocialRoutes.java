// Stands in for the app's web server on the "me" area's musician lists (MusicianApi) and private letters (message.MessageApi), in the shapes their parsers read.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Musicians are the users with songs of their own: user/listmusician (热门) lists them by fans,
 * most first; musician/latestList (新入驻) the newest accounts first. Letters are kept in memory,
 * oldest first: {id, from, to, content, createtime}.
 */
public final class MyhomeSocialRoutes {

    private static final Map<Store, MyhomeSocialRoutes> OF_STORE = new IdentityHashMap<Store, MyhomeSocialRoutes>();

    private final Store store;
    private final List<JsonObject> letters = new ArrayList<JsonObject>();
    private int nextLetterId = 1;

    private MyhomeSocialRoutes(Store store) {
        this.store = store;
    }

    public static synchronized MyhomeSocialRoutes of(Store store) {
        MyhomeSocialRoutes routes = OF_STORE.get(store);
        if (routes == null) {
            routes = new MyhomeSocialRoutes(store);
            OF_STORE.put(store, routes);
        }
        return routes;
    }

    /** The answer for the api path, or null for a path this part does not know. */
    JsonElement answer(String api, Map<String, String> p, int user) {
        switch (api) {
            case "user/listmusician":
            case "musician/latestList":
                // MusicianDataLoader.parseMusicians: an array of users (ID/NN/I/M) each with its newest song under "song"
                return musicians("user/listmusician".equals(api), Math.max(1, Routes.intOf(p.get("pageindex"))), Routes.intOf(p.get("pagesize")));
            case "musician/onlineList":
                // UserSongListLoader (FarmOnlineMusicianListFragment): the musicians signed in now, in the same rows, the most fans first
                return musicians(true, Math.max(1, Routes.intOf(p.get("pageindex"))), Routes.intOf(p.get("pagesize")), store.signedInUsers());
            case "message/showletterbypage":
                // MessageService.parseMessageRecordList: one page of the conversation with relationuserid, newest first
                return user == 0 ? Routes.fail(401, "请先登录")
                        : conversation(user, Routes.intOf(p.get("relationuserid")), Math.max(1, Routes.intOf(p.get("page"))), Routes.intOf(p.get("pagesize")));
            case "message/sendLetter":
                // MessageDetailActivity reads data[0].success[0].id, the new letter's id
                return user == 0 ? Routes.fail(401, "请先登录") : send(user, Routes.intOf(p.get("relationuserid")), p.get("content"));
            case "message/deleteLetter":
                // with id: that letter; without: the whole conversation
                return user == 0 ? Routes.fail(401, "请先登录") : delete(user, Routes.intOf(p.get("relationuserid")), p.get("id"));
            default:
                return null;
        }
    }

    /** The letters between the two users, oldest first (a copy). */
    public synchronized List<JsonObject> letters(int one, int other) {
        List<JsonObject> between = new ArrayList<JsonObject>();
        for (JsonObject letter : letters) {
            int from = letter.get("from").getAsInt();
            int to = letter.get("to").getAsInt();
            if ((from == one && to == other) || (from == other && to == one)) {
                between.add(letter);
            }
        }
        return between;
    }

    private JsonElement musicians(boolean byFans, int page, int size) {
        return musicians(byFans, page, size, null);
    }

    /** The users with a song (only those in online, when it is given), a page of them. */
    private JsonElement musicians(boolean byFans, int page, int size, java.util.Set<Integer> online) {
        size = size > 0 ? size : 10;
        List<JsonObject> owners = new ArrayList<JsonObject>();
        synchronized (store) {
            for (JsonObject user : store.users.values()) {
                if (newestSong(user.get("id").getAsInt()) != null && (online == null || online.contains(user.get("id").getAsInt()))) {
                    owners.add(user);
                }
            }
        }
        if (byFans) {
            Collections.sort(owners, (a, b) -> store.fans(b.get("id").getAsInt()).size() - store.fans(a.get("id").getAsInt()).size());
        } else {
            Collections.sort(owners, (a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
        }
        JsonArray list = new JsonArray();
        for (JsonObject owner : Routes.page(owners, page, size)) {
            int id = owner.get("id").getAsInt();
            JsonObject json = brief(owner);
            json.addProperty("M", Store.text(owner, "memo"));
            json.addProperty("FCRQ", store.fans(id).size());
            JsonObject song = newestSong(id);
            JsonObject songJson = new JsonObject();
            songJson.addProperty("ID", song.get("id").getAsInt());
            songJson.addProperty("SN", Store.text(song, "name"));
            songJson.addProperty("SK", Store.text(song, "kind"));
            songJson.add("user", brief(owner));
            json.add("song", songJson);
            list.add(json);
        }
        return Routes.ok(list);
    }

    private JsonObject newestSong(int userId) {
        JsonObject newest = null;
        synchronized (store) {
            for (JsonObject song : store.songs.values()) {
                if (song.get("userId").getAsInt() == userId
                        && (newest == null || song.get("id").getAsInt() > newest.get("id").getAsInt())) {
                    newest = song;
                }
            }
        }
        return newest;
    }

    private JsonObject brief(JsonObject user) {
        JsonObject json = new JsonObject();
        json.addProperty("ID", user.get("id").getAsInt());
        json.addProperty("NN", Store.text(user, "nickname"));
        json.addProperty("I", Store.text(user, "image"));
        return json;
    }

    private synchronized JsonElement conversation(int user, int other, int page, int size) {
        size = size > 0 ? size : 10;
        List<JsonObject> between = letters(user, other);
        Collections.reverse(between);
        JsonArray list = new JsonArray();
        for (JsonObject letter : Routes.page(between, page, size)) {
            JsonObject json = new JsonObject();
            json.addProperty("id", letter.get("id").getAsString());
            json.addProperty("content", letter.get("content").getAsString());
            json.addProperty("createtime", letter.get("createtime").getAsString());
            json.addProperty("kind", 0);
            json.add("senduser", brief(store.user(letter.get("from").getAsInt())));
            json.add("receiveuser", brief(store.user(letter.get("to").getAsInt())));
            list.add(json);
        }
        return Routes.ok(list);
    }

    /** A letter to an unknown user or to oneself is refused (an empty success list). */
    private synchronized JsonElement send(int user, int other, String content) {
        JsonArray sent = new JsonArray();
        if (content == null || content.trim().isEmpty()) {
            return Routes.fail(1, "内容不能为空");
        }
        if (other != user && store.user(other) != null) {
            String text = content.contains("%") ? ApiServer.decode(content) : content;
            JsonObject letter = new JsonObject();
            letter.addProperty("id", nextLetterId++);
            letter.addProperty("from", user);
            letter.addProperty("to", other);
            letter.addProperty("content", text);
            letter.addProperty("createtime", System.currentTimeMillis() / 1000);
            letters.add(letter);
            JsonObject id = new JsonObject();
            id.addProperty("id", letter.get("id").getAsInt());
            sent.add(id);
        }
        JsonObject result = new JsonObject();
        result.add("success", sent);
        JsonArray data = new JsonArray();
        data.add(result);
        return Routes.ok(data);
    }

    private synchronized JsonElement delete(int user, int other, String id) {
        List<JsonObject> between = letters(user, other);
        boolean removed = false;
        for (JsonObject letter : between) {
            if (id == null || id.isEmpty() || letter.get("id").getAsString().equals(id)) {
                removed |= letters.remove(letter);
            }
        }
        return removed ? Routes.ok(new JsonObject()) : Routes.fail(1, "私信不存在");
    }

}
