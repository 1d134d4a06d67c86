/*
 * Shows the classification types, each as an icon and a name, and sends a tap to the page that
 * fits the type. The entry whose advert id is -1 opens the page of all MV categories. An empty
 * type only shows a toast. Any other type opens either the bz page or the general classify page,
 * with the Type passed in the intent. Each holder takes its Type from the adapter's shared list
 * when it is bound, and its click handler acts on that bound Type.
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
import com.dalvotix.client.classify.ClassifyBzActivity;
import com.dalvotix.client.classify.ClassifyStatistics;
import com.dalvotix.client.classify.model.Type;
import com.dalvotix.client.mv.ui.MvMoreActivity;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TypeAdapter2 extends RecyclerView.Adapter {
    private ArrayList<Type> types;
    /**
     * Held weakly, and resolved again on every tap to start activities and show toasts.
     */
    private WeakReference<Context> contextRef;
    private LayoutInflater inflater;

    public TypeAdapter2(Context context, ArrayList<Type> types) {
        setTypes(types);
        this.contextRef = new WeakReference<>(context);
        this.inflater = LayoutInflater.from(context);
    }

    public class TypeViewHolder extends RecyclerView.ViewHolder {
        public TypeViewHolder(View itemView) {
            super(itemView);
            findViews(itemView);
            // The listener is set once, when the holder is created; it reads the holder's type
            // field, which bindData refreshes on each bind, so a tap always acts on the type
            // currently shown.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // advert_id 为 -1 的是跳转到全部mv分类页的那个item
                    if (type.getAdvert_id() == -1) {
                        ClassifyStatistics.wholeSortMv();
                        Intent intent = new Intent(contextRef.get(), MvMoreActivity.class);
                        contextRef.get().startActivity(intent);
                    } else {
                        // 该分类为空
                        if (type.isEmpty()) {
                            ToolUtils.showToast(contextRef.get(), "该分区已经下架了");
                        } else {
                            // bz 类型的分区打开单独的页面
                            Intent intent = new Intent(contextRef.get(), type.isBzType() ? ClassifyBzActivity.class : ClassifyActivity.class);
                            // The Type is put in the intent as an object extra under the key
                            // "classify", which the putExtra overloads allow only for Serializable
                            // or Parcelable values.
                            intent.putExtra("classify", type);
                            contextRef.get().startActivity(intent);
                        }
                    }
                }
            });
        }

        private FrescoDraweeView icon;
        private TextView name;
        private TextView mvTypeTip;
        /**
         * Set by bindData and read by the click handler; it stays null until the holder is first
         * bound.
         */
        private Type type;

        private void findViews(View itemView) {
            icon = (FrescoDraweeView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            mvTypeTip = (TextView) itemView.findViewById(R.id.mv_type_tip);
        }

        public void bindData() {
            // Uses the adapter position to pick this holder's entry from the shared types list.
            type = types.get(getAdapterPosition());

            // The value from getWhite is loaded as the icon image URI.
            icon.setImageURI(type.getWhite());
            name.setText(type.getStyle_name());

            if (type.getAdvert_id() == -1) {
                mvTypeTip.setVisibility(View.INVISIBLE);
            } else {
                mvTypeTip.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTypeViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTypeViewHolder((TypeViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    /**
     * A null list becomes an empty one; any other list is kept by reference, and the adapter is
     * not notified.
     */
    public void setTypes(ArrayList<Type> types) {
        if (types == null) {
            this.types = new ArrayList<>();
        } else {
            this.types = types;
        }
    }

    public TypeViewHolder createTypeViewHolder(ViewGroup parent, int viewType) {
        return new TypeViewHolder(inflater.inflate(R.layout.item_song_type, parent, false));
    }

    /**
     * The position is ignored, because the holder finds its own entry through getAdapterPosition.
     */
    public void bindTypeViewHolder(TypeViewHolder holder, int position) {
        holder.bindData();
    }
}
