/*
 * Gathers five summary cards for the "my home" page: favorites, recent plays, VLOG, lead songs and
 * collected videos, each keyed by a VisitorFeed type number from 1 to 5. refresh() starts them
 * together: favorites come from local storage, and recent plays are read on a worker thread. Lead
 * songs, VLOGs and MV collections arrive through this class's own onResponseJson/onErrorResponse,
 * dispatched by request code. Every result, real or placeholder, goes through addItem, which runs
 * on the main thread and fills a per-type cache. Once five types are present, the non-special
 * feeds are sorted by type, delivered through logicCallback with code 1, and the cache is cleared
 * for the next round.
 */
package com.dalvotix.client.myhome.visitor.module;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.android.player.PlaylistDao;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.mv.api.MvRequest;
import com.dalvotix.client.mv.entity.CollectMVEntity;
import com.dalvotix.client.myhome.loader.SongCollectionLoader;
import com.dalvotix.client.myhome.visitor.MyHomeApi;
import com.dalvotix.client.myhome.visitor.model.VisitorFeed;
import com.dalvotix.client.myhome.visitor.entity.LeadEntity;
import com.dalvotix.client.play.SongCollectionManager;
import com.dalvotix.client.play.api.MusicPlayer;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.vlog.VlogApi;
import com.dalvotix.client.vlog.VlogEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * "我的"首页 ，我喜欢的歌模块
 */

public class VisitorLikeModule extends BaseLogic implements JsonResponseListener2 {
    /**
     * Holds at most one feed per type until a batch is flushed; addItem touches it only on the
     * main thread.
     */
    private ConcurrentHashMap<Integer, VisitorFeed> itemCache = new ConcurrentHashMap();

    /**
     * Request codes passed to the APIs and used to route responses back to the matching handler.
     */
    private static final int RequestTypeMainSong = 1;
    private static final int RequestTypeVlog = 2;
    private static final int RequestTypeMvColl = 3;
    private static final int RequestTypeRecentPlay = 4;

    private SongCollectionLoader loader;

    /**
     * Handles the SongCollectionLoader used by startLoader: 32500 carries the collected songs, and
     * the first song is then fetched to build the favorites card with the total count.
     */
    BaseLogic.LogicCallback callback = new BaseLogic.LogicCallback() {
        @Override
        public void onLogicCallback(LogicResult result, int what) {
            // 收藏加载结果，32500 时带有歌曲列表
            switch (what) {
                case 32500: {
                    ArrayList<Song> songs = (ArrayList<Song>) result.getReturnObject();
                    if (songs != null && songs.size() > 0) {
                        requestSongInfo(songs.get(0), songs.size(), 1);
                    } else {
                        VisitorFeed item = VisitorFeed.createByType(1, "我的收藏", "我的收藏");
                        item.cover="Favorite";
                        addItem(item, true);
                    }
                }
                break;
                // These codes yield a favorites placeholder, and only 32503 lets it replace a
                // favorites item already cached.
                case 32501: case 32502: case 32503:
                    VisitorFeed item = VisitorFeed.createByType(1, "我的收藏", "我的收藏");
                    item.cover="Favorite";
                    addItem(item, what == 32503);
                    break;
            }

        }
    };

    public VisitorLikeModule(BaseLogic.LogicCallback callback) {
        super("MyHomeLikeModule", callback);
    }

    private void requestLeads() {
        // Asks for one lead-song collection (page 1, size 1); the answer is routed back with
        // RequestTypeMainSong.
        MyHomeApi.getInstance().getMainSongUnionCollects(this, RequestTypeMainSong, 1, 1, tag);
    }

    private void requestVlog() {
        VlogApi.getInstance().getCollectList(1, 1, RequestTypeVlog, tag, this);
    }

    private void requestMvCollect() {
        // Uses code 3, which equals RequestTypeMvColl, so the response lands in onMvResponse.
        MvRequest.getInstance().listCollects(3, 1, 1, tag, this);
    }

