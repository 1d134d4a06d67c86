/*
 * Turns one search response into a typed list for the tab chosen by listType: songs for 0, song
 * lists for 1, users for 2, and null for any other value. search calls SearchApi synchronously and
 * throws MessageException when the response is not successful. Otherwise it picks the matching
 * JSON field and passes its string to one of the private parse methods. Missing top-level fields
 * and malformed arrays surface as TaggedException. Song parsing also reads the current
 * SearchSessionManager session to tag each song with the search text and with how that text was
 * entered.
 */
package com.dalvotix.client.search.request;

import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.exception.MessageException;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.model.CertainMember;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.net.JsonResponse;
import com.dalvotix.client.search.api.SearchApi;
import com.dalvotix.client.search.session.SearchSessionManager;
import com.dalvotix.client.search.stats.SearchUmengReport;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultParser {
    private static SearchResultParser instance;

    private SearchResultParser() {
    }

    public static SearchResultParser getInstance() {
        if (instance == null) instance = new SearchResultParser();
        return instance;
    }

    /**
     * match is passed before page to SearchApi.search, which is not this method's own parameter
     * order.
     */
    public ArrayList<?> search(String key, int listType, int page, int match, int pageSize, int orderCode) throws TaggedException, AppException, JSONException, MessageException {
        JsonResponse jsonResponse = SearchApi.getInstance().search(key, listType, match, page, pageSize, orderCode);
        // A failed response stops here with the server's message, before any JSON is parsed.
        if (!jsonResponse.isSuccess()) {
            KGLog.d("SearchBiz", jsonResponse.getMessage());
            throw new MessageException(jsonResponse.getMessage());
        }

        String listStr = jsonResponse.getData();
        // The data must be a JSON object string; a malformed string throws JSONException out of
        // this method rather than TaggedException.
        JSONObject object = new JSONObject(listStr);
        switch (listType) {
            case 0:
                if (!object.isNull("songArray")) {
                    ArrayList<Song> songArrayList = parseSongs(object.getString("songArray"));
                    // For songs, certainMember must be present too, even if it turns out empty;
                    // without it the whole request fails.
                    if (object.isNull("certainMember")) throw new TaggedException("用户列表数据异常");
                    ArrayList<CertainMember> certainMembers = parseCertainMember(object.getString("certainMember"));
                    // When match is 1 and the parsed member has a nonzero ID, a match event is
                    // reported and a synthetic Song carrying that member, plus a User with the
                    // same id, is inserted at index 0. For example, certainMember {ID: 42} yields
                    // [memberSong(user 42), song1, song2, ...].
                    if (match == 1 && certainMembers.size() > 0 && certainMembers.get(0).getID() != 0) {
                        SearchUmengReport.onMatchEvent(MyApplication.getContext().getApplicationContext());
                        Song certainMemberSong = new Song();
                        User user = new User();
                        user.setId(certainMembers.get(0).getID());
                        certainMemberSong.setUser(user);
                        certainMemberSong.setCertainMember(certainMembers.get(0));
                        songArrayList.add(0, certainMemberSong);
                    }
                    return songArrayList;
                } else throw new TaggedException("歌曲列表数据异常");
            case 1:
                if (!object.isNull("songMenu"))
                    return parseSongMenus(object.getString("songMenu"));
                else throw new TaggedException("歌单列表数据异常");
            case 2:
                if (!object.isNull("user"))
                    return parseUsers(object.getString("user"));
                else throw new TaggedException("用户列表数据异常");
            default:
                // Any other listType returns null instead of throwing, so callers must handle
                // null.
                return null;
        }
    }

    /**
     * Builds one DJSongList per array element and copies only the fields that are present and not
     * JSON null; absent fields keep DJSongList's defaults. A null or empty string returns an empty
     * list. Any JSONException, such as a non-array string or a non-numeric playcount, becomes
     * TaggedException.
     */
    private ArrayList<DJSongList> parseSongMenus(String moduleStr) throws TaggedException {
        ArrayList<DJSongList> djModuleArrayList = new ArrayList<DJSongList>();
        if (moduleStr != null && moduleStr.length() > 0) {
            try {
                JSONArray moduleArray = new JSONArray(moduleStr);
                for (int i = 0; i < moduleArray.length(); i++) {
                    JSONObject songListObject = moduleArray.getJSONObject(i);
                    DJSongList songList = new DJSongList();
                    // ID
                    if (!songListObject.isNull("listId")) {
                        songList.setId(songListObject.getString("listId"));
                    }
                    // Name
                    if (!songListObject.isNull("listName")) {
                        songList.setName(songListObject.getString("listName"));
                    }
                    // PhotoURL
                    if (!songListObject.isNull("url")) {
                        songList.setPhotoUrl(songListObject.getString("url"));
                    }
                    // Listeners
                    if (!songListObject.isNull("playcount")) {
                        songList.setListenersCount(songListObject.getLong("playcount"));
                    }
                    // A creator is attached to every song list, even when userId and userName are
                    // missing.
                    User creator = new User();
                    // Creator.ID
                    if (!songListObject.isNull("userId")) {
                        creator.setId(songListObject.getInt("userId"));
                    }

                    // Creator.Name
                    if (!songListObject.isNull("userName")) {
                        creator.setName(songListObject.getString("userName"));
                    }

                    if (!songListObject.isNull("Bigv")) {
                        // optInt returns 0 when Bigv is present but not numeric, whereas the
                        // getInt and getLong calls above throw in that case.
                        creator.setBigv(songListObject.optInt("Bigv"));
                    }
                    songList.setCreator(creator);
                    djModuleArrayList.add(songList);
                }
            } catch (JSONException e) {
                throw new TaggedException("Json解析异常");
            }
        }
        return djModuleArrayList;
    }

    /**
     * Follows the same pattern as parseSongMenus for user entries: nickName becomes the name, url
     * the photo and popularity the rq value.
     */
    private ArrayList<User> parseUsers(String userStr) throws TaggedException {
        ArrayList<User> userArrayList = new ArrayList<User>();
        if (userStr != null && userStr.length() > 0) {
            try {
                JSONArray userArray = new JSONArray(userStr);
                for (int i = 0; i < userArray.length(); i++) {
                    JSONObject userObject = userArray.getJSONObject(i);
                    User u = new User();
                    // ID
                    if (!userObject.isNull("userId")) {
                        u.setId(userObject.getInt("userId"));
                    }
                    // Name
                    if (!userObject.isNull("nickName")) {
                        u.setName(userObject.getString("nickName"));
                    }
                    // PhotoURL
                    if (!userObject.isNull("url")) {
                        u.setPhoto(userObject.getString("url"));
                    }
                    // 人气值
                    if (!userObject.isNull("popularity")) {
                        u.setRq(userObject.getLong("popularity"));
                    }
                    if (!userObject.isNull("Bigv")) {
                        u.setBigv(userObject.optInt("Bigv"));
                    }
                    userArrayList.add(u);
                }
            } catch (JSONException e) {
                throw new TaggedException("Json解析异常");
            }
        }
        return userArrayList;
    }

    /**
     * Returns at most one member, because GsonUtil reads the whole string as a single object. A
     * string of length 2 or less, such as "{}" or "[]", gives an empty list.
     */
    private ArrayList<CertainMember> parseCertainMember(String userStr) throws TaggedException {
        ArrayList<CertainMember> userArrayList = new ArrayList<CertainMember>();
        if (userStr != null && userStr.length() > 2) {
            userArrayList.add(GsonUtil.getInstall().fromJson(userStr, CertainMember.class));
        }
        return userArrayList;
    }

    /**
     * Creates one Song per array element, with a User built from singerId, singer and Bigv; fields
     * that are missing or null are skipped.
     */
    private ArrayList<Song> parseSongs(String songStr) throws TaggedException {
        ArrayList<Song> songArrayList = new ArrayList<Song>();
        if (songStr != null && songStr.length() > 0) {
            try {
                JSONArray songArray = new JSONArray(songStr);
                for (int i = 0; i < songArray.length(); i++) {
                    JSONObject songObject = songArray.getJSONObject(i);
                    Song song = new Song();
                    // 歌曲ID
                    if (!songObject.isNull("songId")) {
                        song.setId(songObject.getInt("songId"));
                    }
                    // 歌曲名
                    if (!songObject.isNull("songName")) {
                        song.setName(songObject.getString("songName"));
                    }
                    // 人气值
                    if (!songObject.isNull("popularity")) {
                        song.setRq(songObject.getLong("popularity"));
                    }
                    if (!songObject.isNull("type")) {
                        int type = songObject.getInt("type");
                        // The numeric type maps to a code string: 1 gives "yc", 2 gives "fc" and
                        // any other number gives "bz". When type is absent, no type is set.
                        song.setType(type == 1 ? "yc" : type == 2 ? "fc" : "bz");
                    }
                    User user = new User();
                    // User.ID
                    if (!songObject.isNull("singerId")) {
                        user.setId(songObject.getInt("singerId"));
                    }
                    // 用户名
                    if (!songObject.isNull("singer")) {
                        user.setName(songObject.getString("singer"));
                    }
                    // 是否大V
                    if (!songObject.isNull("Bigv")) {
                        user.setBigv(songObject.optInt("Bigv"));
                    }
                    song.setUser(user);
                    // Session data is read for each song. The search text is copied, and tab
                    // values "1" to "4" set an input-type label (manual full, manual partial,
                    // history, hot search); any other tab value leaves the input type unset.
                    if (SearchSessionManager.getInstance().getSession() != null) {
                        String categoryType = SearchSessionManager.getInstance().getSession().getState().getTab();
                        song.setSearchName(SearchSessionManager.getInstance().getSession().getState().getInputString());
                        switch (categoryType) {
                            case "1":
                                song.setInputType("手工全部输入");
                                break;
                            case "2":
                                song.setInputType("手工部分输入");
                                break;
                            case "3":
                                song.setInputType("历史搜索");
                                break;
                            case "4":
                                song.setInputType("热门搜索");
                                break;
                        }
                    }
                    songArrayList.add(song);
                }
            } catch (JSONException e) {
                throw new TaggedException("Json解析异常");
            }
        }
        return songArrayList;
    }

}
