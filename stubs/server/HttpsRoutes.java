// Stands in for the app's https servers (api.example, activity.example, events.example, crowdfunding.example, cloud.example, api.musicservice.example): teen mode, privacy, account bindings, the active and crowdfunding lists with the owner's publish and delete, the cloud disk, the user's crowdfunding orders, listen reports, a user's songs, the accompaniment category, in the shapes the app's parsers read.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The paths the app calls over https (ApiServer tunnels them here like the http ones). Teen mode
 * (JuvenileModeApi) is kept per device (device_id, sent plain); its password travels AES-sealed
 * under a key sealed with the product server's RSA key, which no stand-in holds, so only the
 * mode's state is checked. Privacy (MyHomeApi get_privacy/set_privacy) is kept per user, none set
 * meaning an open home page. The catalogue's "events" and "fundingProjects" hold the active and
 * crowdfunding lists; each one's status and days left come from its times and the clock. Its
 * "accompaniments" are the accompaniment category's songs, kept apart from the store's songs.
 */
final class HttpsRoutes {

    private static final Map<Store, HttpsRoutes> OF_STORE = new java.util.IdentityHashMap<Store, HttpsRoutes>();

    private final Store store;
    private final List<JsonObject> events = new ArrayList<JsonObject>();
    private final List<JsonObject> projects = new ArrayList<JsonObject>();
    /** the accompaniment category's songs (type 3), each with its style tags */
    private final List<JsonObject> accompaniments = new ArrayList<JsonObject>();
    /** device_id of each device in teen mode. */
    private final java.util.Set<String> juvenileDevices = new java.util.HashSet<String>();
    /** space_privacy ({"hp":..,"sf":..}) each user set. */
    private final Map<Integer, JsonObject> privacy = new LinkedHashMap<Integer, JsonObject>();

    private HttpsRoutes(Store store, JsonObject catalogue) {
        this.store = store;
        for (String key : new String[] {"events", "fundingProjects", "accompaniments"}) {
            if (catalogue.has(key)) {
                for (JsonElement row : catalogue.getAsJsonArray(key)) {
                    ("events".equals(key) ? events : "fundingProjects".equals(key) ? projects : accompaniments).add(row.getAsJsonObject());
                }
            }
        }
    }

    static synchronized HttpsRoutes of(Store store) {
        HttpsRoutes routes = OF_STORE.get(store);
        if (routes == null) {
            routes = new HttpsRoutes(store, ApiServer.catalogue());
            OF_STORE.put(store, routes);
        }
        return routes;
    }

