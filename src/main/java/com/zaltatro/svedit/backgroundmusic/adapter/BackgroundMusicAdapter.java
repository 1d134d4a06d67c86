/*
 * Backs a horizontal list of background music choices. Position 0 always renders as a library
 * entry that opens MusicSelectActivity, and the other positions render as music items. Selection
 * lives in selectedPosition. selectPosition records it, reports the chosen entity to the
 * MusicSelectListener and redraws every row, so each bound row compares its own position with
 * selectedPosition to decide its mask, clip button and text color. insertMusic drops any entry
 * with the same albumAudioId, places the new one at index 1 and selects it.
 */
package com.zaltatro.svedit.backgroundmusic.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.app.R;
import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.svcommon.utils.ListUtils;
import com.zaltatro.svedit.backgroundmusic.download.music.entity.BackgroundMusicPlayEntity;
import com.zaltatro.svedit.backgroundmusic.entity.AudioEntity;
import com.zaltatro.svedit.backgroundmusic.entity.BackgroundMusicEntity;
import com.zaltatro.svedit.backgroundmusic.musicselect.MusicSelectActivity;

import java.util.ArrayList;
import java.util.List;

public class BackgroundMusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to start the selection screen and to read color resources while binding music rows.
     */
    protected Activity activity;
    /**
     * Index 0 is rendered by LibraryHolder whatever it holds, because getItemViewType looks only
     * at the position.
     */
    protected List<BackgroundMusicEntity> musicList = new ArrayList<>();
    private MusicSelectListener listener;
    /**
     * -1 means no row is selected, and no row matches it during binding.
     */
    private int selectedPosition = -1;

    public BackgroundMusicAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setMusicList(List<BackgroundMusicEntity> musicList) {
        // A null or empty list is ignored, so the rows already shown stay in place.
        if (musicList == null || musicList.isEmpty()) {
            return;
        }
        // The entries are copied into the adapter's own list, so later changes to the caller's
        // list are not seen here.
        this.musicList.clear();
        this.musicList.addAll(musicList);
        notifyDataSetChanged();
    }

    public void insertMusic(BackgroundMusicEntity entity) {
        if (entity == null) {
            return;
        }
        if (musicList == null) {
            musicList = new ArrayList<>();
        }
        // Keeps at most one entry per albumAudioId, so inserting a known track moves it. For
        // example, [library, A, B] with B inserted becomes [library, A], then [library, B, A], and
        // index 1 is selected.
        removeExisting(entity);
        // position 0 is the music library entry, so new music goes right after it
        musicList.add(1, entity);
        notifyDataSetChanged();
        // selectPosition informs the listener and triggers a second full redraw.
        selectPosition(1);
    }

    /**
     * Scans in order and removes only the first entry whose audio has an equal albumAudioId;
     * TextUtils.equals treats two nulls as equal. The given entity's audio is read directly, so it
     * must be non-null.
     */
    protected void removeExisting(BackgroundMusicEntity entity) {
        BackgroundMusicEntity existing = null;
        for (int i = 0; i < musicList.size(); i++) {
            BackgroundMusicEntity find = musicList.get(i);
            if (find != null && find.audio != null
                && TextUtils.equals(find.audio.albumAudioId, entity.audio.albumAudioId)) {
                existing = find;
                break;
            }
        }
        if (existing != null) {
            musicList.remove(existing);
        }
    }

    /**
     * Returns the adapter's own list, so changes made through it are not shown until the adapter
     * is notified.
     */
    public List<BackgroundMusicEntity> getMusicList() {
        return musicList;
    }

    /**
     * Returns null for positions outside 0 to getItemCount() - 1 instead of throwing.
     */
    private BackgroundMusicEntity getMusicAt(int position) {
        if (position < 0 || position >= getItemCount()) {
            return null;
        }
        return musicList.get(position);
    }

    public void setListener(MusicSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both row types inflate the same layout, and only the holder class differs by viewType.
        View view = LayoutInflater.from(parent.getContext()).inflate(
            R.layout.sv_video_change_music_layout, parent, false);
        if (viewType == 1) {
            return new LibraryHolder(view);
        } else {
            return new MusicItemHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MusicItemHolder) {
            MusicItemHolder itemHolder = (MusicItemHolder) holder;
            itemHolder.bind(musicList.get(position), position);
            // The listener captures the position passed to this bind call.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectPosition(position);
                }
            });
        } else if (holder instanceof LibraryHolder) {
            LibraryHolder itemHolder = (LibraryHolder) holder;
            itemHolder.bind(musicList.get(position));
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The library row opens the selection screen instead of changing the
                    // selection.
                    openMusicSelect();
                }
            });
        }
    }

    /**
     * Builds the intent for MusicSelectActivity with "from" set to "edit". When the session holds
     * a play entity whose kadian has audio, the intent also carries that audio_id and the kadian
     * parcelable inside a Bundle under "ext".
     */
    protected void openMusicSelect() {
        Intent intent = new Intent();
        intent.putExtra("from", "edit");
        BackgroundMusicPlayEntity entity = SvEditSessionManager.getInstance()
            .getBackgroundMusicPlayEntity();
        if (entity != null && entity.kadian != null && entity.kadian.audio != null) {
            intent.putExtra("playingAudioId", entity.kadian.audio.audio_id);
            Bundle ext = new Bundle();
            ext.putParcelable("BackgroundMusic", entity.kadian);
            intent.putExtra("ext", ext);
        }
        intent.setClass(activity, MusicSelectActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }

    /**
     * The position is stored even when no listener is set or no item is found. The listener fires
     * only when both a listener and an entity at that position exist. The full notify clears the
     * mark from the previously selected row.
     */
    public void selectPosition(int position) {
        selectedPosition = position;
        if (listener != null) {
            BackgroundMusicEntity musicEntity = ListUtils.getItem(getMusicList(), position);
            if (musicEntity != null) {
                listener.onMusicSelected(musicEntity, position);
            }
        }
        notifyDataSetChanged();
    }

    // type 1 is the music library entry at position 0, type 2 a music item
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 1 : 2;
    }

    /**
     * Caches the row's views. boundEntity, loadingView and clipView are public so code outside the
     * holder can reach them.
     */
    public class MusicItemHolder extends RecyclerView.ViewHolder {

        private final ImageView coverView;
        private final TextView nameText;
        private final View maskView;
        public BackgroundMusicEntity boundEntity;
        public TextView loadingView;
        public TextView clipView;

        public MusicItemHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.playerview);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            maskView = itemView.findViewById(R.id.mask_view);
            loadingView = (TextView) itemView.findViewById(R.id.loading_mask_view);
            clipView = (TextView) itemView.findViewById(R.id.tv_clip_music);
        }

        public void bind(BackgroundMusicEntity entity, final int position) {
            // Rows without an entity, its audio or its conf return before any view is touched.
            if (entity == null) {
                return;
            }
            AudioEntity audioEntity = entity.audio;
            if (audioEntity == null || entity.conf == null) {
                return;
            }
            this.boundEntity = entity;

            final boolean isSelected = (selectedPosition == position);
            // Cover fallback order is audio.cover, then conf.cover, then conf.video_cover. For
            // example, an empty audio cover and a conf.cover of "x" loads "x".
            String cover = TextUtils.isEmpty(audioEntity.cover) ? (TextUtils.isEmpty(entity.conf.cover) ?
                entity.conf.video_cover : entity.conf.cover) : audioEntity.cover;
            Glide.with(coverView.getContext()).load(cover).into(coverView);
            String name = audioEntity.audio_name;
            maskView.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);

            // The loading view is always shown, and its text is cleared only on unselected rows,
            // so the selected row keeps whatever text was set on it.
            loadingView.setVisibility(View.VISIBLE);
            if (!isSelected) {
                loadingView.setText("");
            }
            // Resets the drawables and the enabled state that a recycled row may carry from
            // earlier use.
            nameText.setCompoundDrawables(null, null, null, null);
            nameText.setEnabled(true);
            nameText.setText(TextUtils.isEmpty(name) ? "" : name);

            // Only the selected row shows the clip button and uses fx_white; other rows hide it
            // and use fx_white_50.
            if (isSelected) {
                clipView.setVisibility(View.VISIBLE);
                nameText.setTextColor(activity.getResources().getColor(R.color.fx_white));
            } else {
                clipView.setVisibility(View.GONE);
                nameText.setTextColor(activity.getResources().getColor(R.color.fx_white_50));
            }
            clipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Acts only if the row was selected when bound and the entity has
                    // has_segements. The entity handed on is read again from the list at the
                    // captured position.
                    if (isSelected && entity.has_segements) {
                        if (listener != null) {
                            listener.onClipClicked(getMusicAt(position), position);
                        }
                    }
                }
            });
        }
    }

    /**
     * Ignores the entity it is given and always shows the fixed library icon and label, with no
     * mask.
     */
    class LibraryHolder extends RecyclerView.ViewHolder {

        private final ImageView coverView;
        private final TextView nameText;
        private final View maskView;

        public LibraryHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.playerview);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            maskView = itemView.findViewById(R.id.mask_view);
        }

        public void bind(BackgroundMusicEntity entity) {
            coverView.setImageResource(R.drawable.dk_videoedit_music_library);
            maskView.setVisibility(View.INVISIBLE);
            nameText.setEnabled(true);
            nameText.setText("曲库");
        }
    }
}
