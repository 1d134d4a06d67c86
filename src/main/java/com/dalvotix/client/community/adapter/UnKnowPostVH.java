/*
 * Binds a post whose content type the feed cannot show. It sets up the listener and source page on
 * the base holder and finds the source, play and progress views. After the base binding, it
 * switches the cell to the unsupported-content display.
 */
package com.dalvotix.client.community.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.dalvotix.client.R;

public class UnKnowPostVH extends BasePostVH {

    private LinearLayout sourceLayout;
    private ImageView playIcon;
    private TextView currentTime;
    private ProgressBar progressBar;
    private TextView totalTime;

    public UnKnowPostVH(View itemView, PostEventListener listener, String source, PathInfo pathInfo) {
        super(itemView,pathInfo);
        setEventListener(listener);
        setFromPage(source);
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        sourceLayout = (LinearLayout) v.findViewById(R.id.layourt_sorce);
        playIcon = (ImageView) v.findViewById(R.id.play_icon);
        currentTime = (TextView) v.findViewById(R.id.current_time);
        progressBar = (ProgressBar) v.findViewById(R.id.progress);
        totalTime = (TextView) v.findViewById(R.id.total_time);
    }

    @Override
    protected void bindView(int position) {
        // The base binding runs first, so the unsupported display is applied over it.
        super.bindView(position);
        showUnsupportedContent();
    }
}
