/*
 * Maps JSONObjects onto Song and User field by field. For ids, names, photos, song kind, big-V,
 * follow and post id, found tries several spellings and takes the first one with a non-null value.
 * parseSongJson parses text and hands the object to parseSongWithUser, which runs parseSongFields
 * and then parseUser on a nested user. The two request methods block on HttpUtil and return the
 * answer's data as text or as a JSON object rather than as parsed models.
 */
package com.dalvotix.client.parser;

import android.text.TextUtils;

import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.json.UrlSigner;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * Reads songs and users from the short-key JSON the server sends (songfields
 * "ID,SN,SK,SW,SS,ST,..." and userfields "ID,NN,I,YCRQ,FCRQ") and that PlaylistDao.songToJson /
 * KGDBMusicOperation.getSong_Text and userToJson / getUser_Text store. A key that is absent leaves
 * the field as it is. The longer names some endpoints send (songId, songName, nickname, ...) are
 * read as well.
 */
public class SongParser {

    /**
     * Order is priority: {"ID": 5, "songId": 7} gives id 5, and the bare "id" is tried last.
     */
    private static final String[] KEYS_SONG_ID = {"ID", "songId", "song_id", "SongId", "id"};
    private static final String[] KEYS_SONG_NAME = {"SN", "songName", "song_name", "SongName", "name"};
    private static final String[] KEYS_SONG_TYPE = {"SK", "songKind", "song_type", "songType", "type"};

    /**
     * "ID" heads both the song and the user id lists, so the same short key serves either object.
     */
    private static final String[] KEYS_USER_ID = {"ID", "uid", "user_id", "userId", "NewUserID"};
    private static final String[] KEYS_USER_NAME = {"NN", "nickname", "NickName", "nick_name"};
    private static final String[] KEYS_USER_PHOTO = {"I", "img", "Img", "avatar"};

    // ---------------------------------------------------------------- users

    /**
     * A null object gives null.
     */
    public static User parseUser(JSONObject json) {
        // Otherwise fills a new User through the overload below.
        return json == null ? null : parseUser(json, new User());
    }

    /**
     * Fills the given user (a User or a subclass such as UserInfo) from the object and returns
     * it.
     */
    public static <U extends User> U parseUser(JSONObject json, U user) {
        // Holds the key that found picked, so each test and read happen in one assignment.
        String[] key;
        // optInt converts numeric strings, so "42" gives 42, while text such as "abc" gives 0.
        if ((key = found(json, KEYS_USER_ID)) != null) user.setId(json.optInt(key[0]));
        if ((key = found(json, KEYS_USER_NAME)) != null) user.setName(json.optString(key[0]));
        if ((key = found(json, KEYS_USER_PHOTO)) != null) user.setPhoto(json.optString(key[0]));
        if (json.has("FCRQ")) user.setRq(json.optLong("FCRQ"));
        if (json.has("TFS")) user.setTotalFans(json.optLong("TFS"));
        if (json.has("TFD")) user.setTotalFriend(json.optLong("TFD"));
        if (json.has("M")) user.setMemo(json.optString("M"));
        if (json.has("VT")) user.setVT(json.optString("VT"));
        if (json.has("TBZ")) user.setTBZ(json.optLong("TBZ"));
        if (json.has("TYC")) user.setTYC(json.optLong("TYC"));
        if (json.has("TFC")) user.setTFC(json.optLong("TFC"));
        if (json.has("SC")) user.setSC(json.optLong("SC"));
        if (json.has("CC")) user.setCC(json.optLong("CC"));
        if (json.has("BG")) user.setBackgroundImage(json.optString("BG"));
        // -100 is used only when the present value cannot be read as a number, since found already
        // rules out absent and null keys: "x" gives -100.
        if ((key = found(json, new String[]{"Bigv", "bigV", "BigV", "bigv"})) != null) user.setBigv(json.optInt(key[0], -100));
        if (json.has("isXt")) user.setIsXt(json.optInt("isXt"));
        if (json.has("whiteList")) user.setWhiteList(json.optInt("whiteList"));
        if (json.has("VIP")) user.setVIP(json.optInt("VIP"));
        if (json.has("VVIP")) user.setVVIP(json.optInt("VVIP"));
        if (json.has("IsLiver")) user.setIsLiver(json.optInt("IsLiver"));
        if (json.has("SX")) user.setSX(json.optInt("SX"));
        if (json.has("MC")) user.setMC(json.optInt("MC"));
        if (json.has("musicianSettleStatus")) user.setMusicianSettleStatus(json.optInt("musicianSettleStatus"));
        // Read only when the value is a JSON object; its text is mapped with Gson into the nested
        // info type.
        if (json.optJSONObject("musicianSttleInfo") != null) user.setMusicianSttleInfo(GsonUtil.getInstall().fromJson(json.optJSONObject("musicianSttleInfo").toString(), User.MusicianSttleInfo.class));
        if (json.has("VG")) user.setVG(json.optInt("VG"));
        if (json.has("RC")) user.setRC(json.optInt("RC"));
        if (json.has("SR")) user.setSR(json.optInt("SR"));
        if (json.has("SG")) user.setSG(json.optInt("SG"));
        if (json.has("AU")) user.setAU(json.optInt("AU"));
        if (json.has("F")) user.setF(json.optInt("F"));
        if (json.has("online")) user.setOnline(json.optInt("online"));
        if (json.has("isTme")) user.setIsTme(json.optInt("isTme"));
        if (json.has("province")) user.setProvince(json.optString("province"));
        if (json.has("city")) user.setCity(json.optString("city"));
        // Any of four spellings of the follow flag is accepted, and the first match wins.
        if ((key = found(json, new String[]{"follow", "is_follow", "followed", "isFollow"})) != null) user.setIsFollow(json.optInt(key[0]));
        return user;
    }

