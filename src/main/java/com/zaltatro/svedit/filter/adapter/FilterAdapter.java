/*
 * Shows the filter choices as a RecyclerView list: each row is inflated from one item layout and
 * filled by FilterViewHolder.bind with a thumbnail, a name and a selection highlight. Row 0 is
 * treated as the no-filter entry and draws a local image, which matches FilterModel.loadFilters
 * putting its default entry first. The adapter keeps one selected index, and a row looks selected
 * only when it is bound while its position equals that index.
 */
package com.zaltatro.svedit.filter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.Glide;
import com.example.app.R;
import com.zaltatro.api.GlideRoundTransform;
import com.zaltatro.common.adapter.BaseRecyclerAdapter;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svedit.filter.entity.SVFilterDataEntity;

public class FilterAdapter extends BaseRecyclerAdapter {

    private Context context;
    /**
     * Index of the highlighted row. It starts at 0, so the no-filter entry is highlighted until a
     * caller sets another index.
     */
    private int selectedPosition;

    public FilterAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItem((BaseRecyclerAdapter.BaseViewHolder) holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup, i);
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches row views itself. The parent
     * is still passed so that the layout's own size parameters apply.
     */
    public BaseRecyclerAdapter.BaseViewHolder<SVFilterDataEntity> createItemViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sv_video_edit_filter_list_item, viewGroup, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void bindItem(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        // The base class's binding runs first. The row content then comes from bind, because
        // bindData has an empty body.
        super.bindItem(holder, position);
        ((FilterViewHolder) holder).bind((SVFilterDataEntity) getItem(position), position);
    }

    /**
     * Only stores the index. Rows already on screen keep their old highlight until they are bound
     * again, so callers need to have the adapter rebind them.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    class FilterViewHolder extends BaseRecyclerAdapter.BaseViewHolder<SVFilterDataEntity> {

        View coverMask;
        View rootView;
        View selectedMask;
        ImageView iconView;
        TextView descView;

        FilterViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.fx_sv_hor_beauty_rootview);
            iconView = (ImageView) itemView.findViewById(R.id.fx_sv_hor_beauty_icon);
            descView = (TextView) itemView.findViewById(R.id.fx_sv_hor_beauty_desc);
            selectedMask = itemView.findViewById(R.id.fx_sv_hor_beauty_mask);
            coverMask = itemView.findViewById(R.id.fx_sv_cover_mask);
        }

        @Override
        public void bindData(SVFilterDataEntity entity) {
        }

        /**
         * Every branch sets the icon, the cover mask, the selection mask and the text colour, so a
         * holder reused from another row keeps none of its old look.
         */
        void bind(SVFilterDataEntity data, int position) {
            // position 0 is the default entry without a filter
            if (position == 0) {
                Glide.with(mContext).load(Integer.valueOf(R.drawable.dk_lens_img_none2))
                        .transform(new BitmapTransformation[]{new CenterCrop(mContext), new GlideRoundTransform(mContext, 4)})
                        .into(iconView);
                coverMask.setVisibility(View.GONE);
            } else {
                coverMask.setVisibility(View.VISIBLE);
                KGSvLog.d("SvFilterAdapter", "getView: imgUrl=" + data.getImg() + " pos=" + position);
                if (!TextUtils.isEmpty(data.getImg())) {
                    Glide.with(mContext).load(data.getImg())
                            .transform(new BitmapTransformation[]{new CenterCrop(mContext), new GlideRoundTransform(mContext, 4)})
                            .into(iconView);
                } else {
                    // A missing image URL falls back to a bundled filter icon instead of leaving
                    // the previous row's bitmap in place.
                    iconView.setImageResource(R.drawable.dk_recording_function_icon_filter_80x80);
                }
            }

            String name = data.getName();
            // A null name becomes empty text.
            if (name == null) {
                name = "";
            }
            descView.setText(name);
            // Example: after setSelectedPosition(3), row 3 shows the mask with fx_white text,
            // while every other row hides the mask and uses fx_white_50.
            if (position == selectedPosition) {
                selectedMask.setVisibility(View.VISIBLE);
                descView.setTextColor(mContext.getResources().getColor(R.color.fx_white));
            } else {
                selectedMask.setVisibility(View.GONE);
                descView.setTextColor(mContext.getResources().getColor(R.color.fx_white_50));
            }
        }
    }
}
