// Stands in for the app's song download server (songdownload/getPermission, newGetPermission and download), in the shapes DownloadPresenter, NetDownloadControler and NetPlayController.parseQualityFile read.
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
