/*
 * Binds a titled section holder that shows a three-column grid of plates through PlateAdapter2,
 * with the toggle row hidden and the more button kept invisible. The owner sets the title and list
 * through setTitle and setPlates before binding. bindView then passes the bound Part's group id to
 * the adapter as its tab type together with the list.
 */
package com.dalvotix.client.community.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.dalvotix.client.R;
import com.dalvotix.client.community.entity.Part;
import com.dalvotix.client.community.entity.Plate;
import com.dalvotix.client.ums.SourcePathHelper;

import java.util.ArrayList;

public class PlatePartVH2 extends TempletBaseVH2<Part> {


    private ArrayList<Plate> plates;

    private TextView titleView;
    private ImageView moreButton;
    private RecyclerView contentView;
    private TextView morePlateView;
    private PlateAdapter2 adapter;
    private View moreLayout;
    private boolean expanded = true;
    private String title;

    private View songListLayout;


    public PlatePartVH2(View itemView, PathInfo iPath) {
        super(itemView, iPath);
    }
    public void setPlates(ArrayList<Plate> plates) {
        // A null list is stored as an empty one, so bindView takes its clearing branch.
        if(plates==null){
            this.plates = new ArrayList<>();
        }else{
            this.plates = plates;
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    protected void initViews(View itemView) {
        this.titleView = itemView.findViewById(R.id.tv_title);
        this.moreButton = itemView.findViewById(R.id.bt_more);
        this.contentView = itemView.findViewById(R.id.content);
        this.morePlateView = itemView.findViewById(R.id.more_plate);
        this.moreLayout = itemView.findViewById(R.id.more_layout);
        this.songListLayout = itemView.findViewById(R.id.rl_songlist);
        this.moreLayout.setVisibility(View.GONE);
        this.contentView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));
        adapter = new PlateAdapter2(this, null);
        // Source and page for playback come from this holder's path info and are fixed once, when
        // the views are created.
        adapter.setPlaySource(getPrePath());
        adapter.setPlayPage(SourcePathHelper.getPrePath(pathInfo));
        this.contentView.setAdapter(adapter);
        // INVISIBLE keeps the button's space in the layout, unlike GONE.
        itemView.findViewById(R.id.bt_more).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void setupListeners() {
    }

    @Override
    protected void bindView(int position) {
        titleView.setText(title);
        // With no plates the adapter is cleared with null and redrawn, so a recycled holder does
        // not keep the previous section's grid.
        if (null != plates && plates.size() > 0) {
            adapter.setTabType(data.getGroup_id());
            adapter.setData(plates);
            adapter.notifyDataSetChanged();

        } else {
            adapter.setData((ArrayList<Plate>) null);
            adapter.notifyDataSetChanged();
        }


    }

}
