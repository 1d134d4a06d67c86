/*
 * Shows a single-choice list of Part items. Tapping a row selects it by group id, clears the check
 * flag on every other item, stores it in selectedPart and redraws all rows, where the checked row
 * shows the selected icon on the right. Callers can preselect with selectPartById and read the
 * choice with getSelectedPart.
 */
package com.dalvotix.client.community.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.jalratia.wsing.template.common.adapter.TempletViewHolder;
import com.dalvotix.client.R;
import com.dalvotix.client.community.entity.Part;

import java.util.ArrayList;

/**
 * 属性选择
 */

public class ChoicePartAdapter extends TempletRecyclerViewAdapter{
    /**
     * Null until selectPartById finds a match; it is not cleared when a later id matches nothing.
     */
    private Part selectedPart; //选中的part

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Delegates to createTempletHolder, so every view type gets a PartViewHolder.
        return createTempletHolder(parent, viewType);
    }

    public ChoicePartAdapter(Context context, ArrayList data, String path) {
        super(context, data, path);

    }

    @Override
    public TempletViewHolder createTempletHolder(ViewGroup parent, int viewType) {
        return new PartViewHolder(inflater.inflate(R.layout.item_choice_part, parent, false));
    }


    /**
     * 响应选中逻辑
     *
     * @param clickPart
     */
    private void onPartClicked(Part clickPart) {
        if (data == null) {
            return;
        }
        selectPartById(clickPart.getGroup_id());
        // notifyDataSetChanged redraws every row, so the previously checked row loses its icon
        // too.
        notifyDataSetChanged();
    }

    /**
     * 外部可设计选中某个id
     * @param id
     */
    public void selectPartById(String id) {
        // Matches with equals on the group id, e.g. ids "a", "b", "c" with id "b" leave only the
        // second checked. If several items share the id, all are checked and selectedPart ends on
        // the last of them.
        for (int i = 0; i < data.size(); i++) {
            if (((Part) data.get(i)).getGroup_id().equals(id)) {
                ((Part) data.get(i)).setCheck(true);
                selectedPart = (Part) data.get(i);
            } else {
                ((Part) data.get(i)).setCheck(false);
            }
        }
    }

    public Part getSelectedPart(){
        return selectedPart;
    }

    public class PartViewHolder extends TempletViewHolder<Part> {
        private TextView nameView; //名称

        public PartViewHolder(View view) {
            super(view);
        }

        @Override
        protected void initViews(View view) {
            nameView = (TextView) view.findViewById(R.id.name);
        }


        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This flag is set again by selectPartById for every item whose group id
                    // matches the clicked one.
                    data.setCheck(true);//外部可改为selectPartById
                    onPartClicked(data);
                }
            });
        }

        @Override
        protected void bindView(int position) {

            nameView.setText(data.getGroup_name());

            Drawable drawable = null;
            //添加右侧图标
            if (data.isCheck()) {
                // Both icons get bounds from their minimum size because setCompoundDrawables,
                // unlike its WithIntrinsicBounds variant, draws nothing without bounds.
                drawable = ResourcesCompat.getDrawable(itemView.getResources(), R.drawable.community_part_rb_selected, null);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                nameView.setCompoundDrawables(null, null, drawable, null);
            } else {
                drawable = ResourcesCompat.getDrawable(itemView.getResources(), R.drawable.community_part_rb_unselected, null);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                nameView.setCompoundDrawables(null, null, drawable, null);
            }

        }
    }

}
