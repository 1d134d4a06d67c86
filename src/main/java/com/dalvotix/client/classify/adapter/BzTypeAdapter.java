/*
 * Feeds a RecyclerView with a row of type labels, highlights one selected entry and reports a tap
 * on a different entry to an outside click listener. setTypes builds the backing list with the
 * fixed leading entry at index 0. Each VH reads the adapter's types and selectedType when it is
 * bound. selectedType is shared state: setSelectedType sets it from outside, a VH click sets it
 * after calling the listener, and both redraw every row with notifyDataSetChanged. The showAll
 * flag, fixed at construction, picks both the item layout and the background of unselected rows.
 */
package com.dalvotix.client.classify.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.jalratia.wsing.template.common.adapter.BasePathVH;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.uilib.widget.layout.framelayout.KGUIFrameLayout;
import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

public class BzTypeAdapter extends BasePathAdapter {
    private View.OnClickListener listener;
    private LayoutInflater inflater;
    private ArrayList<String> types;
    private final boolean showAll;
    /**
     * Null or empty means nothing is chosen yet, and bind then highlights position 0 instead.
     */
    private String selectedType;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder, the only holder factory here, always returns a VH.
        bindHolder((VH) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BzTypeAdapter(Context context, PathInfo info, boolean showAll, View.OnClickListener listener) {
        super(info);
        inflater = LayoutInflater.from(context);
        this.showAll = showAll;
        this.listener = listener;
    }

    // The "推荐" entry is always placed first.
    public void setTypes(ArrayList<String> types) {
        // A non-empty input replaces the list with a copy plus the leading entry, so the caller's
        // list is never modified. An empty or null input resets the list only when there is no
        // current list or it is empty, so an existing non-empty list survives an empty update; the
        // reset list holds just the leading entry.
        if (types != null && types.size() > 0) {
            this.types = new ArrayList<>(types);
            this.types.add(0, "推荐");
            notifyDataSetChanged();
        } else if (this.types == null || this.types.isEmpty()) {
            this.types = new ArrayList<>();
            this.types.add(0, "推荐");
            notifyDataSetChanged();
        }
    }

    public void setSelectedType(String selectedType) {
        this.selectedType = selectedType;
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        // When selectedType is null this usually returns -1, yet bind still highlights index 0 in
        // that state, so the returned index and the highlighted row can differ.
        return types != null ? types.indexOf(selectedType) : -1;
    }

    public VH createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the adapter is
        // passed as the PathInfo.
        return new VH(inflater.inflate(showAll ? R.layout.item_classify_bz_type_all : R.layout.item_classify_bz_type, parent, false), this);
    }

    public void bindHolder(VH holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return types != null ? types.size() : 0;
    }

    public class VH extends BasePathVH {

        KGUIFrameLayout container;
        TextView typeText;
        /**
         * Cached by bind so that the click handler knows which label this recycled row currently
         * shows.
         */
        String type;

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            container = (KGUIFrameLayout) itemView.findViewById(R.id.fl_item);
            typeText = (TextView) itemView.findViewById(R.id.tv_type);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When offline, only a toast is shown, and neither the selection nor the
                    // listener is touched.
                    if (!ToolUtils.checkNetwork(getContext())) {
                        ToastUtils.show(getContext(), R.string.err_no_net);
                        return;
                    }
                    // The selected type is passed to the listener as the view's tag.
                    if (listener != null && !TextUtils.equals(selectedType, type)) {
                        // The tag has to be set before onClick, because the listener reads the
                        // type from it. selectedType changes only after the listener returns, so a
                        // call to getSelectedIndex from inside the listener still sees the old
                        // selection.
                        container.setTag(type);
                        listener.onClick(container);
                        selectedType = type;
                        notifyDataSetChanged();
                    }
                }
            });
        }

        public void bind(int position) {
            type = types.get(position);
            typeText.setText(type);
            // With no selection, the first entry is shown as selected.
            if (TextUtils.isEmpty(selectedType) && position == 0 || TextUtils.equals(type, selectedType)) {
                typeText.setTextColor(Color.parseColor("#28BEB4"));
                container.setBackgroundColor(Color.parseColor("#2028BEB4"));
            } else {
                typeText.setTextColor(Color.parseColor("#666666"));
                // Unselected rows get a faint tint in the showAll layout and no background
                // otherwise.
                container.setBackgroundColor(showAll ? Color.parseColor("#106277C0") : Color.TRANSPARENT);
            }
        }
    }
}
