/*
 * Binds a list of VideoModel entries to square VideoModelView cells in a RecyclerView. Each cell
 * stores its adapter position in its tag when bound. The one click handler shared by all cells
 * reads that tag back to find the model and forwards only enabled models to the registered
 * listener.
 */
package com.zaltatro.coolshot.sourcemix.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.coolshot.file.DensityUtils;
import com.zaltatro.coolshot.file.ScreenUtils;
import com.zaltatro.coolshot.maven.mv.entity.VideoModel;

import java.util.ArrayList;

public class VideoModelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener
{
    private final ArrayList<VideoModel> models;
    private ItemClickListener clickListener;

    public VideoModelAdapter(ArrayList<VideoModel> models)
    {
        this.models = models;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType)
    {
        int itemRadio = 4;
        // Cell side is the screen width minus dp(40) and dp(45) of margins, split over four
        // columns. For example, with a 1080 px screen and 255 px of margins, (1080 - 255) / 4
        // gives 206 px.
        int itemSize = (ScreenUtils.getScreenWidth() - DensityUtils.dp(40) - DensityUtils.dp(45)) / itemRadio;

        VideoModelView view = new VideoModelView(parent.getContext());
        view.setOnClickListener(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
        params.width = params.height = itemSize;
        view.setLayoutParams(params);
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view)
        {

        };
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        VideoModelView itemView = (VideoModelView) holder.itemView;
        // onClick relies on this tag to map a tapped view back to its model.
        itemView.setTag(position);
        itemView.setModel(models.get(position));
    }

    @Override
    public int getItemCount()
    {
        return models.size();
    }

    public void setClickListener(ItemClickListener listener)
    {
        this.clickListener = listener;
    }

    @Override
    public void onClick(View v)
    {
        VideoModel model = models.get((Integer) v.getTag());
        // Clicks on disabled models are ignored. setClickListener must have been called before an
        // enabled cell is tapped.
        if (model.isEnable)
            clickListener.onItemClick(model);
    }

    public interface ItemClickListener
    {
        void onItemClick(VideoModel model);
    }
}
