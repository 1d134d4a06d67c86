/*
 * Shows a section header row of a comment list: a title and an icon, with the icon's top and
 * bottom margins given in dp. All setup happens once in the constructor; the template's view,
 * listener and bind hooks are empty, so the row never changes after it is built.
 */
package com.dalvotix.client.reply;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.dalvotix.client.R;
import com.dalvotix.client.util.DisplayUtil;

/**
 * 评论标题
 */
public class CommnetTitleViewHolder extends TempletBaseVH2 {
    public CommnetTitleViewHolder(View itemView,
                                  String tv,int iconResId,PathInfo pathInfo) {
        // Default margins are 26dp above the icon and 2dp below it.
        this(itemView,tv,iconResId,
                26, 2,
                pathInfo);
    }

    public CommnetTitleViewHolder(View itemView,
                                  String tv,int iconResId,int marginTop,int marginButtom,
                                  PathInfo pathInfo) {
        super(itemView,pathInfo);
        TextView djsong_title_tv = (TextView) itemView.findViewById(R.id.djsong_title_tv);
        djsong_title_tv.setText(tv);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.djsong_title_iv);
        imageView.setImageResource(iconResId);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
        // Margins are converted from dp to pixels, and zero or negative inputs give no margin. For
        // example, marginTop 26 at density 3 gives 78px.
        if(marginTop > 0){
            layoutParams.topMargin = DisplayUtil.dip2px(getContext(),marginTop);
        }else{
            layoutParams.topMargin = 0;
        }
        if(marginButtom > 0){
            layoutParams.bottomMargin = DisplayUtil.dip2px(getContext(),marginButtom);
        }else{
            layoutParams.bottomMargin = 0;
        }
    }

    @Override
    protected void initViews(View view) {

    }

    @Override
    protected void setupListeners() {

    }

    @Override
    protected void bindView(int position) {

    }
}
