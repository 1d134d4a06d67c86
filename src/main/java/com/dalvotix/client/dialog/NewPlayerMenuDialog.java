/*
 * Provides a "more" menu for the player, built on BaseMenuDialog. loadMenuItems builds six fixed
 * items; the video and album entries are added or removed later, once their ids are known, and
 * each change is followed by setupPagerAdapter. All items share itemClickListener, which
 * dispatches on item id: it sends an empty Handler message, starts an activity or opens a detail
 * page, and then cancels the dialog. The album entry is first applied from song2 on the first
 * show, and later through updateAlbum.
 */
package com.dalvotix.client.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.dalvotix.client.R;
import com.dalvotix.client.dialog.base.BaseMenuDialog;
import com.dalvotix.client.dialog.entity.MenuItem;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.play.LyricSearchActivity;
import com.dalvotix.client.play.statistics.PlayPageStatistics;
import com.dalvotix.client.play.ui.SupportListActivity;
import com.dalvotix.client.setting.SettingPrefs;
import com.dalvotix.client.util.ActivityUtils;

import java.util.ArrayList;

public class NewPlayerMenuDialog extends BaseMenuDialog {
    private final String TAG = "NewPlayerMeunDialog";

    private Handler handler;
    /**
     * Id of the related video. If it is positive at onCreate, the video item is added. fillPages
     * also stores it here when no menu list exists yet.
     */
    private int mvId;

    /**
     * Created once in the constructor, so every add, remove and contains check in fillPages and
     * updateAlbum works with the same instances. Each item's tag holds the id that is read at
     * click time.
     */
    private MenuItem<Integer> mvItem;
    private MenuItem<Integer> albumItem;
    private MenuItem collectItem;// 收藏歌曲
    private MenuItem lyricAdjustItem;// 歌词调整
    private MenuItem lyricSearchItem;// 歌词搜索
    private MenuItem qualityItem;// 音质选择
    private MenuItem timingItem;// 定时关闭
    private MenuItem reportItem;//歌曲举报

    private boolean firstShow=true;

    public NewPlayerMenuDialog(Context context, Handler handler, int mvId) {
        super(context);
        this.handler = handler;
        this.mvId = mvId;
        // Must run before onCreate, because fillPages sets a tag on mvItem.
        bindViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-positive id leaves the video item out of the menu.
        if (mvId > 0) {
            fillPages(mvId);
        }
    }

    private void bindViews() {
         mvItem = new MenuItem<>(8, "关联视频", R.drawable.more_mvicon, itemClickListener);
         albumItem = new MenuItem<>(9, "查看专辑", R.drawable.album_personal_albumicon_sm, itemClickListener);
    }

    @Override
    public void setSong(Song song) {
        super.setSong(song);
        updateCollectState(song);
        ArrayList<MenuItem> menuItems = getMenuItems();
        if (song == null || menuItems == null || menuItems.size() <= 0)
            return;
        //UGC歌曲
        if (song.isUGC() || song.isPostUGC()||song.isKugou()) {
            menuItems.get(menuItems.indexOf(collectItem)).setEnabled(true);
            menuItems.get(menuItems.indexOf(lyricAdjustItem)).setEnabled(true);
            menuItems.get(menuItems.indexOf(qualityItem)).setEnabled(true);
            menuItems.get(menuItems.indexOf(qualityItem)).setEnabled(true);
            menuItems.get(menuItems.indexOf(reportItem)).setEnabled(true);
            setupPagerAdapter();
        }
    }

    public void setSong2(Song song2){
        this.song2=song2;
    }

    @Override
    public void show() {
        super.show();
        // firstShow limits the album lookup from song2 to the first show; later changes arrive
        // through updateAlbum.
        if(firstShow){
            firstShow=false;
            if(song2!=null) updateAlbum(song2.getKey(), song2.getAlbumId());
        }
    }

    /**
     * 根据mvId添加或移除关联视频菜单项
     */
    public void fillPages(int mvId) {
        // The tag is set even when the list is not ready yet, so a later click reads the newest
        // id.
        mvItem.setTag(mvId);
        ArrayList<MenuItem> menuItems = getMenuItems();
        if (menuItems == null || menuItems.size() <= 0) {
            this.mvId = mvId;
        } else {
            if (mvId > 0) {
                // Index 6 is right after the six fixed items, so the list needs at least six
                // entries for this insert.
                if (!menuItems.contains(mvItem))
                    menuItems.add(6, mvItem);
            } else {
                menuItems.remove(mvItem);
            }
            setupPagerAdapter();
        }
    }

