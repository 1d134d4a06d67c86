/*
 * Singleton that relays playback events from the shared song player to registered
 * SongPlayListeners. Its constructor subscribes it to NewChatObservable. update turns string
 * action payloads into calls to the OnPlayState handlers. Each of those handlers reads
 * PlayerController.getCurrentSong() and passes its key and post id to every listener, and sends
 * nothing when there is no current song. The init, resume, queue-notify and unlock handlers have
 * empty bodies.
 */
package com.dalvotix.client.community.module;

import com.zaltatro.android.player.NewChatObservable;
import com.zaltatro.android.player.Observable;
import com.zaltatro.android.player.Observer;
import com.zaltatro.android.player.OnPlayStateListener;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.player.manager.entity.SongToggle;
import com.dalvotix.client.model.Song;

import java.util.concurrent.ConcurrentHashMap;

public class SongPlayManager implements Observer, OnPlayStateListener {
    private final String TAG = "SongPlayManager";
    private boolean initialized = false;
    private boolean released = false;
    private ConcurrentHashMap<SongPlayListener, SongPlayListener> listeners = new ConcurrentHashMap<>();

    /**
     * The subscription happens once, when getInstance first creates the instance through the
     * holder class.
     */
    private SongPlayManager() {
        NewChatObservable.getInstance().addObserver(this);
    }

    private static class SongPlayManagerHolder {
        static final SongPlayManager INSTANCE = new SongPlayManager();
    }

    public static SongPlayManager getInstance() {
        return SongPlayManagerHolder.INSTANCE;
    }

    /**
     * The first registration for a key wins, and later calls with the same key are ignored.
     * Dispatch calls the key objects.
     */
    public void addListener(SongPlayListener key, SongPlayListener listener) {
        synchronized (this) {
            if (listeners != null && !listeners.containsKey(key)) {
                listeners.put(key, listener);
            }
        }
    }

    public void removeListener(SongPlayListener key) {
        synchronized (this) {
            if (listeners != null) {
                listeners.remove(key);
            }
        }
    }

    /**
     * Calls pause on every other listener and unregisters it, so those listeners get no further
     * events until they are added again. The nested removeListener re-enters the same lock.
     */
    public void pauseOthers(SongPlayListener key) {
        synchronized (this) {
            if (listeners != null) {
                for (SongPlayListener listener : listeners.keySet()) {
                    if (listener != null && !listener.equals(key)) {
                        listener.pause();
                        removeListener(listener);
                    }
                }
            }
        }
    }

    /**
     * The song is read when the event arrives, so the listeners receive whatever song
     * PlayerController reports as current at that moment.
     */
    @Override
    public void OnPlayStateEnd() {
        if (listeners != null) {
            // The song is read once per event, so all listeners see the same key and id.
            Song song = PlayerController.getCurrentSong();
            if (song != null) {
                for (SongPlayListener listener : listeners.keySet()) {
                    if (listener != null) {
                        listener.onPlayEnd(song.getKey(), song.getPost_id());
                    }
                }
            }
        }
    }

    /**
     * Follows the same pattern as OnPlayStateEnd but calls onPlayError.
     */
    @Override
    public void OnPlayStateError() {
        if (listeners != null) {
            Song song = PlayerController.getCurrentSong();
            if (song != null) {
                for (SongPlayListener listener : listeners.keySet()) {
                    if (listener != null) {
                        listener.onPlayError(song.getKey(), song.getPost_id());
                    }
                }
            }
        }
    }

    /**
     * The init action is matched in update, but nothing is sent to listeners.
     */
    @Override
    public void OnPlayStateInit() {

    }

    /**
     * Sends onPlayPaused with the current song's key and post id.
     */
    @Override
    public void OnPlayStatePaused() {
        if (listeners != null) {
            Song song = PlayerController.getCurrentSong();
            if (song != null) {
                for (SongPlayListener listener : listeners.keySet()) {
                    if (listener != null) {
                        listener.onPlayPaused(song.getKey(), song.getPost_id());
                    }
                }
            }
        }
    }

    /**
     * Sends onPlayPrepared, and only when a current song exists.
     */
    @Override
    public void OnPlayStatePrepared() {
        if (listeners != null) {
            Song song = PlayerController.getCurrentSong();
            if (song != null) {
                for (SongPlayListener listener : listeners.keySet()) {
                    if (listener != null) {
                        listener.onPlayPrepared(song.getKey(), song.getPost_id());
                    }
                }
            }
        }
    }