    /** The answer for the api path, or null for a path this part does not know; me is the signed-in user or 0. */
    synchronized JsonElement answer(String api, Map<String, String> p, int me) {
        switch (api) {
            case "user/get_juvenile_mode":
                return juvenileState(p.get("device_id"));
            case "user/enable_juvenile_mode":
            case "user/disable_juvenile_mode":
            case "user/verify_juvenile_mode":
                return juvenile(api, p.get("device_id"));
            case "user/get_privacy":
                return getPrivacy(Routes.intOf(p.get("target_userid")));
            case "user/set_privacy":
                return setPrivacy(me, Routes.intOf(p.get("userid")), p.get("space_privacy"));
            case "user/get_bindings":
                return bindings(me, Routes.intOf(p.get("userid")));
            case "event/list":
                return eventPage(Math.max(1, Routes.intOf(p.get("pi"))), Routes.intOf(p.get("ps")));
            case "app/project_last":
                return projectPage(p, 0);
            case "app/my_project":
                return me == 0 ? Routes.fail(401, "请先登录") : projectPage(p, me);
            case "app/change_project_status":
                return me == 0 ? Routes.fail(401, "请先登录") : changeProject(me, Routes.intOf(p.get("project_id")), p.get("op"));
            case "user/cloud_disk_info":
                return me == 0 ? Routes.fail(401, "请先登录") : cloudDiskInfo(me);
            case "user/cloud_disk_history":
                return me == 0 ? Routes.fail(401, "请先登录")
                        : cloudDiskHistory(me, Math.max(1, Routes.intOf(p.get("pi"))), Routes.intOf(p.get("ps")));
            case "stat.ashx":
                return listened(p);
            case "song/v1/bz_styles":
                return accompanimentStyles();
            case "song/v1/bz_song_list":
                return accompanimentPage(p.get("style"), p.get("sort"), Math.max(1, Routes.intOf(p.get("page"))), Routes.intOf(p.get("page_size")));
            case "song/user_songs":
                return userSongs(Routes.intOf(p.get("user_id")), Routes.intOf(p.get("song_type")), "2".equals(p.get("list_type")),
                        Math.max(1, Routes.intOf(p.get("pi"))), Routes.intOf(p.get("ps")));
            case "song/user_radio_dramas":
                // MyHomeApi.getUserRadioDramas (RadioDramaLoader, the cloud disk's 广播剧 tab): the user's radio dramas as user_songs rows
                return userSongs(Routes.intOf(p.get("user_id")), 0, "2".equals(p.get("list_type")),
                        Math.max(1, Routes.intOf(p.get("pi"))), Routes.intOf(p.get("ps")));
            case "recommend/interested_musician":
                return interestedMusicians(Routes.intOf(p.get("user_id")), Math.max(1, Routes.intOf(p.get("pi"))), Routes.intOf(p.get("ps")));
            case "app/my_order":
            case "crowdfunding/getpayitemlist":
            case "crowdfunding/getpayitemdetail":
            case "app/change_order_status":
                return me == 0 ? Routes.fail(401, "请先登录") : orders(api, me, p);
            default:
                return null;
        }
    }

    // ---- listen-count reports (SongUrlRequests.reportListen: Command=Listen, songID) ----

    private JsonElement listened(Map<String, String> p) {
        JsonObject song = store.songs.get(Routes.intOf(p.get("songID")));
        if (!"Listen".equals(p.get("Command")) || song == null) {
            return Routes.fail(1, "unknown song");
        }
        long plays = (song.has("plays") ? song.get("plays").getAsLong() : 0) + 1;
        song.addProperty("plays", plays);
        JsonObject data = new JsonObject();
        data.addProperty("plays", plays);
        return Routes.ok(data);
    }

    // ---- teen mode (JuvenileModeApi, read by TeenyModeLogic and AppConfigLogic) ----

    private JsonElement juvenileState(String device) {
        JsonObject data = new JsonObject();
        data.addProperty("on_off", device != null && juvenileDevices.contains(device) ? 1 : 0);
        return Routes.ok(data);
    }

    private JsonElement juvenile(String api, String device) {
        if (device == null || device.isEmpty()) {
            return Routes.fail(1, "缺少设备号");
        }
        boolean on = juvenileDevices.contains(device);
        JsonObject data = new JsonObject();
        if (api.startsWith("user/enable")) {
            if (on) {
                return Routes.fail(1, "青少年模式已开启");
            }
            juvenileDevices.add(device);
            data.addProperty("prompt_msg", "青少年模式已开启");
        } else if (!on) {
            return Routes.fail(1, "青少年模式未开启");
        } else if (api.startsWith("user/disable")) {
            juvenileDevices.remove(device);
            data.addProperty("prompt_msg", "青少年模式已关闭");
        } else if (api.startsWith("user/verify")) {
            // the password comes sealed to the product server's key: the device in teen mode passes
            data.addProperty("pass", 1);
        }
        return Routes.ok(data);
    }

    // ---- privacy (MyHomeApi, read by VisitorPresenter.SpacePrivacyCallback and PrivacyPresenter) ----

    private JsonElement getPrivacy(int target) {
        if (store.user(target) == null) {
            return Routes.fail(1, "用户不存在");
        }
        JsonObject data = new JsonObject();
        JsonObject set = privacy.get(target);
        data.add("space_privacy", set == null ? new JsonObject() : set.deepCopy());
        return Routes.ok(data);
    }

