/*
 * Lists recommended users, showing each one's photo, nickname, a memo line and a follow icon. The
 * adapter holds the list it is given, replacing null with an empty list. Tapping the follow icon
 * hands the row's position and entry to a FollowListener set from outside. Taps on the photo, name
 * or memo open the user's visitor page by parsing their uid. On screens narrower than 380dp, each
 * row loses 8dp of right padding.
 */
package com.dalvotix.client.interaction.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.jalratia.wsing.template.common.adapter.BasePathVH;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.find.FriendsRelationship.entity.RecommendInfo;
import com.dalvotix.client.interaction.InteractionUmengStats;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ProbablyUserAdapter extends BasePathAdapter<ProbablyUserAdapter.BaseVH>{

    private WeakReference<Context> contextRef;
    private ArrayList<RecommendInfo.DataBean> dataList;
    private LayoutInflater inflater;
    private FollowListener followListener;

    public ProbablyUserAdapter(Context context, ArrayList<RecommendInfo.DataBean> dataList, PathInfo pathInfo) {
        super(pathInfo);
        this.contextRef = new WeakReference<>(context);
        this.inflater = LayoutInflater.from(context);
        setDataList(dataList);
    }

    /**
     * The given list is kept by reference, not copied, so later changes by the caller show up once
     * the caller notifies the adapter. This method does not notify by itself.
     */
    public void setDataList(ArrayList<RecommendInfo.DataBean> dataList) {
        if (null == dataList){
            this.dataList = new ArrayList<>();
        }else{
            this.dataList = dataList;
        }
    }

    /**
     * The listener is optional, and without it follow taps only report the stat.
     */
    public void setFollowListener(FollowListener followListener) {
        this.followListener = followListener;
    }

    /**
     * Every row uses the same layout, whatever viewType is passed.
     */
    @Override
    public BaseVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // The layout's root must be a RelativeLayout for this cast. Both sides of the width check
        // are in pixels. For example, on density 3 the threshold is 1140px, so a 1080px-wide
        // screen loses 24px of right padding on each new row.
        RelativeLayout parentLayout =  (RelativeLayout) inflater.inflate(R.layout.item_inad_probably_more,parent,false);

        KGLog.d("wwwwwet",ToolUtils.getWidth(MyApplication.getContext())+":"+DisplayUtil.dip2px(MyApplication.getContext(),380));

        // narrow screens: shrink the right padding
        if(ToolUtils.getWidth(MyApplication.getContext())<DisplayUtil.dip2px(MyApplication.getContext(),380))
        parentLayout.setPadding(parentLayout.getPaddingLeft(), parentLayout.getPaddingTop(), parentLayout.getPaddingRight()-DisplayUtil.dip2px(MyApplication.getContext(),8), parentLayout.getPaddingBottom());

        view = parentLayout;
        return new VH(view,this);
    }

    /**
     * All binding work is delegated to the holder's own bind.
     */
    @Override
    public void onBindViewHolder(BaseVH holder, int position) {
        holder.bind(position);
    }



    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Lets onBindViewHolder call bind without knowing the concrete holder.
     */
    public abstract class BaseVH extends BasePathVH{

        public BaseVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }
        public abstract void bind(int position);
    }

    /**
     * Views are looked up and listeners attached once, in the constructor, and each bind then
     * reads dataList by position.
     */
    public class VH extends BaseVH{

        private FrescoDraweeView photoView;
        private TextView nameView;
        private TextView memoView;
        private ImageView careView;

        private boolean hasBound = false;

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView,pathInfo);
            bindViews(itemView);
            setListeners();
            init();
        }
        private void init(){

        }

        private void bindViews(View view){
            photoView = (FrescoDraweeView) view.findViewById(R.id.photo);
            nameView = (TextView) view.findViewById(R.id.name);
            memoView = (TextView) view.findViewById(R.id.memo);
            careView = (ImageView) view.findViewById(R.id.care_tv);
        }

        private void setListeners(){
            careView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    InteractionUmengStats.reportInterestFollow();
                    // The follow action is delegated to the listener with the current adapter
                    // position and its entry. Nothing happens without a listener, with an empty
                    // list or with an unknown position.
                    int position = getAdapterPosition();
                    if(followListener != null && dataList.size() > 0 && position != RecyclerView.NO_POSITION){
                        followListener.onFollowClick(position,dataList.get(position));
                    }
                }
            });

            nameView.setOnClickListener(profileClickListener);
            memoView.setOnClickListener(profileClickListener);
            photoView.setOnClickListener(profileClickListener);
        }

        /**
         * Shared by the name, memo and photo views. Any failure is caught and printed, so the tap
         * does nothing. For example, getAdapterPosition returning -1 makes dataList.get throw, and
         * a non-numeric uid makes parseInt throw NumberFormatException.
         */
        private View.OnClickListener profileClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    int position = getAdapterPosition();
                    String uid = dataList.get(position).getUid();
                    ActivityUtils.toVisitorActivity(VH.this, Integer.parseInt(uid), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        @Override
        public void bind(int position) {
            RecommendInfo.DataBean dataBean = dataList.get(position);

            photoView.setImageURI(dataBean.getImg());
            nameView.setText(dataBean.getNickname());
            // TextUtils.isEmpty treats null and "" alike, so either one shows the fallback text.
            memoView.setText(!TextUtils.isEmpty(dataBean.getRealname()) ? dataBean.getRealname() : "这家伙很懒");
            if (!hasBound){
                hasBound = true;
            }
            // Only status 1 counts as followed, and any other value shows the follow icon. The
            // icon is then chosen from the selected state just set.
            careView.setSelected(dataBean.getStatus() == 1);

            if (careView.isSelected()){
                careView.setImageResource(R.drawable.followed_grey_6999);
            }else{
                careView.setImageResource(R.drawable.follow_6999);
            }
        }
    }

    public interface FollowListener{
        void onFollowClick(int position,RecommendInfo.DataBean dataBean);
    }
    
}
