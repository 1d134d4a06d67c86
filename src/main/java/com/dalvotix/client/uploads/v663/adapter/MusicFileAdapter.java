/*
 * Shows local music files as a single-choice list with letter section headers, and reports the
 * path of the chosen file. One selectedPosition field is shared by every row holder. A holder's
 * checkbox listener updates it and schedules a refresh of the row that was checked before, while
 * bind sets each checkbox again from it. A row shows a header when its position equals the first
 * position of its sort letter, which getSectionPosition finds.
 */
package com.dalvotix.client.uploads.v663.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zaltatro.framework.upload.provider.LocalMusicInfo;
import com.dalvotix.client.R;
import com.dalvotix.client.uploads.v663.UploadEventLogger;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class MusicFileAdapter extends RecyclerView.Adapter<MusicFileAdapter.MusicFileViewHolder> {
    private WeakReference<Context> contextRef;
    private LayoutInflater inflater;
    private ArrayList<LocalMusicInfo> musicList;
    /**
     * -1 means nothing is selected; any other value is the adapter position of the one checked
     * row.
     */
    private int selectedPosition = -1;

    public MusicFileAdapter(Context context, ArrayList<LocalMusicInfo> musicList) {
        contextRef = new WeakReference<>(context);
        inflater = LayoutInflater.from(context);
        setMusicList(musicList);
    }

    /**
     * A null list becomes an empty one, so getItemCount and the lookups never see null; a non-null
     * list is kept by reference.
     */
    public void setMusicList(ArrayList<LocalMusicInfo> musicList) {
        if (musicList == null) {
            this.musicList = new ArrayList<>();
        } else {
            this.musicList = musicList;
        }
    }

    /**
     * Returns null while nothing is chosen or the list is empty, and otherwise the path of the row
     * at selectedPosition.
     */
    public String getSelectedPath() {
        if (musicList.isEmpty() || selectedPosition == -1) {
            return null;
        }
        return musicList.get(selectedPosition).getPath();
    }

    @Override
    public MusicFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicFileViewHolder(inflater.inflate(R.layout.item_music_file, parent, false));
    }

    @Override
    public void onBindViewHolder(MusicFileViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }

    /**
     * Returns the first character of the row's sort letters as its char code, the form
     * getSectionPosition compares against.
     */
    public int getSortLetter(int position) {
        return musicList.get(position).getSortLetters().charAt(0);
    }

    /**
     * Scans rows in order for the first whose uppercased first sort letter has this char code, and
     * returns -1 when none matches; for sort letters A, A, B, the code of B gives 2.
     */
    public int getSectionPosition(int sectionIndex) {
        for (int i = 0; i < getItemCount(); i++) {
            if (musicList.get(i).getSortLetters().toUpperCase().charAt(0) == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    public class MusicFileViewHolder extends RecyclerView.ViewHolder {
        private TextView headView;
        private TextView nameView;
        private CheckBox checkBox;
        private TextView sizeView;
        private LocalMusicInfo music;
        private DecimalFormat sizeFormat = new DecimalFormat("#.00");

        public MusicFileViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
            initListeners();
        }

        private void initListeners() {
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        UploadEventLogger.logSongChoose();
                        // Captured before selectedPosition moves so the old row can still be
                        // unchecked afterwards.
                        final int previousPosition = selectedPosition;
                        if (selectedPosition != getAdapterPosition()) {
                            selectedPosition = getAdapterPosition();
                        }

                        // Refresh the previously checked item outside the current callback
                        if (previousPosition != -1) {
                            // The refresh rebinds the old row, and its bind then finds it no
                            // longer matches selectedPosition and unchecks it.
                            checkBox.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyItemChanged(previousPosition);
                                }
                            });
                        }

                    } else {
                        // Unchecking clears the selection only when this row held it, so the old
                        // row being unchecked by its refresh leaves the new selection in place.
                        if (selectedPosition == getAdapterPosition()) {
                            selectedPosition = -1;
                        }
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping anywhere on the row toggles the box, and that goes through the
                    // checked-change listener above.
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });
        }

        private void bindViews(View itemView) {
            headView = (TextView) itemView.findViewById(R.id.tv_head);
            nameView = (TextView) itemView.findViewById(R.id.tv_file_name);
            sizeView = (TextView) itemView.findViewById(R.id.tv_file_size);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb);
        }

        public void bind(int position) {
            music = musicList.get(position);
            int sortLetter = getSortLetter(position);
            int sectionPosition = getSectionPosition(sortLetter);
            // Only the first row of a letter group shows the header; with sort letters A, A, B,
            // rows 0 and 2 show it and row 1 hides it.
            if (position == sectionPosition) {
                headView.setVisibility(View.VISIBLE);
                headView.setText(music.getSortLetters());
            } else {
                headView.setVisibility(View.GONE);
            }
            nameView.setText(music.getName());
            sizeView.setText(music.getSize());
            // setChecked here also runs the checked-change listener whenever the box's state
            // actually changes.
            if (selectedPosition == position) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }
    }
}
