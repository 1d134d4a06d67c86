// Stands in for the app part's server paths of the home header, push and blacklist (user/VerifyQrCode, the push service's v1/report/device, user/BlackList, user/BlackPeople, user/GetBlackStatus), in the shapes their readers take.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app part's paths. A scanned web-login code (RcCodeCheck) is good once; a device's push
 * report keeps its registration ids; each user's blacklist is kept in the order of blocking. All of
 * it lives in memory, one state per Store, as the other parts' routes keep theirs.
 */
public final class AppRoutes {

    private static final Map<Store, AppRoutes> OF_STORE = new java.util.IdentityHashMap<Store, AppRoutes>();

    private final Store store;
    /** web-login codes already scanned */
    private final Set<String> scannedCodes = new HashSet<String>();
    /** the last push report of each device, by device id */
    private final Map<String, Map<String, String>> devices = new LinkedHashMap<String, Map<String, String>>();
    /** the users each user blocked, oldest first */
    private final Map<Integer, List<Integer>> blacklists = new LinkedHashMap<Integer, List<Integer>>();

    private AppRoutes(Store store) {
        this.store = store;
    }

    public static synchronized AppRoutes of(Store store) {
        AppRoutes routes = OF_STORE.get(store);
        if (routes == null) {
            routes = new AppRoutes(store);
            OF_STORE.put(store, routes);
        }
        return routes;
    }

    /** The answer for an app path, or null for a path it does not know. me: the signed-in user, or 0. */
    synchronized JsonElement answer(String api, Map<String, String> p, int me) {
        if ("user/VerifyQrCode".equals(api)) {
            return verifyQrCode(p.containsKey("qrCode") ? p.get("qrCode") : p.get("code"));
        }
        if ("v1/report/device".equals(api)) {
            return reportDevice(p);
        }
        if (me == 0) {
            return Routes.fail(401, "请先登录");
        }
        if ("user/LoginByQrCode".equals(api)) {
            // music: the signed-in user lets the web page of a scanned (verified) code sign in as them
            if (!scannedCodes.contains(String.valueOf(p.get("qrCode")))) {
                return Routes.fail(1, "二维码已失效");
            }
            JsonObject answer = Routes.ok(new JsonObject());
            answer.addProperty("message", "登录成功");
            return answer;
        }
        List<Integer> blocked = blacklists.get(me);
        if (blocked == null) {
            blocked = new ArrayList<Integer>();
            blacklists.put(me, blocked);
        }
        if ("user/BlackList".equals(api)) {
            return blackList(blocked, p);
        }
        Integer other = Routes.intOf(p.get("blackid"));
        if (store.user(other) == null) {
            return Routes.fail(1, "用户不存在");
        }
        if ("user/GetBlackStatus".equals(api)) {
            JsonObject data = new JsonObject();
            data.addProperty("status", blocked.contains(other) ? 1 : 0);
            return Routes.ok(data);
        }
        if ("black".equals(p.get("command"))) {
            if (other == me) {
                return Routes.fail(1, "不能拉黑自己");
            }
            if (!blocked.contains(other)) {
                blocked.add(other);
            }
        } else if ("remove".equals(p.get("command"))) {
            blocked.remove(other);
        } else {
            return Routes.fail(1, "unknown command");
        }
        return Routes.ok(new JsonObject());
    }

    /** The push reports kept, one a device (its registration ids and uid), oldest first. */
    public synchronized List<Map<String, String>> devices() {
        return new ArrayList<Map<String, String>>(devices.values());
    }

    /** RcCodeCheck: status 1, type 0 (a web login) and the code, the first time a code is scanned. */
    private JsonElement verifyQrCode(String code) {
        if (code == null || code.isEmpty()) {
            return Routes.fail(1, "二维码无效");
        }
        if (!scannedCodes.add(code)) {
            return Routes.fail(1, "二维码已失效");
        }
        JsonObject data = new JsonObject();
        data.addProperty("status", 1);
        data.addProperty("type", 0);
        data.addProperty("code", code);
        data.addProperty("web_user_id", 0);
        return Routes.ok(data);
    }

    /** PushReporter.postDeviceReport: a device with at least one registration id is kept (status 1). */
    private JsonElement reportDevice(Map<String, String> p) {
        String device = p.get("device");
        Map<String, String> ids = new LinkedHashMap<String, String>();
        for (String key : new String[]{"hw_token", "registration_id", "vivo_regid", "xm_regid"}) {
            if (p.get(key) != null && !p.get(key).isEmpty()) {
                ids.put(key, p.get(key));
            }
        }
        if (device == null || device.isEmpty() || ids.isEmpty()) {
            return Routes.fail(1, "no device or registration id");
        }
        ids.put("uid", String.valueOf(Routes.intOf(p.get("uid"))));
        devices.put(device, ids);
        JsonObject data = new JsonObject();
        data.addProperty("device", device);
        data.addProperty("uid", Routes.intOf(p.get("uid")));
        return Routes.ok(data);
    }

    /** BlacklistPresenter.parseList: one page (pageindex from 1, pagesize) of {uid, nickname, img}, with the count. */
    private JsonElement blackList(List<Integer> blocked, Map<String, String> p) {
        int size = Routes.intOf(p.get("pagesize")) > 0 ? Routes.intOf(p.get("pagesize")) : 20;
        int page = Math.max(1, Routes.intOf(p.get("pageindex")));
        JsonArray list = new JsonArray();
        for (Integer id : Routes.page(blocked, page, size)) {
            JsonObject user = store.user(id);
            JsonObject row = new JsonObject();
            row.addProperty("uid", id);
            row.addProperty("nickname", Store.text(user, "nickname"));
            row.addProperty("img", Store.text(user, "image"));
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("count", blocked.size());
        return Routes.ok(data);
    }
}