    // ---------------------------------------------------------------- songs

    /**
     * Song fields only; a nested "user" is not read. A null object gives null.
     */
    public static Song parseSongFields(JSONObject json) {
        if (json == null) {
            return null;
        }
        // A fresh Song each call, so fields without keys keep Song's defaults.
        Song song = new Song();
        String[] key;
        if ((key = found(json, KEYS_SONG_ID)) != null) song.setId(json.optInt(key[0]));
        if ((key = found(json, KEYS_SONG_NAME)) != null) song.setName(json.optString(key[0]));
        if ((key = found(json, KEYS_SONG_TYPE)) != null) {
            Object kind = json.opt(key[0]);
            // The server sends the kind as 1/2/3, the stored rows as "yc"/"fc"/"bz".
            if (kind instanceof Number) {
                song.setType(((Number) kind).intValue());
            } else if (kind != null && TextUtils.isDigitsOnly(String.valueOf(kind)) && String.valueOf(kind).length() > 0) {
                song.setType(Integer.parseInt(String.valueOf(kind)));
            } else if (kind != null && kind != JSONObject.NULL) {
                // Anything else, such as a letter code, goes to the string form of setType;
                // numbers are tried first, so "3" never lands here.
                song.setType(String.valueOf(kind));
            }
        }
        if (json.has("FN")) song.setFileName(json.optString("FN"));
        // Read after FN, so when both keys are present fileName wins.
        if (json.has("fileName")) song.setFileName(json.optString("fileName"));
        if (json.has("ST")) song.setStatus(json.optInt("ST"));
        if (json.has(Song.MUSICTYPE)) song.setMusicType(json.optInt(Song.MUSICTYPE));
        if (json.has("SW")) song.setLyrics(json.optString("SW"));
        if (json.has("RQ")) song.setRq(json.optLong("RQ"));
        if (json.has("DD")) {
            Object dd = json.opt("DD");
            // DD may be a boolean or a number: true gives 1 and false 0, and "1" or 1 gives 1
            // through optInt.
            song.setDownload(dd instanceof Boolean ? (((Boolean) dd) ? 1 : 0) : json.optInt("DD"));
        }
        if (json.has("S")) song.setSinger(json.optString("S"));
        if (json.has("ZQ")) song.setCompose(json.optString("ZQ"));
        if (json.has("WO")) song.setArranger(json.optString("WO"));
        if (json.has("ZC")) song.setWrite(json.optString("ZC"));
        if (json.has("HY")) song.setMixdown(json.optString("HY"));
        if (json.has("M")) song.setAfflatus(json.optString("M"));
        if (json.has("LV")) song.setLove(json.optInt("LV"));
        if (json.has("PT")) song.setScore(json.optInt("PT"));
        if (json.has("CT")) song.setCreatTime(json.optString("CT"));
        if (json.has("SC")) song.setSC(json.optLong("SC"));
        if (json.has("SCSR")) song.setSCSR(json.optLong("SCSR"));
        if (json.has("img")) song.setPoster(json.optString("img"));
        if (json.has("SongImg")) song.setPhoto(json.optString("SongImg"));
        if (json.has("word")) song.setWord(json.optString("word"));
        if (json.has("SS")) song.setFileSize(json.optLong("SS"));
        // Likewise, fileSize overrides SS when both are present.
        if (json.has("fileSize")) song.setFileSize(json.optLong("fileSize"));
        if (json.has("duration")) song.setDuration(json.optLong("duration"));
        if (json.has("hash")) song.setHash(json.optString("hash"));
        if (json.has("filePath")) song.setFilePath(json.optString("filePath"));
        if (json.has("dynamicWords")) song.setDynamicWords(json.optString("dynamicWords"));
        if (json.has("FM")) song.setFM(json.optBoolean("FM"));
        // Either case of the post id key is accepted.
        if ((key = found(json, new String[]{"Post_id", "post_id"})) != null) song.setPost_id(json.optInt(key[0]));
        if (json.has("style")) song.setStyle(json.optString("style"));
        return song;
    }

