/*
 * Shown after registration: lists recommended songs and leads the user to a recommendation page
 * plus the player. onCreate registers the dialog as a PlaybackNotifier observer, and the dismiss
 * listener removes it, so each created dialog observes playback only while it exists. Playback
 * state events make the adapter redraw its rows. The "now" button, the close button and an item
 * click each end in cancel(). ResultListener receives false from "now", the compact flag from
 * close, and no call at all on item click.
 */
package com.dalvotix.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.contract.ContextProvider;
import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.AdapterListener;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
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
import com.dalvotix.client.ums.SourcePathHelper;
import com.dalvotix.client.ums.events.PageEvents;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.DisplayUtil;

import java.util.ArrayList;

/**
 * 注册后推荐
 */
public class RecommendationDialog extends Dialog implements PlayerObserver {
    private RecyclerView recyclerView;
    private ArrayList<Song> songs;
    private ImageView imageView;
    /**
     * Selects the centered wrap-content window layout. It is also the value passed to the listener
     * when the dialog is closed with the close button.
     */
    private boolean compact;
    private TextView nowButton;
    private ImageView closeView;
    private ResultListener listener;
    private SingBaseCompatActivity activity;
    private RecommendationAdapter adapter;

    public RecommendationDialog(SingBaseCompatActivity activity, 
            ArrayList<Song> songs, ResultListener listener, boolean compact) {
        super(activity, R.style.dialogStyle);
        this.songs = songs;
        this.compact = compact;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in the dismiss listener set in setListeners; that pairing
        // keeps the notifier from holding this dialog after it goes away.
        PlaybackNotifier.getInstance().addObserver(this);
        setContentView(R.layout.recommend_new_reg_dialog);
        bindViews();
        setListeners();
        setupRecycler();
        // Back and outside touches are disabled, so the only ways out are the buttons and item
        // clicks.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        if (compact) applyCompactWindow();
    }

    private void bindViews() {
        closeView = findViewById(R.id.close);
        imageView = findViewById(R.id.img);
        recyclerView = findViewById(R.id.recyclerView);
        nowButton = findViewById(R.id.now);
    }

    private void setListeners() {
        nowButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // With no song picked in the adapter (negative position), the whole list starts
                // from index 0. Otherwise the current selection keeps playing.
                if (adapter.getSelectedPosition() < 0)
                    PlayerController.playSongList(songs, 0, true);
                openRecommendationPage();
                if (listener != null) listener.onResult(false);
                cancel();
            }
        });
        closeView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                PageEvents.reportClick20138();
                if (listener != null) listener.onResult(compact);
                cancel();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PlaybackNotifier.getInstance().removeObserver(
                        RecommendationDialog.this);
            }
        });
    }

    /**
     * Starts RecommendationActivity with the song list and two fixed titles, then opens the player
     * screen. Both launches go through SourcePathHelper with the same source path, so both are
     * attributed to this dialog.
     */
    private void openRecommendationPage() {
        Intent intent = new Intent(getContext(), 
                RecommendationActivity.class);
        intent.putParcelableArrayListExtra("key_list", songs);
        intent.putExtra("key_title", "欢迎来到5sing!");
        intent.putExtra("key_second_title",
                "这是我们为你挑选的专属歌单，快来收听吧");
        SourcePathHelper.startActivityWithPath(intent, new PathInfo() {
            @Override
            public String getPrePath() {
                return "";
            }

            @Override
            public String getOtherName() {
                return "";
            }

            @Override
            public String getSourcePath() {
                return "新注册推荐-弹窗";
            }
        }, getContext());
        // The provider routes the player activity start through SourcePathHelper rather than a
        // plain startActivity, so the tracking path is attached there too.
        ActivityUtils.toPlayerActivity(new ContextProvider() {
            @Override
            public Context getContext() {
                return RecommendationDialog.this.getContext();
            }

            @Override
            public void startActivity(Intent i) {
                SourcePathHelper.startActivityWithPath(i, new PathInfo() {
                    @Override
                    public String getPrePath() {
                        return "";
                    }

                    @Override
                    public String getOtherName() {
                        return "";
                    }

                    @Override
                    public String getSourcePath() {
                        return "新注册推荐-弹窗";
                    }
                }, getContext());
            }
        });
    }

    private void setupRecycler() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new SpaceItemDecoration());
        // The adapter is created here, after bindViews. The "now" click handler and update() read
        // it, and update() checks it for null because events can arrive before this runs.
        adapter = new RecommendationAdapter(activity, songs);
        adapter.setListener(new AdapterListener() {
            @Override
            public void itemCallBack(ItemHolder holder) {
                openRecommendationPage();
                cancel();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Called from onCreate only when compact is true; otherwise the window keeps the size and
     * position set by dialogStyle.
     */
    protected void applyCompactWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * A 13dp gap converted to pixels, computed once when the decoration is built.
         */
        private int bottomSpace = DisplayUtil.dip2px(getContext(), 13);

        @Override
        public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;
            // Only the bottom edge gets space, so each row is separated from the next by 13dp and
            // nothing is added at the sides or top.
            outRect.bottom = bottomSpace;
        }
    }

    @Override
    public void update(SongObservable observable, Object object) {
        // Only string events are acted on. The end, error, init, paused, prepared, start, stoped
        // and buff playback events refresh the list so row states follow the player. The other
        // listed events, and SongToggle objects, do nothing.
        if (object instanceof String) {
            String event = (String) object;
            if (event.equals("com.dalvotix.client.login.SUCCESS")) {
            }
            if (event.equals("com.dalvotix.client.logout.SUCCESS")) {
            }
            if (event.equals("com.dalvotix.android.music.playback.end")) {
                if (adapter != null) {
                    adapter.refreshList();
                }
            }
            if (event.equals("com.dalvotix.android.music.playback.error")) {
                if (adapter != null) {
                    adapter.refreshList();
                }
            }
            if (event.equals("com.dalvotix.android.music.playback.init")) {
                if (adapter != null) {
                    adapter.refreshList();
                }
            }
            if (event.equals("com.dalvotix.android.music.playback.paused")) {
                if (adapter != null) {
                    adapter.refreshList();
                }
            }
            if (event.equals("com.dalvotix.android.music.playback.prepared")) {
                if (adapter != null) {
                    adapter.refreshList();
                }
            }
            if (event.equals("com.dalvotix.android.music.playback.start")) {
                if (adapter != null) {
                    adapter.refreshList();
                }
            }
            if (event.equals("com.dalvotix.android.music.playback.stoped")) {
                if (adapter != null) {
                    adapter.refreshList();
                }
            }
            if (event.equals("com.dalvotix.android.music.playback.buff")) {
                if (adapter != null) {
                    adapter.refreshList();
                }
            }
            if (event.equals("com.dalvotix.android.music.playback.detaile")) {
            }
            if (event.equals("com.dalvotix.android.music.playback.noticecollect")) {
            }
            if (event.equals("com.dalvotix.client.connectivity")) {
            }
            if (event.equals("com.dalvotix.android.music.playback.seek.queue.nofify")) {
            }

        } else {
            if (object instanceof SongToggle ) {
            }
        }
    }

    /**
     * Receives the dialog outcome: false after the "now" button, the compact flag after the close
     * button.
     */
    public interface ResultListener {
        void onResult(boolean result);
    }
}
