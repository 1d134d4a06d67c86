/*
 * Callbacks for refresh, position selection, open, dismiss, anchor clicks and reset, implemented
 * by a host.
 */
package com.dalvotix.client.mv.ui.custom_view;

import android.view.View;

public interface MvPlayerCallback {
    void onRefresh();

    void onSelect(int position);

    void onOpen();

    void onDismiss();

    void onAnchorClick(View view);

    void onReset();
}
