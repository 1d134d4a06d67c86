/*
 * Supplies one pager page per VideoModelList, each page a four-column grid RecyclerView showing
 * that list's tpl models. All pages are built in the constructor and cached in recyclerViews, so
 * instantiateItem and destroyItem only attach and detach the same cached views.
 * notifyDataSetChanged is redirected to refresh every page's grid adapter. Every grid shares the
 * click listener passed in.
 */
package com.zaltatro.coolshot.sourcemix.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.coolshot.file.DensityUtils;
import com.zaltatro.coolshot.maven.mv.entity.VideoModelList;

import java.util.ArrayList;

public class VideoModelPagerAdapter extends PagerAdapter
{
    private ArrayList<VideoModelList> modelLists;
    private ArrayList<RecyclerView> recyclerViews = new ArrayList<>();

    public VideoModelPagerAdapter(ArrayList<VideoModelList> modelLists, Context context, VideoModelAdapter.ItemClickListener listener)
    {
        this.modelLists = modelLists;
        // getCount reads modelLists, so the assignment above must come before this loop.
        for (int i = 0; i < getCount(); i++)
        {
            RecyclerView recyclerView = new RecyclerView(context);
            recyclerView.setLayoutParams(new RecyclerView.LayoutParams(-1, -1));
            recyclerView.setPadding(DensityUtils.dp(20), DensityUtils.dp(20), DensityUtils.dp(20), 0);
            // Lets cells draw past the grid's bounds into the padding area.
            recyclerView.setClipChildren(false);
            recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
            VideoModelAdapter adapter = new VideoModelAdapter(modelLists.get(i).tpl);
            adapter.setClickListener(listener);
            recyclerView.setAdapter(adapter);
            recyclerViews.add(recyclerView);
        }
    }

    @Override
    public int getCount()
    {
        return modelLists.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o)
    {
        // Page keys are the page views themselves, as returned by instantiateItem.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        RecyclerView recyclerView = recyclerViews.get(position);
        container.addView(recyclerView);
        return recyclerView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView(recyclerViews.get(position));
    }

    @Override
    public void notifyDataSetChanged()
    {
        // Refreshes only each page's grid adapter. The override does not call super, so the
        // pager's own observers are not notified.
        for (RecyclerView view : recyclerViews)
        {
            RecyclerView.Adapter adapter = view.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }
}
