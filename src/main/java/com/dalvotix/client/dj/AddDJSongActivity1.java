/*
 * Lets the user pick songs from two tabs and add them to the DJ song list passed in through the
 * "djsonglist_bundle_data" extra. onCreate builds two AddDJSongFragment tabs, and a delayed task
 * seeds the shared selection map with the songs from the "Songs" extra. Each tap in a fragment
 * comes back through addDJsong, which toggles the map and updates the finish button. That button
 * hands the newly picked keys to the worker handler, which calls DJSongListApi. On success the UI
 * handler returns the selection and the list as the activity result and closes the screen.
 */
package com.dalvotix.client.dj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.base.ViewPagerAdapter;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.dj.request.DJSongListApi;
import com.dalvotix.client.util.UmentStatisticsUtils;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.net.JsonResponse;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.util.magicIndicator.MagicIndicatorHelper;
import com.dalvotix.client.widget.RectAnimationParentView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * Add-songs screen: two AddDJSongFragment tabs (type 0 and type 1) share one selection map,
 * selectedSongs, keyed by AddDJSongFragment.buildSongKey. Songs passed in through the "Songs" extra are
 * marked with this page's name as fromName and counted in preselectedCount.
 */
public class AddDJSongActivity1 extends SingBaseWorkerFragmentActivity implements ViewPager.OnPageChangeListener,AddDJSongFragment.AddDJSongListener {
    TextView titleText;
    ImageView backButton4;
    RectAnimationParentView helpButton3;
    com.zaltatro.framework.component.base.ViewPager viewPager;
    TextView addAllButton;
    private MessageLoadingDialog progressDialog;
    /**
     * Count of songs picked beyond the passed-in ones: the map size minus preselectedCount,
     * recomputed by addDJsong.
     */
    private int selectedCount;
    /**
     * Size of the "Songs" extra list, duplicates included, while selectedSongs keeps only one
     * entry per key.
     */
    private int preselectedCount;
    /**
     * Same value as Activity.RESULT_OK, so callers that check RESULT_OK see a successful add.
     */
    public static final int RESULT_SUCCESS = -1;
    private DJSongList djSongList;

    /**
     * Tab index matches the fragment type built in startOneKeyLogin: index 0 gets type 0 and index
     * 1 gets type 1.
     */
    private String[] tabTitles = {"我的收藏", "最近播放"};
    private ArrayList<AddDJSongFragment> fragments = new ArrayList<>();
    private MagicIndicator magicIndicator;
    public static final int MSG_NOT_NET = 4103;
    public static final int MSG_SERVICE_ERROR = 4104;
    public static final int MSG_NET_ERROR = 4105;
    public static final int MSG_GET_SONG_LIST = 4121;
    /**
     * Keyed by AddDJSongFragment.buildSongKey ("type$id"), so two songs with the same id but
     * different types are separate entries.
     */
    public HashMap<String, Song> selectedSongs = new HashMap<>();

