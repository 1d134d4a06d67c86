/*
 * Builds a song list in which each row shows a song's name, how long ago it was created, a cover
 * that works as a play/pause control, and a separate extension button. The adapter only creates VH
 * holders. Each VH looks up its views in initViews and wires its clicks in setupListeners. On each
 * bind it reads the row's Song and the shared PlayerController state to choose the icon, tint,
 * text colors and whether a progress bar replaces the cover. A row tap goes through
 * togglePlayback, which compares the row's song with the queued song to decide whether to pause,
 * resume or enqueue. An extension tap is handed to the adapter's listener as an ItemHolder of type
 * 1.
 */
package com.dalvotix.client.myhome.adapter;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.utils.DateUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.ui.MyHomeTracker;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.BoldTextView;

import java.util.ArrayList;

public class SongExtensionAdapter extends TempletRecyclerViewAdapter3{

    private User user;

    public SongExtensionAdapter(PathInfo pathInfo, ArrayList datas) {
        super(pathInfo, datas);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every viewType goes to the same builder, so the list has one row layout.
        return createSongViewHolder(parent, viewType);
    }

    public void setUser(User user){
        this.user = user;
    }

    /**
     * viewType is not read here; the adapter itself is passed to the holder as its PathInfo.
     */
    public TempletBaseVH2 createSongViewHolder(ViewGroup parent, int viewType) {
        return new VH(inflate3(
                parent, R.layout.adapter_item_song_extension,false)
                ,this);
    }

