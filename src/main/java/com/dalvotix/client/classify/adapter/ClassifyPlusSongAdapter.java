/*
 * A RecyclerView adapter lists songs for one category Type, one row layout per song. Each row
 * shows the name, an origin tag, the user's photo and name, and the creation time. The currently
 * playing song is tinted green. Tapping a row plays the whole list from that row, reports the
 * play, opens the detail or player screen and logs the category. The more button opens one menu
 * dialog that all rows share.
 */
package com.dalvotix.client.classify.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.player.PlayerController;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.classify.SortStatistics;
import com.dalvotix.client.classify.model.Type;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ClassifyPlusSongAdapter extends RecyclerView.Adapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because createHolder is the only source of holders.
        ClassifyPlusSongViewHolder classifySongViewHolder = (ClassifyPlusSongViewHolder) viewHolder;
        bindViewHolder(classifySongViewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }





    private LayoutInflater inflater;
    private ArrayList<Song> songs;
    /**
     * The context is held weakly; bind and both click handlers read it through get().
     */
    private WeakReference<Context> contextRef;
    /**
     * This dialog is built on the first more-click and reused by every row afterwards, with
     * setSong swapping in the row's song.
     */
    private SongMenuDialog2 menuDialog;
    private Type type;

    public ClassifyPlusSongAdapter(Context context, ArrayList<Song> songs, Type type) {
        // A null list becomes an empty one, so getItemCount returns 0 rather than throwing.
        setSongs(songs);
        contextRef = new WeakReference<>(context);
        inflater = LayoutInflater.from(context);
        this.type = type;

    }


    /**
     * The view type is ignored, so every row uses the same layout.
     */
    public ClassifyPlusSongViewHolder createHolder(ViewGroup viewGroup, int i) {
        View itemView = inflater.inflate(R.layout.item_classify_song_item_plus, viewGroup, false);
        ClassifyPlusSongViewHolder viewHolder = new ClassifyPlusSongViewHolder(itemView);
        return viewHolder;
    }

    public void setSongs(ArrayList<Song> songs) {
        if (songs == null) {
            this.songs = new ArrayList<>();
        } else {
            // The caller's list is kept by reference, so its later changes show here.
            this.songs = songs;
        }
    }

    public void bindViewHolder(ClassifyPlusSongViewHolder classifySongViewHolder, int i) {
        // The position argument goes unused; bind looks up its own position through
        // getAdapterPosition.
        classifySongViewHolder.bind();
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }


    public class ClassifyPlusSongViewHolder extends RecyclerView.ViewHolder {

        private FrescoDraweeView coverImage;
        private TextView nameText;
        private TextView singerText;
        private ImageView moreButton;
        private Song song;
        private TextView originTag;
        private TextView listenersText;

        public ClassifyPlusSongViewHolder(View itemView) {
            super(itemView);
            findViews(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The full list and the row index go to the player, so playback can continue
                    // past this song. The same index then picks the song for the detail screen.
                    PlayerController.play(songs, getLayoutPosition(), true);
                    SortStatistics.reportNewMusicPlay(type.getStyle());
                    ToolUtils.toMusicDetailOrPlayer(contextRef.get(), songs.get(getLayoutPosition()));
                    MyApplication.getInstance().addClassifyLog(type);
                }
            });
            bindMoreClick();
        }

        private void bindMoreClick() {
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //打开自定义弹窗
                    if (song != null) {
                        if (menuDialog == null) {
                            // This cast requires the adapter's context to be an Activity.
                            menuDialog = new SongMenuDialog2((Activity) contextRef.get(),song, "");
                        } else {
                            menuDialog.setSong(song);
                        }

                        menuDialog.show();
                        MyApplication.getInstance().addClassifyLog(type);
                    }
                }
            });
        }

        private void findViews(View itemView) {
            coverImage = (FrescoDraweeView) itemView.findViewById(R.id.pic);
            nameText = (TextView) itemView.findViewById(R.id.songname);
            originTag = (TextView) itemView.findViewById(R.id.origin_tag);
            singerText = (TextView) itemView.findViewById(R.id.singer);
            listenersText = (TextView) itemView.findViewById(R.id.listeners);
            moreButton = (ImageView) itemView.findViewById(R.id.play_more);
            // The listeners text is made visible for every row, once when the holder is created.
            listenersText.setVisibility(View.VISIBLE);
        }

        public void bind() {
            // bind uses the adapter position, while the click handler uses the layout position;
            // the two can differ during pending updates.
            song = songs.get(getAdapterPosition());
            nameText.setText(song.getName());
            // Only "yc" shows the tag; any other type hides it.
            if ("yc".equals(song.getType())) {
                originTag.setVisibility(View.VISIBLE);
            } else {
                originTag.setVisibility(View.GONE);
            }
            // Without a user, the cover and singer are cleared.
            if (song.getUser() != null) {
                coverImage.setImageURI(song.getUser().getPhoto());
                singerText.setText(song.getUser().getName());
            } else {
                coverImage.setImageURI((Uri) null);
                singerText.setText("");
            }
            // The song counts as current when its key matches the playing song's key. For example,
            // with a playing key of "a1", only rows whose key is "a1" turn green.
            if (MyApplication.getInstance().getCurrentPlaySong() != null && MyApplication.getInstance().getCurrentPlaySong().getKey().equals(song.getKey())) {
                nameText.setTextColor(ResourcesCompat.getColor(contextRef.get().getResources(), R.color.colorTextGreen, null));
                singerText.setTextColor(ResourcesCompat.getColor(contextRef.get().getResources(), R.color.colorTextGreen, null));
                listenersText.setTextColor(ResourcesCompat.getColor(contextRef.get().getResources(), R.color.colorTextGreen, null));
            } else {
                // Both branches set all three colors because holders are recycled. A row that was
                // green must be reset when it shows another song.
                nameText.setTextColor(ResourcesCompat.getColor(contextRef.get().getResources(), R.color.colorTextPrimary, null));
                singerText.setTextColor(ResourcesCompat.getColor(contextRef.get().getResources(), R.color.colorTextSecondary, null));
                listenersText.setTextColor(ResourcesCompat.getColor(contextRef.get().getResources(), R.color.colorTextSecondary, null));
            }
            // The listeners view shows the creation time, converted to text by appending an empty
            // string.
            listenersText.setText(song.getCreatTime()+"");
        }
    }
}
