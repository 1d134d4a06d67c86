/*
 * Supplies lyrics to the SDK's music-cutting screen. loadLyric4 first looks for a cached .lrc file
 * in the app's LRC storage folder. If no usable file is found, it fetches the song's details on an
 * IO thread, then formats the dynamic words as LRC on the main thread. It writes them to disk and
 * publishes the file path through getLyric(). saveLyricFile writes through a temporary file and
 * keeps the result only when it passes the line-count check, while getLyricPath throws away empty
 * cached files.
 */
package com.dalvotix.client.vlog.kgsdk.music_select;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricInfo;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.svcommon.utils.FileUtils2;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svcommon.utils.StorageDirs;
import com.zaltatro.svedit.backgroundmusic.cutmusic.viewmodel.CutMusicViewModel;
import com.zaltatro.svedit.backgroundmusic.entity.AudioEntity;
import com.zaltatro.svedit.backgroundmusic.entity.BackgroundMusicEntity;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.play.lockscreen.loader.LyricLoadTask;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;

import rx.functions.Action1;
import rx.Observable;
import rx.Subscriber;

public class CutMusicViewModelIn5sing extends CutMusicViewModel {

    @Override
    public void loadLyric4(BackgroundMusicEntity item) {
        if (item == null) {
            return;
        }
        AudioEntity audioEntity = item.audio;
        if (audioEntity == null) {
            return;
        }
        Context context = SvEnvInnerManager.getInstance().getContext();
        // The cache key joins song_type and audio_id with an underscore; for example, song_type
        // "A" and audio_id 42 look for "A_42.lrc".
        String lyricPath = getLyricPath(context, audioEntity.song_type + "_" + audioEntity.audio_id);
        // A non-null path always points to a non-empty file, so the server request is skipped.
        if (!TextUtils.isEmpty(lyricPath)) {
            //已存在
            getLyric().setValue(lyricPath);
            return;
        }

        loadLyricFromServer(audioEntity);
    }


    private void loadLyricFromServer(AudioEntity audioEntity) {
        // If the request throws, the exception is printed and nothing is emitted, so getLyric()
        // keeps its previous value.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    String originalJson = SongParser.requestSongDetail(audioEntity.audio_id + "", audioEntity.song_type);
                    subscriber.onNext(originalJson);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String originalJson) {
                // An empty response, or a song without dynamic words, leaves the lyric unset.
                if (!TextUtils.isEmpty(originalJson)) {
                    try {
                        Song song = SongParser.parseSongJson(originalJson);
                        if (!TextUtils.isEmpty(song.getDynamicWords())) {
                            String formantStr = LyricLoadTask.formatLrc(song.getDynamicWords());
                            // saveLyricFile returns null when the text fails validation, so only a
                            // path to a kept file reaches getLyric().
                            String str = saveLyricFile(formantStr, song.getKey());
                            if (str != null) {
                                getLyric().setValue(str);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Writes result as bytes in the platform default charset to key + ".lrc.temp" and renames that
     * to key + ".lrc". It then parses the file, returning its absolute path, or null after
     * deleting both files.
     */
    public String saveLyricFile(String result, String key) throws IOException {
        byte[] data = result.getBytes();
        File file = new File(getLyricDir(SvEnvInnerManager.getInstance().getContext()), key + ".lrc");
        String lyricPath = file.getAbsolutePath();
        File tmpFile = new File(lyricPath + ".temp");
        // A leftover temp file from an earlier attempt is removed so the write starts from empty.
        if (tmpFile.exists()) {
            tmpFile.delete();
        }
        boolean save = FileUtils2.writeFile(tmpFile.getAbsolutePath(), data);
        if (save) {
            tmpFile.renameTo(file);
            // keep the file only if it parses into more than one lyric line
            LyricInfo lyricInfo = LyricManager.getInstance().loadLyric(lyricPath);
            // When loadLyric returns null, save stays true and the file is kept without the line
            // check.
            if (lyricInfo != null) {
                LyricData lyricData = lyricInfo.lyricData;
                // For example, a file that parses into a single line gives length 1, so save
                // becomes false and the file is deleted.
                save = lyricData != null && lyricData.getWords() != null && lyricData.getWords().length > 1;
            }
        }
        if (save) {
            KGSvLog.d("CutMusicViewModelIn5sing",
                    String.format("save krc file successful,song name:%s,file:%s", key, lyricPath));
        } else {
            // Deleting both files keeps getLyricPath from later finding a rejected or partial
            // file.
            tmpFile.delete();
            file.delete();
            lyricPath = null;
        }
        return lyricPath;
    }

    /**
     * Creates the folder on demand so both writes and lookups have a directory.
     */
    private File getLyricDir(Context context) {
        File dir = StorageDirs.getStorageFile(context, "LRC");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Returns null for an empty key or a missing file. A zero-length file is deleted and treated
     * as missing, so an empty write is not reused.
     */
    public String getLyricPath(Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        File dir = getLyricDir(context);
        File file = new File(dir, key + ".lrc");
        String lyricPath = null;
        if (file.exists()) {
            if (file.length() > 0) {
                lyricPath = file.getAbsolutePath();
            } else {
                file.delete();
            }
        }
        return lyricPath;
    }

}
