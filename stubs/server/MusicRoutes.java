// Stands in for the music part's server paths (play-page problem reports, songs added to a song list, the hall of fame's week rank), in the shapes the music screens' parsers read.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The music part's paths. What the app sends (problem reports, songs added to lists) is kept in memory,
 * one state per Store, as LiveRoutes keeps the live part's.
 */
public final class MusicRoutes {

    private static final Map<Store, MusicRoutes> OF_STORE = new java.util.IdentityHashMap<Store, MusicRoutes>();

    private final Store store;
    /** problem reports of other/insertappproblem, oldest first, as sent (sid, type, description, city, nettype, operator, userid...). */
    private final List<JsonObject> problems = new ArrayList<JsonObject>();

    /** the catalogue's "musicHofWeekRank": tips, weeks (i number, f first day, t last day, oldest first) and circles (one row a circle and week, week its first day). */
    private final JsonObject weekRank;

    /** song id to (user id to the supports that user gave it), from the catalogue's "musicSupports" and then song/supportsong. */
    private final Map<Integer, Map<Integer, Integer>> supports = new java.util.LinkedHashMap<Integer, Map<Integer, Integer>>();
    /** user id to the beans (豆豆) spent on supports, taken from the catalogue's myhome musicBeans. */
    private final Map<Integer, Integer> spent = new java.util.HashMap<Integer, Integer>();
    private final JsonObject beans;
    /** the arranger's mixes (mixAudioAsync / mixAudioDirect): temp path to {user, url, options, size}, oldest first. */
    private final Map<String, JsonObject> mixes = new java.util.LinkedHashMap<String, JsonObject>();
    /** a mix's address (host and path) to the recording it was made from. */
    private final Map<String, byte[]> mixFiles = new java.util.HashMap<String, byte[]>();
    /** user id to the inspirations published here (saveAudio), in the rows getList answers. */
    private final Map<Integer, List<JsonObject>> published = new java.util.HashMap<Integer, List<JsonObject>>();
    /** user id to the MV ids collected, newest first (collectedBy). */
    private final Map<Integer, List<String>> mvCollects = new java.util.HashMap<Integer, List<String>>();
    /** MV id to the plays counted by mv/play, over the catalogue's play count. */
    private final Map<String, Integer> mvPlays = new java.util.HashMap<String, Integer>();
    /** the catalogue's "musicianTags": user id to the styles and identities the musician classification filters by. */
    private final JsonObject musicianTags;

