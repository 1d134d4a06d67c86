/*
 * Downloads background music audio. downloadAudio reports a play to the server and turns the
 * response into a play URL and a file key. It hands these to downloadFile, which either replays a
 * finished cached file or starts a download through the shared DownloadFileManager. The private
 * listener, attached by register, routes each status change to the DownloadCallback stored under
 * the file key. One download is tracked at a time through currentKey (the URL) and currentFileKey;
 * starting a different URL discards an unfinished previous one.
 */
package com.zaltatro.svedit.backgroundmusic.download.music;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.shortvideo.media.utils.MD5Utils;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svcommon.utils.StorageDirs;
import com.zaltatro.svedit.backgroundmusic.download.entity.DownloadItem;
import com.zaltatro.svedit.backgroundmusic.download.filemanager.DownloadFileManager;
import com.zaltatro.svedit.backgroundmusic.download.music.entity.AudioBeatEntity;
import com.zaltatro.svedit.backgroundmusic.download.music.entity.BackgroundMusicPlayEntity;
import com.zaltatro.svedit.backgroundmusic.entity.AudioEntity;
import com.zaltatro.svedit.backgroundmusic.entity.BackgroundMusicEntity;
import com.zaltatro.svedit.backgroundmusic.entity.PlayEntity;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.LinkedBlockingQueue;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;

public class BackgroundMusicDownloader {

    private boolean paused = false;
    private boolean cancelled = false;
    private boolean finished = false;
    /**
     * URL of the download in progress, or empty. The listener clears it on error, completion or
     * failure, so a later downloadFile does not try to discard that download.
     */
    private String currentKey;
    /**
     * File key paired with currentKey; discardItem uses it instead of hashing the URL when it is
     * asked about the current download.
     */
    private String currentFileKey = "";

    /**
     * Routes each status change to the callback stored under the item's key.
     */
    private DownloadFileManager.DownloadListener2 listener = new DownloadFileManager.DownloadListener2() {
        @Override
        public void onEvent(String key) {

        }

        @Override
        public void onStatusChanged(DownloadItem item) {
            if (item == null){
                return;
            }
            DownloadCallback callback = callbacks.get(item.getKey());
            KGSvLog.d("Status : = " + item.getStatus());
            switch (item.getStatus()){
                // waiting
                case 2:

                    if(callback != null){
                        callback.onWaiting(item.getKey());
                    }
                    break;
                // downloading
                case 5:
                    if(callback != null){
                        // Float division of byte counts: 512 of 2048 bytes gives 0.25 * 100 = 25.
                        // The cast truncates, so 2047 of 2048 reports 99.
                        callback.onProgress(item.getKey(), (int) ((item.getDownloadedSize() * 1.0f / item.getTotalSize()* 1.0f) * 100));
                    }
                    break;
                // error
                case 3:
                    // Terminal states clear currentKey and then remove the callback, so any later
                    // event for this key finds no callback.
                    currentKey = "";
                    if (callback != null){
                        callback.onError(item.getKey());
                    }
                    callbacks.remove(item.getKey());
                    break;
                // completed
                case 1:
                    currentKey = "";
                    if (callback != null){
                        callback.onFinished(item.getKey(), item.getFilePath());
                    }
                    callbacks.remove(item.getKey());
                    break;
                // failed
                case 4:
                    currentKey = "";
                    if (callback != null){
                        callback.onFailed(item.getKey(), item.getErrorCode());
                    }
                    callbacks.remove(item.getKey());
                    break;
                    default:
                        break;
            }

        }
    };

    /**
     * Base callback whose hooks do nothing, so callers override only what they need. downloadAudio
     * sets playEntity before the download starts, and onFinished forwards it to onFileReady; it
     * stays null if setPlayEntity is never called.
     */
    public static class DownloadCallback{
        protected BackgroundMusicPlayEntity playEntity;


        public void onAttach(Context context){

        }

        public void onWaiting(String key){

        }

        public void onProgress(String key, int progress){

        }

        public void onFinished(String key, String filePath){
            onFileReady(key, playEntity, filePath);
        }

        public void onError(String key){

        }

        public void onFileReady(String key, BackgroundMusicPlayEntity entity, String filePath){

        }
        public void onFailed(String key, int reason){

        }

        public void onStart(){

        }

        public void setPlayEntity(BackgroundMusicPlayEntity entity){
            this.playEntity = entity;
        }

    }

    /**
     * Keyed by file key, not URL. downloadFile adds entries; terminal status, discardItem and
     * clear remove them.
     */
    private ConcurrentMap<String, DownloadCallback> callbacks = new ConcurrentHashMap<>();
    private DownloadFileManager fileManager = DownloadFileManager.getInstance(SvEnvInnerManager.getInstance().getContext());
    private Queue<String> pendingKeys = new LinkedBlockingQueue<>();

    /**
     * First URL of the play entity, or an empty string when the entity, its URL array or its first
     * element is null or empty. Later URLs are never tried.
     */
    public static String getPlayUrl(PlayEntity play){
        if (play != null && play.url != null && play.url.length > 0 && !TextUtils.isEmpty(play.url[0])){
            return play.url[0];
        }
        return "";
    }