    /**
     * Song fields, and the uploader from a nested "user" object when there is one.
     */
    public static Song parseSongWithUser(JSONObject json) {
        Song song = parseSongFields(json);
        if (song != null) {
            // json is not null here, since parseSongFields returns null for a null object; a
            // lowercase user is preferred over User.
            JSONObject user = json.optJSONObject("user");
            if (user == null) {
                user = json.optJSONObject("User");
            }
            if (user != null) {
                song.setUser(parseUser(user));
            }
        }
        return song;
    }

    /**
     * Text that is empty or not a JSON object gives null.
     */
    public static Song parseSongJson(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return parseSongWithUser(new JSONObject(text));
        } catch (JSONException e) {
            // The parse error is printed and swallowed, so a caller only sees null.
            e.printStackTrace();
            return null;
        }
    }

    // ---------------------------------------------------------------- requests (blocking)

    /**
     * Asks song/newget for one song and returns the text of its "data", or null when the answer
     * is not a success. Blocks: call it off the main thread.
     */
    public static String requestSongDetail(String songId, String songType) throws Exception {
        String url = ApiUrls.apiBaseUrl + "song/newget";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("songid", songId);
        params.put("songtype", songType);
        params.put("songfields", "");
        params.put("userfields", "");
        // Blocks on HttpUtil until the answer text arrives; empty text gives null.
        String text = HttpUtil.requestPostString(url, params);
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        JSONObject json = new JSONObject(text);
        // parseStandard decides success, so a refusal returns null just like no answer.
        if (!ResponseParser.getInstance().parseStandard(json).isSuccess()) {
            return null;
        }
        // optString turns a data object into its JSON text, and a success without data gives an
        // empty string rather than null.
        return json.optString("data");
    }

    /**
     * Asks circle/get_ugc_song for a post's UGC song and returns its "data" object. A failed
     * answer throws, so the caller's song is left as it was.
     */
    public static JSONObject requestUgcSong(String postId, int songId, int songType) throws Exception {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/get_ugc_song";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("post_id", postId);
        params.put("song_id", String.valueOf(songId));
        params.put("song_type", String.valueOf(songType));
        // The params pass through UrlSigner.passThroughParams together with the url before the
        // request goes out.
        String text = HttpUtil.requestPostString(url, UrlSigner.passThroughParams(params, url));
        JSONObject json = new JSONObject(text);
        if (!ResponseParser.getInstance().parseStandard(json).isSuccess()) {
            // A refusal throws with the answer's message, so the caller's catch decides what
            // happens next.
            throw new JSONException("get_ugc_song failed: " + json.optString("message"));
        }
        JSONObject data = json.optJSONObject("data");
        // A success without a data object throws as well, so a non-null return always holds data.
        if (data == null) {
            throw new JSONException("get_ugc_song: no data");
        }
        return data;
    }

    // ---------------------------------------------------------------- helpers

    /**
     * The first of keys that the object holds with a non-null value, as a one-element array, or
     * null.
     */
    private static String[] found(JSONObject json, String[] keys) {
        // Keys are tried in array order, and a JSON null counts as absent: {"ID": null, "songId":
        // 3} picks songId.
        for (String k : keys) {
            if (json.has(k) && !json.isNull(k)) {
                return new String[]{k};
            }
        }
        // Null tells the caller to leave the field untouched.
        return null;
    }
}
