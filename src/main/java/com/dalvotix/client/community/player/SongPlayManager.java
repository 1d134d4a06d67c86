/*
 * Relays playback events from PlaybackNotifier to registered SongPlayListener objects. The
 * singleton subscribes itself as an observer when first created. update() maps each known string
 * action to a notify method and hands SongToggle events to an empty hook. Each notify method reads
 * the current song from PlayerController at call time and passes its key and post id to every
 * listener; when there is no current song, nothing is sent. Listener bookkeeping mirrors
 * RecordPlayManager: keys are notified, a repeated caller is ignored, and releaseOthers keeps only
 * one listener.
 */
package com.dalvotix.client.community.player;

import com.zaltatro.android.player.PlaybackNotifier;
import com.zaltatro.android.player.PlayerObserver;
import com.zaltatro.android.player.SongObservable;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.player.manager.entity.SongToggle;
import com.dalvotix.client.model.Song;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 歌曲播放事件管理器，将播放器状态转发给监听器
 */
public class SongPlayManager implements PlayerObserver {
    private final String tag = "SongPlayManager";
    /**
     * The holder defers creation, and with it the PlaybackNotifier registration, until the first
     * getInstance() call.
     */
    private static class SingletonHolder {
        static final SongPlayManager INSTANCE = new SongPlayManager();
    }
    public static SongPlayManager getInstance() {
        return SingletonHolder.INSTANCE;
    }
    private SongPlayManager() {
        // This is the only place the observer is registered, and it runs once with the single
        // instance.
        PlaybackNotifier.getInstance().addObserver(this);
    }

    // 监听器
    public interface SongPlayListener {
        void onPrepared(String url, int type);//准备完成
        void onPlaybackStart(String url, int type);//播放开始
        void onPlaybackPaused(String url, int type);//播放暂停
        boolean onPlaybackStopped(String url, int type);//播放停止
        boolean onBuffering(String url, int type);//播放缓冲
        boolean onPlaybackError(String url, int type);//播放错误
        void onPlaybackEnd(String url, int type);//播放结束
        void onReleased();
    }

    private boolean paused = false;
    private boolean stopped = false;



    /**
     * Keys receive the notifications; the value from addListener is stored but not read by the
     * loops here. ConcurrentHashMap rejects null keys and values and allows removal while
     * iterating.
     */
    private ConcurrentHashMap<SongPlayListener, SongPlayListener> listeners = new ConcurrentHashMap<SongPlayListener, SongPlayListener>();
    /**
     * 添加事件监听器
     * @param caller监听器实例对象
     * @param listener监听器
     */
    public void addListener(SongPlayListener caller,
                            SongPlayListener listener) {
        synchronized (this) {
            // An existing caller keeps its first entry, and repeat adds are ignored.
            if (listeners != null && !listeners.containsKey(caller)) {
                listeners.put(caller, listener);
            }
        }
    }
    /**
     * 移除事件监听器
     * @param observer监听器实例
     */
    public void removeListener(SongPlayListener observer) {
        synchronized (this) {
            if (listeners != null) {
                listeners.remove(observer);
            }
        }
    }
    /**
     * 释放除当前监听器以外的监听器
     * @param observer需要忽略的监听器
     */
    public void releaseOthers(SongPlayListener observer) {
        synchronized (this) {
            if (listeners != null) {
                for (SongPlayListener l : listeners.keySet()) {
                    if (l != null
                            && !l.equals(observer)) {
                        // Each other listener hears onReleased before it is removed, whereas
                        // RecordPlayManager sends onStopped at this point.
                        l.onReleased();
                        // 将其移除
                        removeListener(l);
                    }
                }
            }
        }
    }

    public void notifyPlaybackEnd(){
        if (listeners != null) {
            // The song is read when the event arrives, so listeners get whatever PlayerController
            // reports as current then; with none, no listener is called.
            Song currentSong = PlayerController.fetchCurrentSong();
            if(currentSong!=null){
                for (SongPlayListener l : listeners.keySet()) {
                    if (l != null) {
                        // The song key becomes the url argument and the post id the type argument;
                        // every notify method below uses the same mapping.
                        l.onPlaybackEnd(currentSong.getKey(),currentSong.getPost_id());
                    }
                }
            }
        }
    }

