/*
 * Shows a list of SubjectDetail items in a RecyclerView, one item_subject row each, with a cover
 * image, the title wrapped in # signs and the ExtMsg text. The adapter holds the list reference,
 * and each SubjectViewHolder reads from it at bind time and keeps the item it last bound. A row
 * click sends a stats event and then hands that item to the registered OnSubjectClickListener.
 */
package com.dalvotix.client.subject.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.interaction.InteractionUmengStats;
import com.dalvotix.client.subject.entity.SubjectDetail;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SubjectAdapter extends RecyclerView.Adapter {

    private WeakReference<Context> contextRef;
    private LayoutInflater inflater;

    private ArrayList<SubjectDetail> subjects;
    private OnSubjectClickListener clickListener;

    public SubjectAdapter(Context context, ArrayList<SubjectDetail> subjects) {
        this.contextRef = new WeakReference<Context>(context);
        this.inflater = LayoutInflater.from(context);

        setSubjects(subjects);
    }

    /**
     * Keeps the caller's list by reference rather than copying it, and turns null into an empty
     * list so getItemCount never fails; no change notification is sent here.
     */
    public void setSubjects(ArrayList<SubjectDetail> subjects) {
        if (subjects == null) {
            this.subjects = new ArrayList<>();
        } else {
            this.subjects = subjects;
        }
    }

    public void setOnSubjectClickListener(OnSubjectClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemHolder builds a SubjectViewHolder for every view type.
        bindHolder((SubjectViewHolder) holder, position);
    }

    public SubjectViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row's layout params are resolved against it.
        View itemView = inflater.inflate(R.layout.item_subject,
                parent, false);
        return new SubjectViewHolder(itemView);
    }

    public void bindHolder(SubjectViewHolder holder, int position) {
        holder.bindAt(position);
    }

    @Override
    public int getItemCount() {
        return subjects.size();
    }

    public interface OnSubjectClickListener {
        public void onSubjectClick(SubjectDetail subjectDetail);
    }

    public class SubjectViewHolder extends RecyclerView.ViewHolder {

        /**
         * Item from the last bindAt call; it is null until the first bind, and a click at that
         * point passes null to the listener.
         */
        private SubjectDetail subject;

        private FrescoDraweeView coverView;
        private TextView titleView;
        private TextView joinView;

        public SubjectViewHolder(View itemView) {
            super(itemView);

            bindViews(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stats event is sent on every click, even when no listener is set.
                    InteractionUmengStats.reportTopicListClick();
                    if (clickListener != null) {
                        clickListener.onSubjectClick(subject);
                    }
                }
            });
        }

        private void bindViews(View root) {
            this.coverView = (FrescoDraweeView) root.findViewById(R.id.iv_subject);
            this.titleView = (TextView) root.findViewById(R.id.tv_name);
            this.joinView = (TextView) root.findViewById(R.id.tv_join);
        }

        /**
         * Rebinds from the holder's current adapter position, so it only works while the holder is
         * bound; an unbound holder reports RecyclerView.NO_POSITION (-1).
         */
        public void bind() {
            bindAt(getAdapterPosition());
        }

        private void bindAt(int position) {
            // Takes the item from the given position; bindHolder passes the position given to
            // onBindViewHolder.
            subject = subjects.get(position);
            coverView.setImageURI(subject.getImg());
            // For example, a title of Summer shows as #Summer#, and a null title shows as #null#.
            titleView.setText(String.format("#%s#", subject.getTitle()));
            joinView.setText(subject.getExtMsg());
        }
    }
}
