// Stands in for the live host's barrage calls (api.php action=Barrage: lst, add): the barrages sent in each room and how often each was seen.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The barrages of the live rooms, read from the catalogue's "roomBarrages" key (room id to its
 * barrages: userId, word, hits, time). "Barrage/lst" answers a room's barrages as the barrage rank
 * list reads them (DankuRankParser: data is an object keyed by rank, most hits first, each a flat
 * object with wsingId, roomId, nickName, word, hits, userId, time); "Barrage/add" keeps a new one
 * (its data is the barrage, URL-encoded) with no hits yet.
 */
public final class BarrageRoutes {

    private static final Map<Store, BarrageRoutes> OF_STORE = new java.util.IdentityHashMap<Store, BarrageRoutes>();

    private final Store store;
    private final Map<Integer, List<JsonObject>> rooms = new LinkedHashMap<Integer, List<JsonObject>>();

    private BarrageRoutes(Store store, JsonObject barrages) {
        this.store = store;
        for (Map.Entry<String, JsonElement> room : barrages.entrySet()) {
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (JsonElement barrage : room.getValue().getAsJsonArray()) {
                list.add(barrage.getAsJsonObject().deepCopy());
            }
            rooms.put(Integer.parseInt(room.getKey()), list);
        }
    }

    /** The barrages of the store's server, read from the catalogue at first use. */
    public static synchronized BarrageRoutes of(Store store) {
        BarrageRoutes routes = OF_STORE.get(store);
        if (routes == null) {
            JsonObject catalogue = ApiServer.catalogue();
            routes = new BarrageRoutes(store, catalogue.has("roomBarrages")
            ? catalogue.getAsJsonObject("roomBarrages") : new JsonObject());
            OF_STORE.put(store, routes);
        }
        return routes;
    }

    /** The answer for an api.php call ("action/fun"), or null when it is not a barrage call. */
    synchronized JsonElement answer(String call, Map<String, String> p) {
        int roomId = Routes.intOf(p.get("roomId"));
        switch (call) {
            case "Barrage/lst":
                return list(roomId);
            case "Barrage/add": {
                String word = p.get("data") == null ? "" : ApiServer.decode(p.get("data")).trim();
                if (roomId <= 0 || word.isEmpty()) {
                    return refuse(1, "弹幕不能为空");
                }
                JsonObject barrage = new JsonObject();
                barrage.addProperty("userId", Routes.intOf(p.get("userId")));
                barrage.addProperty("word", word);
                barrage.addProperty("hits", 0);
                barrage.addProperty("time", System.currentTimeMillis() / 1000);
                room(roomId).add(barrage);
                JsonObject answer = new JsonObject();
                answer.addProperty("errcode", 0);
                answer.addProperty("msg", "");
                return answer;
            }
            default:
                return null;
        }
    }

    /** The room's barrages, oldest first (the room connection's chat lines, LiveRoutes.room). */
    synchronized List<JsonObject> barrages(int roomId) {
        return new ArrayList<JsonObject>(room(roomId));
    }

        private List<JsonObject> room(int roomId) {
        List<JsonObject> list = rooms.get(roomId);
        if (list == null) {
            list = new ArrayList<JsonObject>();
            rooms.put(roomId, list);
        }
        return list;
    }

    private JsonObject list(int roomId) {
        List<JsonObject> sorted = new ArrayList<JsonObject>(room(roomId));
        Collections.sort(sorted, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("hits").getAsLong(), a.get("hits").getAsLong());
            }
        });
        JsonObject data = new JsonObject();
        for (int i = 0; i < sorted.size(); i++) {
            JsonObject barrage = sorted.get(i);
            int userId = barrage.get("userId").getAsInt();
            JsonObject user = store.user(userId);
            JsonObject row = new JsonObject();
            row.addProperty("wsingId", String.valueOf(userId));
            row.addProperty("roomId", roomId);
            row.addProperty("nickName", user == null ? "" : Store.text(user, "nickname"));
            row.addProperty("word", barrage.get("word").getAsString());
            row.addProperty("hits", barrage.get("hits").getAsLong());
            row.addProperty("userId", userId);
            row.addProperty("time", barrage.get("time").getAsLong());
            data.add(String.valueOf(i + 1), row);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("errcode", 0);
        answer.addProperty("msg", "");
        // as the live host (PHP) writes it: a room without barrages has an empty array, not an object
        answer.add("data", data.size() == 0 ? new com.google.gson.JsonArray() : data);
        return answer;
    }

    private static JsonObject refuse(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errcode", code);
        answer.addProperty("msg", message);
        return answer;
    }

}
