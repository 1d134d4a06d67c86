/*
 * Base holder for comment rows: it keeps the bound Comments for subclasses and shows or hides an
 * optional medal view from a user's tag. Its bindData does nothing.
 */
package com.dalvotix.client.adapter;

import android.text.TextUtils;
import android.view.View;

import com.jalratia.wsing.base.contract.PathInfo;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.User;
import com.dalvotix.client.widget.MedalLevelView;

public class CommentsBaseVH extends BaseViewHolder {
    protected Comments comments;
    private MedalLevelView medalView;

    public CommentsBaseVH(View itemView, PathInfo pathInfo) {
        super(itemView, pathInfo);
        medalView = (MedalLevelView) itemView.findViewById(R.id.medalLevelView);
    }

    public void bindMedal(User user){
        if (user == null) return;
        if(medalView != null) {
            if(user.getTag() != null && !TextUtils.isEmpty(user.getTag().getI())) {
                medalView.setVisibility(View.VISIBLE);
                medalView.setMedal(user.getTag().getLevel(), user.getTag().getI(), user.getTag().getID());
            }else{
                medalView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void bindData(int position) {

    }
}
