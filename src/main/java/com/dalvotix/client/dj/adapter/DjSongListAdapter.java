/*
 * Renders a song list's detail page in a RecyclerView and routes its taps to playback, statistics,
 * the DJSongListRequest operator and other activities. Position 0 is a header with creator, cover,
 * description, labels, counts and action buttons, each song gets its own row, and when there are
 * songs a last footer row opens the song-type editor. Playing anything goes through PlayerFacade
 * and then playSongs, which records the list and its songs in DjSongListCache. Holders share
 * adapter state: the clickEnabled debounce, the shouldAnimate flag that the next bind of the
 * playing row consumes, and dialogs that are built once and reused. Activities that need a reply
 * are started with request codes 1, 2 or 3, so the hosting activity receives their results.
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

import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.common.share.ShareDialog;
import com.zaltatro.common.share3.ShareListener;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.download.provider.news.KGDBDownloadOperation;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.UmengEventReporter;
import com.dalvotix.client.album.AlbumMemoActivity;
import com.dalvotix.client.dialog.MultiSelectSongListDialog;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.dj.AddDJSongActivity;
import com.dalvotix.client.dj.DJCollectionlistFragment;
import com.dalvotix.client.dj.DJStatisticsUtils;
import com.dalvotix.client.dj.DjCompleteActivity;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.dj.request.DJSongListRequest;
import com.dalvotix.client.farm.FarmRecommendSongListFragment;
import com.dalvotix.client.farm.RecommendStatistics;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.login.LoginPanel;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.musicbox.DJCommentActivity;
import com.dalvotix.client.myhome.message.notify.MessageStatistics;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.play.util.DjSongListCache;
import com.dalvotix.client.setting.ui.ModifyIdentitySongTypeActivity;
import com.dalvotix.client.util.AnimaUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FlowLayout;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.OverTextView;

import java.util.ArrayList;

/**
 * Adapter positions are offset by the header: a song row at position p shows songs.get(p - 1), and
 * the footer sits one past the last song.
 */
