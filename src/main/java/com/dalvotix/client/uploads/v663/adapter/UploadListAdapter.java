/*
 * Lists upload records with their state, followed by an "add" row, and lets the user retry an
 * upload or open a delete dialog for it. Each UploadItemViewHolder reads its UploadInfo on bind
 * and turns it into a Song. The song status picks which of the progress bar, retry text and more
 * button to show, and for status -3 the upload state code decides too. While a row's upload is in
 * state 192, its holder's UploadProgress is published as currentProgress, through which other code
 * can push new progress to that bar. The shared currentSong and mobileDialog fields hold whatever
 * the last holder to touch them set.
 */
package com.dalvotix.client.uploads.v663.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.framework.upload.provider.UploadInfo;
import com.zaltatro.framework.upload.provider.UploadUtils;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.LocalSongDeleteDialog;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

public class UploadListAdapter extends RecyclerView.Adapter<UploadListAdapter.UploadViewHolder> {
    /**
     * Points at the UploadProgress of the row most recently bound in state 192; null until such a
     * row is bound.
     */
    public UploadProgress currentProgress;
    private WeakReference<Context> contextRef;
    private LayoutInflater inflater;
    private CopyOnWriteArrayList<UploadInfo> uploads;
    /**
     * Confirmation dialog for mobile networks, created by the first retry on a mobile connection
     * and reused by every row after that.
     */
    private LogoutDialog mobileDialog;
    private AddClickListener addClickListener;
    /**
     * Song of the row bound most recently; every item bind overwrites it, and the delete dialog
     * reads it.
     */
    private Song currentSong;

    public UploadListAdapter(Context context, CopyOnWriteArrayList<UploadInfo> uploads) {
        contextRef = new WeakReference<>(context);
        inflater = LayoutInflater.from(context);
        setUploads(uploads);
    }

    public void setAddClickListener(AddClickListener addClickListener) {
        this.addClickListener = addClickListener;
    }

    public void setUploads(CopyOnWriteArrayList<UploadInfo> uploads) {
        if (uploads == null) {
            this.uploads = new CopyOnWriteArrayList<>();
        } else {
            this.uploads = uploads;
        }
    }

