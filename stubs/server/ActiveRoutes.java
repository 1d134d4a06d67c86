// Stands in for the events server's user-built competitions (subject/api/activity/*: who may start one, the ones started and joined) and the users' activity news counts.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * User-built competitions, read from the catalogue's "selfCompetitions" key: each has an id, a
 * title, a page url, its creator (userId), a status (0 in review .. 4 ended, -1 refused) and the
 * users who joined (partakers). A user may start competitions while fewer than "releaseLimit" of
 * theirs are not ended. "activityNews" holds, per user id, the unread counts of competitions
 * joined, started and crowdfunding (join / release / funding) that the poll (message/tips) reports.
 */
public final class ActiveRoutes {

    private static final Map<Store, ActiveRoutes> OF_STORE = new java.util.IdentityHashMap<Store, ActiveRoutes>();

    private final Store store;
    private final List<JsonObject> competitions = new ArrayList<JsonObject>();
    /** the official competitions ("official"): CompetitionEntity's fields and the users who joined (partakers). */
    private final List<JsonObject> official = new ArrayList<JsonObject>();
    private final int releaseLimit;
    private final JsonObject news;

    private ActiveRoutes(Store store, JsonObject catalogue) {
        this.store = store;
        JsonObject own = catalogue.has("selfCompetitions") ? catalogue.getAsJsonObject("selfCompetitions") : new JsonObject();
        if (own.has("competitions")) {
            for (JsonElement competition : own.getAsJsonArray("competitions")) {
                competitions.add(competition.getAsJsonObject().deepCopy());
            }
        }
        for (JsonElement competition : own.has("official") ? own.getAsJsonArray("official") : new JsonArray()) {
            official.add(competition.getAsJsonObject().deepCopy());
        }
        releaseLimit = own.has("releaseLimit") ? own.get("releaseLimit").getAsInt() : 1;
        news = catalogue.has("activityNews") ? catalogue.getAsJsonObject("activityNews").deepCopy() : new JsonObject();
    }

    /** The competitions of the store's server, read from the catalogue at first use. */
    public static synchronized ActiveRoutes of(Store store) {
        ActiveRoutes routes = OF_STORE.get(store);
        if (routes == null) {
            routes = new ActiveRoutes(store, ApiServer.catalogue());
            OF_STORE.put(store, routes);
        }
        return routes;
    }

    /** The answer for a competition path of a user (0: not signed in), or null when it is none of these. */
    synchronized JsonElement answer(String api, Map<String, String> p, int user) {
        switch (api) {
            case "subject/api/activity/isUserCanReleaseActivity":
                return canRelease(user);
            case "subject/api/activity/getReleaseActivityList":
                return page(matching(p.get("keyWord")), p, "list");
            case "subject/api/activity/getUserReleaseActivityList":
                return user == 0 ? Routes.fail(401, "请先登录") : page(startedBy(user), p, "list");
            case "subject/api/activity/getUserPartakeActivityList":
                return user == 0 ? Routes.fail(401, "请先登录") : partaken(user, p);
            default:
                return null;
        }
    }

    /** The user's unread activity counts (activityJoin, activityRelease, activityFunding) into a poll answer's data. */
    synchronized void addNews(JsonObject data, int user) {
        JsonObject counts = news.has(String.valueOf(user)) ? news.getAsJsonObject(String.valueOf(user)) : new JsonObject();
        data.addProperty("activityJoin", counts.has("join") ? counts.get("join").getAsInt() : 0);
        data.addProperty("activityRelease", counts.has("release") ? counts.get("release").getAsInt() : 0);
        data.addProperty("activityFunding", counts.has("funding") ? counts.get("funding").getAsInt() : 0);
    }

    private JsonElement canRelease(int user) {
        if (user == 0) {
            return Routes.fail(401, "请先登录");
        }
        int running = 0;
        for (JsonObject competition : startedBy(user)) {
            if (competition.get("status").getAsInt() != 4 && competition.get("status").getAsInt() != -1) {
                running++;
            }
        }
        if (running >= releaseLimit) {
            return Routes.fail(2, "你已有" + running + "场比赛在进行中，结束后才能创建新的比赛");
        }
        return Routes.ok(new JsonObject());
    }

    private List<JsonObject> startedBy(int user) {
        List<JsonObject> started = new ArrayList<JsonObject>();
        for (JsonObject competition : competitions) {
            if (competition.get("userId").getAsInt() == user) {
                started.add(competition);
            }
        }
        return started;
    }

    private List<JsonObject> matching(String keyword) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        String key = keyword == null ? "" : ApiServer.decode(keyword).trim().toLowerCase();
        for (JsonObject competition : competitions) {
            if (competition.get("status").getAsInt() > 0 && Store.text(competition, "title").toLowerCase().contains(key)) {
                found.add(competition);
            }
        }
        return found;
    }

    /** A competition as the lists read it (CompetitionEntity, CompetitionSearchEntity). */
    private JsonObject row(JsonObject competition) {
        JsonObject row = new JsonObject();
        JsonObject creator = store.user(competition.get("userId").getAsInt());
        row.addProperty("activity_title", Store.text(competition, "title"));
        row.addProperty("url", Store.text(competition, "url"));
        row.addProperty("nickName", creator == null ? "" : Store.text(creator, "nickname"));
        row.addProperty("userImg", creator == null ? "" : Store.text(creator, "image"));
        row.addProperty("signup_number", competition.has("partakers") ? competition.getAsJsonArray("partakers").size() : 0);
        row.addProperty("status", competition.get("status").getAsInt());
        return row;
    }

    /** One page (pageNum from 1, pagesize rows) of the competitions under the key, with count. */
    private JsonElement page(List<JsonObject> all, Map<String, String> p, String key) {
        int page = Math.max(1, Routes.intOf(p.get("pageNum")));
        int size = Routes.intOf(p.get("pagesize")) <= 0 ? 20 : Routes.intOf(p.get("pagesize"));
        JsonArray rows = new JsonArray();
        for (JsonObject competition : Routes.page(all, page, size)) {
            rows.add(row(competition));
        }
        JsonObject data = new JsonObject();
        data.add(key, rows);
        data.addProperty("count", all.size());
        return Routes.ok(data);
    }

    /** The user-built competitions the user joined (releaseList); no official ones are held here. */
    private JsonElement partaken(int user, Map<String, String> p) {
        List<JsonObject> joined = new ArrayList<JsonObject>();
        for (JsonObject competition : competitions) {
            for (JsonElement partaker : competition.has("partakers") ? competition.getAsJsonArray("partakers") : new JsonArray()) {
                if (partaker.getAsInt() == user) {
                    joined.add(competition);
                }
            }
        }
        JsonObject answer = (JsonObject) page(joined, p, "releaseList");
        // the official competitions the user joined, with how many joined each
        JsonArray officialList = new JsonArray();
        for (JsonObject competition : official) {
            JsonArray partakers = competition.getAsJsonArray("partakers");
            if (partakers.contains(new com.google.gson.JsonPrimitive(user))) {
                JsonObject row = competition.deepCopy();
                row.remove("partakers");
                row.addProperty("join_num", partakers.size());
                officialList.add(row);
            }
        }
        answer.getAsJsonObject("data").add("officialList", officialList);
        return answer;
    }

}
