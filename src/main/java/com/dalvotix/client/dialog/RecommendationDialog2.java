/*
 * Shows a list of recommended songs in a RecyclerView and keeps that list in step with the player.
 * In onCreate the dialog registers itself with PlaybackNotifier, and the dismiss listener
 * unregisters it. Between those two points, playback notifications make the adapter refresh its
 * rows. The "now" button opens RecommendationActivity with the same list, starts the list if the
 * adapter has no selection, reports false to the callback, and cancels the dialog. The close
 * button reports autoClose and cancels. When autoClose is set, the window is centred, sized to
 * wrap its content, and given its own animation style.
 */
package com.dalvotix.client.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.contract.PathInfo;
import com.zaltatro.android.player.PlaybackNotifier;
import com.zaltatro.android.player.PlayerObserver;
import com.zaltatro.android.player.SongObservable;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.player.manager.entity.SongToggle;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.adapter.RecommendationAdapter;
import com.dalvotix.client.farm.RecommendationActivity;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.ums.events.PageEvents;
import com.dalvotix.client.ums.SourcePathHelper;
import com.dalvotix.client.util.DisplayUtil;

import java.util.ArrayList;

public class RecommendationDialog2 extends Dialog implements PlayerObserver {

    private ImageView close, img;
    private RecyclerView recyclerView;

