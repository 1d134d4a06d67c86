package com.dalvotix.client.live_audio.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.dalvotix.client.live_audio.entity.AccompanimentEntity;

/**
 * What the accompaniment download service does for its clients. The service hands out a Stub from
 * onBind; clients in the app's process cast the binder back to this interface.
 */
public interface IDownLoadAccSongService extends IInterface {

    void addDownload(AccompanimentEntity entity);

    void continueDownload(String hashKey);

    void removeDownload(String hashKey);

    void pauseDownload(String hashKey);

    void cancelDownload(String hashKey);

    /** The binder that carries the calls to the service. */
    abstract class Stub extends Binder implements IDownLoadAccSongService {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
