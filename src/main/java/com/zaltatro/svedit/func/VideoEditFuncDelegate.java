/*
 * Drives the editing screen's bottom panel: a play button, a position/duration label, a horizontal
 * strip of material covers that can be tapped or dragged to reorder, and a horizontal strip of
 * edit functions. It reaches the player and other components only through the event bus. It
 * registers itself in the constructor, receives CodeMessage and TaggedMessage on the main thread,
 * and posts TaggedMessage and VideoFuncMessage on taps, drags and clicks. Cover and function data
 * arrive through two activity-scoped ViewModels observed in attachView. attachView must run before
 * hideView, hideFuncList, showFuncList or isFuncListShown, and onDestroy unregisters from the bus.
 */
package com.zaltatro.svedit.func;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.res.R;
import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.api.materialselection.SvMaterialPicker;
import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.common.adapter.BaseRecyclerAdapter;
import com.zaltatro.materialselection.materialUi.KGMaterialPickerActivity;
import com.zaltatro.svcommon.utils.DeviceInfo;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svedit.play.ManagedDelegate;
import com.zaltatro.svedit.play.VolumeConfig;
import com.zaltatro.svedit.event.TaggedMessage;
import com.zaltatro.svedit.event.CodeMessage;
import com.zaltatro.svedit.event.VideoFuncMessage;
import com.zaltatro.svedit.entity.MaterialEditPlayerItem;
import com.zaltatro.svedit.entity.VideoFuncEntity;
import com.zaltatro.svedit.func.adapter.MaterialCoverListAdapter;
import com.zaltatro.svedit.func.adapter.VideoFuncAdapter;
import com.zaltatro.svedit.util.CircularIndexUtil;
import com.zaltatro.svedit.viewmodel.MaterialCoverViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Description : 视频编辑功能选项代理
 */

public class VideoEditFuncDelegate implements View.OnClickListener, ManagedDelegate {

    private View rootView;

    private ImageView playStateView;

    private TextView durationView;

    private ImageView addView;

    private RecyclerView selectorRecycler;

    private RecyclerView funcRecycler;

    private FragmentActivity activity;

    private MaterialCoverListAdapter selectorAdapter;


