/*
 * Shows the songs picked for sending as rows with a cover, a title that prefers the alias, the
 * singer, and a play button whose icon follows the player. Row actions reach the host through one
 * shared ItemHolder: clearing a row sends type 1 with the position and entity, and closing the
 * alias dialog can send type 3. The edit icon opens one EditAliasDialog that is created once and
 * reused. The play button pauses this row's song if it is the queued one and playing; otherwise it
 * hands the song to PlayerController. Each bind compares the row's song with the queued song to
 * choose the play, pause or loading look.
 */
package com.dalvotix.client.community.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.jalratia.wsing.template.common.adapter.TempletViewHolder;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.community.dialogs.EditAliasDialog;
import com.dalvotix.client.community.entity.SendSongEntity;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class SendMusicAdapter extends TempletRecyclerViewAdapter<SendSongEntity> {
    private User user;
    /**
     * One holder reused for every callback, so each callback overwrites its type, position and
     * data; a listener that keeps the object will see the values of later callbacks.
     */
    private ItemHolder callbackData = new ItemHolder();

    public SendMusicAdapter(Context context, ArrayList datas, String TAG) {
        super(context, datas, TAG);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every viewType gets the same SongViewHolder, so the list has a single row layout.
        return createTempletHolder(parent, viewType);
    }

    /**
     * Stores the user and rebinds every visible row.
     */
    public void setUser(User user) {
        this.user = user;
        notifyDataSetChanged();
    }

    @Override
    public TempletViewHolder createTempletHolder(ViewGroup parent, int viewType) {
        return new SongViewHolder(inflater.inflate(R.layout.item_send_music, parent, false));
    }

    /**
     * Built lazily on the first showSongDialog call from the first entity; later calls reuse it
     * and swap the entity in through setSongEntity.
     */
    private EditAliasDialog songDialog;

    public void showSongDialog(SendSongEntity entityP, final boolean needRefresh) {
        if (songDialog == null)
            songDialog = new EditAliasDialog(contextRef.get(), entityP);

        // The dismiss listener is replaced on every call, so only the needRefresh of the latest
        // call counts when the dialog closes.
        songDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (needRefresh && listener != null) {
                    // Only the type is set here, so position and data keep whatever the last clear
                    // click stored, or stay unset if there was none.
                    callbackData.setType(3);
                    listener.itemCallBack(callbackData);
                }

                // Runs on every dismiss, whatever needRefresh is, so an edited alias shows up in
                // the rows.
                notifyDataSetChanged();
            }
        });
        songDialog.setSongEntity(entityP);
        songDialog.show();
    }

    private class SongViewHolder extends TempletViewHolder<SendSongEntity> {
        private FrescoDraweeView userIcon;
        private TextView singerText;
        private TextView songNameText;
        private ImageView editIcon, cleanIcon;
        private LinearLayout tagLayout;
        private RelativeLayout loadLayout, playLayout;
        private ProgressBar loadingProgress;
        private ImageView playButton;

        public SongViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews(View view) {
            playLayout = (RelativeLayout) view.findViewById(R.id.playLayout);
            userIcon = (FrescoDraweeView) view.findViewById(R.id.userIcon);
            songNameText = view.findViewById(R.id.song_name);
            tagLayout = (LinearLayout) view.findViewById(R.id.origin_tagLayout);
            editIcon = (ImageView) view.findViewById(R.id.editIv);
            singerText = (TextView) view.findViewById(R.id.tv_singer);
            loadLayout = (RelativeLayout) view.findViewById(R.id.loadLayout);
            loadingProgress = (ProgressBar) view.findViewById(R.id.loading_song);
            playButton = (ImageView) view.findViewById(R.id.play);
            cleanIcon = (ImageView) view.findViewById(R.id.contentSourceClean);
        }

        @Override
        protected void setupListeners() {
            cleanIcon.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    if (listener != null) {
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the row is
                        // no longer bound to a position, and that value is passed on as it is.
                        callbackData.setPosition(getAdapterPosition());
                        callbackData.setData(data);
                        callbackData.setType(1);
                        listener.itemCallBack(callbackData);
                    }
                }
            });
            editIcon.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    // Opened with needRefresh false, so closing the dialog only rebinds the rows
                    // and sends no type 3 callback.
                    showSongDialog(data, false);
                }
            });
            playButton.setOnClickListener(new DebouncedClickListener() {

                @Override
                public void onDebouncedClick(View v) {

                    // If this row's song is already the queued one and playing, it is paused and
                    // nothing is added. Otherwise the song is handed to addSongWithNotify.
                    Song curQueueSong = PlayerController.getQueuedSong();
                    if (curQueueSong != null && curQueueSong.equals(data.song)) {
                        if (PlayerController.isPlaying()) {
                            PlayerController.pause();
                            return;
                        }
                    }
                    PlayerController.addSongWithNotify(data.song);
                }
            });
        }


        @Override
        protected void bindView(int position) {
            // A songType of 4 shows the bundled player icon in place of the entity's photo URL.
            if (data.songType == 4) {
                userIcon.setImageResId(R.mipmap.sing_player_icon);
            } else {
                userIcon.setImageURI(data.photo);
            }
            // The alias wins when it is non-empty; a null or "" alias falls back to the song name.
            String name = !TextUtils.isEmpty(data.alias) ? data.alias : data.name;
            songNameText.setText(name);
            singerText.setText(data.singer);
            // The singer is hidden only when the alias is shown, and shown again otherwise,
            // because recycled rows keep their old visibility.
            if (!TextUtils.isEmpty(data.alias)) {
                singerText.setVisibility(View.GONE);
            } else {
                singerText.setVisibility(View.VISIBLE);
            }
            updatePlayState(data);
        }

        private void showPlayIcon() {
            loadingProgress.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.VISIBLE);
            playButton.setImageResource(R.drawable.local_play);
        }

        private void showPauseIcon() {
            loadingProgress.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.VISIBLE);
            playButton.setImageResource(R.drawable.local_pause);
        }

        /**
         * INVISIBLE rather than GONE keeps the play button's space, so the spinner takes its place
         * without the row shifting.
         */
        private void showLoadingState() {
            loadingProgress.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.INVISIBLE);

        }

        /**
         * Only the row whose song equals the queued song reads the player state: 3 shows the
         * spinner, 5 shows the pause icon, and any other value shows the play icon. Rows with a
         * null entity or song return early and keep the icons of their last bind.
         */
        private void updatePlayState(SendSongEntity data) {
            if (data == null) {
                return;
            }
            Song song = data.song;
            if (song == null) {
                return;
            }
            Song curQueueSong = PlayerController.getQueuedSong();
            if (curQueueSong != null && curQueueSong.equals(song)) {
                int state = PlayerController.getPlayerState();
                switch (state) {
                    case 3:
                        showLoadingState();
                        break;
                    case 5:
                        showPauseIcon();
                        break;
                    default:
                        // Player states with no case of their own are logged before falling back
                        // to the play icon.
                        KGLog.d(tag, "status:" + state);
                        showPlayIcon();
                        break;
                }
            } else {
                // Every row whose song is not the queued one shows the play icon, which clears any
                // pause or spinner left from recycling.
                showPlayIcon();
            }
        }
    }

}