    private class VH extends TempletBaseVH2<Song> {
        private BoldTextView songNameView;
        private TextView nameView, timeView;
        private TextView extensionView;
        private ImageView coverImage;
        private ProgressBar progressBar;
        /**
         * activeFilter tints the cover with the same skin color used for the playing song's title.
         * inactiveFilter is built the same way from R.color.transparent and is applied whenever
         * the row's song is not the one playing.
         */
        private PorterDuffColorFilter activeFilter, inactiveFilter;

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View itemView) {
            songNameView = (BoldTextView) itemView.findViewById(R.id.txt_song_name);
            nameView = (TextView) itemView.findViewById(R.id.txt_name);
            timeView = (TextView) itemView.findViewById(R.id.time);
            extensionView=(TextView)itemView.findViewById(R.id.extension);
            coverImage = (ImageView) itemView.findViewById(R.id.image);
            progressBar=(ProgressBar)itemView.findViewById(R.id.progressbar);
            // The progress bar starts hidden and is shown only by refreshItemState, for the queued
            // song while PlayerFacade reports play mode 3.
            progressBar.setVisibility(View.GONE);

            activeFilter = new PorterDuffColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_c38), PorterDuff.Mode.SRC_ATOP);
            inactiveFilter = new PorterDuffColorFilter(SkinManager.getInstance().getInteger(R.color.transparent), PorterDuff.Mode.SRC_ATOP);
        }

        @Override
        protected void setupListeners() {
            extensionView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Both checks are needed: data is null until the holder is bound, and the
                    // adapter's listener may never have been set. The tracker call runs only after
                    // the listener has received the ItemHolder.
                    if (data != null && SongExtensionAdapter.this.listener != null) {
                        ItemHolder itemHolder = new ItemHolder();
                        itemHolder.setType(1);
                        itemHolder.setData(data);
                        SongExtensionAdapter.this.listener.itemCallBack(itemHolder);

                        MyHomeTracker.trackIndexedClick(data.getId(),data.getStrType());
                    }
                }
            });

            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Status values -4, -3, -2 and 0 make a row ignore taps. These are the same
                    // cases in which bindView skips refreshItemState.
                    if (!isPlayable()) return;
                    togglePlayback(data);
                }
            });

            coverImage.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // A cover tap is routed through the row's own click listener, so it passes the
                    // same playability check and toggle as a tap on the row.
                    itemView.performClick();
                }
            });
        }

        @Override
        protected void bindView(int position) {
            songNameView.setText(data.getName());
            // The creation time is turned into a string, converted by ToolUtils.getServierTime,
            // and then compared with the current time by DateUtil.twoDateDistance to give the
            // displayed age.
            long servierTime=ToolUtils.getServierTime(data.getCreatTime()+"");
            timeView.setText(DateUtil.twoDateDistance(getContext(),servierTime,System.currentTimeMillis()));

            // A recommendStatus of 1 disables the extension button, so its click listener cannot
            // fire; any other value enables it.
            if(data.getRecommendStatus()==1){
                extensionView.setEnabled(false);
                extensionView.setText("");
            }else{
                extensionView.setEnabled(true);
                extensionView.setText("");
            }

            // For the four listed statuses only the name line is set. The cover, tint and progress
            // bar are left as the holder last had them, because refreshItemState is not called.
            switch (data.getStatus()){
                case -4:
                    nameView.setText("");
                    break;
                case -3:
                    nameView.setText("");
                    break;
                case -2:
                    nameView.setText("");
                    break;
                case 0:
                    nameView.setText("");
                    break;
                default:
                    refreshItemState(data);
                    break;
            }
        }

        private boolean isPlayable() {
            int status = data.getStatus();
            return status != -4 && status != -3 && status != -2 && status != 0;
        }

        /**
         * The cover must be VISIBLE for anything to happen, so taps are ignored while the progress
         * bar stands in for it. If the row's song equals the queued song, a playing player is
         * paused, a paused player resumes, and otherwise the song is added again. A different song
         * is always added with notify. For example, tapping a row whose song is queued and paused
         * calls playCurrent.
         */
        private void togglePlayback(Song data) {
            if (coverImage.getVisibility() != View.VISIBLE) return;
            if (data == null) return;
            Song queueSong = PlayerController.getQueuedSong();
            if (queueSong != null && queueSong.equals(data)) {
                if (PlayerController.isPlaying()) {
                    PlayerController.pause();
                    MyHomeTracker.trackStyledTypeClick(queueSong.getId(), queueSong.getStrType(), "");
                } else {
                    if (PlayerController.isPaused()) {
                        PlayerController.playCurrent();
                    } else {
                        PlayerController.addSongWithNotify(data);
                    }
                    MyHomeTracker.trackStyledTypeClick(queueSong.getId(), queueSong.getStrType(), "");
                }
            } else {
                PlayerController.addSongWithNotify(data);
                MyHomeTracker.trackStyledTypeClick(data.getId(), data.getStrType(), "");
            }
        }

        /**
         * 刷新播放按钮状态
         * */
        private void refreshItemState(Song data){
            // An id of zero or below always gets the grey play icon, the inactive tint, default
            // text colors and a visible cover, whatever the player is doing.
            if (data.getId() <= 0) {
                coverImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                nameView.setText("");
                coverImage.setImageResource(R.drawable.playaccount_grey_6970);
                coverImage.setColorFilter(inactiveFilter);
                songNameView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
                nameView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
            } else {
                Song queueSong = PlayerController.getQueuedSong();
                // Only the song that is both queued and currently playing gets the pause icon and
                // the highlight color on its title and name lines.
                if (PlayerController.isPlaying() && queueSong != null && queueSong.equals(data)) {
                    nameView.setText("");
                    coverImage.setColorFilter(activeFilter);
                    coverImage.setImageResource(R.drawable.pause_6970);
                    songNameView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c38));
                    nameView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c38));
                } else {
                    songNameView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
                    nameView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
                    nameView.setText("");
                    coverImage.setImageResource(R.drawable.playaccount_grey_6970);
                    coverImage.setColorFilter(inactiveFilter);
                }
                // This check runs after the play/pause styling and does not depend on isPlaying.
                // When it hides the cover, togglePlayback also ignores taps on the row.
                if (queueSong != null && queueSong.equals(data) && PlayerFacade.getPlayMode() == 3) {
                    nameView.setText("");
                    coverImage.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    coverImage.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

}
