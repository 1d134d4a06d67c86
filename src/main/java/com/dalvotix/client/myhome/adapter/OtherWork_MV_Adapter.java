/*
 * Shows a fixed list of MV entries as rows with title, play count, age of the entry, cover and a
 * marker for type 1. A tap on a row opens either the video record player (type 1) or the MV detail
 * page, after first telling the optional MvActionListener. A tap on a row's delete icon converts
 * the entry to a CollectMVEntity and shows one action dialog shared by all rows. The list passed
 * to the constructor replaces the field's initial empty list and is read directly for the count
 * and for binding.
 */
package com.dalvotix.client.myhome.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.jalratia.wsing.template.common.adapter.BasePathVH;
import com.zaltatro.framework.component.utils.DateUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.mv.dialog.MvActionDialog;
import com.dalvotix.client.mv.entity.CollectMVEntity;
import com.dalvotix.client.mv.entity.MVEntity;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.report.UmsEventReporter;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class OtherWork_MV_Adapter extends BasePathAdapter<RecyclerView.ViewHolder> {

    /**
     * Holds the caller's list. getItemCount and binding read it on every call, so changes to that
     * list show after a notify.
     */
    private ArrayList<MVEntity> mvList = new ArrayList<>();

    public OtherWork_MV_Adapter(ArrayList<MVEntity> SongInfoEntities, PathInfo pathInfo) {
        super(pathInfo);
        this.mvList = SongInfoEntities;
    }

    private MvActionDialog.ActionListener dialogListener;

    /**
     * The listener is attached only when the shared dialog is first created, so it must be set
     * before the first delete-icon tap.
     */
    public void setDialogListener(MvActionDialog.ActionListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mv_info, parent, false);
        return new ItemViewHold(view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((ItemViewHold) holder).bind(mvList.get(position));
    }

    @Override
    public int getItemCount() {
        return mvList.size();
    }

    /**
     * One dialog for the whole adapter. Later taps update its entity instead of creating a new
     * dialog.
     */
    private MvActionDialog menuDialog;

    private class ItemViewHold extends BasePathVH implements View.OnClickListener {

        private TextView titleText;
        private TextView timeText;
        private TextView recordText;
        private TextView playCountText;
        private FrescoDraweeView coverView;
        private ImageView deleteIcon;
        private Context context;
        private MVEntity mvEntity;

        public ItemViewHold(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            context = itemView.getContext();
            titleText = (TextView) itemView.findViewById(R.id.title_tv);
            timeText = (TextView) itemView.findViewById(R.id.time_user_tv);
            recordText = (TextView) itemView.findViewById(R.id.record_view);
            playCountText = (TextView) itemView.findViewById(R.id.mv_play_num_tv);
            coverView = (FrescoDraweeView) itemView.findViewById(R.id.mv_img);
            deleteIcon = (ImageView) itemView.findViewById(R.id.delete_iv);
            itemView.setOnClickListener(this);
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int position = getAdapterPosition();
                    // Ignores taps whose holder position is no longer a valid index, such as a row
                    // being removed.
                    if (mvList == null || position >= mvList.size() || position < 0) {
                        return;
                    }

                    if(mvEntity == null){
                        return;
                    }

                    // Uses the entity from the last bind of this holder, not mvList at the tap
                    // position.
                    CollectMVEntity info= toCollectEntity(mvEntity);
                    if(menuDialog==null){
                        // The cast requires the item view's context to be an Activity.
                        menuDialog = new MvActionDialog((Activity) context,info) ;
                        menuDialog.setActionListener(dialogListener);
                    }else{
                        menuDialog.updateEntity(info);
                    }
                    menuDialog.hideMoreSongView();
                    menuDialog.show();
                }
            });
        }

        /**
         * A null entity leaves the views unchanged but is still stored, so later row taps do
         * nothing.
         */
        public void bind(MVEntity mvEntity) {
            if (mvEntity != null) {
                titleText.setText(mvEntity.getTitle());
                if (!TextUtils.isEmpty(mvEntity.getPlay())) {
                    // The play count must be a numeric string, or Long.parseLong throws during
                    // binding.
                    playCountText.setText(ToolUtils.getFormatNumber(Long.parseLong(mvEntity.getPlay())));
                } else {
                    playCountText.setText("");
                }
                if (!TextUtils.isEmpty(mvEntity.getCreate_time())) {
                    long time =0L;
                    // A create time that is not a number falls back to 0, so the distance is
                    // measured from the epoch.
                    try {
                        time = Long.parseLong(mvEntity.getCreate_time());
                    } catch (Exception e) {
                    }
                    timeText.setText(DateUtil.twoDateDistance(context, time * 1000, System.currentTimeMillis()));
                } else {
                    timeText.setText("");
                }
                if (!TextUtils.isEmpty(mvEntity.getCover_url())) {
                    coverView.setCustomImgUrl(ToolUtils.getPhoto(mvEntity.getCover_url(),0,0));
                } else {
                    coverView.setCustomImgUrl("");
                }
                if (mvEntity.getType() == 1) {
                    recordText.setVisibility(View.VISIBLE);
                } else {
                    recordText.setVisibility(View.GONE);
                }
            }
            this.mvEntity = mvEntity;
        }

        @Override
        public void onClick(View v) {
            if (this.mvEntity == null) {
                return;
            }
            // Type 1 entries are opened as record-player videos and report "合拍视频". All other types
            // open the MV detail page and report "MV".
            if (this.mvEntity.getType() == 1) {
                if(actionListener!=null){
                    actionListener.onMvAction("合拍视频",this.mvEntity.getId());
                }
                UmsEventReporter.reportWholeVideoDetail(5);
                try {
                    // If the id is not a valid int, the exception is caught and the MV detail page
                    // is opened instead.
                    ActivityUtils.toVideoRecordPlayerActivity(this.context, Integer.parseInt(this.mvEntity.getId()), this.mvEntity.getCover_url());
                } catch (Exception e) {
                    e.printStackTrace();
                    ActivityUtils.toMvDetail(this, this.mvEntity.getId());
                }
            } else {
                if(actionListener!=null){
                    actionListener.onMvAction("MV",this.mvEntity.getId());
                }
                ActivityUtils.toMvDetail(this, this.mvEntity.getId());
                MyHomeReport.reportMyHomeMvTabPlay();
                MyHomeReport.reportOtherHomepageTabListClick("mv");
            }
        }
    }



    /**
     * Copies id, cover, title and status (as a string) into the form the action dialog takes. A
     * user bean is always attached, and its NN is filled only when the entity has a user.
     */
    public  CollectMVEntity toCollectEntity(MVEntity entity){
        CollectMVEntity info = new CollectMVEntity();
        info.setId(entity.getId());
        info.setCover_url(entity.getCover_url());
        info.setTitle(entity.getTitle());
        info.setStatus(String.valueOf(entity.getStatus()));
        CollectMVEntity.UserBean userBean= new CollectMVEntity.UserBean();
        if(entity.getUser()!=null){
            userBean.setNN(entity.getUser().getName());
        }
        info.setUser(userBean);
        return info;
    }

    private MvActionListener actionListener;

    public void setActionListener(MvActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Told about each row tap with the action label and the MV id, before the new screen is
     * opened.
     */
    public interface  MvActionListener{

        void  onMvAction(String actionName,String id);

    }
}
