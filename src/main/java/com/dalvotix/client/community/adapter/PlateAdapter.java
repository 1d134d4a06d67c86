/*
 * Shows the user's followed plates as items that end in an extra add entry, which opens plate
 * search, and lets items be reordered by drag or removed by swipe. setData appends that add entry
 * when it is missing, and outside display mode 0 it trims the list to eight items. The drag
 * callbacks scale the dragged item, and when a drag ends they write the current list to a file
 * cache named with the user id. Each VH shows either the add layout or a plate layout and opens
 * the matching screen on click.
 */
package com.dalvotix.client.community.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter2;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.community.SearchPlateActivity;
import com.dalvotix.client.community.entity.Plate;
import com.dalvotix.client.find.release.album.drag.DragCallback;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.JavaObjectFileUtil;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.business.CarePlateView;

import java.util.ArrayList;
import java.util.Collections;

public class PlateAdapter extends TempletRecyclerViewAdapter2 implements DragCallback.DragListener {

    private int displayMode = 1;
    private boolean showFocus = true;
    //我关注的圈子缓存
    private final JavaObjectFileUtil<ArrayList<Plate>> plateCache = new JavaObjectFileUtil(MyApplication.getContext(), "plate" + UserApi.getUserId());

    public PlateAdapter(PathInfo path, ArrayList datas) {
        super(path, datas);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public String getOtherName() {
        if (showFocus)
            return "fcous";
        else
            return "rec";
    }

    @Override
    public TempletBaseVH2 createHolder(ViewGroup parent, int viewType) {
        super.createHolder(parent, viewType);
        return new PlateAdapter.VH(inflater.inflate(R.layout.item_plate, parent, false), this);
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setShowFocus(boolean showFocus) {
        this.showFocus = showFocus;
    }

    @Override
    public void setData(ArrayList datas) {
        // Appends the add sentinel when the list is empty or its last element is not already one,
        // so repeated calls with the same list add it only once. The caller's list is changed in
        // place, and a null list gets no sentinel.
        if (datas != null && (datas.isEmpty() || !((Plate) datas.get(datas.size() - 1)).isAdd())) {
            Plate add = new Plate();
            add.setAdd(true);
            datas.add(add);
        }
        if (displayMode == 0) {
            super.setData(datas);
        } else {
            // Outside mode 0 at most eight entries are shown. With ten plates plus the sentinel
            // (11 items), only the first eight plates are kept, so the add entry is not among
            // them.
            if (datas != null && datas.size() > 8) {
                ArrayList<Plate> plates = new ArrayList<>();
                for (int i = 0; i < 8; i++) {
                    plates.add((Plate) datas.get(i));
                }
                super.setData(plates);
            } else {
                super.setData(datas);
            }
        }
    }

    @Override
    public void onDragStart(RecyclerView.ViewHolder holder) {
        holder.itemView.setScaleX(1.2f);
        holder.itemView.setScaleY(1.2f);
    }

    @Override
    public void onDragEnd(RecyclerView.ViewHolder holder) {
        holder.itemView.setScaleX(1.0f);
        holder.itemView.setScaleY(1.0f);
        // Saving on drag end, not on each move, writes the final order once per drag.
        plateCache.saveObject(data);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Moves that touch the last position are ignored, so the add entry that setData puts at
        // the end stays last.
        if (fromPosition == data.size() - 1 || toPosition == data.size() - 1) {
            return;
        }
        // Adjacent swaps shift every item between the two positions by one. Moving 1 to 4 swaps
        // (1,2), (2,3) and (3,4), so the old items at 2..4 end up at 1..3.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(data, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(data, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemSwipe(int position) {
        data.remove(position);
        notifyItemRemoved(position);
    }

    //泛型要根据返回的Data数据对像结构来定,显示数据和点击事件一个VH管理
    public class VH extends TempletBaseVH2<Plate> {

        private FrescoDraweeView photoView;
        private ImageView addIcon;
        private TextView nameView;
        private CarePlateView careView;

        //convtView是createViewHolder时item的布局Parent就是创建时传过的PathInfo
        public VH(View convertView, PathInfo parent) {
            super(convertView, parent);
        }

        @Override
        protected void initViews(View convertView) {
            photoView = (FrescoDraweeView) convertView.findViewById(R.id.photo);
            addIcon = (ImageView) convertView.findViewById(R.id.add);
            nameView = (TextView) convertView.findViewById(R.id.name);
            careView = (CarePlateView) convertView.findViewById(R.id.care_tv);

        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((Plate) data).isAdd()) {
                        CommunityStats.reportCircleSearch(5);
                        Intent intent = new Intent(itemView.getContext(), SearchPlateActivity.class);
                        itemView.getContext().startActivity(intent);
                    } else {
                        // The plate id must parse as a decimal integer, or parseInt throws.
                        ActivityUtils.toCmyInfoListActivity(itemView.getContext(), ((Plate) data).getTitle(), Integer.parseInt(((Plate) data).getId()), ((Plate) data).getImage(), 3, VH.this, "圈子", "圈子关注");
                    }

                }
            });
        }

        @Override
        protected void bindView(int position) {
            if (((Plate) data).isAdd()) {
                addIcon.setVisibility(View.VISIBLE);
                photoView.setVisibility(View.GONE);
                // For the add entry the follow view is GONE in focus mode and INVISIBLE otherwise,
                // so it still takes its space and lines up with plate items that show the view.
                if (showFocus) {
                    careView.setVisibility(View.GONE);
                } else {
                    careView.setVisibility(View.INVISIBLE);
                }
                careView.bindWithSource(null, "");
            } else {
                addIcon.setVisibility(View.GONE);
                photoView.setVisibility(View.VISIBLE);
                photoView.setImageURI(((Plate) data).getImage());
                if (showFocus) {
                    careView.setVisibility(View.GONE);
                } else {
                    careView.setVisibility(View.VISIBLE);
                }
                careView.bindWithSource((Plate) data, tag);
            }
            nameView.setText(((Plate) data).getTitle());
        }

    }
}
