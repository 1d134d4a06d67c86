/*
 * Lists ranked subject topics, and each row shows an image, a title, an extra message and a rank
 * number. setTopics swaps in a new list and refreshes the view unless the new list equals the
 * current one, and a null list becomes an empty one, so getItemCount never sees null. Rank numbers
 * continue from an offset given at construction. Tapping a row reports the subject id and opens
 * the subject detail.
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
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.subject.entity.SubjectDetail;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.BoldTextView;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class DynamicPlazeTopicAdapter extends BasePathAdapter {

    private ArrayList<SubjectDetail> topics;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Holds rank minus one and is set after setTopics in the constructor; bindData multiplies it
     * by three to number the rows.
     */
    private int rankOffset;

    public DynamicPlazeTopicAdapter(int rank, Context context, ArrayList<SubjectDetail> topics, PathInfo path) {
        super(path);
        this.context = context;
        inflater = LayoutInflater.from(context);
        setTopics(topics);
        rankOffset = rank-1;
    }


    public void setTopics(ArrayList<SubjectDetail> newTopics) {
        // ArrayList.equals compares elements in order, so a different list holding the same
        // subjects also skips the refresh. On the constructor's first call topics is still null,
        // so the list is assigned there.
        if (this.topics != null && this.topics.equals(newTopics)) {
            return;
        }
        if (newTopics==null) {
            this.topics = new ArrayList<>();
        }else {
            this.topics = newTopics;
        }
        notifyDataSetChanged();
    }

    public class VH extends BaseVH {

        private FrescoDraweeView image;
        private BoldTextView  titleView;
        private TextView joinView,positionView;
        private SubjectDetail subject;

        public VH(View itemView,PathInfo path) {
            super(itemView,path);
            initViews(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the subject stored by the latest bindData, and sends its id as a string
                    // both to the report and to the detail screen, along with the image.
                    com.dalvotix.client.interaction.DynamicUmsReporter.reportIvarClick(String.valueOf(subject.getID()));
                    ActivityUtils.toSubjectDetail(VH.this,String.valueOf(subject.getID()),subject.getImg());
                }
            });

        }

        private void initViews(View rootView) {
            positionView = (TextView) rootView.findViewById(R.id.position);
            image = (FrescoDraweeView) rootView.findViewById(R.id.iv_subject);
            titleView = (BoldTextView) rootView.findViewById(R.id.tv_name);
            joinView = (TextView) rootView.findViewById(R.id.tv_join);
        }

        @Override
        public void bindData(int position) {
            subject = topics.get(position);
            image.setImageURI(subject.getImg());
            titleView.setText(subject.getTitle());
            joinView.setText(subject.getExtMsg());
            // Example: rank 2 gives rankOffset 1, so position 0 shows 1*3+0+1 = 4 and position 2
            // shows 6; with rank 1 the rows read 1, 2, 3.
            positionView.setText(String.valueOf(rankOffset*3+position+1));
            // Any rank above 1 colors the number with one color, and rank 1 uses the other.
            if (rankOffset>0){
                positionView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c12a));
            }else {
                positionView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c40));
            }
        }
    }

    public abstract class BaseVH extends BasePathVH {

        public BaseVH(View view,PathInfo path) {
            super(view,path);
        }

        public abstract void bindData(int position);
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    public BaseVH createHolder(ViewGroup parent, int viewType) {
        // Every viewType gets the same row layout, with the adapter as the holder's PathInfo.
        BaseVH holder = new VH(inflater.inflate(R.layout.adapter_dynamic_plaza_topic, parent, false),this);
        return holder;
    }
    public void bindViewHolder(BaseVH holder, int position) {
        holder.bindData(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseVH)holder, position);
    }
}
