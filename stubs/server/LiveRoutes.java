// Stands in for the app's live server: its rooms, wallets, gift store and song ranking, in the shapes the live screens' parsers read.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The live part of the server, read from the catalogue's "live" key: rooms (live/room/*, and the
 * live host's api.php Room and Flower actions), the users' live wallets (gold beans and beans; 1
 * gold bean is 1000 beans), the gift store's tabs, and the live song ranking with its gifts, paid
 * from the gold beans. What the app sends (gifts given, after the catalogue's "given", tickets
 * bought, flowers, who is in which room) is kept in memory; the event room's connection is
 * answered here too ({@link #room}). The live answers carry errcode 0 / msg as the live parsers read them.
 */
public final class LiveRoutes {

    private static final Map<Store, LiveRoutes> OF_STORE = new java.util.IdentityHashMap<Store, LiveRoutes>();

    private final Store store;
    private final Map<Integer, JsonObject> rooms = new LinkedHashMap<Integer, JsonObject>();
    /** user id to {gold, beans}. */
    private final Map<Integer, JsonObject> wallets = new LinkedHashMap<Integer, JsonObject>();
    private final JsonArray giftTabs;
    private final Map<String, JsonObject> rankGifts = new LinkedHashMap<String, JsonObject>();
    /** the song ranking's rows, one a song. */
    private final List<JsonObject> songRank = new ArrayList<JsonObject>();
    /** the contribution ranking's rows, one a giver. */
    private final List<JsonObject> devoteRank = new ArrayList<JsonObject>();
    private final String rankDescription;
    /** the gifts given in rooms and to songs, oldest first: {roomId|songId, fromUserId, toUserId, giftId, count}. */
    private final List<JsonObject> given = new ArrayList<JsonObject>();
    /** "roomId:userId" of the tickets bought. */
    private final Set<String> tickets = new LinkedHashSet<String>();
    /** room id to the users now in it. */
    private final Map<Integer, Set<Integer>> audience = new LinkedHashMap<Integer, Set<Integer>>();
    /** the usage events posted to the log server (log.example/events), oldest first. */
    private final List<Map<String, String>> events = new ArrayList<Map<String, String>>();
    /** The live host's room message port (RoomConnection.port), which ApiServer's SOCKS tunnel hands here. */
    static final int ROOM_PORT = 8090;
    /** room id to the room connections open in it: each its writer and its user (0 signed out). */
    private final Map<Integer, Map<Writer, Integer>> connections = new LinkedHashMap<Integer, Map<Writer, Integer>>();

    private LiveRoutes(Store store, JsonObject live) {
        this.store = store;
        for (JsonElement room : array(live, "rooms")) {
            rooms.put(room.getAsJsonObject().get("roomId").getAsInt(), room.getAsJsonObject());
        }
        for (JsonElement wallet : array(live, "wallets")) {
            JsonObject object = wallet.getAsJsonObject();
            wallets.put(object.get("userId").getAsInt(), object);
        }
        giftTabs = array(live, "giftTabs");
        for (JsonElement gift : array(live, "rankGifts")) {
            rankGifts.put(gift.getAsJsonObject().get("id").getAsString(), gift.getAsJsonObject());
        }
        for (JsonElement row : array(live, "songRank")) {
            songRank.add(row.getAsJsonObject());
        }
        for (JsonElement row : array(live, "devoteRank")) {
            devoteRank.add(row.getAsJsonObject());
        }
        rankDescription = live.has("rankDescription") ? live.get("rankDescription").getAsString() : "";
        for (JsonElement record : array(live, "given")) {
            given.add(record.getAsJsonObject().deepCopy());
        }
    }

    /** The live part of the store's server, read from the catalogue at first use. */
    public static synchronized LiveRoutes of(Store store) {
        LiveRoutes live = OF_STORE.get(store);
        if (live == null) {
            JsonObject catalogue = ApiServer.catalogue();
            live = new LiveRoutes(store, catalogue.has("live") ? catalogue.getAsJsonObject("live") : new JsonObject());
            OF_STORE.put(store, live);
        }
        return live;
    }

    private static JsonArray array(JsonObject object, String name) {
        return object.has(name) ? object.getAsJsonArray(name) : new JsonArray();
    }

    // ---- what tests may read: the server's state ----

    /** The gifts given so far, oldest first. */
    public synchronized List<JsonObject> given() {
        return new ArrayList<JsonObject>(given);
    }

    /** Whether the user follows the other user now. */
    public boolean follows(int userId, int otherId) {
        return store.followed(userId).contains(otherId);
    }

    /** The user's gold beans now. */
    public synchronized double gold(int userId) {
        return wallet(userId).get("gold").getAsDouble();
    }

    /** The usage events the log server received, oldest first: each the form the app posted. */
    public synchronized List<Map<String, String>> events() {
        return new ArrayList<Map<String, String>>(events);
    }

    // ---- answers ----

    /** The answer for a live path, or null when it is none of these. */
    synchronized JsonElement answer(String api, Map<String, String> p, int user) {
        switch (api) {
            case "live/room/info":
                return roomInfo(p.get("roomId"));
            case "live/room/setting":
                // the anchor's own setting (AudioSettingPresenter) names no room
                return p.containsKey("roomId") ? roomSetting(p.get("roomId"), user) : LiveAnchorRoutes.of(store).answer(api, p);
            case "live/room/paystatus":
                return payStatus(p.get("roomId"), user);
            case "live/room/buy":
                return buyTicket(p.get("roomId"), user);
            case "live/wallet":
                return user == 0 ? refuse(401, "请先登录") : ok(walletJson(user));
            case "live/gift/list":
                return giftList();
            case "live/gift/send":
                return giftSend(p, user);
            case "wealth/show":
            case "user/coin":
                return coins(user);
            case "live/rank/song":
                return songRanking();
            case "live/rank/devote":
                return ranking(devoteRank);
            case "live/rank/gifts":
                return rankGiftList(p);
            case "live/rank/gift/send":
                return rankGiftSend(p, user);
            case "follow/status":
                return followStatus(p.get("userids"), user);
            case "api.php":
                return liveHost(p, user);
            default:
                return null;
        }
    }

    private JsonObject ok(JsonElement data) {
        JsonObject answer = Routes.ok(data);
        answer.addProperty("errcode", 0);
        answer.addProperty("msg", "");
        return answer;
    }

    private JsonObject refuse(int code, String message) {
        JsonObject answer = Routes.fail(code, message);
        answer.addProperty("errcode", code);
        return answer;
    }

    /** Opens a room (an anchor's, made by LiveAnchorRoutes) under the next free id, and gives that id. */
    synchronized int open(JsonObject room) {
        int roomId = rooms.isEmpty() ? 1 : Collections.max(rooms.keySet()) + 1;
        room.addProperty("roomId", roomId);
        rooms.put(roomId, room);
        return roomId;
    }

    private JsonObject room(String roomId) {
        try {
            return roomId == null ? null : rooms.get(Integer.parseInt(roomId.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private JsonElement roomInfo(String roomId) {
        JsonObject room = room(roomId);
        return room == null ? refuse(1, "房间不存在") : ok(room);
    }

    /** The room's mode for the user: a ticketed room (a price) plays (its mode) only for a ticket bought, else 0. */
    private JsonElement roomSetting(String roomId, int user) {
        JsonObject room = room(roomId);
        if (room == null) {
            return refuse(1, "房间不存在");
        }
        JsonObject data = new JsonObject();
        boolean open = price(room) == 0 || tickets.contains(room.get("roomId").getAsInt() + ":" + user);
        data.addProperty("mode", !open ? 0 : room.has("mode") ? room.get("mode").getAsInt() : 1);
        return ok(data);
    }

    private int price(JsonObject room) {
        return room.has("teachMoney") ? room.get("teachMoney").getAsInt() : 0;
    }

    private JsonElement payStatus(String roomId, int user) {
        JsonObject room = room(roomId);
        if (room == null || user == 0) {
            return refuse(room == null ? 1 : 401, room == null ? "房间不存在" : "请先登录");
        }
        JsonObject data = new JsonObject();
        data.addProperty("paid", tickets.contains(room.get("roomId").getAsInt() + ":" + user) ? 1 : 0);
        data.addProperty("free", price(room) == 0 ? 1 : 0);
        return ok(data);
    }

    /** A ticket is paid from the gold beans. */
    private JsonElement buyTicket(String roomId, int user) {
        JsonObject room = room(roomId);
        if (room == null || user == 0) {
            return refuse(room == null ? 1 : 401, room == null ? "房间不存在" : "请先登录");
        }
        JsonObject wallet = wallet(user);
        double gold = wallet.get("gold").getAsDouble();
        if (gold < price(room)) {
            return refuse(-1, "金豆余额不足");
        }
        wallet.addProperty("gold", gold - price(room));
        tickets.add(room.get("roomId").getAsInt() + ":" + user);
        return ok(new JsonObject());
    }

    /** The gifts given to the user (room and song gifts): {gifts counted, givers}, for the gift wall. */
    synchronized int[] received(int user) {
        int gifts = 0;
        Set<String> givers = new LinkedHashSet<String>();
        for (JsonObject record : given) {
            if (record.has("toUserId") && String.valueOf(user).equals(record.get("toUserId").getAsString())) {
                gifts += record.has("count") ? record.get("count").getAsInt() : 1;
                givers.add(record.get("fromUserId").getAsString());
            }
        }
        return new int[]{gifts, givers.size()};
    }

    /** Takes the amount from the user's gold beans (金豆), or nothing and false when they are too few. */
    synchronized boolean spendGold(int user, double amount) {
        JsonObject wallet = wallet(user);
        double gold = wallet.get("gold").getAsDouble();
        if (gold < amount) {
            return false;
        }
        wallet.addProperty("gold", gold - amount);
        return true;
    }

    /** The user's beans (豆豆), which the sign-in calendar's make-up checks against. */
    synchronized long beans(int user) {
        return wallet(user).get("beans").getAsLong();
    }

    /** Exchanges gold beans (金豆) for beans (豆豆), 1000 to one, or nothing and false when the gold is too little (wealth/change). */
    synchronized boolean goldToBeans(int user, int gold) {
        if (gold <= 0 || !spendGold(user, gold)) {
            return false;
        }
        wallet(user).addProperty("beans", beans(user) + 1000L * gold);
        return true;
    }

    /** Takes the amount from the user's beans (豆豆), or nothing and false when they are too few (a make-up sign-in). */
    synchronized boolean spendBeans(int user, long amount) {
        long beans = beans(user);
        if (beans < amount) {
            return false;
        }
        wallet(user).addProperty("beans", beans - amount);
        return true;
    }

    private JsonObject wallet(int user) {
        JsonObject wallet = wallets.get(user);
        if (wallet == null) {
            wallet = new JsonObject();
            wallet.addProperty("userId", user);
            wallet.addProperty("gold", 0);
            wallet.addProperty("beans", 0);
            wallets.put(user, wallet);
        }
        return wallet;
    }

    private JsonObject walletJson(int user) {
        JsonObject wallet = wallet(user);
        JsonObject data = new JsonObject();
        data.addProperty("gold", wallet.get("gold").getAsDouble());
        data.addProperty("beans", wallet.get("beans").getAsLong());
        return data;
    }

    private JsonElement giftList() {
        JsonObject answer = ok(new JsonObject());
        answer.add("tabs", giftTabs);
        return answer;
    }

    private JsonObject storeGift(String giftId) {
        for (JsonElement tab : giftTabs) {
            for (JsonElement gift : array(tab.getAsJsonObject(), "gifts")) {
                if (gift.getAsJsonObject().get("id").getAsString().equals(giftId)) {
                    return gift.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /**
     * A gift of the store: "金豆" is paid from the gold beans, "豆豆" from the beans, gold beans
     * changed at 1000 beans each when the beans run short; "个" gifts come from a package the
     * user holds, and no user holds any here.
     */
    private JsonElement giftSend(Map<String, String> p, int user) {
        if (user == 0) {
            return refuse(401, "请先登录");
        }
        JsonObject gift = storeGift(p.get("giftid"));
        int count = Routes.intOf(p.get("count"));
        if (gift == null || count <= 0) {
            return refuse(1, "礼物不存在");
        }
        long cost = Long.parseLong(gift.get("price").getAsString()) * count;
        JsonObject wallet = wallet(user);
        double gold = wallet.get("gold").getAsDouble();
        long beans = wallet.get("beans").getAsLong();
        String unit = gift.has("unit") ? gift.get("unit").getAsString() : "";
        if ("金豆".equals(unit)) {
            if (gold < cost) {
                return refuse(-1, "金豆余额不足");
            }
            wallet.addProperty("gold", gold - cost);
        } else if ("豆豆".equals(unit)) {
            long total = (long) (gold * 1000) + beans;
            if (total < cost) {
                return refuse(-1, "金豆余额不足");
            }
            long left = total - cost;
            wallet.addProperty("gold", (double) (left / 1000));
            wallet.addProperty("beans", left % 1000);
        } else {
            return refuse(1, "礼物数量不足");
        }
        JsonObject record = new JsonObject();
        record.addProperty("roomId", Routes.intOf(p.get("roomid")));
        record.addProperty("fromUserId", user);
        record.addProperty("toUserId", p.get("touserid"));
        record.addProperty("giftId", gift.get("id").getAsString());
        record.addProperty("count", count);
        given.add(record);
        JsonObject answer = ok(new JsonObject());
        answer.addProperty("msg", "赠送成功");
        return answer;
    }

    /** The gold-bean balance as UserCoinInfoEntity reads it ({status, message, data: {gd}}). */
    private JsonElement coins(int user) {
        JsonObject answer = new JsonObject();
        if (user == 0) {
            answer.addProperty("status", 0);
            answer.addProperty("message", "请先登录");
            return answer;
        }
        answer.addProperty("status", 1);
        answer.addProperty("success", true);  // read by the wealth centre's MoneyLoader (parseStandard)
        answer.addProperty("message", "");
        JsonObject data = new JsonObject();
        data.addProperty("gd", wallet(user).get("gold").getAsDouble());
        // the wealth centre (MoneyLoader) reads the beans (豆豆) as dd and the musician income (乐豆) as ld
        data.addProperty("dd", wallet(user).get("beans").getAsLong());
        data.addProperty("ld", MyhomeRoutes.of(store).income(user));
        answer.add("data", data);
        return answer;
    }

    /** The song ranking, with the token its gifts carry and the anchor at its head. */
    private JsonElement songRanking() {
        return ranking(songRank);
    }

    /** A ranking, highest score first, for each of the day, month and total boards. */
    private JsonObject ranking(List<JsonObject> board) {
        List<JsonObject> rows = new ArrayList<JsonObject>(board);
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("score").getAsLong(), a.get("score").getAsLong());
            }
        });
        JsonArray list = new JsonArray();
        for (int i = 0; i < rows.size(); i++) {
            JsonObject row = rows.get(i).deepCopy();
            row.addProperty("rank", i + 1);
            JsonObject room = row.has("roomId") ? rooms.get(row.get("roomId").getAsInt()) : null;
            row.addProperty("onlive", room != null && room.has("status") && room.get("status").getAsInt() == 1 ? 1 : 0);
            list.add(row);
        }
        JsonObject answer = ok(new JsonObject());
        answer.addProperty("token", "rank");
        answer.addProperty("liveuserid", rows.isEmpty() ? "" : rows.get(0).get("userId").getAsString());
        answer.addProperty("desc", rankDescription);
        for (String period : new String[]{"day", "month", "total"}) {
            JsonObject periodBoard = new JsonObject();
            periodBoard.add("list", list);
            periodBoard.addProperty("tip", "");
            answer.add(period, periodBoard);
        }
        return answer;
    }

    private JsonObject rankSong(String songId) {
        for (JsonObject row : songRank) {
            if (row.get("songId").getAsString().equals(songId)) {
                return row;
            }
        }
        return null;
    }

    /** The gifts that can be given to a song, and the song's anchor as the receiver. */
    private JsonElement rankGiftList(Map<String, String> p) {
        JsonObject song = rankSong(p.get("songid"));
        if (song == null) {
            return refuse(1, "歌曲不存在");
        }
        JsonObject answer = ok(new JsonObject());
        JsonArray gifts = new JsonArray();
        for (JsonObject gift : rankGifts.values()) {
            gifts.add(gift);
        }
        answer.add("gifts", gifts);
        JsonArray users = new JsonArray();
        JsonObject anchor = store.user(song.get("userId").getAsInt());
        JsonObject receiver = new JsonObject();
        receiver.addProperty("userId", song.get("userId").getAsString());
        receiver.addProperty("avatar", anchor == null ? "" : Store.text(anchor, "image"));
        users.add(receiver);
        answer.add("users", users);
        return answer;
    }

    /** A gift to a song of the ranking, paid from the gold beans; the song's score grows by its cost. */
    private JsonElement rankGiftSend(Map<String, String> p, int user) {
        if (user == 0) {
            return refuse(401, "请先登录");
        }
        JsonObject song = rankSong(p.get("songid"));
        JsonObject gift = rankGifts.get(p.get("giftid"));
        int count = Routes.intOf(p.get("count"));
        if (song == null || gift == null || count <= 0) {
            return refuse(1, "礼物不存在");
        }
        double cost = gift.get("price").getAsDouble() * count;
        JsonObject wallet = wallet(user);
        double gold = wallet.get("gold").getAsDouble();
        if (gold < cost) {
            return refuse(-1, "金豆余额不足");
        }
        wallet.addProperty("gold", gold - cost);
        song.addProperty("score", song.get("score").getAsLong() + (long) cost);
        JsonObject record = new JsonObject();
        record.addProperty("songId", song.get("songId").getAsString());
        record.addProperty("fromUserId", user);
        record.addProperty("toUserId", song.get("userId").getAsString());
        record.addProperty("giftId", p.get("giftid"));
        record.addProperty("count", count);
        given.add(record);
        JsonObject answer = ok(new JsonObject());
        answer.addProperty("msg", "赠送成功");
        answer.addProperty("cost", cost);
        answer.addProperty("coin", gold - cost);
        answer.addProperty("isEffect", gift.has("effect") ? "1" : "0");
        answer.addProperty("adtEffect", gift.has("effect") ? gift.get("effect").getAsString() : "");
        answer.addProperty("loopCount", "");
        answer.addProperty("systemtime", (int) (System.currentTimeMillis() / 1000));
        answer.addProperty("token", "rank");
        return answer;
    }

    /** Whether the signed-in user follows each of the listed users, by user id ({AtnFlag}). */
    private JsonElement followStatus(String userIds, int user) {
        if (user == 0) {
            return refuse(401, "请先登录");
        }
        JsonObject data = new JsonObject();
        List<Integer> followed = store.followed(user);
        for (String id : (userIds == null ? "" : userIds).split(",")) {
            if (!id.trim().isEmpty()) {
                JsonObject status = new JsonObject();
                status.addProperty("AtnFlag", followed.contains(Routes.intOf(id)));
                data.add(id.trim(), status);
            }
        }
        return ok(data);
    }

    /** The live host's api.php: Room roomInfo / enterRoom / exitRoom and Flower send, by action and fun. */
    private JsonElement liveHost(Map<String, String> p, int user) {
        String call = p.get("action") + "/" + p.get("fun");
        int userId = Routes.intOf(p.get("userId"));
        JsonObject room = room(p.get("roomId"));
        switch (call) {
            case "Room/roomInfo":
                return room == null ? refuse(1, "房间不存在") : ok(room);
            case "Room/enterRoom":
            case "Room/exitRoom":
                if (room == null) {
                    return refuse(1, "房间不存在");
                }
                Set<Integer> in = audience.get(room.get("roomId").getAsInt());
                if (in == null) {
                    in = new LinkedHashSet<Integer>();
                    audience.put(room.get("roomId").getAsInt(), in);
                }
                if ("Room/enterRoom".equals(call)) {
                    in.add(userId);
                } else {
                    in.remove(userId);
                }
                JsonObject count = new JsonObject();
                count.addProperty("viewers", in.size());
                return ok(count);
            // ---- helper live: the room's audience and its fans rank (AudienceListFragment, fans rank tabs) ----
            case "Room/audienceList":
            case "Room/fansRank":
                if (room == null) {
                    return refuse(1, "房间不存在");
                }
                return roomUsers(room.get("roomId").getAsInt(), "Room/audienceList".equals(call));
            case "Mobile/getTrailer":
                // the farm page's 直播预告 (FarmPreLiveListActivity), answered by SocialRoutes
                return SocialRoutes.of(store).trailers(rooms.values());
            case "Flower/send":
                if (room == null) {
                    return refuse(1, "房间不存在");
                }
                long flowers = room.has("flowerNum") ? room.get("flowerNum").getAsLong() : 0;
                room.addProperty("flowerNum", flowers + 1);
                JsonObject flower = new JsonObject();
                flower.addProperty("flowerNum", flowers + 1);
                return ok(flower);
            case "Report/singer":
                // ReportActivity's live form: a user reports a singer, with a note and a contact
                // the reporter is the signed-in user (the sign the app sends), whatever userId says
                if (user == 0) {
                    return refuse(401, "请先登录");
                }
                if (store.user(Routes.intOf(p.get("starUserId"))) == null) {
                    return refuse(1, "用户不存在");
                }
                if (p.get("reportNote") == null || p.get("reportNote").trim().isEmpty()) {
                    return refuse(1, "请输入举报原因");
                }
                ApiServer.log("singer report type " + p.get("reportType") + " of user " + p.get("starUserId")
                        + " from user " + user + ": " + p.get("reportNote"));
                JsonObject reported = ok(new JsonObject());
                // ReportLogic reads this answer with parseErrcode, whose success is errcode 1
                reported.addProperty("errcode", 1);
                reported.addProperty("msg", "举报成功");
                return reported;
            default:
                // the barrage calls (helper live): BarrageRoutes
                return BarrageRoutes.of(store).answer(call, p);
        }
    }

    /** A usage event (UMS): its key names it; kept with the device and the rest the app sent. */
    synchronized JsonElement logEvent(Map<String, String> p) {
        if (p.get("key") == null || p.get("key").isEmpty()) {
            return refuse(1, "no event key");
        }
        events.add(new LinkedHashMap<String, String>(p));
        JsonObject count = new JsonObject();
        count.addProperty("received", events.size());
        return ok(count);
    }

    /**
     * One room connection (the event room's RoomConnection): a JSON object a line each way,
     * {"cmd", "data"}, until the app closes it. "login" {roomId, userId, sign} joins the sign's user
     * to the room's audience: everyone in the room gets the user's "enter" line, the user the room's
     * barrages as "chat" lines and the gifts given in it as "gift" lines; "chat" {content} goes to
     * everyone in the room as the user's line. A room the server doesn't know gets an "error" line.
     */
    void room(Socket client) {
        int roomId = 0;
        int user = 0;
        Writer out = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            out = new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8);
            String text;
            while ((text = in.readLine()) != null) {
                JsonObject line = JsonParser.parseString(text).getAsJsonObject();
                JsonObject data = line.has("data") ? line.getAsJsonObject("data") : new JsonObject();
                if ("login".equals(Store.text(line, "cmd")) && roomId == 0) {
                    roomId = Routes.intOf(Store.text(data, "roomId"));
                    user = store.userOf(Store.text(data, "sign"));
                    if (!join(roomId, user, out)) {
                        break;
                    }
                } else if ("chat".equals(Store.text(line, "cmd")) && roomId != 0) {
                    tell(roomId, chat(user, Store.text(data, "content")), null);
                }
            }
        } catch (IOException | RuntimeException e) {
            // the app closed the connection, or sent what is no line
        }
        leave(roomId, user, out);
        try {
            client.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private synchronized boolean join(int roomId, int user, Writer out) {
        if (!rooms.containsKey(roomId)) {
            JsonObject error = new JsonObject();
            error.addProperty("code", 1);
            error.addProperty("msg", "房间不存在");
            tell(roomId, line("error", error), out);
            return false;
        }
        if (!connections.containsKey(roomId)) {
            connections.put(roomId, new LinkedHashMap<Writer, Integer>());
        }
        connections.get(roomId).put(out, user);
        if (user != 0) {
            if (!audience.containsKey(roomId)) {
                audience.put(roomId, new LinkedHashSet<Integer>());
            }
            audience.get(roomId).add(user);
            JsonObject enter = new JsonObject();
            enter.addProperty("userId", user);
            enter.addProperty("nickName", nickName(user));
            enter.addProperty("content", "进入了房间");
            tell(roomId, line("enter", enter), null);
        }
        for (JsonObject barrage : BarrageRoutes.of(store).barrages(roomId)) {
            tell(roomId, chat(barrage.get("userId").getAsInt(), barrage.get("word").getAsString()), out);
        }
        for (JsonObject record : given) {
            JsonObject gift = storeGift(record.get("giftId").getAsString());
            if (gift != null && record.has("roomId") && record.get("roomId").getAsInt() == roomId) {
                int from = record.get("fromUserId").getAsInt();
                JsonObject data = new JsonObject();
                data.addProperty("userId", from);
                data.addProperty("senderName", nickName(from));
                data.addProperty("avatarUrl", store.user(from) == null ? "" : Store.text(store.user(from), "image"));
                data.addProperty("giftId", gift.get("id").getAsInt());
                data.addProperty("giftName", gift.get("name").getAsString());
                data.addProperty("giftImageUrl", gift.get("img").getAsString());
                data.addProperty("price", gift.get("price").getAsString());
                data.addProperty("count", record.get("count").getAsInt());
                data.addProperty("receiverName", nickName(Routes.intOf(Store.text(record, "toUserId"))));
                tell(roomId, line("gift", data), out);
            }
        }
        return true;
    }

    private synchronized void leave(int roomId, int user, Writer out) {
        if (connections.containsKey(roomId) && connections.get(roomId).remove(out) != null
                && !connections.get(roomId).containsValue(user) && audience.containsKey(roomId)) {
            audience.get(roomId).remove(user);
        }
    }

    private String nickName(int user) {
        return store.user(user) == null ? "" : Store.text(store.user(user), "nickname");
    }

    private JsonObject chat(int user, String content) {
        JsonObject data = new JsonObject();
        data.addProperty("type", 0);
        data.addProperty("senderId", user);
        data.addProperty("senderName", nickName(user));
        data.addProperty("receiverId", 0);
        data.addProperty("content", content);
        return line("chat", data);
    }

    private static JsonObject line(String cmd, JsonObject data) {
        JsonObject line = new JsonObject();
        line.addProperty("cmd", cmd);
        line.add("data", data);
        return line;
    }

    /** Writes the line to one connection (to), or to every connection in the room (to null). */
    private synchronized void tell(int roomId, JsonObject line, Writer to) {
        List<Writer> writers = new ArrayList<Writer>();
        if (to != null) {
            writers.add(to);
        } else if (connections.containsKey(roomId)) {
            writers.addAll(connections.get(roomId).keySet());
        }
        for (Writer out : writers) {
            try {
                out.write(line + "\n");
                out.flush();
            } catch (IOException gone) {
                // that connection is closing: its reader leaves the room
            }
        }
    }

    /** What each user gave in the room (price times count of the gifts), by user id. */
    private Map<Integer, Long> contributions(int roomId) {
        Map<Integer, Long> given = new LinkedHashMap<Integer, Long>();
        for (JsonObject record : this.given) {
            if (record.has("roomId") && record.get("roomId").getAsInt() == roomId) {
                JsonObject gift = storeGift(record.get("giftId").getAsString());
                long value = (gift == null ? 0 : Long.parseLong(gift.get("price").getAsString())) * record.get("count").getAsInt();
                int from = record.get("fromUserId").getAsInt();
                given.put(from, (given.containsKey(from) ? given.get(from) : 0L) + value);
            }
        }
        return given;
    }

    /**
     * The users now in the room (audience) or those who gave in it (fans rank), most given first,
     * as a list of {userId, nickName, userLogo, contribution} under data.
     */
    private JsonElement roomUsers(int roomId, boolean audienceOnly) {
        final Map<Integer, Long> given = contributions(roomId);
        List<Integer> users = new ArrayList<Integer>();
        if (audienceOnly) {
            if (audience.containsKey(roomId)) {
                users.addAll(audience.get(roomId));
            }
        } else {
            users.addAll(given.keySet());
        }
        Collections.sort(users, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Long.compare(given.containsKey(b) ? given.get(b) : 0L, given.containsKey(a) ? given.get(a) : 0L);
            }
        });
        JsonArray list = new JsonArray();
        for (int id : users) {
            JsonObject user = store.user(id);
            JsonObject row = new JsonObject();
            row.addProperty("userId", String.valueOf(id));
            row.addProperty("nickName", user == null ? "" : Store.text(user, "nickname"));
            row.addProperty("userLogo", user == null ? "" : Store.text(user, "image"));
            row.addProperty("contribution", given.containsKey(id) ? given.get(id) : 0L);
            list.add(row);
        }
        return ok(list);
    }

}
