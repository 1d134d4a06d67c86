/*
 * Shows the daily musician tasks as a RecyclerView list and runs each task from its row button.
 * Each VH finds its views in initViews, sets one click listener in setupListeners and repaints
 * from the bound MusicianTask in bindView. The task's status picks both the button's look and what
 * a click does: status 1 sends the claim request, status 2 does nothing, and any other status
 * starts the task according to its task_id. Click callbacks change the task's status and call
 * notifyDataSetChanged, so bindView redraws every row from the new state. The musician from
 * setMusician steers task 3 in both click and bind.
 */
package com.dalvotix.client.myhome.musiciantask.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.listener.ActivityListener;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.R;
import com.dalvotix.client.api.MusicianSignInApi;
import com.dalvotix.client.api.MusicianTaskUpdateApi;
import com.dalvotix.client.listener.SafeClickListener;
import com.dalvotix.client.find.release.FindDynamicReleaseActivity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.musiciancenter.entity.NewMusician;
import com.dalvotix.client.myhome.musiciantask.MusicianTaskStats;
import com.dalvotix.client.myhome.musiciantask.entity.MusicianTask;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.BoldTextView;

import java.util.ArrayList;

public class DaylyTaskAdapter extends TempletRecyclerViewAdapter3 {
    /**
     * Its owner_block_id picks the task 3 path; while this is null, a task 3 click does nothing
     * and the task 3 label is not overridden.
     */
    private NewMusician musician;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Delegates to onCreateVH, so every row uses the item_dayly_task layout whatever the view
        // type i is.
        return  onCreateVH(viewGroup,i);
    }

    public DaylyTaskAdapter(ActivityListener aActivityListener, ArrayList arrayList) {
        super(aActivityListener, arrayList);
    }

    /**
     * Only stores the value; rows pick it up on their next bind or click, since nothing is
     * refreshed here.
     */
    public void setMusician(NewMusician musician) {
        this.musician = musician;
    }

    public TempletBaseVH2 onCreateVH(ViewGroup viewGroup, int i) {
        return new VH(inflate3(viewGroup,R.layout.item_dayly_task,false),this);
    }

    /**
     * Inner class, so each holder reads the adapter's musician and calls the adapter's
     * notifyDataSetChanged directly.
     */
    public class VH extends TempletBaseVH2<MusicianTask>{
        private TextView nameText;
        private BoldTextView beansText;
        private ImageView bgImage;
        private TextView memoText;
        private TextView actionButton;
        private TextView progressText;

        public VH(View v, ActivityListener aActivityListener) {
            super(v, aActivityListener);
        }

        @Override
        protected void initViews(View view) {
            nameText=(TextView)view.findViewById(R.id.name);
            beansText=(BoldTextView)view.findViewById(R.id.beans);
            bgImage=(ImageView)view.findViewById(R.id.bg);
            memoText=(TextView)view.findViewById(R.id.memo);
            actionButton=(TextView)view.findViewById(R.id.btn);
            progressText=(TextView)view.findViewById(R.id.progress);
        }

        @Override
        protected void setupListeners() {
            // The listener is set once per holder but reads data when clicked, so it acts on the
            // task the holder is bound to at that moment.
            actionButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onClickView(View view) {
                    // Status 1 sends the claim and moves the task to 2 on success; status 2 is a
                    // no-op; every other value starts the task.
                    switch (data.getStatus()){
                        case 1:
                            //领取奖励
                            MusicianTaskUpdateApi.getInstance().updateTask(data.getTask_id(), UserApi.getLoginSign(getContext()), new MusicianTaskUpdateApi.TaskUpdateCallback() {
                                @Override
                                public void onSuccess(String meg) {
                                    // Setting status 2 before notifyDataSetChanged makes bindView
                                    // switch this row to the 已领取 label on the bg3 background.
                                    data.setStatus(2);
                                    notifyDataSetChanged();
                                    // task_num is the bean amount in the toast, e.g. task_num 20
                                    // shows 获得20音豆.
                                    ToastUtils.show(getContext(),"获得"+data.getTask_num()+"音豆");
                                }

                                @Override
                                public void onFailure(String meg) {
                                    ToastUtils.show(getContext(),meg);
                                }
                            });
                            // The tracking event is sent right after the request is issued,
                            // without waiting for its result, so it is recorded whether or not the
                            // claim succeeds; task ids outside 1 to 4 send no event.
                            switch (data.getTask_id()){
                                case 1:
                                    MusicianTaskStats.track4328("每日登录");
                                    break;
                                case 2:
                                    MusicianTaskStats.track4328("回复评论");
                                    break;
                                case 3:
                                    MusicianTaskStats.track4328("应援发帖");
                                    break;
                                case 4:
                                    MusicianTaskStats.track4328("发布动态");
                                    break;
                            }
                            break;
                        case 2:
                            break;
                        default:
                            // Task ids outside 1 to 4 match no case, so a click on such a task
                            // does nothing.
                            switch (data.getTask_id()){
                                case 1:
                                    //每日签到
                                    MusicianSignInApi.getInstance().requestTasks(UserApi.getLoginSign(getContext()), new MusicianSignInApi.TaskCallback() {
                                        @Override
                                        public void onSuccess(String meg) {
                                            ToastUtils.show(getContext(),meg);
                                            data.setStatus(1);
                                            notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onFailure(String meg) {
                                            ToastUtils.show(getContext(),meg);
                                        }
                                    });
                                    MusicianTaskStats.track4325("每日登录-打卡");
                                    break;
                                case 2:
                                    //回复评论
                                    ActivityUtils.toVisitorActivity(getContext(), UserApi.getUserId(), null, 2);
                                    MusicianTaskStats.track4325("回复评论");
                                    break;
                                case 3:
                                    //应援发帖
                                    if(musician!=null&&musician.getOwner_block_id()==0){
                                        //没有应援话题
                                        ActivityUtils.toCircleActiveH5(getContext(),UserApi.getUserId());
                                        MusicianTaskStats.track4325("应援发帖-去创圈");
                                    }else if(musician!=null){
                                        //有应援话题
                                        ActivityUtils.toCmyInfoListActivity(getContext(),"",musician.getOwner_block_id(),"",-1);
                                        MusicianTaskStats.track4325("应援发帖-去完成");
                                    }
                                    break;
                                case 4:
                                    //发布动态
                                    Intent intent=new Intent(getContext(), FindDynamicReleaseActivity.class);
                                    startActivity(intent);
                                    MusicianTaskStats.track4325("发布动态");
                                    break;
                            }
                            break;
                    }
                }
            });
        }

        @Override
        protected void bindView(int position) {
            nameText.setText(data.getTask_name());
            beansText.setText(data.getTask_num()+" ");
            memoText.setText(data.getText());
            // Progress shows only for tasks with a target count, e.g. curr_finish_task_num 1 and
            // need_finish_task_num 3 give 完成(1/3) with only the 1 coloured #FF836E.
            if(data.getNeed_finish_task_num()>0){
                SpannableString span=new SpannableString(String.valueOf(data.getCurr_finish_task_num()));
                span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF836E")),0,span.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                progressText.setText("完成(");
                progressText.append(span);
                progressText.append("/"+data.getNeed_finish_task_num()+")");
                progressText.setVisibility(View.VISIBLE);
            }else{
                progressText.setVisibility(View.GONE);
            }
            // Runs after the progress check and overrides the visibility chosen there: statuses 1
            // and 2 hide the progress line and any other status shows it, whatever
            // need_finish_task_num is.
            switch (data.getStatus()){
                case 1:
                    progressText.setVisibility(View.GONE);
                    actionButton.setText("领取");
                    actionButton.setBackgroundResource(R.drawable.musician_center_task_btn_bg2);
                    break;
                case 2:
                    progressText.setVisibility(View.GONE);
                    actionButton.setText("已领取");
                    actionButton.setBackgroundResource(R.drawable.musician_center_task_btn_bg3);
                    break;
                default:
                    progressText.setVisibility(View.VISIBLE);
                    actionButton.setBackgroundResource(R.drawable.musician_center_task_btn_bg);
                    if(data.getTask_id()==1){
                        actionButton.setText("打卡");
                    }else{
                        actionButton.setText("去完成");
                    }
                    break;
            }
            // The background image follows the task id, not the row position; an id outside 1 to 4
            // leaves the image already on the recycled view.
            switch (data.getTask_id()){
                case 1:
                    //每日签到
                    bgImage.setImageResource(R.drawable.task1_6970);
                    break;
                case 2:
                    //回复评论
                    bgImage.setImageResource(R.drawable.task3_6970);
                    break;
                case 3:
                    //应援发帖
                    bgImage.setImageResource(R.drawable.task4_6970);
                    // Runs after the status switch, so for a musician with owner_block_id 0 it
                    // replaces the label set there, including 领取 or 已领取 on statuses 1 and 2.
                    if(musician!=null&&musician.getOwner_block_id()==0){
                        //没有应援话题
                        actionButton.setText("去创圈");
                    }
                    break;
                case 4:
                    //发布动态
                    bgImage.setImageResource(R.drawable.task2_6970);
                    break;
            }
        }
    }
}
