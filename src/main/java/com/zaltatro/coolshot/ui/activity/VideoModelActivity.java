/*
 * Lets the user pick a multi-cell video template and arrange incoming clips in its cells before
 * opening MVMainActivity. Template groups come from the dialog handler or, failing that, from the
 * bundled video_model.json asset. loadIntent picks the starting template and filters the incoming
 * ports. formDragLayout turns the chosen template and those ports into DragPort cells in the
 * square drag area. The pager, the tab group and the sliding indicator are kept in step.
 * selectedPorts, filledCount and each model's isChecked and isEnable flags are shared state that
 * template taps, cell deletions and resets all update. loadIntent must run after bindViews,
 * because it lays out dragLayout and moves indicatorView.
 */
package com.zaltatro.coolshot.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.coolshot.config.AppContext;
import com.zaltatro.coolshot.config.CameraLensNames;
import com.zaltatro.coolshot.config.ModuleProvider;
import com.zaltatro.coolshot.res.R;
import com.zaltatro.coolshot.file.DensityUtils;
import com.zaltatro.coolshot.file.GlTextureUtils;
import com.zaltatro.coolshot.file.JsonUtil;
import com.zaltatro.coolshot.file.ScreenUtils;
import com.zaltatro.coolshot.maven.mv.entity.DragPort;
import com.zaltatro.coolshot.maven.mv.entity.VideoInfo;
import com.zaltatro.coolshot.maven.mv.entity.VideoModel;
import com.zaltatro.coolshot.maven.mv.entity.VideoModelList;
import com.zaltatro.coolshot.maven.mv.entity.ViewPort;
import com.zaltatro.coolshot.sourcemix.view.DragLayout;
import com.zaltatro.coolshot.sourcemix.view.VideoModelAdapter;
import com.zaltatro.coolshot.sourcemix.view.VideoModelPagerAdapter;
import com.zaltatro.coolshot.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class VideoModelActivity extends BaseActivity {
    /**
     * Intent and saved-state keys. The first five are read in loadIntent, and DEFAULT_TPL_ID,
     * VIDEO_DATA and MV_ID are also saved across recreation. GRID_ID is sent to MVMainActivity
     * along with the tapped cell.
     */
    public static final String DEFAULT_TPL_ID = "default_tpl_id";
    public static final String VIDEO_DATA = "video_data";
    public static final String TOPIC_ID = "topic_id";
    public static final String TOPIC_NAME = "topic_name";
    public static final String MV_ID = "mv_id";
    public static final String GRID_ID = "grid_id";

    private ViewPager contentPager;
    private VideoModelPagerAdapter modelAdapter;
    /**
     * Template groups, one per pager page. Later intents reuse them, because loadIntent only fills
     * this field while it is null.
     */
    private ArrayList<VideoModelList> modelLists;
    /**
     * Template currently shown in the drag area. Its grid is overwritten with the dragged ports
     * before it is passed to MVMainActivity.
     */
    private VideoModel selectedModel;
    private DragLayout dragLayout;
    private View indicatorView;
    private RadioGroup tabGroup;
    /**
     * Working width shared by the drag area and the tab indicator. It is a third of the screen
     * while the dialog handler reports loading for this activity.
     */
    private int screenWidth;
    /**
     * Side of the square drag area in pixels, the bound that formDragLayout fits each template's
     * aspect ratio into.
     */
    private int dragSize;

    /**
     * Template id from the intent or saved state. Only a positive value selects a starting
     * template and enables grid_id matching in formDragLayout.
     */
    private int defaultTplId = -1;
    /**
     * Incoming clips that have a shooter with a positive ID. They are placed into the cells of
     * whichever template is shown.
     */
    private ArrayList<ViewPort> selectedPorts = new ArrayList<>();
    /**
     * Copied into every DragPort and used to choose the 1 or 0 parameter of the record-page event.
     */
    private int mvId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coolshot_activity_video_model);

        setTitle("选择模版");
        getNextView().setText("开拍");
        AppContext.getInstance().getPlayController();

        screenWidth = ScreenUtils.getScreenWidth();
        if (AppContext.getInstance().getHandler().getDialogHandler().isLoading(this)) {
            screenWidth /= 3;
        }

        // Makes the drag container square, with its side equal to the working width less the 2dp
        // value from DensityUtils.
        dragSize = screenWidth - DensityUtils.dp(2.0f);
        View drag = findViewById(R.id.drag_rl);
        ViewGroup.LayoutParams dl = drag.getLayoutParams();
        dl.width = dragSize;
        dl.height = dragSize;
        drag.setLayoutParams(dl);

        // bindViews must come first, because loadIntent lays out dragLayout and moves
        // indicatorView.
        bindViews();
        loadIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent reruns the whole setup but keeps the already loaded template lists.
        // setIntent is not called, so getIntent still returns the first intent.
        loadIntent(intent);
    }

    private void loadIntent(Intent intent) {
        // Prefers templates supplied by the dialog handler. This block runs only while no list has
        // been loaded.
        if (modelLists == null && AppContext.getInstance().getHandler() != null) {
            ModuleProvider.DialogHandler modelHandler = AppContext.getInstance().getHandler().getDialogHandler();
            if (modelHandler != null) {
                modelLists = modelHandler.getVideoModels();
            }
        }
        ArrayList<ViewPort> defaultPorts = null;
        String topicName = null;
        int topicId = 0;
        if (intent != null) {
            // Missing extras keep their defaults: -1 for the template and mv ids, 0 for the topic
            // id, and null for the ports and topic name.
            defaultTplId = intent.getIntExtra(DEFAULT_TPL_ID, -1);
            defaultPorts = intent.getParcelableArrayListExtra(VIDEO_DATA);
            topicId = intent.getIntExtra(TOPIC_ID, 0);
            topicName = intent.getStringExtra(TOPIC_NAME);
            mvId = intent.getIntExtra(MV_ID, -1);
        }
        // Falls back to the bundled JSON asset when the handler gave nothing. If parsing also
        // yields null, the method returns before any layout.
        if (modelLists == null) {
            String raw = GlTextureUtils.readAsset(getResources(), "video_model.json");
            modelLists = (ArrayList) JsonUtil.fromJson(raw, new TypeToken<List<VideoModelList>>() {
            }.getType());
        }
        if (modelLists == null) {
            return;
        }
        // Resolves the starting template in three steps. First, the one matching defaultTplId if
        // it has at least two cells. Otherwise, the one with tpl_id 2, taking the last if
        // repeated. Failing both, the first template of the first group. For example, a default id
        // whose template has grid_cnt 1 is replaced by template 2.
        if (defaultTplId > 0) {
            VideoModel two = null;
            selectedModel = null;
            for (VideoModelList tpl : modelLists) {
                for (VideoModel es : tpl.tpl) {
                    if (es.tpl_id == 2) {
                        two = es;
                    }
                    if (es.tpl_id == defaultTplId) {
                        selectedModel = es;
                    }
                }
            }
            selectedModel = selectedModel != null && selectedModel.grid_cnt >= 2 ? selectedModel : two;
            if (selectedModel == null) {
                selectedModel = modelLists.get(0).tpl.get(0);
            }
            markChecked(selectedModel);
        } else {
            selectedModel = modelLists.get(0).tpl.get(0);
        }
        final View dragHit = findViewById(R.id.drag_hint);
        // Rebuilds the clip list on every call and drops ports without a shooter or with a
        // non-positive shooter ID. The drag hint, however, depends only on whether any ports
        // arrived.
        selectedPorts.clear();
        if (defaultPorts != null && defaultPorts.size() > 0) {
            dragHit.setVisibility(View.VISIBLE);
            for (ViewPort defaultPort : defaultPorts) {
                if (defaultPort.shooter == null || defaultPort.shooter.ID <= 0) {
                    continue;
                }
                selectedPorts.add(defaultPort);
            }
        } else {
            dragHit.setVisibility(View.GONE);
        }
        // screen_type is used as a 1-based tab index, matching pos + 1 in onPageScrolled.
        this.formDragLayout(selectedModel);
        moveIndicator(selectedModel.screen_type);
        markChecked(selectedModel);
        // A topic from the intent is attached to the selected template's info, which is created if
        // absent.
        if (!TextUtils.isEmpty(topicName)) {
            if (selectedModel.info == null) {
                selectedModel.info = new VideoInfo();
            }
            selectedModel.info.topic_name = topicName;
            selectedModel.info.topic_id = topicId;
        }
        // Builds a new adapter on each call, so a later intent also refreshes the pages with the
        // new checked flags.
        setupPager();
    }

    private void bindViews() {
        indicatorView = findViewById(R.id.indecator);
        tabGroup = (RadioGroup) findViewById(R.id.tab_ll);
        dragLayout = (DragLayout) findViewById(R.id.drag_layout);
    }

    private void setupPager() {
        contentPager = (ViewPager) findViewById(R.id.video_model_content);
        // Tapping a template card rebuilds the drag area for it and redraws every page, so only
        // that card shows as checked.
        modelAdapter = new VideoModelPagerAdapter(modelLists, this, new VideoModelAdapter.ItemClickListener() {
            @Override
            public void onItemClick(VideoModel model) {
                formDragLayout(model);
                markChecked(model);
                modelAdapter.notifyDataSetChanged();
                selectedModel = model;
            }
        });
        contentPager.setAdapter(modelAdapter);
        contentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float offset, int w) {
                // Each of the five tabs takes a fifth of the width, and the indicator centre
                // slides with offset. For width 1080, pos 1 and offset 0.5, the centre is 216 ×
                // 1.5 + 216 × 0.5 = 432, and half the indicator width is subtracted to get its
                // left edge.
                int width = screenWidth / 5;
                indicatorView.setX(width * (pos + 1 - 0.5f) - indicatorView.getLayoutParams().width / 2 + width * offset);
            }

            @Override
            public void onPageSelected(int position) {
                // The pager's page index is used directly as the tab's child index.
                View tab = tabGroup.getChildAt(position);
                tabGroup.check(tab.getId());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the five tab ids to pages 0 to 4. An unknown id goes to page 0.
                int position = 0;
                if (checkedId == R.id.recommend) {
                    position = 0;
                } else if (checkedId == R.id.rate_9_16) {
                    position = 1;
                } else if (checkedId == R.id.rate_3_4) {
                    position = 2;
                } else if (checkedId == R.id.rate_1_1) {
                    position = 3;
                } else if (checkedId == R.id.rate_16_9) {
                    position = 4;
                }
                contentPager.setCurrentItem(position);
            }
        });
    }

    /**
     * Sets isChecked on every template in every group, true only where tpl_id equals the given
     * template's. Templates sharing an id are all marked.
     */
    private void markChecked(VideoModel selectedModel) {
        for (VideoModelList model : modelLists) {
            for (VideoModel mode2 : model.tpl) {
                mode2.isChecked = selectedModel.tpl_id == mode2.tpl_id;
            }
        }
    }

    /**
     * Fits the template's aspect ratio into the square, builds one DragPort per grid cell, and
     * fills cells with incoming clips. For the template named by defaultTplId, clips go to the
     * cell with the same grid_id. For any other template they fill cells in order, so three clips
     * in a four-cell template fill cells 0 to 2 and leave cell 3 empty.
     */
    public void formDragLayout(VideoModel video) {
        float rate = video.getRate();
        int itemWidth = dragSize;
        int itemHeight = dragSize;

        // The longer side keeps the full square. With dragSize 1000, rate 1.6 gives 1000 × 625 and
        // rate 0.5 gives 500 × 1000.
        if (rate > 1) {
            itemHeight = (int) (itemWidth / rate);
        } else {
            itemWidth = (int) (itemHeight * rate);
        }

        List<ViewPort> list = video.grid;
        int size = list.size();
        ArrayList<DragPort> dragPorts = new ArrayList<DragPort>();

        // Restarts at zero for each layout and counts cells given a clip. A clip matching several
        // cells by grid_id is counted for each.
        filledCount = 0;
        for (int i = 0; i < size; i++) {
            ViewPort videoItem = list.get(i);
            DragPort dragPort = new DragPort();
            dragPort.setPort(videoItem);
            dragPort.mvId = mvId;
            if (video.tpl_id == defaultTplId) {
                for (ViewPort selectedItem : selectedPorts) {
                    if (videoItem.grid_id == selectedItem.grid_id) {
                        dragPort.requestId = selectedItem.grid_id;
                        dragPort.hasVideo = true;
                        dragPort.grid_video_id = selectedItem.grid_video_id;
                        filledCount++;
                    }
                }
            } else {
                if (i < selectedPorts.size()) {
                    ViewPort selectedItem = selectedPorts.get(i);
                    dragPort.requestId = selectedItem.grid_id;
                    dragPort.hasVideo = true;
                    dragPort.grid_video_id = selectedItem.grid_video_id;
                    filledCount++;
                }
            }
            dragPorts.add(dragPort);
        }
        // Only templates with at least as many cells as filled ones stay enabled. Any filled cell
        // disables the next button until onReset brings the count back to zero.
        updateEnabledModels(filledCount);
        if (filledCount > 0) {
            getNextView().setEnabled(false);
        }
        dragLayout.layoutItems(itemWidth, itemHeight,
                dragPorts, new DragLayout.DragItemListener() {

            @Override
            public void onItemClick(final DragPort item) {
                // Works only while the next button is enabled. The current arrangement is copied
                // into the template first, so MVMainActivity receives it together with the tapped
                // cell's grid_id.
                if (getNextView().isEnabled()) {
                    selectedModel.grid.clear();
                    selectedModel.grid.addAll(dragLayout.getPorts());
                    AppContext.getAnalytics().trackEvent(
							AppContext.getString(R.string.v673_choosetemplate_next),
                            CameraLensNames.buildParams(String.valueOf(selectedModel.tpl_id)));

                    // The record-page event carries 1 when a positive mv id was supplied and 0
                    // otherwise.
                    if (mvId > 0) {
                        AppContext.getAnalytics().trackEvent(
								AppContext.getString(R.string.v673_whole_recordpage),
                                CameraLensNames.buildParams(String.valueOf(1)));
                    } else {
                        AppContext.getAnalytics().trackEvent(
								AppContext.getString(R.string.v673_whole_recordpage),
                                CameraLensNames.buildParams(String.valueOf(0)));
                    }
                    // When confirm returns true the recorder is opened here. Otherwise opening is
                    // left to the first Runnable handed to confirm, and the second Runnable does
                    // nothing.
                    if (AppContext.getInstance().getHandler().getDialogHandler().confirm(VideoModelActivity.this,
                            new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(getApplication(), MVMainActivity.class);
                                    intent.putExtra("data", (Parcelable) selectedModel);
                                    intent.putExtra(GRID_ID, item.grid_id);
                                    startActivity(intent);
                                }
                            },
                            new Runnable() {
                                @Override
                                public void run() {
                                }
                            })) {
                        Intent intent = new Intent(getApplication(), MVMainActivity.class);
                        intent.putExtra("data", (Parcelable) selectedModel);
                        intent.putExtra(GRID_ID, item.grid_id);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public boolean onItemDelete(DragPort item) {
                // Deletion is refused while fewer than two clips remain, so at least one incoming
                // clip is kept.
                if (selectedPorts.size() < 2) {
                    AppContext.showToast("至少保留一个原视频", Toast.LENGTH_SHORT);
                    return false;
                }
                ViewPort needRemove = null;
                // Finds the clip whose grid_id equals the cell's requestId, taking the last if
                // several match. If none matches nothing is removed, but the enabled flags are
                // still recomputed from the remaining count.
                for (ViewPort port : selectedPorts) {
                    if (port.grid_id == item.requestId) {
                        needRemove = port;
                    }
                }
                if (needRemove != null) {
                    selectedPorts.remove(needRemove);
                }
                updateEnabledModels(selectedPorts.size());
                contentPager.getAdapter().notifyDataSetChanged();
                return true;
            }

            @Override
            public void onReset() {
                // Each cleared cell lowers the count, and once it reaches zero or below the next
                // button is enabled again.
                filledCount--;
                if (filledCount <= 0) {
                    getNextView().setEnabled(true);
                }
            }
        });

    }

    /**
     * Shared by formDragLayout and the onReset callback, and not saved across recreation.
     */
    private int filledCount;

    private void moveIndicator(int pos) {
        // pos is 1-based. With width 1080 and pos 3, the indicator centre sits at 216 × 2.5 = 540,
        // under the middle tab.
        indicatorView.setX(screenWidth / 5 * (pos - 0.5f) - indicatorView.getLayoutParams().width / 2);
    }

    private void updateEnabledModels(int ports) {
        for (VideoModelList videoModelList : modelLists) {
            for (VideoModel videoModel : videoModelList.tpl) {
                // A template stays enabled only when its grid_cnt is at least the given clip
                // count.
                videoModel.isEnable = videoModel.grid_cnt >= ports;
            }
        }
    }

    @Override
    public void onClickNext() {
        // Copies the current cells into the template, then goes on only if at least one cell has
        // no path. With every cell filled, only a toast is shown.
        selectedModel.grid.clear();
        selectedModel.grid.addAll(dragLayout.getPorts());
        boolean hasEmptyItem = false;
        for (ViewPort port : selectedModel.grid) {
            hasEmptyItem |= TextUtils.isEmpty(port.path);
        }
        if (hasEmptyItem) {
            AppContext.getAnalytics().trackEvent(
					AppContext.getString(R.string.v673_choosetemplate_next),
                    CameraLensNames.buildParams(String.valueOf(selectedModel.tpl_id)));

            if (mvId > 0) {
                AppContext.getAnalytics().trackEvent(
						AppContext.getString(R.string.v673_whole_recordpage),
                        CameraLensNames.buildParams(String.valueOf(1)));
            } else {
                AppContext.getAnalytics().trackEvent(
						AppContext.getString(R.string.v673_whole_recordpage),
                        CameraLensNames.buildParams(String.valueOf(0)));
            }
            // Same confirm handling as a cell tap, except that no GRID_ID is sent.
            if (AppContext.getInstance().getHandler().getDialogHandler().confirm(VideoModelActivity.this,
                    new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(VideoModelActivity.this, MVMainActivity.class);
                            intent.putExtra("data", (Parcelable) selectedModel);
                            startActivity(intent);
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                        }
                    })) {
                Intent intent = new Intent(this, MVMainActivity.class);
                intent.putExtra("data", (Parcelable) selectedModel);
                startActivity(intent);
            }
        } else {
            AppContext.showToast("至少需要空出一格才可以进行合拍哦", Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Only the template id, the clips and the mv id are saved. Topic data and
            // selectedModel are rebuilt from the intent in onCreate.
            outState.putInt(DEFAULT_TPL_ID, defaultTplId);
            outState.putParcelableArrayList(VIDEO_DATA, selectedPorts);
            outState.putInt(MV_ID, mvId);
        }
    }

    /**
     * This runs after onCreate, so the first layout used the intent's values. The layout is then
     * rebuilt with the restored values. A missing template id restores 1.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            defaultTplId = savedInstanceState.getInt(DEFAULT_TPL_ID, 1);
            selectedPorts = savedInstanceState.getParcelableArrayList(VIDEO_DATA);
            mvId = savedInstanceState.getInt(MV_ID, -1);
            if (selectedModel != null && selectedPorts != null) {
                formDragLayout(selectedModel);
                modelAdapter.notifyDataSetChanged();
            }
        }
    }
}
