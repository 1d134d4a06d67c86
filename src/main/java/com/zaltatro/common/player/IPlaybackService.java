/*
 * Declares what playback clients can ask of the service: reading and editing the queue, transport
 * control, seeking, play mode and state, listeners, and the notification and desk-lyric display.
 * Every method is declared to throw RemoteException, as binder interfaces are. Stub.asInterface,
 * however, only returns the in-process object, so a call through it is a direct call on the
 * service's implementation.
 */
package com.zaltatro.common.player;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.dalvotix.client.model.Song;
import com.zaltatro.common.player.manager.PlayStateListener;

import java.util.List;

/**
 * The playback service's interface as PlayerController sees it through the binder it gets from
 * binding PlaybackService. {@link Stub#asInterface} answers the service's own binder; the
 * service must therefore run in the caller's process (a binder from another process gives null,
 * which PlayerController treats as not connected).
 */
public interface IPlaybackService extends IInterface {

    List<Song> getSongList(int offset, int length) throws RemoteException;
    Song getCurrentSong() throws RemoteException;
    Song getCurrentItem() throws RemoteException;
    boolean removeSong(Song song) throws RemoteException;
    boolean isPaused() throws RemoteException;
    boolean isPlaying() throws RemoteException;
    boolean playNext() throws RemoteException;
    boolean playPrevious() throws RemoteException;
    boolean play() throws RemoteException;
    /**
     * Takes an int position, while seekTo takes a long; callers must pick the variant whose
     * argument type fits their value.
     */
    boolean seekWithinDuration(int position) throws RemoteException;
    int getQueueSize() throws RemoteException;
    int getPlayMode() throws RemoteException;
    int getPlayState() throws RemoteException;
    int getPlayedPosition() throws RemoteException;
    int getQueueIndex() throws RemoteException;
    int getCurrentPosition() throws RemoteException;
    long getDuration() throws RemoteException;
    /**
     * Paired with removePlayerListener; a listener added here stays registered until it is
     * removed.
     */
    void addPlayerListener(PlayStateListener listener) throws RemoteException;
    void addToQueue(Song song) throws RemoteException;
    void clearQueue() throws RemoteException;
    void enqueue(Song song) throws RemoteException;
    void enqueueAll(List<Song> songs) throws RemoteException;
    void refreshNotification() throws RemoteException;
    void insertSong(Song data, String playType, int tryPlayDuration) throws RemoteException;
    void next() throws RemoteException;
    void openSong(Song song, boolean isFromList, boolean isAutoPress) throws RemoteException;
    void pausePlayback() throws RemoteException;
    void playAt(int position) throws RemoteException;
    void playList(List<Song> list, int index) throws RemoteException;
    void playNow(Song song) throws RemoteException;
    void playUrl(String url, boolean unlocked) throws RemoteException;
    void stopAndClear() throws RemoteException;
    void refresh() throws RemoteException;
    void registerCallback(TeenyListener callback) throws RemoteException;
    void removeAt(int index) throws RemoteException;
    void removePlayerListener(PlayStateListener listener) throws RemoteException;
    void appendAndPlay(Song song) throws RemoteException;
    void refreshNotificationNow() throws RemoteException;
    void saveQueue() throws RemoteException;
    void seekTo(long duration) throws RemoteException;
    void setAutoPlay(boolean isAutoPlay) throws RemoteException;
    void setCurrentSong(Song song) throws RemoteException;
    void setLoggedIn(boolean isLogin) throws RemoteException;
    /** Applies the teenager-mode switch (TeenyManager) to playback. */
    void applyTeenagerMode() throws RemoteException;
    void setNext(Song song) throws RemoteException;
    void setPlayMode(int mode) throws RemoteException;
    void setPlaylist(List<Song> list) throws RemoteException;
    void syncCurrentItem(boolean repeat) throws RemoteException;
    void setQueueIndex(int index) throws RemoteException;
    void stop() throws RemoteException;
    void stopPlayback() throws RemoteException;
    void hideDeskLyric() throws RemoteException;
    void showDeskLyric() throws RemoteException;

    int getPlayStatus() throws RemoteException;

    void pause() throws RemoteException;

    /**
     * The service's implementation extends this class; constructing it is enough for asInterface
     * to find it again through its own binder.
     */
    abstract class Stub extends Binder implements IPlaybackService {

        /**
         * attachInterface registers under this string and queryLocalInterface looks it up, so both
         * must use the same value or asInterface gives null.
         */
        private static final String DESCRIPTOR = "com.zaltatro.common.player.IPlaybackService";

        public Stub() {
            // Registering this object with its own binder is what lets queryLocalInterface on that
            // binder return it later.
            attachInterface(this, DESCRIPTOR);
        }

        public static IPlaybackService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Only a binder that attached an IInterface under DESCRIPTOR in this process answers
            // here; no proxy is built otherwise.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPlaybackService) {
                return (IPlaybackService) local;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, so asBinder on an object from asInterface returns the
            // binder that was passed in.
            return this;
        }
    }
}
