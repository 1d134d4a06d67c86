/*
 * Shows a strip of hot-topic cards followed by one fixed more card at the end. getItemCount adds
 * one slot past the topic list, and getItemViewType marks that last slot as type 1. createHolder
 * builds a MoreVH for it and a VH for every other position. A topic card reports a hot-topic click
 * and opens that subject's detail, while the more card reports its own event and opens the subject
 * list.
 */
package com.dalvotix.client.interaction.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.jalratia.wsing.template.common.adapter.BasePathVH;
import com.dalvotix.client.R;
import com.dalvotix.client.interaction.InteractionUmengStats;
import com.dalvotix.client.interaction.entity.SubjectObject;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LittleCardAdapter extends BasePathAdapter {

    /**
     * Held weakly so the adapter does not keep the Context alive; it is read only when the more
     * card is tapped, and get can return null by then.
     */
    private WeakReference<Context> contextRef;
    private LayoutInflater inflater;
    private ArrayList<SubjectObject> items;


    public LittleCardAdapter(Context context, ArrayList<SubjectObject> items,PathInfo path) {
        super(path);
        contextRef = new WeakReference<>(context);
        inflater = LayoutInflater.from(context);
        setItems(items);
    }

    /**
     * Replaces the list without notifying, so callers who change an attached adapter must trigger
     * a refresh themselves; null becomes an empty list.
     */
    public void setItems(ArrayList<SubjectObject> items) {
        if (items == null) {
            this.items = new ArrayList<>();
        }else {
            this.items = items;
        }

    }


    @Override
    public int getItemViewType(int position) {
        // Example: with three topics, positions 0 to 2 are type 0 and position 3, equal to
        // items.size(), is the more card; with no topics only the more card shows.
        if (position==items.size()){
            return 1;
        }
        return 0;
    }

    public BaseVH createHolder(ViewGroup parent, int viewType) {
        if (viewType!=1) {
            // Both layouts are inflated with no parent, leaving attachment to the RecyclerView.
            return new VH(inflater.inflate(R.layout.item_new_little_card, null, false),this);
        }else {
            return new MoreVH(inflater.inflate(R.layout.item_little_card_more, null, false),this);
        }
    }

    public void bindViewHolder(BaseVH holder, int position) {
        // position is not used; each holder reads its own getAdapterPosition instead.
        holder.bindData();
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the more card, so the count is never below 1.
        return items.size()+1;
    }

    public abstract class BaseVH extends BasePathVH {

        public BaseVH(View itemView,PathInfo path) {
            super(itemView,path);
        }

        public abstract void bindData();
    }

    public class VH extends BaseVH {

        private FrescoDraweeView backgroundView;
        private TextView titleView;
        private SubjectObject subject;

        public VH(View itemView,PathInfo path) {
            super(itemView,path);
            initViews(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InteractionUmengStats.reportHotTopicClick();
                    ActivityUtils.toSubjectDetail(VH.this,subject.getContent_id(),subject.getImg());
                }
            });

        }

        private void initViews(View rootView) {
            backgroundView = (FrescoDraweeView) rootView.findViewById(R.id.iv_background);
            titleView = (TextView) rootView.findViewById(R.id.title);
        }

        @Override
        public void bindData() {
            // Looks up the topic by the holder's adapter position, which is never the last slot
            // because that slot gets a MoreVH.
            subject = items.get(getAdapterPosition());
            backgroundView.setImageURI(subject.getImg());
            // Wraps the title in # marks, so a title Spring shows as #Spring#.
            titleView.setText("#"+subject.getTitle()+"#");
        }
    }

    public class MoreVH extends BaseVH {

        private FrescoDraweeView backgroundView;
        private TextView titleView;

        public MoreVH(View itemView,PathInfo path) {
            super(itemView,path);
            initViews(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InteractionUmengStats.reportHotTopicMore();
                    // Opens the subject list with argument 2, using the weakly held context.
                    ActivityUtils.toSubjectList(LittleCardAdapter.this.contextRef.get(),2);
                }
            });
        }

        private void initViews(View rootView) {
            backgroundView = (FrescoDraweeView) rootView.findViewById(R.id.iv_background);
            titleView = (TextView) rootView.findViewById(R.id.title);
        }

        @Override
        public void bindData() {
           backgroundView.setImageResId(R.drawable.topic_more_pic);
           titleView.setText("更多话题 >>");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseVH)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
