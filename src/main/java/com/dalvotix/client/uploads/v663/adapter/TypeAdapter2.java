/*
 * Presents a list of type names where one row at a time carries a check icon, and tells an
 * optional TypeSelectListener which type was tapped. selectedPosition is shared by all holders and
 * decides which row shows the icon. A click moves it and refreshes the old row so that row hides
 * its icon when rebound. Callers can preset the selection with setSelectedPosition and read it
 * back with getSelectedType.
 */
package com.dalvotix.client.uploads.v663.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvotix.client.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TypeAdapter2 extends RecyclerView.Adapter<TypeAdapter2.TypeViewHolder> {
    private WeakReference<Context> contextRef;
    private LayoutInflater inflater;
    private ArrayList<String> types;
    /**
     * Starts at 0, so the first row is checked before any tap.
     */
    private int selectedPosition = 0;
    private TypeSelectListener listener;

    public TypeAdapter2(Context context, ArrayList<String> types) {
        contextRef = new WeakReference<>(context);
        inflater = LayoutInflater.from(context);
        setTypes(types);
    }

    /**
     * No rows are refreshed here, so visible icons change only when their rows are next bound.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * The type at the selected position, or null when the list has no such row.
     */
    public String getSelectedType() {
        return selectedPosition >= 0 && selectedPosition < types.size() ? types.get(selectedPosition) : null;
    }

    public void setTypes(ArrayList<String> types) {
        if (types == null) {
            this.types = new ArrayList<>();
        } else {
            this.types = types;
        }
    }

    public void setListener(TypeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public TypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TypeViewHolder(inflater.inflate(R.layout.item_upload_types, parent, false));
    }

    @Override
    public void onBindViewHolder(TypeViewHolder holder, int position) {
        holder.bind();
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    public class TypeViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView checkIcon;
        private String type;

        public TypeViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
            initClick();
        }

        private void initClick() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon shows at once on the tapped row, without a rebind of this row.
                    checkIcon.setVisibility(View.VISIBLE);
                    if (selectedPosition != getAdapterPosition()) {
                        int oldSelectedPosition = selectedPosition;
                        selectedPosition = getAdapterPosition();
                        // Rebinding the old row hides its icon because that row no longer matches
                        // selectedPosition; tapping the row that is already selected skips this
                        // and only notifies the listener again.
                        notifyItemChanged(oldSelectedPosition);
                    }
                    if (listener != null) {
                        // Reports the type stored by this holder's last bind.
                        listener.onSelect(type);
                    }
                }
            });
        }

        private void bindViews(View itemView) {
            nameView = (TextView) itemView.findViewById(R.id.tv_style_name);
            checkIcon = (ImageView) itemView.findViewById(R.id.image_choose);
        }

        public void bind() {
            int adapterPosition = getAdapterPosition();
            // Keeps the type in the holder so the click handler can report it without another
            // lookup.
            type = types.get(adapterPosition);
            nameView.setText(type);
            if (selectedPosition == getAdapterPosition()) {
                checkIcon.setVisibility(View.VISIBLE);
            } else {
                checkIcon.setVisibility(View.GONE);
            }
        }
    }

    public interface TypeSelectListener {
        void onSelect(String type);
    }
}
