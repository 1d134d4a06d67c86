/*
 * A full-screen dialog, anchored to the bottom, lists songs with check marks and lets the user act
 * on the checked subset: delete or hide, batch download, add to a song list, queue to play next,
 * or toggle lead-song status. The inner adapter keeps a position-to-checked map and a running
 * selectedCount. Row clicks and the select-all button update both and call back into the dialog
 * through MenuCallback's onSelected and onToggled, which rewrite the title and the select-all
 * label. Callers set songs, visibilities and source info after construction and before show. The
 * source string picks which stats report each action sends.
 */
package com.dalvotix.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.common.skin.compat.StatusBarUtils;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.UmengEventReporter;
import com.dalvotix.client.dj.AddToSongListDialog;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.login.LoginPanel;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.visitor.stats.VisitorListStats;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.util.UmengDataReportUtil;
import com.dalvotix.client.widget.LogoutDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The dialog listens to its own buttons and also serves as the adapter's MenuCallback, so
 * selection changes from rows reach the title and select-all label.
 */
public class MultiSelectSongListDialog extends Dialog implements View.OnClickListener, MenuCallback {

    // 界面组件部分
    private TextView selectAllButton;
    private TextView titleText;
    /**
     * Action buttons along the bar; initView registers each of them with this dialog's onClick.
     */
    private LinearLayout downloadLayout, deleteLayout, addSonglistLayout, nextPlayLayout, leadSongLayout;
    private ImageView deleteIcon, leadSongIcon;
    private TextView deleteText, leadSongText;
    private ArrayList<ViewGroup> layouts = new ArrayList<ViewGroup>();
    private SongSelectAdapter adapter;
    // 回调相关组件
    private MultiSelectListener multiSelectListener;
    private LeadSongListener leadSongListener;
    // 添加到歌单
    private AddToSongListDialog djSonglistDialog;
    // 批量下载
    private BatchDownloadDialog downloadDialog;
    private LogoutDialog loginDialog;
    /**
     * Used for toasts, for starting LoginActivity, and for the host class name in log and stats
     * labels.
     */
    private Context context;
    /**
     * Interned in setSourceInfo so the == comparisons against literals in show and onClick match
     * by identity; a null source matches no branch and sends no list stats.
     */
    private String source;
    /**
     * Passed with the selected songs to the song-level stats reports.
     */
    private String sourceId;
    public MultiSelectSongListDialog(Context context) {
        // initView runs here, so every view field exists before any setter below is called.
        super(context, R.style.dialogStyle2);
        this.context = context;

        initView(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on first show, after the constructor has set the content view; tints the status bar
        // with the skin's color.
        StatusBarUtils.setStatusBarColor(getWindow(),
                SkinManager.getInstance().getInteger(
                        R.color.b_color_c1));
    }


    /**
     * 设置歌曲数据
     */
    public void setSongs(ArrayList<Song> songs) {
        // The adapter replaces its data and clears every check; onToggled(false) then restores the
        // 全选 label and the 批量管理 title.
        adapter.setData(songs);
        onToggled(false);
    }

    public void setSourceInfo(String source, String soureId) {
        // Interning makes an equal string the same instance as the literal it is compared with,
        // e.g. a built-up "fc" then matches source == "fc".
        this.source = source == null ? null : source.intern();
        this.sourceId = soureId;
    }

    /**
     * 设置删除按钮是否显示
     */
    public void setDeleteLayoutVisibility(int visibility) {
        // initView hides this layout, so callers must pass View.VISIBLE to offer delete.
        deleteLayout.setVisibility(visibility);
    }


    /**
     * 设置删除按钮的文字：1 为“隐藏”，其他为“删除”
     */
    public void setHideMode(int mode) {
        // Only the label changes; a click still goes to multiSelectDeleteBack in either mode.
        deleteText.setText(mode == 1 ? "隐藏" : "删除");
    }

    /**
     * 设置主打歌按钮是否显示
     */
    public void setLeadSongLayoutVisibility(int visibility) {
        leadSongLayout.setVisibility(visibility);
    }

    /**
     * Shows the lead-song button in its cancel state; while the label reads 取消主打歌, a click passes
     * lead=false to the listener.
     */
    public void resetLeadSongState() {
        setLeadSongLayoutVisibility(View.VISIBLE);
        leadSongIcon.setImageResource(R.drawable.window_common_icon_cd_cancel);
        leadSongText.setText("取消主打歌");
    }

    /**
     * 设置添加到歌单按钮是否显示
     */
    public void setAddSonglistLayoutVisibility(int visibility) {
        addSonglistLayout.setVisibility(visibility);
    }

    /**
     * 设置批量下载布局显示隐藏
     */
    public void setDownloadLayoutVisibility(int visibility) {
        downloadLayout.setVisibility(visibility);
    }

    /**
     * 设置多选操作接口
     */
    public void setMultiSelectListener(MultiSelectListener multiSelectListener) {
        this.multiSelectListener = multiSelectListener;
    }

    /**
     * 设置主打歌接口
     *
     */
    public void setLeadSongListener(LeadSongListener leadSongListener) {
        this.leadSongListener = leadSongListener;
    }

    private void initView(Context context) {
        // Inflated without a parent; the window attributes set below give the size.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_multiselect_song_list, null);
        view.setBackgroundColor(SkinManager.getInstance().getInteger(
               R.color.b_color_c4));
        // The view with id client_layer_back_button acts as the select-all toggle and
        // client_layer_help_button as cancel, as onClick handles them.
        selectAllButton = view.findViewById(R.id.client_layer_back_button);
        TextView selectHelpButton = view.findViewById(R.id.client_layer_help_button);
        titleText = view.findViewById(R.id.client_layer_title_text);
        selectAllButton.setOnClickListener(this);
        selectHelpButton.setOnClickListener(this);
        downloadLayout = view.findViewById(R.id.download_layout);
        deleteLayout = view.findViewById(R.id.delete_layout);
        addSonglistLayout = view.findViewById(R.id.add_songlist_layout);
        nextPlayLayout = view.findViewById(R.id.nextplay_layout);
        leadSongLayout = view.findViewById(R.id.lead_song_layout);

        deleteIcon = view.findViewById(R.id.delete_iv);
        deleteText = view.findViewById(R.id.delete_tv);

        leadSongIcon = view.findViewById(R.id.lead_song_iv);
        leadSongText = view.findViewById(R.id.lead_song_tv);

        layouts.add(downloadLayout);
        layouts.add(deleteLayout);
        layouts.add(addSonglistLayout);
        layouts.add(nextPlayLayout);
        layouts.add(leadSongLayout);
        deleteLayout.setVisibility(View.GONE);

        downloadLayout.setOnClickListener(this);
        addSonglistLayout.setOnClickListener(this);
        nextPlayLayout.setOnClickListener(this);
        leadSongLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);

        ListView songList =  view.findViewById(R.id.content);
        // The adapter gets this dialog as its MenuCallback so row taps can call onSelected and
        // onToggled.
        songList.setAdapter(adapter = new SongSelectAdapter(MultiSelectSongListDialog.this));
        setContentView(view);

        Window win = getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        // Bottom gravity together with AnimationDialog lets the panel enter from the bottom edge.
        win.setGravity(Gravity.BOTTOM);

        // 取得窗体的可见区域
        Rect rect = new Rect();
        win.getDecorView().getWindowVisibleDisplayFrame(rect);

        // Both dimensions fill the screen and the window background is made transparent, so only
        // the inflated layout is seen.
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        win.setWindowAnimations(R.style.AnimationDialog);
        win.setBackgroundDrawableResource(android.R.color.transparent);
        win.setAttributes(params);
        // Sets the initial select-all label and title before any data arrives.
        onToggled(false);
    }

