/*
 * Shows a paged menu of actions for a song in a list row: play next, add to a song list, download,
 * comments, share and the uploader's home page. It remembers the row position and passes it as the
 * third argument of every callback. onCreate goes through the base setSong, which this class does
 * not override. bindSong updates the song and position, and only enables items for UGC songs; no
 * status-based disabling happens here. Login, song-list, download and share dialogs are built on
 * first use and reused.
 */
package com.dalvotix.client.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalratia.wsing.base.contract.PathInfo;
import com.zaltatro.common.share.ShareDialog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.UmengEventReporter;
import com.dalvotix.client.dialog.base.BaseMenuDialog;
import com.dalvotix.client.dialog.entity.MenuItem;
import com.dalvotix.client.dj.AddToSongListDialog;
import com.dalvotix.client.login.LoginPanel;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.ringtone.DownloadHelper;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.LogoutDialog;
import com.zaltatro.common.player.PlayerController;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SongMoreDialog extends BaseMenuDialog implements MenuItem.OnItemClickListener {

    protected MenuItem nextItem;
    protected MenuItem collectItem;
    protected MenuItem downloadItem;
    protected MenuItem commentItem;
    protected MenuItem shareItem;
    protected MenuItem homeItem;
    protected MenuItem deleteItem;

    /**
     * Optional. When set, it gets the song, an action code and the row position before each
     * action.
     */
    private Callback callback;
    private DownloadHelper downloadDialog;
    private AddToSongListDialog addToSonglistDialog;
    private LogoutDialog loginDialog;
    private ShareDialog shareDialog;
    private PathInfo commentCallback;
    /**
     * Starts at -1 and is replaced by the constructor or bindSong, so the callback receiver can
     * tell which row the menu belongs to.
     */
    private int position = -1;
    private WeakReference<Activity> activityRef;

    public void setCommentCallback(PathInfo commentCallback) {
        this.commentCallback = commentCallback;
    }

    public SongMoreDialog(Activity activity, Song song, int i) {
        super(activity);
        this.song2 = song;
        this.position = i;
        this.activityRef = new WeakReference<>(activity);
        // Items must exist before onCreate and bindSong touch the list.
        bindViews();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This calls the base setSong, so the UGC enabling in applyUgcMenu only happens through
        // bindSong.
        setSong(song2);
    }

    @Override
    protected void setupDismissHandler() {
        super.setupDismissHandler();
        // Hides the base class's indicator view.
        indicator.setVisibility(View.GONE);
    }

    protected void bindViews() {
        // Ids match the switch in onItemClick and the codes used by SongMenuDialog2.
        nextItem = new MenuItem<>(12, "下一首播放", R.drawable.more_song_7_play_next, this);
        collectItem = new MenuItem<>(13, "收藏到歌单", R.drawable.more_song_1_allow, this);
        downloadItem = new MenuItem<>(14, "下载歌曲", R.drawable.more_song_2_allow, this);
        commentItem = new MenuItem<>(11, "歌曲评论", R.drawable.more_song_3_allow, this);
        shareItem = new MenuItem<>(16, "歌曲分享", R.drawable.more_song_4_allow, this);
        homeItem = new MenuItem<>(17, "会员主页", R.drawable.more_song_7_allow, this);
        deleteItem = new MenuItem<>(18, "删除歌曲", R.drawable.more_song_6_allow, this);

    }

    @Override
    public ArrayList<MenuItem> loadMenuItems() {
        ArrayList<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(nextItem);
        menuItems.add(collectItem);
        menuItems.add(downloadItem);
        menuItems.add(commentItem);
        menuItems.add(shareItem);
        menuItems.add(homeItem);
        return menuItems;
    }

    /**
     * Calls super.setSong directly and then records the new position, so later callbacks report
     * this row. A null song or an empty list skips the UGC step.
     */
    public void bindSong(Song song, int i) {
        super.setSong(song);
        this.position = i;
        ArrayList<MenuItem> menuItems = getMenuItems();
        if (song != null && menuItems != null && menuItems.size() > 0) {
            applyUgcMenu(song);
        }
    }

    /**
     * Only UGC songs are changed: collect, comment and share are enabled. get(indexOf(x)) needs
     * all three to be in the list, otherwise get receives -1 and throws.
     */
    protected void applyUgcMenu(Song song) {
        if (song.isUGC()) {
            ArrayList<MenuItem> menuItems = getMenuItems();
            MenuItem collect = menuItems.get(menuItems.indexOf(collectItem));
            collect.setEnabled(true);
            MenuItem comment = menuItems.get(menuItems.indexOf(commentItem));
            comment.setEnabled(true);
            MenuItem share = menuItems.get(menuItems.indexOf(shareItem));
            share.setEnabled(true);
            setupPagerAdapter();
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Builds the login prompt once and leaves showing it to the caller. Confirm opens the login
     * screen from the weakly held activity and closes the prompt.
     */
    protected void initPages() {
        if (loginDialog == null) {
            loginDialog = new LogoutDialog(activityRef.get())
                    .setCancelText("取消")
                    .setExitText("登录")
                    .setTitle("该操作要登录才能使用哦!")
                    .setCancelListener(new LogoutDialog.CancelListener() {
                        @Override
                        public void leftClick() {
                            loginDialog.cancel();
                        }
                    })
                    .setConfirmListener(new LogoutDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            Intent loginIntent = new Intent(activityRef.get(), com.dalvotix.client.login.LoginActivity.class);
                            activityRef.get().startActivity(loginIntent);
                            loginDialog.cancel();
                        }
                    });

        }
    }

    @Override
    public void onItemClick(View v, MenuItem item) {
        // An unknown id runs no action, but cancel still runs after every click.
        switch (item.getId()) {
            case 12:
                playNext();
                break;
            case 13:
                addToSonglist();
                break;
            case 14:
                downloadSong();
                break;
            case 11:
                openComments();
                break;
            case 16:
                shareSonglist();
                break;
            case 17:
                openUserHome();
                break;
            case 18:
                deleteSong();
                break;
        }
        cancel();
    }

    private void playNext() {
        UmengEventReporter.reportNextPlay(activityRef.get().getClass().getSimpleName());
        if (callback != null) {
            // Codes match SongMenuDialog2: 1009 next, 1001 collect, 1002 download, 1003 comments,
            // 1004 share, 1006 home, 1008 delete. The callback fires before the isSongAllowed
            // check.
            callback.onCallBack(song2, 1009, position);
        }
        // When isSongAllowed returns true, the song is not queued.
        if (isSongAllowed(song2))
            return;
        PlayerController.playSong(song2);

    }

    private void addToSonglist() {
        if (callback != null) {
            callback.onCallBack(song2, 1001, position);
        }
        if (isSongAllowed(song2))
            return;
        // requireLogin gets the first chance; if it returns false, the prompt is built if needed
        // and shown instead of running the action.
        if (!MyApplication.getInstance().isLogin) {
            if (activityRef != null) {
                if (LoginPanel.requireLogin(activityRef.get())) {
                    return;
                }
            }
            initPages();
            loginDialog.show();
            return;
        }

        // A reused dialog is given the current song before it is shown.
        if (addToSonglistDialog == null) {
            addToSonglistDialog = new AddToSongListDialog(activityRef.get(), song2);
        } else {
            addToSonglistDialog.setSong(song2);
        }
        addToSonglistDialog.show();
    }

    private void downloadSong() {
        if (callback != null) {
            callback.onCallBack(song2, 1002, position);
        }
        if (isSongAllowed(song2))
            return;
        if (!MyApplication.getInstance().isLogin) {
            if (activityRef != null) {
                if (LoginPanel.requireLogin(activityRef.get())) {
                    return;
                }
            }
            initPages();
            loginDialog.show();
            return;
        }
        // Built once and reused; setSong points a reused helper at the current song before the
        // download starts.
        if (downloadDialog == null) {
            downloadDialog = new DownloadHelper(activityRef.get(), song2);
        } else {
            downloadDialog.setSong(song2);
        }
        downloadDialog.startDownload();
    }

    private void openComments() {
        if (callback != null) {
            callback.onCallBack(song2, 1003, position);
        }
        // Only the activity and song are passed here; commentCallback is not used for comments.
        ActivityUtils.toMusicCommentActivity(activityRef.get(), song2);
    }

    private void shareSonglist() {
        if (callback != null) {
            callback.onCallBack(song2, 1004, position);
        }
        if (isSongAllowed(song2))
            return;

        if (shareDialog == null) {
            shareDialog = new ShareDialog(activityRef.get(), song2, -1);
        } else {
            shareDialog.setShareContent(song2);
        }
        shareDialog.show();

        // The analytics event is sent after the share dialog is shown.
        MobclickAgent.onEvent(activityRef.get(), "shareSonglist");
    }

    private void openUserHome() {
        if (callback != null) {
            callback.onCallBack(song2, 1006, position);
        }

        // Reads song2.getUser() without a check, so the song is expected to have an uploader here.
        ActivityUtils.toVisitorActivity(activityRef.get(), song2.getUser().getId(), song2.getUser(), commentCallback);

    }

    /**
     * Only notifies the callback with code 1008 and the row position.
     */
    private void deleteSong() {
        if (callback != null) {
            callback.onCallBack(song2, 1008, position);
        }
    }

    public interface Callback {
        /**
         * position is the row index given to the constructor or bindSong, or -1 if none was set.
         */
        void onCallBack(Song song, int actionId, int position);
    }


}
