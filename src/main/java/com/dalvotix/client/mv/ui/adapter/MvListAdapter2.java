/*
 * Binds MVEntity items into rows inflated from the same item_fristpage_mv_info_more layout as
 * FirstPageMvAdapter, with the same cover sizing. The int type fixed at construction decides both
 * what a row shows and which analytics event a tap sends. With type 1 the play icon and play count
 * are hidden; with any other type they are shown and filled. Each tap opens MV detail, then sends
 * one tab report and the collection-tab play report.
 */
package com.dalvotix.client.mv.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.mv.analytics.MvAnalytics;
import com.dalvotix.client.mv.entity.MVEntity;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.lang.ref.WeakReference;
import java.util.List;

public class MvListAdapter2 extends RecyclerView.Adapter<MvListAdapter2.MvListViewHolder> {


  private final WeakReference<Context> contextRef;
  private final int type;
  private float itemWidth;
  private float itemHeight;
  private List<MVEntity> entities;

  public MvListAdapter2(Context context, List<MVEntity> entities, int type) {
    this.contextRef = new WeakReference<>(context);
    this.type = type;
    // Half of the screen width minus 26 dp, with a 5:3 width to height ratio. Both values are
    // truncated to int when the cover is requested.
    itemWidth = (ToolUtils.getWidth(context) - ToolUtils.dip2px(context, 26)) / 2f;
    itemHeight = itemWidth * 3 / 5;
    this.entities = entities;
  }


  @Override
  public MvListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

      View v = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.item_fristpage_mv_info_more, parent, false);
      return new MvListViewHolder(v);

  }


  @Override
  public void onBindViewHolder(MvListViewHolder holder, int position) {

    holder.bind(entities.get(position));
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

  public class MvListViewHolder extends RecyclerView.ViewHolder {
    private long lastClickTime = 0L;
    private TextView titleView;
    private TextView timeUserView;
    private TextView playNumView;
    private FrescoDraweeView imageView;
    private TextView durationView;

    private ImageView playIcon;

    MvListViewHolder(View itemView) {
      super(itemView);
      titleView = itemView.findViewById(R.id.title_tv);
      timeUserView = itemView.findViewById(R.id.time_user_tv);
      playNumView = itemView.findViewById(R.id.mv_play_num_tv);

      imageView = itemView.findViewById(R.id.mv_img);
      durationView = itemView.findViewById(R.id.duration);
      playIcon = itemView.findViewById(R.id.play_iv);
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          // Checked against -1 (NO_POSITION) and the current size, because a tap can arrive before
          // layout assigns a position or after the list has shrunk.
          int position = getAdapterPosition();
          if (entities != null && position < entities.size() &&
              position >= 0) {
            MVEntity mvEntity = entities.get(position);
            if (mvEntity == null) {
              return;
            }

            ActivityUtils.toMvDetail(contextRef.get(), mvEntity.getId());

            // Type 2, type 1 and every other value each trigger exactly one tab report. The
            // collection-tab report below fires for all of them.
            if (type == 2) {
              MvAnalytics.reportPopularTabPlay();
            } else if (type == 1) {
              MvAnalytics.reportNewTabPlay();
            } else {
              MvAnalytics.reportRecommendTabPlay();
            }

            MyHomeReport.reportMyHomeCollectionMvTabPlay();
          }
        }
      });
    }

    /**
     * Runs on every bind, so a recycled item view gets the top margin again before its fields are
     * filled.
     */
    public void bind(MVEntity entity) {

      //给每个条目加一个顶部margin
      StatusBarHelper
          .setMargins(itemView, 0, ToolUtils.dip2px(itemView.getContext(), 22), 0,
              0);

      if (entity != null) {
        titleView.setText(entity.getTitle());
        if(entity.getUser()!=null){
          timeUserView.setText(entity.getUser().getName());
        }else{
          timeUserView.setText("");
        }

        imageView.setCustomImgUrl(ToolUtils
            .getPhoto(entity.getCover_url(), (int) itemWidth, (int) itemHeight));

        if (!TextUtils.isEmpty(entity.getDuration())) {
          durationView.setText(ToolUtils.stringForTime(Long.parseLong(entity.getDuration())));
        } else {
          durationView.setText("");
        }

        // type is fixed for the whole adapter, so every row in one list either hides or shows the
        // play icon and count together.
        if (type == 1) {
          playIcon.setVisibility(View.GONE);
          playNumView.setVisibility(View.GONE);

        } else {

          playIcon.setVisibility(View.VISIBLE);
          playNumView.setVisibility(View.VISIBLE);

          // A non-empty play string must parse as a long. An empty or null value sets blank text
          // so the recycled view drops the old count.
          if (!TextUtils.isEmpty(entity.getPlay())) {
            playNumView.setText(ToolUtils.getFormatNumber(Long.parseLong(entity.getPlay())));
          } else {
            playNumView.setText("");
          }
        }
      }
    }

  }
}
