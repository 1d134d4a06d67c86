/*
 * Fetches song-list data through DJSongListApi and turns the JSON into DJSongList objects, using
 * one lazily created shared instance. fetchSongList returns a single list, fetchSongLists returns
 * a page of recommendations, and loadSongListPage loads a square page. loadSongListPage can save
 * the raw response to a file named after the app version and read it back when the request fails.
 */
package com.dalvotix.client.dj;

import android.content.Context;

import com.zaltatro.framework.component.base.AppException;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.dj.request.DJSongListApi;
import com.dalvotix.client.exception.ServerException;
import com.dalvotix.client.net.ApiResponse;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DJSongListRepository {

    private static DJSongListRepository instance;

    private DJSongListRepository() {
    }

    /**
     * The instance is created on first use without synchronization.
     */
    public static DJSongListRepository getInstance() {
        if (instance == null) {
            instance = new DJSongListRepository();
        }

        return instance;
    }

    /**
     * Returns null when the response is not ok, and leaves field parsing to DJSongListParser.
     */
    public DJSongList fetchSongList(String songListId) throws ServerException, AppException, JSONException {
        DJSongList songList = null;
        ApiResponse response = DJSongListApi.getInstance()
                .getSongList(songListId);
        if (response.isOk()) {
            String strJson = response.getData();
            JSONObject json = new JSONObject(strJson);
            songList = DJSongListParser.parseSongList(json);
        }

        return songList;
    }

    /**
     * 加载广场歌单
     */
    public Object[] loadSongListPage(Context context, String dir, int mType, int pageIndex, int pageSize, String rankingType, boolean flag) {
        // result[0] is a Boolean success flag, result[1] the label when data was parsed, and
        // result[2] either the list or an int status code. howMany holds the code used when no
        // list is produced.
        int howMany = 196610;
        Object[] result = new Object[3];

        try {
            result[0] = false;
            ApiResponse response = DJSongListApi.getInstance().searchSongSquare(
                    dir, mType, pageIndex, pageSize, rankingType);

            if (response.isOk()) {
                String responseData = response.getData();
                JSONObject json = new JSONObject(responseData);
                result[1] = json.getString("label");
                ArrayList<DJSongList> songLists = parseSongLists(json);
                // The raw response is saved only when flag is set, under a file name prefixed with
                // the version name, so each app version has its own cache file.
                if (flag)
                    ToolUtils
                            .saveFile(
                                    responseData,
                                    ToolUtils.getVersionName(context)
                                            + "lib_songList.data");
                if (null != songLists && !songLists.isEmpty()) {
                    result[2] = songLists;
                    result[0] = true;
                } else {
                    // An ok response with no lists returns at once with that code in result[2] and
                    // never falls back to the file.
                    howMany = 196612;
                    result[2] = 196612;
                }
                return result;
            }
            // A response that is not ok falls through to the fallback with this code.
            howMany = 196610;
        } catch (ServerException e) {
            e.printStackTrace();
        } catch (AppException e) {
            // An AppException picks its code by whether ToolUtils.checkNetwork reports a
            // connection: 196609 if so, 196611 if not. ServerException and JSONException keep the
            // initial 196610.
            if (ToolUtils.checkNetwork(context)) {
                howMany = 196609;
            } else
                howMany = 196611;
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The error code is stored before the fallback, and a parsed cached list can replace it.
        // If the file is missing or unparsable, result[0] stays false.
        result[2] = howMany;
        // 网络失败时读取本地缓存
        if (flag) {
            String data = ToolUtils.readFile(ToolUtils.getVersionName(context)
                    + "lib_songList.data");
            if (null != data) {
                try {
                    JSONObject json = new JSONObject(data);
                    result[1] = json.getString("label");
                    ArrayList<DJSongList> songLists = parseSongLists(json);
                    if (null != songLists && !songLists.isEmpty()) {
                        result[2] = songLists;
                        result[0] = true;
                    } else {
                        result[2] = 196612;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * 获取推荐的歌单
     */
    public ArrayList<DJSongList> fetchSongLists(int page) throws ServerException, AppException, JSONException {
        // An ok response is required for any entries; otherwise an empty list is returned, never
        // null. The opt getters turn missing fields into empty strings or zeros.
        ArrayList<DJSongList> songLists = new ArrayList<DJSongList>();
        ApiResponse response = DJSongListApi.getInstance()
                .getRecommendedSongLists(page);
        if (response.isOk()) {
            JSONArray array = new JSONArray(response.getData());
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                DJSongList list = new DJSongList();
                list.setId(jsonObject.optString("ID"));
                list.setName(jsonObject.optString("T"));
                list.setPhotoUrl(jsonObject.optString("P"));
                list.setListenersCount(jsonObject.optLong("H"));
                list.setSongCount(jsonObject.optInt("E"));
                songLists.add(list);
            }
        }
        return songLists;
    }


    /**
     * Returns null rather than an empty list when songMenu is empty, which is why callers check
     * both. Unlike fetchSongLists, the strict getters throw JSONException on any missing field.
     */
    private ArrayList<DJSongList> parseSongLists(JSONObject json)
            throws JSONException {
        ArrayList<DJSongList> mSonglist = null;
        JSONArray songArray = json.getJSONArray("songMenu");
        if (songArray.length() > 0) {
            mSonglist = new ArrayList<DJSongList>();
            for (int i = 0; i < songArray.length(); i++) {
                DJSongList s = new DJSongList();
                JSONObject jsonObject = songArray.getJSONObject(i);
                s.setCreateTime(jsonObject.getString("createTime"));
                s.setId(jsonObject.getString("listId"));
                s.setName(jsonObject.getString("listName"));
                s.setListenersCount(jsonObject.getLong("playcount"));
                s.setPhotoUrl(jsonObject.getString("url"));
                mSonglist.add(s);
            }
        }
        return mSonglist;
    }
}