    private MusicRoutes(Store store) {
        this.store = store;
        JsonObject catalogue = ApiServer.catalogue();
        weekRank = catalogue.has("musicHofWeekRank") ? catalogue.getAsJsonObject("musicHofWeekRank") : new JsonObject();
        JsonObject myhome = catalogue.has("myhome") ? catalogue.getAsJsonObject("myhome") : new JsonObject();
        beans = myhome.has("musicBeans") ? myhome.getAsJsonObject("musicBeans") : new JsonObject();
        musicianTags = catalogue.has("musicianTags") ? catalogue.getAsJsonObject("musicianTags") : new JsonObject();
        if (catalogue.has("musicSupports")) {
            for (JsonElement row : catalogue.getAsJsonArray("musicSupports")) {
                JsonObject given = row.getAsJsonObject();
                supportsOf(given.get("songId").getAsInt()).put(given.get("userId").getAsInt(), given.get("count").getAsInt());
            }
        }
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
        if ("song/supportsong".equals(api)) {
            return support(p, me);
        }
        if ("song/supportnumber".equals(api)) {
            return supportNumber(p);
        }
        if ("song/songfanssupportrank".equals(api)) {
            return supporters(p);
        }
        if ("songlist/hotsupportranklist".equals(api)) {
            return supportChart(p);
        }
        if ("song/getsonglist".equals(api)) {
            return songList(p, me);
        }
        if ("song/getsonglistsong".equals(api)) {
            return songListSongs(p);
        }
        if ("song/deletesonglistsong".equals(api)) {
            return removeSongsFromList(p, me);
        }
        if ("song/updatesonglist".equals(api)) {
            return updateSongList(p, me);
        }
        if ("songlist/songlistrecommend".equals(api)) {
            return related(p);
        }
        if ("complex/classification".equals(api)) {
            return classification(p);
        }
        if (api.startsWith("arranger/") && api.endsWith("/getConfig")) {
            return arrangerConfig();
        }
        if (api.startsWith("arranger/") && api.endsWith("/getList")) {
            return arrangerList(p, me);
        }
        if (api.startsWith("arranger/") && (api.endsWith("/mixAudioAsync") || api.endsWith("/mixAudioDirect"))) {
            return mix(p, me);
        }
        if (api.startsWith("arranger/") && api.endsWith("/getMixAsyncResult")) {
            return mixResult(p);
        }
        if (api.startsWith("arranger/") && api.endsWith("/saveAudio")) {
            return publish(p, me);
        }
        if ("go/search/songSquare".equals(api)) {
            return songSquare(p);
        }
        if ("songlist/AlbumDetail".equals(api)) {
            return albumDetail(p);
        }
        if ("mv/detail".equals(api)) {
            return mvDetail(p, me);
        }
        if ("mv/CollectList".equals(api)) {
            return collectedMvs(p, me);
        }
        if ("go/postLocalMusicbox".equals(api)) {
            return postLocalMusicbox(p, me);
        }
        if ("songlist/sort_songs".equals(api)) {
            return sortSongs(p);
        }
        if ("song/songlistcollectionlist".equals(api)) {
            return collectedSongLists(p, me);
        }
        if ("song/songlistcollectioncheck".equals(api)) {
            return songListCollected(p, me);
        }
        if ("mv/play".equals(api)) {
            return mvPlay(p);
        }
        if ("mv/collectOperate".equals(api)) {
            return mvCollect(p, me);
        }
        if ("songlist/AlbumListOther".equals(api)) {
            return otherAlbums(p);
        }
        if ("song/songlistcommentlist".equals(api)) {
            return songListComments(p);
        }
        if ("song/radio_drama_info".equals(api)) {
            return radioDramaInfo(p);
        }
        if ("song/radio_drama_recommend".equals(api)) {
            return radioDramaRecommend(p);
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
        for (JsonObject row : Routes.page(rows, page, size)) {
            list.add(row.deepCopy());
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

    // ---- search, support, song lists, albums, MVs, classification, the arranger ----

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

    /** A user of the store in the short keys of the rows' "user" (ID, NN, I). */
    private JsonObject userRow(int userId) {
        JsonObject user = new JsonObject();
        user.addProperty("ID", userId);
        user.addProperty("NN", nickname(userId));
        user.addProperty("I", store.user(userId) == null ? "" : Store.text(store.user(userId), "image"));
        return user;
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
                    musicians.add(userRow(user.get("id").getAsInt()));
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

    /** A song's state for SongParser: ST (the catalogue's status, 1 passed review when it has none) and musicType (1 a radio drama, else 0). */
    /** A song's state: 1 public unless song/hidesongs (-2) or song/publicsong changed it. */
    static int state(JsonObject song) {
        return song.has("status") ? song.get("status").getAsInt() : 1;
    }

    static void addState(JsonObject json, JsonObject song) {
        json.addProperty("ST", state(song));
        json.addProperty("musicType", song.has("musicType") ? song.get("musicType").getAsInt() : 0);
    }

    /** the catalogue's myhome certs, read once. */
    private static JsonObject certs;

    /** A user's AU: the catalogue's myhome certs (1 certified, 0 under review, -1 refused), 2 for one who never applied. */
    static synchronized int certification(int userId) {
        if (certs == null) {
            JsonObject catalogue = ApiServer.catalogue();
            JsonObject myhome = catalogue.has("myhome") ? catalogue.getAsJsonObject("myhome") : new JsonObject();
            certs = myhome.has("certs") ? myhome.getAsJsonObject("certs") : new JsonObject();
        }
        return certs.has(String.valueOf(userId)) ? certs.get(String.valueOf(userId)).getAsInt() : 2;
    }

    // ---- support: song/supportsong, supportnumber, songfanssupportrank and the support chart ----

    /** One support costs this many beans (SongSupportDelegate: "消耗100豆豆将为歌曲支持一次"). */
    private static final int SUPPORT_PRICE = 100;

    private Map<Integer, Integer> supportsOf(int songId) {
        Map<Integer, Integer> of = supports.get(songId);
        if (of == null) {
            of = new java.util.LinkedHashMap<Integer, Integer>();
            supports.put(songId, of);
        }
        return of;
    }

    private int supportTotal(int songId) {
        int total = 0;
        for (int count : supportsOf(songId).values()) {
            total += count;
        }
        return total;
    }

    /** The song id MusicPlayer sends: under the blank key its support calls use, or under id. */
    private static int songIdOf(Map<String, String> p) {
        return Routes.intOf(p.containsKey("") ? p.get("") : p.get("id"));
    }

    /** MusicPlayer.supportSong: the signed-in user spends 100 beans on one support; data is the song's supports, number the user's own. */
    private JsonElement support(Map<String, String> p, int me) {
        if (me == 0) {
            return Routes.fail(401, "请先登录");
        }
        int songId = songIdOf(p);
        if (!store.songs.containsKey(songId)) {
            return Routes.fail(1, "歌曲不存在");
        }
        int left = (beans.has(String.valueOf(me)) ? beans.get(String.valueOf(me)).getAsInt() : 0)
                - (spent.containsKey(me) ? spent.get(me) : 0);
        if (left < SUPPORT_PRICE) {
            return Routes.fail(1, "您的豆豆不足");
        }
        spent.put(me, (spent.containsKey(me) ? spent.get(me) : 0) + SUPPORT_PRICE);
        Map<Integer, Integer> of = supportsOf(songId);
        of.put(me, (of.containsKey(me) ? of.get(me) : 0) + 1);
        ApiServer.log("song " + songId + " supported by user " + me);
        JsonObject answer = Routes.ok(new com.google.gson.JsonPrimitive(supportTotal(songId)));
        answer.addProperty("number", of.get(me));
        return answer;
    }

    /** MusicPlayer.loadSupportNumber (DramaSupportRequest): the song's supports under the key it reads (supoort). */
    private JsonElement supportNumber(Map<String, String> p) {
        JsonObject data = new JsonObject();
        data.addProperty("supoort", supportTotal(songIdOf(p)));
        data.addProperty("share", 0);
        return Routes.ok(data);
    }

    /** MusicPlayer.loadSupportRank (SongCommentRequest.parseUsers): page (from 1, 20 a page) of the song's supporters, most supports first. */
    private JsonElement supporters(Map<String, String> p) {
        List<Map.Entry<Integer, Integer>> rows = new ArrayList<Map.Entry<Integer, Integer>>(supportsOf(songIdOf(p)).entrySet());
        java.util.Collections.sort(rows, new java.util.Comparator<Map.Entry<Integer, Integer>>() {
            @Override
            public int compare(Map.Entry<Integer, Integer> a, Map.Entry<Integer, Integer> b) {
                return Integer.compare(b.getValue(), a.getValue());
            }
        });
        int page = Math.max(1, Routes.intOf(p.get("page")));
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        for (Map.Entry<Integer, Integer> supporter : Routes.page(rows, page, 20)) {
            JsonObject user = store.user(supporter.getKey());
            JsonObject row = new JsonObject();
            row.addProperty("userId", supporter.getKey());
            row.addProperty("nickName", user == null ? "" : Store.text(user, "nickname"));
            row.addProperty("image", user == null ? "" : Store.text(user, "image"));
            row.addProperty("support", supporter.getValue());
            list.add(row);
        }
        return Routes.ok(list);
    }

    /** SupportRankApi.loadSupportRankList (SupportRankSongLoader): page (from 1, pageSize) of the supported songs, most supports first. */
    private JsonElement supportChart(Map<String, String> p) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Map.Entry<Integer, Map<Integer, Integer>> song : supports.entrySet()) {
            if (supportTotal(song.getKey()) > 0 && store.songs.containsKey(song.getKey())) {
                ids.add(song.getKey());
            }
        }
        java.util.Collections.sort(ids, new java.util.Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Integer.compare(supportTotal(b), supportTotal(a));
            }
        });
        int size = Routes.intOf(p.get("pageSize")) > 0 ? Routes.intOf(p.get("pageSize")) : 20;
        int page = Math.max(1, Routes.intOf(p.get("page")));
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        for (Integer id : Routes.page(ids, page, size)) {
            JsonObject song = songRow(store.songs.get(id));
            song.addProperty("SC", supportTotal(id));
            list.add(song);
        }
        JsonObject answer = Routes.ok(list);
        answer.addProperty("count", ids.size());
        return answer;
    }

    // ---- song lists: the list, its songs, removing songs, editing it ----

    /** A song in the short keys of SongParser.parseSongWithUser (ID, SN, SK, FN, S, ST, musicType) with its uploader (ID, NN, I). */
    private JsonObject songRow(JsonObject song) {
        JsonObject json = new JsonObject();
        json.addProperty("ID", song.get("id").getAsInt());
        json.addProperty("SN", Store.text(song, "name"));
        json.addProperty("SK", Store.text(song, "kind"));
        json.addProperty("FN", Store.text(song, "url"));
        addState(json, song);
        int owner = song.get("userId").getAsInt();
        json.addProperty("S", nickname(owner));
        json.add("user", userRow(owner));
        return json;
    }

    private JsonObject listOf(String id) {
        for (JsonObject list : store.songLists) {
            if (String.valueOf(list.get("id").getAsInt()).equals(id)) {
                return list;
            }
        }
        return null;
    }

    /**
     * SongListApi.getSongList: the song list of id, with its owner, song count and intro; "recommend" (guess you like)
     * is made for the signed-in listener (its owner), with the songs song/getsonglistsong recommends them.
     */
    private JsonElement songList(Map<String, String> p, int me) {
        synchronized (store) {
            JsonObject list = listOf(p.get("id"));
            if (list == null && "recommend".equals(p.get("id"))) {
                JsonObject json = new JsonObject();
                json.addProperty("id", "recommend");
                json.addProperty("title", "猜你喜欢");
                json.addProperty("userId", me);
                json.addProperty("nickname", nickname(me));
                int count = 0;
                for (JsonObject song : store.songs.values()) {
                    count += song.get("userId").getAsInt() != me ? 1 : 0;
                }
                json.addProperty("songCount", count);
                if (store.user(me) != null) {
                    json.add("user", userRow(me));
                }
                return Routes.ok(json);
            }
            if (list == null) {
                return Routes.fail(24, "歌单不存在");
            }
            JsonObject json = new JsonObject();
            json.addProperty("id", String.valueOf(list.get("id").getAsInt()));
            json.addProperty("title", Store.text(list, "title"));
            json.addProperty("cover", Store.text(list, "cover"));
            json.addProperty("content", Store.text(list, "content"));
            json.addProperty("songCount", list.getAsJsonArray("songs").size());
            json.addProperty("userId", list.get("userId").getAsInt());
            json.addProperty("nickname", nickname(list.get("userId").getAsInt()));
            json.add("labels", list.has("labels") ? list.get("labels") : new com.google.gson.JsonArray());
            return Routes.ok(json);
        }
    }

