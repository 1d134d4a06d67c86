/*
 * Connects the SDK's background-music panel to the app's songs. Picking a list item checks for the
 * song's local file: an existing file is applied at once, and otherwise SongSelectController runs.
 * Its accept callback leads to download through SongUrlFetcher and FileDownloader. applySongFile
 * then stores the play entity and audio path in SvEditSessionManager and posts an event. The
 * panel's select entry opens VideoSelectMusicianActivityFromSDK with request 50001, and the
 * function button opens the cutting screen with the session's current music; one loading dialog
 * shows every download.
 */
package com.dalvotix.client.vlog.kgsdk.music_select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svcommon.utils.ToastUtils2;
import com.zaltatro.svedit.backgroundmusic.ChangeMusicDelegate;
import com.zaltatro.svedit.backgroundmusic.SvChangMusicViewModel;
import com.zaltatro.svedit.backgroundmusic.adapter.BackgroundMusicAdapter;
import com.zaltatro.svedit.backgroundmusic.download.music.entity.BackgroundMusicPlayEntity;
import com.zaltatro.svedit.backgroundmusic.entity.BackgroundMusicEntity;
import com.zaltatro.svedit.backgroundmusic.entity.PlayEntity;
import com.zaltatro.svedit.event.TaggedMessage;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.ringtone.SongDownloadHelper;
import com.dalvotix.client.vlog.eidtvideo.view.EditVideoLoadingDialog;
import com.dalvotix.client.vlog.selectMusic.DownloadSongSuccess;
import com.dalvotix.client.vlog.selectMusic.SongSelectController;
import com.dalvotix.client.vlog.util.FileDownloader;
import com.dalvotix.client.vlog.util.LoadingDialogs;
import com.dalvotix.client.vlog.util.SongUrlFetcher;
import com.dalvotix.client.vlog.util.VlogPathManager;

import java.io.File;

public class SvChangeMusicDelegate extends ChangeMusicDelegate implements SongSelectController.SelectCallback {
    /**
     * Created on the first selection whose file is missing, then reused with only its song
     * replaced.
     */
    private SongSelectController songSelectController;