    /**
     * type 1 builds a favorites card and type 2 builds a recent-play card; either way, a failure
     * adds a non-overwriting placeholder of that type.
     */
    private void requestSongInfo(Song song, final int count, final int type) {
        MusicPlayer.getInstance().fetchSongInfo(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject response, int requestCode) {
                onSongResponse(response, count, type);
            }


            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
                if (type == 2) {
                    VisitorFeed item = VisitorFeed.createByType(2, "最近播放", "最近播放");
                    item.cover="Recent";
                    addItem(item, false);
                } else if (type == 1) {
                    VisitorFeed item = VisitorFeed.createByType(1, "我的收藏", "我的收藏");
                    item.cover="Favorite";
                    addItem(item, false);
                }
            }
        }, RequestTypeRecentPlay, song, tag);
    }

    private void loadLocalFavorite() {
        ArrayList<Song> songs = SongCollectionManager.getInstance().getLocalSongs(MyApplication.getContext());
        if (songs != null && songs.size() > 0) {
            // The favorites card shows the local song count, for example 12 songs gives "12首",
            // with an empty cover URL and id.
            VisitorFeed item = VisitorFeed.createWithId("", "我的收藏", songs.size() + "首"
                    , 1, "Favorite", "");
            addItem(item, true);
        } else {
            VisitorFeed item = VisitorFeed.createByType(1, "我的收藏", "我的收藏");
            item.cover="Favorite";
            addItem(item, true);
        }
    }

    /**
     * PlaylistDao is read on a new thread; addItem hands the item from that thread on to the main
     * thread.
     */
    private void loadRecentPlay() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Song> recentSongs = PlaylistDao.getDefaultSongs(MyApplication.getContext());
                if (recentSongs != null && !recentSongs.isEmpty()) {
                    ArrayList<String> urls = new ArrayList<>();
                    // With 4 or more songs, distinct usable photos are collected, skipping null,
                    // empty or "no photo" values, until a usable song at index 4 or later is
                    // reached; this gives at most five URLs. With fewer songs, only the first
                    // song's photo is tried.
                    if (recentSongs.size() >= 4) {
                        for (int i = 0; i < recentSongs.size(); i++) {
                            Song song = recentSongs.get(i);
                            if (song.getUser() != null && !TextUtils.isEmpty(song.getUser().getPhoto()) && !song.getUser().getPhoto().equals("no photo")) {
                                String photo = song.getUser().getPhoto();
                                // 过滤重复的
                                if (!urls.contains(photo)) {
                                    urls.add(photo);
                                }
                                if (i >= 4) {
                                    break;
                                }
                            }
                        }
                    } else {
                        Song song = recentSongs.get(0);
                        if (song.getUser() != null && !TextUtils.isEmpty(song.getUser().getPhoto()) && !song.getUser().getPhoto().equals("no photo")) {
                            urls.add(song.getUser().getPhoto());
                        }
                    }

                    // No usable photo at all: the first song is fetched from the network so the
                    // card can use its uploader's photo instead.
                    if (recentSongs.size() > 0 && urls.size() <= 0) {
                        Song song = recentSongs.get(0);
                        requestSongInfo(song, recentSongs.size(), 2);
                        return;
                    }
                    VisitorFeed item = VisitorFeed.create(urls, "最近播放", recentSongs.size() + "首",
                            2, "Recent", urls.hashCode() + "");
                    addItem(item, true);
                } else {
                    VisitorFeed item = VisitorFeed.createByType(2, "最近播放", "最近播放");
                    item.cover="Recent";
                    addItem(item, true);
                }
            }
        }).start();
    }

    public void refresh() {
        // Without network nothing is refreshed, not even the local cards, so no batch is produced.
        if (!ToolUtils.checkNetwork(MyApplication.getContext())) {
            return;
        }
        // Local favorites are added synchronously, while the recent-play card arrives later from
        // the worker thread.
        loadLocalFavorite();
        loadRecentPlay();
        requestLeads();
        requestVlog();
        requestMvCollect();
    }

    public void startLoader() {
        // The loader is built once with this class's callback field and refreshed on each call.
        if (loader == null) {
            loader = new SongCollectionLoader("MyHomeLikeModule", callback);
        }
        loader.refresh();
    }

    public void clearCache() {
        // Requests tagged "MyHomeLikeModule" are cancelled only when cached items are pending; an
        // empty cache skips the cancel as well.
        if (itemCache != null && itemCache.size() > 0) {
            itemCache.clear();
            MyApplication.getMyApplication().getRequestQueenManager().cancelAll("MyHomeLikeModule");
        }
    }

    @Override
    public void onResponseJson(JSONObject response, int requestCode) {
        switch (requestCode) {
            case RequestTypeMainSong:
                onCollectionResponse(response);
                break;
            case RequestTypeVlog:
                onVlogResponse(response);
                break;
            case RequestTypeMvColl:
                onMvResponse(response);
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // 错误的时候添加 ，但请求成功后再覆盖
        switch (requestCode) {
            case RequestTypeRecentPlay:
                VisitorFeed item5 = VisitorFeed.createByType(5, "视频", "视频");
                item5.cover="Video";
                addItem(item5, false);
                break;
            case RequestTypeVlog:
                addItem(VisitorFeed.createByType(3, "VLOG", "VLOG"), false);
                break;
            case RequestTypeMvColl:
                VisitorFeed item = VisitorFeed.createByType(5, "视频", "视频");
                item.cover="Video";
                addItem(item, false);
                break;
            case RequestTypeMainSong:
                item = VisitorFeed.createByType(4, "主打歌", "主打歌");
                item.cover="Collection";
                addItem(item, false);
                break;
        }
    }

    private void onCollectionResponse(JSONObject response) {
        LogicResult result = ResponseParser.getInstance().parseStandard(response);
        if (result.isSuccess()) {
            JSONArray jsonArray = response.optJSONArray("data");
            // A successful empty list is a definitive answer, so its placeholder may overwrite; a
            // failed parse below does not.
            if (jsonArray == null || jsonArray.length() <= 0) {
                VisitorFeed item = VisitorFeed.createByType(4, "主打歌", "主打歌");
                item.cover="Collection";
                addItem(item, true);
                return;
            }
            ArrayList<LeadEntity> list = ListLogic.parseArray(jsonArray, LeadEntity.class);
            if (list != null && list.size() > 0) {
                LeadEntity entity = list.get(0);
                // Uses the first collection's cover and song count; both the id and total carry
                // its user id.
                VisitorFeed item = VisitorFeed.createWithId(entity.getCover_img(), "主打歌",
                        entity.getSong_num() + "首", 4, "Collection", entity.getUser_id() + "");
                item.total = entity.getUser_id();
                addItem(item, true);
                return;
            }
        }
        VisitorFeed item = VisitorFeed.createByType(4, "主打歌", "主打歌");
        item.cover="Collection";
        addItem(item, false);
    }

    private void onVlogResponse(JSONObject response) {
        LogicResult result = ResponseParser.getInstance().parseStandard(response);
        if (result.isSuccess()) {
            JSONArray jsonArray = response.optJSONArray("data");
            if (jsonArray != null && jsonArray.length() > 0) {
                ArrayList<VlogEntity> list = ListLogic.parseArray(jsonArray, VlogEntity.class);
                if (list != null && list.size() > 0) {
                    VlogEntity entity = list.get(0);
                    // The VLOG card uses the first entry's cover URL and its pid as id, with an
                    // empty subtitle and cover name.
                    addItem(VisitorFeed.createWithId(entity.getCover_url(), "VLOG", "", 3
                            , "", entity.getPid() + ""), true);
                }
                return;
            }
            addItem(VisitorFeed.createByType(3, "VLOG", "VLOG"), true);
            return;
        }
        addItem(VisitorFeed.createByType(3, "VLOG", "VLOG"), false);
    }

    private void onMvResponse(JSONObject response) {
        LogicResult result = ResponseParser.getInstance().parseStandard(response);
        if (result.isSuccess()) {
            JSONArray jsonArray = response.optJSONArray("data");
            if (jsonArray != null && jsonArray.length() > 0) {
                ArrayList<CollectMVEntity> list = ListLogic.parseArray(jsonArray, CollectMVEntity.class);
                if (list != null && list.size() > 0) {
                    CollectMVEntity entity = list.get(0);
                    // The video card takes the first collected MV's cover URL and id.
                    addItem(VisitorFeed.createWithId(entity.getCover_url(), "视频", ""
                            , 5, "Video", entity.getId()), true);
                }
                return;
            }
            VisitorFeed item = VisitorFeed.createByType(5, "视频", "视频");
            item.cover="Video";
            addItem(item, true);
            return;
        }
        VisitorFeed item = VisitorFeed.createByType(5, "视频", "视频");
        item.cover="Video";
        addItem(item, false);
    }


    private void onSongResponse(JSONObject jsonObject, int size, int orderType) {
        LogicResult result = ResponseParser.getInstance().parseStandard(jsonObject);
        if (result.isSuccess()) {
            JSONObject dataObject = jsonObject.optJSONObject("data");
            // On success the parsed song is written back through PlaylistDao.updateSong before the
            // card is built from its uploader's photo.
            if (dataObject != null && dataObject.length() > 0) {
                try {
                    Song song = SongParser.parseSongWithUser(dataObject);
                    if (song != null) {
                        PlaylistDao.updateSong(MyApplication.getContext(), song);
                        if (orderType == 2) {
                            // The recent-play id is the hash of that photo string; the favorites
                            // id is the song key.
                            addItem(VisitorFeed.createWithId(song.getUser().getPhoto(), "最近播放", size + "首"
                                    , 2, "Recent", song.getUser().getPhoto().hashCode() + ""), true);
                        } else if (orderType == 1) {
                            addItem(VisitorFeed.createWithId(song.getUser().getPhoto(), "我的收藏", size + "首"
                                    , 1, "Favorite", song.getKey()), true);
                        }
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached on any failure, including a parse exception or a null song, and adds a
        // non-overwriting placeholder for the requested type.
        if (orderType == 2) {
            VisitorFeed item = VisitorFeed.createByType(2, "最近播放", "最近播放");
            item.cover="Recent";
            addItem(item, false);
        } else if (orderType == 1) {
            VisitorFeed item = VisitorFeed.createByType(1, "我的收藏", "我的收藏");
            item.cover="Favorite";
            addItem(item, false);
        }
    }

    private void addItem(VisitorFeed item, boolean overwrite) {
        // Calls from other threads, such as loadRecentPlay's worker, are re-posted to the main
        // looper, so the cache is only updated there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            final VisitorFeed pendingItem = item;
            final boolean pendingOverwrite = overwrite;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    addItem(pendingItem, pendingOverwrite);
                }
            });
            return;
        }
        if (item != null) {
            // The first item for a type always goes in; a later one replaces it only with
            // overwrite. For example, an error placeholder for type 5 is replaced by a successful
            // MV card if the batch has not yet been flushed.
            if (!itemCache.containsKey(item.type)) {
                itemCache.put(item.type, item);
            } else {
                if (overwrite) {
                    itemCache.remove(item.type);
                    itemCache.put(item.type, item);
                }
            }

            // One feed per type from 1 to 5 makes five entries, so a flush happens once all five
            // card types have reported.
            if (itemCache.size() >= 5) {
                ArrayList<VisitorFeed> feeds = new ArrayList<>();
                // 跳过特殊项
                for (Integer key : itemCache.keySet()) {
                    VisitorFeed feed = itemCache.get(key);
                    if (feed != null && !feed.isSpecialType()) {
                        feeds.add(feed);
                    }
                }
                // Special-type feeds are dropped from the delivered list, though they still count
                // toward the five needed.
                Collections.sort(feeds, new ItemOrderComparator());
                LogicResult result = new LogicResult();
                result.setSuccess(true);
                result.setReturnObject(feeds);
                logicCallback(result, 1);
                // After delivery the cache is empty, so any later result starts a fresh batch.
                itemCache.clear();
            }
        }
    }


    @Override
    public void onDestroy() {
        // Clears pending items and cancels in-flight requests before the base class is torn down.
        clearCache();
        super.onDestroy();
    }


    /**
     * Orders feeds by ascending type number, so favorites (1) come first and videos (5) last.
     */
    public static class ItemOrderComparator implements Comparator {

        @Override
        public int compare(Object object, Object timetableFeed1) {
            return compareItems((VisitorFeed) object, (VisitorFeed) timetableFeed1);
        }

        /**
         * 按类型比较顺序
         */
        public int compareItems(VisitorFeed item, VisitorFeed item2) {
            if (item != null && item2 != null) {
                if (item.type == item2.type) {
                    return 0;
                } else {
                    // For types 4 and 2, value is 2 - 4 = -2, which returns 1, so the type 2 feed
                    // sorts first; if either feed is null, the pair counts as equal.
                    int value = item2.type - item.type;
                    return value > 0 ? -1 : 1;
                }
            } else {
                return 0;
            }
        }
    }
}
