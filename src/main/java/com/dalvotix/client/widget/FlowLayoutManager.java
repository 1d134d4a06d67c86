/*
 * Lays RecyclerView items out in flowing rows. Each item is measured with its margins and placed
 * to the right of the previous one until the next would pass the width left after padding; then a
 * new row starts below the tallest item of the current one. onLayoutChildren collects the open row
 * in rows and hands it to alignRows when the row closes, which centers shorter items vertically
 * and clears it. Row heights are summed into totalHeight, which scrollVerticallyBy uses with
 * scrollOffset to clamp scrolling and onMeasure uses for a wrap-content height.
 */
package com.dalvotix.client.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class FlowLayoutManager extends RecyclerView.LayoutManager {
	// 整个控件的宽高
	private int width, height;
	// 四周的内间距
	private int paddingLeft, paddingRight, paddingTop;
	// 滑动的位移
	private int scrollOffset = 0;
	// 总高度
	private int totalHeight = 0;
	// 宽度可用区域，即去除padding后的区域
	private int contentWidth;
	// 当前行的子view
	private Row rows = new Row();

	/**
	 * onMeasure uses this for the screen width. When the height spec is not exact it also casts it
	 * to Activity to read the content area height, so in that case it must be an Activity.
	 */
	private Context context;

	public FlowLayoutManager(Context context) {
		this.context = context;
	}

	@Override
	public RecyclerView.LayoutParams generateDefaultLayoutParams() {
		// Children without their own params get wrap-content both ways, so measureChildWithMargins
		// sizes them by their content.
		return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
				RecyclerView.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		if (state.isPreLayout()) {
			return;
		}
		// Every attached view goes to scrap first, so the loop below can re-add all items from
		// position zero without duplicates.
		detachAndScrapAttachedViews(recycler);
		width = getWidth(); // 控件的宽度
		height = getHeight();// 控件的高度
		totalHeight = 0;
		paddingLeft = getPaddingLeft();
		paddingRight = getPaddingRight();
		paddingTop = getPaddingTop();
		// 宽度可用区域，即去除padding后的区域
		contentWidth = width - paddingLeft - paddingRight;

		int lineWidth = 0;// 每一行行宽的累加

		float top = paddingTop;// 当前行的顶部，随着换行而增加
		int lineMaxOuterHeight = 0;// 每一行最大高度
		rows.reset();
		// Every adapter item is bound and added in this pass, including items below the visible
		// height.
		for (int i = 0; i < getItemCount(); i++) {
			View child = recycler.getViewForPosition(i);
			addView(child);
			// A GONE child stays attached but is not measured, placed or counted in the row width.
			// If it is the last item, the open row is still closed here.
			if (View.GONE == child.getVisibility()) {
				if (i == getItemCount() - 1) {
					alignRows();
					totalHeight += lineMaxOuterHeight;
				}
				continue;
			}
			measureChildWithMargins(child, 0, 0);// 带有Margin的测量
			int childWidth = getDecoratedMeasuredWidth(child);
			int childHeight = getDecoratedMeasuredHeight(child);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			int leftMargin = params.leftMargin;
			int rightMargin = params.rightMargin;
			int topMargin = params.topMargin;
			int bottomMargin = params.bottomMargin;
			int outerWidth = childWidth + leftMargin + rightMargin;
			int outerHeight = childHeight + topMargin + bottomMargin;
			// Example: with contentWidth 300 and lineWidth 250, an outerWidth of 50 fits (300) and
			// 60 wraps (310). An item wider than contentWidth still gets its own row at
			// paddingLeft. For the very first item that lands here, the row is empty and
			// lineMaxOuterHeight is 0, so top does not move.
			if (lineWidth + outerWidth <= contentWidth) {
				// 不换行
				float left = paddingLeft + lineWidth;
				float childTop = top;
				layoutDecoratedWithMargins(child, (int) left, (int) childTop, (int) (left + outerWidth),
						(int) (childTop + outerHeight));
				lineMaxOuterHeight = Math.max(lineMaxOuterHeight, outerHeight);
				lineWidth += outerWidth;
				rows.addItem (new Item(outerHeight, child));
				// Top and height are rewritten on every add, so when alignRows runs the row holds
				// its own top and its tallest outer height so far.
				rows.setTop (top);
				rows.setHeight (lineMaxOuterHeight);
			} else {
				// 折行
				alignRows();
				top += lineMaxOuterHeight;
				// totalHeight gains each row's height only when that row closes; the last row is
				// added at the final index.
				totalHeight += lineMaxOuterHeight;
				lineWidth = outerWidth;
				float left = paddingLeft;
				float childTop = top;
				layoutDecoratedWithMargins(child, (int) left, (int) childTop, (int) (left + outerWidth),
						(int) (childTop + outerHeight));
				lineMaxOuterHeight = outerHeight;
				rows.addItem (new Item(outerHeight, child));
				rows.setTop (top);
				rows.setHeight (lineMaxOuterHeight);
			}
			// 如果是最后一个了，也要完成最后一行的原始View的调整
			if (i == getItemCount() - 1) {
				alignRows();
				totalHeight += lineMaxOuterHeight;
			}
		}
		// Flooring at the usable height keeps the scroll range (totalHeight minus usable height)
		// from going negative. Example: rows summing 500 in an 800 usable area give totalHeight
		// 800 and range 0.
		totalHeight = Math.max(totalHeight, getUsableHeight());
	}

	// 将当前行中较矮的子view在行内垂直居中
	private void alignRows(){
		List<Item> items = rows.items;
		for (int i = 0; i < items.size(); i++) {
			View itemView = items.get (i).view;
			// The target top is the row top plus half the spare height. A child 40 tall in a 60
			// tall row lands 10 below the row top. Children only ever move down, and the tallest
			// one stays where it is. Decorated edges leave the margins out, so the top margin is
			// added here and the child is laid out without margins.
			float childTop = rows.top + ((rows.height - items.get (i).outerHeight) / 2f)
					+ ((RecyclerView.LayoutParams) itemView.getLayoutParams()).topMargin;
			if (getDecoratedTop(itemView) < childTop) {
				layoutDecorated(itemView, getDecoratedLeft(itemView), (int) childTop,
						getDecoratedRight(itemView), (int) childTop + getDecoratedMeasuredHeight(itemView));
			}
		}
		rows.reset ();
	}

	/**
	 * Holds the row under construction: its items, its top and its tallest margin-inclusive
	 * height. onLayoutChildren fills it and alignRows consumes and clears it.
	 */
	public class Row{
		List<Item> items = new ArrayList<> ();
		float top;
		float height;

		public void setTop(float top) {
			this.top = top;
		}

		public void setHeight(float height) {
			this.height = height;
		}

		public void addItem(Item item){
			this.items.add (item);
		}

		public void reset () {
			top = 0;
			height = 0;
			items.clear ();
		}
	}

	/**
	 * Pairs a child with its height including top and bottom margins, which alignRows compares
	 * with the row height.
	 */
	public class Item {
		int outerHeight;
		View view;

		public Item(int outerHeight, View view) {
			this.outerHeight = outerHeight;
			this.view = view;
		}
	}

	@Override
	public boolean canScrollVertically() {
		return true;
	}

	@Override
	public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
		int travel = dy;
		// Example: scrollOffset 100, totalHeight 1200 and usable height 800 give a maximum of 400.
		// A dy of 350 is cut to 300, and a dy of -150 is cut to -100. The returned travel tells
		// RecyclerView how much was consumed.
		if (scrollOffset + dy < 0) {// 移到头部了
			travel = -scrollOffset;// 最多只能移动这么多
		} else if (scrollOffset + dy > totalHeight - getUsableHeight()) {// 限制移动到底部
			travel = totalHeight - getUsableHeight() - scrollOffset;
		}
		scrollOffset += travel;
		// Children move opposite to the scroll: a positive travel shifts content up.
		offsetChildrenVertical(-travel);// 滑动
		return travel;
	}

	// 考虑padding的可用区域
	private int getUsableHeight() {
		return height - getPaddingBottom() - getPaddingTop();
	}

	/**
	 * If the width spec is not exact, the screen width is used. If the height spec is not exact,
	 * the height is the smaller of totalHeight from the last layout pass (0 before the first one)
	 * and the activity content height.
	 */
	@Override
	public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec,
			int heightSpec) {
		// 宽度不确定时取屏幕宽度
		int modeWidth = View.MeasureSpec.getMode(widthSpec);
		int sizeWidth = View.MeasureSpec.getSize(widthSpec);
		int modeHeight = View.MeasureSpec.getMode(heightSpec);
		int sizeHeight = View.MeasureSpec.getSize(heightSpec);

		if (modeWidth == View.MeasureSpec.EXACTLY) {
			width = sizeWidth;
		} else {
			width = context.getResources().getDisplayMetrics().widthPixels;
		}

		if (modeHeight == View.MeasureSpec.EXACTLY) {
			height = sizeHeight;
		} else {
			// Activity的content区域高度
			int childViewHeight = ((Activity)context).findViewById(android.R.id.content).getHeight();
			height = Math.min(totalHeight, childViewHeight);
		}
		setMeasuredDimension(width, height);
	}
}
