/*
 * Finds the text colours of a notification's title and info lines by building a throwaway
 * notification whose title and info are set to sample strings. It inflates that notification's
 * content view and searches the resulting view tree for TextViews showing those strings. The
 * colours found are kept in titleColor and infoColor for subclasses; either stays null when its
 * text is not found or when any step fails. Subclasses also implement QueueListener and can use
 * playbackService, notificationManager and currentItem.
 */
package com.zaltatro.common.player.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.zaltatro.common.player.PlaybackService;
import com.zaltatro.common.player.manager.c.QueueListener;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.download.provider.news.DownloadNotificationOperation;

public abstract class NotificationColorResolver<T> implements QueueListener<T> {
    protected NotificationManager notificationManager = null;

    /**
     * Null means the colour was not resolved.
     */
    protected Integer titleColor = null;
    protected Integer infoColor = null;

    /**
     * Only used as markers to find the TextViews in the inflated layout, so they must differ from
     * each other.
     */
    private final String titleText = "SOME_SAMPLE_TEXT";
    private final String infoText = "SOME_SAMPLE_TEXT_INFO";

    protected PlaybackService playbackService;

    protected T currentItem;

    public NotificationColorResolver(PlaybackService playbackService) {
        super();
        this.playbackService = playbackService;
        notificationManager = (NotificationManager) playbackService.getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs once per instance; titleColor is always null at this point, so the early return in
        // resolveColors never applies here.
        resolveColors();
    }

    private void resolveColors() {
        if (titleColor != null) {
            return;
        }

        Notification notification;

        try {
            notification = DownloadNotificationOperation.getNotificationBuilder(playbackService, notificationManager, "base")
                    .setContentTitle(titleText).setContentInfo(infoText).build();
            // A detached parent that only hosts the inflated view during the search; it is emptied
            // afterwards.
            LinearLayout mReceiverFrameLayout = new LinearLayout(BaseApplication.getBaseContext());
            RemoteViews contentView = notification.contentView;
            // A null content view leaves both colours null.
            if (contentView != null) {
                View view = contentView.apply(BaseApplication.getBaseContext(), mReceiverFrameLayout);
                // A root that is not a ViewGroup throws ClassCastException here, which the catch
                // below turns into null colours.
                ViewGroup viewGroup = (ViewGroup) view;
                findTitleColor(viewGroup);
                findInfoColor(viewGroup);
                mReceiverFrameLayout.removeAllViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
            titleColor = null;
            infoColor = null;
        }

    }

    /**
     * 获取到layout 文件中设置的文字颜色
     */
    private boolean findTitleColor(ViewGroup layout) {
        int totalchild = layout.getChildCount();

        for (int i = 0; i < totalchild; i++) {
            View view = layout.getChildAt(i);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                if (titleText.equals(textView.getText().toString())) {
                    // getDefaultColor gives the colour for the view's default state, not the
                    // pressed or disabled variants.
                    titleColor = textView.getTextColors().getDefaultColor();
                    return true;
                }
            }
            if (view instanceof ViewGroup) {
                // The nested call's return value is not checked, so after a deeper match the loop
                // keeps scanning the remaining siblings; a later match overwrites titleColor.
                findTitleColor((ViewGroup) layout.getChildAt(i));
            }
        }
        return false;
    }

    /**
     * 获取到layout 文件中设置的文字颜色
     */

    private boolean findInfoColor(ViewGroup layout) {
        int totalchild = layout.getChildCount();
        for (int i = 0; i < totalchild; i++) {
            View view = layout.getChildAt(i);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                if (infoText.equals(textView.getText().toString())) {
                    infoColor = textView.getTextColors().getDefaultColor();
                    return true;
                }
            }
            if (view instanceof ViewGroup) {
                // Same traversal as findTitleColor: a later matching TextView overwrites
                // infoColor, and a deeper match does not stop the outer loop.
                findInfoColor((ViewGroup) layout.getChildAt(i));
            }
        }
        return false;
    }

}