public class DjSongListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Handed to each ShareDialog the share button creates; it stays null unless setListener is
     * called first.
     */
    protected ShareListener listener;
    /**
     * The list being shown; its id keys every request, play statistic and cache entry, and the
     * header reads its creator, counts, labels and cover from it.
     */
    private DJSongList djSongList;
    /**
     * Holds the caller's list object itself, so changes the caller makes to it show up once the
     * adapter is notified.
     */
    private ArrayList<Song> songs;
    private Activity activity;
    /**
     * When true the header shows the add-song row, lets labels open the editor, exposes delete in
     * multi-select and starts the memo screen for a result.
     */
    private final boolean isSelf;
    private MultiSelectSongListDialog multiSelectDialog;
    /**
     * Set only from outside; at the end of the collect animation it decides between removing and
     * adding, and on bind it picks the filled or empty collect icon.
     */
    private boolean isCollected;
    /**
     * Hides each row's uploader name and also keeps the header's collect layout hidden.
     */
    private boolean hideUserName;
    private final DJSongListRequest djSongListOperator;
    /**
     * Armed by any play action and cleared by playScaleAnimation, so the scale animation runs once
     * on the next bind of the playing row.
     */
    private boolean shouldAnimate;
    private SpannableStringBuilder playAllText; //'全部播放'的文字样式
    /**
     * Shared by the collect button and modifySongType; it is built lazily on first use and reused
     * afterwards.
     */
    protected LogoutDialog loginDialog;
    /**
     * Built on the first tap of any row's more button and then reused with setSong, so the
     * callback set at creation serves every later song.
     */
    private SongMenuDialog2 songOptionDialog;
    /**
     * Compared with fixed page names and class names to choose which statistics event to report
     * and where a row tap navigates.
     */
    private final String fromPage;

    public DjSongListAdapter(Activity activity,
                             ArrayList<Song> songs,
                             DJSongList songList,
                             boolean isSelf,
                             boolean hideUserName,
                             DJSongListRequest djSongListOperator,
                             String fromPage) {
        this.activity = activity;
        this.djSongList = songList;
        // A null list becomes an empty one, so later code can call songs.size() and songs.get()
        // without a null check.
        this.songs = songs == null ? new ArrayList<Song>() : songs;
        this.isSelf = isSelf;
        this.hideUserName = hideUserName;
        this.djSongListOperator = djSongListOperator;
        this.fromPage = fromPage;
        playAllText = new SpannableStringBuilder();
    }

    /**
     * Only stores the list; the header shows the new values only after the adapter rebinds it.
     */
    public void setDjSongList(DJSongList songList) {
        this.djSongList = songList;
    }

    /**
     * Changes the icon only on the next header bind, and changes the add-or-remove choice on the
     * next collect tap.
     */
    public void setCollected(boolean collected) {
        isCollected = collected;
    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    /**
     * View types for the three row kinds; getItemViewType picks one from the position alone.
     */
    private static final int HEADER = 0;
    private static final int ITEM = 1;
    private static final int FOOTER = 2;

    /**
     * Position 0 is always HEADER, and the last position is FOOTER unless it is also 0. With 3
     * songs the count is 5: position 0 is the header, positions 1 to 3 are songs and position 4 is
     * the footer. With no songs the count is 1 and only the header appears.
     */
    @Override
    public int getItemViewType(int position) {
        int type = ITEM;
        if (position == 0) {
            type = HEADER;
        } else if (position == getItemCount() - 1) {
            type = FOOTER;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == HEADER) {
            // Inflated with a null root, so the layout attributes on the XML root are not applied
            // and RecyclerView gives the view its default layout params.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.songlist_detail_null_head_view, null, false);
            holder = new DetailHeaderHolder(view);
        } else if (viewType == ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mylist_song_adapter, parent, false);
            holder = new SongItemHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_to_change_style, parent, false);
            holder = new StyleChangeHolder(view);
        }
        return holder;
    }


    /**
     * One song row. Its click listeners are attached once in the constructor and look up the song
     * at click time, so a recycled holder always acts on the row it currently shows.
     */
    public class SongItemHolder extends RecyclerView.ViewHolder {
        View playIcon;
        ImageView moreButton;
        TextView recMention;
        TextView songName;
        TextView songUserName;
        private final View itemView;
        ImageView downloadStateIcon;

        public SongItemHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            bindViews(itemView);
            bindClickListeners();
            // Starts hidden; onBindViewHolder shows it for each row whose download state calls for
            // it.
            downloadStateIcon.setVisibility(View.GONE);
        }

        private void bindClickListeners() {
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getLayoutPosition is read at click time and reduced by one for the header,
                    // so the first song row at position 1 maps to songs.get(0).
                    final Song song = songs.get(getLayoutPosition() - 1);
                    if (song == null) {
                        return;
                    }
                    // Only the song-list page and the farm recommend page report a more-button
                    // event; every other fromPage reports nothing here.
                    if (fromPage.equals("SonglistFragment")) {
                        DJStatisticsUtils.reportSongListMoreOperate();
                    } else if (fromPage.equals(FarmRecommendSongListFragment.class.getName())) {
                        DJStatisticsUtils.reportRecommendMoreOperate();
                    }

                    // The dialog and its callback are created for the first song tapped; later
                    // taps only swap the song through setSong before showing it.
                    if (songOptionDialog == null) {
                        songOptionDialog = new SongMenuDialog2(activity, song, "");
                        songOptionDialog.setCallback(new SongMenuDialog2.Callback() {
                            @Override
                            public void onCallBack(Song song, int type) {
                                // Only callback type 1009 is handled. It records the single chosen
                                // song with isPlayAll false, so the cache stores it as a partial
                                // selection, not the whole list.
                                if (type == 1009) {
                                    ArrayList<Song> songs = new ArrayList<Song>();
                                    songs.add(song);
                                    playSongs(djSongList,songs, false);
                                }
                            }
                        });
                    } else {
                        songOptionDialog.setSong(song);
                    }
                    songOptionDialog.show();
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no songs there is nothing to play, so the tap is ignored before the
                    // debounce flag is touched.
                    if (songs.size() <= 0) {
                        return;
                    }

                    // Debounce: the first tap clears clickEnabled and a posted runnable sets it
                    // again after 1000 ms, so any second tap in that window is dropped. The flag
                    // is adapter-wide, so a row tap also blocks the header's play-all controls for
                    // that second.
                    if (clickEnabled) {
                        clickEnabled = false;
                        itemView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clickEnabled = true;
                            }
                        }, 1000);


                        if (fromPage.equals("SonglistFragment")) {
                            DJStatisticsUtils.reportSongListPlay();
                        } else if (fromPage.equals(FarmRecommendSongListFragment.class.getName())) {
                            DJStatisticsUtils.reportRecommendPlay();
                        }

                        // The list whose id is "recommend" also reports a guess-song play, on top
                        // of the page-specific event above.
                        if (djSongList.getId().equals("recommend")) {
                            RecommendStatistics.reportGuessSongPlay();
                        }


                        // Starts the whole list at the tapped song's index, using the same
                        // minus-one offset as the lookup.
                        PlayerFacade.playList(songs, getLayoutPosition() - 1, true);
                        // After playback starts, the operator is asked to fetch this list's songs,
                        // and the list is stored in the cache as a play-all.
                        djSongListOperator.fetchSongs(djSongList.getId());
                        playSongs(djSongList, songs, true);
                        // Arms the one-shot scale animation for the row that binds as the playing
                        // song next.
                        shouldAnimate = true;
                        // Pages in the collection list or "MySongListFragment" jump straight to
                        // the player; all others go through toMusicDetailOrPlayer with the tapped
                        // song.
                        if ((!TextUtils.isEmpty(fromPage)) &&
                                (fromPage.equals(DJCollectionlistFragment.class.getName()) ||
                                        fromPage.equals("MySongListFragment"))) {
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
            downloadStateIcon = (ImageView) view.findViewById(R.id.downloadState);
        }

    }


    /**
     * 防止快速点击
     */
    private boolean clickEnabled = true;

    /**
     * Header row. It holds the creator, cover, description, label, count and action views, and
     * wires every header button once when it is created.
     */
    public class DetailHeaderHolder extends RecyclerView.ViewHolder {
        FrescoDraweeView userIcon;
        ImageView userVip;
        TextView userName;
        ImageView collectIcon;
        ImageView commentIcon;
        ImageView shareIcon;
        LinearLayout collectLayout;
        LinearLayout shareLayout;
        LinearLayout commentLayout;
        LinearLayout downloadLayout;
        LinearLayout listenLayout;
        TextView collectNum;
        TextView commentNum;
        TextView listenCount;
        TextView shareNum;
        OverTextView describeText; //描述
        LinearLayout completeLayout;
        FlowLayout labelLayout; //标签
        RelativeLayout addSongLayout; //添加歌曲
        ImageView playSelect;
        ImageView playIcon;
        TextView playName;
        TextView songListName;  //歌单名称
        TextView gradeView;
        FrescoDraweeView coverIcon;

        public DetailHeaderHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
            bindClickListeners();
        }

        private void bindClickListeners() {
            // The cover opens the album memo screen with the whole list; only the owner starts it
            // for a result (request code 1), so only the owner's edits come back to the host.
            coverIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, AlbumMemoActivity.class);
                    intent.putExtra("complete", djSongList);
                    intent.putExtra("isSelf", isSelf);
                    if (isSelf) {
                        activity.startActivityForResult(intent, 1);
                    } else {
                        activity.startActivity(intent);
                    }
                }
            });
            // Multi-select opens only when there are songs, and the statistics event depends on
            // fromPage in the same way as the row buttons.
            playSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (songs != null && songs.size() > 0) {
                        if (fromPage.equals("SonglistFragment")) {
                            DJStatisticsUtils.reportSongListMultiSelect();
                        } else if (fromPage.equals(FarmRecommendSongListFragment.class.getName())) {
                            DJStatisticsUtils.reportRecommendMultiSelect();
                        }
                        // The dialog is built once. The delete option and listener are set at that
                        // time, so isSelf as it stands on the first open decides whether delete is
                        // shown.
                        if (multiSelectDialog == null) {
                            multiSelectDialog = new MultiSelectSongListDialog(activity);
                            if (isSelf) {
                                multiSelectDialog.setDeleteLayoutVisibility(View.VISIBLE);
                            }
                            MultiSelectSongListDialog.MultiSelectListener multiSelectListener = new MultiSelectSongListDialog.MultiSelectListener() {
                                @Override
                                public void multiSelectDeleteBack(ArrayList<Song> selectList) {
                                    // An empty or null selection returns early. This also keeps
                                    // deleteCharAt from running on an empty buffer.
                                    if (selectList == null || selectList.size() == 0) {
                                        return;
                                    }
                                    djSongListOperator.setSongs(selectList);
                                    // Builds a comma-separated key list through getSongKey and
                                    // trims the trailing comma; songs of type 1 with id 5 and type
                                    // 2 with id 9 give "1$5,2$9".
                                    StringBuffer stringBuffer = new StringBuffer();
                                    for (int i = 0; i < selectList.size(); i++) {
                                        stringBuffer.append(getSongKey(selectList.get(i)) + ",");
                                    }
                                    stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                                    djSongListOperator.loadSongsWithFilter(djSongList.getId(), stringBuffer.toString());
                                }

                                @Override
                                public void multiSelectDownloadBack(ArrayList<Song> selectList) {
                                    if (fromPage.equals("SonglistFragment")) {
                                        DJStatisticsUtils.reportSongListMultiSelectDownload();
                                    } else if (fromPage.equals(FarmRecommendSongListFragment.class.getName())) {
                                        DJStatisticsUtils.reportRecommendMultiSelectDownload();
                                    }

                                }

                                @Override
                                public void multiSelectAddDJSonglistBack(ArrayList<Song> selectList) {
                                    if (fromPage.equals("SonglistFragment")) {
                                        DJStatisticsUtils.reportSongListMultiSelectJoinSong();
                                    } else if(fromPage.equals(FarmRecommendSongListFragment.class.getName())) {
                                        DJStatisticsUtils.reportRecommendMultiSelectJoinSong();
                                    }
                                }

                                @Override
                                public void multiSelectNextPlaylistBack(ArrayList<Song> selectList) {
                                    playSongs(djSongList, selectList,false);
                                }
                            };
                            multiSelectDialog.setMultiSelectListener(multiSelectListener);
                        }
                        // The current song list is passed in on every open, so a reused dialog
                        // never shows an outdated list.
                        multiSelectDialog.setSongs(songs);
                        multiSelectDialog.show();
                    }
                }
            });

            // Play-all starts from index 0, shares the row debounce, and reports both the
            // page-specific event and the general play-all event.
            playIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (songs.size() <= 0) {
                        return;
                    }

                    if (clickEnabled) {
                        clickEnabled = false;
                        playIcon.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clickEnabled = true;
                            }
                        }, 1000);

                        if (fromPage.equals("SonglistFragment")) {
                            DJStatisticsUtils.reportSongListPlay();
                        } else if (fromPage.equals(FarmRecommendSongListFragment.class.getName())) {
                            DJStatisticsUtils.reportRecommendPlayAll();
                        }

                        if (djSongList.getId().equals("recommend")) {
                            RecommendStatistics.reportGuessSongPlay();
                        }

                        DJStatisticsUtils.reportPlayAll();
                        PlayerFacade.playList(songs, 0, true);
                        shouldAnimate = true;
                        djSongListOperator.fetchSongs(djSongList.getId());
                        // The player screen is opened before the list is written to the cache.
                        openPlayer();
                        playSongs(djSongList, songs, true);
                    }
                }
            });

            // The count label behaves exactly like the play-all icon; its debounce reset is posted
            // on playIcon, which runs the same because any attached view can post it.
            playName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (songs.size() <= 0) {
                        return;
                    }
                    if (clickEnabled) {
                        clickEnabled = false;
                        playIcon.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clickEnabled = true;
                            }
                        }, 1000);

                        if (fromPage.equals("SonglistFragment")) {
                            DJStatisticsUtils.reportSongListPlay();
                        } else if (fromPage.equals(FarmRecommendSongListFragment.class.getName())) {
                            DJStatisticsUtils.reportRecommendPlayAll();
                        }

                        if (djSongList.getId().equals("recommend")) {
                            RecommendStatistics.reportGuessSongPlay();
                        }

                        DJStatisticsUtils.reportPlayAll();
                        PlayerFacade.playList(songs, 0, true);
                        shouldAnimate = true;
                        djSongListOperator.fetchSongs(djSongList.getId());
                        openPlayer();
                        playSongs(djSongList, songs, true);
                    }

                }
            });

            // The description area opens the same memo screen as the cover, with the same
            // owner-only result request.
            completeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, AlbumMemoActivity.class);
                    intent.putExtra("complete", djSongList);
                    intent.putExtra("isSelf", isSelf);
                    if (isSelf) {
                        activity.startActivityForResult(intent, 1);
                    } else {
                        activity.startActivity(intent);
                    }
                }
            });

            // Labels open the label editor only for the owner, using request code 1 like the memo
            // screen; for other users the tap does nothing.
            labelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isSelf) {
                        Intent intent = new Intent(activity, DjCompleteActivity.class);
                        intent.putExtra("complete", djSongList);
                        activity.startActivityForResult(intent, 1);
                    }
                }
            });

            // Passes both the list and its current songs to the add-song screen and expects a
            // result under request code 2.
            addSongLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DJStatisticsUtils.reportAddSong();
                    Intent intent = new Intent(activity, AddDJSongActivity.class);
                    intent.putExtra("djsonglist_bundle_data", djSongList);
                    intent.putExtra("Songs", songs);
                    activity.startActivityForResult(intent, 2);
                }
            });

            // The comment screen gets the list as a Serializable extra and is started from the
            // clicked view's context, with no result expected.
            commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageStatistics.reportSongsheetComment();
                    Intent intent = new Intent(v.getContext(), DJCommentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("songList", djSongList);
                    intent.putExtras(bundle);
                    v.getContext().startActivity(intent);
                }
            });

            // With no network only a toast is shown. Sharing also needs the creator and the
            // creator's name, and otherwise does nothing without feedback.
            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ToolUtils.checkNetwork(activity)) {
                        ToolUtils.showToast(activity, R.string.err_no_net);
                        return;
                    }
                    if (djSongList.getCreator() != null && djSongList.getCreator().getName() != null) {
                        if (fromPage.equals("SonglistFragment")) {
                            DJStatisticsUtils.reportSongListShare(fromPage);
                        } else if (fromPage.equals(FarmRecommendSongListFragment.class.getName())) {
                            DJStatisticsUtils.reportRecommendShare();
                        }

                        UmengEventReporter.reportMusicSheetShareV650();
                        DJStatisticsUtils.reportShareClick();
                        ShareDialog shareDialog = new ShareDialog(activity, djSongList, -1);
                        shareDialog.setShareListener(listener);
                        shareDialog.show();
                    }
                }
            });
            // Collecting requires login; a logged-out user is sent either to LoginPanel or to the
            // shared login dialog, and nothing is reported or requested.
            collectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!MyApplication.getInstance().isLogin) {
                        // When requireLogin returns true, LoginPanel has taken over the login
                        // flow, so the dialog is not shown.
                        if (LoginPanel.requireLogin(activity)) return;
                        if (loginDialog == null) {
                            loginDialog = new LogoutDialog(activity).setCancelText("取消").setExitText("登录")
                                    .setTitle("该操作要登录才能使用哦!").setCancelListener(new LogoutDialog.CancelListener() {
                                        @Override
                                        public void leftClick() {
                                            loginDialog.cancel();
                                        }
                                    }).setConfirmListener(new LogoutDialog.ConfirmListener() {
                                        @Override
                                        public void rightClick() {
                                            Intent intent = new Intent(activity, LoginActivity.class);
                                            activity.startActivity(intent);
                                            loginDialog.cancel();
                                        }
                                    });
                        }
                        loginDialog.show();
                        return;
                    }


                    // This branch compares against "FarmFragment2", not the farm recommend class
                    // name that the other buttons use, so the recommend collect event fires only
                    // for that page name.
                    if (fromPage.equals("SonglistFragment")) {
                        DJStatisticsUtils.reportSongListCollect();
                    } else if (fromPage.equals("FarmFragment2")) {
                        DJStatisticsUtils.reportRecommendCollect();
                    }

                    DJStatisticsUtils.reportCollectClick();
                    UmengEventReporter.reportMusicSheetCollect();
                    // The operator call runs only when the click animation ends, so a cancelled
                    // animation sends nothing.
                    AnimaUtils.showClickAnimation(collectIcon, new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // The request follows isCollected as it stands when the animation
                            // ends; the adapter never flips it, so the caller has to call
                            // setCollected after the request finishes.
                            if (isCollected) {
                                djSongListOperator.removeFromCollect(djSongList.getId());
                            } else {
                                djSongListOperator.addToCollect(djSongList.getId());
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                }
            });

            userIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openCreatorProfile();
                }
            });

            userName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openCreatorProfile();
                }
            });
        }

        /**
         * The profile opens only for a creator with a positive id; a missing creator or an id of 0
         * or less leaves the tap without effect.
         */
        private void openCreatorProfile() {
            if (djSongList.getCreator() != null && djSongList.getCreator().getId() > 0) {
                Intent intent = new Intent();
                intent.setClass(activity, VisitorActivity.class);
                intent.putExtra("com.dalvotix.client.userId", djSongList.getCreator().getId());
                activity.startActivity(intent);
            }
        }

        private void bindViews(View itemView) {
            userIcon = (FrescoDraweeView) itemView.findViewById(R.id.iv_dj_detail_user_icon);
            userVip = (ImageView) itemView.findViewById(R.id.user_v);
            userName = (TextView) itemView.findViewById(R.id.tv_djdetail_user_name);
            collectIcon = (ImageView) itemView.findViewById(R.id.iv_dj_collect);
            commentIcon = (ImageView) itemView.findViewById(R.id.iv_dj_comment);
            shareIcon = (ImageView) itemView.findViewById(R.id.iv_dj_share);
            collectLayout = (LinearLayout) itemView.findViewById(R.id.iv_dj_collect_layout);
            shareLayout = (LinearLayout) itemView.findViewById(R.id.layout_djsonglist_detail_share);
            commentLayout = (LinearLayout) itemView.findViewById(R.id.iv_dj_comment_layout);
            downloadLayout = (LinearLayout) itemView.findViewById(R.id.iv_dj_download_layout);
            listenLayout = (LinearLayout) itemView.findViewById(R.id.iv_dj_listen_layout);

            collectNum = (TextView) itemView.findViewById(R.id.tv_di_collect_num);
            commentNum = (TextView) itemView.findViewById(R.id.tv_di_comment_num);
            listenCount = (TextView) itemView.findViewById(R.id.tv_dj_listen_count);
            shareNum = (TextView) itemView.findViewById(R.id.tv_di_share_num);
            describeText = (OverTextView) itemView.findViewById(R.id.tv_djdetail_describe);
            completeLayout = (LinearLayout) itemView.findViewById(R.id.ll_dj_complete);
            labelLayout = (FlowLayout) itemView.findViewById(R.id.rl_label);
            addSongLayout = (RelativeLayout) itemView.findViewById(R.id.rl_dj_add_song);
            playSelect = (ImageView) itemView.findViewById(R.id.play_select);
            playIcon = (ImageView) itemView.findViewById(R.id.play_icon);
            playName = (TextView) itemView.findViewById(R.id.play_name);
            songListName = (TextView) itemView.findViewById(R.id.songlis_name_tv);
            gradeView = (TextView) itemView.findViewById(R.id.gradeIv);
            coverIcon = (FrescoDraweeView) itemView.findViewById(R.id.iv_dj_icon);
        }

        /**
         * Called only when the list has at least one label. It adds at most five labels, each a
         * TextView 16dp tall with 5dp side margins and 11dp skin-colored text.
         */
        private void bindLabels() {
            // Existing label views are removed first, so the header shows the current label set.
            labelLayout.removeAllViews();
            ArrayList<String> labels = djSongList.getLabels();
            for (int i = 0; i < Math.min(labels.size(), 5); i++) {
                String labelString = labels.get(i);
                ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ToolUtils.dip2px(MyApplication.getContext(), 16));
                layoutParams.topMargin = 0;
                layoutParams.bottomMargin = 0;
                layoutParams.leftMargin = ToolUtils.dip2px(MyApplication.getContext(), 5);
                layoutParams.rightMargin = ToolUtils.dip2px(MyApplication.getContext(), 5);
                TextView label = new TextView(activity);
                label.setText(labelString);
                label.setGravity(Gravity.CENTER);
                label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                label.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
                label.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.shape_djsonglist_label));
                label.setLayoutParams(layoutParams);
                labelLayout.addView(label);
            }
        }
    }

    /**
     * Footer row, present only when there are songs; tapping anywhere on it runs modifySongType.
     */
    public class StyleChangeHolder extends RecyclerView.ViewHolder {

        public StyleChangeHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    modifySongType();
                }
            });
        }
    }

    /**
     * Logged-out users get the shared login prompt. Logged-in users open the song-type editor with
     * ModifyType 2, and the result comes back to the host under request code 3.
     */
    private void modifySongType() {
        if (!MyApplication.getInstance().isLogin) {
            showLoginDialog();
            return;
        }
        Intent intent = new Intent(activity, ModifyIdentitySongTypeActivity.class);
        intent.putExtra("ModifyType", 2);
        activity.startActivityForResult(intent, 3);
    }

    /**
     * Song rows and the header are bound here; the footer has no bound data, so holders of other
     * types are left as they are.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SongItemHolder) {
            // The header shifts songs by one, so the row at position 1 shows songs.get(0).
            final Song song = songs.get(position - 1);
            SongItemHolder songItemHolder = (SongItemHolder) holder;

            //隐藏用户名
            if (hideUserName) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.topMargin = ToolUtils.dip2px(activity, 4);
                songItemHolder.songName.setLayoutParams(layoutParams);
                songItemHolder.songUserName.setVisibility(View.INVISIBLE);
            } else {
                // The display name comes from the song's own user name, then from its user object,
                // and falls back to an empty string so a recycled row never shows another song's
                // name.
                if (!TextUtils.isEmpty(song.getUserName())) {
                    songItemHolder.songUserName.setText(song.getUserName());
                } else {
                    if (song.getUser() != null && !TextUtils.isEmpty(song.getUser().getName())) {
                        songItemHolder.songUserName.setText(song.getUser().getName());
                    } else {
                        songItemHolder.songUserName.setText("");
                    }
                }
            }

            // A state of -10 triggers a lookup in the download database, and the result is stored
            // on the song so later binds skip the query.
            if (song.getDownloadState() == -10) {
                song.setDownloadState(KGDBDownloadOperation.queryDownloadState(MyApplication.getContext(), song.getKey()));
            }

            // Rows in state 12 show the download icon at full opacity. Other rows are dimmed to
            // 0.6 while the app reports no connectivity, and every branch sets alpha explicitly
            // because holders are recycled.
            if (song.getDownloadState() == 12) {
                songItemHolder.downloadStateIcon.setVisibility(View.VISIBLE);
                songItemHolder.songName.setAlpha(1f);
                songItemHolder.songUserName.setAlpha(1f);
            } else {
                songItemHolder.downloadStateIcon.setVisibility(View.GONE);
                if (!MyApplication.getInstance().isConnectivity) {
                    songItemHolder.songName.setAlpha(0.6f);
                    songItemHolder.songUserName.setAlpha(0.6f);
                } else {
                    songItemHolder.songName.setAlpha(1f);
                    songItemHolder.songUserName.setAlpha(1f);
                }
            }
            songItemHolder.songName.setText(song.getName());
            // The row whose key matches the current play song gets the highlight color and the
            // visible play icon, and it plays the scale animation if one is armed.
            if (MyApplication.getInstance().getCurrentPlaySong() != null
                    && MyApplication.getInstance().getCurrentPlaySong().getKey().equals(song.getKey())) {
                songItemHolder.songName.setTextColor(activity.getResources().getColor(R.color.b_color_c8));
                songItemHolder.songUserName.setTextColor(activity.getResources().getColor(R.color.b_color_c8));
                songItemHolder.playIcon.setVisibility(View.VISIBLE);
                playScaleAnimation(songItemHolder.playIcon);
            } else {
                songItemHolder.songName.setTextColor(activity.getResources().getColor(R.color.b_color_t2));
                songItemHolder.songUserName.setTextColor(activity.getResources().getColor(R.color.b_color_t3));
                songItemHolder.playIcon.setVisibility(View.INVISIBLE);
            }
        } else if (holder instanceof DetailHeaderHolder) {
            DetailHeaderHolder headerHolder = (DetailHeaderHolder) holder;
            // Creator fields are filled only when a creator exists; otherwise those views keep
            // whatever they showed before.
            if (djSongList.getCreator() != null) {
                headerHolder.userIcon.setImageURI(djSongList.getCreator().getPhoto());
                headerHolder.userName.setText(djSongList.getCreator().getName());
                HonorPicLoader.loadHonorPic(djSongList.getCreator().getBigv(), headerHolder.userVip);
            }
            if (!TextUtils.isEmpty(djSongList.getDescribe())) {
                headerHolder.describeText.setText("描述: " + djSongList.getDescribe());
            } else {
                // An empty description shows an add-description hint to the owner and a "not added
                // yet" message to everyone else.
                headerHolder.describeText.setText(isSelf ? "点击此处添加描述于标签" : "他有点懒，还没添加描述。");
            }
            // The collect, download, comment and share layouts are hidden on every bind, while
            // their counts and the collect icon are still filled in below.
            headerHolder.collectLayout.setVisibility(View.GONE);
            headerHolder.downloadLayout.setVisibility(View.GONE);
            headerHolder.commentLayout.setVisibility(View.GONE);
            headerHolder.shareLayout.setVisibility(View.GONE);
            // A negative collect count is shown as 0; share and comment counts are shown as they
            // are.
            headerHolder.collectNum.setText(String.valueOf(djSongList.getCollects() > 0 ? djSongList.getCollects() : 0));
            headerHolder.shareNum.setText(String.valueOf(djSongList.getShares()));
            headerHolder.commentNum.setText(String.valueOf(djSongList.getComments()));
            headerHolder.songListName.setText(djSongList.getName());
            // The grade badge appears only for a creator whose isTao flag is set.
            if (djSongList.getCreator() != null && djSongList.getCreator().isTao()) {
                headerHolder.gradeView.setVisibility(View.VISIBLE);
            } else {
                headerHolder.gradeView.setVisibility(View.GONE);
            }

            if (isSelf) {
                headerHolder.addSongLayout.setVisibility(View.VISIBLE);
            } else {
                headerHolder.addSongLayout.setVisibility(View.GONE);
            }

            // The cast requires labelLayout's parent to be a LinearLayout; its params are then
            // reused and only resized.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerHolder.labelLayout.getLayoutParams();
            if (djSongList.getLabels() != null && djSongList.getLabels().size() > 0) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                headerHolder.labelLayout.setLayoutParams(layoutParams);
                headerHolder.bindLabels();
            } else {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // With no labels the flow layout is set to height 0 so it leaves no gap, and its
                // old children are not cleared.
                layoutParams.height = ToolUtils.dip2px(activity, 0);
                headerHolder.labelLayout.setLayoutParams(layoutParams);
            }

            // A count of zero or less shows only the plain play-all text, with no count suffix.
            int count = djSongList.getSongCount();
            if (count <= 0) {
                headerHolder.playName.setText("全部播放");
            } else {
                // The shared builder is cleared before each rebuild so text and spans from an
                // earlier bind do not pile up.
                playAllText.clear();
                // A count of 12 gives "(共12首)", six characters, and the full text becomes "全部播放
                // (共12首)".
                String countStr = String.format("(共%s首)", count);
                playAllText.append("全部播放 " + countStr);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(MyApplication.getContext().getResources().getColor(R.color.text_second));
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(ToolUtils.dip2px(activity, 13));
                // The prefix "全部播放 " is five characters, so both spans cover the count from index
                // 5 to 5 + countStr.length(), which is 5 to 11 for the count of 12, in the
                // secondary color at 13dp.
                playAllText.setSpan(colorSpan, 5, countStr.length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                playAllText.setSpan(sizeSpan, 5, countStr.length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                headerHolder.playName.setText(playAllText);
            }
            headerHolder.coverIcon.setImageURI(djSongList.getPhotoUrl());
            // With user names hidden, the collect layout stays hidden and its icon is not updated.
            if (hideUserName) {
                headerHolder.collectLayout.setVisibility(View.GONE);
            } else {
                if (isCollected) {
                    headerHolder.collectIcon.setImageResource(R.drawable.dj_sc);
                } else {
                    headerHolder.collectIcon.setImageResource(R.drawable.dj_wsc);
                }
            }
        }
    }

    /**
     * Two extra slots go to the header and footer when there are songs; an empty list yields only
     * the header. For example, 3 songs give 5 positions.
     */
    @Override
    public int getItemCount() {
        return songs == null ? 0 : songs.size() > 0 ? songs.size() + 2 : 1;//头部和底部
    }


    /**
     * 登录弹框
     */
    private void showLoginDialog() {
        if (LoginPanel.requireLogin(activity)) return;
        if (loginDialog == null) {
            loginDialog = new LogoutDialog(activity).setCancelText("取消").setExitText("登录")
                    .setTitle("该操作要登录才能使用哦!").setCancelListener(new LogoutDialog.CancelListener() {
                        @Override
                        public void leftClick() {
                            loginDialog.cancel();
                        }
                    }).setConfirmListener(new LogoutDialog.ConfirmListener() {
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

    /**
     * Scales the icon's height from 0.2 to 1 over 300 ms with a linear interpolator, then disarms
     * the flag so only one row animates per play action.
     */
    private void playScaleAnimation(View playIcon) {
        if (!shouldAnimate) {
            return;
        }

        ObjectAnimator translateXA = ObjectAnimator.ofFloat(playIcon, "scaleY", 0.2f, 1f);
        translateXA.setInterpolator(new LinearInterpolator());

        translateXA.setDuration(300);
        translateXA.start();
        shouldAnimate = false;

    }

    /**
     * Builds the key used in filter requests as type, a dollar sign, then id; for example type 1
     * and id 5 give "1$5".
     */
    public String getSongKey(Song song) {
        return song.getType() + "$" + song.getId();
    }

    private void openPlayer() {
        ToolUtils.toPlayActivity(activity);
    }

    /**
     * 记录当前播放的歌单及其歌曲
     */
    public void playSongs(DJSongList djSongList, ArrayList<Song> songs, boolean isPlayAll) {
        // A null list, a null song list or an empty song list is ignored, so nothing is written to
        // the cache for them; otherwise the cache keeps the list, its songs and whether this was a
        // play-all.
        if (djSongList == null || songs == null || songs.size() <= 0) {
            return;
        }
        DjSongListCache.getInstance().saveSongs(djSongList, songs, isPlayAll);
    }
}
