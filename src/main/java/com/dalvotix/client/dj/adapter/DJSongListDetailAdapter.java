/*
 * Feeds a RecyclerView that shows one song list. Position 0 is a header with the list's creator,
 * description, labels, counts and play, collect, share and comment controls. Each song gets its
 * own row, and a footer row opens a song-type setting screen. Song rows map to songs index
 * position - 1. Header and row taps start playback through PlaybackServiceUtil, hand songs to
 * PlayQueueManager via playSongs, and report hits, collections and deletions to the
 * SongListSongsLoader presenter. The clickEnabled debounce and the needPlayAnimation flag are
 * shared by header and song holders, and collection state changes come back only through
 * setCollected.
 */
package com.dalvotix.client.dj.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.zaltatro.android.player.PlaybackServiceUtil;
import com.zaltatro.common.share.ShareDialog;
import com.zaltatro.common.share.callback.ShareCallback;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.download.provider.news.KGDBDownloadOperation;
import com.dalvotix.client.EventReporter;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.album.AlbumMemoActivity;
import com.dalvotix.client.dialog.MultiSelectSongListDialog;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.dj.AddDJSongActivity;
import com.dalvotix.client.dj.DJCollectionlistFragment;
import com.dalvotix.client.dj.DJSongListStatistics;
import com.dalvotix.client.dj.DjCompleteActivity;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.dj.request.SongListSongsLoader;
import com.dalvotix.client.farm.FarmRecommendReport;
import com.dalvotix.client.farm.FarmRecommendSongListFragment;
import com.dalvotix.client.live.util.VipIconHelper;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.login.LoginPanel;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.musicbox.DJCommentActivity;
import com.dalvotix.client.myhome.message.report.MessageReporter;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.play.queue.PlayQueueManager;
import com.dalvotix.client.setting.ui.ModifyIdentitySongTypeActivity;
import com.dalvotix.client.util.AnimaUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.ConfirmDialog;
import com.dalvotix.client.widget.FlowLayout;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.OverTextView;

import java.util.ArrayList;

