/*
 * Entry screen of the song picker. It lists three sources (favorites, recently played and my
 * works), each with a count. The first two counts are read from local storage on a worker thread;
 * the third comes from a cached user and is then refreshed from the user-info API. The search icon
 * opens ChooseSearchSongActivity for a result, and a song coming back is handed on according to
 * modelType, either as a SongHolder event or as this screen's own result.
 */
package com.dalvotix.client.find.release.ui;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.zaltatro.android.player.PlaylistDao;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.database.UserCache;
import com.dalvotix.client.find.DynamicSquareReport;
import com.dalvotix.client.find.release.adapter.ChooseSongAdapter;
import com.dalvotix.client.find.release.event.SongHolder;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.MyHomeApi;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.play.SongCollectionManager;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChooseSongActivity extends SingBaseCompatActivity {
    /**
     * Read from the from_key extra (default 0) and passed on unchanged to the adapter and to the
     * search screen.
     */
    protected int fromKey;
    public static final String KEY_SONG = "key_song";
    public static final String MODEL_KEY = "model";
    /**
     * MODEL_FOR_GET delivers a chosen song through a SongHolder event and MODEL_FOR_RESULT through
     * setResult; see finishWithSong.
     */
    public static final int MODEL_FOR_GET = 0;
    public static final int MODEL_FOR_RESULT = 1;
    /**
     * Used both as the request code for the search screen and as the result code that screen must
     * return with the song.
     */
    public static final int RESULT_GET_SONG = 102;

    private RecyclerView recyclerView;
    /**
     * Holds a fixed three rows. Indices 0, 1 and 2 are the favorites, recent and my-works rows
     * that the count updates write into.
     */
    private ArrayList<ChooseSongAdapter.SongItem> items;
    private ChooseSongAdapter adapter;

    private int modelType;


    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    protected TemplateListLoader loginOneKey() {
        return new TemplateListLoader(TAG, this);
    }


    @Override
    protected void readIntentData(Intent intent) {
        // A missing model extra means MODEL_FOR_GET.
        modelType = intent.getIntExtra(MODEL_KEY, MODEL_FOR_GET);
        fromKey = intent.getIntExtra("from_key", 0);
    }

    @Override
    protected void initClass() {
        items = new ArrayList<>();
    }

    @Override
    protected void findViews() {
        findLayerViews();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    @Override
    protected void initViews() {
        titleView.setText("选择音乐");

        Drawable search = SkinManager.getInstance().getDrawable(R.drawable.search_sm_icon);
        search.setColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_c2), PorterDuff.Mode.SRC_ATOP);
        helpButton.setImageDrawable(search);
        helpButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void addListeners() {
        helpButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                DynamicSquareReport.reportMasterAddMusicSearch(ChooseSongActivity.this);
                Intent intent = new Intent(ChooseSongActivity.this, ChooseSearchSongActivity.class);
                intent.putExtra(MODEL_KEY, modelType);
                intent.putExtra("from_key", fromKey);
                startActivityForResult(intent, RESULT_GET_SONG);
            }
        });
    }

    @Override
    protected void setAdapter() {
        super.setAdapter();
        adapter = new ChooseSongAdapter(ChooseSongActivity.this, items, TAG);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    protected void beginAction() {
        // The rows are added before goPhoneLogin and the worker thread run, because both write
        // counts by index; each row starts at 0.
        items.add(new ChooseSongAdapter.SongItem(R.drawable.choose_collection, "我的收藏", "0"));
        items.add(new ChooseSongAdapter.SongItem(R.drawable.choose_latelyplaylist, "最近播放", "0"));
        items.add(new ChooseSongAdapter.SongItem(R.drawable.choose_my_work, "我的作品", "0"));
        adapter.setModel(modelType);
        adapter.setFromKey(fromKey);
        goPhoneLogin();
        // Database reads run off the main thread. The new counts are written into the rows, and
        // the list is redrawn once through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                items.get(0).count = String.valueOf(SongCollectionManager.getInstance().getLocalSongCount(ChooseSongActivity.this));
                ArrayList<Song> defaultListSongs = PlaylistDao.getDefaultSongs(ChooseSongActivity.this);
                // setSongsPlayPage receives the list before local and UGC songs are filtered out
                // below.
                setSongsPlayPage(defaultListSongs);

                // The recent-play count leaves out local and UGC songs. For example, 10 songs with
                // 3 local and 1 UGC give a count of 6, and a null list counts as 0.
                if (defaultListSongs != null && defaultListSongs.size() > 0) {
                    List<Song> removeSongs = new ArrayList<>();
                    for (Song song : defaultListSongs) {
                        if (song.isLocal() || song.isUGC()) {
                            removeSongs.add(song);
                        }
                    }
                    if (removeSongs.size() > 0) {
                        defaultListSongs.removeAll(removeSongs);
                    }
                }
                items.get(1).count = String.valueOf(defaultListSongs == null ? 0 : defaultListSongs.size());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    protected void goPhoneLogin() {
        // The cached user gives an immediate my-works count, the sum of TYC, TBZ and TFC; for
        // example, 5 + 3 + 2 shows 10. With no cached user, the row keeps 0 until the response
        // arrives.
        UserCache userCache = new UserCache(getApplicationContext(), "client_user_cache8");
        final User user = userCache.getUser(UserApi.getUserId() + "");
        if (user != null) {
            items.get(2).count = String.valueOf((user.getTYC() + user.getTBZ() + user.getTFC()));
            adapter.notifyItemChanged(2);
        }
        MyHomeApi.getInstance().getUserInfo(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int i) {
                // Only a standard success with a non-empty data object updates anything. The
                // parsed user is saved to the same cache for the next visit, and the row is
                // updated on the UI thread.
                if (ResponseParser.getInstance().parseStandard(jsonObject).isSuccess()) {
                    JSONObject jo = jsonObject.optJSONObject("data");
                    if (jo == null || jo.length() == 0) {
                        return;
                    }
                    final User user = SongParser.parseUser(jo);
                    UserCache userCache = new UserCache(getApplicationContext(), "client_user_cache8");
                    userCache.saveUser(user);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            items.get(2).count = String.valueOf((user.getTYC() + user.getTBZ() + user.getTFC()));
                            adapter.notifyItemChanged(2);
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int i) {
            }
        }, UserApi.getUserId(), 0, TAG);
    }

    /**
     * Finishes on a SongHolder event, including one posted by finishWithSong in MODEL_FOR_GET
     * mode.
     */
    public void onEventMainThread(SongHolder songHolder) {
        finish();
    }

    /**
     * Hands the song to the caller according to modelType and then finishes. A modelType other
     * than the two constants only finishes.
     */
    private void finishWithSong(Song song) {
        switch (modelType) {
            case MODEL_FOR_GET:
                EventBus.getDefault().post(new SongHolder(song));
                break;
            case MODEL_FOR_RESULT:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable(KEY_SONG, song);
                intent.putExtras(bundle);
                setResult(RESULT_GET_SONG, intent);
                break;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a reply to the search request that carries result code 102 and a non-null song ends
        // the picker; anything else leaves this screen open.
        if (requestCode == RESULT_GET_SONG && resultCode == RESULT_GET_SONG && data != null) {
            Song song = data.getParcelableExtra(KEY_SONG);
            if (song != null) {
                finishWithSong(song);
            }
        }
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_choose_song;
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int callbackCode) {
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected boolean setIsFragment() {
        return true;
    }

    @Override
    public void showPlayingAnimation(boolean isplay) {

    }
}
