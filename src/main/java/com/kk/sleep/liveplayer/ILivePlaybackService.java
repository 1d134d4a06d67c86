/*
 * Defines the calls a local caller makes on the live playback service, plus a Stub that the
 * service's binder extends so that asInterface can hand back the service object itself.
 */
package com.kk.sleep.liveplayer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The calls InternalPlaybackService answers through its binder. LiveListener is a plain interface,
 * so the binder serves callers in the same process only.
 */
public interface ILivePlaybackService extends IInterface {

    void setLiveMode(boolean isLiving);

    void startPlay();

    void addLiveListener(String liveId, LiveListener liveListener);

    void stopPlay();

    void startPush();

    void stopPush();

    void setAudioLiveInfo(String liveUrl, boolean istutor);

    void setLiveServer(String serverUrl, int type);

    void playAccompaniment(String msg);

    void forbidMic();

    void resumeMic();

    boolean isPlaying();

    void stopAccompaniment();

    void setAccompanyVolume(int volume);

    void setRecordVolume(int volume);

    long getCurrentPosition();

    long getDuration();

    int getAudioTrackCount();

    boolean isExtendAudioTrackEnabled();

    void setHeadsetMode(int headsetMode);

    void enableExtendAudioTrack(boolean isOpen);

    void removeLiveListener(String id);

    abstract class Stub extends Binder implements ILivePlaybackService {
        /**
         * The key under which the stub registers itself; asInterface looks it up with the same
         * string.
         */
        private static final String DESCRIPTOR = "com.kk.sleep.liveplayer.ILivePlaybackService";

        public Stub() {
            // Registers this object as the binder's local interface, so queryLocalInterface on
            // this binder returns it.
            attachInterface(this, DESCRIPTOR);
        }

        /** The service itself when the binder lives in this process, else null. */
        public static ILivePlaybackService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Only a binder created in this process carries the local interface; any other result,
            // including a binder from another process, gives null.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ILivePlaybackService ? (ILivePlaybackService) local : null;
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder.
            return this;
        }
    }
}
