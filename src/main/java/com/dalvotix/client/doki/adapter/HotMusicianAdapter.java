/*
 * A RecyclerView adapter for a hot-musician list. It has a header that shows the first song's
 * photo, followed by one row per song. getItemCount, getItem and getItemViewType shift every song
 * down by one slot to make room for the header. The first song therefore backs both the header and
 * the first song row. Each song row opens the uploader's visitor page when tapped. Its play icon
 * and song-name text start, pause or queue the song through PlayerController. Its follow button
 * follows or unfollows the uploader through UserRelationListLoader and posts an IntStringHolder
 * event when that succeeds. When nobody is logged in, the follow button opens a lazily built login
 * dialog instead.
 */
package com.dalvotix.client.doki.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.jalratia.wsing.template.common.adapter.TempletViewHolder;
import com.zaltatro.common.player.PlayerController;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.doki.DokiEventReport;
import com.dalvotix.client.find.FriendsRelationship.request.UserRelationListLoader;
import com.dalvotix.client.live.model2.IntStringHolder;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.login.LoginPanel;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.LogoutDialog;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

public class HotMusicianAdapter extends TempletRecyclerViewAdapter<Song> {

    /**
     * Built on first need by showLoginDialog and then reused for every later prompt.
     */
    private LogoutDialog loginDialog;

    /**
     * The raw ArrayList is expected to hold Song items. The holders cast data.get(0) to Song and
     * bind Song fields.
     */
    public HotMusicianAdapter(Context context, ArrayList data, String tag) {
        super(context, data, tag);
    }

    @Override
    public int getItemCount() {
        // The header slot is always counted, so an empty list still yields one header row. The
        // base class's count is added only when there is at least one song.
        int tempCount = 1;
        if (data.size() > 0) {
            tempCount += super.getItemCount();
        }
        return tempCount;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 (the header) and position 1 (the first song row) both resolve to data.get(0).
        // Every other position p maps to data.get(p - 1), so position 3 returns the third song. An
        // empty list gives the header null.
        if (position == 0) {
            return data != null && data.size() > 0 ? data.get(0) : null;
        } else {
            return data.get(position - 1);
        }
    }

    @Override
    public TempletViewHolder createTempletHolder(ViewGroup parent, int viewType) {
        // Type 0 is the header and any other type is a song row. This mirrors getItemViewType,
        // where only position 0 is type 0.
        switch (viewType) {
            case 0:
                return new HeaderViewHolder(inflater.inflate(R.layout.item_cheering_head, parent, false));
            case 1:
            default:
                return new SongViewHolder(inflater.inflate(R.layout.item_hot_musician, parent, false));
        }
    }

