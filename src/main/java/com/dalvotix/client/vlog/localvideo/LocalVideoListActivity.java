/*
 * Lists device videos in a three-column grid and returns the chosen file path to the caller.
 * LocalVideoLogic scans the media store on a background thread. When its callback reports code
 * 32500, the activity starts a second background pass that fills each entry's thumbPath, and it
 * removes the load-more view. A video can be picked from the grid through the adapter's checks, or
 * from a system file chooser whose result goes through the same existence, H.264 and length checks
 * in onActivityResult. Either way, finishWithPath returns RESULT_OK with the path.
 */
package com.dalvotix.client.vlog.localvideo;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.common.skin.compat.StatusBarUtils;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.videorecord.util.UriPathUtils;
import com.dalvotix.client.vlog.eidtvideo.CloseEvent;
import com.dalvotix.client.vlog.util.VideoConfig;

import java.io.File;

/**
 * 输入视频列表
 */
public class LocalVideoListActivity extends TDataListActivity {

    /**
     * Copied from the launching intent's "id" extra and sent back unchanged with the result.
     */
    private String requestId;
    @Override
    protected BaseLogic creatLogic() {
        // Each call makes a new LocalVideoLogic with this activity as its callback.
        return reloadAfterLogin();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Builds the adapter over the shared items list, with selection wired to finishWithPath.
        return checkLogin();
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected ListLogic provideListLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected boolean requiresLogin() {
        // Reading local videos needs no account, so the screen opens without login.
        return false;
    }

    /**
     * Both creatLogic and provideListLogic get a new LocalVideoLogic from here.
     */
    protected LocalVideoLogic reloadAfterLogin() {
        return new LocalVideoLogic(TAG, this);
    }

    @Override
    protected void readIntentData(Intent intent) {
        if(intent!=null){
            // A missing extra leaves requestId null, and finishWithPath then adds no "id" to the
            // result.
            requestId=intent.getStringExtra("id");
        }
    }

    @Override
    protected void initClass() {
        super.initClass();
    }

    protected TextView helpButton;

    @Override
    protected void findViews() {
        super.findViews();
        titleView = (TextView) findViewById(R.id.client_layer_title_text);
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        // The title bar's help button is reused as a folder button that opens the system file
        // chooser.
        helpButton = (TextView) findViewById(R.id.client_layer_help_button);
    }

    @Override
    protected void addListeners() {
        super.addListeners();

        helpButton.setOnClickListener(
                new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        //文件管理

                        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        // Limits the chooser to openable MP4 content, the same MIME type the media
                        // store scan accepts.
                        intent.setType("video/mp4").addCategory(Intent.CATEGORY_OPENABLE);
                        try {
                            // onActivityResult does not check request code 1. It handles any
                            // successful result with data the same way.
                            startActivityForResult(Intent.createChooser(intent, "文件"), 1);
                        } catch (ActivityNotFoundException e) {
                            // This throws when no app handles ACTION_GET_CONTENT, and the user
                            // then gets a toast instead of a crash.
                            Toast.makeText(getApplicationContext(), "亲，木有文件管理器啊-_-!!", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
        );
    }
    @Override
    protected void initViews() {
        super.initViews();

        titleView.setText("本地视频");
        // No refresh view is set, so pull-to-refresh is not offered for the local scan.
        refreshLayout.setRefreshView(null);
        backButton.setVisibility(View.VISIBLE);//返回
        helpButton.setVisibility(View.VISIBLE);//帮助
        backButton.setImageResource(R.drawable.coolshot_titlebar_back);
        backButton.setOnClickListener(
                new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        finish();
                    }
                }
        );
        helpButton.setText("文件夹");
        helpButton.setTextColor(getResources().getColor(R.color.b_color_t4));
        ((SimpleItemAnimator) refreshLayout.getRecyclerView().getItemAnimator())
                .setSupportsChangeAnimations(false);

        StatusBarUtils.setStatusBarColor(
                this,
                SkinManager.getInstance()
                        .getInteger(R.color.coolshot_page_black_bg),
                false);
    }

    @Override
    protected int createContetntView() {
        return R.layout.sing_activity_local_video_list;
    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new GridLayoutManager(this, 3);
    }

    /**
     * The cast relies on logic having been created by reloadAfterLogin.
     */
    @Override
    protected void toGetDataList() {
        ((LocalVideoLogic) logic).requestVideos();
    }

    protected LocalVideoAdapter checkLogin() {
        // The adapter keeps a reference to items, so it sees whatever the base list class puts
        // there and the thumbPath values written by loadThumbnails.
        LocalVideoAdapter adapter = new LocalVideoAdapter(this, items);
        adapter.setOnVideoSelectedListener(new LocalVideoAdapter.OnVideoSelectedListener() {
            @Override
            public void onVideoSelected(String path) {
                finishWithPath(path);
            }
        });
        return adapter;
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int code) {

        super.onLogicCallback(logicResult, code);
        // 32500 is the code LocalVideoLogic sends with a non-empty scan result.
        if (code == 32500) {
            //获取缩略图
            loadThumbnails();
            //去掉加载更多
            if (refreshLayout.getLoadMoreView()!=null){
                // All videos arrive in one callback, so there is no next page and the load-more
                // view is removed.
                refreshLayout.setLoadMoreView(null);
            }
        }
    }

    /**
     * 加载缩略图
     */
    private void loadThumbnails() {
        // An empty list has nothing to look up, so no thread is started.
        if (items.isEmpty())
            return;
        // Runs off the main thread because each entry needs content resolver queries. It only
        // writes thumbPath fields and does not notify the adapter, so new thumbnails appear as
        // rows are rebound.
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < items.size(); i++) {
                            int videoId = ((LocalVideoEntity) items.get(i)).videoId;
                            String path = "";
                            // The returned bitmap is discarded. Per the platform API, this call
                            // creates the micro thumbnail if it does not exist yet, so the query
                            // below can find its file.
                            MediaStore.Video.Thumbnails.getThumbnail(MyApplication.getContext().getContentResolver(),
                                    videoId,
                                    MediaStore.Video.Thumbnails.MICRO_KIND,
                                    null);
                            String[] projection = new String[]{
                                    MediaStore.Video.Thumbnails._ID,//id
                                    MediaStore.Video.Thumbnails.DATA//path
                            };
                            // Looks up thumbnail rows for this video id. If several rows match,
                            // the loop keeps the last one's path.
                            Cursor thumbCursor = MyApplication.getContext().getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                                    projection,
                                    MediaStore.Video.Thumbnails.VIDEO_ID + "=?",
                                    new String[]{videoId + ""},
                                    null);
                            while (thumbCursor.moveToNext()) {
                                path = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                            }
                            // An empty path leaves the entry showing its video file. The size
                            // check guards against items shrinking while the thread runs.
                            if (!TextUtils.isEmpty(path) && i < items.size())
                                ((LocalVideoEntity) items.get(i)).thumbPath = path;
                            thumbCursor.close();
                        }
                    }
                }
        ).start();
    }

    /**
     * 类型处理
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled chooser, or a result without data, falls straight through to super.
        if (resultCode == RESULT_OK && data != null) {
            try {
                Uri uri = data.getData();
                KGLog.d("文件管理:" + uri);
                if (uri != null) {
                    // The chooser's content URI is turned into a file path so the file can be
                    // checked and probed.
                    String path = UriPathUtils.getPathFromUri(this, uri);
                    File file = new File(path);
                    KGLog.d("文件管理:" + path);
                    if (!file.isFile()) {
                        //是否是文件
                        showToast("文件不存在");
                        return;
                    }
                    // Same probe and checks as a tap in the adapter. The minimum is the segment
                    // duration divided by 1000, e.g. 3000 gives 3.
                    MediaInfo mediaInfo = FfprobeApi.getMediaInfo(path);

                    if (!VideoConfig.isH264Compatible(mediaInfo)){
                        showToast("该文件暂不支持编辑");
                        return;
                    }else if (mediaInfo.duration < VideoConfig.getInstance().getSegmentDuration() / 1000) {
                        showToast(String.format("选择视频需不少于%s秒", VideoConfig.getInstance().getSegmentDuration() / 1000));
                        return;
                    }

                    finishWithPath(path);
                }
            } catch (Exception e) {
                // Any Exception from the path lookup or the probe ends in the unsupported-file
                // toast.
                e.printStackTrace();
                showToast("该文件暂不支持编辑");
            }catch (Error error){
                // Errors are caught too and get the same toast instead of ending the activity.
                error.printStackTrace();
                showToast("该文件暂不支持编辑");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void finishWithPath(String path) {
        Intent data = new Intent();
        // "_path" carries the chosen file, and "id" is added only when the caller supplied one.
        data.putExtra("_path", path);
        if (!TextUtils.isEmpty(requestId))
            data.putExtra("id", requestId);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void showNoData() {
        super.showNoData();
    }

    /**
     * Closes this screen whenever a CloseEvent is delivered here.
     */
    public void onEventMainThread(CloseEvent event) {
        finish();
    }
}