    @Override
    public void show() {
        super.show();
        // Tapping next-play disables this button; re-enabling it here lets a shown-again dialog
        // use it.
        if (nextPlayLayout != null) {
            nextPlayLayout.setEnabled(true);
        }
        // Sends an exposure stat by source group; unknown or null sources send nothing.
        if (source == "fc" || source == "yc" || source == "bz") {
            VisitorListStats.exposeListSection();
        }else if (source == "leading") {
            VisitorListStats.exposeListSection();
        }else if (source == "leading_details") {
            VisitorListStats.exposeListSongs();
        }else if (source == "leading_Guest") {
            VisitorListStats.exposeListFooter();
        }

        // Logs the host context's class name at error level on each show.
        KGLog.e("MultiselectSongListDialog 搜索",context.getClass().getSimpleName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.client_layer_help_button:// 取消
                // Cancel reports the tap for the source group, then dismisses, which also resets
                // the adapter count.
                if (source == "fc" || source == "yc" || source == "bz" || source == "leading") {
                    VisitorListStats.reportListTabOnly("取消");
                }else if (source == "leading_details") {
                    VisitorListStats.reportListTabSecond("取消");
                }else if (source == "leading_Guest") {
                    VisitorListStats.reportListTabThird("取消");
                }
               dismiss();

                break;
            case R.id.client_layer_back_button:// 全选目标：如果全选了，切换为全部不选，如果没全选，切换为全部选中
                // toggleSelectAll returns true only when it has just checked every row. With 12
                // songs the title becomes 已选定12首 and the button 全不选. An empty list counts as all
                // selected, so it returns false and takes the else branch.
                if (adapter.toggleSelectAll()){
                    if (source == "fc" || source == "yc" || source == "bz" || source == "leading") {
                        VisitorListStats.reportListTabOnly("全选");
                    }else if (source == "leading_details") {
                        VisitorListStats.reportListTabSecond("全选");
                    }else if (source == "leading_Guest") {
                        VisitorListStats.reportListTabThird("全选");
                    }
                    // Guards the empty list so the title never reads 已选定0首 with the label 全不选.
                    if(adapter.getSongs() != null && adapter.getSongs().size() > 0){
                        onSelected(adapter.getSongs().size());
                        onToggled(true);
                    }

                }else{
                    onToggled(false);
                }
                break;
            case R.id.delete_layout:// 多选删除
                // getSelectedSongs returns the adapter's list object, so this blocks only when
                // nothing is checked; the toast shows and the dialog stays open.
                if (adapter.getSelectedSongs() != null && adapter.getSelectedSongs().size() <= 0) {
                    ToolUtils.showToast(context, "亲，请先选择歌曲");
                    return;
                }
                // The listener gets the selection, then the dialog closes whether or not a
                // listener is set.
                if (multiSelectListener != null)
                    multiSelectListener.multiSelectDeleteBack(adapter.getSelectedSongs());
                dismiss();
                break;
            case R.id.download_layout://多选批量下载
                // The listener is notified before the login and empty-selection checks below, so
                // it receives the selection even when a later step returns.
                if(multiSelectListener!=null){
                    multiSelectListener.multiSelectDownloadBack(adapter.getSelectedSongs());
                }
                // When logged out, LoginPanel.requireLogin gets the first chance to handle it; if
                // it returns false, the shared confirm dialog offers a move to LoginActivity.
                if (!MyApplication.getInstance().isLogin) {
                    if (LoginPanel.requireLogin(context)) {
                        return;
                    }
                    createLoginDialog();
                    loginDialog.show();
                    return;
                }
                if (adapter.getSelectedSongs() != null && adapter.getSelectedSongs().size() <= 0) {
                    ToolUtils.showToast(context, "亲，请先选择歌曲");
                    return;
                }
                if (source == "fc" || source == "yc" || source == "bz" || source == "leading") {
                    VisitorListStats.reportListSongsClick("下载", adapter.getSelectedSongs(),sourceId);
                }else if (source == "leading_details") {
                    VisitorListStats.reportListSongsAlt("下载", adapter.getSelectedSongs(),sourceId);
                }else if (source == "leading_Guest") {
                    VisitorListStats.reportListSongsTyped("下载", adapter.getSelectedSongs(),sourceId);
                }
                UmengDataReportUtil.onEvent(context,"v657_whole_music_download","批量下载："+ context.getClass().getSimpleName());
                // Created once and reused; its onDownload callback cancels this dialog.
                if(downloadDialog==null){
                    downloadDialog = new BatchDownloadDialog(getContext());
                    downloadDialog.setOnDownloadListener(new BatchDownloadDialog.OnDownloadListener() {

                        @Override
                        public void onDownload() {
                            MultiSelectSongListDialog.this.cancel();
                        }
                    });
                }
                // getSelectedSongs returns the adapter's single reusable list, which the next call
                // clears and refills.
                downloadDialog.setSongs(adapter.getSelectedSongs());
                downloadDialog.show();
                break;
            case R.id.add_songlist_layout://多选添加到歌单
                if (multiSelectListener != null) {
                    multiSelectListener.multiSelectAddDJSonglistBack(adapter.getSelectedSongs());
                }
                if (!MyApplication.getMyApplication().isLogin) {
                    if (LoginPanel.requireLogin(context)) {
                        return;
                    }
                    createLoginDialog();
                    loginDialog.show();
                    return;
                }
                if (adapter.getSelectedSongs() != null && adapter.getSelectedSongs().size() <= 0) {
                    ToolUtils.showToast(context, "亲，请先选择歌曲");
                    return;
                }
                if (source == "fc" || source == "yc" || source == "bz" || source == "leading") {
                    VisitorListStats.reportListSongsClick("收藏到歌单", adapter.getSelectedSongs(),sourceId);
                }else if (source == "leading_details") {
                    VisitorListStats.reportListSongsAlt("收藏到歌单", adapter.getSelectedSongs(),sourceId);
                }else if (source == "leading_Guest") {
                    VisitorListStats.reportListSongsTyped("收藏到歌单", adapter.getSelectedSongs(),sourceId);
                }
                // 如果勾选中的歌曲，有ugc歌曲，或者有本地歌曲
                ArrayList<Song> removeList = new ArrayList<Song>();
                ArrayList<Song> selectedList = adapter.getSelectedSongs();
                for (int i = 0; i < selectedList.size(); i++) {
                    Song song = selectedList.get(i);
                    if (song.isLocal()
                            || song.isUGC()
                            || song.getStatus() == -2 || song.getStatus() == -3) {

                        removeList.add(song);
                    }
                }
                // Example: 5 selected with 2 local gives 3 songs and the partial toast; 2
                // selected, both local, gives the full toast and closes without the song-list
                // dialog.
                if (removeList.size() > 0) {// 如果有需要被排除的歌曲
                    if (removeList.size() == selectedList.size()) {// 加上被移除的歌曲，等于已经勾选的歌曲个数，则所有歌曲都不可添加
                        // removeAll edits the adapter's shared selectedSongs list; checkedMap is
                        // untouched, so the next getSelectedSongs call rebuilds the full
                        // selection.
                        selectedList.removeAll(removeList); // 移除所有不能添加的歌曲
                        ToolUtils.showToast(getContext(), "本地或站外歌曲不可添加");
                        dismiss();
                        return;
                    }
                    selectedList.removeAll(removeList); // 移除所有不能添加的歌曲
                    ToolUtils.showToast(getContext(), "部分本地或站外歌曲不可添加");
                }


                // Created on first use with the filtered songs; later uses refresh its song lists
                // and then replace its songs.
                if (djSonglistDialog == null) {
                    djSonglistDialog = new AddToSongListDialog(context, selectedList);

                } else {
                    djSonglistDialog.reloadSongLists();
                    djSonglistDialog.setSongs(selectedList);
                }
                djSonglistDialog.show();
                // Closes this dialog after opening the song-list dialog on top of it.
                dismiss();

                break;
            case R.id.nextplay_layout:// 下一首播放
                if (adapter.getSelectedSongs() != null && adapter.getSelectedSongs().size() <= 0) {
                    ToolUtils.showToast(context, "亲，请先选择歌曲");
                    return;
                }
                if (multiSelectListener != null) {
                    multiSelectListener.multiSelectNextPlaylistBack(adapter.getSelectedSongs());
                }
                if (source == "fc" || source == "yc" || source == "bz" || source == "leading") {
                    VisitorListStats.reportListSongsClick("下一首播放", adapter.getSelectedSongs(),sourceId);
                }else if (source == "leading_details") {
                    VisitorListStats.reportListSongsAlt("下一首播放", adapter.getSelectedSongs(),sourceId);
                }else if (source == "leading_Guest") {
                    VisitorListStats.reportListSongsTyped("下一首播放", adapter.getSelectedSongs(),sourceId);
                }
                // Disabled so a second tap can't append the songs again before cancel takes
                // effect; show re-enables it.
                nextPlayLayout.setEnabled(false);
                UmengEventReporter.reportNextPlay("All:" + context.getClass().getSimpleName());
                // getSelectedSongs has already set insertPlay on each selected song before they
                // are appended to the player.
                PlayerController.appendSongs(adapter.getSelectedSongs());
                // Dialog.cancel goes through dismiss, so the adapter count is reset here too.
                cancel();
                break;
            case R.id.lead_song_layout://多选取消主打歌
                if (adapter.getSelectedSongs() != null && adapter.getSelectedSongs().size() <= 0) {
                    ToolUtils.showToast(context, "亲，请先选择歌曲");
                    return;
                }
                if (source == "fc" || source == "yc" || source == "bz" || source == "leading") {
                    // The current button label serves as the action name in the report.
                    VisitorListStats.reportListSongsClick(leadSongText.getText().toString(), adapter.getSelectedSongs(),sourceId);
                }else if (source == "leading_details") {
                    VisitorListStats.reportListSongsAlt(leadSongText.getText().toString(), adapter.getSelectedSongs(),sourceId);
                }else if (source == "leading_Guest") {
                    VisitorListStats.reportListSongsTyped(leadSongText.getText().toString(), adapter.getSelectedSongs(),sourceId);
                }
                // lead is true unless the label currently reads 取消主打歌, so the label set by
                // resetLeadSongState decides which way the change goes.
                if (leadSongListener != null)
                    leadSongListener.onLeadSongChosen(adapter.getSelectedSongs(), !leadSongText
                            .getText().toString().equals("取消主打歌"));
                cancel();
                break;

            default:
                break;
        }
    }

