/*
 * Lists the device's videos in a three-column grid and lets the user pick an mp4 through the
 * system file chooser for editing. A LocalVideoScanner loads entries into the inherited items list
 * that LocalVideoListAdapter holds. After action 32500, a background thread looks up a MediaStore
 * thumbnail path for each entry and stores it on the entity. A file returned from the chooser is
 * resolved to a path and checked for existence, player support and a minimum duration, and only
 * then is LocalVideoEditActivity started with its path. An empty list shows a label whose link
 * closes the screen.
 */
package com.dalvotix.client.videorecord.ui;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.android.qmethod.pandoraex.query.CursorQueryHelper;
import com.zaltatro.common.player.kugouplayer.MediaProbe;
import com.zaltatro.common.player.kugouplayer.PlayController;
import com.zaltatro.coolshot.config.AppContext;
import com.zaltatro.coolshot.ui.local.LocalVideoEditActivity;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.adapter.LocalVideoListAdapter;
import com.dalvotix.client.vlog.localvideo.LocalVideoEntity;
import com.dalvotix.client.videorecord.util.UriPathUtils;
import com.dalvotix.client.videorecord.interaction.LocalVideoScanner;
import com.dalvotix.client.videorecord.report.UmsEventReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalVideoListActivity extends TDataListActivity {

    protected TextView helpButton;

    @Override
    protected BaseLogic creatLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected ListLogic provideListLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return checkLogin();
    }

    /**
     * Shared factory behind creatLogic and provideListLogic; each call yields a new
     * LocalVideoScanner, and toGetDataList casts the inherited logic field back to that type.
     */
    protected LocalVideoScanner reloadAfterLogin(){
        return new LocalVideoScanner(TAG, this);
    }

    @Override
    protected void findViews() {
        super.findViews();
        titleView = this.findViewById(R.id.client_layer_title_text);
        backButton = this.findViewById(R.id.client_layer_back_button);
        helpButton = this.findViewById(R.id.client_layer_help_button);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        helpButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // ACTION_GET_CONTENT with CATEGORY_OPENABLE limits the chooser to mp4 content that
                // can be opened as a stream; the result comes back to onActivityResult under
                // request code 1.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/mp4").addCategory(Intent.CATEGORY_OPENABLE);
                try {
                    startActivityForResult(Intent.createChooser(intent, "文件"), 1);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), "亲，木有文件管理器啊-_-!!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView.setText("本地视频");
        this.refreshLayout.setRefreshView(null);
        this.backButton.setVisibility(View.VISIBLE);
        this.helpButton.setVisibility(View.VISIBLE);
        this.backButton.setImageResource(R.drawable.coolshot_titlebar_back);
        this.backButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
            }
        });

        // The same dark page colour goes on the loading view, the login view, the view flipper
        // and, from API 21, the status bar.
        int bgColor = getResources().getColor(R.color.coolshot_page_black_bg);

        loadingView.setBackgroundColor(bgColor);
        noLoginView.setBackgroundColor(bgColor);
        viewFlipper.setBackgroundColor(bgColor);

        this.helpButton.setText("文件夹");
        this.helpButton.setTextColor(getResources().getColor((R.color.b_color_t4)));
        ((SimpleItemAnimator) refreshLayout.getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);

        // Window.setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.coolshot_page_black_bg));
        }
    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new GridLayoutManager(this,3);
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected void toGetDataList(){
        ((LocalVideoScanner)logic).load();
    }

    protected LocalVideoListAdapter checkLogin(){
        // The adapter receives this.items itself, so the entities whose thumbPath loadThumbnails
        // sets are the same objects the adapter's list holds.
        return new LocalVideoListAdapter(this, this.items, this);
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void readIntentData(Intent intent) {

    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_local_video_list;
    }

    @Override
    public void onLogicCallback(LogicResult result, int action) {
        super.onLogicCallback(result, action);
        // Only action 32500 starts the thumbnail lookup and removes the load-more footer, so the
        // list does not page further after it.
        if(action == 32500){
            loadThumbnails();
            if(refreshLayout.getLoadMoreView()!=null){
                refreshLayout.setLoadMoreView(null);
            }
        }
    }

    private void loadThumbnails(){
        if(!items.isEmpty()) {
            // Copies the references so the worker iterates a fixed list; the entities themselves
            // are still shared with items.
            final List<Object> snapshot = new ArrayList<Object>(items);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for(int i=0; i<snapshot.size();i++){
                        // Every entry is cast to LocalVideoEntity, so items must hold only that
                        // type when a load completes.
                        LocalVideoEntity entity = (LocalVideoEntity) snapshot.get(i);
                        int id = entity.videoId;
                        // The returned bitmap is discarded; the call is made because MediaStore
                        // creates the micro thumbnail when the video has none yet, so the query
                        // below can find a row.
                        MediaStore.Video.Thumbnails.getThumbnail(MyApplication.getContext().getContentResolver(), id, MediaStore.Video.Thumbnails.MICRO_KIND, (BitmapFactory.Options) null);
                        String[] colums = { MediaStore.Video.Thumbnails._ID,
                                MediaStore.Video.Thumbnails.DATA };
                        ContentResolver resolver = MyApplication.getContext().getContentResolver();
                        String thumbPath = "";
                        // The video id is passed as a bound selection argument, turned into a
                        // string by id + "".
                        String where = MediaStore.Video.Thumbnails.VIDEO_ID + "=?";
                        String[] selectionArgs = { id + "" };
                        Cursor cursor = CursorQueryHelper.query(resolver, MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                                colums, where, selectionArgs, null);
                        // If several thumbnail rows match, the DATA path of the last row wins;
                        // with no rows thumbPath stays empty and the entity is left unchanged.
                        while (cursor.moveToNext()) {
                            thumbPath = cursor.getString(cursor
                                    .getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                        }
                        if(!TextUtils.isEmpty(thumbPath)){
                            // The entity from the snapshot is updated, since items can change
                            // while this thread runs.
                            entity.thumbPath = thumbPath;
                        }
                        // Closed after each entity's query, so every loop pass opens and closes
                        // its own cursor.
                        cursor.close();
                    }
                }
            }).start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // -1 is Activity.RESULT_OK; requestCode is not checked, so any successful result that
        // carries data is treated as a picked video.
        if (resultCode == -1 && data != null) {
            try {
                Uri uri = data.getData();
                if (uri != null) {
                    // UriPathUtils turns the content Uri into a file path, and every check below
                    // runs on that path.
                    String sourcePath = UriPathUtils.getPathFromUri(this, uri);
                    UmsEventReporter.reportRecordPageUploadChooseVideo();
                    File file = new File(sourcePath);
                    if (!file.isFile()) {
                        ToolUtils.showToast(getApplicationContext(), "文件不存在");
                        return;
                    }
                    // Three gates apply in order: the path must be a regular file, the player must
                    // report it as supported, and its probed duration must reach durationMin. Each
                    // failure shows a toast and returns.
                    if (!AppContext.getInstance().getPlayController().isSupportFile(file.getAbsolutePath())) {
                        ToolUtils.showToast(this, "该文件暂不支持编辑");
                        return;
                    }
                    PlayController.create();
                    MediaProbe probe = new MediaProbe(file.getAbsolutePath());
                    // durationMin is compared with the probe's mDuration and shown divided by 1000
                    // as seconds; with integer division a value of 3500 would show as 3.
                    long durationMin = AppContext.getInstance().getHandler().getDialogHandler().getScreenHeight();
                    if (probe.mDuration < durationMin) {
                        ToolUtils.showToast(this, String.format("视频文件必须大于%s秒", durationMin / 1000));
                        return;
                    }
                    Intent intent = new Intent(this, LocalVideoEditActivity.class);
                    // LocalVideoEditActivity receives the absolute path under the "_path" extra.
                    intent.putExtra("_path", file.getAbsolutePath());
                    startActivity(intent);
                }
            } catch (Exception e) {
                // Both Exception and Error are caught, so a failure anywhere from path resolution
                // to launching the editor ends in the same unsupported-file toast instead of
                // ending the activity.
                e.printStackTrace();
                ToolUtils.showToast(this, "该文件暂不支持编辑");
            } catch (Error e) {
                e.printStackTrace();
                ToolUtils.showToast(this, "该文件暂不支持编辑");
            }
        }
        // The early returns inside the try skip this call; it runs for non-OK results, a null Uri,
        // a caught failure, or after the editor was started.
        super.onActivityResult(requestCode, resultCode, data);
    }



    @Override
    protected void showNoData() {
        super.showNoData();
        noDataView.setTextColor(getResources().getColor((R.color.b_color_t4)));
        // dip2px already yields pixels, so the size is set with COMPLEX_UNIT_PX to avoid scaling
        // 14 dp a second time.
        noDataView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ToolUtils.dip2px(getApplication(), 14f));
        SpannableStringBuilder noDataLabel = new SpannableStringBuilder();
        noDataLabel.append("没发现本地视频哦，直接拍一个吧。");
        SpannableString start = new SpannableString("开拍>");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The link simply closes this list and returns to the screen that opened it.
                LocalVideoListActivity.this.finish();
            }
        };
        start.setSpan(clickableSpan, 0, start.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        noDataLabel.append(start);
        // Without LinkMovementMethod, taps would not reach the ClickableSpan in the label.
        noDataView.setMovementMethod(LinkMovementMethod.getInstance());
        noDataView.setText(noDataLabel);
        // The empty listener only marks the view clickable; together with setEnabled below, it
        // keeps the label able to take touches for the link.
        noDataView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
            }
        });
        noDataView.setEnabled(true);
    }


}
