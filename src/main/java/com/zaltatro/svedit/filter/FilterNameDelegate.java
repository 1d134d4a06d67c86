/*
 * Shows the selected filter's name over the preview for one second and lets horizontal swipes step
 * through filters. It shares the activity-scoped FilterViewModel with the filter panel. Swipes
 * call selectPreFilter or selectNextFilter, and the selection observer then shows the name and
 * posts a filter-change event on the constructor's channel. bindLayout supplies the name view and
 * the swipe layout, so it must run before any selection is delivered or sliding is toggled. A
 * weakly held handler hides the name after the delay and is cleared in onDestroy.
 */
package com.zaltatro.svedit.filter;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.example.svedit.R;
import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.svedit.event.TaggedMessage;
import com.zaltatro.svedit.filter.entity.SVFilterDataEntity;
import com.zaltatro.svedit.play.ManagedDelegate;
import com.zaltatro.svedit.widget.ScrollChangeFilterLayout;

import java.lang.ref.WeakReference;

public class FilterNameDelegate implements ManagedDelegate {
    private FilterViewModel viewModel;
    private TextView nameText;
    private ScrollChangeFilterLayout scrollLayout;

    /**
     * Created with the no-argument Handler constructor, so the delegate must be built on a thread
     * with a Looper, normally the main thread, and the hide runs there.
     */
    private NameHideHandler hideHandler = new NameHideHandler(this);

    private void showName(SVFilterDataEntity filterData) {
        // 显示
        nameText.setText(filterData.getName());
        nameText.setVisibility(View.VISIBLE);

        // Dropping the pending hide before posting a new one restarts the one-second timer, so
        // during fast swipes the name stays visible until one second after the last change.
        hideHandler.removeMessages(0);
        hideHandler.sendEmptyMessageDelayed(0, 1000);
    }

    public FilterNameDelegate(FragmentActivity owner, final String channel) {
        // Returns the same instance as any other delegate that asks the same activity.
        viewModel = ViewModelProviders.of(owner).get(FilterViewModel.class);

        // 3. 监听当前选中的滤镜数据
        viewModel.getSelectedFilterData().observe(owner, new Observer<Pair<SVFilterDataEntity, Integer>>() {
            @Override
            public void onChanged(@Nullable Pair<SVFilterDataEntity, Integer> filterDataIntegerPair) {
                handleFilterChange(filterDataIntegerPair);
            }

            private void handleFilterChange(Pair<SVFilterDataEntity, Integer> filterDataIntegerPair) {
                if (filterDataIntegerPair == null) {
                    return;
                }

                SVFilterDataEntity filterData = filterDataIntegerPair.first;
                // 更新对应的名称
                if (filterData != null) {
                    // Uses nameText set in bindLayout, which therefore has to run before the first
                    // selection is delivered.
                    showName(filterData);
                    // 发送滤镜切换事件，滤镜面板中也有同样操作
                    SvEnvInnerManager.getInstance().eventBusPost(
                            new TaggedMessage((short) 32, new Pair<>(filterData.getModel(), filterData.getAndroid_strength()), channel)
                    );
                }
            }
        });

        // 5. 初始化模型，并加载数据
        viewModel.loadFilters();
    }

    public void setSlidingEnabled(boolean enabled) {
        // Requires bindLayout to have set scrollLayout first.
        scrollLayout.setSlidingEnabled(enabled);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {
        if (hideHandler != null) {
            // A null token removes every pending message and callback, so no hide runs after
            // destruction.
            hideHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Static and holding only a weak reference, so a queued hide message does not keep the
     * delegate and its views alive. If the delegate has already been collected, the message is
     * ignored.
     */
    static class NameHideHandler extends Handler {
        private WeakReference<FilterNameDelegate> viewRef;

        NameHideHandler(FilterNameDelegate nameDelegate) {
            viewRef = new WeakReference<>(nameDelegate);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FilterNameDelegate nameDelegate = viewRef.get();
            if (nameDelegate == null) {
                return;
            }

            // Only message 0, posted by showName, hides the name.
            if (msg.what == 0) {
                nameDelegate.nameText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * This channel tags swipe selections in the view model and can differ from the channel the
     * constructor uses for the posted event.
     */
    public void bindLayout(ScrollChangeFilterLayout scrollLayout, final String channel) {
        // 名称
        nameText = scrollLayout.findViewById(R.id.tv_filter_name);
        this.scrollLayout = scrollLayout;
        scrollLayout.setSlidingEnabled(true);
        // 滚动监听
        this.scrollLayout.setChangeFilterListener(new ScrollChangeFilterLayout.OnSwipeListener() {
            @Override
            public void onSwipePrevious() {
                // The view model wraps around, so swiping back from the first filter selects the
                // last.
                viewModel.selectPreFilter(channel);
            }

            @Override
            public void onSwipeNext() {
                viewModel.selectNextFilter(channel);
            }
        });

    }
}
