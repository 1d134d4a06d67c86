/*
 * Shows a text post by adding a source row, a play icon, a current-time text, a progress bar and a
 * total-time text on top of the base post holder. The constructor wires in the event listener and
 * the page tag.
 */
package com.dalvotix.client.community.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.dalvotix.client.R;

public class TextPostVH extends BasePostVH{


    private LinearLayout sourceLayout;
    private ImageView playIcon;
    private TextView currentTimeText;
    private ProgressBar progressBar;
    private TextView totalTimeText;
    public TextPostVH(View itemView,PostEventListener listener,String tag,PathInfo mPathInfo) {
        super(itemView,mPathInfo);
        setEventListener(listener);
        setFromPage(tag);
    }

    @Override
    protected void initViews(View view) {
        // The base views are looked up first; the extra views are only stored here and are not
        // bound by this holder.
        super.initViews(view);
        sourceLayout=view.findViewById(R.id.layourt_sorce);
        playIcon=view.findViewById(R.id.play_icon);
        currentTimeText=view.findViewById(R.id.current_time);
        progressBar=view.findViewById(R.id.progress);
        totalTimeText=view.findViewById(R.id.total_time);
    }
}
