/*
 * Shows a paged list of background music in a RecyclerView and closes itself when a CutMusicEvent
 * is posted. onCreate builds the list and adapter first. It then observes the view model's music
 * list so each emitted page is appended and redrawn, requests page 0, installs the scroll listener
 * that requests later pages, and registers with the event bus. Lifecycle callbacks go to the
 * adapter, which passes them to its playback helper, and onDestroy releases that helper and
 * unregisters from the event bus.
 */
package com.zaltatro.svedit.backgroundmusic.musicselect;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.svedit.R;
import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.svcommon.utils.DeviceInfo;
import com.zaltatro.svedit.backgroundmusic.cutmusic.event.CutMusicEvent;
import com.zaltatro.svedit.backgroundmusic.entity.BackgroundMusicEntity;
import com.zaltatro.svedit.backgroundmusic.musicselect.adapter.MusicSelectAdapter;
import com.zaltatro.svedit.backgroundmusic.musicselect.viewmodel.MusicSelectViewModel;

import java.util.List;

public class MusicSelectActivity extends FragmentActivity {
    private MusicSelectViewModel viewModel;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private MusicSelectAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.acitivity_music_selecte);

        // initRecyclerView has to run before the observer is attached, because updateEntities
        // dereferences adapter.
        initRecyclerView();

        viewModel = ViewModelProviders.of(this).get(MusicSelectViewModel.class);
        viewModel.getMusicList().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                updateEntities((List<BackgroundMusicEntity>) o);
            }

            // Pages are appended, not replaced, so the adapter accumulates every loaded page, and
            // a full notifyDataSetChanged redraws all rows.
            public void updateEntities(List<BackgroundMusicEntity> entities) {
                adapter.addEntities(entities);
                adapter.notifyDataSetChanged();
            }
        });
        viewModel.loadPage(0);

        setupScrollListener();

        // Registering lets the event bus deliver CutMusicEvent to onEventMainThread; onDestroy
        // undoes it.
        SvEnvInnerManager.getInstance().eventBusRegister(this);
    }

    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // 滑到接近底部且还有数据时加载下一页
                int count = layoutManager.getItemCount();
                int last = layoutManager.findLastVisibleItemPosition();
                if (count > 1 && last > (count - 3) && viewModel.getHasNext()) {
                    viewModel.loadPage(viewModel.getCurrentPage() + 1);
                }
            }
        });
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_musiclist);

        adapter = new MusicSelectAdapter(this);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            // Computed once for this decoration by converting 2 dp to pixels with the app context.
            int spacing = DeviceInfo.dipToPx(SvEnvInnerManager.getInstance().getContext(), 2.0F);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.top = spacing;
                // Every row except the first gets the spacing above it, so gaps appear only
                // between rows.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = 0;
                }

                super.getItemOffsets(outRect, view, parent, state);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != adapter) {
            adapter.onCreate();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != adapter) {
            // Through the adapter this reaches the helper's onResume, which pauses a prepared
            // player and reports not-playing, so music stops when the screen leaves the
            // foreground.
            adapter.onResume();
        }
    }

    /**
     * The event bus calls this on the main thread, and this screen closes whenever a CutMusicEvent
     * is posted.
     */
    public void onEventMainThread(CutMusicEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != adapter) {
            // Stops and releases the helper's MediaPlayer.
            adapter.onDestroy();
        }

        SvEnvInnerManager.getInstance().eventBusUnregister(this);
    }
}