public class DJSongListDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Created on the first more-button tap and reused for later songs through bindSong, so its
     * action listener is attached only once.
     */
    private SongMenuDialog2 songMenuDialog;
    /**
     * Starts every screen and dialog this adapter opens; request codes 1, 2 and 3 passed to
     * startActivityForResult come back to this activity's onActivityResult.
     */
    private Activity activity;
    /**
     * Read at bind and click time, so a list swapped in by setSongList is what later clicks send
     * to the presenter, the play queue and other screens.
     */
    private DJSongList djSongList;
    /**
     * Never null after construction; this same list is handed to the multi-select dialog, the play
     * calls and AddDJSongActivity.
     */
    private ArrayList<Song> songs;
    /**
     * Built lazily on the first multi-select tap together with its callback, then reused for every
     * later tap.
     */
    private MultiSelectSongListDialog multiSelectDialog;
    /**
     * True when the viewer owns the list: it shows the add-song row and the delete option in
     * multi-select, picks the owner prompt for an empty description, and opens the cover and label
     * screens for a result.
     */
    private final boolean self;
    /**
     * Set only in the constructor, so every song row takes the same branch when names are hidden
     * or shown.
     */
    private boolean hideUserName;
    /**
     * Reused for the play-all title on every header bind and cleared first, so spans from an
     * earlier count do not pile up.
     */
    private SpannableStringBuilder titleBuilder;
    /**
     * Receives hit, collection and delete requests from the click handlers; delete first gets the
     * selected songs through setSongs.
     */
    private final SongListSongsLoader presenter;
    /**
     * Mirrors the viewer's collection state; the collect tap only asks the presenter to add or
     * cancel and never flips this flag, so the caller must call setCollected and rebind the
     * header.
     */
    private boolean collected;
    /**
     * Set by play clicks and cleared by playBounceAnimation, so only the next bind of the
     * now-playing row animates its icon.
     */
    private boolean needPlayAnimation;
    /**
     * Compared with equals in the click handlers to choose which statistics event fires, so it
     * must not be null.
     */
    private final String sourceFragment;
    /**
     * 防止一秒内重复点击播放
     */
    private boolean clickEnabled = true;

    /**
     * 设置列表数据
     *
     * @param songList
     */
    public void setSongList(DJSongList songList) {
        // Only replaces the reference; nothing is redrawn until the caller notifies the adapter.
        djSongList = songList;
    }

    public void setCollected(boolean collected) {
        // Takes effect on the next header bind, where true shows the dj_sc icon and false shows
        // dj_wsc.
        this.collected = collected;
    }

    public DJSongListDetailAdapter(Activity activity, ArrayList<Song> songs, DJSongList djSongList, boolean self, boolean hideUserName, SongListSongsLoader presenter, String sourceFragment) {
        this.activity = activity;
        this.djSongList = djSongList;
        // A null songs argument becomes an empty list, so getItemCount then reports only the
        // header row.
        this.songs = songs == null ? new ArrayList<>() : songs;
        this.self = self;
        this.hideUserName = hideUserName;
        this.presenter = presenter;
        this.sourceFragment = sourceFragment;
        titleBuilder = new SpannableStringBuilder();
    }

    public void setDialogCallback(ShareCallback dialogCallback) {
        // Passed to each ShareDialog the share tap creates; it must be set before the user taps
        // share to be attached.
        this.dialogCallback = dialogCallback;
    }

    protected ShareCallback dialogCallback;
    /**
     * Shared by the collect tap and showLoginDialog: whichever needs it first builds it, and the
     * other reuses the same dialog.
     */
    protected ConfirmDialog loginDialog;

    @Override
    public int getItemViewType(int position) {
        // Position 0 is checked first, so with an empty list (item count 1) the only row is the
        // header, not the footer.
        if (position == 0) {
            return 0;
        }
        /**
         * position==getItemCount()-1是尾部！
         */
        if (position == getItemCount() - 1)
            return 2;
        // Everything between header and footer is a song row; with 3 songs, positions 1 to 3
        // return 1 and position 4 returns 2.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // View type 0 is the header, 1 a song row and any other value the footer; these must match
        // getItemViewType.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.songlist_detail_null_head_view, null, false);
            holder = new DetailHeaderHolder(view);
        } else if (viewType == 1) {
            View songView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mylist_song_adapter, parent, false);
            holder = new SongHolder(songView);
        } else {
            View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_to_change_style, parent, false);
            holder = new FooterHolder(footerView);
        }
        return holder;
    }

    private void openSongTypeSetting() {
        // Guests get the login flow and nothing else; logged-in users open
        // ModifyIdentitySongTypeActivity with ModifyType 2 under request code 3.
        if (!MyApplication.getInstance().isLogin) {
            showLoginDialog();
            return;
        }
        Intent intent = new Intent(activity, ModifyIdentitySongTypeActivity.class);
        intent.putExtra("ModifyType", 2);
        activity.startActivityForResult(intent, 3);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Song rows sit one below their list index because position 0 is the header: position 1
        // shows songs.get(0).
        if (holder instanceof SongHolder) {
            Song song = songs.get(position - 1);
            SongHolder songHolder = (SongHolder) holder;
            // Hiding the user name stretches the name view over the row with a 4dp top margin, and
            // sets the user view INVISIBLE so it still takes its space.
            if (hideUserName) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                int margin = ToolUtils.dip2px(activity, 4);
                params.topMargin = margin;
                songHolder.songName.setLayoutParams(params);
                songHolder.songUserName.setVisibility(View.INVISIBLE);
            } else {
                // The song's own user name wins, then the attached user's name; an empty string
                // clears text left over from a recycled row.
                if (!TextUtils.isEmpty(song.getUserName())) {
                    songHolder.songUserName.setText(song.getUserName());
                } else if (song.getUser() != null && !TextUtils.isEmpty(song.getUser().getName())) {
                    songHolder.songUserName.setText(song.getUser().getName());
                } else {
                    songHolder.songUserName.setText("");
                }
            }
            // A state of -10 triggers a database lookup by song key; the result is stored on the
            // song, so later binds reuse it unless it is still -10.
            if (song.getDownloadState() == -10) {
                int state = KGDBDownloadOperation.queryDownloadState(MyApplication.getContext(), song.getKey());
                song.setDownloadState(state);
            }
            // Only state 12 shows the downloadState icon at full opacity; other states dim both
            // texts to 0.6 alpha while the app reports no connectivity, and every branch resets
            // alpha for recycled rows.
            if (song.getDownloadState() == 12) {
                songHolder.downloadState.setVisibility(View.VISIBLE);
                songHolder.songName.setAlpha(1.0f);
                songHolder.songUserName.setAlpha(1.0f);
            } else {
                songHolder.downloadState.setVisibility(View.GONE);
                if (!MyApplication.getInstance().isConnectivity) {
                    songHolder.songName.setAlpha(0.6f);
                    songHolder.songUserName.setAlpha(0.6f);
                } else {
                    songHolder.songName.setAlpha(1.0f);
                    songHolder.songUserName.setAlpha(1.0f);
                }
            }
            songHolder.songName.setText(song.getName());
            // A row counts as playing when its key equals the current play song's key; it then
            // turns green, shows the play icon and may bounce it once.
            if (MyApplication.getInstance().getCurrentPlaySong() != null &&
                    MyApplication.getInstance().getCurrentPlaySong().getKey().equals(song.getKey())) {
                songHolder.songName.setTextColor(activity.getResources().getColor(R.color.green3));
                songHolder.songUserName.setTextColor(activity.getResources().getColor(R.color.green3));
                songHolder.playIcon.setVisibility(View.VISIBLE);
                playBounceAnimation(songHolder.playIcon);
            } else {
                // Idle rows restore the default colours and hide the icon, since holders are
                // recycled between playing and idle songs.
                songHolder.songName.setTextColor(activity.getResources().getColor(R.color.text10));
                songHolder.songUserName.setTextColor(activity.getResources().getColor(R.color.text9));
                songHolder.playIcon.setVisibility(View.INVISIBLE);
            }
        } else if (holder instanceof DetailHeaderHolder) {
            DetailHeaderHolder headerHolder = (DetailHeaderHolder) holder;

            // Avatar, creator name and VIP icon are set only when the list has a creator.
            if (djSongList.getCreator() != null) {
                headerHolder.avatar.setImageURI(djSongList.getCreator().getPhoto());
                headerHolder.userName.setText(djSongList.getCreator().getName());
                VipIconHelper.showVipIcon(djSongList.getCreator().getBigv(), headerHolder.vipIcon);
            }
            // A non-empty description gets a prefix; an empty one shows an owner prompt when self
            // is true and a different placeholder to other viewers.
            if (!TextUtils.isEmpty(djSongList.getDescribe())) {
                headerHolder.describe.setText("描述: " + djSongList.getDescribe());
            } else {
                headerHolder.describe.setText(self ? "点击此处添加描述于标签" : "他有点懒，还没添加描述。");
            }
            headerHolder.collectLayout.setVisibility(View.GONE);
            headerHolder.downloadLayout.setVisibility(View.GONE);
            headerHolder.commentLayout.setVisibility(View.GONE);
            headerHolder.shareLayout.setVisibility(View.GONE);
            // Negative collect counts show as 0; share and comment counts are shown as given.
            headerHolder.collectCount.setText(String.valueOf(djSongList.getCollects() > 0 ? djSongList.getCollects() : 0));
            headerHolder.shareCount.setText(String.valueOf(djSongList.getShares()));
            headerHolder.commentCount.setText(String.valueOf(djSongList.getComments()));
            headerHolder.songListName.setText(djSongList.getName());
            // The grade text is visible only when a creator exists and its isTao() returns true.
            if (djSongList.getCreator() != null && djSongList.getCreator().isTao()) {
                headerHolder.gradeText.setVisibility(View.VISIBLE);
            } else {
                headerHolder.gradeText.setVisibility(View.GONE);
            }
            if (self) {
                headerHolder.addSongLayout.setVisibility(View.VISIBLE);
            } else {
                headerHolder.addSongLayout.setVisibility(View.GONE);
            }
            // The label area is sized by hand: with labels it is MATCH_PARENT wide (-1) and
            // WRAP_CONTENT high (-2), and with none its height collapses to 0 so no gap remains.
            LinearLayout.LayoutParams labelParams = (LinearLayout.LayoutParams) headerHolder.labelLayout.getLayoutParams();
            if (djSongList.getLabels() != null && djSongList.getLabels().size() > 0) {
                labelParams.width = -1;
                labelParams.height = -2;
                headerHolder.labelLayout.setLayoutParams(labelParams);
                headerHolder.addLabelViews();
            } else {
                labelParams.width = -1;
                labelParams.height = ToolUtils.dip2px(activity, 0f);
                headerHolder.labelLayout.setLayoutParams(labelParams);
            }

            // A count of 0 or less shows the bare play-all text; a positive count appends a
            // smaller total in the secondary text colour.
            int count = djSongList.getSongCount();
            if (count <= 0) {
                headerHolder.playName.setText("全部播放");
            } else {
                titleBuilder.clear();
                String tail;
                tail = String.format("(共%s首)", count);
                titleBuilder.append("全部播放 " + tail);
                ForegroundColorSpan headSpan = new ForegroundColorSpan(MyApplication.getContext().getResources().getColor(R.color.text_second));
                AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(ToolUtils.dip2px(activity, 13));
                // Both spans start after the 5-char prefix and end with the tail: for 12 songs the
                // tail "(共12首)" has 6 chars, so the spans cover indexes 5 to 11 of the 11-char
                // string.
                titleBuilder.setSpan(headSpan, "全部播放 ".length(), "全部播放 ".length() + tail.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleBuilder.setSpan(absoluteSizeSpan, "全部播放 ".length(), "全部播放 ".length() + tail.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                headerHolder.playName.setText(titleBuilder);
            }

            headerHolder.coverImage.setImageURI(djSongList.getPhotoUrl());
            // When user names are hidden, the collect row stays hidden and its icon is left as is;
            // otherwise the icon follows the collected flag.
            if (hideUserName) {
                headerHolder.collectLayout.setVisibility(View.GONE);
            } else {
                if (collected) {
                    headerHolder.collectIcon.setImageResource(R.drawable.dj_sc);
                } else {
                    headerHolder.collectIcon.setImageResource(R.drawable.dj_wsc);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A list of n songs gives n + 2 rows (header, songs, footer), so 3 songs give 5; an empty
        // list gives 1, the header alone, with no footer.
        int size;
        if (songs == null) {
            size = 0;
        } else {
            size = songs.size() > 0 ? songs.size() + 2 : 1;
        }
        return size;
    }

    /**
     * Builds the key sent with delete requests as type, a dollar sign and id: type 1 and id 42
     * give "1$42".
     */
    public String buildSongKey(Song song) {
        return song.getType() + "$" + song.getId();
    }

    /**
     * Holds the header views; its listeners are attached once in the constructor but read
     * djSongList, songs and self from the adapter at click time.
     */
    public class DetailHeaderHolder extends RecyclerView.ViewHolder {
        LinearLayout downloadLayout;
        FrescoDraweeView avatar;
        ImageView vipIcon;
        TextView userName;
        ImageView collectIcon;
        ImageView shareIcon;
        ImageView commentIcon;
        TextView collectCount;
        LinearLayout collectLayout;
        LinearLayout shareLayout;
        LinearLayout commentLayout;
        LinearLayout listenLayout;
        TextView listenCount;
        TextView commentCount;
        TextView shareCount;
        OverTextView describe;
        TextView gradeText;
        TextView songListName;
        ImageView playIcon;
        ImageView playSelect;
        TextView playName;
        FrescoDraweeView coverImage;
        RelativeLayout addSongLayout;
        FlowLayout labelLayout;
        LinearLayout completeLayout;

        public DetailHeaderHolder(View view) {
            super(view);
            // Views must be bound before listeners are attached, because setClickListeners uses
            // these fields directly.
            bindViews(view);
            setClickListeners();
        }

        private void setClickListeners() {


            // 点击头部添加歌曲
            addSongLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DJSongListStatistics.onAddSongClick();
                    // Sends the list and the current songs to AddDJSongActivity under request code
                    // 2, so the host can tell this result from the cover or label edit (1) and
                    // song-type (3) results.
                    Intent intent = new Intent(activity, AddDJSongActivity.class);
                    intent.putExtra("djsonglist_bundle_data", djSongList);
                    intent.putExtra("Songs", songs);
                    activity.startActivityForResult(intent, 2);
                }
            });
            // 多选
            playSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty list makes the multi-select button do nothing.
                    if (songs == null || songs.size() <= 0)
                        return;
                    // The source decides which statistics event fires: the plain string
                    // "SonglistFragment" or the recommend fragment's class name; any other source
                    // records none.
                    if (sourceFragment.equals("SonglistFragment")) {
                        DJSongListStatistics.onSongListMultiSelect();
                    } else if (sourceFragment.equals(FarmRecommendSongListFragment.class.getName())) {
                        DJSongListStatistics.onRecommendSongListMultiSelect();
                    }
                    // The dialog and its callback are built once, and the delete option is made
                    // visible only for the owner.
                    if (multiSelectDialog == null) {
                        multiSelectDialog = new MultiSelectSongListDialog(activity);
                        if (self)
                            multiSelectDialog.setDeleteLayoutVisibility(View.VISIBLE);
                        multiSelectDialog.setMultiSelectListener(new MultiSelectSongListDialog.MultiSelectCallback() {
                            @Override
                            public void multiSelectDeleteBack(ArrayList<Song> selectedSongList) {
                                // An empty selection sends nothing to the presenter.
                                if (selectedSongList == null || selectedSongList.size() == 0)
                                    return;
                                // The selection goes to the presenter before the request; the keys
                                // are then joined with commas and the trailing comma removed, so
                                // two songs give "1$42,2$7".
                                presenter.setSongs(selectedSongList);
                                StringBuffer songsId = new StringBuffer();
                                for (int i = 0; i < selectedSongList.size(); i++) {
                                    songsId.append(buildSongKey(selectedSongList.get(i)) + ",");
                                }
                                songsId.deleteCharAt(songsId.length() - 1);
                                presenter.loadSongsOf(djSongList.getId(), songsId.toString());
                            }

                            @Override
                            public void multiSelectDownloadBack(ArrayList<Song> selectedSongList) {
                                // Download and add-to-list results only record statistics in this
                                // adapter.
                                if (sourceFragment.equals("SonglistFragment")) {
                                    DJSongListStatistics.onSongListDownload();
                                } else if (sourceFragment.equals(FarmRecommendSongListFragment.class.getName())) {
                                    DJSongListStatistics.onRecommendSongListDownload();
                                }
                            }

                            @Override
                            public void multiSelectAddDJSonglistBack(ArrayList<Song> selectedSongList) {
                                if (sourceFragment.equals("SonglistFragment")) {
                                    DJSongListStatistics.onSongListJoinSong();
                                } else if (sourceFragment.equals(FarmRecommendSongListFragment.class.getName())) {
                                    DJSongListStatistics.onRecommendSongListJoinSong();
                                }
                            }

                            @Override
                            public void multiSelectNextPlaylistBack(ArrayList<Song> selectedSongList) {
                                // Queues the selected songs with isPlayAll false.
                                playSongs(djSongList, selectedSongList, false);
                            }
                        });
                    }
                    // Songs are set again on every open so the dialog reflects the current list.
                    multiSelectDialog.setSongs(songs);
                    multiSelectDialog.show();
                }
            });
            // 播放图标
            playIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Play-all needs at least one song and an open debounce window; the reset is
                    // posted on playIcon to run one second later.
                    if (songs.size() > 0 && clickEnabled) {
                        clickEnabled = false;
                        playIcon.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clickEnabled = true;
                            }
                        }, 1000);
                        if (sourceFragment.equals("SonglistFragment")) {
                            DJSongListStatistics.onSongListPlay();
                        } else if (sourceFragment.equals(FarmRecommendSongListFragment.class.getName())) {
                            DJSongListStatistics.onRecommendSongListPlayAll();
                        }
                        // A list whose id is "recommend" also reports a guess-song play.
                        if (djSongList.getId().equals("recommend")) {
                            FarmRecommendReport.onGuessSongPlay();
                        }
                        DJSongListStatistics.onPlayAllClick();

                        // Playback starts at index 0 and needPlayAnimation is set so the next bind
                        // of the playing row bounces its icon; then the hit is reported, the play
                        // screen opens and the whole list goes to the play queue.
                        PlaybackServiceUtil.playAllMusic(songs, 0, true);
                        needPlayAnimation = true;
                        presenter.addHit(djSongList.getId());
                        openPlayActivity();
                        playSongs(djSongList, songs, true);
                    }
                }
            });
            // 播放文本
            playName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Follows the same sequence as the play icon, including the shared debounce
                    // posted on playIcon, so tapping text and icon together starts playback once.
                    if (songs.size() > 0 && clickEnabled) {
                        clickEnabled = false;
                        playIcon.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clickEnabled = true;
                            }
                        }, 1000);
                        if (sourceFragment.equals("SonglistFragment")) {
                            DJSongListStatistics.onSongListPlay();
                        } else if (sourceFragment.equals(FarmRecommendSongListFragment.class.getName())) {
                            DJSongListStatistics.onRecommendSongListPlayAll();
                        }
                        if (djSongList.getId().equals("recommend")) {
                            FarmRecommendReport.onGuessSongPlay();
                        }
                        DJSongListStatistics.onPlayAllClick();

                        PlaybackServiceUtil.playAllMusic(songs, 0, true);
                        needPlayAnimation = true;
                        presenter.addHit(djSongList.getId());
                        openPlayActivity();
                        playSongs(djSongList, songs, true);
                    }
                }
            });
            // Owners open the memo screen for a result under request code 1 so edits can come
            // back; other viewers open it without a result.
            coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, AlbumMemoActivity.class);
                    intent.putExtra("complete", djSongList);
                    intent.putExtra("isSelf", self);
                    if (self) {
                        activity.startActivityForResult(intent, 1);
                    } else {
                        activity.startActivity(intent);
                    }
                }
            });
            // Behaves exactly like the cover tap.
            completeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, AlbumMemoActivity.class);
                    intent.putExtra("complete", djSongList);
                    intent.putExtra("isSelf", self);
                    if (self) {
                        activity.startActivityForResult(intent, 1);
                    } else {
                        activity.startActivity(intent);
                    }
                }
            });

            // Only the owner can open label editing, also under request code 1; for others the tap
            // does nothing.
            labelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (self) {
                        Intent jump = new Intent(activity, DjCompleteActivity.class);
                        jump.putExtra("complete", djSongList);
                        activity.startActivityForResult(jump, 1);
                    }
                }
            });

            // Passes the list as a Serializable extra, so DJSongList has to stay Serializable for
            // this call to compile.
            commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageReporter.reportCommentClick();
                    Intent intent = new Intent(v.getContext(), DJCommentActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("songList", djSongList);
                    intent.putExtras(b);
                    v.getContext().startActivity(intent);
                }
            });

            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sharing stops with a toast when there is no network, and silently when the
                    // creator or the creator's name is missing.
                    if (!ToolUtils.checkNetwork(activity)) {
                        ToolUtils.showToast(activity, R.string.err_no_net);
                        return;
                    }
                    if (djSongList.getCreator() == null || djSongList.getCreator().getName() == null) {
                        return;
                    }
                    if (sourceFragment.equals("SonglistFragment")) {
                        DJSongListStatistics.onSongListShare(sourceFragment);
                    } else if (sourceFragment.equals(FarmRecommendSongListFragment.class.getName())) {
                        DJSongListStatistics.onRecommendSongListShare();
                    }
                    EventReporter.onSongListShare();
                    DJSongListStatistics.onShareClick();

                    ShareDialog dialog = new ShareDialog(activity, djSongList, -1);
                    dialog.setShareCallback(dialogCallback);
                    dialog.show();

                }
            });

            /**
             * 收藏
             */
            collectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A guest is first offered LoginPanel's redirect; only when that returns false
                    // does the shared confirm dialog appear, and the tap ends either way without
                    // touching the collection.
                    if (!MyApplication.getInstance().isLogin) {
                        if (!LoginPanel.redirectToLogin(activity)) {
                            if (loginDialog == null) {
                                loginDialog = new ConfirmDialog(activity).setLeftText("取消").setRightText("登录").setMessage("该操作要登录才能使用哦!")
                                        .setLeftClickListener(new ConfirmDialog.LeftClickListener() {
                                            @Override
                                            public void leftClick() {
                                                loginDialog.cancel();
                                            }
                                        }).setRightClickListener(new ConfirmDialog.RightClickListener() {
                                            @Override
                                            public void rightClick() {
                                                Intent intent = new Intent(activity, LoginActivity.class);
                                                activity.startActivity(intent);
                                                loginDialog.cancel();
                                            }
                                        });
                            }
                            loginDialog.show();
                        }
                        return;
                    }
                    if (sourceFragment.equals("SonglistFragment")) {
                        DJSongListStatistics.onSongListCollect();
                    } else if (sourceFragment.equals(FarmRecommendSongListFragment.class.getName())) {
                        DJSongListStatistics.onRecommendSongListCollect();
                    }
                    DJSongListStatistics.onCollectClick();
                    EventReporter.onSongListCollect();
                    // The add or cancel request is sent only when the click animation ends, and it
                    // is chosen by the collected flag as it stands at that moment.
                    AnimaUtils.showClickAnimation(collectIcon, new com.nineoldandroids.animation.Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                            if (collected) {
                                presenter.cancelCollection(djSongList.getId());
                            } else {
                                presenter.addCollection(djSongList.getId());
                            }

                        }

                        @Override
                        public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {

                        }
                    });
                }
            });
            // Avatar and user name both open the creator's profile.
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCreatorProfile();
                }
            });

            userName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCreatorProfile();
                }
            });

        }

        private void openCreatorProfile() {
            // A missing creator or a creator id of 0 or less opens nothing.
            if (djSongList.getCreator() == null || djSongList.getCreator().getId() <= 0) {
                return;
            }

            Intent intent = new Intent();
            intent.setClass(activity, VisitorActivity.class);
            intent.putExtra("com.dalvotix.client.userId", djSongList.getCreator().getId());
            activity.startActivity(intent);
        }

        private void bindViews(View itemView) {
            avatar = (FrescoDraweeView) itemView.findViewById(R.id.iv_dj_detail_user_icon);
            vipIcon = (ImageView) itemView.findViewById(R.id.user_v);
            userName = (TextView) itemView.findViewById(R.id.tv_djdetail_user_name);
            collectIcon = (ImageView) itemView.findViewById(R.id.iv_dj_collect);
            commentIcon = (ImageView) itemView.findViewById(R.id.iv_dj_comment);
            shareIcon = (ImageView) itemView.findViewById(R.id.iv_dj_share);

            collectLayout = (LinearLayout) itemView.findViewById(R.id.iv_dj_collect_layout);
            shareLayout = (LinearLayout) itemView.findViewById(R.id.layout_djsonglist_detail_share);
            commentLayout = (LinearLayout) itemView.findViewById(R.id.iv_dj_comment_layout);
            downloadLayout = (LinearLayout) itemView.findViewById(R.id.iv_dj_download_layout);
            listenLayout = (LinearLayout) itemView.findViewById(R.id.iv_dj_listen_layout);
            collectCount = (TextView) itemView.findViewById(R.id.tv_di_collect_num);
            commentCount = (TextView) itemView.findViewById(R.id.tv_di_comment_num);
            listenCount = (TextView) itemView.findViewById(R.id.tv_dj_listen_count);
            shareCount = (TextView) itemView.findViewById(R.id.tv_di_share_num);
            describe = (OverTextView) itemView.findViewById(R.id.tv_djdetail_describe);
            completeLayout = (LinearLayout) itemView.findViewById(R.id.ll_dj_complete);
            labelLayout = (FlowLayout) itemView.findViewById(R.id.rl_label);
            addSongLayout = (RelativeLayout) itemView.findViewById(R.id.rl_dj_add_song);
            playSelect = (ImageView) itemView.findViewById(R.id.play_select);
            playIcon = (ImageView) itemView.findViewById(R.id.play_icon);
            playName = (TextView) itemView.findViewById(R.id.play_name);
            songListName = (TextView) itemView.findViewById(R.id.songlis_name_tv);
            gradeText = (TextView) itemView.findViewById(R.id.gradeIv);
            coverImage = (FrescoDraweeView) itemView.findViewById(R.id.iv_dj_icon);
        }

        /**
         * Called only after onBindViewHolder has checked that labels are non-null and non-empty.
         */
        private void addLabelViews() {
            // Existing label views are removed first, so the header shows the current label set.
            // At most 5 labels are shown, each 16dp high with 5dp side margins and 11dp text.
            labelLayout.removeAllViews();
            ArrayList<String> labels = djSongList.getLabels();
            for (int i = 0; i < Math.min(labels.size(), 5); i++) {
                String s = labels.get(i);
                ViewGroup.MarginLayoutParams childLayoutParams = new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ToolUtils.dip2px(MyApplication.getContext(), 16));
                childLayoutParams.topMargin = 0;
                childLayoutParams.bottomMargin = 0;
                childLayoutParams.leftMargin = ToolUtils.dip2px(MyApplication.getContext(), 5);
                childLayoutParams.rightMargin = ToolUtils.dip2px(MyApplication.getContext(), 5);
                TextView djReView = new TextView(activity);
                djReView.setText(s);
                djReView.setGravity(Gravity.CENTER);
                djReView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11F);
                // Text colour and background come from SkinManager, so the labels follow the
                // active skin.
                djReView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
                djReView.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.shape_djsonglist_label));
                djReView.setLayoutParams(childLayoutParams);
                labelLayout.addView(djReView);
            }
        }
    }

    private void openPlayActivity() {
        ToolUtils.toPlayActivity(activity);
    }


    /**
     * Squashes the view's height to 20% and grows it back over 300 ms, then clears the flag so
     * later binds of the same row do not repeat the animation.
     */
    private void playBounceAnimation(View playBtn) {
        if (needPlayAnimation) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(playBtn, "scaleY", new float[]{0.2f, 1.0f});
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(300L);
            animator.start();
            needPlayAnimation = false;
        }
    }

    /**
     * One song row; its position is read with getLayoutPosition() at click time, so index
     * getLayoutPosition() - 1 addresses songs for the row as currently laid out.
     */
    public class SongHolder extends RecyclerView.ViewHolder {
        View playIcon;
        ImageView moreButton;
        TextView recMention;
        ImageView downloadState;
        TextView songName;
        TextView songUserName;
        private final View itemView;

        public SongHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            bindViews(itemView);
            setClickListeners();
            // Starts hidden; onBindViewHolder sets the real visibility on every bind.
            downloadState.setVisibility(View.GONE);
        }

        private void setClickListeners() {
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The header shifts rows by one: the row at layout position 2 maps to songs
                    // index 1.
                    Song song = songs.get(getLayoutPosition() - 1);
                    if (song == null) {
                        return;
                    }
                    if (sourceFragment.equals("SonglistFragment")) {
                        DJSongListStatistics.onSongListMoreOperate();
                    } else if (sourceFragment.equals(FarmRecommendSongListFragment.class.getName())) {
                        DJSongListStatistics.onRecommendSongListMoreOperate();
                    }
                    // Later taps rebind the existing dialog to the tapped song instead of creating
                    // a new one.
                    if (songMenuDialog == null) {
                        songMenuDialog = new SongMenuDialog2(activity, song, "");
                        songMenuDialog.setActionListener(new SongMenuDialog2.OnSongActionListener() {
                            @Override
                            public void onAction(Song song, int action) {
                                // 1009: 下一首播放
                                if (action == 1009) {
                                    ArrayList<Song> songs = new ArrayList<>();
                                    songs.add(song);
                                    // The local list shadows the adapter's songs, so only the
                                    // chosen song is queued, with isPlayAll false.
                                    playSongs(djSongList, songs, false);
                                }
                            }
                        });
                    } else {
                        songMenuDialog.bindSong(song);
                    }
                    songMenuDialog.show();
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row tap uses the same one-second debounce as play-all, with the reset
                    // posted on the row view.
                    if (songs.size() > 0 && clickEnabled) {
                        clickEnabled = false;
                        itemView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clickEnabled = true;
                            }
                        }, 1000);
                        if (sourceFragment.equals("SonglistFragment")) {
                            DJSongListStatistics.onSongListPlay();
                        } else if (sourceFragment.equals(FarmRecommendSongListFragment.class.getName())) {
                            DJSongListStatistics.onRecommendSongListPlay();
                        }
                        if (djSongList.getId().equals("recommend")) {
                            FarmRecommendReport.onGuessSongPlay();
                        }

                        // Playback starts at the tapped song within the whole list, so tapping
                        // layout position 3 starts at index 2; the whole list is then queued with
                        // isPlayAll true.
                        PlaybackServiceUtil.playAllMusic(songs, getLayoutPosition() - 1, true);
                        presenter.addHit(djSongList.getId());
                        playSongs(djSongList, songs, true);
                        needPlayAnimation = true;
                        // Collection-list and my-list sources go straight to the play screen; any
                        // other source opens the music detail or player for the tapped song.
                        if (!TextUtils.isEmpty(sourceFragment) && (sourceFragment.equals(DJCollectionlistFragment.class.getName())
                                || sourceFragment.equals("MySongListFragment"))) {
                            ToolUtils.toPlayActivity(activity);
                        } else {
                            ToolUtils.toMusicDetailOrPlayer(activity, songs.get(getLayoutPosition() - 1));
                        }
                    }
                }
            });

        }

        private void bindViews(View view) {
            playIcon = view.findViewById(R.id.play_icon);
            moreButton = (ImageView) view.findViewById(R.id.play_more);
            recMention = (TextView) view.findViewById(R.id.rec_mention);
            songName = (TextView) view.findViewById(R.id.play_name);
            songUserName = (TextView) view.findViewById(R.id.play_user);
            downloadState = (ImageView) view.findViewById(R.id.downloadState);
        }
    }

    /**
     * Hands songs to the play queue with the list as their source; null songs, a null list or an
     * empty song list is ignored. isPlayAll is true for play-all and row taps and false for
     * next-play songs.
     */
    public void playSongs(DJSongList djSongList, ArrayList<Song> songs, boolean isPlayAll) {
        if (null == songs || djSongList == null || songs.size() <= 0)
            return;
        PlayQueueManager.getInstance().addPlaySongs(djSongList, songs, isPlayAll);
    }

    /**
     * Footer row whose whole view opens the song-type setting, which requires login.
     */
    public class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSongTypeSetting();
                }
            });
        }
    }

    private void showLoginDialog() {
        // Returns early when LoginPanel handles the redirect; otherwise builds the confirm dialog
        // once and shows it, where cancel just closes it and login opens LoginActivity before
        // closing it.
        if (LoginPanel.redirectToLogin(activity)) {
            return;
        }
        if (loginDialog == null) {
            loginDialog = new ConfirmDialog(activity).setLeftText("取消").setRightText("登录").setMessage("该操作要登录才能使用哦!").setLeftClickListener(new ConfirmDialog.LeftClickListener() {
                @Override
                public void leftClick() {
                    loginDialog.cancel();
                }
            }).setRightClickListener(new ConfirmDialog.RightClickListener() {
                @Override
                public void rightClick() {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                    loginDialog.cancel();
                }
            });
        }

        loginDialog.show();
    }
}
