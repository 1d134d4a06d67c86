/*
 * Shows type entries as grid cells, each with an icon and a name, and routes each tap by the entry
 * in that cell. An entry whose advert_id is -1 reports a statistic and opens the MV list page. An
 * entry reporting isEmpty shows a toast, and any other entry opens ClassifyActivity with the type
 * attached as the "classify" extra. setTypes swaps the list without notifying, so the caller must
 * trigger the refresh.
 */
package com.dalvotix.client.classify.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.classify.ClassifyActivity;
import com.dalvotix.client.classify.SortStatistics;
import com.dalvotix.client.classify.model.Type;
import com.dalvotix.client.mv.ui.MvMoreActivity;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class StyleAdapter extends RecyclerView.Adapter<StyleAdapter.StyleHolder> {

    /**
     * Never null, because setTypes substitutes an empty list.
     */
    private ArrayList<Type> types;
    private WeakReference<Context> contextRef;
    private LayoutInflater inflater;

    public StyleAdapter(Context context, ArrayList<Type> types) {
        this.setTypes(types);
        contextRef = new WeakReference<>(context);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list object rather than a copy, so later changes to that list show on the
     * next refresh.
     */
    public void setTypes(ArrayList<Type> types) {
        if (types == null) {
            this.types = new ArrayList<>();
        } else {
            this.types = types;
        }
    }

    @Override
    public StyleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StyleHolder(inflater.inflate(R.layout.item_song_type, parent, false));
    }

    @Override
    public void onBindViewHolder(StyleHolder holder, int position) {
        holder.bind();
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    public class StyleHolder extends RecyclerView.ViewHolder {

        private FrescoDraweeView iconView;
        private TextView nameView;
        private TextView tipView;
        /**
         * Entry shown in this cell, set in bind and read by the click listener.
         */
        private Type type;

        public StyleHolder(View itemView) {
            super(itemView);
            initViews(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The -1 check runs first, so such an entry opens the MV page even when
                    // isEmpty would also be true.
                    if (type.getAdvert_id() == -1) {
                        SortStatistics.reportWholeMv();
                        Intent intent = new Intent(contextRef.get(), MvMoreActivity.class);
                        contextRef.get().startActivity(intent);
                    } else if (type.isEmpty()) {
                        ToolUtils.showToast(contextRef.get(), "该分区已经下架了");
                    } else {
                        Intent intent = new Intent(contextRef.get(), ClassifyActivity.class);
                        intent.putExtra("classify", type);
                        contextRef.get().startActivity(intent);
                    }

                }
            });
        }

        private void initViews(View itemView) {
            iconView = (FrescoDraweeView) itemView.findViewById(R.id.icon);
            nameView = (TextView) itemView.findViewById(R.id.name);
            tipView = (TextView)itemView.findViewById(R.id.mv_type_tip);
        }

        public void bind() {
            // The adapter position indexes types directly, because this adapter has no header row.
            type = (Type) types.get(getAdapterPosition());
            // getWhite supplies the icon's image URI.
            iconView.setImageURI(type.getWhite());
            nameView.setText(type.getStyle());
            if (type.getAdvert_id() == -1) {
                tipView.setVisibility(View.INVISIBLE);
            } else {
                tipView.setVisibility(View.INVISIBLE);
            }

        }
    }
}
