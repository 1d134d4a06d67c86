/*
 * Shows plates as rows with an image, a title, a selection icon and, when the plate's
 * circle_apply_status is 1, a tips link that opens a rule web page. Tapping a row makes it the
 * only plate flagged isAdd, stores it as the selection and rebinds the list so every icon redraws.
 * getSelectedPlate returns the stored plate, or else takes the first flagged plate from the list
 * and caches it.
 */
package com.dalvotix.client.community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter2;
import com.dalvotix.client.R;
import com.dalvotix.client.community.entity.Plate;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class SendPlateAdapter extends TempletRecyclerViewAdapter2 {

    public SendPlateAdapter(PathInfo mPathInfo, ArrayList datas) {
        super(mPathInfo, datas);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every viewType gets the same VH through createHolder.
        return createHolder(parent, viewType);
    }

    /**
     * Filled by a row click, by setSelectedPlate, or lazily by getSelectedPlate.
     */
    private Plate selectedPlate;

    /**
     * A stored plate is returned without checking it against the current list. Otherwise the list
     * is scanned in order and the first plate with isAdd is stored and returned. For example, with
     * flags false,true,true, index 1 is returned. An empty list, or one with no flagged plate,
     * gives null.
     */
    public Plate getSelectedPlate() {
        if (selectedPlate != null) {
            return selectedPlate;
        }
        if (data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                // The cast expects every item in the list to be a Plate.
                Plate plate = (Plate) data.get(i);
                if (plate.isAdd()) {
                    selectedPlate = plate;
                    return plate;
                }
            }
        }
        return null;
    }

    public void setSelectedPlate(Plate plate) {
        this.selectedPlate = plate;
    }

    @Override
    public TempletBaseVH2 createHolder(ViewGroup parent, int viewType) {
        // The base result is discarded; the holder returned is the VH built below.
        super.createHolder(parent, viewType);
        // The adapter itself is passed as the holder's PathInfo.
        return new VH(inflater.inflate(R.layout.item_send_plate, parent, false), this);
    }

    private class VH extends TempletBaseVH2<Plate> {
        private FrescoDraweeView photoView;
        private TextView nameText,supportTipsText;
        private ImageView selectIcon;

        public VH(View itemView, PathInfo mPathInfo) {
            super(itemView, mPathInfo);
        }

        @Override
        protected void initViews(View view) {
            photoView = view.findViewById(R.id.photo);
            nameText = view.findViewById(R.id.name);
            supportTipsText = view.findViewById(R.id.support_tips);
            selectIcon = view.findViewById(R.id.selectIv);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // The selection changes only when there are at least two plates, so with a
                    // single plate a tap changes nothing.
                    if (SendPlateAdapter.this.data.size() > 1) {
                        for (int i = 0; i < SendPlateAdapter.this.data.size(); i++) {
                            Plate plate = (Plate) SendPlateAdapter.this.data.get(i);
                            // The tapped index gets isAdd true and becomes selectedPlate, and
                            // every other plate gets false. For example, tapping index 2 of 3
                            // gives false,false,true.
                            if (i == getAdapterPosition()) {
                                selectedPlate = plate;
                                plate.setAdd(true);
                            } else
                                plate.setAdd(false);
                        }
                        // Rebinds the whole list because the isAdd flag of every plate may have
                        // changed.
                        SendPlateAdapter.this.notifyDataSetChanged();
                    }
                }
            });
            supportTipsText.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // The holder is passed as the PathInfo of the page it opens.
                    ActivityUtils.toCommonH5RuleActivity((Context) contextRef.get(), "https://music.example/topic/detail/index.html#/plan",VH.this);
                }
            });
        }

        @Override
        protected void bindView(int position) {
            // Both branches set the visibility, so a recycled row never keeps the tips link from
            // an earlier plate.
            if(data.getCircle_apply_status()==1){
                supportTipsText.setVisibility(View.VISIBLE);
            }else {
                supportTipsText.setVisibility(View.GONE);
            }
            photoView.setImageURI(data.getImage());
            nameText.setText(data.getTitle());
            // The icon always mirrors isAdd, which the row click keeps to a single plate.
            selectIcon.setImageResource(data.isAdd() ? R.drawable.support_mic_selected : R.drawable.support_mic_normal);
        }
    }
}
