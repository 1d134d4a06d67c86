// Stands in for the app's MV list server (mv/list, SongApi.requestMvList read by MvFarmListRequest): the catalogue's "mvs" key, one page of them in the asked order, in the shape the parser reads.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The MVs (MVDetailEntity's keys: id, title, cover_url, duration, play, user_name, create_time,
 * plus category and recommend for the list). mv/list answers data.list with one page: loadType
 * is the category (0 all), sortType 1 newest first, 2 most played first, 3 the recommended ones in
 * catalogue order; pageIndex counts from 1, pageSize items a page; data.count is the total.
 */
public final class MvRoutes {

    private static final Map<Store, MvRoutes> OF_STORE = new java.util.IdentityHashMap<Store, MvRoutes>();

    private final List<JsonObject> mvs = new ArrayList<JsonObject>();

    private MvRoutes(JsonArray list) {
        for (JsonElement mv : list) {
            mvs.add(mv.getAsJsonObject());
        }
    }

    /** The MV part of the store's server, read from the catalogue at first use. */
    public static synchronized MvRoutes of(Store store) {
        MvRoutes routes = OF_STORE.get(store);
        if (routes == null) {
            JsonObject catalogue = ApiServer.catalogue();
            routes = new MvRoutes(catalogue.has("mvs") ? catalogue.getAsJsonArray("mvs") : new JsonArray());
            OF_STORE.put(store, routes);
        }
        return routes;
    }

    /** The answer for the api path, or null for a path this part does not know. */
    JsonElement answer(String api, Map<String, String> p) {
        if ("mv/list".equals(api)) {
            return list(p);
        }
        return null;
    }

    private synchronized JsonElement list(Map<String, String> p) {
        int category = Routes.intOf(p.get("loadType"));
        int sort = Routes.intOf(p.get("sortType"));
        int size = Math.max(1, Routes.intOf(p.get("pageSize")));
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject mv : mvs) {
            if (category != 0 && Routes.intOf(mv.get("category").getAsString()) != category) {
                continue;
            }
            if (sort == 3 && !(mv.has("recommend") && mv.get("recommend").getAsInt() == 1)) {
                continue;
            }
            found.add(mv);
        }
        if (sort == 1) {
            found.sort(Comparator.comparing((JsonObject mv) -> mv.get("create_time").getAsString()).reversed());
        } else if (sort == 2) {
            found.sort(Comparator.comparingLong((JsonObject mv) -> mv.get("play").getAsLong()).reversed());
        }
        JsonArray page = new JsonArray();
        for (JsonObject mv : Routes.page(found, Math.max(1, Routes.intOf(p.get("pageIndex"))), size)) {
            page.add(mv);
        }
        JsonObject data = new JsonObject();
        data.add("list", page);
        data.addProperty("count", found.size());
        return Routes.ok(data);
    }

}