    public SvChangeMusicDelegate(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected Class<? extends SvChangMusicViewModel> getViewModelClass() {
        // Plugs in the view model that loads the app's song list.
        return SvChangMusicViewModelIn5sing.class;
    }


    @Override
    protected void createAdapter(FragmentActivity activity) {
        adapter = new BackgroundMusicAdapter(activity) {

            @Override
            protected void openMusicSelect() {
                Intent intent = new Intent();
                // Starting from the host activity sends the result to its onActivityResult, where
                // KG5singSvEditActivity checks the same code 50001.
                intent.setClass(SvChangeMusicDelegate.this.activity, VideoSelectMusicianActivityFromSDK.class);
                SvChangeMusicDelegate.this.activity.startActivityForResult(intent, 50001);
            }

            @Override
            protected void removeExisting(BackgroundMusicEntity data) {
                BackgroundMusicEntity remove = null;
                // An entry matches when both audio_id and song_type are equal. Null entries are
                // skipped, and only the first match is removed.
                for (int i = 0; i < musicList.size(); i++) {
                    BackgroundMusicEntity musicEntity = musicList.get(i);
                    if (musicEntity != null && musicEntity.audio != null && musicEntity.audio.audio_id == data.audio.audio_id&&TextUtils.equals(musicEntity.audio.song_type,data.audio.song_type)) {
                        remove = musicEntity;
                        break;
                    }
                }
                if (remove != null) {
                    musicList.remove(remove);
                }
            }
        };
    }

    @Override
    protected void onMusicSelected(BackgroundMusicEntity data, int position) {
        KGSvLog.d("SvChangeMusicDelegate", "onSelected->pos=" + position + " authorName=" + ((data == null || data.audio == null) ? "" : data.audio.author_name));
        // If the conversion yields null, the selection does nothing.
        Song song = Song.fromComMusicianEntity(data);
        if (song != null) {
            String filePath = VlogPathManager.getInstance().getSongFilePath(song);
            song.setFilePath(filePath);
            // An existing local file is applied directly, without going through the controller.
            if (new File(filePath).exists()) {
                applySongFile(song);
            } else {
                if(songSelectController==null) {
                    songSelectController = new SongSelectController(activity, song);
                    songSelectController.setCallback(this);
                }
                songSelectController.setSong(song);
                songSelectController.startSubmit();
            }
        }
    }

    @Override
    protected void onMusicFuncClick(BackgroundMusicEntity data, int position) {
        // The lyric path is cleared on every tap, even when the method then stops at the toast.
        SvEditSessionManager.getInstance().setLyricPath(null);
        // With no audio path stored yet, for example while a download is still running, the cutter
        // is not opened.
        if (TextUtils.isEmpty(SvEditSessionManager.getInstance().getBackgroundAudioPath())) {
            ToastUtils2.showShortToast(activity, "歌曲下载中请稍候");
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, SvCutMusicActivityIn5sing.class);
        Bundle bundle = new Bundle();
        // The cutter receives the session's current play entity and audio path, with "from" set to
        // "edit".
        bundle.putParcelable("music_data", SvEditSessionManager.getInstance().getBackgroundMusicPlayEntity());
        bundle.putString("music_path", SvEditSessionManager.getInstance().getBackgroundAudioPath());
        bundle.putString("from","edit");
        intent.putExtra("data", bundle);
        activity.startActivity(intent);
    }

    @Override
    public void onSongAccepted(Song selectSong) {
        // The accepted song's path is recomputed and set on it, then the song is applied or
        // downloaded to that path.
        String songfilePath = VlogPathManager.getInstance().getSongFilePath(selectSong);
        KGLog.d("配乐111","歌曲地址:"+songfilePath);
        selectSong.setFilePath(songfilePath);
        playDownloadedSong(selectSong,songfilePath);
    }

    @Override
    public void onSongRejected(Song song) {
        // Restores the highlight to the session's current music by selecting its matching row, or
        // -1 when it is not listed or no entity is set. If an entity exists but its kadian is
        // null, the selection is left unchanged.
        BackgroundMusicPlayEntity backgroundMusicPlayEntity = SvEditSessionManager.getInstance().getBackgroundMusicPlayEntity();
        if (backgroundMusicPlayEntity != null) {
            BackgroundMusicEntity kadian = backgroundMusicPlayEntity.kadian;
            if (kadian != null) {
                for (int i = 0; i < adapter.getMusicList().size(); i++) {
                    BackgroundMusicEntity backgroundMusicEntity = adapter.getMusicList().get(i);
                    if (kadian.audio != null && backgroundMusicEntity.audio != null && kadian.audio.audio_id == backgroundMusicEntity.audio.audio_id
                            && TextUtils.equals(kadian.audio.song_type, backgroundMusicEntity.audio.song_type)) {
                        adapter.selectPosition(i);
                        return;
                    }
                }
                adapter.selectPosition(-1);
            }
        } else {
            adapter.selectPosition(-1);
        }
    }


    /**
     * Also called from onEventMainThread. An existing file is applied; otherwise it is downloaded
     * to songfilePath.
     */
    public void playDownloadedSong(Song song,String songfilePath) {
        if (new File(songfilePath).exists()) {
            applySongFile(song);
        } else {
            // 下载音乐
            downloadSong(activity, song,songfilePath);
        }
    }

    private void applySongFile(Song song) {
        // The path is recomputed from the song rather than taken from a caller, so it must match
        // where the download was written.
        String songfilePath = VlogPathManager.getInstance().getSongFilePath(song);
        BackgroundMusicPlayEntity entity = new BackgroundMusicPlayEntity();
        PlayEntity playEntity = new PlayEntity();
        entity.kadian = song.toComMusicianEntity();
        entity.play = playEntity;
        SvEditSessionManager.getInstance().setBackgroundMusicPlayEntity(entity);
        SvEditSessionManager.getInstance().setBackgroundAudioPath(songfilePath);
        // Posting after both session values are set lets listeners read the new music from the
        // session.
        SvEnvInnerManager.getInstance().eventBusPost(new TaggedMessage((short) 50));
        dismissLoadingDialog();
        dismissLoadingDialog();
    }

    /**
     * A single dialog is reused across downloads; showLoadingDialog creates it on first use.
     */
    private EditVideoLoadingDialog loadingDialog;
    /**
     * Works in two steps, fetching the URL and then downloading to filePath. Each failure path
     * dismisses the dialog.
     */
    private void downloadSong(final Context context, final Song song,String filePath) {
        showLoadingDialog(context);
        SongUrlFetcher.fetchSongUrl(song.getId(), song.getType(), new SongUrlFetcher.SongUrlCallback() {
            @Override
            public void onSuccess(String downloadUrl) {
                new FileDownloader(filePath, downloadUrl, new FileDownloader.DownloadListener2() {
                    @Override
                    public void onProgress(int progress) {
                        // Progress is only pushed while the dialog is showing, so a dismissed
                        // dialog stays closed.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.setProgress(progress);
                        }
                    }

                    @Override
                    public void onComplete(String songPath) {
                        KGLog.d("配乐111","下载成功地址:"+songPath);
                        KGLog.d("配乐111","下载成功后song:"+song.getName());
                        // applySongFile dismisses the dialog; the file is then registered with the
                        // app's downloads.
                        applySongFile(song);
                        SongDownloadHelper.addLocalFileToDownloads(MyApplication.getContext(), song,songPath,downloadUrl);
                    }

                    @Override
                    public void onFailure2() {
                        // A download failure only shows a toast and closes the dialog. A URL
                        // failure also calls onSongRejected to restore the list highlight.
                        ToastUtils.show(context, "下载歌曲失败,请稍后重试!");
                        dismissLoadingDialog();
                    }
                }).start();
            }

            @Override
            public void onFailure(String errorMsg) {
                // If the error message is empty, a generic message is shown instead.
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.show(context, errorMsg);
                } else {
                    ToastUtils.show(context, "未找到下载信息");
                }
                dismissLoadingDialog();
                onSongRejected(song);
            }
        });
    }

    private void showLoadingDialog(Context context) {
        if (loadingDialog == null) {
            // The context must be an Activity for this cast. The dialog can be cancelled with Back
            // but not by touching outside it.
            loadingDialog = LoadingDialogs.show((Activity) context, "配乐下载中");
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(true);
        }
        // If the dialog is already showing, it is dismissed and shown again with progress reset to
        // 0, so each download starts from zero.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog.setProgress(0);
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Event-bus handler for a finished download; an event without a song is ignored. getFilePath()
     * must be non-null, since new File(null) throws.
     */
    public void onEventMainThread(DownloadSongSuccess downloadSongSuccess) {
        Song song = downloadSongSuccess.getSong();
        if (song==null) {
            return;
        }
        playDownloadedSong(song,song.getFilePath());
    }
}
