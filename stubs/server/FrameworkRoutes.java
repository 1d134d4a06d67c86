// Stands in for the framework part's server paths (song/getSongUrl, song/SongDetailBySongIdAndKind, song/share, user/createsupportcard, upload/getserver, the upload server's song, song/addsongcloud, the app release's file), in the shapes the player, the share log, RankingThread, UploadThread and AutoUpdater read.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The framework part's paths. A song's address is its catalogue address (as the download routes
 * give it); shares are counted a song; a signed-in user gets one support card a day; an upload gets
 * a token for its file on the upload server, which takes the file in parts and gives its path; the
 * song's info then adds it to the Store's songs. All of it lives in memory, one state per Store.
 */
public final class FrameworkRoutes {

    private static final Map<Store, FrameworkRoutes> OF_STORE = new java.util.IdentityHashMap<Store, FrameworkRoutes>();
    /** the upload server UploadThread sends the file to */
    private static final String UPLOAD_SERVER = "upload.musicapp.example";

    private final Store store;
    /** shares logged by song/share, by song id */
    private final Map<Integer, Integer> shares = new LinkedHashMap<Integer, Integer>();
    /** each user's support cards, and the day of the last one */
    private final Map<Integer, Integer> cards = new LinkedHashMap<Integer, Integer>();
    private final Map<Integer, LocalDate> cardDays = new LinkedHashMap<Integer, LocalDate>();
    /** upload tokens handed out, with the file each is for (user, name, size) */
    private final Map<String, String> uploads = new LinkedHashMap<String, String>();
    /** parts received a token, and the paths of the files whose last part came */
    private final Map<String, Integer> parts = new LinkedHashMap<String, Integer>();
    private final Map<String, String> files = new LinkedHashMap<String, String>();

    private FrameworkRoutes(Store store) {
        this.store = store;
    }

    public static synchronized FrameworkRoutes of(Store store) {
        FrameworkRoutes routes = OF_STORE.get(store);
        if (routes == null) {
            routes = new FrameworkRoutes(store);
            OF_STORE.put(store, routes);
        }
        return routes;
    }

