/*
 * Binds one plate cell showing photo, title, a count line and a status badge, and opens the
 * plate's info list when tapped. The type given at construction decides which count the line
 * shows.
 */
package com.dalvotix.client.community.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.dalvotix.client.R;
import com.dalvotix.client.community.entity.Plate;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.business.CarePlateView;

public class PlateVH extends TempletBaseVH2<Plate> {

    private FrescoDraweeView photo;
    private ImageView tagView;

    private TextView nameView;
    private TextView popularityView;
    private CarePlateView careView;
    /**
     * Fixed per holder: 1 shows the popularity count, any other value shows the post count.
     */
    private final int type;

    public PlateVH(View itemView, PathInfo iPath, int type) {
        super(itemView, iPath);
        this.type = type;
    }

    @Override
    protected void initViews(View itemView) {
        this.photo = itemView.findViewById(R.id.photo);
        this.tagView = itemView.findViewById(R.id.tag);
        this.nameView = itemView.findViewById(R.id.name);
        this.popularityView = itemView.findViewById(R.id.popularity_tv);
        this.careView = itemView.findViewById(R.id.care_tv);
        this.careView.setVisibility(View.GONE);
    }

    @Override
    protected void setupListeners() {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes -1 as the index argument; the plate id must be numeric, since
                // Integer.parseInt throws otherwise.
                ActivityUtils.toCmyInfoListActivity(itemView.getContext(), data.getTitle(), Integer.parseInt(data.getId()), data.getImage(), -1,PlateVH.this);
            }
        });
    }

    @Override
    protected void bindView(int position) {
        // Placeholder entries hide the photo instead of loading an image.
        if (data.isAdd()) {
            photo.setVisibility(View.GONE);
        } else {
            photo.setVisibility(View.VISIBLE);
            photo.setImageURI(data.getImage());
        }
        nameView.setText(data.getTitle());
        if(type!=1){
            this.popularityView.setText("贴数："+ ToolUtils.getFormatNumber(data.getPost_cnt()));
        }else{
            this.popularityView.setText("人气："+ToolUtils.getFormatNumber(data.getBlock_rq()));
        }
        // A fast-up value of 1 wins over a circle apply status of 1; with neither set, the badge
        // is hidden so a recycled cell does not keep a stale one.
        if (data.getFast_up() == 1) {
            tagView.setVisibility(View.VISIBLE);

            tagView.setImageResource(R.drawable.fast_up_icon);
        } else if (data.getCircle_apply_status() == 1) {
            tagView.setVisibility(View.VISIBLE);
            tagView.setImageResource(R.drawable.block_supported_icon);
        } else {
            tagView.setVisibility(View.GONE);
        }


    }
}
