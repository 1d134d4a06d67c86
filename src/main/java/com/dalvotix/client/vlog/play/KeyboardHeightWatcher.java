/*
 * Detects the soft keyboard showing or hiding by comparing the height of the activity's visible
 * window frame across global layout passes. The first pass only records a baseline. After that, a
 * shrink of more than 200 pixels is reported as shown and a growth of more than 200 pixels as
 * hidden, each with the difference, and the baseline then moves to the new height. The listener
 * can only be set through attach.
 */
package com.dalvotix.client.vlog.play;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardHeightWatcher {
    /**
     * Zero means no baseline has been recorded yet, so the next layout pass stores its height and
     * reports nothing.
     */
    int lastHeight ;
    private View decorView;

    public interface KeyboardListener {
        void onKeyboardShown(int diff);

        void onKeyboardHidden(int diff);
    }

    private KeyboardListener listener;

    public KeyboardHeightWatcher(Activity activity) {
        decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int nowHeight = rect.height();
                System.out.println(""+nowHeight);
                if (lastHeight == 0){
                    lastHeight = nowHeight;
                    return;
                }
                else if (lastHeight == nowHeight){
                    return;
                }else if (lastHeight - nowHeight >200){
                    if (listener != null){
                        listener.onKeyboardShown(lastHeight - nowHeight);
                    }
                    lastHeight = nowHeight;
                }else if (nowHeight - lastHeight > 200){
                    if (listener != null){
                        listener.onKeyboardHidden(nowHeight - lastHeight);
                    }
                    lastHeight = nowHeight;
                }
            }
        });
    }

    private void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    /**
     * The watcher is not returned. Its listener therefore cannot be changed or removed after this
     * call.
     */
    public static void attach(Activity activity, KeyboardListener listener) {
        new KeyboardHeightWatcher(activity).setListener(listener);
    }

}
