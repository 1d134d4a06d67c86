/*
 * Shows local songs in a RecyclerView with a header row at position 0 and one row per song after
 * it, so adapter position p maps to songs index p-1. The header offers play-all and a multi-select
 * dialog for batch deletion. Each song row plays the list from its own index, or opens a per-song
 * delete dialog from its more button. Both dialogs are created on first use and reused after that,
 * and deletions are announced through EventBus rather than by editing the list here. shouldAnimate
 * links a play click to one scale animation on the next bind of the playing row.
 */
package com.dalvotix.client.localmusic.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.zaltatro.android.player.PlaylistDao;
import com.zaltatro.common.player.PlayerController;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.LocalSongDeleteDialog;
import com.dalvotix.client.dialog.MultiSelectSongListDialog;
import com.dalvotix.client.localmusic.LocalMusicStatistics;
import com.dalvotix.client.localmusic.model.SongListWrapper;
import com.dalvotix.client.localmusic.model.SongWrapper;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.FileUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

public class SongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Song> songs;
    private Context context;
    private MultiSelectSongListDialog multiDialog;
    private LocalSongDeleteDialog optionDialog;
    /**
     * Set by every play click and cleared by animatePlayIcon, so only the first bind of the
     * playing row after a click animates.
     */
    private boolean shouldAnimate;
    public SongAdapter(Context context, ArrayList<Song> list) {
        this.context = context;
        // Null becomes an empty list; a non-null list is held by reference and read live by every
        // click handler.
        songs = list == null ? new ArrayList<Song>(): list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType==0){
            // The header inflates with no parent, so the RecyclerView does not apply its root
            // layout attributes. Song rows below pass parent with attachToRoot false.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mylist_song_head, null, false);
            return new HeadViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mylist_song_adapter, parent, false);
        return new SongItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SongItemViewHolder ) {
            // Position 0 is the header, so row p shows songs.get(p-1); with 3 songs, positions 1
            // to 3 show indices 0 to 2.
            Song song = songs.get(position-1);
            SongItemViewHolder viewHolder = (SongItemViewHolder) holder;
            // The artist text falls back from getUserName to the attached User's name, then to an
            // empty string, so a recycled row never keeps the previous song's artist.
            if(!TextUtils.isEmpty(song.getUserName())){
                viewHolder.userText.setText(song.getUserName());
            }else {
                if(song.getUser()!=null&&!TextUtils.isEmpty(song.getUser().getName())){
                    viewHolder.userText.setText(song.getUser().getName());
                }else {
                    viewHolder.userText.setText("");
                }
            }
            viewHolder.nameText.setText(song.getName());
            // A row is highlighted when its key equals the key of the song MyApplication reports
            // as playing. Both branches set colors and icon visibility, so recycled rows are fully
            // reset.
            if( MyApplication.getInstance().getCurrentPlaySong()!=null&&MyApplication.getInstance().getCurrentPlaySong().getKey().equals(song.getKey())){
                viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.b_color_c8));
                viewHolder.userText.setTextColor(context.getResources().getColor(R.color.b_color_c8));
                viewHolder.playIcon.setVisibility(View.VISIBLE);
                animatePlayIcon(viewHolder.playIcon);
            }else {
                viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.b_color_t2));
                viewHolder.userText.setTextColor(context.getResources().getColor(R.color.b_color_t3));
                viewHolder.playIcon.setVisibility(View.INVISIBLE);
            }

        } else if (holder instanceof HeadViewHolder) {

        }


    }

    @Override
    public int getItemCount() {
        // One extra item for the header; an empty list still yields 1, so the header always shows.
        return songs == null ? 0 : songs.size() + 1;
    }

    public class SongItemViewHolder extends RecyclerView.ViewHolder {
        private final View rootView;
        TextView nameText;
        View playIcon;
        ImageView moreButton;

        TextView userText;


        public SongItemViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            bindViews(rootView);
            setupClicks();
        }

        private void setupClicks() {
            // Caps the title at the ToolUtils.getWidth value minus dip2px of 90. It is set once
            // per holder because it does not depend on the bound song.
            nameText.setMaxWidth(ToolUtils.getWidth(context) - ToolUtils.dip2px(context, 90.0f));

           moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition minus 1 turns the tapped row into a songs index, and the
                    // list is read at click time rather than at bind time.
                    Song ss = songs.get(getLayoutPosition()-1);
                    if (ss == null)
                        return;
                    // The dialog and its delete callback are built once, with the first song
                    // tapped; later taps only swap the song via setSong. The cast requires context
                    // to be an Activity.
                    if (optionDialog == null) {
                        optionDialog = new LocalSongDeleteDialog((Activity) context, ss,"");
                        optionDialog.setDeleteCallback(new LocalSongDeleteDialog.OnDeleteListener() {
                            @Override
                            public void onSongDeleted(Song song, int position) {
                                //删除成功后发出通知
                                EventBus.getDefault().post(new SongWrapper(song));
                                LocalMusicStatistics.trackDelete();
                            }
                        });
                    } else {
                        optionDialog.setSong(ss);
                    }
                    optionDialog.show();
                }
            });
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Song rows exist only when songs is non-empty, so this guard covers a list
                    // that was emptied after binding.
                    if(songs.size()<=0)return;
                    LocalMusicStatistics.trackPlayMusic();
                    // Queues the whole list starting at the tapped song, so tapping layout
                    // position 2 starts playback at index 1.
                    PlayerController.playSongList(songs, getLayoutPosition()-1, true);
                    // Raised after playback is queued, so the next bind of the now-playing row
                    // animates its icon.
                    shouldAnimate = true;
                    openPlayActivity();
                }
            });
        }

        private void bindViews(View view) {
            playIcon = view.findViewById(R.id.play_icon);
            moreButton = (ImageView) view.findViewById(R.id.play_more);
            nameText = (TextView) view.findViewById(R.id.play_name);
            userText = (TextView) view.findViewById(R.id.play_user);

        }
    }
    /**
     * Header holder; onBindViewHolder writes nothing to it, so its views keep the contents from
     * the layout.
     */
    public class HeadViewHolder extends RecyclerView.ViewHolder {
        ImageView selectButton;
        ImageView playIconView;
        TextView playNameText;
        public HeadViewHolder(View view) {
            super(view);
            bindViews(view);
            setupClicks();
        }
        private void setupClicks() {

            //多选批量操作
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Multi-select opens only when there are songs. The dialog is built once with
                    // only the delete section visible, and it is handed the full current list on
                    // every open.
                    if (songs != null && songs.size() > 0) {
                        if (multiDialog == null) {
                            multiDialog = new MultiSelectSongListDialog(context);
                            multiDialog.setAddSonglistLayoutVisibility(View.GONE);
                            multiDialog.setDeleteLayoutVisibility(View.VISIBLE);
                            multiDialog.setDownloadLayoutVisibility(View.GONE);
                            multiDialog.setMultiSelectListener(new MultiSelectSongListDialog.MultiSelectListener() {
                                @Override
                                public void multiSelectDeleteBack(final ArrayList<Song> songs) {
                                    // Inside this callback, songs is the selected subset passed in
                                    // by the dialog, shadowing the adapter's full list. A checkbox
                                    // dialog asks for confirmation before anything is removed.
                                    final LogoutDialog dialog = new LogoutDialog(context).setTitle(
                                            "确定删除所选歌曲?").setMessage("删除歌曲").setCheckBoxVisible(true);
                                    dialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                                        @Override
                                        public void rightClick() {
                                            // Runs on confirm whether or not the box is ticked,
                                            // passing the selected songs to
                                            // PlaylistDao.insertLocalSongKeys. Files are deleted
                                            // from disk only when the checkbox is checked.
                                            PlaylistDao.insertLocalSongKeys(context,songs);
                                            if(dialog.isChecked()){
                                                for(int i=0;i<songs.size();i++){
                                                    FileUtil.deleteFile(songs.get(i).getFilePath());
                                                }
                                            }
                                            // Subscribers receive the selected songs; the
                                            // adapter's own list is left unchanged here.
                                            EventBus.getDefault().post(new SongListWrapper(songs));
                                            LocalMusicStatistics.trackDelete();
                                        }
                                    });
                                    dialog.show();
                                }

                                @Override
                                public void multiSelectDownloadBack(ArrayList<Song> songs) {

                                }

                                @Override
                                public void multiSelectAddDJSonglistBack(ArrayList<Song> songs) {
                                }

                                @Override
                                public void multiSelectNextPlaylistBack(ArrayList<Song> songs) {

                                }
                            });
                        }
                        multiDialog.setSongs(songs);
                        multiDialog.show();
                    }
                }
            });

            playIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(songs.size()<=0)return;
                    LocalMusicStatistics.trackPlayMusic();
                    // Header play-all starts from index 0 and, like a row tap, arms the icon
                    // animation and opens the play screen.
                    PlayerController.playSongList(songs, 0,true);
                    shouldAnimate = true;
                    openPlayActivity();
                }
            });
            playNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(songs.size()<=0)return;
                    LocalMusicStatistics.trackPlayMusic();
                    PlayerController.playSongList(songs, 0,true);
                    shouldAnimate = true;
                    openPlayActivity();
                }
            });
        }

        private void bindViews(View view) {
            selectButton = (ImageView) view.findViewById(R.id.play_select);
            playIconView = (ImageView) view.findViewById(R.id.play_icon);
            playNameText = (TextView) view.findViewById(R.id.play_name);


        }

    }

    /**
     * Shared by every play handler, and always runs after playback has been queued.
     */
    private void openPlayActivity() {
        ToolUtils.toPlayActivity(context);
    }

    // 播放图标的纵向缩放动画
    private void animatePlayIcon(final View view) {
        // Returns at once unless a play click set the flag. After it starts the 300 ms linear
        // scaleY ramp from 0.2 to 1.0, it clears the flag, so later rebinds of the same row stay
        // still.
        if(!shouldAnimate){ return;}
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "scaleY", new float[]{0.2f, 1.0f});
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(300L);
        anim.start();
        shouldAnimate = false;
    }
    /**
     * Type 0 marks the header at position 0 and type 1 marks song rows; onCreateViewHolder and the
     * position-1 index math rely on this split.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return 0;
        else
            return 1;
    }

}
