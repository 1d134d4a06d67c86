package com.dalvotix.client.live_audio.widget;

import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.view.View;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeHolder;

/**
 * An image inside text, drawn by a Fresco drawee: the span shows the drawee's top-level drawable
 * at the given size. The text view showing it attaches the span while it is on screen, so the
 * image loads and animates only then.
 */
public class DraweeImageSpan extends DynamicDrawableSpan {
    private final DraweeHolder<GenericDraweeHierarchy> holder;
    private View attachedView;

    public DraweeImageSpan(DraweeHolder<GenericDraweeHierarchy> holder, int width, int height) {
        super(ALIGN_BOTTOM);
        this.holder = holder;
        Drawable drawable = holder.getTopLevelDrawable();
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
        }
    }

    @Override
    public Drawable getDrawable() {
        return holder.getTopLevelDrawable();
    }

    /** Starts showing the image in the view: its redraws go to the view. */
    public void attach(View view) {
        attachedView = view;
        Drawable drawable = getDrawable();
        if (drawable != null) {
            drawable.setCallback(view);
        }
        holder.onAttach();
    }

    /** Stops showing the image; the drawee releases it. */
    public void detach() {
        holder.onDetach();
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getCallback() == attachedView) {
            drawable.setCallback(null);
        }
        attachedView = null;
    }
}