    public void notifyPlaybackError(){
        if (listeners != null) {
            Song currentSong = PlayerController.fetchCurrentSong();
            if(currentSong!=null){
                for (SongPlayListener l : listeners.keySet()) {
                    if (l != null) {
                        // The boolean returned here is ignored, as are the results of
                        // onPlaybackStopped and onBuffering.
                        l.onPlaybackError(currentSong.getKey(),currentSong.getPost_id());
                    }
                }
            }
        }

    }

    public void notifyPlaybackPaused(){
        if (listeners != null) {
            Song currentSong = PlayerController.fetchCurrentSong();
            if(currentSong!=null){
                for (SongPlayListener l : listeners.keySet()) {
                    if (l != null) {
                        l.onPlaybackPaused(currentSong.getKey(),currentSong.getPost_id());
                    }
                }
            }
        }
    }

    public void notifyPrepared(){
        if (listeners != null) {
            Song currentSong = PlayerController.fetchCurrentSong();
            if(currentSong!=null){
                for (SongPlayListener l : listeners.keySet()) {
                    if (l != null) {
                        l.onPrepared(currentSong.getKey(),currentSong.getPost_id());
                    }
                }
            }
        }
    }

    public void notifyPlaybackStart(){
        if (listeners != null) {
            Song currentSong = PlayerController.fetchCurrentSong();
            if(currentSong!=null){
                for (SongPlayListener l : listeners.keySet()) {
                    if (l != null) {
                        l.onPlaybackStart(currentSong.getKey(),currentSong.getPost_id());
                    }
                }
            }
        }
    }

    public void notifyPlaybackStopped(){
        if (listeners != null) {
            Song currentSong = PlayerController.fetchCurrentSong();
            if(currentSong!=null){
                for (SongPlayListener l : listeners.keySet()) {
                    if (l != null) {
                        l.onPlaybackStopped(currentSong.getKey(),currentSong.getPost_id());
                    }
                }
            }
        }
    }

    public void notifyBuffering(){
        if (listeners != null) {
            Song currentSong = PlayerController.fetchCurrentSong();
            if(currentSong!=null){
                for (SongPlayListener l : listeners.keySet()) {
                    if (l != null) {
                        l.onBuffering(currentSong.getKey(),currentSong.getPost_id());
                    }
                }
            }
        }
    }

    // *****************************PlayerObserver************************************

    @Override
    public void update(SongObservable o, Object event) {
        // SongToggle events are checked first and passed to onEntityUpdate(); any other non-string
        // event is ignored.
        final boolean isString = event instanceof String;
        if(event instanceof SongToggle){
            SongToggle songToggle = (SongToggle) event;
            onEntityUpdate(songToggle);
            return;
        }

        if(!isString) return;
        String eventText = (String) event;
        // Actions are matched exactly and case-sensitively against fixed strings; an unmatched
        // action, and the three explicit returns below, produce no notification.
        if(eventText.equals("com.dalvotix.android.music.playback.end")){
            notifyPlaybackEnd();
        }else if(eventText.equals("com.dalvotix.android.music.playback.error")){
            notifyPlaybackError();
        }else if(eventText.equals("com.dalvotix.android.music.playback.init")){
            // The init action has no notify method and only calls the empty onPlaybackInit() hook.
            onPlaybackInit();//预留扩展
        }else if(eventText.equals("com.dalvotix.android.music.playback.paused")){
            notifyPlaybackPaused();
        }else if(eventText.equals("com.dalvotix.android.music.playback.prepared")){
            notifyPrepared();
        }else if(eventText.equals("com.dalvotix.android.music.playback.start")){
            notifyPlaybackStart();
        }else if(eventText.equals("com.dalvotix.android.music.playback.stoped")){
            notifyPlaybackStopped();
        }else if(eventText.equals("com.dalvotix.android.music.playback.buff")) {
            notifyBuffering();
        }else if(eventText.equals("com.dalvotix.android.music.playback.detaile")){
            return;
        }else if(eventText.equals("com.dalvotix.android.music.playback.noticecollect")){
            return;
        }else if(eventText.equals("com.dalvotix.client.connectivity")){
            return;
        }else if(eventText.equals("com.dalvotix.android.music.playback.seek.queue.nofify")){
            onSeekQueueNotify();//预留扩展
        }

    }



    /**
     * These hooks have empty bodies, so the toggle, init and seek-queue events reach no listener.
     */
    public void onEntityUpdate(SongToggle songToggle) {
    }

    public void onPlaybackInit() {

    }

    public void onSeekQueueNotify() {

    }

}
