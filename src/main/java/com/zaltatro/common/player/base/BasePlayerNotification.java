package com.zaltatro.common.player.base;

import android.app.NotificationManager;
import android.content.Context;

import com.zaltatro.common.player.PlaybackService;

/**
 * Base of the playback notification: the service it belongs to, the system notification manager
 * and the item the notification currently shows. Subclasses build the notification.
 */
public abstract class BasePlayerNotification {

    protected final PlaybackService service;
    protected final NotificationManager notificationManager;
    protected Object currentData;

    public BasePlayerNotification(PlaybackService service) {
        this.service = service;
        this.notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Shows the given item (a song) in the notification. */
    public abstract void updateSong(Object data);

    public abstract void updatePlayButton(boolean isPlaying);

    /** Forgets the item shown. */
    public abstract void clearCurrentSong();
}