    private JsonElement setPrivacy(int me, int userId, String spacePrivacy) {
        if (me == 0 || me != userId) {
            return Routes.fail(401, "请先登录");
        }
        JsonObject set = privacy.get(me) == null ? new JsonObject() : privacy.get(me);
        if (spacePrivacy != null) {
            JsonObject sent = com.google.gson.JsonParser.parseString(spacePrivacy).getAsJsonObject();
            for (Map.Entry<String, JsonElement> field : sent.entrySet()) {
                set.add(field.getKey(), field.getValue());
            }
        }
        privacy.put(me, set);
        JsonObject data = new JsonObject();
        data.addProperty("prompt_msg", "设置成功");
        return Routes.ok(data);
    }

    // ---- account bindings (BindApi.getBindings, read by BindPresenter.parseList) ----

    private JsonElement bindings(int me, int userId) {
        if (me == 0 || me != userId) {
            return Routes.fail(401, "请先登录");
        }
        JsonObject user = store.user(me);
        String mobile = Store.text(user, "mobile");
        JsonObject data = new JsonObject();
        for (String kind : new String[] {"wechat", "mobile", "qq", "sina", "email", "kugou", "tme"}) {
            JsonObject row = new JsonObject();
            boolean bound = "mobile".equals(kind) && mobile.length() >= 7;
            row.addProperty("bind", bound ? 1 : 0);
            // the phone shown masked, as the bindings page lists it
            row.addProperty("info", bound ? mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4) : "");
            data.add(kind, row);
        }
        return Routes.ok(data);
    }

    // ---- active lists (ActiveApi.getActiveListV2, read by ActiveListJsonTask) ----

    private JsonElement eventPage(int page, int size) {
        long now = System.currentTimeMillis() / 1000;
        JsonArray rows = new JsonArray();
        for (JsonObject event : page(events, page, size)) {
            JsonObject row = event.deepCopy();
            long start = row.get("start_time").getAsLong();
            long end = row.get("end_time").getAsLong();
            // 0 not begun, 1 under way, 2 ended
            row.addProperty("status", now < start ? 0 : now <= end ? 1 : 2);
            rows.add(row);
        }
        return Routes.ok(rows);
    }

    // ---- crowdfunding (FundingApi, read by NewFundingListTask and the own-project list as NewFunding) ----

    private JsonElement projectPage(Map<String, String> p, int owner) {
        String status = p.get("status");
        List<JsonObject> found = new ArrayList<JsonObject>();
        long now = System.currentTimeMillis() / 1000;
        for (JsonObject project : projects) {
            if (owner != 0 && project.get("user_id").getAsInt() != owner) {
                continue;
            }
            // the times as the app reads them: "yyyy-MM-dd HH:mm:ss" in this machine's zone
            long end = java.time.LocalDateTime.parse(Store.text(project, "cf_endtime").replace(' ', 'T'))
                    .atZone(java.time.ZoneId.systemDefault()).toEpochSecond();
            // 2 raising money; once its end has passed, 4 ended
            int state = project.get("status").getAsInt() == 2 && end < now ? 4 : project.get("status").getAsInt();
            // the public list holds the published (2 raising, 3 delivering, 4 ended); an owner's
            // list asks 0 for the drafts and 100 for all the rest (-1 refused, 1 in review, 5 passed)
            boolean shown = owner != 0 || state >= 2 && state <= 4;
            boolean asked = status == null || "-99".equals(status) || "100".equals(status) ? state != 0 : state == Routes.intOf(status);
            if (!shown || !asked) {
                continue;
            }
            JsonObject row = project.deepCopy();
            row.addProperty("status", state);
            row.addProperty("leftday", Math.max(0, (end - now + 86399) / 86400));
            double target = project.get("target_price").getAsDouble();
            row.addProperty("rate", target <= 0 ? "0" : String.valueOf(Math.round(project.get("total_amount").getAsDouble() * 100 / target)));
            JsonObject user = store.user(project.get("user_id").getAsInt());
            JsonObject userinfo = new JsonObject();
            userinfo.addProperty("user_id", project.get("user_id").getAsInt());
            userinfo.addProperty("nickname", user == null ? "" : Store.text(user, "nickname"));
            userinfo.addProperty("pic", user == null ? "" : Store.text(user, "image"));
            row.add("userinfo", userinfo);
            found.add(row);
        }
        JsonArray rows = new JsonArray();
        for (JsonObject row : page(found, Math.max(1, Routes.intOf(p.get("page"))), Routes.intOf(p.get("pageSize")))) {
            rows.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("project", rows);
        data.addProperty("total", found.size());
        // the owner's lists (FundingReleaseList, FundingProjectList) count by totalnum
        data.addProperty("totalnum", found.size());
        return Routes.ok(data);
    }

    /**
     * change_project_status (FundingReleaseList.releaseProject, FundingProjectList.deleteProject):
     * the owner publishes a project that passed review (5 to 2, raising) or deletes a draft (0).
     */
    private JsonElement changeProject(int me, int projectId, String op) {
        for (JsonObject project : projects) {
            if (project.get("id").getAsInt() != projectId || project.get("user_id").getAsInt() != me) {
                continue;
            }
            int state = project.get("status").getAsInt();
            if ("release".equals(op) && state == 5) {
                project.addProperty("status", 2);
            } else if ("delete".equals(op) && state == 0) {
                projects.remove(project);
            } else {
                return Routes.fail(1, "项目当前状态不能" + ("release".equals(op) ? "发布" : "删除"));
            }
            JsonObject data = new JsonObject();
            data.addProperty("status", "release".equals(op) ? 2 : 0);
            return Routes.ok(data);
        }
        return Routes.fail(1, "项目不存在");
    }

    // ---- musicians to follow (MyHomeApi.getInterestedMusicians, read as FcousRecUser) ----

    /** The users with works whom the user neither is nor follows, with their works as "belongs". */
    private JsonElement interestedMusicians(int userId, int page, int size) {
        List<Integer> followed = store.followed(userId);
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject user : store.users.values()) {
            int id = user.get("id").getAsInt();
            if (id == userId || followed.contains(id)) {
                continue;
            }
            JsonArray belongs = new JsonArray();
            for (JsonObject song : works(id)) {
                JsonObject work = new JsonObject();
                work.addProperty("type", song.get("type").getAsInt());
                work.addProperty("bid", String.valueOf(song.get("id").getAsInt()));
                work.addProperty("name", Store.text(song, "name"));
                work.addProperty("play_num", song.has("plays") ? song.get("plays").getAsLong() : 0);
                belongs.add(work);
            }
            if (belongs.size() == 0) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("uid", id);
            row.addProperty("nickname", Store.text(user, "nickname"));
            row.addProperty("img", Store.text(user, "image"));
            row.addProperty("rec_reason", belongs.size() + "首作品");
            row.add("belongs", belongs);
            found.add(row);
        }
        JsonArray rows = new JsonArray();
        for (JsonObject row : page(found, page, size)) {
            rows.add(row);
        }
        return Routes.ok(rows);
    }

    // ---- accompaniment categories (ClassifyApi.fetchBzStyles / fetchBzSongList, read by classify.logic.SongListRequest) ----

    /** "推荐" (all), then the catalogue's song styles (profileTags.styles), as song_tag rows. */
    private JsonElement accompanimentStyles() {
        JsonArray list = new JsonArray();
        List<String> styles = new ArrayList<String>();
        styles.add("推荐");
        JsonObject tags = ApiServer.catalogue().getAsJsonObject("profileTags");
        if (tags != null && tags.has("styles")) {
            for (JsonElement style : tags.getAsJsonArray("styles")) {
                styles.add(style.getAsString());
            }
        }
        for (String style : styles) {
            JsonObject row = new JsonObject();
            row.addProperty("song_tag", style);
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return Routes.ok(data);
    }

    /**
     * The accompaniments tagged with the style (any when none is sent), most
     * popular first (plays and comments), or most played ("plays") or most commented ("comments").
     */
    private JsonElement accompanimentPage(String style, final String sort, int page, int size) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        final Map<JsonObject, Integer> comments = new java.util.HashMap<JsonObject, Integer>();
        for (JsonObject song : accompaniments) {
            boolean tagged = style == null || style.isEmpty()
                    || song.has("tags") && song.getAsJsonArray("tags").contains(new com.google.gson.JsonPrimitive(style));
            if (tagged) {
                found.add(song);
                comments.put(song, store.comments(Store.text(song, "kind"), Store.text(song, "id")).size());
            }
        }
        java.util.Collections.sort(found, new java.util.Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(rank(b), rank(a));
            }

            private long rank(JsonObject song) {
                long plays = song.has("plays") ? song.get("plays").getAsLong() : 0;
                return "plays".equals(sort) ? plays : "comments".equals(sort) ? comments.get(song) : plays + 10L * comments.get(song);
            }
        });
        JsonArray rows = new JsonArray();
        for (JsonObject song : page(found, page, size)) {
            long plays = song.has("plays") ? song.get("plays").getAsLong() : 0;
            JsonObject owner = store.user(song.get("userId").getAsInt());
            JsonObject row = new JsonObject();
            row.addProperty("songId", song.get("id").getAsInt());
            row.addProperty("songName", Store.text(song, "name"));
            row.addProperty("songKind", Store.text(song, "kind"));
            row.addProperty("playTotal", plays);
            row.addProperty("comments", comments.get(song));
            row.addProperty("popularity", plays + 10L * comments.get(song));
            row.addProperty("userId", song.get("userId").getAsInt());
            row.addProperty("nickname", owner == null ? "" : Store.text(owner, "nickname"));
            row.addProperty("image", owner == null ? "" : Store.text(owner, "image"));
            rows.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("list", rows);
        data.addProperty("total", found.size());
        return Routes.ok(data);
    }

    // ---- a user's songs of one kind (MyHomeApi.getUserSongs, read by SongLoader and VisitorDokiPresenter as SongParser.parseSongWithUser) ----

    /** The user's songs of song_type (1 yc, 2 fc, 3 bz), newest first, or oldest first for list_type 2. */
    private JsonElement userSongs(int userId, int songType, boolean oldestFirst, int page, int size) {
        // song type 0: the radio dramas' episodes (the catalogue's radioDramas) and works of musicType 1
        List<JsonObject> found = songType == 0 ? MusicRoutes.episodesOf(userId) : new ArrayList<JsonObject>();
        for (JsonObject song : works(userId)) {
            if (songType == 0 ? song.has("musicType") && song.get("musicType").getAsInt() == 1 : song.get("type").getAsInt() == songType) {
                found.add(song);
            }
        }
        if (!oldestFirst) {
            java.util.Collections.reverse(found);
        }
        JsonObject owner = store.user(userId);
        JsonArray rows = new JsonArray();
        for (JsonObject song : page(found, page, size)) {
            JsonObject row = new JsonObject();
            row.addProperty("ID", song.get("id").getAsInt());
            row.addProperty("SN", Store.text(song, "name"));
            row.addProperty("SK", Store.text(song, "kind"));
            MusicRoutes.addState(row, song);
            JsonObject user = new JsonObject();
            user.addProperty("ID", userId);
            user.addProperty("NN", owner == null ? "" : Store.text(owner, "nickname"));
            user.addProperty("I", owner == null ? "" : Store.text(owner, "image"));
            row.add("user", user);
            rows.add(row);
        }
        JsonObject answer = Routes.ok(rows);
        answer.addProperty("count", found.size());
        return answer;
    }

    // ---- the user's crowdfunding orders (FundingOrderList, FundingOrderListTask, FundingOrderTask) ----

    /** Orders paid for, by user: payment here always answers unpaid, so none is ever added. */
    private final Map<Integer, List<JsonObject>> paidOrders = new LinkedHashMap<Integer, List<JsonObject>>();

    private JsonElement orders(String api, int me, Map<String, String> p) {
        List<JsonObject> mine = paidOrders.containsKey(me) ? paidOrders.get(me) : new ArrayList<JsonObject>();
        if (api.endsWith("getpayitemdetail") || api.endsWith("change_order_status")) {
            String id = p.containsKey("orderid") ? p.get("orderid") : p.get("order_id");
            for (JsonObject order : mine) {
                if (Store.text(order, "id").equals(id)) {
                    return Routes.ok(order);
                }
            }
            return Routes.fail(1, "订单不存在");
        }
        JsonArray rows = new JsonArray();
        for (JsonObject order : page(mine, Math.max(1, Routes.intOf(p.get("page"))), Routes.intOf(p.get("pageSize")))) {
            rows.add(order);
        }
        if (api.endsWith("getpayitemlist")) {
            return Routes.ok(rows);
        }
        JsonObject list = new JsonObject();
        list.add("data", rows);
        JsonObject data = new JsonObject();
        data.add("orderlist", list);
        return Routes.ok(data);
    }

    // ---- the cloud disk (CloudDiskApi, read by NearlestWorksLoader as NearlestInfo and NearlestWorks.Publish.Works) ----

    private List<JsonObject> works(int me) {
        List<JsonObject> works = new ArrayList<JsonObject>();
        for (JsonObject song : store.songs.values()) {
            if (song.get("userId").getAsInt() == me) {
                works.add(song);
            }
        }
        return works;
    }

    private JsonElement cloudDiskInfo(int me) {
        int[] kinds = new int[3];
        for (JsonObject song : works(me)) {
            int type = song.get("type").getAsInt();
            if (type >= 1 && type <= 3) {
                kinds[type - 1]++;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("user_id", String.valueOf(me));
        // 1 GB a user; each work takes 8 MB (in MB, as the card's UnitUtils.mToG reads them)
        data.addProperty("total_space", 1024L);
        data.addProperty("used_space", (float) (works(me).size() * 8));
        data.addProperty("yc_num", kinds[0]);
        data.addProperty("fc_num", kinds[1]);
        data.addProperty("bz_num", kinds[2]);
        data.addProperty("is_gen_his", works(me).isEmpty() ? 0 : 1);
        return Routes.ok(data);
    }

    private JsonElement cloudDiskHistory(int me, int page, int size) {
        List<JsonObject> works = works(me);
        java.util.Collections.reverse(works);
        JsonArray rows = new JsonArray();
        long day = 86400;
        long today = System.currentTimeMillis() / 1000 / day * day;
        int index = 0;
        for (JsonObject song : works) {
            JsonObject row = new JsonObject();
            row.addProperty("w_id", String.valueOf(song.get("id").getAsInt()));
            row.addProperty("name", Store.text(song, "name"));
            row.addProperty("type", song.get("type").getAsInt());
            row.addProperty("img", Store.text(song, "cover"));
            row.addProperty("status", 1);
            row.addProperty("play_num", song.has("plays") ? song.get("plays").getAsLong() : 0);
            // newest first: one work a day, back from today
            row.addProperty("create_time", today - day * index++);
            rows.add(row);
        }
        return Routes.ok(Routes.page(rows, page, size <= 0 ? 20 : size));
    }

    /** One page (from 1) of size rows; a size of 0 or less is 20. */
    private static List<JsonObject> page(List<JsonObject> all, int page, int size) {
        return Routes.page(all, page, size <= 0 ? 20 : size);
    }
}
