/*
 * Fills one fan cell in a list of fan contributors. On the first bind, createViews adds a photo, a
 * name line and a support line to the item's own layout. Each later bind only updates those three
 * views. A cell whose item view is not a ViewGroup never gets views, and bind then does nothing.
 */
package com.dalvotix.client.play;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvotix.client.model.User;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

/**
 * One cell of the song's fan contributors: the fan's photo, rank and name, and the support the fan
 * gave. The cell's views are made on first use inside the item layout.
 */
public class FansViewHolder {
    private final Activity activity;
    private final View itemView;
    /**
     * These stay null until the first bind creates them inside itemView.
     */
    private FrescoDraweeView photoView;
    private TextView nameView;
    private TextView supportView;

    public FansViewHolder(Activity activity, View itemView) {
        this.activity = activity;
        this.itemView = itemView;
    }

    /** Shows the fan at position (0 is the top contributor). */
    public void bind(User user, int position) {
        if (photoView == null) {
            createViews();
        }
        // createViews leaves the views null for a non-ViewGroup item, so this check stops every
        // bind there. A null user keeps whatever the cell showed before.
        if (photoView == null || user == null) {
            return;
        }
        photoView.setImageURI(user.getPhoto());
        // The rank is one-based: position 0 and name "abc" give "1.abc". A null name shows only
        // the rank.
        nameView.setText((position + 1) + "." + (user.getName() == null ? "" : user.getName()));
        supportView.setText("支持 " + ToolUtils.getFormatNumber(user.getSC()));
    }

    private void createViews() {
        if (!(itemView instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) itemView;
        // Only a LinearLayout gets horizontal centering. Other groups lay the views out by their
        // own rules.
        if (group instanceof LinearLayout) {
            ((LinearLayout) group).setGravity(Gravity.CENTER_HORIZONTAL);
        }
        // The photo is a 48dp square, converted to pixels for this screen's density.
        int size = ToolUtils.dip2px(activity, 48);
        photoView = new FrescoDraweeView(activity);
        group.addView(photoView, new ViewGroup.LayoutParams(size, size));
        nameView = new TextView(activity);
        nameView.setSingleLine(true);
        nameView.setGravity(Gravity.CENTER);
        // The name and support lines fill the width as single centered lines, added below the
        // photo in this order.
        group.addView(nameView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        supportView = new TextView(activity);
        supportView.setSingleLine(true);
        supportView.setGravity(Gravity.CENTER);
        group.addView(supportView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