    private VolumeConfig editorCallback;
    /**
     * Enables horizontal drag and disables swipe, since the second argument is 0. onMove reorders
     * the adapter's backing list one adjacent swap at a time. Moving from 1 to 3 in A B C D swaps
     * (1,2) and then (2,3), which gives A C D B. The dragged item lands at 3 and the items it
     * passed shift back by one. notifyItemMoved then animates just that move.
     */
    private ItemTouchHelper.Callback dragCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            final int fromPosition = srcHolder.getAdapterPosition();
            final int toPosition = targetHolder.getAdapterPosition();
            KGSvLog.d(VideoEditFuncDelegate.class.getSimpleName(), "onMove: fromPosition=" + fromPosition + "  toPosition()=" + toPosition);
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(selectorAdapter.getData(), i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(selectorAdapter.getData(), i, i - 1);
                }
            }
            selectorAdapter.notifyItemMoved(fromPosition,toPosition);

            // Returning true tells ItemTouchHelper the move was applied, so it keeps tracking the
            // dragged holder at its new position.
            return true;
        }


        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            KGSvLog.d(VideoEditFuncDelegate.class.getSimpleName(), "onSwiped: direction=" + direction);
        }


        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            KGSvLog.d(VideoEditFuncDelegate.class.getSimpleName(), "onSelectedChanged: actionState=" + actionState);
            // IDLE arrives when the drag ends. Only then is the reordered list pushed to the
            // session and code 50 posted. Any other state sends code 1, and only while
            // editorCallback is playing.
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                // drag finished: hand the reordered list to the session and notify the player
                SvEditSessionManager.getInstance().setMaterialList(new ArrayList<MaterialEditPlayerItem>(selectorAdapter.getData()));
                SvEnvInnerManager.getInstance().eventBusPost(new TaggedMessage((short) 50));
            } else {
                if (editorCallback.isPlaying())
                    SvEnvInnerManager.getInstance().eventBusPost(new TaggedMessage((short) 1, 0));
            }

        }

    };

    private VideoFuncAdapter funcAdapter;

    private MaterialCoverViewModel coverViewModel;


    /**
     * Registers with the event bus immediately, so messages can arrive before attachView. The
     * CodeMessage handler checks playStateView and the TaggedMessage handler checks
     * selectorAdapter to cover that window.
     */
    public VideoEditFuncDelegate(FragmentActivity activity, VolumeConfig callback) {
        this.activity = activity;
        this.editorCallback = callback;
        SvEnvInnerManager.getInstance().eventBusRegister(this);


    }

    /**
     * The second and later calls ignore the passed view and only re-show the panel. The first call
     * binds the views and wires both lists. initSelector and initFuncList must run before
     * observeViewModels, because its observers and the loadFuncs call it makes write into
     * selectorAdapter and funcAdapter.
     */
    public void attachView(View view) {
        if (rootView != null) {
            showFuncList();
            return;
        }
        rootView = view;
        playStateView = view.findViewById(R.id.sv_video_edit_play_state);
        playStateView.setOnClickListener(this);
        durationView = view.findViewById(R.id.sv_video_edit_duration);
        addView = view.findViewById(R.id.sv_video_edit_option_add);
        addView.setOnClickListener(this);
        selectorRecycler = view.findViewById(R.id.sv_video_edit_option_selector);
        funcRecycler = view.findViewById(R.id.sv_video_edit_fun_recycleview);



        // When the activity was started with the extra from equal to "record", the add button is
        // hidden, so no material can be picked from this panel.
        String source = activity.getIntent().getStringExtra("from");
        if(TextUtils.equals(source,"record")){
            addView.setVisibility(View.GONE);
        }

        initSelector();
        initFuncList();
        observeViewModels();


    }

    /**
     * Both ViewModels are scoped to the activity, so other components of the same activity share
     * their state. The observers follow the activity lifecycle and receive updates only while it
     * is at least started.
     */
    private void observeViewModels(){
        FuncViewModel funcViewModel = ViewModelProviders.of(activity).get(FuncViewModel.class);

        funcViewModel.getFuncLiveData().observe(activity, new Observer<List<VideoFuncEntity>>() {
            @Override
            public void onChanged(List<VideoFuncEntity> list) {
                updateFuncs(list);
            }

            private void updateFuncs(List<VideoFuncEntity> list){
                funcAdapter.setData(list);
            }
        });

        // Loads after the observer is attached. The observer then fills funcAdapter with the six
        // entries once the activity is active.
        funcViewModel.loadFuncs();


        coverViewModel = ViewModelProviders.of(activity).get(MaterialCoverViewModel.class);
        coverViewModel.getLiveItems().observe(activity, new Observer<List<MaterialEditPlayerItem>>() {
            @Override
            public void onChanged(List<MaterialEditPlayerItem> items) {
                updateCovers(items);
            }
            private void updateCovers(List<MaterialEditPlayerItem> items){
                selectorAdapter.setData(items);
                // A cover change also redraws the function strip with its current data.
                funcAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initSelector() {
        selectorAdapter = new MaterialCoverListAdapter();
        selectorRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        selectorRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Gives every child, the first one included, a 10dp left gap converted to pixels
                // for this device.
                outRect.left = DeviceInfo.dipToPx(activity, 10.0f);
                super.getItemOffsets(outRect, view, parent, state);
            }
        });
        selectorAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // Selects and scrolls locally first, then posts code 0 with the tapped position
                // for other listeners.
                selectItem(pos);
                SvEnvInnerManager.getInstance().eventBusPost(new TaggedMessage((short) 0, pos));
            }
        });
        // Attaches dragCallback so that long-press drags on the cover strip go through onMove and
        // onSelectedChanged.
        new ItemTouchHelper(dragCallback).attachToRecyclerView(selectorRecycler);
        selectorRecycler.setAdapter(selectorAdapter);
    }

    private void initFuncList(){
        funcAdapter = new VideoFuncAdapter();

        funcRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        funcRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = DeviceInfo.dipToPx(activity, 10.0f);
                super.getItemOffsets(outRect, view, parent, state);
            }
        });
        funcAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // The delegate takes no action of its own on a function tap. It posts the tapped
                // entity and leaves the response to bus listeners.
                VideoFuncEntity entity = (VideoFuncEntity) funcAdapter.getItem(pos);
                SvEnvInnerManager.getInstance().eventBusPost(new VideoFuncMessage(entity));
            }
        });
        funcRecycler.setAdapter(funcAdapter);
    }


    /**
     * Does nothing until attachView has created coverViewModel. After that, the list reaches the
     * cover strip through the LiveData observer set up in observeViewModels.
     */
    public void setMaterialList2(ArrayList<MaterialEditPlayerItem> player) {
        if(coverViewModel != null){
            coverViewModel.setItems(player);
        }
    }

    public void onEventMainThread(CodeMessage message) {
        if (message == null) {
            return;
        }
        // 0: play state, 1: position and duration, 2: current material index
        if (playStateView == null) {
        } else if (message.code == 0) {
            // The payload is a boolean: true shows the stop icon and false shows the play icon.
            playStateView.setImageDrawable(activity.getResources().getDrawable((boolean) message.payload ? R.drawable.dk_edit_icon_stop : R.drawable.dk_edit_icon_play));
        } else if (1 == message.code) {
            Pair<Integer, Integer> positionAndDuration = (Pair<Integer, Integer>) message.payload;
            // Both values are milliseconds. A position of 12345 and a duration of 60000 format as
            // 12.3s/60.0s, using the default locale's decimal separator.
            durationView.setText(String.format("%.1fs/%.1fs",
                    positionAndDuration.first / 1000f, positionAndDuration.second / 1000f));
        } else if (2 == message.code) {
            int index = (int) message.payload;
            int selectedPos = selectorAdapter.getSelectedPosition();
            // Skips reselecting when the index is already selected, which avoids a redundant
            // selection update and scroll.
            if (index != selectedPos) {
                selectItem(index);
            }
        }
    }


    public void onEventMainThread(TaggedMessage message) {
        if (message == null) {
            return;
        }
        // Code 81 replaces the cover strip's data directly, without going through coverViewModel,
        // so the ViewModel keeps its earlier list.
        if (81 == message.code && selectorAdapter != null) {
            ArrayList<MaterialEditPlayerItem> player = (ArrayList<MaterialEditPlayerItem>) message.payload;
            selectorAdapter.setData(player);
        }
    }


    /**
     * Marks the selection, then scrolls to the position CircularIndexUtil computes rather than to
     * index itself.
     */
    private void selectItem(int index) {
        selectorAdapter.setSelectedPosition(index);
        selectorRecycler.scrollToPosition(computeScrollPosition(index));
    }

    /**
     * Falls back to the raw index when no layout manager is set. Otherwise it passes the visible
     * window from first to last and the item count to computeWrappedIndex.
     */
    private int computeScrollPosition(int index) {
        final LinearLayoutManager lm = (LinearLayoutManager) selectorRecycler.getLayoutManager();
        if (lm == null) {
            return index;
        }
        final int first = lm.findFirstVisibleItemPosition();
        final int last = lm.findLastVisibleItemPosition();
        return CircularIndexUtil.computeWrappedIndex(index, first, last, selectorAdapter.getItemCount());
    }


    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {

    }



    @Override
    public void onDestroy() {
        // The cover adapter exists only if attachView ran. Unregistering happens regardless and
        // balances the registration in the constructor.
        if(selectorAdapter != null){
            selectorAdapter.releaseCache();
        }
        SvEnvInnerManager.getInstance().eventBusUnregister(this);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (R.id.sv_video_edit_play_state == id) {
            // The play button only posts code 1 with argument 2. Its icon changes later, when a
            // CodeMessage with code 0 comes back.
            SvEnvInnerManager.getInstance().eventBusPost(new TaggedMessage((short) 1, 2));
        } else if (R.id.sv_video_edit_option_add == id) {
            // Opens the material picker screen; the chosen media is handled outside this delegate.
            SvMaterialPicker.startMediaPicker(activity,2,KGMaterialPickerActivity.class);
        }
    }


    public void hideView(){
        rootView.setVisibility(View.GONE);
    }

    public void hideFuncList(){
        funcRecycler.setVisibility(View.GONE);
    }

    /**
     * Also makes the root visible, so this undoes hideView as well as hideFuncList.
     */
    public void showFuncList() {
        if(funcRecycler.getVisibility() != View.VISIBLE){
            funcRecycler.setVisibility(View.VISIBLE);
        }
        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * Reports the root's visibility, not funcRecycler's, so it stays true after hideFuncList
     * alone.
     */
    public boolean isFuncListShown(){
        return rootView.getVisibility() == View.VISIBLE;
    }
}
