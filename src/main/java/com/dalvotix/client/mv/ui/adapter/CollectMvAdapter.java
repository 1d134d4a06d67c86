/*
 * Binds a list of CollectMVEntity items into rows inflated from item_mv_info_more, each showing a
 * title, play count, user name, cover and record view. Tapping a row opens either the video-record
 * player or the MV detail screen, chosen by the entry's type. Tapping the delete icon shows a
 * MvActionDialog for that entry. The adapter holds one dialog, which all rows share and reuse
 * through updateEntity, and it always gets the listener most recently passed to setListener.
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

import com.dalvotix.client.R;
import com.dalvotix.client.mv.dialog.MvActionDialog;
import com.dalvotix.client.mv.entity.CollectMVEntity;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.report.UmsEventReporter;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 收藏mv数据
 */

public class CollectMvAdapter extends RecyclerView.Adapter<CollectMvAdapter.CollectMvViewHolder> {


  private final WeakReference<Context> contextRef;
  private List<CollectMVEntity> entities;
  /**
   * Created on the first delete tap and reused after that, so it stays tied to the Context of that
   * first tap. The cast in the delete handler means the Context must be an Activity.
   */
  private MvActionDialog dialog;
  private MvActionDialog.ActionListener listener;

  public CollectMvAdapter(Context context, List<CollectMVEntity> entities) {
    this.entities = entities;
    this.contextRef = new WeakReference<>(context);
  }


  @Override
  public CollectMvViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext())
      .inflate(R.layout.item_mv_info_more, parent, false);
    return new CollectMvViewHolder(v);
  }


  @Override
  public void onBindViewHolder(CollectMvViewHolder holder, int position) {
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

  public class CollectMvViewHolder extends RecyclerView.ViewHolder {
    private TextView titleView;
    private TextView timeUserView;
    private TextView playNumView;
    private FrescoDraweeView imageView;
    private ImageView deleteView;
    private TextView recordView;

    CollectMvViewHolder(View itemView) {
      super(itemView);
      titleView = itemView.findViewById(R.id.title_tv);
      timeUserView = itemView.findViewById(R.id.time_user_tv);
      playNumView = itemView.findViewById(R.id.mv_play_num_tv);
      recordView = itemView.findViewById(R.id.record_view);
      imageView = itemView.findViewById(R.id.mv_img);
      deleteView = itemView.findViewById(R.id.delete_iv);
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          // getAdapterPosition returns -1 (NO_POSITION) when the holder has no current item, and
          // the list may have shrunk since layout, so both bounds are checked before get.
          int position = getAdapterPosition();
          if (entities != null && position < entities.size() &&
            position >= 0) {
            CollectMVEntity mvEntity = entities.get(position);
            if (mvEntity == null) {
              return;
            }

            // Type 1 entries need a numeric id for the video-record player. If parseInt or the
            // launch throws, the catch opens MV detail instead, so an id like "abc" still lands on
            // detail. Only the non-type-1 branch sends the collection-tab play report.
            if (mvEntity.getType() == 1) {
              UmsEventReporter.reportWholeVideoDetail(11);
              try {
                ActivityUtils.toVideoRecordPlayerActivity(contextRef.get(), Integer
                    .parseInt(mvEntity.getId()), mvEntity.getCover_url());
              } catch (Exception e) {
                e.printStackTrace();
                ActivityUtils.toMvDetail(contextRef.get(), mvEntity.getId());
              }
            } else {
              ActivityUtils.toMvDetail(contextRef.get(), mvEntity.getId());
              MyHomeReport.reportMyHomeCollectionMvTabPlay();
            }
          }
        }
      });
      deleteView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          int position = getAdapterPosition();
          if (entities != null && position < entities.size() &&
            position >= 0) {
            CollectMVEntity mvEntity = entities.get(position);
            if (mvEntity == null) {
              return;
            }
            if (dialog == null) {
              dialog = new MvActionDialog((Activity) contextRef.get(), mvEntity);
            } else {
              dialog.updateEntity(mvEntity);
            }

            // Set again on every tap so that a listener passed to setListener after the dialog was
            // built still takes effect.
            dialog.setActionListener(listener);
            dialog.show();
          }
        }
      });
    }

    public void bind(CollectMVEntity entity, int position) {

      if (entity != null) {
        titleView.setText(entity.getTitle());
        // A non-empty play string must be a whole number, because Long.parseLong throws otherwise.
        // An empty or null value clears the text, so a recycled row does not keep the previous
        // count.
        if (!TextUtils.isEmpty(entity.getPlay())) {
          playNumView.setText(ToolUtils.getFormatNumber(Long.parseLong(entity.getPlay())));
        } else {
          playNumView.setText("");
        }

        timeUserView.setText(entity.getUser().getNN());

        imageView.setCustomImgUrl(ToolUtils.getPhoto(entity.getCover_url(), 0, 0));
        // Both branches set visibility because rows are recycled, and the type can differ from one
        // entry to the next.
        if (entity.getType() == 1) {
          recordView.setVisibility(View.VISIBLE);
        }else{
          recordView.setVisibility(View.GONE);
        }
      }
    }
  }
}