    /**
     * Built once and reused; the left button only closes it, the right starts LoginActivity and
     * then closes it.
     */
    private void createLoginDialog() {

        if (loginDialog == null) {//没有登录，请先登录框
            loginDialog = new LogoutDialog(context).setCancelText("取消").setExitText("登录")
                    .setTitle("该操作要登录才能使用哦!").setCancelListener(new LogoutDialog.CancelListener() {
                        @Override
                        public void leftClick() {
                            loginDialog.cancel();
                        }
                    }).setConfirmListener(new LogoutDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            Intent intent = new Intent(context, LoginActivity.class);
                            context.startActivity(intent);
                            loginDialog.cancel();
                        }
                    });
        }
    }
    /**
     * 多选操作回调接口
     */
    public interface MultiSelectListener {
        /**
         * Each callback gets the adapter's shared selection list at click time; delete fires only
         * with at least one song, while add and download fire before the login and empty checks.
         */
        void multiSelectDeleteBack(ArrayList<Song> songs);// 删除

        void multiSelectAddDJSonglistBack(ArrayList<Song> songs);// 添加到歌单

        void multiSelectNextPlaylistBack(ArrayList<Song> songs);// 下一首播放

        void multiSelectDownloadBack(ArrayList<Song> songs);// 多选下载
    }

    /**
     * 主打歌回调接口
     */
    public interface LeadSongListener {
        /**
         * lead is true when the songs should become lead songs and false when lead status should
         * be cancelled.
         */
        void onLeadSongChosen(ArrayList<Song> selectedSongs, boolean lead);
    }

    /* ====================================歌曲Adapter==================================== */
    private class SongSelectAdapter extends BaseAdapter {
        /**
         * After setData this refers to the caller's list, and positions in it are the keys of
         * checkedMap.
         */
        private ArrayList<Song> songs = new ArrayList<Song>();
        /**
         * Keyed by row position, not by song. Every index below songs.size() must have an entry,
         * because lookups unbox the Boolean directly. Entries past a shorter new list stay in the
         * map but are never read, since every loop stops at size.
         */
        private Map<Integer, Boolean> checkedMap;// 歌曲索引对应的勾选状态
        private ArrayList<Song> selectedSongs;// 当前勾选的歌曲信息集合，通过getSelectedSongs方法获取当前勾选的歌曲集合；
        private MenuCallback listener;
        /**
         * Running count of checked rows: toggleItem changes it by one, toggleSelectAll sets it to
         * 0 or the size, and resetCount zeroes it. Reaching size or 0 flips the select-all label.
         */
        private int selectedCount = 0;
        /**
         * Last count returned by toggleItem, passed on to onSelected.
         */
        private int position;
        public SongSelectAdapter(MenuCallback listener) {
            this.listener = listener;
            checkedMap = new HashMap<Integer, Boolean>();
            selectedSongs = new ArrayList<Song>();
            // songs is still empty here, so nothing is put; setData fills the map.
            setAllChecked(false);
        }

        public void setData(ArrayList<Song> mSongs) {
            if (songs == null) {
                songs = new ArrayList<Song>();
                songs.addAll(mSongs);
            } else {
                songs = mSongs;
            }
            // Clears every check so the new list starts unselected.
            setAllChecked(false);// 重置
            notifyDataSetChanged();
        }

        /**
         * 重置选中歌曲数
         */
        public void resetCount() {
            selectedCount = 0;
        }

        public ArrayList<Song> getSongs() {
            return songs;
        }

        /**
         * 全选操作后必须执行当前方法
         *
         * @return 当前操作切换全选状态的行为; true：切换为全选，false：切换为全部不选
         */
        public boolean toggleSelectAll() {
            // Example: 8 songs all checked become unchecked with count 0; any other state checks
            // all 8 and sets the count to 8.
            if (isAllSelected()) { // 如果是全选，则切换为全部不选的状态
                setAllChecked(false);
                notifyDataSetChanged();
                selectedCount = 0;
                return false;
            } else {// 如果不是全选，则切换为全部勾选
                setAllChecked(true);
                notifyDataSetChanged();
                selectedCount = songs.size();
                return true;
            }
        }

        /**
         * 返回当前的全选状态
         *
         * @return true:全选状态，false：非全选状态
         */
        private boolean isAllSelected() {
            // An empty or null list counts as all selected and returns true.
            if (songs != null && songs.size() > 0) {
                int total = songs.size();
                for (int i = 0; i < total; i++) {
                    if (!checkedMap.get(i)) {
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * 传入布尔值，直接设置所有歌曲的勾选状态
         */
        private void setAllChecked(boolean isChecked) {
            if (songs != null && songs.size() > 0) {
                int total = songs.size();
                for (int i = 0; i < total; i++) {

                    checkedMap.put(i, isChecked);
                }
            }
        }

        /**
         * @return 返回当前勾选的歌曲集合
         */
        public ArrayList<Song> getSelectedSongs() {
            // Rebuilt from checkedMap on every call, so the cost grows with the list length and
            // earlier edits to the returned list are dropped.
            selectedSongs.clear();
            if (songs != null && songs.size() > 0) {// 遍历当前歌曲，收集已勾选的歌曲
                int total = songs.size();
                for (int i = 0; i < total; i++) {
                    if (checkedMap.get(i)) {
                        Song song = songs.get(i);
                        // Every song returned here is marked for insert play, whatever action
                        // asked for the selection.
                        song.setInsertPlay(true);
                        selectedSongs.add(song);
                    }
                }
            }
            return selectedSongs;
        }

        @Override
        public int getCount() {
            return songs.size();
        }

        @Override
        public Object getItem(int position) {
            return songs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Views are inflated once per recycled row; later binds reuse the ViewHolder kept in
            // the default tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_multiselect_song, parent,
                        false);
                viewHolder = new ViewHolder();
                RelativeLayout rootLayout = (RelativeLayout) convertView.findViewById(R.id.root_layout);
                viewHolder.rootLayout = rootLayout;
                viewHolder.chooseStatus = (ImageView) convertView.findViewById(R.id.choose_staus);
                viewHolder.singerText = (TextView) convertView.findViewById(R.id.singer);
                viewHolder.songNameText = (TextView) convertView.findViewById(R.id.songName);
                viewHolder.localIcon = convertView.findViewById(R.id.local_iv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();

            }
            // Recycled rows can move between positions, so the top margin is reset on every bind:
            // 38dp for the first row, 18dp for the others.
            if(position == 0){
                StatusBarHelper.setMargins(viewHolder.rootLayout,0, DisplayUtil.dip2px(convertView.getContext(),38.0F),0,0);
            }else{
                StatusBarHelper.setMargins(viewHolder.rootLayout,0, DisplayUtil.dip2px(convertView.getContext(),18.0F),0,0);
            }
            Song song = songs.get(position);
            if (song != null) {
                viewHolder.songNameText.setText(song.getName());
                if (!TextUtils.isEmpty(song.getUserName())) {
                    viewHolder.singerText.setVisibility(View.VISIBLE);
                    viewHolder.singerText.setText(song.getUserName());
                } else {
                    viewHolder.singerText.setVisibility(View.GONE);
                }
                // The icon follows checkedMap for this position; notifyDataSetChanged after each
                // change redraws it.
                if (checkedMap.get(position)) {
                    viewHolder.chooseStatus.setImageResource(R.drawable.selectok_icon);
                } else {
                    viewHolder.chooseStatus.setImageResource(R.drawable.selectno_icon);
                }
                // The song goes under a separate tag key so the click handler can read it while
                // the ViewHolder stays in the default tag.
                convertView.setTag(R.id.song, song);
                // A new listener on each bind sends the updated count to the dialog's onSelected,
                // which rewrites the title.
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SongSelectAdapter.this.position = toggleItem(v);
                        listener.onSelected(SongSelectAdapter.this.position);
                    }
                });

                // 判断是否是本地歌曲
                if (song.isLocal()) {
                    // INVISIBLE for non-local songs keeps the icon's space, so row layouts line
                    // up.
                    viewHolder.localIcon.setVisibility(View.VISIBLE);

                } else {
                    viewHolder.localIcon.setVisibility(View.INVISIBLE);
                }

            }
            return convertView;
        }

        // 歌曲是否切换勾选
        private int toggleItem(View v) {

            // Example with 3 rows all checked: a tap sets the count to 3 and the label back to 全选,
            // unchecks one row for a count of 2, hits neither 3 nor 0, and the title becomes
            // 已选定2首.
            Song songTemp = (Song) v.getTag(R.id.song); // 获取当前点击的歌曲
            // When every row was checked, the count is set to the full size first so the decrement
            // below starts from the real number.
            if (isAllSelected()) {// 当前点击时如果是全选状态，则全选按钮切换为非全选状态
                if (songs != null && songs.size() > 0) {
                    selectedCount = songs.size(); // 然后把当前全选的歌曲数赋值给selectedCount
                }
                listener.onToggled(false);// 切换全选状态，默认为非全选
            }
            if (songTemp != null) {
                if (songs != null) {
                    int total = songs.size();
                    for (int i = 0; i < total; i++) {
                        Song song = songs.get(i);
                        // Rows are matched by key, so rows sharing a key toggle together and each
                        // one moves the count; a song with a null key never toggles.
                        if (songTemp.getKey() != null && songTemp.getKey().equals(song.getKey())) {
                            if (checkedMap.get(i)) {
                                checkedMap.put(i, false);
                                selectedCount--;// 当前已勾选歌曲个数
                            } else {
                                checkedMap.put(i, true);
                                selectedCount++;
                            }
                        }
                    }
                }
            }
            if (songs != null && songs.size() > 0) {
                // Reaching the full size shows 全不选; reaching 0 shows 全选, and onSelected(0) then
                // resets the title too.
                if (selectedCount == songs.size()) { // 如果勾选歌曲总个数，等于当前已知的歌曲总数
                    listener.onToggled(true);// 则将全选按钮切换为全选状态
                }
                if (selectedCount == 0) {
                    listener.onToggled(false);
                }
            } // 其他情况全选状态不变
            notifyDataSetChanged();

            return selectedCount;
        }

        private class ViewHolder {
            private View localIcon;
            RelativeLayout rootLayout;
            ImageView chooseStatus;
            TextView songNameText;
            TextView singerText;
        }
    }

    @Override
    public void onSelected(int count) {
        titleText.setText("已选定" + count + "首");
        if (count <= 0) {
            onToggled(false);
        }

    }

    @Override
    public void onToggled(boolean isAllSelected) {
        if (isAllSelected) {
            selectAllButton.setText("全不选");
        } else {
            selectAllButton.setText("全选");
            titleText.setText("批量管理");
        }
    }

    @Override
    public void dismiss() {
        // Zeroes the running count so toggleItem starts fresh next time; cancel also reaches this
        // method.
        adapter.resetCount();
        super.dismiss();
    }
}
