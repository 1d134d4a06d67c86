/*
 * Shows a paged menu of actions for one song: play next, add to a song list, download, comments,
 * share, the uploader's home page, delete and report. bindViews creates the item objects in the
 * constructor, and loadMenuItems arranges them into the initial list. setSong then enables or
 * disables items by song type and numeric status, rebuilding the pager after each change. A click
 * is dispatched by item id: the optional Callback gets the song and an action code, the action
 * runs, and the dialog is cancelled. Login, song-list, download and share dialogs are created on
 * first use and reused, with the current song pushed into them.
 */
package com.dalvotix.client.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalratia.wsing.base.contract.PathInfo;
import com.zaltatro.common.report.ReportHelper;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.share.ShareDialog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.UmengEventReporter;
import com.dalvotix.client.dialog.base.BaseMenuDialog;
import com.dalvotix.client.dialog.entity.MenuItem;
import com.dalvotix.client.dj.AddToSongListDialog;
import com.dalvotix.client.login.LoginPanel;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.ringtone.DownloadHelper;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.LogoutDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SongMenuDialog2 extends BaseMenuDialog implements MenuItem.OnItemClickListener {

    private String source;
    /**
     * The activity is held weakly, and every action calls get() on it to start screens or build
     * sub-dialogs.
     */
    private WeakReference<Activity> activityRef;

    /**
     * applyStatus compares these instances by identity, and the helpers find them with indexOf, so
     * the same objects must stay in the menu list.
     */
    protected MenuItem nextItem;
    protected MenuItem collectItem;
    protected MenuItem downloadItem;
    protected MenuItem commentItem;
    protected MenuItem shareItem;
    protected MenuItem homeItem;
    protected MenuItem deleteItem;
    protected MenuItem reportItem;

    /**
     * Optional. When set, it is told the song and an action code before each action except report
     * runs.
     */
    protected Callback callback;
    private DownloadHelper downloadDialog;

    private AddToSongListDialog addToSonglistDialog;
    private LogoutDialog loginDialog;
    private ShareDialog shareDialog;
    /**
     * Passed on to the comment screen and the visitor home screen.
     */
    private PathInfo commentCallback;


    public void setCommentCallback(PathInfo commentCallback) {
        this.commentCallback = commentCallback;
    }

    /**
     * Items are built here, before onCreate calls setSong and works on them.
     */
    public SongMenuDialog2(Activity activity, Song song) {
        super(activity);
        this.song2 = song;
        this.activityRef = new WeakReference<>(activity);
        bindViews();
    }

    public SongMenuDialog2(Activity activity, Song song, String source) {
        super(activity);
        this.source = source;
        this.song2 = song;
        this.activityRef = new WeakReference<>(activity);
        bindViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the base setup in super.onCreate, so the type and status rules are applied to
        // the built item list.
        setSong(song2);
    }

    @Override
    protected void setupDismissHandler() {
        super.setupDismissHandler();
        indicator.setVisibility(View.GONE);
    }

    protected void bindViews() {
        // These numeric ids are what onItemClick switches on. The delete item (18) is not in the
        // initial list; it only appears through initPages or addDeleteItem.
        nextItem = new MenuItem<>(12, "下一首播放", R.drawable.window_common_icon_next, this);
        collectItem = new MenuItem<>(13, "收藏到歌单", R.drawable.window_common_icon_collect, this);
        downloadItem = new MenuItem<>(14, "下载歌曲", R.drawable.window_common_icon_download, this);
        commentItem = new MenuItem<>(11, "歌曲评论", R.drawable.window_common_icon_comments, this);
        shareItem = new MenuItem<>(16, "分享歌曲", R.drawable.window_common_icon_share, this);
        homeItem = new MenuItem<>(17, "个人主页", R.drawable.window_common_icon_home, this);
        deleteItem = new MenuItem<>(18, "删除歌曲", R.drawable.window_common_icon_delete, this);
        reportItem = new MenuItem<>(22, "举报歌曲", R.drawable.window_common_icon_correct, this);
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
        // Report is offered only when the song's owner id differs from the current user id. For
        // example, a song by user 5 viewed by user 5 gives six items, while the same song viewed
        // by user 7 gives seven.
        if (song2 != null && song2.getUserId() != UserApi.getUserId()) {
            menuItems.add(reportItem);
        }
        return menuItems;
    }


    @Override
    public void setSong(Song song) {
        super.setSong(song);
        ArrayList<MenuItem> menuItems = getMenuItems();
        // A null song or empty list skips all item updates, but the base setSong call above has
        // already run.
        if (song != null && menuItems != null && menuItems.size() > 0) {
            applyUgcMenu(song);
            playSong(song);
            // Status is applied last, so for items both methods touch, its enabled states override
            // the ones applyUgcMenu set.
            applyStatus(song);
        }
    }

    @Override
    protected void onSongLoaded(Song song) {
        super.onSongLoaded(song);
        // Re-applies the enable rules once the song is loaded, so the loaded song's status decides
        // them.
        applyStatus(song);
    }

    /**
     * 根据歌曲状态设置菜单项是否可用
     *
     * @param song
     */
    public void applyStatus(Song song) {
        // song must be non-null. Status -1 leaves the states and the pager untouched. Status 0
        // enables every item. -2 and -4 disable delete, next and download. -3 enables only delete,
        // comment, collect and share. Any other value disables everything. For example, -3 on the
        // seven-item list leaves collect, comment and share enabled, and next, download, home and
        // report disabled.
        ArrayList<MenuItem> menuItems = getMenuItems();
        int status = song.getStatus();
        switch (status) {
            case -1:
                break;
            case 0:
                for (int i = 0; i < menuItems.size(); i++) {
                    menuItems.get(i).setEnabled(true);
                }
                setupPagerAdapter();
                break;
            case -2:
            case -4:
                for (int i = 0; i < menuItems.size(); i++) {
                    MenuItem menuItem = menuItems.get(i);
                    if (menuItem == deleteItem || menuItem == nextItem || menuItem == downloadItem)
                        menuItem.setEnabled(false);
                    else
                        menuItem.setEnabled(true);
                }
                setupPagerAdapter();
                break;

            case -3:
                for (int i = 0; i < menuItems.size(); i++) {
                    MenuItem menuItem = menuItems.get(i);
                    if (menuItem == deleteItem || menuItem == commentItem || menuItem == collectItem || menuItem == shareItem)
                        menuItem.setEnabled(true);
                    else
                        menuItem.setEnabled(false);
                }
                setupPagerAdapter();
                break;
            default:
                for (int i = 0; i < menuItems.size(); i++) {
                    MenuItem menuItem = menuItems.get(i);
                    menuItem.setEnabled(false);
                }
                setupPagerAdapter();
                break;
        }

    }

    /**
     * get(indexOf(x)) returns x itself, and it requires collect, comment and share to still be in
     * the list; if one were missing, indexOf would give -1 and get would throw.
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
        } else if (song.isPostUGC() || song.isKugou()) {
            ArrayList<MenuItem> menuItems = getMenuItems();
            MenuItem collect = menuItems.get(menuItems.indexOf(collectItem));
            collect.setEnabled(true);
            MenuItem comment = menuItems.get(menuItems.indexOf(commentItem));
            comment.setEnabled(true);
            MenuItem share = menuItems.get(menuItems.indexOf(shareItem));
            share.setEnabled(true);
            // Download is disabled when the song has an uploader with a positive id, and enabled
            // when it has none. Either way it is looked up with an index guard.
            if (song.getUser() != null && song.getUser().getId() > 0) {
                // Skipped if initPages has already swapped download for delete.
                int downloadIndex = menuItems.indexOf(downloadItem);
                if (downloadIndex >= 0) {
                    menuItems.get(downloadIndex).setEnabled(false);
                }
            } else {
                int downloadIndex = menuItems.indexOf(downloadItem);
                if (downloadIndex >= 0) {
                    menuItems.get(downloadIndex).setEnabled(true);
                }
            }
            setupPagerAdapter();
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Puts the delete item into the download item's slot, keeping its position. A second call does
     * nothing, because download is no longer in the list.
     */
    public void initPages() {
        ArrayList<MenuItem> menuItems = getMenuItems();
        int downloadIndex = menuItems.indexOf(downloadItem);
        if (downloadIndex >= 0) {
            menuItems.set(downloadIndex, deleteItem);
            setupPagerAdapter();
        }
    }

    /**
     * Appends only when absent, so repeated calls never duplicate the item; the pager is rebuilt
     * only on an actual change.
     */
    public void addDeleteItem() {
        ArrayList<MenuItem> menuItems = getMenuItems();
        if (!menuItems.contains(deleteItem)) {
            menuItems.add(deleteItem);
            setupPagerAdapter();
        }
    }

    /**
     * The pager is rebuilt only when the home item was really removed.
     */
    public void removeHomeItem() {
        ArrayList<MenuItem> menuItems = getMenuItems();
        if (menuItems.contains(homeItem)) {
            menuItems.remove(homeItem);
            setupPagerAdapter();
        }
    }

    public void addHomeItem() {
        ArrayList<MenuItem> menuItems = getMenuItems();
        if (!menuItems.contains(homeItem)) {
            menuItems.add(homeItem);
            setupPagerAdapter();
        }
    }

    /**
     * Builds the login prompt once and leaves showing it to the caller. Confirm opens the login
     * screen from the weakly held activity and then closes the prompt.
     */
    protected void showLoginPrompt() {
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
        // Ids match those set in bindViews. An unknown id runs no action, but cancel still runs
        // after every click.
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
            case 22:
                reportSong();
                break;
        }
        cancel();
    }

    private void playNext() {
        // The analytics event carries the host activity's simple class name.
        UmengEventReporter.reportNextPlay(activityRef.get().getClass().getSimpleName());
        if (callback != null) {
            // Action codes: 1009 next, 1001 collect, 1002 download, 1003 comments, 1004 share,
            // 1006 home, 1008 delete. The callback fires before the isSongAllowed check, so it is
            // notified even when the action then stops.
            callback.onCallBack(song2, 1009);
        }
        // When isSongAllowed returns true, the method returns without touching the player.
        if (isSongAllowed(song2))
            return;
        PlayerController.playSong(song2);
    }

    private void addToSonglist() {
        if (callback != null) {
            callback.onCallBack(song2, 1001);
        }
        if (isSongAllowed(song2))
            return;
        // When not logged in, LoginPanel.requireLogin gets the first chance; if it returns true,
        // this method stops. Otherwise the lazily built prompt is shown, and the action does not
        // run.
        if (!MyApplication.getInstance().isLogin) {
            if (activityRef != null) {
                if (LoginPanel.requireLogin(activityRef.get())) {
                    return;
                }
            }

            showLoginPrompt();
            loginDialog.show();
            return;
        }

        // A reused dialog gets setSong so it works on the current song rather than the one it was
        // built with.
        if (addToSonglistDialog == null) {
            addToSonglistDialog = new AddToSongListDialog(activityRef.get(), song2);
        } else {
            addToSonglistDialog.setSong(song2);
        }
        addToSonglistDialog.show();
    }

    private void downloadSong() {
        if (callback != null) {
            callback.onCallBack(song2, 1002);
        }
        if (isSongAllowed(song2))
            return;
        if (!MyApplication.getInstance().isLogin) {
            if (activityRef != null) {
                if (LoginPanel.requireLogin(activityRef.get())) {
                    return;
                }
            }
            showLoginPrompt();
            loginDialog.show();
            return;
        }
        // Same reuse pattern as the song-list dialog: build once, then swap the song before each
        // download.
        if (downloadDialog == null) {
            downloadDialog = new DownloadHelper(activityRef.get(), song2);
        } else {
            downloadDialog.setSong(song2);
        }
        downloadDialog.startDownload();
    }

    private void openComments() {
        if (callback != null) {
            callback.onCallBack(song2, 1003);
        }
        // commentCallback is passed to the comment screen.
        ActivityUtils.toMusicCommentActivity(activityRef.get(), song2, commentCallback);
    }

    private void shareSonglist() {
        if (callback != null) {
            callback.onCallBack(song2, 1004);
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
            callback.onCallBack(song2, 1006);
        }
        // Does nothing when the song has no user.
        if (song2.getUser() == null) {
            return;
        }
        ActivityUtils.toVisitorActivity(activityRef.get(), song2.getUser().getId(), song2.getUser(), commentCallback);
    }

    /**
     * Only notifies the callback with code 1008; no other work happens here.
     */
    private void deleteSong() {
        if (callback != null) {
            callback.onCallBack(song2, 1008);
        }
    }

    private void reportSong() {
        // Unlike the other actions, this one sends nothing to the callback and skips the
        // isSongAllowed check.
        ReportHelper.report(getContext(), song2.getId(), song2.getSongKindInt(), song2.getUserId(), ReportHelper.SCENE);
    }


    /**
     * Receives the song and one of the action codes listed in playNext.
     */
    public interface Callback {
        void onCallBack(Song song, int actionId);
    }


}
