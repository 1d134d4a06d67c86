/*
 * Lets the user rearrange the cells of a VideoModel's grid. The model comes from the "data" extra
 * or from saved state. Its ViewPorts are copied into DragPorts and handed to DragLayout once the
 * container has a real height. Confirming, either through the confirm view or through onClickNext,
 * replaces the model's grid with the layout's current ports and sends the model to
 * MVPublishActivity. The model is saved and restored across recreation under BUNDLE_DATA.
 */
package com.zaltatro.coolshot.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewTreeObserver;

import com.zaltatro.coolshot.config.AppContext;
import com.zaltatro.coolshot.res.AppRes;
import com.zaltatro.coolshot.file.DensityUtils;
import com.zaltatro.coolshot.file.ScreenUtils;
import com.zaltatro.coolshot.maven.mv.entity.DragPort;
import com.zaltatro.coolshot.maven.mv.entity.VideoModel;
import com.zaltatro.coolshot.maven.mv.entity.ViewPort;
import com.zaltatro.coolshot.sourcemix.view.DragLayout;
import com.zaltatro.coolshot.ui.base.BaseActivity;

import java.util.ArrayList;

public class VideoDragActivity extends BaseActivity
{
    private DragLayout dragLayout;

    private VideoModel model;

    public static final String BUNDLE_DATA = "data";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(AppRes.LayoutRes.coolshot_activity_video_drag);
        setTitle("移动模块");
        getNextView().setText("确定");
        getNextView().setTextColor(getResources().getColor(AppRes.ColorResources.coolshot_white_text));

        AppContext.getInstance().getPlayController();

        final View dragRl = findViewById(AppRes.IdRes.drag_rl);
        dragLayout = (DragLayout) findViewById(AppRes.IdRes.drag_layout);
        // The model must be loaded before the layout listener below calls formDragLayout with it.
        loadModel(getIntent());

        findViewById(AppRes.IdRes.confirm).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Replaces the grid in place with the ports in their dragged order.
                model.grid.clear();
                model.grid.addAll(dragLayout.getPorts());
                AppContext.getAnalytics().onEvent(AppContext.getString(AppRes.StringIds.v673_changeorder_ok));
                Intent intent = new Intent(VideoDragActivity.this, MVPublishActivity.class);
                // The Parcelable cast selects the Parcelable overload of putExtra.
                intent.putExtra("data", (Parcelable) model);
                startActivity(intent);
            }
        });

        // Layout passes that report a height of 0 keep the listener registered until a real height
        // is measured.
        dragRl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                layoutHeight = dragRl.getHeight();
                if (layoutHeight > 0)
                {
                    // Removed first so formDragLayout runs only once.
                    dragRl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    formDragLayout(model);
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // Only the model is swapped; the drag layout keeps the ports it was built with.
        loadModel(intent);
    }

    private void loadModel(Intent intent)
    {
        if (intent != null)
            model = intent.getParcelableExtra(BUNDLE_DATA);
    }

    /**
     * Set by the global layout listener before formDragLayout reads it as the height limit.
     */
    int layoutHeight;

    public void formDragLayout(VideoModel model)
    {
        // Fits to full width first. For example, with a 1080 px screen and dp(4) as 12 px,
        // maxWidth is 1068; a rate of 16/9 then gives maxHeight 600. If layoutHeight is 500, the
        // size becomes 888 by 500.
        int maxWidth = ScreenUtils.getScreenWidth() - DensityUtils.dp(4);
        float rate = model.getRate();
        int maxHeight = (int) (maxWidth / rate);

        // shrink to the available height when the full-width layout would not fit
        if (maxHeight > layoutHeight)
        {
            maxWidth = (int) (layoutHeight * rate);
            maxHeight = layoutHeight;
        }
        ArrayList<ViewPort> ports = model.grid;
        int size = ports.size();
        ArrayList<DragPort> dragPorts = new ArrayList<>();
        for (int i = 0; i < size; i++)
        {
            ViewPort port = ports.get(i);
            // Geometry is copied through setPort. The media fields are assigned by reference, so
            // the lists are shared with the original port and not copied.
            DragPort dragPort = new DragPort(false, false);
            dragPort.setPort(port);
            dragPort.path = port.path;
            dragPort.voice = port.voice;
            dragPort.videoType = port.videoType;
            dragPort.recordFileInfos = port.recordFileInfos;
            dragPorts.add(dragPort);
        }
        // Every callback does nothing here, so resets, clicks and delete requests have no effect
        // in this activity.
        dragLayout.layoutItems(maxWidth, maxHeight, dragPorts, new DragLayout.DragItemListener()
        {
            @Override
            public void onReset()
            {

            }

            @Override
            public void onItemClick(DragPort view)
            {

            }

            @Override
            public boolean onItemDelete(DragPort port)
            {
                return false;
            }
        });
    }

    @Override
    public void onClickNext()
    {
        model.grid.clear();
        model.grid.addAll(dragLayout.getPorts());

        AppContext.getAnalytics().onEvent(AppContext.getString(AppRes.StringIds.v673_changeorder_ok));

        Intent intent = new Intent(VideoDragActivity.this, MVPublishActivity.class);
        intent.putExtra(BUNDLE_DATA, (Parcelable) model);
        startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // The base state and the model are saved only when a bundle is supplied.
        if (outState != null)
        {
            super.onSaveInstanceState(outState);
            outState.putParcelable(BUNDLE_DATA, model);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            super.onRestoreInstanceState(savedInstanceState);
            // Replaces the model that onCreate loaded from the intent with the one saved before
            // recreation.
            model = savedInstanceState.getParcelable(BUNDLE_DATA);
        }
    }
}