    /**
     * Sends onPlayStart for the current song to every listener.
     */
    @Override
    public void OnPlayStateStart() {
        if (listeners != null) {
            Song song = PlayerController.getCurrentSong();
            if (song != null) {
                for (SongPlayListener listener : listeners.keySet()) {
                    if (listener != null) {
                        listener.onPlayStart(song.getKey(), song.getPost_id());
                    }
                }
            }
        }
    }

    /**
     * The listeners' boolean results from onPlayStopped are discarded.
     */
    @Override
    public void OnPlayStateStoped() {
        if (listeners != null) {
            Song song = PlayerController.getCurrentSong();
            if (song != null) {
                for (SongPlayListener listener : listeners.keySet()) {
                    if (listener != null) {
                        listener.onPlayStopped(song.getKey(), song.getPost_id());
                    }
                }
            }
        }
    }

    /**
     * Handles the "buff" action. The listeners' boolean results from onPlayBuffering are
     * discarded.
     */
    @Override
    public void OnPlayStateOnBuff() {
        if (listeners != null) {
            Song song = PlayerController.getCurrentSong();
            if (song != null) {
                for (SongPlayListener listener : listeners.keySet()) {
                    if (listener != null) {
                        listener.onPlayBuffering(song.getKey(), song.getPost_id());
                    }
                }
            }
        }
    }

    /**
     * Nothing in update calls this handler.
     */
    @Override
    public void OnPlayOnResume() {

    }

    /**
     * Called for the queue-notify action, but its body is empty, so that action has no effect.
     */
    @Override
    public void OnPlayQueueNotify() {

    }

    /**
     * Receives every SongToggle payload, but its body is empty.
     */
    @Override
    public void OnUnlockSong(SongToggle subsection) {

    }

    @Override
    public void update(Observable observable, Object data) {
        // SongToggle is checked before strings. Strings must match exactly, including the
        // spellings "stoped", "detaile" and "nofify". Unknown strings and other payload types are
        // ignored.
        boolean isString = data instanceof String;
        // A SongToggle payload goes to OnUnlockSong and is never compared with the action strings.
        if (data instanceof SongToggle) {
            OnUnlockSong((SongToggle) data);
        } else if (isString) {
            String playbackAction = (String) data;
            // Each action has exactly one branch, so only one handler runs per update.
            if (playbackAction.equals("com.dalvotix.android.music.playback.end")) {
                OnPlayStateEnd();
            } else if (playbackAction.equals("com.dalvotix.android.music.playback.error")) {
                OnPlayStateError();
            } else if (playbackAction.equals("com.dalvotix.android.music.playback.init")) {
                OnPlayStateInit();
            } else if (playbackAction.equals("com.dalvotix.android.music.playback.paused")) {
                OnPlayStatePaused();
            } else if (playbackAction.equals("com.dalvotix.android.music.playback.prepared")) {
                OnPlayStatePrepared();
            } else if (playbackAction.equals("com.dalvotix.android.music.playback.start")) {
                OnPlayStateStart();
            } else if (playbackAction.equals("com.dalvotix.android.music.playback.stoped")) {
                OnPlayStateStoped();
            } else if (playbackAction.equals("com.dalvotix.android.music.playback.buff")) {
                // The detaile, noticecollect and connectivity actions are matched but do nothing.
                OnPlayStateOnBuff();
            } else if (playbackAction.equals("com.dalvotix.android.music.playback.detaile")) {
            } else if (playbackAction.equals("com.dalvotix.android.music.playback.noticecollect")) {

            } else if (playbackAction.equals("com.dalvotix.client.connectivity")) {
            } else if (playbackAction.equals("com.dalvotix.android.music.playback.seek.queue.nofify")) {
                // Currently has no effect, because OnPlayQueueNotify is empty.
                OnPlayQueueNotify();
            }
        }
    }

    /**
     * Every callback except pause receives the current song's key and its post id as songId. The
     * boolean results are never read here.
     */
    public interface SongPlayListener {
        void onPlayStart(String songKey, int songId);

        void pause();

        void onPlayPaused(String songKey, int songId);

        boolean onPlayStopped(String songKey, int songId);

        boolean onPlayBuffering(String songKey, int songId);

        boolean onPlayError(String songKey, int songId);

        void onPlayPrepared(String songKey, int songId);

        void onPlayEnd(String songKey, int songId);
    }

}