    private TextView now;
    private RecommendationAdapter adapter;
    /**
     * The same list object feeds the adapter, the intent extra and PlayerController, so all three
     * see the same songs.
     */
    private ArrayList<Song> list;
    private RecommendCallback callback;
    /**
     * This flag decides three things: whether applyWindowLayout runs, whether the "now" button
     * delays its cancel, and the value the close button passes to the callback.
     */
    private boolean autoClose;
    private SingBaseCompatActivity activity;
    /**
     * The constructor only stores its arguments. All views are built in onCreate, so nothing can
     * be touched before the dialog is first shown.
     */
    public RecommendationDialog2(SingBaseCompatActivity activity, ArrayList<Song> list, RecommendCallback callback, boolean autoClose) {
        super(activity, R.style.dialogStyle);

        this.list = list;
        this.autoClose = autoClose;
        this.callback = callback;
        this.activity = activity;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens here, and the dismiss listener set in initListener removes it.
        // Cancel goes through dismiss, so every exit path unregisters the dialog.
        PlaybackNotifier.getInstance().addObserver(this);
        setContentView(R.layout.recommendation_dialog);

        // findView must run first, because initListener and initView both use the view fields it
        // assigns.
        findView();
        initListener();
        initView();
        // Back and outside touches are both blocked, so only the two buttons can close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        if (autoClose) {
            applyWindowLayout();
        }
        PageEvents.reportExposure20137();
    }

    private void findView() {
        close = (ImageView) findViewById(R.id.close);
        img = (ImageView) findViewById(R.id.img);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        now = (TextView) findViewById(R.id.now);
    }

    private void initListener() {
        now.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                PageEvents.reportClick20139();
                // Setting the animation to zero drops the exit animation, so the dialog vanishes
                // at once while the activity starts. This overrides the style set by
                // applyWindowLayout.
                getWindow().setWindowAnimations(0);

                Intent intent = new Intent(getContext(), RecommendationActivity.class);
                intent.putParcelableArrayListExtra("key_list", list);

                SourcePathHelper.startActivityWithPath(intent, new PathInfo() {
                    @Override
                    public String getOtherName() {
                        return "";
                    }

                    @Override
                    public String getPrePath() {
                        return "";
                    }

                    @Override
                    public String getSourcePath() {
                        return "每日推荐-弹窗";
                    }
                }, getContext());

                // A negative position means nothing has been chosen in the list. In that case
                // playback starts at index 0; otherwise the current choice keeps playing.
                if (adapter.getSelectedPosition() < 0) {
                    PlayerController.playSongList(list, 0, true);
                }
                if (null != callback)
                    callback.onAction(false);
                // With autoClose the cancel waits 500 ms on the clicked view. Without it the
                // dialog cancels at once.
                if (autoClose) {
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cancel();
                        }
                    }, 500);
                } else {
                    cancel();
                }

            }
        });

        close.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                PageEvents.reportClick20138();
                if (null != callback) {
                    // The close button forwards autoClose, whereas "now" always sends false. The
                    // callback can therefore tell an auto-shown dialog being closed apart from
                    // "play all".
                    callback.onAction(autoClose);
                }
                cancel();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PlaybackNotifier.getInstance().removeObserver(RecommendationDialog2.this);
            }
        });
    }

    private void initView() {

        // Each row gets the bottom gap defined by BottomSpacingDecoration.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new BottomSpacingDecoration());

        adapter = new RecommendationAdapter(activity, list);
        recyclerView.setAdapter(adapter);
    }


    /**
     * 设置窗口显示
     */
    protected void applyWindowLayout() {
        // The window attributes are read, changed, and written back with setAttributes. Changing
        // lp alone would not resize the window.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setWindowAnimations(R.style.RecommendationStyle);
        window.setAttributes(lp);

    }


    /**
     * Implemented by callers so they learn how the dialog was left.
     */
    public interface RecommendCallback {
        /**
         * @param isFromAuto , 是否是自动出现并消失，否的话就是“播放全部”
         */
        void onAction(boolean isFromAuto);
    }

    @Override
    public void update(SongObservable observable, Object arg) {
        // Only String notifications go on to the action checks. SongToggle and any other object
        // return early.
        final boolean b = arg instanceof String;
        if (arg instanceof SongToggle) {
            return;
        }
        if (!b) {
            return;
        }
        String action = (String) arg;
        if (action.equals("com.dalvotix.client.login.SUCCESS")) {
        }
        if (action.equals("com.dalvotix.client.logout.SUCCESS")) {
        }
        // Each of the eight playback states checked from here down calls refreshList. The adapter
        // is null until initView runs, so an early notification is skipped rather than throwing.
        if (action.equals("com.dalvotix.android.music.playback.end")) {
            if (adapter != null) adapter.refreshList();
        }
        if (action.equals("com.dalvotix.android.music.playback.error")) {
            if (adapter != null) adapter.refreshList();
        }
        if (action.equals("com.dalvotix.android.music.playback.init")) {
            if (adapter != null) adapter.refreshList();
        }
        if (action.equals("com.dalvotix.android.music.playback.paused")) {
            if (adapter != null) adapter.refreshList();
        }
        if (action.equals("com.dalvotix.android.music.playback.prepared")) {
            if (adapter != null) adapter.refreshList();
        }
        if (action.equals("com.dalvotix.android.music.playback.start")) {
            if (adapter != null) adapter.refreshList();
        }
        if (action.equals("com.dalvotix.android.music.playback.stoped")) {
            if (adapter != null) adapter.refreshList();
        }
        if (action.equals("com.dalvotix.android.music.playback.buff")) {
            if (adapter != null) adapter.refreshList();
        }
        if (action.equals("com.dalvotix.android.music.playback.detaile")) {
        }
        if (action.equals("com.dalvotix.android.music.playback.noticecollect")) {
        }
        if (action.equals("com.dalvotix.client.connectivity")) {
        }
        if (action.equals("com.dalvotix.android.music.playback.seek.queue.nofify")) {
        }
    }

    /**
     * This is an inner class so it can use the dialog's getContext for the density conversion.
     */
    public class BottomSpacingDecoration extends RecyclerView.ItemDecoration {

        /**
         * 13 dp is converted to pixels once, when the decoration is created, not on every layout
         * pass.
         */
        private int bottomSpacing = DisplayUtil.dip2px(getContext(), 13.0f);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;
            // Only the bottom edge gets spacing, so the last item also has a gap below it.
            outRect.bottom = bottomSpacing;
        }
    }
}
