/*
 * Shows a post whose body is a set of audio records drawn by a MuitRecordPlayStateView. Each bind
 * copies the post's records, passes them with the post id and user id to the view, and sizes the
 * view by record count.
 */
package com.dalvotix.client.community.adapter;

import android.view.View;
import android.widget.LinearLayout;

import com.jalratia.wsing.base.contract.PathInfo;
import com.dalvotix.client.R;
import com.dalvotix.client.community.entity.Post;
import com.dalvotix.client.community.entity.RecordEntity;
import com.dalvotix.client.community.widget.MuitRecordPlayStateView;
import com.dalvotix.client.util.DisplayUtil;

import java.util.ArrayList;

public class TapePostVH extends BasePostVH {

    private MuitRecordPlayStateView recordView;

    /**
     * Stays -1 unless the constructor is given another value, and is passed to the record view on
     * every bind.
     */
    private int userId = -1;

    public TapePostVH(View itemView,PostEventListener listener,String tag,PathInfo mPathInfo,int userId) {
        super(itemView, mPathInfo);
        setEventListener(listener);
        setFromPage(tag);
        this.userId=userId;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        recordView = view.findViewById(R.id.recordPlayStateView);
        recordView.setTAG(tag);
    }

    @Override
    protected void bindView(int position) {
        super.bindView(position);
        // A fresh list on each bind; a null record list becomes an empty one.
        ArrayList<RecordEntity> entities=new ArrayList<>();
        if(((Post) data).getRecords()!=null){
            entities.addAll(((Post) data).getRecords());
        }
        recordView.setEntities(entities,data.getPost_id());
        recordView.setUserId(userId);
        // The cast expects the record view's parent to be a LinearLayout; the height is changed on
        // the existing params object.
        LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) recordView.getLayoutParams();
        // More than one record gives a 68dp view with a layered background and 13dp top and 12dp
        // right padding. One record or none gives 55dp with a plain shape and no padding, which
        // also clears the padding on recycled rows.
        if(((Post) data).getRecords()!=null&&((Post) data).getRecords().size()>1){
            params.height= DisplayUtil.dip2px(itemView.getContext(),68);
            recordView.setBackgroundResource(R.drawable.layer_list_cmy_voice_bg);
            recordView.setPadding(0,DisplayUtil.dip2px(itemView.getContext(),13),DisplayUtil.dip2px(itemView.getContext(),12),0);
        }else {
            params.height=DisplayUtil.dip2px(itemView.getContext(),55);
            recordView.setBackgroundResource(R.drawable.cmy_voice_shape);
            recordView.setPadding(0,0,0,0);
        }
    }
}
