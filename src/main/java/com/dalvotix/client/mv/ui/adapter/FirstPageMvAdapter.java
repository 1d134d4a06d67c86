/*
 * Binds MVEntity items into rows showing a title, formatted play count, user name, duration and a
 * cover requested at a size derived from the screen width. setData swaps in a list and refreshes
 * the view, and each holder fills its row on bind. A row tap opens the MV detail screen and then
 * sends the recommend-MV click report.
 */
package com.dalvotix.client.mv.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.farm.RecommendStatistics;
import com.dalvotix.client.mv.entity.MVEntity;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FirstPageMvAdapter extends RecyclerView.Adapter<FirstPageMvAdapter
  .FirstPageMvViewHolder> {


  private final WeakReference<Context> contextRef;
  private List<MVEntity> entities;
  private final int mode;
  private float itemWidth;
  private float itemHeight;

  public FirstPageMvAdapter(Context context, List<MVEntity> entities, int mode) {
    this.contextRef = new WeakReference<>(context);
    this.mode = mode;
    // The width is half of the screen width minus 26 dp, and the height is three fifths of the
    // width. With a 1080 px screen where 26 dp is 78 px, itemWidth is (1080 - 78) / 2 = 501 and
    // itemHeight is 300.6, which becomes 300 when the cover is requested.
    itemWidth = (ToolUtils.getWidth(context) - ToolUtils.dip2px(context, 26)) / 2f;
    itemHeight = itemWidth * 3 / 5;
    setData(entities);

  }

  public void setData(List<MVEntity> datas) {

    // List.equals compares element by element, so passing the current list again skips
    // notifyDataSetChanged, even after it was edited in place. A caller that mutates the held list
    // has to notify the adapter itself.
    if (entities != null && entities.equals(datas)) {
      return;
    }

    // A null list becomes an empty one, so getItemCount and onBindViewHolder never work on null.
    if (datas == null) {
      entities = new ArrayList<>();
    } else {
      entities = datas;
    }

    notifyDataSetChanged();

  }

  @Override
  public FirstPageMvViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext())
      .inflate(R.layout.item_fristpage_mv_info_more, parent, false);
    return new FirstPageMvViewHolder(v);
  }


  @Override
  public void onBindViewHolder(FirstPageMvViewHolder holder, int position) {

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

  public class FirstPageMvViewHolder extends RecyclerView.ViewHolder {
    private TextView titleView;
    private TextView timeUserView;
    private TextView playNumView;
    private FrescoDraweeView imageView;
    private TextView durationView;

    FirstPageMvViewHolder(View itemView) {
      super(itemView);
      titleView = itemView.findViewById(R.id.title_tv);
      timeUserView = itemView.findViewById(R.id.time_user_tv);
      playNumView = itemView.findViewById(R.id.mv_play_num_tv);
      durationView = itemView.findViewById(R.id.duration);
      imageView = itemView.findViewById(R.id.mv_img);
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

            ActivityUtils.toMvDetail(contextRef.get(), mvEntity.getId());
            RecommendStatistics.reportRecommendMvClick();
          }
        }
      });
    }

    public void bind(MVEntity entity) {

      if (entity != null) {
        titleView.setText(entity.getTitle());
        if (!TextUtils.isEmpty(entity.getPlay())) {
          playNumView.setText(ToolUtils.getFormatNumber(Long.parseLong(entity.getPlay())));
        } else {
          // Null clears the text so a recycled row drops the previous entry's count. The user name
          // and duration below follow the same rule.
          playNumView.setText(null);
        }
        if (entity.getUser() != null) {
          timeUserView.setText(entity.getUser().getName());
        } else {
          timeUserView.setText(null);
        }

        imageView.setCustomImgUrl(ToolUtils.getPhoto(entity.getCover_url(), (int) itemWidth,
          (int) itemHeight));

        if (!TextUtils.isEmpty(entity.getDuration())) {
          // The duration string must parse as a long before ToolUtils.stringForTime formats it.
          durationView.setText(ToolUtils.stringForTime(Long.parseLong(entity.getDuration())));
        } else {
          durationView.setText(null);
        }
      }
    }

  }
}
