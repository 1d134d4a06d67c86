// Stands in for the live server's anchor side: an audio room's start settings, covers, rooms made and trailers, the accompaniment library, and the rooms' red envelopes.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The anchor's side of the live server, read from the catalogue's "live" key ("accompaniments",
 * "envelopeRule"). A live call names its user by uid or userId and proves it with token, the
 * user's sign. Each anchor's last topic, cover and mic-link choice, the trailers (one a user), the
 * covers uploaded, the accompaniment durations reported and the envelopes sent (paid from the gold
 * beans of LiveRoutes' wallets) are kept in memory. Answers carry errcode 0 / msg as the live
 * presenters read them.
 */
public final class LiveAnchorRoutes {

    private static final Map<Store, LiveAnchorRoutes> OF_STORE = new java.util.IdentityHashMap<Store, LiveAnchorRoutes>();

    private final Store store;
    private final List<JsonObject> accompaniments = new ArrayList<JsonObject>();
    private final JsonObject envelopeRule;
    /** user id to the last setting of the user's room: {topic, imgPath, talkStatus, talkFees}. */
    private final Map<Integer, JsonObject> settings = new LinkedHashMap<Integer, JsonObject>();
    /** user id to the user's trailer {id, startTime, endTime, isNow}. */
    private final Map<Integer, JsonObject> trailers = new LinkedHashMap<Integer, JsonObject>();
    /** envelope id to {ownerId, roomId, starId, coin, num, title, time, robbed: [{userId, coin}]}. */
    private final Map<String, JsonObject> envelopes = new LinkedHashMap<String, JsonObject>();
    private int nextId = 1;

    private LiveAnchorRoutes(Store store, JsonObject live) {
        this.store = store;
        if (live.has("accompaniments")) {
            for (JsonElement song : live.getAsJsonArray("accompaniments")) {
                accompaniments.add(song.getAsJsonObject().deepCopy());
            }
        }
        envelopeRule = live.has("envelopeRule") ? live.getAsJsonObject("envelopeRule") : new JsonObject();
    }

    /** The anchor side of the store's server, read from the catalogue at first use. */
    public static synchronized LiveAnchorRoutes of(Store store) {
        LiveAnchorRoutes routes = OF_STORE.get(store);
        if (routes == null) {
            JsonObject catalogue = ApiServer.catalogue();
            routes = new LiveAnchorRoutes(store, catalogue.has("live") ? catalogue.getAsJsonObject("live") : new JsonObject());
            OF_STORE.put(store, routes);
        }
        return routes;
    }

    // ---- what tests may read: the server's state ----

    /** The envelopes sent so far, by id. */
    public synchronized Map<String, JsonObject> envelopes() {
        return new LinkedHashMap<String, JsonObject>(envelopes);
    }

    /** The user's trailer now, or null. */
    public synchronized JsonObject trailer(int userId) {
        return trailers.get(userId);
    }

    // ---- answers ----

    /** The answer for an anchor path, or null when it is none of these. */
    synchronized JsonElement answer(String api, Map<String, String> p) {
        switch (api) {
            case "live/room/setting":
                return setting(p);
            case "live/room/uploadCover":
                return uploadCover(p);
            case "live/room/create":
                return createRoom(p);
            case "live/trailer/publish":
                return publishTrailer(p);
            case "live/trailer/delete":
                return deleteTrailer(p);
            case "live/accompaniment/search":
                return searchAccompaniments(p);
            case "live/accompaniment/url":
                return accompanimentUrl(p.get("key"));
            case "live/accompaniment/duration":
                return accompanimentDuration(p);
            case "live/envelopes/rule":
                return ok(envelopeRule);
            case "live/envelopes/send":
                return sendEnvelope(p);
            case "live/envelopes/detail":
                return envelopeDetail(p);
            default:
                return null;
        }
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject answer = Routes.ok(data);
        answer.addProperty("errcode", 0);
        answer.addProperty("msg", "");
        return answer;
    }

    private static JsonObject refuse(int code, String message) {
        JsonObject answer = Routes.fail(code, message);
        answer.addProperty("errcode", code);
        answer.addProperty("msg", message);
        return answer;
    }

    /** The user the call is made for (uid or userId), when its token is that user's sign; else 0. */
    private int user(Map<String, String> p) {
        int claimed = Routes.intOf(p.containsKey("uid") ? p.get("uid") : p.get("userId"));
        int signed = store.userOf(p.get("token"));
        if (signed == 0 && p.get("token") != null) {
            signed = store.userOf(ApiServer.decode(p.get("token")));
        }
        return signed != 0 && signed == claimed ? signed : 0;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The anchor's room setting: the last topic and cover, the mic-link fees, the trailer. */
    private JsonElement setting(Map<String, String> p) {
        int user = user(p);
        if (user == 0) {
            return refuse(401, "请先登录");
        }
        JsonObject last = settings.get(user);
        JsonObject data = new JsonObject();
        data.addProperty("topic", last == null ? "" : last.get("topic").getAsString());
        data.addProperty("imgPath", last == null ? "" : last.get("imgPath").getAsString());
        data.addProperty("talkStatus", last == null ? 0 : last.get("talkStatus").getAsInt());
        data.addProperty("talkFees", last == null ? "0" : last.get("talkFees").getAsString());
        data.addProperty("talkSwitch", envelopeRule.has("talkSwitch") ? envelopeRule.get("talkSwitch").getAsInt() : 1);
        JsonObject fees = new JsonObject();
        for (String fee : new String[]{"0", "10", "50"}) {
            fees.addProperty(fee, "0".equals(fee) ? "免费" : fee + "金豆/分钟");
        }
        data.add("talkFeeList", fees);
        JsonArray trailer = new JsonArray();
        JsonObject mine = trailers.get(user);
        if (mine != null) {
            JsonObject shown = mine.deepCopy();
            long start = shown.get("startTime").getAsLong();
            shown.addProperty("isNow", start <= now() && now() < shown.get("endTime").getAsLong() ? 1 : 0);
            trailer.add(shown);
        }
        data.add("trailer", trailer);
        data.addProperty("beforeTips", "");
        data.addProperty("afterTips", "");
        data.addProperty("systemtime", now());
        return ok(data);
    }

    /** A cover upload: the address the cover is kept under, made from the uploaded file's name. */
    private JsonElement uploadCover(Map<String, String> p) {
        String name = p.get("file.filename");
        if (name == null || name.isEmpty()) {
            return refuse(1, "请选择一个封面");
        }
        JsonObject data = new JsonObject();
        data.addProperty("imgPath", "http://img.example/live/cover/" + (nextId++) + "_" + name);
        return ok(data);
    }

    private JsonObject remember(int user, Map<String, String> p) {
        JsonObject setting = new JsonObject();
        setting.addProperty("topic", p.get("topic"));
        setting.addProperty("imgPath", p.get("imgPath"));
        setting.addProperty("talkStatus", Routes.intOf(p.get("talkStatus")));
        setting.addProperty("talkFees", p.get("talkFee") == null ? "0" : p.get("talkFee"));
        settings.put(user, setting);
        return setting;
    }

    private static String formError(Map<String, String> p) {
        String topic = p.get("topic") == null ? "" : p.get("topic").trim();
        if (topic.isEmpty()) {
            return "请输入本期的话题";
        }
        if (topic.length() > 30) {
            return "话题不能超过30个字";
        }
        return p.get("imgPath") == null || p.get("imgPath").isEmpty() ? "请选择一个封面" : null;
    }

    /** Opens an audio room (type 5) for the anchor, live now, under the topic and cover sent. */
    private JsonElement createRoom(Map<String, String> p) {
        int user = user(p);
        if (user == 0) {
            return refuse(401, "请先登录");
        }
        String error = formError(p);
        if (error != null) {
            return refuse(1, error);
        }
        remember(user, p);
        JsonObject anchor = store.user(user);
        JsonObject room = new JsonObject();
        room.addProperty("roomType", "5");
        room.addProperty("userId", String.valueOf(user));
        room.addProperty("anchorId", user);
        room.addProperty("nickName", anchor == null ? "" : Store.text(anchor, "nickname"));
        room.addProperty("userLogo", p.get("imgPath"));
        room.addProperty("roomTitle", p.get("topic").trim());
        room.addProperty("status", 1);
        room.addProperty("mode", 1);
        room.addProperty("talkStatus", Routes.intOf(p.get("talkStatus")));
        int roomId = LiveRoutes.of(store).open(room);
        trailers.remove(user);
        JsonObject data = new JsonObject();
        data.addProperty("roomId", roomId);
        return ok(data);
    }

    /** The anchor's one trailer: a new one, or the one named by trailerId moved to other times. */
    private JsonElement publishTrailer(Map<String, String> p) {
        int user = user(p);
        if (user == 0) {
            return refuse(401, "请先登录");
        }
        long start = Routes.intOf(p.get("startTime"));
        long end = Routes.intOf(p.get("endTime"));
        JsonObject mine = trailers.get(user);
        String id = p.get("trailerId");
        boolean moving = mine != null && mine.get("id").getAsString().equals(id);
        if (mine != null && !moving) {
            return refuse(1, "您已经发布一条预告，不能太贪心哦！");
        }
        if (start <= now() || end <= start) {
            return refuse(1, "预告时间有误");
        }
        if (!"1".equals(p.get("unchanged"))) {
            String error = formError(p);
            if (error != null) {
                return refuse(1, error);
            }
            remember(user, p);
        }
        JsonObject trailer = new JsonObject();
        trailer.addProperty("id", moving ? id : "t" + (nextId++));
        trailer.addProperty("startTime", start);
        trailer.addProperty("endTime", end);
        trailer.addProperty("isNow", 0);
        trailers.put(user, trailer);
        JsonObject answer = ok(trailer);
        answer.addProperty("msg", "发布成功");
        return answer;
    }

    private JsonElement deleteTrailer(Map<String, String> p) {
        int user = user(p);
        if (user == 0) {
            return refuse(401, "请先登录");
        }
        JsonObject mine = trailers.get(user);
        if (mine == null || !mine.get("id").getAsString().equals(p.get("trailerId"))) {
            return refuse(1, "预告不存在");
        }
        trailers.remove(user);
        return ok(new JsonObject());
    }

    /** The accompaniments whose name or singer holds the keyword, a page of them (pages from 1). */
    private JsonElement searchAccompaniments(Map<String, String> p) {
        String keyword = p.get("keyword") == null ? "" : p.get("keyword").trim().toLowerCase(Locale.ROOT);
        int page = Math.max(1, Routes.intOf(p.get("page")));
        int size = Routes.intOf(p.get("pageSize")) > 0 ? Routes.intOf(p.get("pageSize")) : 20;
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject song : accompaniments) {
            if (!keyword.isEmpty() && (Store.text(song, "fileName").toLowerCase(Locale.ROOT).contains(keyword)
                    || Store.text(song, "singerName").toLowerCase(Locale.ROOT).contains(keyword))) {
                found.add(song);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject song : Routes.page(found, page, size)) {
            JsonObject row = new JsonObject();
            for (String key : new String[]{"hashKey", "fileName", "singerName", "albumURL", "fileSize"}) {
                row.add(key, song.get(key));
            }
            list.add(row);
        }
        JsonObject answer = ok(list);
        answer.addProperty("total", found.size());
        return answer;
    }

    private JsonObject accompaniment(String key) {
        for (JsonObject song : accompaniments) {
            if (Store.text(song, "hashKey").equals(key)) {
                return song;
            }
        }
        return null;
    }

    private JsonElement accompanimentUrl(String key) {
        JsonObject song = accompaniment(key);
        if (song == null) {
            return refuse(1, "伴奏不存在");
        }
        JsonObject answer = ok(new JsonObject());
        answer.addProperty("url", Store.text(song, "url"));
        answer.addProperty("extName", Store.text(song, "extName"));
        return answer;
    }

    /** The play length (ms) of an accompaniment, as the app measured it once downloaded. */
    private JsonElement accompanimentDuration(Map<String, String> p) {
        JsonObject song = accompaniment(p.get("key"));
        int length = Routes.intOf(p.get("timeLength"));
        if (song == null || length <= 0) {
            return refuse(1, "参数有误");
        }
        song.addProperty("timeLength", length);
        return ok(new JsonObject());
    }

    private double rule(String name) {
        return envelopeRule.has(name) ? envelopeRule.get(name).getAsDouble() : 0;
    }

    /** An envelope of coin gold beans in num parts, checked against the rule and paid from the gold beans. */
    private JsonElement sendEnvelope(Map<String, String> p) {
        int user = user(p);
        if (user == 0) {
            return refuse(401, "请先登录");
        }
        double coin;
        try {
            coin = Double.parseDouble(p.get("coin"));
        } catch (RuntimeException e) {
            coin = 0;
        }
        int num = Routes.intOf(p.get("num"));
        if (num <= 0 || num > rule("maxNum")) {
            return refuse(1, "红包个数有误");
        }
        if (coin < rule("minTotal") || coin / num > rule("maxTotal") || coin / num < rule("minCoin")) {
            return refuse(1, "红包金额有误");
        }
        if (!LiveRoutes.of(store).spendGold(user, coin)) {
            return refuse(-1, "金豆余额不足");
        }
        String id = "e" + (nextId++);
        JsonObject envelope = new JsonObject();
        envelope.addProperty("ownerId", String.valueOf(user));
        envelope.addProperty("roomId", p.get("roomId"));
        envelope.addProperty("starId", p.get("starId"));
        envelope.addProperty("coin", coin);
        envelope.addProperty("num", num);
        envelope.addProperty("title", p.get("title") == null ? "" : p.get("title"));
        envelope.addProperty("time", now());
        envelope.add("robbed", new JsonArray());
        envelopes.put(id, envelope);
        JsonObject data = new JsonObject();
        data.addProperty("envelopesId", id);
        return ok(data);
    }

    /** An envelope as its detail page reads it: its sender, what is taken of it, by whom, and the asker's share. */
    private JsonElement envelopeDetail(Map<String, String> p) {
        int user = user(p);
        if (user == 0) {
            return refuse(401, "请先登录");
        }
        JsonObject envelope = envelopes.get(p.get("envelopesId"));
        if (envelope == null) {
            return refuse(1, "红包不存在");
        }
        JsonObject owner = store.user(envelope.get("ownerId").getAsInt());
        JsonArray robbed = envelope.getAsJsonArray("robbed");
        JsonObject answer = ok(new JsonObject());
        answer.remove("data");
        String mine = null;
        double taken = 0;
        JsonArray list = new JsonArray();
        for (JsonElement share : robbed) {
            JsonObject row = share.getAsJsonObject();
            JsonObject taker = store.user(row.get("userId").getAsInt());
            taken += row.get("coin").getAsDouble();
            if (row.get("userId").getAsInt() == user) {
                mine = row.get("coin").getAsString();
            }
            JsonObject item = new JsonObject();
            item.addProperty("nickName", taker == null ? "" : Store.text(taker, "nickname"));
            item.addProperty("userLogo", taker == null ? "" : Store.text(taker, "image"));
            item.addProperty("coin", row.get("coin").getAsString());
            list.add(item);
        }
        int num = envelope.get("num").getAsInt();
        answer.addProperty("hasRobbed", mine == null ? 0 : 1);
        answer.addProperty("robbedCoin", mine == null ? "0" : mine);
        answer.addProperty("coin", envelope.get("coin").getAsString());
        answer.addProperty("nickName", owner == null ? "" : Store.text(owner, "nickname"));
        answer.addProperty("userLogo", owner == null ? "" : Store.text(owner, "image"));
        answer.addProperty("title", envelope.get("title").getAsString());
        answer.addProperty("status", robbed.size() >= num ? 1 : 0);
        answer.addProperty("ownerId", envelope.get("ownerId").getAsString());
        answer.addProperty("num", num);
        answer.addProperty("process", "已领取" + robbed.size() + "/" + num + "个，共" + taken + "/" + envelope.get("coin").getAsString() + "金豆");
        answer.addProperty("tips", "");
        answer.add("list", list);
        return answer;
    }
}
