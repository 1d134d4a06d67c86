/*
 * Builds and drives a bottom-sheet playlist dialog with two ViewPager pages: page 0 lists the
 * player's current playlist and page 1 the stored default list, each backed by a PlayListPanel.
 * The dialog and both panels are created lazily by ensureDialog on the first show or blur-bitmap
 * result, so song callbacks before that point do nothing. Each panel loads its songs off the main
 * thread and posts user actions such as song clicks, deletions, clearing and mode changes as
 * LogicResult codes through postResult. Playback state is read from PlayerController throughout.
 */
package com.dalvotix.client.drama.lyric;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.delegate.SingBaseDelegateActivity;
import com.zaltatro.android.player.PlaylistDao;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.drama.DramaBottomDialog;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live.widget.CircleIndicator;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.ui.adapter.ViewListPagerAdapter;
import com.dalvotix.client.play.adapter.PlayerListPopAdapter;
import com.dalvotix.client.play.comment.SongInfoRequest;
import com.dalvotix.client.play.statistics.PlayPageStatistics;
import com.dalvotix.client.play.util.DjSongListCache;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;

import java.util.ArrayList;

import rx.Observable;

/**
 * 播放列表板块。
 * <p>
 * 在底部对话框中以两个页面（当前播放列表、最近播放）展示歌曲，
 * 并处理与 {@link PlayerListPopAdapter} 的交互。
 */
public class PlayListSection extends SongPlaybackDelegate implements ViewPager.OnPageChangeListener {

    private ViewPager pager;
    private CircleIndicator indicator;
    private DramaBottomDialog dialog;
    private PlayListPanel playPanel;
    private PlayListPanel historyPanel;
    /**
     * Holds the two panel roots in page order; its size sets both the pager's offscreen limit and
     * the indicator's circle count.
     */
    private ArrayList<View> pages;

    @Override
    protected BaseLogic createModel() {
        return newPresenter();
    }