    @Override
    public UploadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 is the add row; 0 and any other value give an upload row.
        switch (viewType) {
            case 0:
                return new UploadItemViewHolder(inflater.inflate(R.layout.mylist_upload_doing_song, parent, false));
            case 1:
                return new AddViewHolder(inflater.inflate(R.layout.item_to_upload_song, parent, false));
            default:
                return new UploadItemViewHolder(inflater.inflate(R.layout.mylist_upload_doing_song, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(UploadViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // One extra row follows the uploads only when there is at least one upload; 3 uploads give
        // 4 rows, while no uploads give 0 rows and no add row.
        return uploads.size() == 0 ? 0 : uploads.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last row is the add row; with 4 rows, position 3 returns 1 and positions 0 to 2
        // return 0.
        return position == getItemCount() - 1 ? 1 : 0;
    }

    public interface AddClickListener {
        void onAddClick();
    }

    /**
     * Links one upload record to the bar that shows it, so progress can be updated without
     * rebinding the row.
     */
    public static class UploadProgress {
        public UploadInfo info;
        public int id;
        public ProgressBar progressBar;

        public void updateProgress() {
            // Progress is applied only while the stored id equals the info's current _id.
            if (id == info._id) {
                KGLog.d("ContentObserverUPdate", "progress" + info.state.progress);
                progressBar.setProgress(info.state.progress);
            }
        }
    }

    /**
     * Common base, so onBindViewHolder can call bind on both kinds of row.
     */
    public abstract class UploadViewHolder extends RecyclerView.ViewHolder {
        public UploadViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(int position);
    }

    public class UploadItemViewHolder extends UploadViewHolder {
        private ImageView moreButton;
        private TextView retryView;
        private TextView nameView;
        private TextView userView;
        private ProgressBar progressBar;
        private LinearLayout playView;
        private View lineView;
        private UploadProgress progressState;
        private LocalSongDeleteDialog songDialog;
        private UploadInfo uploadInfo;
        /**
         * Reused for every status text of this holder; setStatusText clears it before building.
         */
        private SpannableStringBuilder statusBuilder = new SpannableStringBuilder();

        public UploadItemViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
            initListeners();
        }

        private void initListeners() {
            // Created once per holder and tied to this holder's bar; bind fills in id and info
            // only for state 192.
            progressState = new UploadProgress();
            progressState.progressBar = progressBar;
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A holder that has never been bound has no record, so the tap is ignored.
                    if (uploadInfo == null) {
                        return;
                    }

                    if (songDialog == null) {
                        // The dialog is built once per holder; later taps only swap in the song
                        // now held in currentSong.
                        songDialog = new LocalSongDeleteDialog((Activity) contextRef.get(), currentSong, "") {
                            @Override
                            protected void confirmDelete() {
                                if (deleteCallback != null) {
                                    // 1008 is handed to the delete callback, which ignores it and
                                    // opens the upload dialog for this row's _id.
                                    deleteCallback.onSongDeleted(currentSong, 1008);
                                }
                            }
                        };
                        songDialog.setHideOption(true);
                        songDialog.setDeleteCallback(new LocalSongDeleteDialog.OnDeleteListener() {
                            @Override
                            public void onSongDeleted(Song currentSong, int i) {
                                UploadUtils.showDialog(contextRef.get(), uploadInfo._id);
                            }
                        });
                    } else {
                        songDialog.setSong(currentSong);
                    }
                    songDialog.show();
                }
            });
            retryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On a mobile connection the restart waits for a confirmation dialog that
                    // states the file size; any other network result restarts the upload at once.
                    if (ToolUtils.checkNetworkInfo(contextRef.get()).equals("mobile")) {
                        if (mobileDialog == null) {
                            mobileDialog = new LogoutDialog(contextRef.get());
                            mobileDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                                @Override
                                public void rightClick() {
                                    UploadUtils.restartUpload(uploadInfo._id);
                                }
                            });
                        }
                        mobileDialog.setTitle("当前正在使用移动网络，上传约消耗"
                                + UploadUtils.getSize(uploadInfo.file_size))
                                .show();
                    } else {
                        UploadUtils.restartUpload(uploadInfo._id);
                    }
                }
            });
        }

        private void bindViews(View itemView) {
            moreButton = (ImageView) itemView.findViewById(R.id.play_more);
            retryView = (TextView) itemView.findViewById(R.id.retry);
            playView = (LinearLayout) itemView.findViewById(R.id.play_view);
            nameView = (TextView) itemView.findViewById(R.id.play_name);
            userView = (TextView) itemView.findViewById(R.id.play_user);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
            lineView = itemView.findViewById(R.id.play_line);
        }

        @Override
        public void bind(int position) {
            // Looks up the record by the holder's adapter position, not by the position argument.
            uploadInfo = uploads.get(getAdapterPosition());
            currentSong = uploadInfo.toSimpleSong();
            moreButton.setTag(uploadInfo);
            nameView.setText(currentSong.getName());
            // Every optional control is reset first because holders are reused, and each status
            // branch then shows only what it needs.
            progressBar.setVisibility(View.GONE);
            retryView.setVisibility(View.GONE);
            moreButton.setVisibility(View.INVISIBLE);

            // The creation time is converted with getServierTime and shown as a distance from now
            // at the start of every status text.
            long creatTime = ToolUtils.getServierTime(currentSong.getCreatTime() + "");
            int status = currentSong.getStatus();
            switch (status) {
                // Status -4 offers the more button and the fixed label "不通过".
                case -4:
                    moreButton.setVisibility(View.VISIBLE);
                    setStatusText(userView, " " + DateUtil.twoDateDistance(contextRef.get(), creatTime, System.currentTimeMillis())
                            + "     ", "  不通过", false);
                    break;
                case -3:
                    // Status -3 shows the bar at the upload's current progress, and the upload
                    // state code then picks the label.
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(uploadInfo.state.progress);
                    retryView.setVisibility(View.GONE);
                    switch (uploadInfo.state.status) {
                        case 190:
                            setStatusText(userView, " " + DateUtil.twoDateDistance(contextRef.get(), creatTime, System.currentTimeMillis())
                                    + "     ", "  等待", false);
                            break;
                        case 192:
                            // This is the only state that makes the holder's UploadProgress the
                            // adapter's currentProgress.
                            progressState.id = uploadInfo._id;
                            progressState.info = uploadInfo;
                            currentProgress = progressState;
                            moreButton.setVisibility(View.INVISIBLE);
                            setStatusText(userView, " " + DateUtil.twoDateDistance(contextRef.get(), creatTime, System.currentTimeMillis())
                                    + "     ", "  上传中...", false);
                            break;
                        case 200:
                            moreButton.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            setStatusText(userView, " " + DateUtil.twoDateDistance(contextRef.get(), creatTime, System.currentTimeMillis())
                                    + "     ", "  审核中", false);
                            // The record leaves the backing list once its state is 200, while this
                            // row still shows the "审核中" label.
                            uploads.remove(uploadInfo);
                            break;
                        default:
                            // Any other upload state shows the retry text and the state's
                            // err_message in red.
                            retryView.setVisibility(View.VISIBLE);
                            moreButton.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            setStatusText(userView, " " + DateUtil.twoDateDistance(contextRef.get(), creatTime, System.currentTimeMillis())
                                    + "     ", "  " + uploadInfo.state.err_message, true);
                            break;
                    }
                    break;
                case 0:
                    moreButton.setVisibility(View.VISIBLE);
                    setStatusText(userView, " " + DateUtil.twoDateDistance(contextRef.get(), creatTime, System.currentTimeMillis())
                            + "     ", "  审核中", false);
                    break;
                default:
                    // The tag set to the UploadInfo earlier in bind is replaced by 0 for these
                    // statuses.
                    moreButton.setTag(0);
                    // Other statuses show the formatted play count; a count that getFormatNumber
                    // renders as 12 shows as " 12次".
                    setStatusText(userView, " " + DateUtil.twoDateDistance(contextRef.get(), creatTime, System.currentTimeMillis())
                                    + "     ",
                            String.format(" %s次", ToolUtils.getFormatNumber(currentSong.getPlayCount())),
                            false);
                    break;
            }
        }

        /**
         * Builds text1 followed by text2, coloring all of text2 #FF6767 when colorify is true, and
         * zeroes the view's padding each time.
         */
        private void setStatusText(TextView textView, String text1, String text2, boolean colorify) {
            statusBuilder.clear();
            textView.setPadding(0, 0, 0, 0);
            statusBuilder.append(text1);
            if (colorify) {
                SpannableString spannableString = new SpannableString(text2);
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF6767"));
                // INCLUSIVE_EXCLUSIVE extends the color to text inserted at the span's start but
                // not at its end.
                spannableString.setSpan(span, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                statusBuilder.append(spannableString);
            } else {
                statusBuilder.append(text2);
            }
            textView.setText(statusBuilder);
        }
    }

    public class AddViewHolder extends UploadViewHolder {
        public AddViewHolder(View itemView) {
            super(itemView);
            // Tapping the add row forwards to addClickListener when one is set.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addClickListener != null) {
                        addClickListener.onAddClick();
                    }
                }
            });
        }

        /**
         * The add row has fixed content, so there is nothing to bind.
         */
        @Override
        public void bind(int position) {

        }
    }
}
