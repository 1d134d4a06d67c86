/*
 * Hosts the material picker: a pager of MaterialPickerFragment pages (video and picture, or
 * picture only when the session edit type is 1), an album chooser dialog, and a horizontal strip
 * of selected items that can be reordered by long-press drag. MaterialPickerViewModel holds the
 * shared state; the activity observes its album groups, current group, group items and selected
 * items, and pushes each change into the dialog, the fragments and the strip. Confirming checks
 * the minimum count, then either opens the editor (request code 1) or returns the selection to the
 * caller (request code 2). PickerState.selectionConfirmed lets later resumes rebuild the selection
 * from the edit session's material list.
 */
package com.zaltatro.materialselection.materialUi;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.materialselection.R;
import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.api.env.SvEnvManager;
import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.materialselection.MaterialOptions;
import com.zaltatro.materialselection.a.SelectionNotifier;
import com.zaltatro.materialselection.data.AlbumBucket;
import com.zaltatro.materialselection.data.MaterialItem;
import com.zaltatro.materialselection.preview.MediaPreviewActivity;
import com.zaltatro.materialselection.state.PickerState;
import com.zaltatro.materialselection.viewmodel.MaterialPickerViewModel;
import com.zaltatro.materialselection.widget.SwipeTabLayout.SwipeTabView;
import com.zaltatro.publish.event.PublishEvent;
import com.zaltatro.svcommon.utils.ListUtils;
import com.zaltatro.svcommon.utils.DeviceInfo;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svedit.backgroundmusic.entity.BackgroundMusicEntity;
import com.zaltatro.svedit.entity.MaterialEditPlayerItem;
import com.dalvotix.client.vlog.eidtvideo.view.EditVideoLoadingDialog;
import com.zaltatro.upload.callback.ProcessResultCallback;
import com.zaltatro.upload.util.BackgroundMusicHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KGMaterialPickerActivity extends FragmentActivity implements MediaItemAdapter.MediaSelectListener {

    public static final String BEAT_ENTITY = "BEAT_ENTITY";
    /**
     * Intent extra holding a fully qualified activity class name; in flow 1, confirmSelection
     * loads it with Class.forName and starts it instead of the environment's default edit
     * activity.
     */
    public static final String SVEDIT_ACTIVITY = "SVEDIT_ACTIVITY";
    /**
     * Intent extra that chooses the confirm flow: 1 starts the editor, 2 returns the selection as
     * a result. readRequestCode falls back to 1 when it is missing.
     */
    public static final String REQUEST_CODE = "request_code";

    private ViewPager viewPager;
    private TextView albumNameText;
    private View albumSelectContainer;
    private ImageButton albumArrow;
    private TextView btnSelectOk;
    private RecyclerView previewRecyclerView;
    private MediaItemAdapter previewAdapter;
    private SwipeTabView swipeTabView;
    private MaterialPagerAdapter pagerAdapter;
    private ImageView backButton;

    /**
     * Created in onCreate. It shows the album dialog and receives each new bucket list from the
     * groups observer.
     */
    public AlbumSelectDelegate mAlbumSelectDelegate;
    /**
     * Set in observeViewModel. Every list shown by this activity comes from its LiveData.
     */
    public MaterialPickerViewModel mMaterialViewModel;

    /**
     * Read once in onCreate. It picks the confirm flow and also decides whether onDestroy resets
     * PickerState.
     */
    private int requestCode;

    /**
     * The dialog is closed before the group changes. Setting the current group fires the
     * currentGroup observer, which loads that bucket's items into the fragments.
     */
    private AlbumListAdapter2.OnAlbumSelectListener albumSelectListener = new AlbumListAdapter2.OnAlbumSelectListener() {
        @Override
        public void onAlbumSelected(int position, AlbumBucket bucket) {
            mAlbumSelectDelegate.dismissDialog();
            mMaterialViewModel.setCurrentGroup(bucket);
            albumNameText.setText(bucket.name);
        }
    };

    /**
     * Shared by the album arrow, the album container, the confirm button and the back button. The
     * handler tells them apart by view id; the arrow and the container both toggle the dialog.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.album_arrow || id == R.id.album_select_container) {
                if (mAlbumSelectDelegate.isShowing()) {
                    mAlbumSelectDelegate.dismissDialog();
                } else {
                    mAlbumSelectDelegate.showDialog();
                }
            } else if (id == R.id.btn_select_ok) {
                confirmSelection();
                // confirmSelection sets PickerState.selectionConfirmed only when flow 1 starts the
                // editor. restoreMaterialList reads it on later resumes, and onDestroy resets it
                // for the same flow.
            } else if (id == R.id.sv_video_edit_back) {
                finish();
            }
        }
    };
    /**
     * Keeps the arrow icon in step with the dialog: it points up while the dialog is shown and
     * down once it is hidden.
     */
    private AlbumSelectDelegate.AlbumSelectCallback albumPopupListener = new AlbumSelectDelegate.AlbumSelectCallback() {

        @Override
        public void onShown() {
            updateAlbumArrow(false);
        }

        @Override
        public void onHidden() {
            updateAlbumArrow(true);
        }
    };

    /**
     * Set just before the preview opens, so the next onResume skips rebuilding from the session
     * list and keeps the selection edited in preview. Every resume clears it.
     */
    private boolean fromPreview = false;

    private ItemTouchHelper dragTouchHelper;

    {
        // Built in an instance initializer, so the helper already exists when onCreate attaches
        // it. It only supports drag: swipe flags are 0 and onSwiped does nothing.
        dragTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                int dragFlags = 0;
                // The grid check comes first because GridLayoutManager extends
                // LinearLayoutManager; a grid would otherwise match the linear branch. The strip
                // uses a horizontal LinearLayoutManager, so it drags only left and right.
                if ((recyclerView.getLayoutManager() instanceof GridLayoutManager)) {
                    dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                }
                return makeMovementFlags(dragFlags, 0);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                int fromPosition = viewHolder.getAdapterPosition();//得到拖动ViewHolder的position
                int toPosition = target.getAdapterPosition();//得到目标ViewHolder的position
                // The item moves one step at a time, so every item between the two ends shifts by
                // one. Example: dragging from 0 to 3 in [A,B,C,D] swaps 0-1, 1-2 and 2-3, giving
                // [B,C,D,A].
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(previewAdapter.getItems(), i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(previewAdapter.getItems(), i, i - 1);
                    }
                }
                // During a drag only the adapter's list changes. The view model is updated once,
                // when the drag ends in clearView.
                previewAdapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

            }

            @Override
            public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
                // Vibrates for 70 ms when an item is picked up. The idle state, which comes when a
                // drag ends, is skipped.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(70);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                viewHolder.itemView.setBackgroundColor(0);
                // After a drop, the new order is published as the selected items and saved. The
                // selection observer then renumbers the grid pages and rebinds the strip.
                previewAdapter.notifyDataSetChanged();
                mMaterialViewModel.getSelectedItems().setValue(previewAdapter.getItems());
                mMaterialViewModel.saveItems(previewAdapter.getItems());
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_picker_layout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
        swipeTabView = findViewById(R.id.swipeTabView);
        previewRecyclerView = findViewById(R.id.rv_preview);
        backButton = findViewById(R.id.sv_video_edit_back);
        albumNameText = findViewById(R.id.album_name);
        albumSelectContainer = findViewById(R.id.album_select_container);
        albumArrow = findViewById(R.id.album_arrow);
        btnSelectOk = findViewById(R.id.btn_select_ok);
        mAlbumSelectDelegate = new AlbumSelectDelegate(this, albumSelectListener);

        // Adapter for the selected-items strip. The activity is its listener for preview and
        // delete taps.
        previewAdapter = new MediaItemAdapter(this, R.layout.kg_images_video_select_item);
        previewAdapter.setListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        previewRecyclerView.setLayoutManager(layoutManager);
        previewRecyclerView.setAdapter(previewAdapter);
        dragTouchHelper.attachToRecyclerView(previewRecyclerView);
        DeviceInfo.makeStatusBarTransparent(this);
        DeviceInfo.setFitsSystemWindows(this, true);
        // initViews must run before observeViewModel, because it creates pagerAdapter and every
        // observer reads it. loadGroups, at the end of observeViewModel, then starts the data
        // flow.
        initViews();
        readRequestCode();
        observeViewModel();
        // Registers for bus events. onEventMainThread closes the picker on a PublishEvent, and
        // onDestroy unregisters.
        SvEnvInnerManager.getInstance().eventBusRegister(this);
    }

    private void observeViewModel() {
        mMaterialViewModel = ViewModelProviders.of(this).get(MaterialPickerViewModel.class);
        mMaterialViewModel.getSelectedItems().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                applySelection((List<MaterialItem>) o);
            }

            public void applySelection(List<MaterialItem> items) {
                // Each page gets the new selection so its grid can mark and number the chosen
                // items.
                int pagerCount = pagerAdapter.getCount();
                for (int i = 0; i < pagerCount; i++) {
                    MaterialPickerFragment fragment = (MaterialPickerFragment) pagerAdapter.getFragment(i);
                    fragment.refreshAdapter(items);
                }
                // With at least one selected item, the pager gets a 120 dp bottom margin so the
                // strip does not cover the grid. A null or empty list sets the margin back to 0.
                if (items != null && items.size() > 0) {
                    RelativeLayout.LayoutParams layoutParams =
                            (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
                    layoutParams.bottomMargin = DeviceInfo.dipToPx(KGMaterialPickerActivity.this, 120);
                    viewPager.setLayoutParams(layoutParams);
                } else {
                    RelativeLayout.LayoutParams layoutParams =
                            (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
                    layoutParams.bottomMargin = DeviceInfo.dipToPx(KGMaterialPickerActivity.this, 0);
                    viewPager.setLayoutParams(layoutParams);
                }
                // The strip shows the same list the pages were given.
                previewAdapter.setItems(items);
                previewAdapter.notifyDataSetChanged();
            }
        });

        mMaterialViewModel.getItems().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onGroupItemsChanged((List<MaterialItem>) o);
            }

            public void onGroupItemsChanged(final List<MaterialItem> items) {
                final int pagerCount = pagerAdapter.getCount();
                // The update is posted 100 ms later on the main looper. pagerCount is read now; a
                // page whose fragment is still null when the runnable runs is logged and skipped.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < pagerCount; i++) {
                            MaterialPickerFragment fragment = (MaterialPickerFragment) pagerAdapter.getFragment(i);
                            if (fragment != null) {
                                fragment.updateMediaList(items);
                            } else {
                                KGSvLog.e("KGMaterialPickerActivity", "onChanged: KGMaterialPickerFragment is null");
                            }
                        }
                    }
                }, 100);
            }
        });
        // Each new album list is handed to the dialog's adapter.
        mMaterialViewModel.getGroups().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                refreshAlbums((List<AlbumBucket>) o);
            }

            public void refreshAlbums(List<AlbumBucket> buckets) {
                mAlbumSelectDelegate.refreshAlbums(buckets);
            }
        });
        // A current-group change loads that group's items, which then fires the getItems observer.
        // The full path is album click, setCurrentGroup, loadGroupItems, getItems, and finally the
        // fragments.
        mMaterialViewModel.getCurrentGroup().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                loadBucket((AlbumBucket) o);
            }

            public void loadBucket(AlbumBucket bucket) {
                mMaterialViewModel.loadGroupItems(bucket);
            }
        });

        // Runs after all observers are attached, so the first group list reaches the dialog.
        mMaterialViewModel.loadGroups();
    }

    private void readRequestCode() {
        requestCode = getIntent().getIntExtra(REQUEST_CODE, 1);
    }

    private void initViews() {
        albumSelectContainer.setOnClickListener(clickListener);
        mAlbumSelectDelegate.setCallback(albumPopupListener);
        albumArrow.setOnClickListener(clickListener);
        btnSelectOk.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        ArrayList<String> titleList = new ArrayList<>();
        // Edit type 1 shows pictures only and hides the tab row; any other type puts video first,
        // then pictures. titleList must follow the same order as the tab arrays below, so a tab
        // index equals a pager index.
        if (SvEditSessionManager.getInstance().getEditType() != 1) {
            titleList.add(getResources().getString(R.string.picker_title_video));
        } else {
            swipeTabView.setVisibility(View.GONE);
        }
        titleList.add(getResources().getString(R.string.picker_title_pic));

        pagerAdapter = new MaterialPagerAdapter(getSupportFragmentManager(), titleList);
        viewPager.setAdapter(pagerAdapter);
        // Pager and tabs keep each other in step: swiping moves the tab and its indicator, and
        // tapping a tab moves the pager.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                swipeTabView.setCurrentItem(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                swipeTabView.updateIndicator(position, positionOffset, positionOffsetPixels);
            }
        });
        swipeTabView.setTitleColor(Color.parseColor("#ffffff"));
        if (SvEditSessionManager.getInstance().getEditType() != 1) {
            swipeTabView.setTabArrays(R.string.picker_title_video, R.string.picker_title_pic);
        } else {
            swipeTabView.setTabArrays(R.string.picker_title_pic);
        }
        swipeTabView.setTabIndicatorColor(getResources().getColor(R.color.b_color_c8));
        swipeTabView.setCustomWidth(DeviceInfo.dipToPx(KGMaterialPickerActivity.this, 12));
        swipeTabView.setCustomHeight(DeviceInfo.dipToPx(KGMaterialPickerActivity.this, 4));
        swipeTabView.setOnTabSelectedListener(new SwipeTabView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                viewPager.setCurrentItem(index);
                swipeTabView.updateIndicator(index, 0, 0);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the selection from the session's material list, unless the activity is coming
        // back from preview.
        if (!fromPreview) {
            restoreMaterialList(SvEditSessionManager.getInstance().getMaterialList());
        }
        fromPreview = false;
    }

    private void restoreMaterialList(final ArrayList<MaterialEditPlayerItem> items) {
        // Runs only after a confirm has started the editor in flow 1; otherwise the current
        // selection is kept. A null or empty list also leaves the selection unchanged.
        if (PickerState.selectionConfirmed) {
            if (ListUtils.isEmpty(items)) {
                return;
            }

            // Deferred 300 ms on the pager's message queue. The list is checked for emptiness
            // again when the runnable runs.
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!ListUtils.isEmpty(items)) {
                        KGSvLog.d("KGMaterialPickerActivity",
                                "run: editPlayerItemsSize=" + items.size());
                        // Each edit-player item becomes a MaterialItem with its path, source
                        // start, display end, effective duration, full duration and mime type. The
                        // result is then published as the selection and saved.
                        List<MaterialItem> items1 = new ArrayList<>();
                        for (int i = 0; i < items.size(); i++) {
                            MaterialEditPlayerItem item = items.get(i);
                            items1.add(new MaterialItem(item.getPath(),
                                    item.getSourceStart(),
                                    item.getDisplayEnd(),
                                    item.getEffectiveDuration(),
                                    item.getDuration(),
                                    item.getMimeType()));
                        }
                        mMaterialViewModel.getSelectedItems().setValue(items1);
                        mMaterialViewModel.saveItems(items1);
                    }
                }
            }, 300);
        }
    }

    private void confirmSelection() {
        final Intent intent = new Intent();
        ArrayList<MaterialItem> value
                = (ArrayList<MaterialItem>) mMaterialViewModel.getSelectedItems().getValue();
        // A null selection, or one below the minimum count, shows the minimum hint through the
        // optional callback and stops here. Example: with a minimum of 2 and 1 item selected, only
        // the hint appears and the picker stays open.
        if (value == null ||
                value.size() < MaterialOptions.getInstance().getMinCount()) {
            SelectionNotifier overLimitCallback = MaterialOptions.getInstance().getOverLimitCallback();
            if (overLimitCallback != null) {
                overLimitCallback.showMinHint(KGMaterialPickerActivity.this,
                        MaterialOptions.getInstance().getMinCount());
            }
            return;
        }
        Bundle bundle = new Bundle();
        // Both flows send the selection under "mediaList" inside a bundle, which is attached as
        // the extra "ext".
        bundle.putParcelableArrayList("mediaList", value);
        if (1 == requestCode) {
            intent.putExtra("ext", bundle);
            String className = getIntent().getStringExtra(KGMaterialPickerActivity.SVEDIT_ACTIVITY);
            if (!TextUtils.isEmpty(className)) {
                try {
                    intent.setClass(this, Class.forName(className));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                intent.setClass(this, SvEnvManager.getInstance().getEditActivityClass());
            }

            // Any edit type other than 0 first downloads the session's background music behind a
            // progress dialog. The confirmed flag is set and the editor started only on success;
            // cancel just closes the dialog. Edit type 0 starts the editor at once with request 0,
            // and its result comes back in onActivityResult.
            if (SvEditSessionManager.getInstance().getEditType() != 0) {
                BackgroundMusicEntity backgroundMusicEntity =
                        SvEditSessionManager.getInstance().getBackgroundMusicPlayEntity().kadian;
                final EditVideoLoadingDialog loadingDialog = new EditVideoLoadingDialog(KGMaterialPickerActivity.this);
                loadingDialog.show();
                BackgroundMusicHelper.download(this, backgroundMusicEntity,
                        new ProcessResultCallback() {
                            @Override
                            public void onProgress(int i) {
                                loadingDialog.setProgress(i);
                            }

                            @Override
                            public void onCancel() {
                                loadingDialog.dismiss();
                            }

                            @Override
                            public void onSuccess() {
                                loadingDialog.dismiss();
                                PickerState.selectionConfirmed = true;
                                startActivity(intent);
                            }
                        });
            } else {
                PickerState.selectionConfirmed = true;
                startActivityForResult(intent, 0);
            }
        } else if (2 == requestCode) {
            // Flow 2 returns the selection to the caller and closes. PickerState is neither set
            // nor reset in this flow.
            intent.putExtra("ext", bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the result of the editor started with request 0. Its "mediaList" goes through
        // restoreMaterialList, which still requires the confirmed flag.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            restoreMaterialList(data.getParcelableArrayListExtra("mediaList"));
        }
    }

    /**
     * open is true when the dialog has just been hidden, which shows the down arrow; false shows
     * the up arrow.
     */
    private void updateAlbumArrow(boolean open) {
        if (albumArrow != null) {
            if (open) {
                albumArrow.setImageResource(R.drawable.kg_navigation_arrow_down_icon);
            } else {
                albumArrow.setImageResource(R.drawable.kg_navigation_arrow_up_icon);
            }
        }
    }

    /**
     * Bus callback found by its method name. Any PublishEvent closes the picker.
     */
    public void onEventMainThread(PublishEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SvEnvInnerManager.getInstance().eventBusUnregister(this);
        // Clears the shared picker state only in flow 1, the only flow that sets
        // selectionConfirmed.
        if (1 == requestCode) {
            PickerState.reset();
        }
    }

    /**
     * Saves the strip's current list and the tapped index as picker state, then opens preview.
     * jumpPreviewActivity sets fromPreview, so coming back does not rebuild the selection from the
     * session.
     */
    @Override
    public void onSelectMediaPreviewSelect(MaterialItem selectedItem, int index) {
        //跳转预览界面
        mMaterialViewModel.savePickerState((ArrayList<MaterialItem>) previewAdapter.getItems(), index);
        jumpPreviewActivity();
    }

    public void jumpPreviewActivity() {
        fromPreview = true;
        startActivity(new Intent(this, MediaPreviewActivity.class));
    }

    /**
     * A delete tap in the strip goes to the view model. The resulting selection change reaches the
     * strip and the pages through the selection observer.
     */
    @Override
    public void onSelectMediaPreviewDelete(boolean isAdd, MaterialItem selectedItem) {
        mMaterialViewModel.setItemSelected(isAdd, selectedItem);
    }
}
