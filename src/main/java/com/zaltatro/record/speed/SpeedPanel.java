/*
 * Shows a horizontal list of recording speeds inside a lazily inflated panel and broadcasts the
 * chosen speed. The first inflatePanel call inflates the stub, builds the list and adapter, then
 * subscribes to an activity-scoped SvSpeedViewModel whose list fills the adapter; later calls only
 * call the helper's show. A speed change, whether from a new list or a tap, selects an item,
 * redraws the list and posts an EventMessage with code 16 and the selected entity through
 * SvEnvInnerManager's event bus.
 */
package com.zaltatro.record.speed;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.common.adapter.BaseRecyclerAdapter;
import com.zaltatro.record.event.EventMessage;
import com.zaltatro.record.speed.adapter.SpeedAdapter;
import com.zaltatro.record.speed.entity.SvRecordSpeedEntity;
import com.zaltatro.record.speed.viewmodel.SvSpeedViewModel;
import com.zaltatro.res.R;
import com.zaltatro.svcommon.utils.DeviceInfo;
import com.zaltatro.svedit.play.ManagedDelegate;
import com.zaltatro.svedit.play.Panel;
import com.zaltatro.svedit.util.PanelAnimatorDelegate;

import java.util.List;

public class SpeedPanel implements Panel, ManagedDelegate{
    private FragmentActivity activity;
    public boolean visible = false;
    private View view;
    private RecyclerView recyclerView;
    private SpeedAdapter adapter;
    private PanelAnimatorDelegate helper;

    private SvSpeedViewModel viewModel;

    public SpeedPanel(FragmentActivity activity) {
        this.activity = activity;
    }

    // 已加载过则直接显示面板
    public void inflatePanel(ViewStub stub) {
        if (null != view){
            hidePanel();
            return;
        }
        helper = new PanelAnimatorDelegate();
        view = stub.inflate();
        // setupRecycler must run before observeSpeeds, because the observer callback writes to the
        // adapter that setupRecycler creates.
        setupRecycler();
        observeSpeeds();
    }

    public void hidePanel() {
        // Before the first inflatePanel call, view and helper are both null, so this returns
        // without touching the helper.
        if (null == view){
            return ;
        }

        // Whatever the method name suggests, this calls show, and it is how inflatePanel
        // redisplays a panel that is already inflated.
        helper.show(activity,view);
    }

    @Override
    public void hide() {
        if (null == view){
            return;
        }
        helper.hide(activity,view);
    }

    public void cancelAnimations() {
        if (null!=helper){
            helper.cancelAnimations();
        }
    }

    @Override
    public boolean isShown() {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    private void observeSpeeds(){
        // Scoping the view model to the activity means a re-created panel in the same activity
        // gets the same instance.
        viewModel = ViewModelProviders.of(activity)
                .get(SvSpeedViewModel.class);
        Observer<List<SvRecordSpeedEntity>> datas = new Observer<List<SvRecordSpeedEntity>>() {
            @Override
            public void onChanged(List<SvRecordSpeedEntity> items) {
                dispatchSpeeds(items);

            }

            public void dispatchSpeeds(List<SvRecordSpeedEntity> items){
                adapter.setData(items);
                // Every new list resets the selection to index 2, which in the list built by
                // loadSpeeds is the SPEED_NORMAL entry.
                adapter.setSelectedIndex(2);
                adapter.notifyDataSetChanged();
                // 通知录制速度变化
                EventMessage message = new EventMessage((short) 16, adapter.getItem(2));
                SvEnvInnerManager.getInstance().eventBusPost(message);
            }
        };

        viewModel.getSpeedsLiveData().observe(activity,datas);
        // loadSpeeds is called after observe, so the fresh list reaches the observer once the
        // activity is at least started.
        viewModel.loadSpeeds();
    }

    private void setupRecycler(){
        recyclerView = (RecyclerView)view.findViewById(R.id.sv_video_record_speed_listview);
        LinearLayoutManager manager = new LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Computed once, when the decoration is created: 7dp of space to the right of every
            // item.
            int offset = DeviceInfo.dipToPx(SvEnvInnerManager.getInstance().getContext(),7);
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.right = offset;
                super.getItemOffsets(outRect, view, parent, state);
            }
        });

        adapter = new SpeedAdapter(activity);

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Runs the same select, redraw and broadcast steps as dispatchSpeeds, but for the
                // tapped position.
                adapter.setSelectedIndex(position);
                adapter.notifyDataSetChanged();
                // 通知录制速度变化
                EventMessage message = new EventMessage((short) 16,adapter.getItem(position));
                SvEnvInnerManager.getInstance().eventBusPost(message);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }
}
