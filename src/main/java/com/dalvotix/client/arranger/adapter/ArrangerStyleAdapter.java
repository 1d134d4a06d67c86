/*
 * Shows a list of style entries, each with an image, a name on a radio button and a tag shown only
 * on the selected style, and keeps one selected StyleEntity. setStyles replaces the list and picks
 * an initial selection from a 1-based default, but only while nothing is selected yet. A tap on a
 * row's press overlay selects that style, tells every registered OnStyleCheckListener and redraws
 * all rows. Selection is matched by id, not by object identity.
 */
package com.dalvotix.client.arranger.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.dalvotix.client.R;
import com.dalvotix.client.adapter.BaseViewHolder;
import com.dalvotix.client.arranger.entity.StyleEntity;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class ArrangerStyleAdapter extends BasePathAdapter<BaseViewHolder> {

    public interface OnStyleCheckListener {
        void checkStyle(StyleEntity entity);
    }

    private Context context;
    private int itemWidth;
    private ArrayList<StyleEntity> styles;
    /**
     * Kept across setStyles calls, so a later call does not reset an existing choice even if the
     * new list lacks that style.
     */
    private StyleEntity selectedStyle = null;
    /**
     * Notified in the order they were added; addStyleListener skips null.
     */
    private ArrayList<OnStyleCheckListener> listeners;

    public ArrangerStyleAdapter(Context context, PathInfo pageInfo) {
        super(pageInfo);
        this.context = context;
        // Each item gets a fifth of the width from ToolUtils.getWidth minus 20dp; e.g. 1080px with
        // 20dp at density 3 (60px) gives (1080 - 60) / 5 = 204px.
        itemWidth = (ToolUtils.getWidth(context) - DisplayUtil.dip2px(context, 20.0f)) / 5;
        styles = new ArrayList<StyleEntity>();
        listeners = new ArrayList<>();
    }

    public void setStyles(ArrayList<StyleEntity> styles, int defaultStyle) {

        // A null list is treated as empty, which clears the rows and leaves selectedStyle as it
        // was.
        if (styles == null) {
            styles = new ArrayList<StyleEntity>();
        }

        this.styles.clear();
        // defaultStyle is 1-based; anything out of range falls back to the first style
        if (styles.size() >= 1 && selectedStyle == null) {
            int temp = defaultStyle - 1;
            // Example: defaultStyle 3 with four styles gives temp 2 and selects the third;
            // defaultStyle 1 gives temp 0 and takes the else branch, which also picks the first.
            if (temp > 0 && temp < styles.size()) {
                selectedStyle = styles.get(temp);
            } else {
                selectedStyle = styles.get(0);
            }
        }

        // The entries are added to the adapter's own list, so later changes to the caller's list
        // do not show until setStyles runs again.
        this.styles.addAll(styles);
        notifyDataSetChanged();

    }

    public void addStyleListener(OnStyleCheckListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public StyleEntity getSelectedStyle() {
        return selectedStyle;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_arranger_style, null);
        VH vh = new VH(view, this);
        return vh;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int position) {
        baseViewHolder.bindData(position);
    }

    @Override
    public int getItemCount() {
        return styles.size();
    }

    private class VH extends BaseViewHolder {

        private RelativeLayout styleLayout;
        private RadioButton styleRadio;
        private FrescoDraweeView styleImage;
        private ImageView tagView;
        private ImageView pressView;

        public VH(View itemView, PathInfo pageInfo) {
            super(itemView, pageInfo);
            styleLayout = (RelativeLayout) itemView.findViewById(R.id.styleLayout);
            styleImage = (FrescoDraweeView) itemView.findViewById(R.id.style_image);
            tagView = (ImageView) itemView.findViewById(R.id.style_tag);
            pressView = (ImageView) itemView.findViewById(R.id.pressView);
            styleRadio = (RadioButton) itemView.findViewById(R.id.styleTv);
            // Fixes every item to itemWidth wide while its height follows the content.
            styleLayout.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
            pressView.setOnClickListener(styleClickListener);
        }

        @Override
        public void bindData(int position) {
            StyleEntity entity = styles.get(position);
            styleImage.setImageURI(entity.getImg());
            // Compared by id, so a different StyleEntity instance with the same id still shows as
            // checked.
            boolean checked = selectedStyle != null && selectedStyle.getId().equals(entity.getId());
            tagView.setVisibility(checked ? View.VISIBLE : View.GONE);
            styleRadio.setChecked(checked);
            styleRadio.setText(entity.getName());
        }

        private View.OnClickListener styleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // Taps that arrive while the holder has no adapter position, such as during a
                // layout change, are ignored.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                StyleEntity style = styles.get(position);

                if (selectedStyle == null) {
                    selectedStyle = style;
                } else if (style.getId().equals(selectedStyle.getId())) {
                    // Tapping the already selected style returns early, so listeners fire and rows
                    // redraw only on an actual change.
                    return;
                } else {
                    selectedStyle = style;
                }

                for (int i=0; i<listeners.size(); i++) {
                    listeners.get(i).checkStyle(selectedStyle);
                }
                ArrangerStyleAdapter.this.notifyDataSetChanged();
            }
        };
    }

}
