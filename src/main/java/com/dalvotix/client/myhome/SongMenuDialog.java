/*
 * Shows the song action menu for a homepage song list and switches between an owner menu and the
 * parent's guest menu based on the source string. For yc/fc songs, setSong starts a
 * LeadDetailLoader. Its result arrives in onLogicCallback with status 2 and fills leadEntity,
 * which drives the main-song item's description and enabled state. applyStatus reorders and
 * enables items by song status. Clicks on ids 18–21 run through a confirm dialog or go straight to
 * the callback with an action code. After any change to the menu list, setupPagerAdapter is called
 * so the pages show the new items.
 */
package com.dalvotix.client.myhome;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.android.player.PlaybackServiceUtil;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.dialog.entity.MenuItem;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.loader.LeadDetailLoader;
import com.dalvotix.client.myhome.visitor.entity.LeadEntity;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;

import java.util.ArrayList;

public class SongMenuDialog extends SongMenuDialog2 implements BaseLogic.LogicCallback {

    private MenuItem publishItem, hideItem, mainSongItem;
    /**
     * Source marker from the constructor. When it is the guest marker, owner-only items are never
     * added.
     */
    private String source2;

    public SongMenuDialog(Activity context, Song song2, String string) {
        super(context, song2);
        source2 = string;
    }