    @Override
    protected void initView(View rootView) {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initEvent() {
    }

    protected SongInfoRequest newPresenter() {
        return null;
    }

    public void refreshData() {

    }
    @Override
    public void onLogicCallback(LogicResult lr, int what) {

    }

    private void initPager(View view) {
        pager = (ViewPager) view.findViewById(R.id.viewPager);
        indicator = (CircleIndicator) view.findViewById(R.id.circleIndicator);
        pages = new ArrayList<>();
        // Both panels inflate the same item_play_list layout; the second argument, 0 or 1, selects
        // current-list or history behaviour throughout PlayListPanel.
        playPanel = new PlayListPanel(View.inflate(activity, R.layout.item_play_list, null), 0);
        pages.add(playPanel.getRoot());
        historyPanel = new PlayListPanel(View.inflate(activity, R.layout.item_play_list, null), 1);
        pages.add(historyPanel.getRoot());
        ViewListPagerAdapter adapter = new ViewListPagerAdapter<View>(pages);
        pager.setAdapter(adapter);
        // An offscreen limit equal to the page count, here 2, keeps both pages attached while the
        // user swipes between them.
        pager.setOffscreenPageLimit(pages.size());
        pager.addOnPageChangeListener(this);
        // The indicator starts on the first of the two circles, matching the pager's initial page.
        indicator.selectCircle(pages.size(), 0);
        indicator.setFillColor(SkinManager.getInstance().getInteger(R.color.transparent_30));
        indicator.setStrokeColor(SkinManager.getInstance().getInteger(R.color.b_color_b2));
    }

    public PlayListSection(SingBaseDelegateActivity activity) {
        super(activity);
    }


    @Override
    public void onSongSet(Song song) {
        // Panels exist only after ensureDialog has run, so a song set before the dialog was first
        // built is ignored.
        if (dialog == null || playPanel == null || historyPanel == null)
            return;
        refreshPanel(song,playPanel);
        refreshPanel(song,historyPanel);
    }

    private void refreshPanel(Song song, PlayListPanel panel) {
        ArrayList<Song> songs = panel.getSongs();
        if (songs == null || songs.isEmpty())
            return;
        // indexOf relies on Song.equals to find the entry; the match is replaced with the new
        // instance so the adapter redraws it, and a song absent from the list leaves the panel
        // untouched.
        int index = songs.indexOf(song);
        if (index < 0) return;
        songs.set(index, song);
        if (panel.getAdapter() != null) {
            panel.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onSongChanged(Song song) {
        refreshAll();
    }

    private void ensureDialog() {
        if (dialog == null) {
            // Built once: the dialog, its content and the pager with both panels are created
            // together, so later calls reuse the same panels and their loaded lists.
            dialog = new DramaBottomDialog(activity);
            View dialogView = View.inflate(getActivity(), R.layout.dialog_play_list, null);
            initPager(dialogView);
            dialog.setContentView(dialogView);
            dialog.applyWindowLayout();
        }
    }

    public void show(View view) {
        ensureDialog();
        dialog.show();
        // Both lists reload asynchronously each time the dialog opens.
        playPanel.loadData();
        historyPanel.loadData();
        // The visible page is scrolled now, using what its adapter already holds, and flagged with
        // scrollOnLoad so it scrolls again once the fresh list arrives.
        if (pager.getCurrentItem() == 0) {
            playPanel.scrollOnLoad = true;
            playPanel.scrollToPlaying();
        } else if (pager.getCurrentItem() == 1) {
            historyPanel.scrollOnLoad = true;
            historyPanel.scrollToPlaying();
        }
        // With an empty playlist the dialog jumps to the history page without animation; the
        // scroll flag above was set on the page visible before this jump.
        if (PlayerController.getPlaylistCount() <= 0) {
            pager.setCurrentItem(1, false);
        }
        refreshMode();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        indicator.selectCircle(pages.size(), position);
        // Selecting the history page reloads it, so songs played since the dialog opened appear.
        if (position == 1 && historyPanel != null) {
            historyPanel.loadData();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void refreshAll() {
        if (playPanel != null) playPanel.refresh();
        if (historyPanel != null) historyPanel.refresh();
    }

    private void refreshMode() {
        if (playPanel != null) playPanel.updateModeButton();
    }

    @Override
    public void onResult(LogicResult lr, int reqCode) {
        switch (reqCode) {
            case 3:
                // Code 3 delivers a blur background; a recycled bitmap is ignored, and
                // ensureDialog runs so the panels exist to receive it even if the dialog has never
                // been shown.
                if (lr != null && lr.getReturnObject() instanceof Bitmap) {
                    Bitmap bitmap = (Bitmap) lr.getReturnObject();
                    if (bitmap.isRecycled()) return;
                    ensureDialog();
                    if (playPanel != null)
                        playPanel.setBlur(bitmap);
                    if (historyPanel != null)
                        historyPanel.setBlur(bitmap);
                }
                break;
            // Code 11 is the code the mode button posts after changing the play mode, so the
            // button's icon and text catch up here.
            case 11:
                refreshMode();
                break;
        }
    }

    public void loadPanel() {
        // Reloads only the current-list panel; the history panel reloads when the dialog opens or
        // its page is selected.
        if (playPanel != null)
            playPanel.loadData();
    }


    /**
     * Owns one page of the dialog: its views, a PlayerListPopAdapter and the loading of its song
     * list, with the mode field fixing which list it shows and which controls are active.
     */
    public class PlayListPanel {
        private LinearLayoutManager layoutManager;
        private PlayerListPopAdapter adapter;
        private RecyclerView recycler;
        private View root;
        private View emptyView;
        private ImageView blurImage;
        private ImageView modeIcon;
        private TextView modeText;
        private TextView sizeText;
        private ImageView closeIcon;

        private void bindViews(View parent) {
            blurImage = parent.findViewById(R.id.blurImg);
            modeIcon = parent.findViewById(R.id.modeIv);
            modeText = parent.findViewById(R.id.modeTv);
            closeIcon = parent.findViewById(R.id.closeIv);
            recycler = parent.findViewById(R.id.recyclerView);
            sizeText = parent.findViewById(R.id.sizeTv);
            emptyView = parent.findViewById(R.id.emptyTv);
        }

        public void setBlur(Bitmap bitmap) {
            blurImage.setImageBitmap(bitmap);
        }

        public View getRoot() {
            return root;
        }

        /**
         * 0 for the player's current list, 1 for the stored history list; set once by the
         * constructor.
         */
        private int mode;

        // Set by show so the playing song is scrolled into view once the lists arrive.
        private boolean scrollOnLoad;

        public PlayListPanel(View view, int mode) {
            root = view;
            this.mode = mode;
            bindViews(view);
            setupClicks();
            // bindViews must run first because click and recycler setup use the bound views.
            setupRecycler();
        }

        private void setupClicks() {
            closeIcon.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    confirmClear();
                }
            });
            // Only the current-list panel gets play-mode controls; on the history panel the mode
            // text becomes a fixed label in setupRecycler.
            if (mode == 0) {
                modeText.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        int index = PlayerController.fetchPlayMode();
                        // 模式 0 按 1 处理，在 1~3 之间循环切换
                        PlayerController.setPlayMode(index == 0 ? 2 : index == 3 ? 1 : index + 1);
                        showPlayModeToast();
                        // Posts code 11 with no payload, the code onResult answers by refreshing
                        // the mode button.
                        postResult(null, 11);
                    }
                });
                modeIcon.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        // The icon delegates to the text's listener, so a tap on either runs the
                        // same mode change and toast.
                        modeText.performClick();
                    }
                });
            }
        }

        private void confirmClear() {
            // The statistic is reported on every tap of the close icon, even when the list is
            // empty and no confirmation appears.
            PlayPageStatistics.reportRecentPlayDelete(getActivity());
            if (adapter.getSongs() != null && adapter.getSongs().size() > 0) {
                final LogoutDialog d = new LogoutDialog(getActivity());
                d.setExitText("确定");
                d.setCancelText("取消");
                d.setCheckBoxVisible(mode == 0);
                d.setTitle(mode == 0 ? "确定清空播放列表？" : "确定清空最近播放？");
                d.setConfirmListener(new LogoutDialog.ConfirmListener() {
                    @Override
                    public void rightClick() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Clearing the current list stops playback, empties DjSongListCache and
                        // posts code 7 with arg1 also 7; clearing history only wipes the stored
                        // default list.
                        if (mode == 0) {
                            PlayerController.stop();
                            DjSongListCache.getInstance().clearAll();
                            LogicResult lr = new LogicResult();
                            lr.setArg1(7);
                            postResult(lr, 7);
                        } else if (mode == 1) {
                            PlaylistDao.clearDefault(MyApplication.getContext());
                        }
                        // The adapter's list is cleared in place for both modes, so the panel
                        // shows empty without waiting for a reload.
                        adapter.getSongs().clear();
                        adapter.notifyDataSetChanged();
                        ToolUtils.showToast(getActivity(), "清空成功");
                    }
                });
                d.show();
            }
        }

        private View.OnClickListener emptyClickListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
            }
        };

        private PlayerListPopAdapter.ActionListener adapterListener = new PlayerListPopAdapter.ActionListener() {
            @Override
            public void onSongClick(Song song, int position) {
                // Song clicks are not handled here; the song and its adapter position are posted
                // as code 4.
                LogicResult lr = new LogicResult();
                lr.setReturnObject(song);
                lr.setArg1(position);
                postResult(lr, 4);
            }

            @Override
            public void onSongDelete(Song song) {
                // The song leaves the adapter's list first, whatever then happens to the backing
                // store.
                adapter.getSongs().remove(song);
                if (mode == 1) {
                    // History entries are deleted from the stored default list by their net key.
                    PlaylistDao.deleteFromDefault(activity, song.getNetKey());
                } else {
                    // For the current list, code 7 with the removed song is posted only when the
                    // player reports it removed the song, and the dialog closes once the player's
                    // list is empty.
                    if (PlayerController.removeSong(song)) {
                        LogicResult lr = new LogicResult();
                        lr.setReturnObject(song);
                        postResult(lr, 7);
                        if (PlayerController.getPlaylistCount() <= 0) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }
                }
                // The count label reads "(n)", e.g. "(4)" after removing one of five songs, and is
                // blank when nothing is left.
                if (adapter.getSongs() != null && !adapter.getSongs().isEmpty()) {
                    sizeText.setText(String.format("(%s)", adapter.getSongs().size()));
                } else {
                    sizeText.setText("");
                }
                updateEmpty();
                adapter.notifyDataSetChanged();
            }
        };

        private void setupRecycler() {
            adapter = new PlayerListPopAdapter(getActivity(), emptyClickListener, activity, mode);
            adapter.setListener(adapterListener);
            layoutManager = new LinearLayoutManager(getActivity());
            ((DefaultItemAnimator) recycler.getItemAnimator()).setSupportsChangeAnimations(false);
            recycler.setLayoutManager(layoutManager);
            recycler.setAdapter(adapter);
            if (mode == 1) {
                // The history panel turns the mode text into a fixed label and hides the icon;
                // updateModeButton also skips this panel.
                modeText.setText("历史播放");
                modeIcon.setVisibility(View.GONE);
            }
        }

        private void showPlayModeToast() {
            int index = PlayerController.fetchPlayMode();
            // Modes 0 and 1 share the cycle_play message, matching how the click handler treats 0
            // as 1; values outside 0 to 3 show no toast.
            switch (index) {
                case 0:
                case 1:
                    showToast(getActivity().getResources().getString(R.string.cycle_play));
                    break;
                case 2:
                    showToast(getActivity().getResources().getString(R.string.single_cycle));
                    break;
                case 3:
                    showToast(getActivity().getResources().getString(R.string.random));
                    break;
            }
        }

        public void loadData() {
            // Reads the list on an io scheduler and delivers it on the main thread to
            // ShowLoadedSongs, or a failure to ReportError; mode 1 reads PlaylistDao's default
            // list, any other mode the player's playlist.
            Observable.just(mode).subscribeOn(rx.schedulers.Schedulers.io()).map(new rx.functions.Func1<Integer, ArrayList<Song>>() {
                                    @Override
                                    public ArrayList<Song> call(Integer mode) {
                                        ArrayList<Song> songs;
                                        if (mode == 1) {
                                            songs = PlaylistDao.getDefaultSongs(activity);
                                        } else {
                                            songs = PlayerController.getPlaylist();
                                        }
                                        if (songs != null && !songs.isEmpty()) {
                                            for (Song song : songs) {
                                                // Each song is stamped with the activity's play-page
                                                // prefix path before it reaches the adapter.
                                                song.setPlayPage(activity.buildPrePath());
                                            }
                                        }
                                        return songs;
                                    }
                                }
            ).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ShowLoadedSongs(),
                    new ReportError());
        }

        public ArrayList<Song> getSongs() {
            return adapter == null ? null : adapter.getSongs();
        }

        private class ShowLoadedSongs implements rx.functions.Action1<ArrayList<Song>> {
            @Override
            public void call(ArrayList<Song> songs) {
                showSongs(songs);
                // scrollOnLoad is consumed on the first load after show, so later reloads do not
                // jump the list.
                if (scrollOnLoad) {
                    scrollOnLoad = false;
                    scrollToPlaying();
                }
            }
        }

        public PlayerListPopAdapter getAdapter() {
            return adapter;
        }

        private class ReportError implements rx.functions.Action1<Throwable> {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        public void refresh() {
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        public void updateModeButton() {
            // The history panel has no mode control, so its label and hidden icon are left alone.
            if (mode == 1) return;
            modeIcon.setVisibility(View.VISIBLE);
            int index = PlayerController.fetchPlayMode();
            switch (index) {
                case 0:
                case 1:
                    modeIcon.setImageResource(R.drawable.ic_drama_order_30x30);
                    modeText.setText(R.string.cycle_play);
                    break;
                case 2:
                    modeIcon.setImageResource(R.drawable.ic_drama_repeat_30x30);
                    modeText.setText(R.string.single_cycle);
                    break;
                case 3:
                    modeIcon.setImageResource(R.drawable.ic_drama_random_30x30);
                    modeText.setText(R.string.random);
                    break;
            }
            modeIcon.setAdjustViewBounds(false);
        }

        private void showSongs(ArrayList<Song> songs) {
            adapter.setSongs(songs);
            adapter.notifyDataSetChanged();
            if (songs != null && !songs.isEmpty()) {
                // The size label reads "(n)" for a non-empty list and is blank for null or empty;
                // the empty view follows the adapter's item count instead.
                sizeText.setText(String.format("(%s)", songs.size()));
            } else {
                sizeText.setText("");
            }
            if (adapter.getItemCount() <= 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }

        private void updateEmpty() {
            if (adapter != null) {
                if (adapter.getItemCount() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }

        public void scrollToPlaying() {
            // Uses the player's queue index for either panel and scrolls only when a song is
            // playing and the index is below the item count; e.g. index 7 on a five-row list does
            // nothing.
            int index = PlayerController.getQueueIndex();
            if (MyApplication.getInstance().getCurrentPlaySong() != null) {
                if (adapter.getItemCount() > 0 && index < adapter.getItemCount()) {
                    recycler.scrollToPosition(index);
                }
            }
        }
    }
}
