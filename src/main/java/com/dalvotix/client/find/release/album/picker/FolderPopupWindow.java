package com.dalvotix.client.find.release.album.picker;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * The album folder list of the image grid, dropped down under the grid's top bar. It fills the
 * width, closes on a touch outside and toggles: showPopup on an open popup closes it.
 */
public class FolderPopupWindow extends PopupWindow {
    private final View anchor;

    public FolderPopupWindow(Context context, View contentView, View anchor) {
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.anchor = anchor;
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    public void showPopup() {
        if (isShowing()) {
            dismiss();
        } else {
            showAsDropDown(anchor);
        }
    }
}