    private final int pageType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_dj_activity);

        titleText = (TextView) findViewById(R.id.client_layer_title_text);
        backButton4 = (ImageView) findViewById(R.id.client_layer_back_button);
        helpButton3 = (RectAnimationParentView) findViewById(R.id.client_layer_help_button);
        viewPager = (com.zaltatro.framework.component.base.ViewPager) findViewById(R.id.mViewPager);


        addAllButton = (TextView) findViewById(R.id.add_all);


        backButton4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        addAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startLoginPage();
            }

        });

        helpButton3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startPhoneLogin();
            }
        });

        // Must run before startOneKeyLogin, because every fragment copies djSongList into its
        // arguments there.
        loadDJSongList();

        startOneKeyLogin();
    }

    @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        // Any UI message closes the loading dialog; progressDialog is created in startOneKeyLogin
        // during onCreate, so it exists before any message can arrive.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        switch (msg.what) {

            // Reply to the add request sent from handleBackgroundMessage; on success the whole
            // map, passed-in songs included, is returned together with djSongList.
            case 1:
                JsonResponse response = (JsonResponse) msg.obj;
                if (response.isSuccess()) {
                    showToast("添加成功");
                    Intent mIntent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("result", getSelected());
                    bundle.putSerializable("djsonglist_bundle_data", djSongList);
                    mIntent.putExtras(bundle);
                    setResult(RESULT_SUCCESS, mIntent);
                    finish();
                } else {
                    showToast(response.getMessage());
                }
                break;
            case MSG_NET_ERROR:
                showToast(R.string.other_net_err);
                break;
            case MSG_SERVICE_ERROR:
                showToast(R.string.server_err);
                break;
            case MSG_GET_SONG_LIST:
                // Passed-in songs join the selection. addDJsong with a null song only recomputes
                // the count and the button, and the fragments then redraw.
                if (intentSongs.size() > 0) {
                    selectedSongs.putAll(intentSongs);
                    addDJsong(0, null);
                    notifyDataSetChanged();
                }
                break;
        }

    }

    public HashMap<String, Song> getSelected() {
        return selectedSongs;
    }

    @Override
    protected void handleBackgroundMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // 添加歌曲到歌单
                String ids = (String) msg.obj;
                try {
                    JsonResponse response = DJSongListApi.getInstance().requestAddSongToList(djSongList.getId(),
                            this, ids);
                    Message msg1 = mUiHandler.obtainMessage();
                    msg1.what = 1;
                    msg1.obj = response;
                    mUiHandler.sendMessage(msg1);

                } catch (TaggedException e) {
                    e.printStackTrace();
                    mUiHandler.sendEmptyMessage(MSG_SERVICE_ERROR);
                } catch (AppException e) {
                    mUiHandler.sendEmptyMessage(MSG_NET_ERROR);
                    e.printStackTrace();
                }
                break;
        }

    }

    /**
     * 加载歌单
     */
    private void loadDJSongList() {
        djSongList = (DJSongList) getIntent().getSerializableExtra("djsonglist_bundle_data");

    }

    void startOneKeyLogin() {
        // Sets up the header, two fragments of types 0 and 1 that share this activity as listener
        // and the same DJSongList, the pager adapter and the tab indicator.
        progressDialog = new MessageLoadingDialog(this);

        backButton4.setVisibility(View.VISIBLE);
        helpButton3.setVisibility(View.INVISIBLE);
        titleText.setText("添加歌曲");
        viewPager.setOnPageChangeListener(this);
        AddDJSongFragment fragment = null;
        for (int i = 0; i < 2; i++) {
            fragment = new AddDJSongFragment();
            Bundle data = new Bundle();
            data.putInt("type", i);
            data.putSerializable("DJSongList", djSongList);
            fragment.setArguments(data);
            fragment.onPlayerEntity(this);
            fragments.add(fragment);
        }
        ArrayList<android.support.v4.app.Fragment> strings = new ArrayList<android.support.v4.app.Fragment>();
        strings.addAll(fragments);

        ViewPagerAdapter adapter = new ViewPagerAdapter(
                getSupportFragmentManager(), strings);
        viewPager.setAdapter(adapter);

        // Starts disabled until addDJsong finds more songs than were passed in.
        addAllButton.setEnabled(false);
        // postDelayed runs the task on the UI thread after 300 ms, once the pager already has its
        // adapter.
        viewPager.postDelayed(new LoadSelectedSongsTask(), 300);

        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        MagicIndicatorHelper.init(24, 14, AddDJSongActivity1.this, magicIndicator, viewPager, Arrays.asList(tabTitles));
    }

    void startLoginPage() {
        StringBuffer songIds = new StringBuffer();
        // Builds "key1,key2," with a trailing comma. A song whose fromName equals this page's name
        // came from the "Songs" extra and is left out. Example: passed-in 0$5 plus tapped 1$9
        // sends "1$9,".
        for (String key : getSelected().keySet()) {
            Song song = selectedSongs.get(key);
            if (song != null && song.getFromName() == null || !song.getFromName().equals(getPageName())) { // 已经存在歌单中的歌曲不再添加
                songIds.append(key + ",");
            }
        }
        progressDialog.showMessage("正在添加,请稍候...");
        Message msg = mBackgroundHandler.obtainMessage();
        msg.what = 1;
        msg.obj = songIds.toString();
        mBackgroundHandler.sendMessage(msg);
    }

    void startPhoneLogin() {
        ToolUtils.toPlayActivity(this);
        MobclickAgent.onEvent(this, "enterintoPlayPageCount");
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only the second tab, position 1, logs analytics events.
        if (position == 1) {
            UmentStatisticsUtils.addUmentRecentPlayListTabClickCount(this);
            MobclickAgent.onEvent(this, "nearlyPlay");
        }
    }

    public int getSelectSize() {
        return selectedCount;
    }

    public void setSelectSize(int size) {
        selectedCount = size;
    }

    public void notifyDataSetChanged() {
        if (fragments != null) {
            for (AddDJSongFragment fragment : fragments) {
                fragment.refreshAdapter();
            }
        }
    }

    @Override
    public void addDJsong(int position, Song song) {
        selectedCount = getSelected().size();
        if (song != null) {
            String key = AddDJSongFragment.buildSongKey(song);
            // Toggle: an unseen key is added. A repeated tap removes it, unless the stored song
            // carries this page's name, i.e. it was passed in, in which case it stays.
            if (!selectedSongs.containsKey(key)) {
                selectedSongs.put(key, song);
            } else {
                Song song1 = selectedSongs.get(key);
                // 这种情况已经在歌单中
                if (song1.getFromName() != null && song1.getFromName().equals(getPageName())) {
                } else {
                    selectedSongs.remove(key);
                }
            }
            notifyDataSetChanged();
        }
        selectedCount = getSelected().size();
        // Passed-in songs are not counted. Example: 3 passed in plus 2 tapped gives a map size of
        // 5 and a count of 2, so the button shows 2 and is enabled. If the extra held duplicate
        // keys, the map is smaller than preselectedCount and the count can drop below zero, which
        // the <=0 branch also covers.
        selectedCount = selectedCount - preselectedCount;
        if (selectedCount <= 0) {
            addAllButton.setEnabled(false);
            addAllButton.setText("完成");
            addAllButton.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.quxiao_btn_bg));
        } else {
            addAllButton.setEnabled(true);
            addAllButton.setText(String.format("完成（%s）", String.valueOf(selectedCount)));
            addAllButton.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.b_btn_normal_cicle));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        selectedSongs.clear();
        selectedSongs = null;
    }

    /**
     * Filled by LoadSelectedSongsTask with the same key scheme as selectedSongs, then merged into
     * it on MSG_GET_SONG_LIST.
     */
    private HashMap<String, Song> intentSongs = new HashMap<>();

    /**
     * Marks each passed-in song with this page's name as fromName; addDJsong and startLoginPage
     * recognise passed-in songs by that mark. Any exception, such as an extra of another type, is
     * swallowed, and then MSG_GET_SONG_LIST is not sent.
     */
    private class LoadSelectedSongsTask implements Runnable {
        @Override
        public void run() {
            try {
                // 传入的已选择的歌曲
                ArrayList<Song> songs = (ArrayList<Song>) getIntent().getSerializableExtra("Songs");
                if (songs != null && songs.size() > 0) {
                    preselectedCount = songs.size();
                    for (Song song : songs) {
                        song.setFromName(getPageName());
                        intentSongs.put(AddDJSongFragment.buildSongKey(song),song);
                    }
                }
                mUiHandler.sendEmptyMessage(MSG_GET_SONG_LIST);

            } catch (Exception e) {
            }
        }
    }

    /**
     * The fragments' show/no-data callbacks do nothing on this screen.
     */
    @Override
    public void showData() {
    }

    @Override
    public void noData() {
    }
}