    /**
     * If a completed file already exists under key, the callback gets onWaiting and then
     * onFinished at once and nothing is downloaded. Otherwise this URL becomes the current
     * download, and its callback is stored before download starts so that the first status event
     * can find it.
     */
    private void downloadFile(String url, String key, DownloadCallback callback){
        // A different URL replaces the tracked download; the previous one is cancelled if it is
        // unfinished.
        if (!TextUtils.equals(url, currentKey)){
            discardItem(currentKey);
            currentKey = "";
        }
        DownloadItem item = getCompletedItem(key);
            KGSvLog.d(" downloadAudioFile item " + item);
            if (item != null){
                if (callback != null) {
                    KGSvLog.d(" downloadAudioFile  onComplete item " + item);
                    callback.onWaiting(item.getKey());
                    callback.onFinished(item.getKey(), item.getFilePath());
                }

            }else {
                currentKey = url;
                currentFileKey = key;
                if (callback != null) {
                    callbacks.put(key, callback);
                }
                String localUrl = StorageDirs.getSongFile(SvEnvInnerManager.getInstance().getContext()).getAbsolutePath();
                fileManager.download(url,  key, localUrl, 3);
            }

    }

    /**
     * Returns the stored item only when its status is 1, it has a file path, and that path is an
     * existing regular file. Otherwise it returns null, which makes downloadFile fetch the file
     * again.
     */
    public DownloadItem getCompletedItem(String filepath){
        DownloadItem item = fileManager.getItem(filepath);
        if( item != null && !TextUtils.isEmpty(item.getFilePath())
                && item.getStatus() == 1){
            if (isValidFile(item.getFilePath())) {
                return item;
            }
        }

        return null;
    }

    /**
     * An empty path gives false. A path that is missing or is not a regular file is passed to
     * delete before false is returned.
     */
    public static boolean isValidFile(String filePath){
        if (TextUtils.isEmpty(filePath)){
            return false;
        }
        File file = new File(filePath);
        if (!file.exists() || !file.isFile()){
            file.delete();
            return false;
        }
        return true;
    }

    /**
     * The listener is added only here. Without this call no status events reach the callbacks, and
     * only the cached-file path of downloadFile reports back.
     */
    public void register(){
        fileManager.addListener(listener);
    }

    /**
     * MD5 of the URL, or empty for an empty URL; discardItem uses it to look up downloads other
     * than the current one.
     */
    private String toFileKey(String url){
        if (!TextUtils.isEmpty(url)){
            return MD5Utils.getMd5(url);
        }
        return "";
    }

    /**
     * The play report runs on the IO scheduler and its result is reduced to the play data on the
     * main thread. The next map reports failures or picks the URL and hash, and downloadFile then
     * runs back on the IO scheduler. The subscription is not kept.
     */
    public void downloadAudio(Context context, final BackgroundMusicEntity entity, final DownloadCallback callback){

        if (callback != null){
            callback.onAttach(context);
        }

        final AudioEntity audioEntity = entity.audio;
        PlayRecordApi request = new PlayRecordApi();
        final Observable<AudioBeatEntity> aCall = request.reportPlay(audioEntity.albumAudioId, audioEntity.hash, String.valueOf(audioEntity.audio_id), "1");
        final Observable<BackgroundMusicPlayEntity> dCall = aCall.subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .map(new Func1<AudioBeatEntity, BackgroundMusicPlayEntity>() {
                    @Override
                    public BackgroundMusicPlayEntity call(AudioBeatEntity audioBeatEntity) {
                        // Only code 0 with non-null data is usable. Anything else becomes null,
                        // which the next step reports as failure -101.
                        if (audioBeatEntity == null || audioBeatEntity.code != 0 || audioBeatEntity.data == null){
                            return null;
                        }
                        return audioBeatEntity.data;
                    }
                });

        dCall.map(new Func1<BackgroundMusicPlayEntity, Pair<String, String>>() {
            @Override
            public Pair<String, String> call(BackgroundMusicPlayEntity entity) {
                // This runs on the main thread because of the earlier observeOn. Missing data is
                // reported as -101 and a missing URL as -100, both with an empty key. On success,
                // onStart and setPlayEntity run before the download, and the audio hash becomes
                // the file key.
                if (entity == null){
                    if (callback != null){
                        callback.onFailed("", -101);
                    }
                }else {
                    if (callback != null){
                        callback.onStart();
                        callback.setPlayEntity(entity);
                    }
                    String url = getPlayUrl(entity.play);
                    if (!TextUtils.isEmpty(url)){
                        return new Pair<>(url, entity.kadian.audio.hash);
                    }else {
                        if (callback != null){
                            callback.onFailed("", -100);
                        }
                    }
                }
                return null;
            }
        })
                .observeOn(rx.schedulers.Schedulers.io())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        Pair<String, String> pair = (Pair<String, String>) o;
                        // A null pair means a failure was already reported in the map step, so
                        // nothing is downloaded.
                        if (pair != null){
                            downloadFile(pair.first, pair.second, callback);
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        // Errors are logged and reported to the callback as failure -101.
                        Throwable throwable = (Throwable) o;
                        throwable.printStackTrace();
                        KGSvLog.e("DownloadAudioImpl", "call: msg=" + throwable.getMessage());
                        if (callback != null){
                            callback.onFailed("", -101);
                        }
                    }
                });

    }

    /**
     * Only unfinished items (status other than 1) are cancelled by URL and lose their callback.
     * Completed files stay, so downloadFile can reuse them.
     */
    private void discardItem(String url){
        if (TextUtils.isEmpty(url)){
            return;
        }
        String key = TextUtils.equals(url, currentKey) ? currentFileKey : toFileKey(url);

        DownloadItem item = fileManager.getItem(key);
        if (item != null && item.getStatus() != 1){
            fileManager.cancel(url);
            callbacks.remove(key);
        }

    }

    /**
     * Discards the current download and every queued key, then drops all callbacks, so later
     * status events, completions included, reach no caller.
     */
    public void clear(){
        if (!TextUtils.isEmpty(currentKey)){
            discardItem(currentKey);
        }
        while (!pendingKeys.isEmpty()){
            discardItem(pendingKeys.poll());
        }
        callbacks.clear();
    }

}
