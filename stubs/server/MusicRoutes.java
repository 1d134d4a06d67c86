// Stands in for the music part's server paths of session 5 (play-page problem reports, songs added to a song list, the hall of fame's week rank), in the shapes the music screens' parsers read.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The music part's paths of session 5. What the app sends (problem reports, songs added to lists) is kept in memory,
 * one state per Store, as LiveRoutes keeps the live part's.
 */
public final class MusicRoutes {

    private static final Map<Store, MusicRoutes> OF_STORE = new java.util.IdentityHashMap<Store, MusicRoutes>();

    private final Store store;
    /** problem reports of other/insertappproblem, oldest first, as sent (sid, type, description, city, nettype, operator, userid...). */
    private final List<JsonObject> problems = new ArrayList<JsonObject>();

    /** the catalogue's "musicHofWeekRank": tips, weeks (i number, f first day, t last day, oldest first) and circles (one row a circle and week, week its first day). */
    private final JsonObject weekRank;

    private MusicRoutes(Store store) {
        this.store = store;
        JsonObject catalogue = ApiServer.catalogue();
        weekRank = catalogue.has("musicHofWeekRank") ? catalogue.getAsJsonObject("musicHofWeekRank") : new JsonObject();
    }

    public static synchronized MusicRoutes of(Store store) {
        MusicRoutes music = OF_STORE.get(store);
        if (music == null) {
            music = new MusicRoutes(store);
            OF_STORE.put(store, music);
        }
        return music;
    }

    /** The answer for a music path, or null for a path it does not know. me: the signed-in user, or 0. */
    synchronized JsonElement answer(String api, Map<String, String> p, int me) {
        if ("other/insertappproblem".equals(api)) {
            return insertProblem(p);
        }
        if ("song/createsonglistsong".equals(api)) {
            return addSongsToList(p, me);
        }
        if ("circle/circlemain".equals(api) && "circle/list_famous_week_rank".equals(p.get("action"))) {
            return famousWeekRank(p);
        }
        if ("go/searchOverall".equals(api)) {
            return searchOverall(p);
        }
        if ("go/getPortrait".equals(api)) {
            return portraits(p);
        }
        return null;
    }

    /** The problem reports received, oldest first. */
    public synchronized List<JsonObject> problems() {
        return new ArrayList<JsonObject>(problems);
    }

