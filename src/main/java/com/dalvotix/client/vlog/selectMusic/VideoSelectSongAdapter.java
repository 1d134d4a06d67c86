/*
 * Lists songs for picking video music: tapping a row toggles playback through the shared
 * PlayerController, and the use button gets the song onto local storage. Each view holder keeps
 * its own SongSelectController and serves as its callback. When onSongAccepted runs, the holder
 * either reports success at once if the file already exists, or asks SongUrlFetcher for a URL and
 * FileDownloader for the file. One progress dialog, held by the adapter and shared by all rows, is
 * shown during a download and dismissed on success or on any failure. Success is announced by
 * posting DownloadSongSuccess on the event bus.
 */
package com.dalvotix.client.vlog.selectMusic;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.ringtone.SongDownloadHelper;
import com.dalvotix.client.vlog.eidtvideo.view.EditVideoLoadingDialog;
import com.dalvotix.client.vlog.util.FileDownloader;
import com.dalvotix.client.vlog.util.LoadingDialogs;
import com.dalvotix.client.vlog.util.SongUrlFetcher;
import com.dalvotix.client.vlog.util.VlogPathManager;
import com.dalvotix.client.widget.BoldTextView;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

public class VideoSelectSongAdapter extends TempletRecyclerViewAdapter3 {
    private EditVideoLoadingDialog progressDialog;
    /**
     * Set to a row's song whenever a bound row matches the player's queued song.
     */
    private Song playingSong;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createHolder(viewGroup, type);
    }

    public VideoSelectSongAdapter(PathInfo pathInfo, ArrayList datasource) {
        super(pathInfo, datasource);
    }

    public TempletBaseVH2 createHolder(ViewGroup viewGroup, int viewType) {
        // Passes this adapter as the holder's PathInfo.
        return new SongViewHolder(inflate2(R.layout.item_selet_song, viewGroup, false), this);
    }

    private class SongViewHolder extends TempletBaseVH2<Song> implements SongSelectController.SelectCallback {
        private BoldTextView songNameView;
        private TextView userNameView;
        private TextView useButton;
        private ImageView playIcon;
        private ProgressBar progressBar;
        private SongSelectController songDownloader;

        public SongViewHolder(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View itemView) {
            songNameView = itemView.findViewById(R.id.txt_song_name);
            userNameView = itemView.findViewById(R.id.txt_name);
            useButton = itemView.findViewById(R.id.tv_to_use);
            playIcon = itemView.findViewById(R.id.play_icon);
            progressBar = itemView.findViewById(R.id.progressbar);

            // Tints the bar with the c8 skin colour, the same colour the current song's texts use;
            // a bar without a progress drawable is left untinted.
            Drawable drawable = progressBar.getProgressDrawable();
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(
                        SkinManager.getInstance().getInteger(R.color.b_color_c8),
                        PorterDuff.Mode.SRC_ATOP));
            }
        }

        @Override
        protected void setupListeners() {
            useButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                }
            });

            // Tapping the row toggles playback of the song bound at the time of the tap.
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    togglePlayback(data);
                }
            });

            // The controller is made once per holder and then reused; setSong points it at the
            // currently bound song, because recycled holders show different songs over time.
            useButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (data == null) return;
                    if (songDownloader == null) {
                        songDownloader = new SongSelectController((Activity)getContext(), data);
                        songDownloader.setCallback(SongViewHolder.this);
                    }
                    KGLog.d("配乐111", "选择了歌曲:" + data.getName());

                    songDownloader.setSong(data);
                    songDownloader.startSubmit();
                }
            });
        }

        @Override
        protected void bindView(int pos) {
            songNameView.setText(data.getName());
            if (data.getUser() != null) {
                userNameView.setText(data.getUser().getName());
            }
            updateItemState(data);
        }

        /**
         * For the queued song: playing leads to pause, paused leads to resume, and any other state
         * adds it again with notify. A different song is always added with notify.
         */
        private void togglePlayback(Song song) {
            if (song == null) return;

            Song queuedSong = PlayerController.getQueuedSong();
            boolean isCurrentSong = queuedSong != null && queuedSong.equals(song);

            if (isCurrentSong) {
                if (PlayerController.isPlaying()) {
                    PlayerController.pause();
                } else if (PlayerController.isPaused()) {
                    PlayerController.playCurrent();
                } else {
                    PlayerController.addSongWithNotify(song);
                }
            } else {
                PlayerController.addSongWithNotify(song);
            }
        }

        /**
         * Highlights the row only when the player's queued song equals this one: the icon shows
         * pause while playing, the texts use c8, and the use button appears. All other rows get
         * the play icon, t4 and c19 text, and a hidden use button.
         */
        private void updateItemState(Song song) {
            Song queuedSong = PlayerController.getQueuedSong();
            boolean isCurrentSong = queuedSong != null && queuedSong.equals(song);

            // 更新播放图标和文字颜色
            if (isCurrentSong) {
                playingSong = song;
                if (PlayerController.isPlaying()) {
                    playIcon.setImageResource(R.drawable.pause_green_6990);
                } else {
                    playIcon.setImageResource(R.drawable.play_oval_6990);
                }
                songNameView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                userNameView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                useButton.setVisibility(View.VISIBLE);
            } else {
                playIcon.setImageResource(R.drawable.play_oval_6990);
                songNameView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t4));
                userNameView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c19));
                useButton.setVisibility(View.GONE);
            }

            // 更新播放或加载进度
            if (isCurrentSong && (PlayerFacade.getPlayMode() == 3)) {
                playIcon.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                playIcon.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onSongAccepted(Song song) {
            // A callback for a song that no longer matches the bound data stops here with a toast
            // and closes any showing dialog.
            if (!data.equals(song)) {
                ToastUtils.show(getContext(), "歌曲准备中,请稍后再试");
                dismissProgressDialog();
                return;
            }
            // 生成保存路径
            KGLog.d("配乐111", "下载成功歌曲:" + song.getName());
            KGLog.d("配乐111", "当前歌曲:" + data.getName());
            // The path is stored on the song before either branch, so the posted success event
            // carries the local path in both the existing-file case and the download case.
            String savePath = VlogPathManager.getInstance().getSongFilePath(data);

            KGLog.d("配乐111", "歌曲地址:" +savePath);
            data.setFilePath(savePath);
            if (new File(savePath).exists()) {
                onDownloadSuccess(data);
            } else {
                downloadSong(getContext(), data, savePath);
            }
        }

        @Override
        public void onSongRejected(Song song) {

        }
    }

    /**
     * Runs two async steps: it fetches the URL by song id and type, then downloads that URL to
     * savePath. Progress updates the dialog only while it is showing. Completion posts success
     * before adding the file to the downloads list. A failure in either step shows a toast and
     * closes the dialog.
     */
    private void downloadSong(Context context, Song song, String savePath) {
        showProgressDialog(context);
        SongUrlFetcher.fetchSongUrl(song.getId(), song.getType(), new SongUrlFetcher.SongUrlCallback() {
            @Override
            public void onSuccess(String fileUrl) {
                FileDownloader downloader = new FileDownloader(savePath, fileUrl, new FileDownloader.DownloadListener2() {
                    @Override
                    public void onProgress(int percentage) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.setProgress(percentage);
                        }
                    }

                    @Override
                    public void onComplete(String filePath) {
                        KGLog.d("配乐111", "下载成功地址:" + filePath);
                        KGLog.d("配乐111", "下载成功后song:" + song.getName());
                        onDownloadSuccess(song);
                        SongDownloadHelper.addLocalFileToDownloads(MyApplication.getContext(), song,filePath,fileUrl);
                    }

                    @Override
                    public void onFailure2() {
                        ToastUtils.show(context, "下载歌曲失败,请稍后重试!");
                        dismissProgressDialog();
                    }
                });
                downloader.start();
            }

            @Override
            public void onFailure(String errorMessage) {
                // An empty error message falls back to a fixed toast text.
                if (!TextUtils.isEmpty(errorMessage)) {
                    ToastUtils.show(context, errorMessage);
                } else {
                    ToastUtils.show(context, "未找到下载信息");
                }
                dismissProgressDialog();
            }
        });
    }

    /**
     * 处理下载成功逻辑
     */
    private void onDownloadSuccess(Song song) {
        // VideoSelectMusicianActivity finishes when it gets this event; the song passed here
        // carries the filePath set in onSongAccepted.
        EventBus.getDefault().post(new DownloadSongSuccess(song));
        dismissProgressDialog();
    }

    /**
     * The dialog is made once, from the context cast to Activity, and reused for later downloads.
     * A showing dialog is dismissed and shown again, so every download starts at 0%.
     */
    private void showProgressDialog(Context context) {
        if (progressDialog == null) {
            progressDialog = LoadingDialogs.show((Activity) context, "配乐下载中");
            progressDialog.setCanceledOnTouchOutside(false);
            // Back can cancel the dialog, but a touch outside it cannot.
            progressDialog.setCancelable(true);
        }

        // 确保弹窗是新的
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog.setProgress(0);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        // Checks for null as well as isShowing, because failures can arrive before any dialog was
        // ever created.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
