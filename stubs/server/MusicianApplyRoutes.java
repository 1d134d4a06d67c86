package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The musician application that live_audio.net.LiveRuleRequest reads (ApplyMusicianActivity):
 * user/checkMusician answers data {tips, status, rule[{text, value}]} and user/musician the
 * user's application status at the top level. Status: 0 applying, 1 musician, -1 rejected,
 * -2 deleted, 2 never applied. Read from the catalogue's "musicianApply" at first use.
 */
public final class MusicianApplyRoutes {
    private static final Map<Store, MusicianApplyRoutes> OF_STORE = new IdentityHashMap<Store, MusicianApplyRoutes>();

    private final JsonObject apply;

    private MusicianApplyRoutes(JsonObject apply) {
        this.apply = apply;
    }

    public static synchronized MusicianApplyRoutes of(Store store) {
        MusicianApplyRoutes routes = OF_STORE.get(store);
        if (routes == null) {
            JsonObject catalogue = ApiServer.catalogue();
            routes = new MusicianApplyRoutes(catalogue.has("musicianApply") ? catalogue.getAsJsonObject("musicianApply") : new JsonObject());
            OF_STORE.put(store, routes);
        }
        return routes;
    }

    /** The answer for the api path, or null for a path this part does not know. */
    JsonElement answer(String api, Map<String, String> p, int user) {
        if (user == 0) {
            return Routes.fail(401, "请先登录");
        }
        switch (api) {
            case "user/checkMusician": {
                JsonObject data = new JsonObject();
                data.addProperty("tips", apply.has("tips") ? apply.get("tips").getAsString() : "");
                data.addProperty("status", status(user));
                data.add("rule", apply.has("rule") ? apply.getAsJsonArray("rule") : new JsonArray());
                return Routes.ok(data);
            }
            case "user/musician": {
                // the status query sits at the top level, where LiveRuleRequest reads it
                JsonObject answer = Routes.ok(new JsonObject());
                answer.addProperty("status", status(user));
                return answer;
            }
            default:
                return null;
        }
    }

    private int status(int user) {
        JsonObject status = apply.has("status") ? apply.getAsJsonObject("status") : new JsonObject();
        return status.has(String.valueOf(user)) ? status.get(String.valueOf(user)).getAsInt() : 2;
    }
}
