/*
 * Lets the user pick songs from one DJ song list and delete them from it in a single request. The
 * list arrives in the starting Intent and is shown by one AddDJSongFragment inside a ViewPager.
 * That fragment reports taps through addDJsong, which toggles entries in selectedSongs and keeps
 * the select-all icon and the delete button in step. The delete button joins the selected keys
 * into one comma-separated string and sends it to the background handler. On success the activity
 * returns the selection and the list to its caller and closes.
 */
package com.dalvotix.client.dj;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.base.ViewPagerAdapter;
import com.dalvotix.client.dj.request.DJSongListApi;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.net.JsonResponse;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.RectAnimationParentView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DeleteDJSongActivity extends SingBaseWorkerFragmentActivity implements ViewPager.OnPageChangeListener, AddDJSongFragment.AddDJSongListener {
    //UI控件
    TextView titleText, selectAllText;
    ImageView backButton5;
    RectAnimationParentView playButton;
    com.zaltatro.framework.component.base.ViewPager viewPager;
    Button addAllButton;

    private MessageLoadingDialog loadingDialog;

    private ArrayList<AddDJSongFragment> fragments = new ArrayList<>();
    /**
     * Message code shared by the delete request on the background handler and its reply on the UI
     * handler.
     */
    private final int startWhat = 1;
    public static final int MSG_NOT_NET = 4103;
    public static final int MSG_SERVICE_ERROR = 4104;
    public static final int MSG_NET_ERROR = 4105;
    /**
     * Same value as Activity.RESULT_OK.
     */
    public static final int RESULT_SUCCESS = -1;
    /**
     * Keyed by AddDJSongFragment.buildSongKey, so a song is selected at most once. getSelected
     * returns this same map rather than a copy.
     */
    public HashMap<String, Song> selectedSongs = new HashMap<>();
    /**
     * Mirrors selectedSongs.size(); it is refreshed in addDJsong.
     */
    private int selectSize;
    private DJSongList songList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delte_dj_activity);
        titleText = (TextView) findViewById(R.id.client_layer_title_text);
        backButton5 = (ImageView) findViewById(R.id.client_layer_back_button);
        playButton = (RectAnimationParentView) findViewById(R.id.client_layer_help_button);
        viewPager = (com.zaltatro.framework.component.base.ViewPager) findViewById(R.id.mViewPager);
        addAllButton = (Button) findViewById(R.id.add_all);
        selectAllText = (TextView) findViewById(R.id.select_all);

        // Must run before startOneKeyLogin, which puts songList into the fragment's arguments.
        readSongListFromIntent();

        //页面加载
        startOneKeyLogin();
        backButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //全选
        selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startLoginPage();
            }
        });
        //删除选中歌曲
        addAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPhoneLogin();
            }
        });
        //跳转播放界面
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlayPage();
            }
        });
    }

    @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        // Every UI message ends the delete wait, so the loading dialog is closed before the
        // message is looked at.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        switch (msg.what) {
            case startWhat:
                //删除结果
                JsonResponse response = (JsonResponse) msg.obj;
                if (response.isSuccess()) {
                    showToast("");
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The caller gets the selected-song map together with the list that was
                    // edited.
                    bundle.putSerializable("result", getSelected());
                    bundle.putSerializable("djsonglist_bundle_data", songList);
                    intent.putExtras(bundle);
                    DeleteDJSongActivity.this.setResult(RESULT_SUCCESS, intent);
                    finish();
                } else {
                    showToast(response.getMessage());
                }
                break;
            case MSG_SERVICE_ERROR:
                showToast(R.string.server_err);
                break;
            case MSG_NET_ERROR:
                showToast(R.string.other_net_err);
                break;
        }
    }

    public HashMap<String, Song> getSelected() {
        return selectedSongs;
    }

    @Override
    protected void handleBackgroundMessage(Message msg) {
        switch (msg.what) {
            case startWhat:
                // The keys joined by startPhoneLogin. With keys a and b the string is "a,b," with
                // a trailing comma, in HashMap iteration order.
                String songIds = (String) msg.obj;
                try {
                    JsonResponse jsonResponse = DJSongListApi.getInstance().requestRemoveSongFromList(songList.getId(), DeleteDJSongActivity.this, songIds);
                    Message msg2 = mUiHandler.obtainMessage();
                    msg2.what = startWhat;
                    msg2.obj = jsonResponse;
                    mUiHandler.sendMessage(msg2);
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

    private void readSongListFromIntent() {
        songList = (DJSongList) getIntent().getSerializableExtra("djsonglist_bundle_data");
    }

    void startOneKeyLogin() {
        loadingDialog = new MessageLoadingDialog(this);
        backButton5.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.INVISIBLE);
        titleText.setText("");
        viewPager.setOnPageChangeListener(this);
        // The only page in the pager. Type 3 and the song list are passed as arguments.
        AddDJSongFragment fragment2 = new AddDJSongFragment();
        Bundle data2 = new Bundle();
        data2.putInt("type", 3);
        data2.putSerializable("DJSongList", songList);
        fragment2.setArguments(data2);
        // Passes this activity, which implements AddDJSongFragment.AddDJSongListener, to the
        // fragment.
        fragment2.onPlayerEntity(this);
        fragments.add(fragment2);
        ArrayList<Fragment> datas = new ArrayList<>();
        datas.addAll(fragments);
        final ViewPagerAdapter adapter;
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), datas);
        viewPager.setAdapter(adapter);
        // Delete stays disabled until addDJsong sees at least one selection.
        addAllButton.setEnabled(false);
    }

    /**
     * Redraws every page so that selection marks follow selectedSongs.
     */
    public void notifyDataSetChanged() {
        for (AddDJSongFragment e : fragments) {
            e.refreshAdapter();
        }
    }

    /**
     * Toggles select-all for the first page. If not everything is selected it adds each missing
     * song; otherwise it clears the selection.
     */
    void startLoginPage() {
        if (!isAll()) {
            List<Song> songs = fragments.get(0).getSongs();
            for (Song song : songs) {
                String key = AddDJSongFragment.buildSongKey(song);
                if (!selectedSongs.containsKey(key)) {  //全选-加上不在列表中的全部
                    selectedSongs.put(key, song);
                }
            }
        } else {
            selectedSongs.clear();  //取消全选
        }
        notifyDataSetChanged();
        //加到已选择中
        addDJsong(0, null);
    }

    /**
     * Builds the request body from the selection. It cannot run with an empty selection through
     * the button, because the button is disabled at size 0.
     */
    void startPhoneLogin() {
        final StringBuffer sb = new StringBuffer();
        //得到key
        Iterator key = getSelected().keySet().iterator();
        while (key.hasNext()) {
            sb.append(key.next() + ",");
        }
        loadingDialog.showMessage("正在删除,请稍候...");
        Message msg = mBackgroundHandler.obtainMessage();
        msg.what = startWhat;
        msg.obj = sb.toString();
        mBackgroundHandler.sendMessage(msg);
    }

    void openPlayPage() {
        ToolUtils.toPlayActivity(this);
        MobclickAgent.onEvent(this, "enterintoPlayPageCount");
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    public int getSelectSize() {
        return selectSize;
    }

    public void setSelectSize(int selectSize) {
        this.selectSize = selectSize;
    }

    /**
     * True only for a non-empty selection whose size equals the first page's song count. With 5
     * songs and 5 selected it is true; with 0 songs it is always false.
     */
    public boolean isAll() {
        if (selectedSongs.size() > 0 && selectedSongs.size() == fragments.get(0).getSongCount()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void addDJsong(int index, Song song) {
        if (song != null) {  //移除或添加
            String key = AddDJSongFragment.buildSongKey(song);
            if (!selectedSongs.containsKey(AddDJSongFragment.buildSongKey(song))) {
                selectedSongs.put(key, song);
            } else {
                selectedSongs.remove(key);
            }
            notifyDataSetChanged();
        }
        selectSize = getSelected().size();
        if (isAll()) { //全选图标
            Drawable dra;
            dra = getResources().getDrawable(R.drawable.select_all_selected);
            // setCompoundDrawables uses the drawable's bounds, so they are set to its minimum size
            // first.
            dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
            selectAllText.setCompoundDrawables(dra, null, null, null);
        } else {
            Drawable dra;
            dra = getResources().getDrawable(R.drawable.select_all_nothing);
            dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
            selectAllText.setCompoundDrawables(dra, null, null, null);
        }
        selectAllText.invalidate();
        //删除按钮
        if (selectSize <= 0) {
            addAllButton.setEnabled(false);
        } else {
            addAllButton.setEnabled(true);
        }
    }

    @Override
    public void noData() {  //当前页面列表中无歌
        findViewById(R.id.bottom_view).setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        selectedSongs.clear();
        // Cleared and released on destroy, so nothing should read the selection after this point.
        selectedSongs = null;
    }

    @Override
    public void showData() {
        findViewById(R.id.bottom_view).setVisibility(View.VISIBLE);
    }
}
