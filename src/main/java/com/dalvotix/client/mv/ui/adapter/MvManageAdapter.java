/*
 * Binds MVEntity items into rows inflated from item_mv_info_more, the same layout CollectMvAdapter
 * uses. Each row shows a title, play count, a status label or age line, a cover and a record view.
 * A row tap opens the video-record player or MV detail depending on type. The delete icon converts
 * the item into a CollectMVEntity so that MvActionDialog can take it. One dialog per adapter is
 * built on first use, reused through updateEntity, and given the latest listener from setListener
 * before each show.
 */
package com.dalvotix.client.mv.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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

import java.lang.ref.WeakReference;
import java.util.List;

public class MvManageAdapter extends RecyclerView.Adapter<MvManageAdapter.MvManageViewHolder> {


  private final WeakReference<Context> contextRef;
  private List<MVEntity> entities;
  /**
   * Built from contextRef cast to Activity, so the adapter must be constructed with an Activity
   * before the delete icon is tapped.
   */
  private MvActionDialog dialog;
  private MvActionDialog.ActionListener listener;

  public MvManageAdapter(Context context, List<MVEntity> entities) {
    this.contextRef = new WeakReference<>(context);
    this.entities = entities;
  }


  @Override
  public MvManageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext())
      .inflate(R.layout.item_mv_info_more, parent, false);
    return new MvManageViewHolder(v);
  }


  @Override
  public void onBindViewHolder(MvManageViewHolder holder, int position) {
    holder.bind(entities.get(position), position);
  }

  public void setListener(MvActionDialog.ActionListener listener) {
    this.listener = listener;
  }

  @Override
  public int getItemCount() {
    return entities.size();
  }

  @Override
  public int getItemViewType(int position) {
    return super.getItemViewType(position);
  }

  @Override
  public long getItemId(int position) {
    return super.getItemId(position);
  }

  public class MvManageViewHolder extends RecyclerView.ViewHolder {
    private TextView titleView;
    private TextView timeUserView;
    private TextView playNumView;
    private TextView recordView;
    private FrescoDraweeView imageView;
    private ImageView deleteView;


    MvManageViewHolder(View itemView) {
      super(itemView);
      titleView = itemView.findViewById(R.id.title_tv);
      recordView = itemView.findViewById(R.id.record_view);
      timeUserView = itemView.findViewById(R.id.time_user_tv);
      playNumView = itemView.findViewById(R.id.mv_play_num_tv);
      imageView = itemView.findViewById(R.id.mv_img);
      deleteView = itemView.findViewById(R.id.delete_iv);

      deleteView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          int position = getAdapterPosition();
          if (entities != null && position < entities.size() &&
            position >= 0) {
            MVEntity collectMV = entities.get(position);
            if (collectMV == null) {
              return;
            }
            // The dialog receives a newly built CollectMVEntity rather than the list item, so the
            // dialog's entity is a separate object from entities.get(position).
            CollectMVEntity mvEntity = toCollectEntity(collectMV);
            if (dialog == null) {
              dialog = new MvActionDialog((Activity) contextRef.get(), mvEntity);
            } else {
              dialog.updateEntity(mvEntity);
            }

            dialog.setActionListener(listener);
            dialog.show();

          }
        }
      });

      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          int position = getAdapterPosition();
          if (entities != null && position < entities.size() &&
            position >= 0) {
            MVEntity mvEntity = entities.get(position);
            if (mvEntity == null) {
              return;
            }

            // Type 1 parses the id as an int for the record player. A non-numeric id, or any
            // exception from the launch, falls back to MV detail. The works-tab reports fire only
            // in the non-type-1 branch.
            if (mvEntity.getType() == 1) {
              UmsEventReporter.reportWholeVideoDetail(6);
              try {
                ActivityUtils.toVideoRecordPlayerActivity(contextRef.get(), Integer
                    .parseInt(mvEntity.getId()), mvEntity.getCover_url());
              } catch (Exception e) {
                e.printStackTrace();
                ActivityUtils.toMvDetail(contextRef.get(), mvEntity.getId());
              }
            } else {
              ActivityUtils.toMvDetail(contextRef.get(), mvEntity.getId());
              MyHomeReport.reportMyHomeWorksMvTabPlay();
              MyHomeReport.reportMyWorksTabListClick("mv");
            }

          }
        }
      });
    }

    /**
     * Copies only the id, cover, title, status and the user's name (into NN); the status is turned
     * into a String, so 2 becomes "2". The user bean is always set, left empty when the MV has no
     * user, so getUser() on the result returns a bean.
     */
    public CollectMVEntity toCollectEntity(MVEntity mvEntity) {
      CollectMVEntity collectMVEntity = new CollectMVEntity();
      collectMVEntity.setId(mvEntity.getId());
      collectMVEntity.setCover_url(mvEntity.getCover_url());
      collectMVEntity.setTitle(mvEntity.getTitle());
      collectMVEntity.setStatus(String.valueOf(mvEntity.getStatus()));
      CollectMVEntity.UserBean userBean = new CollectMVEntity.UserBean();
      if (mvEntity.getUser() != null) {
        userBean.setNN(mvEntity.getUser().getName());
      }
      collectMVEntity.setUser(userBean);
      return collectMVEntity;
    }

    public void bind(MVEntity entity, int position) {

      if (entity != null) {
        titleView.setText(entity.getTitle());

        if (!TextUtils.isEmpty(entity.getPlay())) {
          playNumView.setText(ToolUtils.getFormatNumber(Long.parseLong(entity.getPlay())));
        }else{
          // Unlike CollectMvAdapter, a missing play count shows "0" rather than blank text.
          playNumView.setText("0");
        }

        int status = entity.getStatus();
        // Statuses -3, -2, -1 and 1 to 3 each get a fixed label instead of a time. Any other
        // value, such as 0, falls to default, which formats the creation time.
        switch (status) {
          case -3:
            timeUserView.setText("已下架");
            break;
          case -2:
            timeUserView.setText("已删除");
            break;
          case -1:
            timeUserView.setText("审核不通过");
            break;
          case 1:
          case 2:
          case 3:
            timeUserView.setText("审核中");
            break;
          default:
            if (!TextUtils.isEmpty(entity.getCreate_time())) {
              long time = 0;
              try {
                // create_time is treated as seconds and multiplied by 1000, so "1500000000"
                // becomes 1500000000000 ms. If parsing fails, time stays 0, and
                // DateUtil.twoDateDistance measures from epoch zero to the current time.
                time = Long.parseLong(entity.getCreate_time());
              } catch (Exception ignored) {

              }
              timeUserView.setText(DateUtil
                .twoDateDistance(contextRef.get(), time * 1000, System.currentTimeMillis()));
            } else {
              timeUserView.setText("");
            }

            break;

        }

        imageView.setCustomImgUrl(ToolUtils.getPhoto(entity.getCover_url(), 0, 0));

        // Both branches set visibility because rows are recycled and the type can differ from one
        // entry to the next.
        if (entity.getType() == 1) {
          recordView.setVisibility(View.VISIBLE);
        } else {
          recordView.setVisibility(View.GONE);
        }

      }
    }
  }
}
