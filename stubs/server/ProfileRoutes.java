// Stands in for the app's profile server: the song styles and identities a user picks (user/getMyStyles, user/UpdateInfo), as ModifyIdentitySongTypeActivity's presenter reads them, the nickname change (user/updatenickname) and the image upload of H5 pages (choosesong/uploadimage).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The styles and identities on offer come from the catalogue's "profileTags" key; each user's
 * picks (one main tag and other tags, per kind) are kept in memory. getMyStyles answers the styles
 * as "data" and the identities as "identity", each row {style, main_tag, sub_tag} with 1 marking
 * the user's main pick and other picks. An uploaded image (its bytes are not kept) is given the
 * next address under http://img.example/upload/.
 */
public final class ProfileRoutes {

    private static final Map<Store, ProfileRoutes> OF_STORE = new java.util.IdentityHashMap<Store, ProfileRoutes>();

    private final List<String> styles = new ArrayList<String>();
    private final List<String> identities = new ArrayList<String>();
    /** "userId:kind" (kind "style" or "identity") to {main, others}. */
    private final Map<String, String[]> picks = new LinkedHashMap<String, String[]>();
    /** how many images were uploaded: each gets the next address. */
    private int uploadedImages;

    private final Store store;

    private ProfileRoutes(Store store, JsonObject tags) {
        this.store = store;
        for (JsonElement style : array(tags, "styles")) {
            styles.add(style.getAsString());
        }
        for (JsonElement identity : array(tags, "identities")) {
            identities.add(identity.getAsString());
        }
    }

    public static synchronized ProfileRoutes of(Store store) {
        ProfileRoutes profile = OF_STORE.get(store);
        if (profile == null) {
            JsonObject catalogue = ApiServer.catalogue();
            profile = new ProfileRoutes(store, catalogue.has("profileTags") ? catalogue.getAsJsonObject("profileTags") : new JsonObject());
            OF_STORE.put(store, profile);
        }
        return profile;
    }

    synchronized JsonElement answer(String api, Map<String, String> p, int me) {
        if (me == 0) {
            return Routes.fail(401, "请先登录");
        }
        if ("choosesong/uploadimage".equals(api)) {
            // CommPublisher.postCover reads the new image's address as "data"
            uploadedImages++;
            return Routes.ok(new com.google.gson.JsonPrimitive("http://img.example/upload/" + me + "_" + uploadedImages + ".jpg"));
        }
        if ("user/updatenickname".equals(api)) {
            // the app URL-encodes the nickname before the form encodes it again
            String nickname = text(p, "nickname");
            try {
                nickname = java.net.URLDecoder.decode(nickname, "UTF-8").trim();
            } catch (Exception e) {
                return Routes.fail(1, "昵称格式不对");
            }
            if (nickname.isEmpty()) {
                return Routes.fail(1, "请输入昵称");
            }
            JsonObject user = store.user(me);
            synchronized (store) {
                user.addProperty("nickname", nickname);
            }
            return Routes.ok(new JsonObject());
        }
        if ("user/getMyStyles".equals(api)) {
            JsonObject answer = Routes.ok(rows(styles, me, "style"));
            answer.add("identity", rows(identities, me, "identity"));
            return answer;
        }
        // user/UpdateInfo: the screen sends the kind it edits and empty values for the other
        String style = text(p, "style");
        String mainStyle = text(p, "mainStyle");
        String identity = text(p, "identity");
        String mainIdentity = text(p, "mainIdentity");
        if (!style.isEmpty() || !mainStyle.isEmpty()) {
            picks.put(me + ":style", new String[] {mainStyle, style});
        } else if (!identity.isEmpty() || !mainIdentity.isEmpty()) {
            picks.put(me + ":identity", new String[] {mainIdentity, identity});
        } else {
            return Routes.fail(1, "请选择");
        }
        return Routes.ok(new JsonObject());
    }

    private JsonArray rows(List<String> tags, int me, String kind) {
        String[] mine = picks.get(me + ":" + kind);
        List<String> others = new ArrayList<String>();
        if (mine != null) {
            for (String other : mine[1].split(",")) {
                others.add(other.trim());
            }
        }
        JsonArray rows = new JsonArray();
        for (String tag : tags) {
            JsonObject row = new JsonObject();
            row.addProperty("style", tag);
            row.addProperty("main_tag", mine != null && tag.equals(mine[0]) ? 1 : 0);
            row.addProperty("sub_tag", others.contains(tag) ? 1 : 0);
            rows.add(row);
        }
        return rows;
    }

    private static String text(Map<String, String> p, String name) {
        String value = p.get(name);
        return value == null ? "" : value.trim();
    }

    private static JsonArray array(JsonObject object, String name) {
        return object.has(name) ? object.getAsJsonArray(name) : new JsonArray();
    }
}