    /**
     * CircleActivityApi.listFamousWeekRank (HofWeekRankLogic): the circles of a week (day: the week's
     * first day as the picker sends it, the newest week when absent) by popularity, most first, one page of them (page_index
     * from 1, page_size), with the tips and the weeks to choose from.
     */
    private JsonElement famousWeekRank(Map<String, String> p) {
        com.google.gson.JsonArray weeks = weekRank.has("weeks") ? weekRank.getAsJsonArray("weeks") : new com.google.gson.JsonArray();
        String week = p.get("day");
        if ((week == null || week.isEmpty()) && weeks.size() > 0) {
            week = weeks.get(weeks.size() - 1).getAsJsonObject().get("f").getAsString();
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        if (weekRank.has("circles")) {
            for (JsonElement circle : weekRank.getAsJsonArray("circles")) {
                if (circle.getAsJsonObject().get("week").getAsString().equals(week)) {
                    rows.add(circle.getAsJsonObject());
                }
            }
        }
        java.util.Collections.sort(rows, new java.util.Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("popularity").getAsLong(), a.get("popularity").getAsLong());
            }
        });
        int size = Routes.intOf(p.get("page_size")) > 0 ? Routes.intOf(p.get("page_size")) : 20;
        int page = Math.max(1, Routes.intOf(p.get("page_index")));
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        for (int i = (page - 1) * size; i < rows.size() && i < page * size; i++) {
            list.add(rows.get(i).deepCopy());
        }
        JsonObject data = new JsonObject();
        data.add("tips", weekRank.has("tips") ? weekRank.getAsJsonArray("tips") : new com.google.gson.JsonArray());
        data.add("weeks", weeks);
        data.add("list", list);
        JsonObject answer = Routes.ok(data);
        answer.addProperty("count", rows.size());
        return answer;
    }


    /** The id of the user's song list with this title, or 0. */
    public int songListNamed(int userId, String title) {
        synchronized (store) {
            for (JsonObject list : store.songLists) {
                if (list.get("userId").getAsInt() == userId && title.equals(Store.text(list, "title"))) {
                    return list.get("id").getAsInt();
                }
            }
        }
        return 0;
    }

    /** The song ids of a song list, in order, or null for an unknown list. */
    public List<Integer> songListSongs(int listId) {
        synchronized (store) {
            for (JsonObject list : store.songLists) {
                if (list.get("id").getAsInt() == listId) {
                    List<Integer> ids = new ArrayList<Integer>();
                    for (JsonElement id : list.getAsJsonArray("songs")) {
                        ids.add(id.getAsInt());
                    }
                    return ids;
                }
            }
        }
        return null;
    }

    /** DJSongListApi.requestAddSongToList: the signed-in owner adds songs ("type$id", comma-joined) to list id; a song already in it stays once. */
    private JsonElement addSongsToList(Map<String, String> p, int me) {
        if (me == 0) {
            return Routes.fail(401, "请先登录");
        }
        int listId;
        try {
            listId = Integer.parseInt(String.valueOf(p.get("id")).trim());
        } catch (NumberFormatException e) {
            return Routes.fail(1, "歌单不存在");
        }
        synchronized (store) {
            for (JsonObject list : store.songLists) {
                if (list.get("id").getAsInt() != listId) {
                    continue;
                }
                if (list.get("userId").getAsInt() != me) {
                    return Routes.fail(1, "不能添加到别人的歌单");
                }
                com.google.gson.JsonArray songs = list.getAsJsonArray("songs");
                String keys = p.get("songid") == null ? "" : p.get("songid");
                for (String key : keys.split(",")) {
                    String id = key.substring(key.indexOf('$') + 1).trim();
                    if (id.isEmpty() || !id.matches("\\d+")) {
                        continue;
                    }
                    if (!songs.contains(new com.google.gson.JsonPrimitive(Integer.parseInt(id)))) {
                        songs.add(Integer.parseInt(id));
                    }
                }
                return Routes.ok(new JsonObject());
            }
        }
        return Routes.fail(1, "歌单不存在");
    }

    /** FeedbackSubmitter: a song's problem report; it needs the song, the type and a description. */
    private JsonElement insertProblem(Map<String, String> p) {
        String description = p.get("description") == null ? "" : p.get("description");
        if (p.get("sid") == null || p.get("type") == null || description.trim().isEmpty()) {
            return Routes.fail(1, "问题描述不能为空");
        }
        JsonObject problem = new JsonObject();
        for (Map.Entry<String, String> entry : p.entrySet()) {
            problem.addProperty(entry.getKey(), entry.getValue());
        }
        problems.add(problem);
        return Routes.ok(new JsonObject());
    }

    // ---- session 6 (issue 28): search, support, song lists, albums, MVs, classification, the arranger ----

    /** A request's keyword (k), decoded when sent URL-encoded, trimmed and lower-cased. */
    private static String keyword(Map<String, String> p) {
        String key = p.get("k") == null ? "" : p.get("k");
        if (key.contains("%")) {
            key = ApiServer.decode(key);
        }
        return key.trim().toLowerCase();
    }

    /** The nickname of a user of the store, or "". */
    private String nickname(int userId) {
        JsonObject user = store.user(userId);
        return user == null ? "" : Store.text(user, "nickname");
    }

    /**
     * SearchApi.searchOverall (SearchSongTask, the 综合 tab): page pn (from 1, 3 songs a page) of the songs whose name
     * holds the keyword (k), and on every page the song lists and musicians whose name holds it; no videos, albums or top hits.
     */
    private JsonElement searchOverall(Map<String, String> p) {
        String key = keyword(p);
        int page = Math.max(1, Routes.intOf(p.get("pn")));
        com.google.gson.JsonArray songs = new com.google.gson.JsonArray();
        int found = 0;
        synchronized (store) {
            for (JsonObject song : store.songs.values()) {
                if (Store.text(song, "name").toLowerCase().contains(key)) {
                    if (found >= (page - 1) * 3 && found < page * 3) {
                        JsonObject row = new JsonObject();
                        row.addProperty("songId", song.get("id").getAsInt());
                        row.addProperty("songName", Store.text(song, "name"));
                        row.addProperty("popularity", song.has("plays") ? song.get("plays").getAsLong() : 0);
                        row.addProperty("type", song.get("type").getAsInt());
                        row.addProperty("singerId", song.get("userId").getAsInt());
                        row.addProperty("nickname", nickname(song.get("userId").getAsInt()));
                        songs.add(row);
                    }
                    found++;
                }
            }
            com.google.gson.JsonArray lists = new com.google.gson.JsonArray();
            for (JsonObject list : store.songLists) {
                if (Store.text(list, "title").toLowerCase().contains(key)) {
                    JsonObject row = new JsonObject();
                    row.addProperty("id", String.valueOf(list.get("id").getAsInt()));
                    row.addProperty("title", Store.text(list, "title"));
                    row.addProperty("cover_url", Store.text(list, "cover"));
                    row.addProperty("elements", list.getAsJsonArray("songs").size());
                    row.addProperty("user_id", list.get("userId").getAsInt());
                    row.addProperty("nickname", nickname(list.get("userId").getAsInt()));
                    lists.add(row);
                }
            }
            com.google.gson.JsonArray musicians = new com.google.gson.JsonArray();
            for (JsonObject user : store.users.values()) {
                if (Store.text(user, "nickname").toLowerCase().contains(key)) {
                    JsonObject row = new JsonObject();
                    row.addProperty("ID", user.get("id").getAsInt());
                    row.addProperty("NN", Store.text(user, "nickname"));
                    row.addProperty("I", Store.text(user, "image"));
                    musicians.add(row);
                }
            }
            JsonObject sections = new JsonObject();
            sections.add("songs", songs);
            sections.add("videos", new com.google.gson.JsonArray());
            sections.add("songlists", lists);
            sections.add("albums", new com.google.gson.JsonArray());
            sections.add("musicians", musicians);
            JsonObject data = new JsonObject();
            data.add("searchTop", new com.google.gson.JsonArray());
            data.add("list", sections);
            JsonObject answer = Routes.ok(data);
            answer.addProperty("count", found);
            return answer;
        }
    }

    /** SearchApi.loadPortrait (BaseSearchTask.requestUsers): the users of the comma-joined ids (uid) the store knows, in that order. */
    private JsonElement portraits(Map<String, String> p) {
        com.google.gson.JsonArray users = new com.google.gson.JsonArray();
        String ids = p.get("uid") == null ? "" : ApiServer.decode(p.get("uid"));
        for (String id : ids.split(",")) {
            JsonObject user = store.user(Routes.intOf(id));
            if (user != null) {
                JsonObject row = new JsonObject();
                row.addProperty("UserId", user.get("id").getAsInt());
                row.addProperty("NickName", Store.text(user, "nickname"));
                row.addProperty("Portrait", Store.text(user, "image"));
                users.add(row);
            }
        }
        return Routes.ok(users);
    }
}
