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
    /** Text colours of the platform notification's title and info lines; null when not found. */
    protected Integer titleColor;
    protected Integer subtitleColor;

    public BasePlayerNotification(PlaybackService service) {
        this.service = service;
        this.notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // NotificationColorResolver reads the colours from a sample platform notification.
        NotificationColorResolver<Object> colors = new NotificationColorResolver<Object>(service) {
            @Override
            public void onReset() {
            }

            @Override
            public void onItemChanged(Object track) {
            }

            @Override
            public void setPlaying(boolean isPlaying) {
            }
        };
        titleColor = colors.titleColor;
        subtitleColor = colors.infoColor;
    }

    /** Shows the given item (a song) in the notification. */
    public abstract void updateSong(Object data);

    public abstract void updatePlayButton(boolean isPlaying);

    /** Forgets the item shown. */
    public abstract void clearCurrentSong();
}