    /**
     * The catalogue release's file at its address (config.appRelease's url; AutoUpdater downloads it),
     * or null: a zip as an APK is, whose AndroidManifest.xml names the app and the release's version.
     */
    public synchronized byte[] releaseFile(String address) {
        JsonObject release = store.config.has("appRelease") ? store.config.getAsJsonObject("appRelease") : new JsonObject();
        if (!Store.text(release, "url").endsWith("://" + address)) {
            return null;
        }
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"com.dalvotix.client\" android:versionCode=\"" + release.get("versionCode").getAsInt()
                    + "\" android:versionName=\"" + Store.text(release, "versionName") + "\"/>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    /** The answer for a framework path, or null for a path it does not know. me: the signed-in user, or 0. */
    synchronized JsonElement answer(String api, Map<String, String> p, int me) {
        if ("song/SongDetailBySongIdAndKind".equals(api)) {
            return songDetails(p.get("songIds"));
        }
        JsonObject song = store.songs.get(Routes.intOf(p.get("songid")));
        if ("song/getSongUrl".equals(api)) {
            // NetPlayController, SongUrlRequests: the quality file, with the song's ID and SK (also a radio drama's episode)
            song = song != null ? song : MusicRoutes.episode(Routes.intOf(p.get("songid")));
            if (song == null || !Store.text(song, "kind").equals(p.get("songtype"))) {
                return Routes.fail(1, "歌曲不存在");
            }
            JsonObject data = DownloadRoutes.qualityFile(song);
            data.addProperty("ID", song.get("id").getAsInt());
            data.addProperty("SK", Store.text(song, "kind"));
            data.addProperty("SN", Store.text(song, "name"));
            return Routes.ok(data);
        }
        if (me == 0) {
            return Routes.fail(401, "请先登录");
        }
        if ("song/share".equals(api)) {
            if (song == null || !Store.text(song, "kind").equals(p.get("songtype"))) {
                return Routes.fail(1, "歌曲不存在");
            }
            int id = song.get("id").getAsInt();
            shares.put(id, shares.containsKey(id) ? shares.get(id) + 1 : 1);
            JsonObject data = new JsonObject();
            data.addProperty("shares", shares.get(id));
            return Routes.ok(data);
        }
        if ("user/createsupportcard".equals(api)) {
            LocalDate today = LocalDate.now();
            if (today.equals(cardDays.get(me))) {
                return Routes.fail(1, "今天已经领过支持卡了");
            }
            cardDays.put(me, today);
            cards.put(me, cards.containsKey(me) ? cards.get(me) + 1 : 1);
            JsonObject data = new JsonObject();
            data.addProperty("count", cards.get(me));
            JsonObject answer = Routes.ok(data);
            answer.addProperty("message", "获得1张支持卡");
            return answer;
        }
        if ("upload/getserver".equals(api)) {
            // UploadDao.getUploadPath: the token, the server and the code UploadThread sends the file parts with
            String name = p.get("fileName");
            if (name == null || name.isEmpty() || Routes.intOf(p.get("fileSize")) <= 0) {
                return Routes.fail(1, "文件无效");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            uploads.put(token, me + "/" + ApiServer.decode(name) + "/" + p.get("fileSize"));
            JsonObject data = new JsonObject();
            data.addProperty("token", token);
            data.addProperty("serverIp", UPLOAD_SERVER);
            data.addProperty("code", String.valueOf(uploads.size()));
            return Routes.ok(data);
        }
        if ("song".equals(api)) {
            // UploadThread.uploadFilesubs: part "chunk" of "chunks" for a token; the last gives the file's path
            String token = p.get("uploadToken");
            int chunk = Routes.intOf(p.get("chunk"));
            int chunks = Routes.intOf(p.get("chunks"));
            int had = parts.containsKey(token) ? parts.get(token) : 0;
            if (!uploads.containsKey(token) || !uploads.get(token).startsWith(me + "/") || chunk != had || chunk >= chunks) {
                return Routes.fail(1, "上传凭证无效");
            }
            parts.put(token, had + 1);
            JsonObject data = new JsonObject();
            if (chunk == chunks - 1) {
                String path = "/song/" + token + "/" + p.get("name");
                files.put(path, token);
                data.addProperty("path", path);
                data.addProperty("process", token);
                data.addProperty("url", "http://" + UPLOAD_SERVER + path);
            }
            return Routes.ok(data);
        }
        if ("song/addsongcloud".equals(api)) {
            // UploadDao.uploadSongData: a whole file of this user's, with its info, becomes the user's song
            String token = files.get(p.get("filepath"));
            String name = p.containsKey("txtName") ? p.get("txtName").trim() : "";
            if (token == null || !uploads.get(token).startsWith(me + "/") || name.isEmpty()) {
                return Routes.fail(1, "歌曲信息无效");
            }
            JsonObject added = new JsonObject();
            synchronized (store) {
                int id = 5001;
                for (int known : store.songs.keySet()) {
                    id = Math.max(id, known + 1);
                }
                added.addProperty("id", id);
                added.addProperty("name", name);
                added.addProperty("kind", String.valueOf(p.get("songtype")));
                added.addProperty("userId", me);
                added.addProperty("url", String.valueOf(p.get("fileurl")));
                added.addProperty("plays", 0);
                added.addProperty("lyrics", p.containsKey("txtGC") ? p.get("txtGC") : "");
                store.songs.put(id, added);
            }
            files.remove(p.get("filepath"));
            JsonObject data = new JsonObject();
            data.addProperty("songid", added.get("id").getAsInt());
            return Routes.ok(data);
        }
        return null;
    }

    /** UmsHelper.fetchSongs (SongParser.parseSongWithUser): the catalogue songs of "id-kind,id-kind...", in that order. */
    private JsonElement songDetails(String ids) {
        JsonArray list = new JsonArray();
        for (String pair : ids == null ? new String[0] : ids.split(",")) {
            String[] idKind = pair.split("-", 2);
            JsonObject song = store.songs.get(Routes.intOf(idKind[0]));
            if (song == null || idKind.length < 2 || !Store.text(song, "kind").equals(idKind[1])) {
                continue;
            }
            JsonObject json = new JsonObject();
            json.addProperty("ID", song.get("id").getAsInt());
            json.addProperty("SN", Store.text(song, "name"));
            json.addProperty("SK", Store.text(song, "kind"));
            JsonObject owner = store.user(song.get("userId").getAsInt());
            JsonObject user = new JsonObject();
            if (owner != null) {
                user.addProperty("ID", owner.get("id").getAsInt());
                user.addProperty("NN", Store.text(owner, "nickname"));
                user.addProperty("I", Store.text(owner, "image"));
            }
            json.addProperty("S", Store.text(user, "NN"));
            json.add("user", user);
            list.add(json);
        }
        return Routes.ok(list);
    }
}