    /**
     * Shows a login prompt. The method returns early when LoginPanel.requireLogin reports true for
     * the current context. Otherwise it builds the two-button dialog once and shows it. The
     * confirm button opens LoginActivity and then closes the dialog, and the cancel button only
     * closes it.
     */
    public void showLoginDialog() {

        if (contextRef != null) {
            if (LoginPanel.requireLogin(contextRef.get())) return;
        }
        if (null == loginDialog) {
            loginDialog = new LogoutDialog(contextRef.get())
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
                            Intent intent = new Intent(contextRef.get(), LoginActivity.class);
                            contextRef.get().startActivity(intent);
                            loginDialog.cancel();
                        }
                    });
        }
        loginDialog.show();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTempletHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first slot is the header. Every later slot is a song row.
        return position == 0 ? 0 : 1;
    }

    /**
     * Header row showing the first song's photo. Its help text is hidden when the views are first
     * set up.
     */
    public class HeaderViewHolder extends TempletViewHolder<Song> {

        private FrescoDraweeView photoView;
        private TextView helpText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews(View itemView) {
            photoView = (FrescoDraweeView) itemView.findViewById(R.id.iv_photo);
            helpText = (TextView) itemView.findViewById(R.id.tv_help);
            helpText.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void setupListeners() {
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each check guards the next read: that the list exists, that it is not empty,
                    // and that its first element is not null. An empty list therefore makes the
                    // tap do nothing. The user comes from the adapter's first song rather than
                    // from the holder's bound data.
                    if (null != HotMusicianAdapter.this.data && !HotMusicianAdapter.this.data.isEmpty() && null != HotMusicianAdapter.this.data.get(0)) {
                        ActivityUtils.toVisitorActivity(contextRef.get(), ((Song) HotMusicianAdapter.this.data.get(0)).getUser().getId(), ((Song) HotMusicianAdapter.this.data.get(0)).getUser());
                    }
                }
            });
        }

        @Override
        protected void bindView(int position) {
            if (data != null) {
                // The photo URL is requested at 300 by 300 through ToolUtils.getPhoto. The null
                // check leaves the image untouched when the header has no song.
                photoView.setCustomImgUrl(ToolUtils.getPhoto(data.getPhoto(), 300, 300));
            }
        }
    }

    /**
     * Row for one song and its uploader. The whole row, the play icon, the song name and the
     * follow button each get their own click action.
     */
    public class SongViewHolder extends TempletViewHolder<Song> {

        private FrescoDraweeView photoView;
        private TextView nameText;
        private TextView lastSongText;
        private ImageView playIcon;
        private TextView followText;

        public SongViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews(View itemView) {
            photoView = (FrescoDraweeView) itemView.findViewById(R.id.iv_photo);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            lastSongText = (TextView) itemView.findViewById(R.id.tv_last_song);
            playIcon = (ImageView) itemView.findViewById(R.id.iv_play);
            followText = (TextView) itemView.findViewById(R.id.tv_follow);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A row with no bound song ignores the tap. The listeners below do not have
                    // this guard.
                    if (data == null) return;
                    ActivityUtils.toVisitorActivity(contextRef.get(), data.getUser().getId(), data.getUser());
                    DokiEventReport.reportMusicianPortrait();
                }
            });

            playIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Songs are matched by key. If this row's song is the current song, the tap
                    // toggles between pause and playCurrent. Any other song is inserted to play
                    // next, and the tap does not start it.
                    if (MyApplication.getInstance().getCurrentPlaySong() != null && MyApplication.getInstance().getCurrentPlaySong().getKey().equals(data.getKey())) {
                        if (PlayerController.isPlaying()) {
                            PlayerController.pause();
                        } else {
                            PlayerController.playCurrent();
                        }
                    } else {
                        PlayerController.insertNextSong(data);
                    }
                }
            });

            lastSongText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Same behaviour as the play icon, so tapping the song title acts as a play or
                    // pause control too.
                    if (MyApplication.getInstance().getCurrentPlaySong() != null && MyApplication.getInstance().getCurrentPlaySong().getKey().equals(data.getKey())) {
                        if (PlayerController.isPlaying()) {
                            PlayerController.pause();
                        } else {
                            PlayerController.playCurrent();
                        }
                    } else {
                        PlayerController.insertNextSong(data);
                    }
                }
            });

            followText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Not logged in sends the user to the login prompt and makes no follow
                    // request.
                    if (!MyApplication.getInstance().isLogin) {
                        showLoginDialog();
                        return;
                    }
                    if (data.getUser().getIsFollow() == 1) {
                        unfollow(data.getUser().getId());  //取消关注
                    } else {
                        follow(data.getUser().getId());  //关注
                    }
                }
            });
        }

        /**
         * Follows the user through a loader tagged with this holder's tag. A success posts
         * IntStringHolder with flag 1 and the user id as a string; user 42 gives (1, "42"). A
         * failure shows the server message. All other statuses are ignored, and the row itself is
         * not rebound here.
         */
        private void follow(final int userId) {
            UserRelationListLoader userRelationListLoader = new UserRelationListLoader(this.tag, new BaseLogic.LogicCallback() {
                @Override
                public void onLogicCallback(LogicResult logicResult, int logicStatus) {
                    switch (logicStatus) {
                        case 5://关注成功

                            EventBus.getDefault().post(new IntStringHolder(1, String.valueOf(userId)));
                            break;
                        case 7://关注失败
                            ToolUtils.showToast(contextRef.get(), logicResult.getMessage());
                            break;
                    }
                }
            });
            userRelationListLoader.follow(userId);
        }

        /**
         * Mirrors follow, but uses the fixed tag "DynamicAdapter" and posts flag 0 on success;
         * user 42 gives (0, "42").
         */
        private void unfollow(final int userId) {
            UserRelationListLoader userRelationListLoader = new UserRelationListLoader("DynamicAdapter", new BaseLogic.LogicCallback() {
                @Override
                public void onLogicCallback(LogicResult logicResult, int logicStatus) {
                    switch (logicStatus) {
                        case 4://取消关注成功
                            EventBus.getDefault().post(new IntStringHolder(0, String.valueOf(userId)));
                            break;
                        case 6://取消关注失败
                            ToolUtils.showToast(contextRef.get(), logicResult.getMessage());
                            break;
                    }
                }
            });
            userRelationListLoader.unfollow(userId);
        }

        @Override
        protected void bindView(int position) {
            // The last adapter position gets the bottom-edge background and every other row gets
            // the middle one. With 3 songs the count is 1 plus the base count, and the final slot
            // is the one that gets R.drawable.shape_list_bg_bottem.
            if (position == getItemCount() - 1) {
                itemView.setBackgroundResource(R.drawable.shape_list_bg_bottem);
            } else {
                itemView.setBackgroundResource(R.drawable.shape_list_bg_middle);
            }
            photoView.setImageURI(data.getUser().getPhoto());
            nameText.setText(data.getUser().getName());
            lastSongText.setText(data.getName());

            // The selected state follows getIsFollow() == 1, and the label is then chosen from
            // that selected state. The text and the state therefore always agree.
            followText.setSelected(data.getUser().getIsFollow() == 1);
            if (followText.isSelected()) {
                followText.setText("已关注");
            } else {
                followText.setText("+ 关注");
            }
            updatePlayIcon(data);
        }

        //刷新播放图标
        private void updatePlayIcon(Song song) {
            // Picks the play icon for this row's song. Here the current song is compared with
            // equals, while the click handlers compare keys. Only player states 3 and 5 show
            // list_zan. Any other state, a different song, or no current song shows list_play.
            if (song == null) return;

            Song playSong = PlayerController.fetchCurrentSong();
            if (playSong != null && playSong.equals(song)) {
                int playerState = PlayerController.getPlayerState();
                if (playerState == 3 || playerState == 5) {

                    playIcon.setImageResource(R.drawable.list_zan);
                } else {
                    playIcon.setImageResource(R.drawable.list_play);
                }

            } else {
                playIcon.setImageResource(R.drawable.list_play);
            }
        }
    }
}
