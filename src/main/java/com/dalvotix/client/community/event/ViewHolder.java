/*
 * Holds one Android View reference, which stays null until setView is called.
 */
package com.dalvotix.client.community.event;

import android.view.View;

public class ViewHolder {

    private View view;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