    public void updateAlbum(String key, int albumId) {
        if(song2==null) return;
        // Updates only when the key matches song2, so a result that arrives for an earlier song is
        // ignored.
        if(song2.getKey().equals(key)){
            albumItem.setTag(albumId);
            ArrayList<MenuItem> menuItems = getMenuItems();
            if (menuItems != null && menuItems.size() > 0) {
                if (albumId > 0) {
                    if (!menuItems.contains(albumItem)) {
                        // Places the album right after the video item. Example: the six fixed
                        // items plus video at 6 give the album index 7; with no video, indexOf
                        // returns -1 and the album goes to 6.
                        int index = menuItems.indexOf(mvItem);
                        if(index>0){
                            menuItems.add(index+1,albumItem);
                        }else{
                            menuItems.add(6, albumItem);
                        }
                    }
                } else {
                    menuItems.remove(albumItem);
                }
                setupPagerAdapter();
            }
        }
    }

    @Override
    public ArrayList<MenuItem> loadMenuItems() {
        ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
        // Item ids are 1, 4, 5, 6, 7 and 10 in this order. The fields are assigned here so that
        // setSong and updateCollectState can find these exact instances.
        menuItems.add(collectItem = new MenuItem(1, "收藏到歌单", R.drawable.window_common_icon_collect, itemClickListener));
        menuItems.add(lyricAdjustItem = new MenuItem(4, "歌词调整", R.drawable.window_common_icon_setting, itemClickListener));
        menuItems.add(lyricSearchItem = new MenuItem(5, "歌词搜索", R.drawable.window_common_icon_search, itemClickListener));
        menuItems.add(qualityItem = new MenuItem(6, "音质选择", R.drawable.window_common_icon_quality, itemClickListener));
        menuItems.add(timingItem = new MenuItem(7, "定时关闭", R.drawable.window_common_icon_timting, itemClickListener));
        menuItems.add(reportItem =new MenuItem(10, "歌曲举报", R.drawable.window_common_icon_correct, itemClickListener));
        // The initial collect state comes from song2; with a null song2 the item keeps its default
        // state.
        updateCollectState(song2);
        return menuItems;
    }

    private void updateCollectState(Song song) {
        if (collectItem != null&&song!=null) {
            // Collect is enabled only for the listed status codes; any other status disables it.
            if (song.getStatus() == 200062 ||song.getStatus() == 200044
                    ||song.getStatus() == -2
                    ||song.getStatus() == -3
                    ||song.getStatus() == -4) {
                collectItem.setEnabled(true);
            } else {
                collectItem.setEnabled(false);
            }
        }
    }

    /**
     * Each case reports or dispatches and then cancels the dialog. An id that matches no case
     * leaves the dialog open.
     */
    private MenuItem.OnItemClickListener itemClickListener = new MenuItem.OnItemClickListener() {

        @Override
        public void onItemClick(View v, MenuItem item) {
            Context context = getContext();
            switch (item.getId()) {
                case 1:
                    // 收藏歌曲
                    handler.sendEmptyMessage(589833);
                    cancel();
                    break;
                case 2:
                    //歌曲礼物
                    PlayPageStatistics.reportMoreOperateSupport();
                    // Takes the id and type from song2, not from the song passed to setSong.
                    getContext().startActivity(new Intent(getContext(),SupportListActivity.class).putExtra("id",song2.getId()).putExtra("type",song2.getType()));
                    cancel();
                    break;
                case 4:
                    // 歌词调整
                    PlayPageStatistics.reportMoreOperateType();
                    handler.sendEmptyMessage(589830);
                    cancel();
                    break;
                case 5:
                    // 歌词搜索
                    Intent intent = new Intent(getContext(), LyricSearchActivity.class);
                    Bundle bundle = new Bundle();
                    // Passes song2 whole as a Serializable extra under "data".
                    bundle.putSerializable("data", song2);
                    intent.putExtras(bundle);
                    getContext().startActivity(intent);
                    cancel();
                    break;
                case 6:
                    // 音质选择
                    PlayPageStatistics.reportMoreOperateTone(getContext());
                    handler.sendEmptyMessage(589832);
                    cancel();
                    break;
                case 7:
                    // 定时关闭
                    PlayPageStatistics.reportTimePlay(getContext());
                    handler.sendEmptyMessage(589831);
                    cancel();
                    break;
                case 8:
                    // mv
                    int mvId = (int) mvItem.getTag();
                    if(mvId>0){
                        SettingPrefs.setShowMvTips(false);
                        PlayPageStatistics.reportMoreMvClick();
                        ActivityUtils.toMvDetail(context,mvId+"");
                    }
                    cancel();
                    break;
                case 9:
                    // 查看专辑
                    if(albumItem.getTag()!=null&& (int) albumItem.getTag()>0){
                        ActivityUtils.toAlbumDetailActivity(getContext(),(int) albumItem.getTag());
                    }
                    cancel();
                    break;
                case 10:
                    // 歌曲举报
                    PlayPageStatistics.reportMoreOperateError(getContext());
                    handler.sendEmptyMessage(589827);
                    cancel();
                    break;
                case 11:
                    //评论
                    PlayPageStatistics.reportComment();
                    handler.sendEmptyMessage(589826);
                    cancel();
                    break;
            }
        }
    };

}
