/*
 * Shows tag strings as toggleable chips and collects the chosen ones, up to maxCount. selectedTags
 * is the record of the choice. A click adds or removes the holder's tag and flips the view's
 * selected state, and bind restores that state from the list when a holder is reused. Callers read
 * the result through getSelectedTags, which returns the adapter's own list.
 */
package com.dalvotix.client.uploads.v663.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {
    private WeakReference<Context> contextRef;
    private LayoutInflater inflater;
    private ArrayList<String> selectedTags;
    private ArrayList<String> tags;
    /**
     * Upper limit on how many tags may be selected at once; defaults to one.
     */
    private int maxCount = 1;
    /**
     * Put in front of the limit toast so the message names the group of tags that reached the
     * limit.
     */
    private String tagLabel = "";

    public TagAdapter(Context context, ArrayList<String> tags) {
        contextRef = new WeakReference<>(context);
        inflater = LayoutInflater.from(context);
        selectedTags = new ArrayList<>();
        setTags(tags);
    }

    /**
     * Appends the whole given list only when at least one of its tags is missing; a list that is
     * already fully contained is ignored.
     */
    public void addSelectedTags(ArrayList<String> selectedTags) {
        if (!this.selectedTags.containsAll(selectedTags)) {
            this.selectedTags.addAll(selectedTags);
        }
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setTags(ArrayList<String> tags) {
        if (tags == null) {
            this.tags = new ArrayList<>();
        } else {
            this.tags = tags;
        }
    }

    public void setTagLabel(String tagLabel) {
        this.tagLabel = tagLabel;
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TagViewHolder(inflater.inflate(R.layout.item_upload_tags, parent, false));
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        holder.bind();
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    /**
     * Returns the adapter's own list, so later clicks keep changing what the caller holds.
     */
    public ArrayList<String> getSelectedTags() {
        return selectedTags;
    }

    public class TagViewHolder extends RecyclerView.ViewHolder {
        private TextView tagView;
        private String tag;

        public TagViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
            initClick();
        }

        private void initClick() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An unselected tag cannot be added once the limit is reached, while a
                    // selected tag can always be removed; with maxCount 3 and three tags chosen, a
                    // fourth tap only shows the toast.
                    if (!tagView.isSelected() && selectedTags.size() >= maxCount) {
                        ToolUtils.showToast(contextRef.get(), tagLabel + "最多可选" + maxCount + "项哦");
                        return;
                    }

                    if (tagView.isSelected()) {
                        selectedTags.remove(tag);
                    } else {
                        selectedTags.add(tag);
                    }
                    // The view state flips after the list changes, so the view and selectedTags
                    // stay in step.
                    tagView.setSelected(!tagView.isSelected());
                }
            });
        }

        private void bindViews(View itemView) {
            tagView = (TextView) itemView.findViewById(R.id.tag);
        }

        public void bind() {
            // Takes the tag from the holder's adapter position rather than from the position
            // passed to onBindViewHolder.
            int adapterPosition = getAdapterPosition();
            tag  = tags.get(adapterPosition);
            tagView.setText(tag);
            if (selectedTags.contains(tag)) {
                tagView.setSelected(true);
            } else {
                tagView.setSelected(false);
            }
        }
    }

}