    @Override
    protected void onSongLoaded(Song song) {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Owner items are added here only for non-guest sources, and markPlaying then runs for
        // both.
        if (source2 != "leading_Guest")
            initOwnerActions();
        markPlaying();
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // The ids 19, 20 and 21 match the cases in onItemClick that map to publish, hide and
        // main-song actions.
        publishItem = new MenuItem<>(19, "公开歌曲", R.drawable.window_common_icon_lockde, this);
        hideItem = new MenuItem<>(20, "隐藏歌曲", R.drawable.window_common_icon_lock, this);
        publishItem.setVisibility(View.INVISIBLE);
        hideItem.setVisibility(View.INVISIBLE);
        deleteItem.setVisibility(View.INVISIBLE);
        mainSongItem = new MenuItem<>(21, "设置主打歌", R.drawable.window_common_icon_cd, this);
        mainSongItem.setDescription("");
        mainSongItem.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getPageHeight() {
        return 240;
    }

    @Override
    public void setSong(Song song) {
        super.setSong(song);
        // Only yc and fc songs load the lead details. The loader is created lazily and reused by
        // later setSong calls.
        if (song.getType().equals("yc") || song.getType().equals("fc")) {
            if (manageDialog == null)
                manageDialog = new LeadDetailLoader("ManageSongDialog", this);
            if (source2 == "leading_Guest") return;
            // A song that is already the main song skips the load, so leadEntity keeps any earlier
            // value.
            if (!song.isMainSong()) {
                manageDialog.loadLeadById(UserApi.getUserId());
            }
        }
    }

    @Override
    public void applyStatus(Song song) {
        // Guest menus take the parent's handling unchanged, and none of the status rearranging
        // below applies.
        if (source2 == "leading_Guest") {
            super.applyStatus(song);
            return;
        }
        ArrayList<MenuItem> menuList = getMenuItems();
        if (menuList == null || menuList.size() <= 0)
            return;
        // Backing-track type songs ("bz") never offer the main-song item.
        if (song.getType().equals("bz"))
            menuList.remove(mainSongItem);
        updateMainSongItem(song);
        // Each case except -1 moves deleteItem to the end and rebuilds the pager. Removing
        // deleteItem before adding it again keeps it from appearing twice.
        switch (song.getStatus()) {
            // Status 0: publish and hide are dropped. The loop enables everything except
            // deleteItem, which stays disabled.
            case 0:
                if (source2 != "leading_Guest") {
                    menuList.remove(hideItem);
                    menuList.remove(publishItem);
                    menuList.remove(deleteItem);
                    menuList.add(deleteItem);
                }
                for (int i = 0; i < menuList.size(); i++) {
                    MenuItem item = menuList.get(i);
                    item.setEnabled(true);
                    if (item == deleteItem)
                        item.setEnabled(false);
                    else
                        item.setEnabled(true);
                }
                setupPagerAdapter();
                break;
            // Status -1 leaves the list and the pager as they are.
            case -1:
                break;
            // Status -3: publish and hide are dropped. Only the items named in the loop stay
            // enabled, and the rest are disabled.
            case -3:
                if (source2 != "leading_Guest") {
                    menuList.remove(hideItem);
                    menuList.remove(publishItem);
                    menuList.remove(deleteItem);
                    menuList.add(deleteItem);
                }

                deleteItem.setEnabled(true);
                for (int i = 0; i < menuList.size(); i++) {
                    MenuItem item = menuList.get(i);
                    if (item == deleteItem || item == commentItem || item == collectItem || item == shareItem
                            || item == hideItem || item == publishItem || item == mainSongItem)
                        item.setEnabled(true);
                    else
                        item.setEnabled(false);
                }
                setupPagerAdapter();
                break;
            // Status -2: publishItem takes the slot right after shareItem, so with share at index
            // 3, index 4 now holds publish. Delete, publish, next and download are disabled.
            case -2:


                if (source2 != "leading_Guest") {
                    // set replaces the item in that slot rather than inserting a new one. If
                    // shareItem is absent, indexOf gives -1 and slot 0 is replaced.
                    menuList.set(menuList.indexOf(shareItem) + 1, publishItem);
                    menuList.remove(deleteItem);
                    menuList.add(deleteItem);
                }

                for (int i = 0; i < menuList.size(); i++) {
                    MenuItem item = menuList.get(i);
                    if (item == deleteItem || item == publishItem || item == nextItem || item == downloadItem)
                        item.setEnabled(false);
                    else
                        item.setEnabled(true);
                }
                setupPagerAdapter();
                break;

            // Any status not listed, including 1: hideItem takes the slot after shareItem and
            // every item is disabled. The default label sits before case -4, but a switch matches
            // labels regardless of their order.
            default:

                if (source2 != "leading_Guest") {
                    menuList.set(menuList.indexOf(shareItem) + 1, hideItem);
                    menuList.remove(deleteItem);
                    menuList.add(deleteItem);
                }
                for (int i = 0; i < menuList.size(); i++) {
                    menuList.get(i).setEnabled(false);
                }
                setupPagerAdapter();
                break;
            // Status -4: publish and hide are dropped. Delete, next and download are disabled.
            case -4:
                if (source2 != "leading_Guest") {
                    menuList.remove(hideItem);
                    menuList.remove(publishItem);
                    menuList.remove(deleteItem);
                    menuList.add(deleteItem);
                }
                for (int i = 0; i < menuList.size(); i++) {
                    MenuItem item = menuList.get(i);
                    if (item == deleteItem || item == nextItem || item == downloadItem)
                        item.setEnabled(false);
                    else
                        item.setEnabled(true);
                }
                setupPagerAdapter();
        }
    }

    private void updateMainSongItem(Song song) {
        if (source2 == "leading_Guest") return;
        // A main song gets the cancel title and icon but is hidden and disabled.
        if (song.isMainSong()) {
            mainSongItem.setTitle("取消主打歌");
            mainSongItem.setImageId(R.drawable.window_common_icon_cd_cancel);
            mainSongItem.setEnabled(false);
            mainSongItem.setVisibility(View.INVISIBLE);
        } else {
            mainSongItem.setTitle("设置主打歌");
            mainSongItem.setImageId(R.drawable.window_common_icon_cd);
            // Without loaded lead details the item stays disabled. With them, its state depends on
            // how the song count compares with the maximum.
            if (leadEntity != null) {
                if (leadEntity.getSong_num() >= leadEntity.getMax_set_num())
                    mainSongItem.setEnabled(true);
                else
                    mainSongItem.setEnabled(false);
            } else {
                mainSongItem.setEnabled(false);
            }
            // playNext runs after this and can override the title, visibility and enabled state
            // just set.
            playNext();
        }
    }


    @Override
    public void onItemClick(View view, MenuItem item) {
        // Songs in status 0 block every menu action, including the parent's, with a toast.
        if (song2.getStatus() == 0) {
            ToolUtils.showToast(getContext(), "该歌曲正在审核中");
            return;
        }
        switch (item.getId()) {
            case 18:
                // Delete, publish and hide each pass their own code (1008, 1007, 1010) to the
                // callback only after the user confirms.
                showConfirmDialog(1008, song2.isRecTme() ? "删除操作会在5sing平台生效，确认删除吗?" : "确定删除该歌曲吗?", song2);
                break;
            case 19:
                showConfirmDialog(1007, "确定公开该歌曲吗?", song2);
                break;
            case 20:
                showConfirmDialog(1010, song2.isRecTme() ? "隐藏操作只在5sing平台生效，确认隐藏吗?" : "确定隐藏该歌曲吗?", song2);
                break;
            case 21:
                // The main-song action skips confirmation and sends 1011 straight to the callback
                // before closing the menu.
                if (callback != null)
                    callback.onCallBack(song2, 1011);
                cancel();
                break;
            default:
                super.onItemClick(view, item);
                break;
        }
    }

    private LeadDetailLoader manageDialog;
    private LeadEntity leadEntity;

    /**
     * Each call builds a new dialog. On confirm, the menu closes first, and the callback gets the
     * code only when a network is available.
     */
    private void showConfirmDialog(final int retCode, String title, final Song song2) {
        LogoutDialog dialog2 = new LogoutDialog(getContext());
        dialog2.setExitText("确定").setMessage("提示").setTitle(title).setConfirmListener(new LogoutDialog.ConfirmListener() {
            @Override
            public void rightClick() {
                cancel();
                if (NetWorkUtil.isNetworkAvailable(getContext())) {
                    if (callback != null)
                        callback.onCallBack(song2, retCode);
                } else {
                    ToolUtils.showToast(getContext(), R.string.err_no_net);
                }
            }
        }).show();
    }

    @Override
    public ArrayList<MenuItem> loadMenuItems() {
        // Every item from the parent is set invisible. The main-song item is put in front only for
        // non-guest sources.
        ArrayList<MenuItem> items = super.loadMenuItems();
        for (MenuItem item : items) {
            item.setVisibility(View.INVISIBLE);
        }

        if (source2 != "leading_Guest")
            items.add(0, mainSongItem);
        return items;
    }

    @Override
    public void onLogicCallback(LogicResult result, int status) {
        switch (status) {
            case 2:
                // Status 2 carries the loaded lead details. The main-song item is refreshed and
                // the pages are rebuilt with the new values.
                leadEntity = (LeadEntity) result.getReturnObject();
                playNext();
                setupPagerAdapter();
                break;

            default:
                super.onLogicCallback(result, status);
        }
    }

    private void playNext() {
        if (leadEntity != null) {
            // The remaining slots are capped at the maximum. For example, max 3 and song_num 1
            // give 2, while song_num -1 would give 4 and is capped to 3.
            int count = leadEntity.getMax_set_num() - leadEntity.getSong_num();
            if (count > leadEntity.getMax_set_num()) {
                count = leadEntity.getMax_set_num();
            }
            mainSongItem.setDescription(String.format("还可设置%s首", count));
            // For status 1 the item is enabled only when no slots remain and the title still reads
            // as the set action. For any other status the title is reset and the item enabled.
            if (song2.getStatus() == 1) {
                mainSongItem.setVisibility(View.VISIBLE);
                if (count == 0 && "设置主打歌".equals(mainSongItem.getTitle()))
                    mainSongItem.setEnabled(true);
                else
                    mainSongItem.setEnabled(false);
            } else {
                mainSongItem.setVisibility(View.VISIBLE);
                mainSongItem.setTitle("设置主打歌");
                mainSongItem.setEnabled(true);
            }
        }

    }

    /**
     * 本人的操作：设置主打歌在最前，删除在最后
     */
    private void initOwnerActions() {
        // A null list means the menu items are not built yet, so nothing is added.
        ArrayList<MenuItem> menuList = getMenuItems();
        if (menuList == null)
            return;
        // The contains check keeps repeated calls from adding the main-song item twice.
        if (!menuList.contains(mainSongItem) && !"bz".equals(song2.getType()))
            menuList.add(0, mainSongItem);
        addDeleteItem();
    }

    /**
     * 本人访问自己的主页时显示本人的菜单
     */
    public void showOwnerOptions() {
        initOwnerActions();
    }

    /**
     * 其他访客只看到普通菜单
     */
    public void showGuestOptions() {
        ArrayList<MenuItem> menuList = getMenuItems();
        if (menuList == null)
            return;
        // Removes every owner-only item and rebuilds the pages. Items that are absent are simply
        // skipped.
        menuList.remove(mainSongItem);
        menuList.remove(publishItem);
        menuList.remove(hideItem);
        menuList.remove(deleteItem);
        setupPagerAdapter();
    }

    /**
     * 正在播放的歌曲不能再设为下一首播放
     */
    private void markPlaying() {
        Song playing = PlaybackServiceUtil.getPlayerSong();
        // Compared with equals, so the playing song only has to equal this dialog's song, not be
        // the same object.
        if (playing != null && song2 != null && playing.equals(song2)) {
            nextItem.setEnabled(false);
            setupPagerAdapter();
        }
    }

    @Override
    protected void applyUgcMenu(Song song) {

    }
}
