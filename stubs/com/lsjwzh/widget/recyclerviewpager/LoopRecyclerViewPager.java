// Stand-in for RecyclerViewPager (com.lsjwzh.widget.recyclerviewpager, not served by Maven Central): only the members this project calls.
package com.lsjwzh.widget.recyclerviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * A pager whose pages go round: the adapter's items repeat many times over, so positions run past
 * the item count (position % count is the item). It can turn pages by itself every few seconds.
 */
public class LoopRecyclerViewPager extends RecyclerViewPager {
    private static final int REPEAT = 1000;
    private static final long AUTO_SCROLL_MS = 4000;

    private Handler handler = new Handler(Looper.getMainLooper());

    public LoopRecyclerViewPager(Context context) {
        super(context);
    }

    public LoopRecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoopRecyclerViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The handler the automatic page turns run on. */
    public void setHandler(Handler handler) {
        if (handler != null) {
            this.handler = handler;
        }
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter == null ? null : new LoopAdapter(adapter));
        goToMiddle();
    }

    private void goToMiddle() {
        RecyclerView.Adapter<?> adapter = getAdapter();
        if (!(adapter instanceof LoopAdapter)) {
            return;
        }
        int real = ((LoopAdapter) adapter).inner.getItemCount();
        if (real > 1) {
            scrollToPosition(real * (REPEAT / 2));
        } else {
            scrollToPosition(0);
        }
    }

    /** Starts turning the pages by itself; tag names this pager's turns on the handler. */
    public void a(final String tag) {
        handler.removeCallbacksAndMessages(tag);
        scheduleTurn(tag);
    }

    /** Stops the page turns started with the same tag. */
    public void b(String tag) {
        handler.removeCallbacksAndMessages(tag);
    }

    private void scheduleTurn(final String tag) {
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                RecyclerView.Adapter<?> adapter = getAdapter();
                if (adapter != null && adapter.getItemCount() > 1 && isAttachedToWindow()
                        && getScrollState() == SCROLL_STATE_IDLE) {
                    smoothScrollToPosition(getCurrentPosition() + 1);
                }
                scheduleTurn(tag);
            }
        }, tag, SystemClock.uptimeMillis() + AUTO_SCROLL_MS);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private class LoopAdapter extends RecyclerView.Adapter {
        final RecyclerView.Adapter inner;
        private int lastCount;

        LoopAdapter(RecyclerView.Adapter inner) {
            this.inner = inner;
            this.lastCount = inner.getItemCount();
            inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    changed();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    changed();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    changed();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    changed();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    changed();
                }
            });
        }

        private void changed() {
            int count = inner.getItemCount();
            notifyDataSetChanged();
            if (count != lastCount) {
                lastCount = count;
                goToMiddle();
            }
        }

        private int real(int position) {
            int count = inner.getItemCount();
            return count == 0 ? 0 : position % count;
        }

        @Override
        public int getItemCount() {
            int count = inner.getItemCount();
            return count > 1 ? count * REPEAT : count;
        }

        @Override
        public int getItemViewType(int position) {
            return inner.getItemViewType(real(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            inner.onBindViewHolder(holder, real(position));
        }
    }
}
