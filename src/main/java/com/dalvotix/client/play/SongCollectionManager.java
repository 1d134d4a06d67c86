/*
 * Manages the user's song collection through PlaylistDao's collection playlist and wraps each
 * change in statistics reports. Adding and removing songs both end in syncCollectionTime. That
 * method uploads the type "1" and type "2" lists and, on success, clears them and stores the
 * server time for the current user. Removal calls markLocalState with a key from
 * NetPlayController.buildFileKey, and the membership check uses the same key. One shared instance
 * is created on first use and reused.
 */
package com.dalvotix.client.play;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.zaltatro.android.player.NetPlayController;
import com.zaltatro.android.player.PlaylistDao;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.StatisticsReporter;
import com.dalvotix.client.UmengEventReporter;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.api.SongCollectionApi;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.ufl.UflRecorder;
import com.dalvotix.client.ums.UmsReporter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SongCollectionManager {
    /**
     * Created lazily by getInstance and reused for every later call.
     */
    private static SongCollectionManager instance;


    private SongCollectionManager() {
    }

    public static SongCollectionManager getInstance() {
        if (instance == null) {
            instance = new SongCollectionManager();
        }
        return instance;
    }

    public ArrayList<Song> getLocalSongs(Context context) {
        return PlaylistDao.getPlaylistSongs(context, PlaylistDao.collectionPlaylistName);
    }
    /**
     * Collection songs of type "1"; together with type "2" these are the lists syncCollectionTime
     * uploads.
     */
    public ArrayList<Song> getLocalSongsType1(Context context) {
        return PlaylistDao.getCollectionSongs(context,"1");
    }
    public ArrayList<Song> getLocalSongsType2(Context context) {
        return PlaylistDao.getCollectionSongs(context,"2");
    }

    /**
     * Counts every collection entry, while getRemoteSongCount asks PlaylistDao only for the valid
     * ones.
     */
    public int getLocalSongCount(Context context) {
        return PlaylistDao.getCollectionCount(context);
    }

    public int getRemoteSongCount(Context context) {
        return PlaylistDao.getCollectionCountValid(context);
    }

    /**
     * Replaces the whole collection playlist with the given list and returns PlaylistDao's result.
     */
    public boolean addSongsToDefault(ArrayList<Song> datas) {
        return PlaylistDao.replacePlaylist(MyApplication.getContext(), PlaylistDao.collectionPlaylistName, datas);
    }

    public void clearLocalSongs() {
        PlaylistDao.deletePlaylist(MyApplication.getContext(), PlaylistDao.collectionPlaylistName);
    }

    /**
     * Called after a successful upload in syncCollectionTime; returns PlaylistDao's result.
     */
    public boolean clearPlaylistLocal() {
        return PlaylistDao.clearPlaylistLocal(MyApplication.getContext(), PlaylistDao.collectionPlaylistName);
    }

    /**
     * Reports the collect event, records it, inserts the song, reports an add for the song, then
     * uploads; returns true only when the insert result is positive.
     */
    public boolean addSong(Song data, Context context) {
        UmengEventReporter.reportCollectJoinSheet();
        StatisticsReporter.reportCollectEvent("歌曲", String.valueOf(data.getId()), StatisticsReporter.getSongTypeName(data));
        UflRecorder.addRecord(context, data, "collection");
        long result = PlaylistDao.addSongToPlaylist(context, data, PlaylistDao.collectionPlaylistName);
        // 添加收藏上报
        UmsReporter.getInstance().reportEventFlagCount(
                MyApplication.getContext(),
                String.valueOf(data.getId()),
                data.getType(),
                true,
                data.getSource()
        );
        syncCollectionTime();
        return result > 0L;
    }

    /**
     * Uploads the type "1" and type "2" lists, and makes no request when both are empty. On
     * success it calls clearPlaylistLocal and stores the server's time under "last_collection_time"
     * plus the user id; an empty time is not stored. Error responses are ignored.
     */
    private void syncCollectionTime() {
        ArrayList<Song> list1 = SongCollectionManager.getInstance().getLocalSongsType1(MyApplication.getContext());
        ArrayList<Song> list2 = SongCollectionManager.getInstance().getLocalSongsType2(MyApplication.getContext());
        if (list1.size() == 0 && list2.size() == 0) {
            return;
        }
        try {
            SongCollectionApi.getInstance().uploadLocalMusicbox(new JsonResponseListener2() {
                @Override
                public void onResponseJson(JSONObject json, int headerCode) {
                    if (ResponseParser.getInstance().parseStandard(json).isSuccess()) {
                        SongCollectionManager.getInstance().clearPlaylistLocal();
                        JSONObject jsonObject = json.optJSONObject("data");
                        String time = jsonObject.optString("time");
                        if (!TextUtils.isEmpty(time)) {
                            PrefsHelper.putString(MyApplication.getContext(), "last_collection_time" + UserApi.getUserId(), time);
                        }
                    }

                }

                @Override
                public void onErrorResponse(VolleyError error, int headerCode) {

                }


            }, list1, list2, 0, "MyApplication");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts all songs, uploads once, then reports each song; the batch report covers the whole
     * list, but only the first five songs are recorded, so 7 songs give 5 records.
     */
    public int addSongs(ArrayList<Song> datas, Context context) {

        int result = PlaylistDao.addSongsToPlaylist(context, datas, PlaylistDao.collectionPlaylistName);
        syncCollectionTime();
        UmengEventReporter.reportCollectJoinSheet();
        for (Song data : datas) {
            StatisticsReporter.reportCollectEvent("歌曲", String.valueOf(data.getId()), StatisticsReporter.getSongTypeName(data));
        }
        // 添加批量收藏上报
        UmsReporter.getInstance().reportSongs(context, datas, true);
        for (int i = 0; i < (datas.size() > 5 ? 5 : datas.size()); i++) {
            UflRecorder.addRecord(context, datas.get(i), "collection");
        }
        return result;
    }

    public boolean removeSong(Song data, Context context) {
        // A null song or context returns false before any change or report.
        if (data == null || context == null) return false;
        // Collection entries are matched by this file key, not by song id.
        String hash = NetPlayController.buildFileKey(data);

        boolean isSuccess = PlaylistDao.markLocalState(context, hash, PlaylistDao.collectionPlaylistName);
        syncCollectionTime();
        UmsReporter.getInstance().reportEventFlagCount(
                MyApplication.getContext(),
                String.valueOf(data.getId()),
                data.getType(),
                false,
                data.getSource()
        );
        return isSuccess;
    }

    /**
     * Marks each song, uploads once for the whole batch, then reports each removal; it returns
     * true whatever each mark returned.
     */
    public boolean removeSongs(ArrayList<Song> datas, Context context) {
        for (int i = 0; i < datas.size(); i++) {
            String hash = NetPlayController.buildFileKey(datas.get(i));
            PlaylistDao.markLocalState(context, hash, PlaylistDao.collectionPlaylistName);
        }
        syncCollectionTime();
        // 添加批量取消收藏上报
        for (int i = 0; i < datas.size(); i++) {
            Song song = datas.get(i);
            UmsReporter.getInstance().reportEventFlagCount(
                    MyApplication.getContext(),
                    String.valueOf(song.getId()),
                    song.getType(),
                    false,
                    song.getSource()
            );
        }

        return true;
    }

    /**
     * Only checks, through removeSongByKey, whether the song's file key is in the collection
     * playlist; nothing is added or removed.
     */
    public boolean addSongFromMedia(Song song, Context context) {
        String hash = NetPlayController.buildFileKey(song);

        return removeSongByKey(hash, context);
    }

    /**
     * Returns whether the key is present; the playlist is left unchanged.
     */
    public boolean removeSongByKey(String hash, Context context) {
        return PlaylistDao.isSongInPlaylist(context, hash, PlaylistDao.collectionPlaylistName);
    }
}
