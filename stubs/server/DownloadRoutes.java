// Stands in for the app's song download server (songdownload/getPermission, newGetPermission and download), in the shapes DownloadPresenter, NetDownloadControler and NetPlayController.parseQualityFile read, and for the song files at the addresses it hands out.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * A signed-in user may download any song of the catalogue: the answer is a success with code 1008
 * (the code DownloadPresenter and NetDownloadControler take as "granted, here are the addresses")
 * and data the song's quality file: songid, songtype and the catalogue's address as the standard
 * quality (lqurl, lqext from the address, lqsize 0 as the catalogue gives no size). songtype is
 * sent as a code (1 yc, 2 fc, 3 bz; SongDownloadApi) or as the kind itself (NetDownloadControler);
 * a song of another kind is unknown.
 */
public final class DownloadRoutes {

    private static final Map<Store, DownloadRoutes> OF_STORE = new java.util.IdentityHashMap<Store, DownloadRoutes>();
    private static final String[] KINDS = {"yc", "fc", "bz"};

    private final Store store;

    private DownloadRoutes(Store store) {
        this.store = store;
    }

    public static synchronized DownloadRoutes of(Store store) {
        DownloadRoutes routes = OF_STORE.get(store);
        if (routes == null) {
            routes = new DownloadRoutes(store);
            OF_STORE.put(store, routes);
        }
        return routes;
    }

    /** The answer for a download path, or null for a path it does not know. me: the signed-in user, or 0. */
    synchronized JsonElement answer(String api, Map<String, String> p, int me) {
        if (me == 0) {
            return Routes.fail(401, "请先登录");
        }
        JsonObject song = store.songs.get(Routes.intOf(p.get("songid")));
        String kind = p.get("songtype");
        int code = Routes.intOf(kind);
        if (code >= 1 && code <= KINDS.length) {
            kind = KINDS[code - 1];
        }
        if (song == null || !Store.text(song, "kind").equals(kind)) {
            return Routes.fail(1, "歌曲不存在");
        }
        JsonObject answer = Routes.ok(qualityFile(song));
        answer.addProperty("code", 1008);
        return answer;
    }

    /**
     * The audio file at a catalogue song's address (its "url", which the quality file hands out),
     * or null for an address no song has: a second of silent MPEG-1 layer III frames (128 kbps,
     * 44.1 kHz, 417 bytes each) with an ID3v1 tag naming the song and its singer.
     */
    synchronized byte[] songFile(String address) {
        for (JsonObject song : store.songs.values()) {
            if (Store.text(song, "url").equals(address)) {
                byte[] file = new byte[38 * 417 + 128];
                for (int frame = 0; frame < 38; frame++) {
                    file[frame * 417] = (byte) 0xFF;
                    file[frame * 417 + 1] = (byte) 0xFB;
                    file[frame * 417 + 2] = (byte) 0x90;
                }
                int tag = 38 * 417;
                JsonObject singer = store.user(song.get("userId").getAsInt());
                putText(file, tag, "TAG", 3);
                putText(file, tag + 3, Store.text(song, "name"), 30);
                putText(file, tag + 33, singer == null ? "" : Store.text(singer, "nickname"), 30);
                return file;
            }
        }
        return null;
    }

    private static void putText(byte[] into, int at, String text, int room) {
        byte[] bytes = text.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        System.arraycopy(bytes, 0, into, at, Math.min(room, bytes.length));
    }

    /** The song's quality file (NetPlayController.parseQualityFile): its catalogue address as the standard quality. */
    static JsonObject qualityFile(JsonObject song) {
        String url = Store.text(song, "url");
        JsonObject data = new JsonObject();
        data.addProperty("songid", song.get("id").getAsInt());
        data.addProperty("songtype", Store.text(song, "kind"));
        data.addProperty("lqurl", url);
        data.addProperty("lqext", url.substring(url.lastIndexOf('.') + 1));
        data.addProperty("lqsize", 0);
        return data;
    }
}