    /**
     * SongListApi.getSongListSongs: the songs of list id, in order; for id "recommend" (the player's empty queue, guess
     * you like) the catalogue's songs the signed-in user did not upload, most played first.
     */
    private JsonElement songListSongs(Map<String, String> p) {
        com.google.gson.JsonArray songs = new com.google.gson.JsonArray();
        if ("recommend".equals(p.get("id"))) {
            int me = Routes.intOf(p.get("userid"));
            List<JsonObject> byPlays = new ArrayList<JsonObject>(store.songs.values());
            java.util.Collections.sort(byPlays, new java.util.Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Long.compare(b.get("plays").getAsLong(), a.get("plays").getAsLong());
                }
            });
            for (JsonObject song : byPlays) {
                if (song.get("userId").getAsInt() != me) {
                    songs.add(songRow(song));
                }
            }
            return Routes.ok(songs);
        }
        synchronized (store) {
            JsonObject list = listOf(p.get("id"));
            if (list == null) {
                return Routes.fail(24, "歌单不存在");
            }
            for (JsonElement id : list.getAsJsonArray("songs")) {
                JsonObject song = store.songs.get(id.getAsInt());
                if (song != null) {
                    songs.add(songRow(song));
                }
            }
        }
        JsonObject answer = Routes.ok(songs);
        answer.addProperty("count", songs.size());
        return answer;
    }

    /**
     * DJSongListApi.requestCollectedSongLists (DJSongListListRequest, VisitorDataLoader): page (pageindex from 1,
     * pagesize) of the song lists that userid (or the signed-in user) collected, from the catalogue's "songListCollects",
     * each with its song count and owner (ID, NN, I).
     */
    private JsonElement collectedSongLists(Map<String, String> p, int me) {
        int userId = Routes.intOf(p.get("userid")) > 0 ? Routes.intOf(p.get("userid")) : me;
        List<JsonObject> lists = new ArrayList<JsonObject>();
        synchronized (store) {
            for (JsonElement id : collectedListIds(userId)) {
                if (listOf(id.getAsString()) != null) {
                    lists.add(listOf(id.getAsString()));
                }
            }
        }
        int size = Routes.intOf(p.get("pagesize")) > 0 ? Routes.intOf(p.get("pagesize")) : 20;
        com.google.gson.JsonArray rows = new com.google.gson.JsonArray();
        for (JsonObject list : Routes.page(lists, Math.max(1, Routes.intOf(p.get("pageindex"))), size)) {
            JsonObject row = new JsonObject();
            row.addProperty("id", list.get("id").getAsInt());
            row.addProperty("title", Store.text(list, "title"));
            row.addProperty("cover", Store.text(list, "cover"));
            row.addProperty("songCount", list.getAsJsonArray("songs").size());
            int owner = list.get("userId").getAsInt();
            row.add("user", userRow(owner));
            rows.add(row);
        }
        JsonObject answer = Routes.ok(rows);
        answer.addProperty("count", lists.size());
        return answer;
    }

    /**
     * SongListApi.checkSongListCollection (a song-list page's collected mark): success when the signed-in user's
     * collected lists (the catalogue's "songListCollects", as song/songlistcollectionlist pages them) hold list id, else
     * a failure, which the pages read as not collected.
     */
    private JsonElement songListCollected(Map<String, String> p, int me) {
        for (JsonElement id : collectedListIds(me)) {
            if (id.getAsString().equals(String.valueOf(p.get("id")).trim())) {
                return Routes.ok(new JsonObject());
            }
        }
        return Routes.fail(1, "未收藏");
    }

    /** The ids of the song lists userId collected (the catalogue's "songListCollects"). */
    private static com.google.gson.JsonArray collectedListIds(int userId) {
        JsonObject catalogue = ApiServer.catalogue();
        JsonObject collects = catalogue.has("songListCollects") ? catalogue.getAsJsonObject("songListCollects") : new JsonObject();
        return collects.has(String.valueOf(userId)) ? collects.getAsJsonArray(String.valueOf(userId)) : new com.google.gson.JsonArray();
    }

    /**
     * DJSongListApi.sortSongs (SonglistSortEditActivity, JSON body): user_id's song list songlist_id takes the order of
     * sorted_songs ("kind-id-position", position from 1); its songs not named keep their order after them.
     */
    private JsonElement sortSongs(Map<String, String> p) {
        synchronized (store) {
            JsonObject list = listOf(String.valueOf(p.get("songlist_id")).trim());
            if (list == null) {
                return Routes.fail(1, "歌单不存在");
            }
            if (list.get("userId").getAsInt() != Routes.intOf(p.get("user_id"))) {
                return Routes.fail(1, "不能修改别人的歌单");
            }
            final Map<Integer, Integer> position = new java.util.HashMap<Integer, Integer>();
            for (JsonElement key : com.google.gson.JsonParser.parseString(String.valueOf(p.get("sorted_songs"))).getAsJsonArray()) {
                String[] parts = key.getAsString().split("-");
                position.put(Routes.intOf(parts[1]), Routes.intOf(parts[2]));
            }
            List<Integer> songs = new ArrayList<Integer>();
            for (JsonElement id : list.getAsJsonArray("songs")) {
                songs.add(id.getAsInt());
            }
            java.util.Collections.sort(songs, new java.util.Comparator<Integer>() {
                @Override
                public int compare(Integer a, Integer b) {
                    return Integer.compare(position.containsKey(a) ? position.get(a) : Integer.MAX_VALUE,
                            position.containsKey(b) ? position.get(b) : Integer.MAX_VALUE);
                }
            });
            com.google.gson.JsonArray sorted = new com.google.gson.JsonArray();
            for (Integer id : songs) {
                sorted.add(id);
            }
            list.add("songs", sorted);
            return Routes.ok(new JsonObject());
        }
    }

    /** SongListApi.deleteSongListSong / DJSongListApi: the owner takes songs ("type$id" or ids, comma-joined) out of list id. */
    private JsonElement removeSongsFromList(Map<String, String> p, int me) {
        if (me == 0) {
            return Routes.fail(401, "请先登录");
        }
        synchronized (store) {
            JsonObject list = listOf(String.valueOf(p.get("id")).trim());
            if (list == null) {
                return Routes.fail(1, "歌单不存在");
            }
            if (list.get("userId").getAsInt() != me) {
                return Routes.fail(1, "不能修改别人的歌单");
            }
            String keys = p.get("songid") == null ? "" : ApiServer.decode(p.get("songid"));
            for (String key : keys.split(",")) {
                String id = key.substring(key.indexOf('$') + 1).trim();
                if (id.matches("\\d+")) {
                    list.getAsJsonArray("songs").remove(new com.google.gson.JsonPrimitive(Integer.parseInt(id)));
                }
            }
            return Routes.ok(new JsonObject());
        }
    }

    /** song/updatesonglist (DjCompleteActivity through DJSongListApi or SongListApi): the owner's new title, intro (content) and labels of list id. */
    private JsonElement updateSongList(Map<String, String> p, int me) {
        if (me == 0) {
            return Routes.fail(401, "请先登录");
        }
        String title = p.get("title") == null ? "" : p.get("title").trim();
        if (title.isEmpty()) {
            return Routes.fail(1, "歌单名不能为空");
        }
        synchronized (store) {
            JsonObject list = listOf(String.valueOf(p.get("id")).trim());
            if (list == null) {
                return Routes.fail(1, "歌单不存在");
            }
            if (list.get("userId").getAsInt() != me) {
                return Routes.fail(1, "不能修改别人的歌单");
            }
            list.addProperty("title", title);
            if (p.get("content") != null) {
                list.addProperty("content", p.get("content"));
            }
            if (p.get("labels") != null) {
                com.google.gson.JsonArray labels = new com.google.gson.JsonArray();
                for (String label : p.get("labels").trim().split("\\s+")) {
                    if (!label.isEmpty()) {
                        labels.add(label);
                    }
                }
                list.add("labels", labels);
            }
            ApiServer.log("song list " + list.get("id").getAsInt() + " now \"" + title + "\"");
            return Routes.ok(new JsonObject());
        }
    }

    /**
     * SongRelatedRequestManager.loadRelatedSongs (the player's recommendations): the other songs of the playing song's
     * uploader and then the rest, most played first, and the song lists that hold the song.
     */
    private JsonElement related(Map<String, String> p) {
        JsonObject playing = store.songs.get(Routes.intOf(p.get("songId")));
        final int owner = playing == null ? 0 : playing.get("userId").getAsInt();
        List<JsonObject> others = new ArrayList<JsonObject>();
        for (JsonObject song : store.songs.values()) {
            if (song != playing) {
                others.add(song);
            }
        }
        java.util.Collections.sort(others, new java.util.Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                boolean aOwn = a.get("userId").getAsInt() == owner;
                boolean bOwn = b.get("userId").getAsInt() == owner;
                return aOwn != bOwn ? (aOwn ? -1 : 1) : Long.compare(b.get("plays").getAsLong(), a.get("plays").getAsLong());
            }
        });
        com.google.gson.JsonArray songs = new com.google.gson.JsonArray();
        for (JsonObject song : others) {
            JsonObject row = new JsonObject();
            row.addProperty("songId", song.get("id").getAsInt());
            row.addProperty("songKind", Store.text(song, "kind"));
            row.addProperty("songName", Store.text(song, "name"));
            row.addProperty("userId", song.get("userId").getAsInt());
            row.addProperty("singer", nickname(song.get("userId").getAsInt()));
            JsonObject user = store.user(song.get("userId").getAsInt());
            row.addProperty("singerImage", user == null ? "" : Store.text(user, "image"));
            songs.add(row);
        }
        com.google.gson.JsonArray lists = new com.google.gson.JsonArray();
        synchronized (store) {
            for (JsonObject list : store.songLists) {
                if (playing != null && list.getAsJsonArray("songs").contains(playing.get("id"))) {
                    JsonObject row = new JsonObject();
                    row.addProperty("ID", String.valueOf(list.get("id").getAsInt()));
                    row.addProperty("T", Store.text(list, "title"));
                    row.addProperty("P", Store.text(list, "cover"));
                    row.addProperty("E", list.getAsJsonArray("songs").size());
                    lists.add(row);
                }
            }
        }
        JsonObject data = new JsonObject();
        JsonObject songPart = new JsonObject();
        songPart.addProperty("title", "相似歌曲");
        songPart.add("data", songs);
        data.add("song", songPart);
        JsonObject listPart = new JsonObject();
        listPart.addProperty("title", "包含这首歌的歌单");
        listPart.add("data", lists);
        data.add("songList", listPart);
        return Routes.ok(data);
    }

    // ---- musicians by category ----

    /**
     * SearchApi.loadClassification (MusicianClassfyActivity): the styles and identities to filter by, and page (from 1,
     * 20 a page) of the musicians of the catalogue's musicianTags having the style and identity asked (none or empty: any).
     */
    private JsonElement classification(Map<String, String> p) {
        String style = p.get("style") == null ? null : ApiServer.decode(p.get("style"));
        String identity = p.get("identity") == null ? null : ApiServer.decode(p.get("identity"));
        java.util.Set<String> styles = new java.util.LinkedHashSet<String>();
        java.util.Set<String> identities = new java.util.LinkedHashSet<String>();
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (Map.Entry<String, JsonElement> entry : musicianTags.entrySet()) {
            JsonObject tags = entry.getValue().getAsJsonObject();
            boolean styleOk = style == null || style.isEmpty();
            boolean identityOk = identity == null || identity.isEmpty();
            for (JsonElement s : tags.getAsJsonArray("styles")) {
                styles.add(s.getAsString());
                styleOk |= s.getAsString().equals(style);
            }
            for (JsonElement i : tags.getAsJsonArray("identities")) {
                identities.add(i.getAsString());
                identityOk |= i.getAsString().equals(identity);
            }
            JsonObject user = store.user(Routes.intOf(entry.getKey()));
            if (styleOk && identityOk && user != null) {
                found.add(user);
            }
        }
        int page = Math.max(1, Routes.intOf(p.get("page")));
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        for (JsonObject user : Routes.page(found, page, 20)) {
            JsonObject row = new JsonObject();
            row.addProperty("userid", user.get("id").getAsInt());
            row.addProperty("nick_name", Store.text(user, "nickname"));
            row.addProperty("img", Store.text(user, "image"));
            row.addProperty("rq", store.fans(user.get("id").getAsInt()).size());
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("style", toArray(styles));
        data.add("identity", toArray(identities));
        data.add("list", list);
        data.addProperty("count", found.size());
        return Routes.ok(data);
    }

    // ---- the arranger: its settings and the user's published inspirations ----

    /** AudioUploadApi.getConfig (ArrangerTaskList 153/16/17/18): the catalogue's "arrangerConfig" (trank, tempo offset and bpm limits, default style, styles). */
    private JsonElement arrangerConfig() {
        JsonObject catalogue = ApiServer.catalogue();
        return catalogue.has("arrangerConfig") ? Routes.ok(catalogue.getAsJsonObject("arrangerConfig").deepCopy())
                : Routes.fail(1, "伴奏服务未开放");
    }

    /**
     * AudioUploadApi.getList (ArrangerTaskList.parseList): page (from 1, pageSize) of the signed-in user's published
     * inspirations, newest first (add_time), from the catalogue's "arrangerAudios", with the user's nickName and userImg.
     */
    private JsonElement arrangerList(Map<String, String> p, int me) {
        if (me == 0) {
            return Routes.fail(401, "请先登录");
        }
        JsonObject catalogue = ApiServer.catalogue();
        JsonObject audios = catalogue.has("arrangerAudios") ? catalogue.getAsJsonObject("arrangerAudios") : new JsonObject();
        List<JsonObject> mine = new ArrayList<JsonObject>();
        if (audios.has(String.valueOf(me))) {
            for (JsonElement audio : audios.getAsJsonArray(String.valueOf(me))) {
                mine.add(audio.getAsJsonObject());
            }
        }
        if (published.containsKey(me)) {
            mine.addAll(published.get(me));
        }
        java.util.Collections.sort(mine, new java.util.Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("add_time").getAsLong(), a.get("add_time").getAsLong());
            }
        });
        int size = Routes.intOf(p.get("pageSize")) > 0 ? Routes.intOf(p.get("pageSize")) : 20;
        int page = Math.max(1, Routes.intOf(p.get("page")));
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        for (JsonObject audio : Routes.page(mine, page, size)) {
            list.add(audio.deepCopy());
        }
        JsonObject data = new JsonObject();
        data.addProperty("nickName", nickname(me));
        data.addProperty("userImg", store.user(me) == null ? "" : Store.text(store.user(me), "image"));
        data.add("list", list);
        data.addProperty("count", mine.size());
        return Routes.ok(data);
    }

    /**
     * AudioUploadApi.mixAudioStream / mixAudioWithOptions (ArrangerTaskList 10 and 14): the signed-in user's recording
     * (stream, Base64) kept under a new temp path with its options (style, tempo, ...), answered with that path and the
     * mix's address; a call with the path of an earlier mix (the adjust) takes the new options for it. This server has
     * no audio engine: the mix is the recording.
     */
    private JsonElement mix(Map<String, String> p, int me) {
        if (me == 0) {
            return Routes.fail(401, "请先登录");
        }
        JsonObject mix = p.get("path") == null ? null : mixes.get(p.get("path"));
        if (mix == null) {
            if (p.get("stream") == null) {
                return Routes.fail(1, "没有录音");
            }
            byte[] recording = java.util.Base64.getMimeDecoder().decode(p.get("stream"));
            String path = "tmp/" + me + "/" + (mixes.size() + 1);
            mix = new JsonObject();
            mix.addProperty("user", me);
            mix.addProperty("path", path);
            mix.addProperty("url", "http://web.example/arranger/mix/" + me + "-" + (mixes.size() + 1) + ".mp3");
            mix.addProperty("size", recording.length);
            mixes.put(path, mix);
            mixFiles.put(Store.text(mix, "url").substring("http://".length()), recording);
        }
        mix.addProperty("options", p.get("options") == null ? "" : p.get("options"));
        JsonObject data = new JsonObject();
        data.addProperty("path", Store.text(mix, "path"));
        data.addProperty("url", Store.text(mix, "url"));
        return Routes.ok(data);
    }

    /** The mix file at address (host and path, as ApiServer serves it), or null for another address. */
    synchronized byte[] mixFile(String address) {
        return mixFiles.get(address);
    }

    /** AudioUploadApi.getMixAsyncResult (ArrangerTaskList 11, the poll): status 1 (ready) for a mix made here, -1 for another path. */
    private JsonElement mixResult(Map<String, String> p) {
        JsonObject data = new JsonObject();
        data.addProperty("status", p.get("path") != null && mixes.containsKey(p.get("path")) ? 1 : -1);
        return Routes.ok(data);
    }

    /**
     * AudioUploadApi.saveAudio (ArrangerSendActivity's publish, ArrangerTaskList 5): the signed-in user's mix of the temp
     * path published under title and introduce (its style the first of the mix's options), now first in getList; the
     * answer is the inspiration's row (ArrangerEntity).
     */
    private JsonElement publish(Map<String, String> p, int me) {
        if (me == 0) {
            return Routes.fail(401, "请先登录");
        }
        JsonObject mix = p.get("path") == null ? null : mixes.get(p.get("path"));
        if (mix == null || mix.get("user").getAsInt() != me) {
            return Routes.fail(1, "作品不存在");
        }
        if (p.get("title") == null || p.get("title").trim().isEmpty()) {
            return Routes.fail(1, "请输入作品名称");
        }
        List<JsonObject> mine = published.get(me);
        if (mine == null) {
            mine = new ArrayList<JsonObject>();
            published.put(me, mine);
        }
        JsonObject row = new JsonObject();
        row.addProperty("id", String.valueOf(9900 + mixes.size() * 10 + mine.size()));
        row.addProperty("title", p.get("title").trim());
        row.addProperty("introduce", p.get("introduce") == null ? "" : p.get("introduce"));
        row.addProperty("style", Store.text(mix, "options").split(",")[0]);
        row.addProperty("kgurl", Store.text(mix, "url"));
        row.addProperty("add_time", System.currentTimeMillis() / 1000);
        mine.add(row);
        return Routes.ok(row.deepCopy());
    }

    // ---- the song-list square ----

    /** A song list's labels: those its owner gave it (song/updatesonglist), else the catalogue's "musicSongListLabels". */
    private static List<String> labelsOf(JsonObject list) {
        List<String> labels = new ArrayList<String>();
        JsonObject catalogue = ApiServer.catalogue();
        JsonObject seeded = catalogue.has("musicSongListLabels") ? catalogue.getAsJsonObject("musicSongListLabels") : new JsonObject();
        String id = String.valueOf(list.get("id").getAsInt());
        com.google.gson.JsonArray given = list.has("labels") ? list.getAsJsonArray("labels")
                : seeded.has(id) ? seeded.getAsJsonArray(id) : new com.google.gson.JsonArray();
        for (JsonElement label : given) {
            labels.add(label.getAsString());
        }
        return labels;
    }

    /**
     * SongListApi.searchSongSquare (SongListResponseHandler.parseSongMenu): page pn (from 1, ps a page) of the song lists
     * holding label (推荐 or none: every list), sortType 0 (DJSonglistActivity.SORT_PLAYCOUNT) most played first (the plays
     * of their songs summed), else newest first; data.songMenu rows with listId, listName, playcount, url, createTime, user.
     */
    private JsonElement songSquare(Map<String, String> p) {
        String label = p.get("label") == null ? "" : ApiServer.decode(p.get("label")).trim();
        final boolean byPlays = Routes.intOf(p.get("sortType")) == 0;
        List<JsonObject> rows = new ArrayList<JsonObject>();
        synchronized (store) {
            for (JsonObject list : store.songLists) {
                if (!label.isEmpty() && !"推荐".equals(label) && !labelsOf(list).contains(label)) {
                    continue;
                }
                long plays = 0;
                for (JsonElement id : list.getAsJsonArray("songs")) {
                    JsonObject song = store.songs.get(id.getAsInt());
                    plays += song != null && song.has("plays") ? song.get("plays").getAsLong() : 0;
                }
                JsonObject row = new JsonObject();
                row.addProperty("listId", String.valueOf(list.get("id").getAsInt()));
                row.addProperty("listName", Store.text(list, "title"));
                row.addProperty("playcount", plays);
                row.addProperty("url", Store.text(list, "cover"));
                row.addProperty("createTime", Store.text(list, "createTime"));
                int owner = list.get("userId").getAsInt();
                row.add("user", userRow(owner));
                rows.add(row);
            }
        }
        java.util.Collections.sort(rows, new java.util.Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return byPlays ? Long.compare(b.get("playcount").getAsLong(), a.get("playcount").getAsLong())
                        : Store.text(b, "createTime").compareTo(Store.text(a, "createTime"));
            }
        });
        int size = Routes.intOf(p.get("ps")) > 0 ? Routes.intOf(p.get("ps")) : 20;
        int page = Math.max(1, Routes.intOf(p.get("pn")));
        com.google.gson.JsonArray menu = new com.google.gson.JsonArray();
        for (JsonObject row : Routes.page(rows, page, size)) {
            menu.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("songMenu", menu);
        data.addProperty("count", rows.size());
        return Routes.ok(data);
    }

    /**
     * SongListApi.loadSongListComments (DJCommentActivity, AlbumCommentActivity; SongCommentRequest.parseCommentPage):
     * page (from 1, 20 a page) of the comments posted on songListId (comments/createv2: rootKind dynamicAlbum for a
     * catalogue album's id, else dynamicSongList), newest first, each with its replies, as data [{comments: [...]}].
     */
    private JsonElement songListComments(Map<String, String> p) {
        com.google.gson.JsonArray rows = new com.google.gson.JsonArray();
        String id = String.valueOf(p.get("songListId")).trim();
        boolean album = false;
        JsonObject catalogue = ApiServer.catalogue();
        for (JsonElement row : catalogue.has("musicAlbums") ? catalogue.getAsJsonArray("musicAlbums") : new com.google.gson.JsonArray()) {
            album |= Store.text(row.getAsJsonObject(), "id").equals(id);
        }
        List<JsonObject> all = store.comments(album ? "dynamicAlbum" : "dynamicSongList", id);
        for (JsonObject comment : Routes.page(all, Math.max(1, Routes.intOf(p.get("page"))), 20)) {
            JsonObject row = commentRow(comment);
            com.google.gson.JsonArray replies = new com.google.gson.JsonArray();
            for (JsonElement reply : comment.getAsJsonArray("replies")) {
                JsonObject replyRow = commentRow(reply.getAsJsonObject());
                replyRow.add("replyUser", row.get("user"));
                replies.add(replyRow);
            }
            row.add("replys", replies);
            row.addProperty("repliesCount", replies.size());
            rows.add(row);
        }
        JsonObject page = new JsonObject();
        page.add("comments", rows);
        com.google.gson.JsonArray data = new com.google.gson.JsonArray();
        data.add(page);
        JsonObject answer = Routes.ok(data);
        answer.addProperty("count", all.size());
        return answer;
    }

    /** A comment in the keys parseCommentPage reads: id, content, createTime, its likes (like), userId and its user (ID, NN, I). */
    private JsonObject commentRow(JsonObject comment) {
        int owner = comment.get("userId").getAsInt();
        JsonObject row = new JsonObject();
        row.addProperty("id", Store.text(comment, "id"));
        row.addProperty("content", Store.text(comment, "content"));
        row.addProperty("createTime", Store.text(comment, "createTime"));
        row.addProperty("like", store.likers("comment:" + Store.text(comment, "id")).size());
        row.addProperty("userId", String.valueOf(owner));
        row.add("user", userRow(owner));
        return row;
    }

    // ---- albums ----

    /**
     * AlbumApi.requestDetail (AlbumDetailRequest, AlbumInfo.parseJson): the catalogue's "musicAlbums" album whose id
     * (the text id) or albumId (the number, when not 0) is asked, with its owner (ID, NN, I) and song count (total); an
     * album taken off the shelf (status -1) answers 200048 with its detail, an unknown one 1.
     */
    private JsonElement albumDetail(Map<String, String> p) {
        JsonObject catalogue = ApiServer.catalogue();
        String id = p.get("id") == null ? "" : p.get("id").trim();
        int albumId = Routes.intOf(p.get("albumId"));
        if (catalogue.has("musicAlbums")) {
            for (JsonElement row : catalogue.getAsJsonArray("musicAlbums")) {
                JsonObject album = row.getAsJsonObject();
                if (!(Store.text(album, "id").equals(id) || (albumId != 0 && album.get("albumId").getAsInt() == albumId))) {
                    continue;
                }
                JsonObject data = albumRow(album);
                if (album.has("status") && album.get("status").getAsInt() == -1) {
                    JsonObject off = Routes.fail(200048, "专辑已下架");
                    off.add("data", data);
                    return off;
                }
                return Routes.ok(data);
            }
        }
        return Routes.fail(1, "专辑不存在");
    }

    /** A catalogue album in AlbumInfo.parseJson's keys: its fields, song count (total) and owner (ID, NN, I). */
    private JsonObject albumRow(JsonObject album) {
        JsonObject data = album.deepCopy();
        data.remove("songs");
        data.addProperty("total", album.getAsJsonArray("songs").size());
        int owner = album.get("userId").getAsInt();
        data.add("user", userRow(owner));
        return data;
    }

    /** AlbumApi.requestOtherAlbums (AlbumSongsRequest.parseAlbums): up to limit of userId's other albums on the shelf, not album id. */
    private JsonElement otherAlbums(Map<String, String> p) {
        JsonObject catalogue = ApiServer.catalogue();
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        int limit = Routes.intOf(p.get("limit")) > 0 ? Routes.intOf(p.get("limit")) : 10;
        for (JsonElement row : catalogue.has("musicAlbums") ? catalogue.getAsJsonArray("musicAlbums") : new com.google.gson.JsonArray()) {
            JsonObject album = row.getAsJsonObject();
            if (list.size() < limit && album.get("userId").getAsInt() == Routes.intOf(p.get("userId"))
                    && !Store.text(album, "id").equals(p.get("id")) && !(album.has("status") && album.get("status").getAsInt() == -1)) {
                list.add(albumRow(album));
            }
        }
        return Routes.ok(list);
    }

    // ---- MVs: one MV's detail, the MVs a user collected ----

    /** The catalogue's MV of this id (the "mvs" key), or null. */
    private static JsonObject mvOf(String id) {
        JsonObject catalogue = ApiServer.catalogue();
        if (catalogue.has("mvs")) {
            for (JsonElement mv : catalogue.getAsJsonArray("mvs")) {
                if (Store.text(mv.getAsJsonObject(), "id").equals(id)) {
                    return mv.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The MV ids a user collected, newest first: the catalogue's "mvCollects" (user id to ids), then mv/collectOperate. */
    private List<String> collectedBy(int userId) {
        List<String> ids = mvCollects.get(userId);
        if (ids != null) {
            return ids;
        }
        ids = new ArrayList<String>();
        mvCollects.put(userId, ids);
        JsonObject catalogue = ApiServer.catalogue();
        JsonObject collects = catalogue.has("mvCollects") ? catalogue.getAsJsonObject("mvCollects") : new JsonObject();
        if (collects.has(String.valueOf(userId))) {
            for (JsonElement id : collects.getAsJsonArray(String.valueOf(userId))) {
                ids.add(id.getAsString());
            }
        }
        return ids;
    }

    /** An MV's uploader in the keys of User (uid, nickname): the catalogue's user_id, when it names one, and user_name. */
    private static JsonObject mvUser(JsonObject mv) {
        JsonObject user = new JsonObject();
        user.addProperty("uid", mv.has("user_id") ? mv.get("user_id").getAsInt() : 0);
        user.addProperty("nickname", Store.text(mv, "user_name"));
        return user;
    }

    /** MvRequest.getMvDetail (MvCommentRequest types 5, 22: MVEntity / MVDetailEntity): the MV of mvId with whether the signed-in user collected it; an unknown id is a removed MV (200037). */
    private JsonElement mvDetail(Map<String, String> p, int me) {
        JsonObject mv = mvOf(String.valueOf(p.get("mvId")).trim());
        if (mv == null) {
            return Routes.fail(200037, "视频已被删除");
        }
        JsonObject data = mv.deepCopy();
        data.addProperty("play", String.valueOf(Routes.intOf(Store.text(mv, "play")) + (mvPlays.containsKey(Store.text(mv, "id")) ? mvPlays.get(Store.text(mv, "id")) : 0)));
        data.addProperty("intro", Store.text(mv, "intro"));
        data.addProperty("status", 0);
        data.addProperty("isLike", 0);
        data.addProperty("isCollect", me != 0 && collectedBy(me).contains(Store.text(mv, "id")) ? 1 : 0);
        data.add("user", mvUser(mv));
        return Routes.ok(data);
    }

    /** MvRequest.requestPlay (MvCommentRequest 2: MvPlayEntity rows): the MV's play addresses, one a quality; the play is counted. */
    private JsonElement mvPlay(Map<String, String> p) {
        JsonObject mv = mvOf(String.valueOf(p.get("mvId")).trim());
        if (mv == null) {
            return Routes.fail(200037, "视频已被删除");
        }
        String id = Store.text(mv, "id");
        mvPlays.put(id, (mvPlays.containsKey(id) ? mvPlays.get(id) : 0) + 1);
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        String[] qualities = {"标清", "高清"};
        for (int i = 0; i < qualities.length; i++) {
            JsonObject row = new JsonObject();
            row.addProperty("title", qualities[i]);
            row.addProperty("url", "http://media.example/mv/" + id + "_" + i + ".mp4");
            row.addProperty("backup_url", "http://media.example/mv/backup/" + id + "_" + i + ".mp4");
            row.addProperty("size", String.valueOf(Routes.intOf(Store.text(mv, "duration")) * (i + 1) * 62500));
            list.add(row);
        }
        return Routes.ok(list);
    }

    /** MvRequest.operateCollect / operateCollectMv: the signed-in user collects (type 3) or uncollects (type 2) MV mvId. */
    private JsonElement mvCollect(Map<String, String> p, int me) {
        if (me == 0) {
            return Routes.fail(401, "请先登录");
        }
        JsonObject mv = mvOf(String.valueOf(p.get("mvId")).trim());
        if (mv == null) {
            return Routes.fail(200037, "视频已被删除");
        }
        List<String> ids = collectedBy(me);
        boolean collect = Routes.intOf(p.get("type")) == 3;
        if (collect == ids.contains(Store.text(mv, "id"))) {
            return collect ? Routes.fail(200038, "已经收藏") : Routes.fail(200039, "还未收藏");
        }
        if (collect) {
            ids.add(0, Store.text(mv, "id"));
        } else {
            ids.remove(Store.text(mv, "id"));
        }
        return Routes.ok(new JsonObject());
    }

    /** MvRequest.listCollects (MvListRequest, VisitorLikeModule: CollectMVEntity rows): page (from 1, 20 a page) of the signed-in user's collected MVs, newest first. */
    private JsonElement collectedMvs(Map<String, String> p, int me) {
        if (me == 0) {
            return Routes.fail(401, "请先登录");
        }
        List<String> ids = collectedBy(me);
        int page = Math.max(1, Routes.intOf(p.get("page")));
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        for (String id : Routes.page(ids, page, 20)) {
            JsonObject mv = mvOf(id);
            if (mv == null) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", Store.text(mv, "id"));
            row.addProperty("cover_url", Store.text(mv, "cover_url"));
            row.addProperty("title", Store.text(mv, "title"));
            row.addProperty("play", Store.text(mv, "play"));
            row.addProperty("status", "0");
            row.add("user", mvUser(mv));
            list.add(row);
        }
        JsonObject answer = Routes.ok(list);
        answer.addProperty("count", ids.size());
        return answer;
    }

    private static com.google.gson.JsonArray toArray(java.util.Collection<String> texts) {
        com.google.gson.JsonArray array = new com.google.gson.JsonArray();
        for (String text : texts) {
            array.add(text);
        }
        return array;
    }

    // ---- the favourites' sync ----

    /**
     * SongCollectionApi.uploadLocalMusicbox (CollectionManager / SongCollectionManager after a heart tap): the
     * signed-in user's songs collected (DataAdd) and uncollected (DataDel) on the phone, into the user's collection
     * that song/collection lists; data.time is the server's time of the change, in ms, which the app keeps.
     */
    private JsonElement postLocalMusicbox(Map<String, String> p, int me) {
        if (me == 0) {
            return Routes.fail(401, "请先登录");
        }
        com.google.gson.JsonArray add = p.get("DataAdd") == null ? new com.google.gson.JsonArray()
                : com.google.gson.JsonParser.parseString(p.get("DataAdd")).getAsJsonArray();
        com.google.gson.JsonArray del = p.get("DataDel") == null ? new com.google.gson.JsonArray()
                : com.google.gson.JsonParser.parseString(p.get("DataDel")).getAsJsonArray();
        MyhomeRoutes.of(store).changeCollection(me, add, del);
        JsonObject data = new JsonObject();
        data.addProperty("time", String.valueOf(System.currentTimeMillis()));
        return Routes.ok(data);
    }

    // ---- the lyric service (LyricSearcher through KugouApi) ----

    /** The key that lets a lyric candidate be downloaded: made from the song's id and name. */
    private static String lyricKey(JsonObject song) {
        return Integer.toHexString((song.get("id").getAsInt() + ":" + Store.text(song, "name")).hashCode());
    }

    /**
     * lyric-search.example/search (KugouApi.requestSongLyricSearch): the catalogue songs with lyrics whose name the
     * keyword ("singer-title") holds, or whose key (kind_id) is the hash sent, best first; the score (out of 90) counts
     * 60 for the title or hash and 30 for the owner's name in the keyword. status 200 and the candidates LyricSearcher
     * parses.
     */
    synchronized JsonElement lyricCandidates(Map<String, String> p) {
        String key = p.get("keyword") == null ? "" : p.get("keyword");
        if (key.contains("%")) {
            key = ApiServer.decode(key);
        }
        key = key.toLowerCase();
        String hash = p.get("hash") == null ? "" : p.get("hash");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        synchronized (store) {
            for (JsonObject song : store.songs.values()) {
                String name = Store.text(song, "name");
                String singer = nickname(song.get("userId").getAsInt());
                String kind = song.has("kind") ? Store.text(song, "kind") : "yc";
                boolean title = !name.isEmpty() && key.contains(name.toLowerCase())
                        || hash.equals(kind + "_" + song.get("id").getAsInt());
                if (!title || Store.text(song, "lyrics").isEmpty()) {
                    continue;
                }
                JsonObject row = new JsonObject();
                row.addProperty("id", String.valueOf(song.get("id").getAsInt()));
                row.addProperty("accesskey", lyricKey(song));
                row.addProperty("score", 60 + (!singer.isEmpty() && key.contains(singer.toLowerCase()) ? 30 : 0));
                row.addProperty("song", name);
                row.addProperty("singer", singer);
                row.addProperty("duration", Routes.intOf(p.get("duration")));
                row.addProperty("krctype", 1);
                row.addProperty("adjust", 0);
                row.addProperty("uid", String.valueOf(song.get("userId").getAsInt()));
                rows.add(row);
            }
        }
        rows.sort((a, b) -> b.get("score").getAsInt() - a.get("score").getAsInt());
        com.google.gson.JsonArray candidates = new com.google.gson.JsonArray();
        for (JsonObject row : rows) {
            candidates.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 200);
        answer.addProperty("keyword", key);
        answer.add("candidates", candidates);
        return answer;
    }

    /**
     * lyrics.example/download (KugouApi.requestLyricDownload): the lyric of candidate id when its accesskey is the
     * one the search gave, Base64 in content, one row of the song's lyrics every 5 s: fmt "krc" as the app's KrcLoader
     * reads it ("krc1", then the zlib-compressed rows "[begin,length]<0,length,0>text"; the app's XOR key is all zero),
     * else LRC text ("[mm:ss.00]text"). status 404 for an unknown id or key.
     */
    synchronized JsonElement lyricDownload(Map<String, String> p) {
        JsonObject answer = new JsonObject();
        JsonObject song = store.songs.get(Routes.intOf(p.get("id")));
        if (song == null || !lyricKey(song).equals(p.get("accesskey"))) {
            answer.addProperty("status", 404);
            return answer;
        }
        String fmt = "krc".equals(p.get("fmt")) ? "krc" : "lrc";
        StringBuilder text = new StringBuilder();
        text.append("[ti:").append(Store.text(song, "name")).append("]\n");
        long begin = 0;
        for (String line : Store.text(song, "lyrics").split("\n")) {
            if ("krc".equals(fmt)) {
                text.append('[').append(begin).append(",5000]<0,5000,0>").append(line).append('\n');
            } else {
                text.append(String.format("[%02d:%02d.00]", begin / 60000, begin / 1000 % 60)).append(line).append('\n');
            }
            begin += 5000;
        }
        byte[] bytes = text.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
        if ("krc".equals(fmt)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            out.write('k');
            out.write('r');
            out.write('c');
            out.write('1');
            java.util.zip.Deflater deflater = new java.util.zip.Deflater();
            deflater.setInput(bytes);
            deflater.finish();
            byte[] buffer = new byte[4096];
            while (!deflater.finished()) {
                out.write(buffer, 0, deflater.deflate(buffer));
            }
            deflater.end();
            bytes = out.toByteArray();
        }
        answer.addProperty("status", 200);
        answer.addProperty("fmt", fmt);
        answer.addProperty("content", java.util.Base64.getEncoder().encodeToString(bytes));
        return answer;
    }
    // ---- radio dramas (drama/api/DramaApi through RadioDramaRequest, the player's RadioSection) ----

    /** The catalogue's radioDramas: id, name, userId, createTime, cvs [{userId, act}] and episodes (song rows, musicType 1). */
    static com.google.gson.JsonArray radioDramas() {
        JsonObject catalogue = ApiServer.catalogue();
        return catalogue.has("radioDramas") ? catalogue.getAsJsonArray("radioDramas") : new com.google.gson.JsonArray();
    }

    /** The episodes of userId's radio dramas (song/user_radio_dramas). */
    static List<JsonObject> episodesOf(int userId) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement drama : radioDramas()) {
            if (drama.getAsJsonObject().get("userId").getAsInt() == userId) {
                for (JsonElement episode : drama.getAsJsonObject().getAsJsonArray("episodes")) {
                    found.add(episode.getAsJsonObject());
                }
            }
        }
        return found;
    }

    /** The radio-drama episode songId (song/newget answers it as a song), or null. */
    static JsonObject episode(int songId) {
        for (JsonObject episode : episodes()) {
            if (episode.get("id").getAsInt() == songId) {
                return episode;
            }
        }
        return null;
    }

    /** Every radio drama's episodes. */
    static List<JsonObject> episodes() {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement drama : radioDramas()) {
            for (JsonElement episode : drama.getAsJsonObject().getAsJsonArray("episodes")) {
                found.add(episode.getAsJsonObject());
            }
        }
        return found;
    }

    /** The user in User.FromLaJson's keys (user_id, nick_name, img). */
    private JsonObject laUser(int userId) {
        JsonObject user = new JsonObject();
        user.addProperty("user_id", userId);
        user.addProperty("nick_name", nickname(userId));
        user.addProperty("img", store.user(userId) == null ? "" : Store.text(store.user(userId), "image"));
        return user;
    }

    /** A drama as RadioInfo.fromLA reads it, through one of its episodes: its plays are all its episodes' plays. */
    private JsonObject radioInfo(JsonObject drama, JsonObject episode) {
        JsonObject info = new JsonObject();
        info.addProperty("id", drama.get("id").getAsInt());
        info.addProperty("song_id", episode.get("id").getAsInt());
        info.addProperty("song_type", episode.get("type").getAsInt());
        info.addProperty("song_name", Store.text(drama, "name"));
        info.addProperty("user_id", drama.get("userId").getAsInt());
        info.addProperty("status", state(episode));
        long plays = 0;
        for (JsonElement each : drama.getAsJsonArray("episodes")) {
            plays += each.getAsJsonObject().get("plays").getAsLong();
        }
        info.addProperty("play_num", plays);
        info.addProperty("create_time", drama.get("createTime").getAsLong());
        info.add("user_info", laUser(drama.get("userId").getAsInt()));
        return info;
    }

    /** song/radio_drama_info (song_id, song_type 1 yc 2 fc 3 bz): the drama holding that episode, its cast (cv_list) and episodes (related_songs). */
    private JsonElement radioDramaInfo(Map<String, String> p) {
        for (JsonElement each : radioDramas()) {
            JsonObject drama = each.getAsJsonObject();
            for (JsonElement episode : drama.getAsJsonArray("episodes")) {
                JsonObject song = episode.getAsJsonObject();
                if (song.get("id").getAsInt() == Routes.intOf(p.get("song_id")) && song.get("type").getAsInt() == Routes.intOf(p.get("song_type"))) {
                    JsonObject info = radioInfo(drama, song);
                    com.google.gson.JsonArray cvs = new com.google.gson.JsonArray();
                    for (JsonElement cv : drama.getAsJsonArray("cvs")) {
                        JsonObject row = laUser(cv.getAsJsonObject().get("userId").getAsInt());
                        row.addProperty("nickname", nickname(row.get("user_id").getAsInt()));
                        row.addProperty("act", Store.text(cv.getAsJsonObject(), "act"));
                        cvs.add(row);
                    }
                    info.add("cv_list", cvs);
                    com.google.gson.JsonArray related = new com.google.gson.JsonArray();
                    for (JsonElement other : drama.getAsJsonArray("episodes")) {
                        JsonObject row = new JsonObject();
                        row.addProperty("id", other.getAsJsonObject().get("id").getAsInt());
                        row.addProperty("type", other.getAsJsonObject().get("type").getAsInt());
                        row.addProperty("name", Store.text(other.getAsJsonObject(), "name"));
                        row.addProperty("play_num", other.getAsJsonObject().get("plays").getAsLong());
                        row.addProperty("status", state(other.getAsJsonObject()));
                        row.add("user_info", laUser(drama.get("userId").getAsInt()));
                        related.add(row);
                    }
                    info.add("related_songs", related);
                    return Routes.ok(info);
                }
            }
        }
        return Routes.fail(1, "广播剧不存在");
    }

    /**
     * song/radio_drama_recommend (user_id the uploader, song "type-id"): the other dramas, the uploader's first, each
     * through its first episode, as data.rec_radio_dramas.
     */
    private JsonElement radioDramaRecommend(Map<String, String> p) {
        String song = p.get("song") == null ? "" : ApiServer.decode(p.get("song"));
        int songId = Routes.intOf(song.substring(song.indexOf('-') + 1));
        List<JsonObject> others = new ArrayList<JsonObject>();
        for (JsonElement each : radioDramas()) {
            boolean holds = false;
            for (JsonElement episode : each.getAsJsonObject().getAsJsonArray("episodes")) {
                holds |= episode.getAsJsonObject().get("id").getAsInt() == songId;
            }
            if (!holds) {
                others.add(each.getAsJsonObject());
            }
        }
        final int uploader = Routes.intOf(p.get("user_id"));
        java.util.Collections.sort(others, (a, b) -> Boolean.compare(a.get("userId").getAsInt() != uploader, b.get("userId").getAsInt() != uploader));
        com.google.gson.JsonArray rows = new com.google.gson.JsonArray();
        for (JsonObject drama : others) {
            rows.add(radioInfo(drama, drama.getAsJsonArray("episodes").get(0).getAsJsonObject()));
        }
        JsonObject data = new JsonObject();
        data.add("rec_radio_dramas", rows);
        return Routes.ok(data);
    }
}
