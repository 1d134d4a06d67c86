/*
 * Shows a one-row, full-width filter picker, 50 dp tall, in a popup built on
 * LocateCenterHorizontalView. Filters come from the caller or, when it passes null, from the
 * filter_list.json asset. The adapter repeats that list 250 times, and each looped position maps
 * back to a filter modulo the list size. Taps and selectItem both call moveToPosition, and changes
 * of the view's selected position reach the FilterSelectListener.
 */
package com.zaltatro.coolshot.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.coolshot.maven.mv.entity.FilterInfo;
import com.zaltatro.coolshot.maven.mv.widget.LocateCenterHorizontalView;
import com.zaltatro.coolshot.maven.util.DatabaseHelper;
import com.zaltatro.coolshot.res.AppRes;

import java.util.List;

/**
 * Filter selection popup.
 */

public class FilterPopupWindow extends PopupWindow {


  private final LocateCenterHorizontalView filterView;
  private FilterAdapter adapter;
  /**
   * Gap of 10 dp, in pixels, left between the popup's bottom edge and the y passed to
   * showAtLocation.
   */
  private int offsetPx;

  public interface FilterSelectListener {
    void onItemSelected(int position, FilterInfo filter);
  }

  private FilterSelectListener listener;
  /**
   * Last position handed to the listener; it starts at 0, so a first report of position 0 does not
   * fire the listener.
   */
  private int selectedPosition;

  public void selectItem(int position){
    // Folds the position into the adapter range, e.g. 2005 with 8 filters (2000 items) becomes 5.
    int realPosition = position%adapter.getItemCount();
    filterView.moveToPosition(realPosition);
  }

  public FilterPopupWindow(Context context, final List<FilterInfo> filterList,int initPos) {
    View inflate = LayoutInflater.from(context).inflate(AppRes.LayoutRes.coolshot_popup_select_filter, null);
    filterView = (LocateCenterHorizontalView) inflate;
    setContentView(inflate);
    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    float scale = dm.density;
    this.offsetPx = (int) (scale*10);
    setHeight((int) (50f * scale));
    setWidth(dm.widthPixels);
    setBackgroundDrawable(new BitmapDrawable());
    setFocusable(false);
    setOutsideTouchable(false);
    setTouchable(true);
    setInputMethodMode(INPUT_METHOD_NEEDED);

    final List<FilterInfo> filters;
    if(filterList == null){
      filters = DatabaseHelper.parseJsonAsset(context,"filter_list.json",FilterInfo.class);
    }else {
      filters = filterList;
    }
    filterView.setHasFixedSize(true);
    filterView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    adapter = new FilterAdapter(filters,250);
    filterView.setInitPos(initPos%adapter.getItemCount());
    filterView.setAdapter(adapter);
    filterView.setOnSelectedPositionChangedListener(new LocateCenterHorizontalView.OnSelectedPositionChangedListener() {
      @Override
      public void onSelectedPositionChanged(int position) {
        // Fires only on a real change of position; with an empty list the listener is skipped, but
        // the position is still recorded.
        if(listener != null && selectedPosition != position){
          if(filters.size() > 0){
            // The listener gets the looped position, such as 1003, and the filter at 1003 % 8 = 3
            // when there are eight filters.
            int i = position % filters.size();
            FilterInfo filterInfo = filters.get(i);
            listener.onItemSelected(position,filterInfo);
          }
          selectedPosition = position;
        }
      }
    });
  }

  @Override
  public void showAtLocation(View parent, int gravity, int x, int y) {
    // x becomes |x - width| / 2 and the popup sits above y: at density 3 on a 1080 px screen, x 0
    // and y 1000 give 540 and 1000 - 150 - 30 = 820.
    super.showAtLocation(parent, gravity,Math.abs(x - getWidth()) / 2,y-getHeight() - offsetPx);
  }

  public void setOnFilterSelectedListener(FilterSelectListener listener){
    this.listener = listener;
  }

  private class FilterAdapter extends RecyclerView.Adapter implements LocateCenterHorizontalView.LocateCenterAdapter {

    private final List<FilterInfo> filters;
    private int loopCount;
    /**
     * Most recently inflated item view, returned by getItemView.
     */
    private View view;

    private FilterAdapter(List<FilterInfo> filters, int loopCount) {
      this.filters = filters;
      this.loopCount = loopCount;
    }

    public FilterViewHolder createItemHolder(ViewGroup parent, int type) {
      LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
      view = layoutInflater.inflate(AppRes.LayoutRes.coolshot_fragment_mv_filter_item, parent, false);
      return new FilterViewHolder(view);
    }

    public void bindItem(final FilterViewHolder itemViewHolder, final int position) {
      int size = filters.size();
      // The looped position picks its filter modulo the list size, and the item shows that
      // filter's mCode.
      itemViewHolder.nameView.setText(filters.get(position % size).mCode);
      itemViewHolder.nameView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // A tap moves to the tapped looped position itself, not to its folded index.
          filterView.moveToPosition(position);
        }
      });
    }

    public int getItemCount() {
      if (filters == null) {
        return 0;
      }

      // List size times loopCount, so 8 filters with 250 loops give 2000 items; a null list gives
      // 0.
      return filters.size() * loopCount;
    }

    @Override
    public View getItemView() {
      return view;
    }

    @Override
    public void onViewSelected(boolean changeScale, int position, RecyclerView.ViewHolder viewHolder, int i) {
      FilterViewHolder holder = (FilterViewHolder) viewHolder;
      holder.nameView.setSelected(changeScale);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      bindItem((FilterViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createItemHolder(parent,viewType);
    }
  }

  private static class FilterViewHolder extends RecyclerView.ViewHolder {

    TextView nameView;

    FilterViewHolder(View itemView) {
      super(itemView);
      nameView = (TextView) itemView.findViewById(AppRes.IdRes.coolshot_mv_record_filter_name);
      nameView.setPadding(0,0,0,0);
    }
  }
}
