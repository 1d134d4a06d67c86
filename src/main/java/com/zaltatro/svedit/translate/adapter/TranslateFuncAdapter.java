/*
 * A grid adapter for transition options. It creates holders from the shared item layout. The
 * option whose type equals selectedType gets its selected icon and full white text, and the others
 * get their normal icon and half-alpha white text. onBindViewHolder goes to bindItem, which hands
 * off to BaseRecyclerAdapter.bindItem; this class never calls bindData itself.
 */
package com.zaltatro.svedit.translate.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.app.R;
import com.zaltatro.common.adapter.BaseRecyclerAdapter;
import com.zaltatro.svedit.entity.VideoFuncEntity;

public class TranslateFuncAdapter extends BaseRecyclerAdapter {

    private Context context;

    /**
     * Starts at -1, which is the type of the first option from TranslateFuncProvider, so that
     * option shows as selected before any tap.
     */
    private int selectedType = -1;

    public TranslateFuncAdapter(Context context, int spanCount) {
        this.context = context;
        context.getResources().getDimension(R.dimen.dk_videoedit_translate_panel_padding);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Only stores the value; TranslatePanel calls notifyDataSetChanged after each call so the rows
     * redraw.
     */
    public void setSelectedType(int type) {
        this.selectedType = type;
    }

    public TranslateFuncViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_video_edit_fun_item, parent, false);
        return new TranslateFuncViewHolder(rootView);
    }

    class TranslateFuncViewHolder extends BaseRecyclerAdapter.BaseViewHolder<VideoFuncEntity> {
        public ImageView icon;
        public TextView nameText;

        public TranslateFuncViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.sv_video_eidt_option_icon);
            nameText = itemView.findViewById(R.id.sv_video_eidt_option_name);
        }

        @Override
        public void bindData(VideoFuncEntity wrapper) {
            nameText.setText(wrapper.name);
            // The icon and the text colour are both set in each branch, so a recycled holder never
            // keeps the previous row's highlight.
            if (wrapper.type == selectedType) {
                icon.setImageResource(wrapper.iconSelectedRes);
                nameText.setTextColor(context.getResources().getColor(R.color.fx_white));
            } else {
                icon.setImageResource(wrapper.iconRes);
                nameText.setTextColor(context.getResources().getColor(R.color.fx_white_alpha50));
            }
        }
    }

    @Override
    public void bindItem(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        // Binding depends entirely on the base class; nothing is added here.
        super.bindItem(holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseRecyclerAdapter.BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }
}
