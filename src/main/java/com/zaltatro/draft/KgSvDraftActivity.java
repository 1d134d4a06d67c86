/*
 * Shows the signed-in user's saved video drafts in a list and lets the user open, delete or clear
 * them. Drafts are read off the main thread in loadDrafts and handed to DraftAdapter, whose row
 * taps come back through onEditDraft and onShowFunc. Deleting one draft or clearing all goes
 * through a confirmation dialog, held in one shared field, and then updates both the adapter and
 * DraftManager. An empty-state label is kept in step with the list and doubles as the way into the
 * media picker. A PublishEvent from the event bus closes the screen.
 */
package com.zaltatro.draft;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.app.R;
import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.api.draft.DraftManager;
import com.zaltatro.api.materialselection.SvMaterialPicker;
import com.zaltatro.draft.adapter.DraftAdapter;
import com.zaltatro.draft.entity.VideoDraftEntity;
import com.zaltatro.materialselection.materialUi.KGMaterialPickerActivity;
import com.zaltatro.publish.event.PublishEvent;
import com.zaltatro.svcommon.utils.DeviceInfo;
import com.zaltatro.svedit.KGSvEditActivity;

import java.util.ArrayList;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;
import rx.Subscription;

/**
 * 草稿箱
 */
public class KgSvDraftActivity extends FragmentActivity implements View.OnClickListener,DraftAdapter.OnDraftActionListener {


    private ImageView backView;
    private TextView clearView;
    private TextView emptyView;
    private RecyclerView recyclerView;
    private DraftAdapter adapter;
    /**
     * Shared by the delete and clear confirmations; each opener dismisses and drops any dialog
     * still showing first, so at most one confirmation is visible.
     */
    AlertDialog dialog;
    /**
     * Kept so onDestroy can unsubscribe, which stops the main-thread callback from touching views
     * after the activity is gone.
     */
    private Subscription draftSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kg_draft_activity_layout);
        initViews();
        loadDrafts();
        // Registration is paired with the unregister call in onDestroy; it lets onEventMainThread
        // receive PublishEvent.
        SvEnvInnerManager.getInstance().eventBusRegister(this);
    }

    private void initViews() {
        backView = (ImageView) findViewById(R.id.sv_video_back);
        clearView = (TextView) findViewById(R.id.sv_draft_clear);
        backView.setOnClickListener(this);
        clearView.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.rv_draft);
        emptyView  = (TextView) findViewById(R.id.tv_empty);
        emptyView.setOnClickListener(this);
        adapter = new DraftAdapter(this,this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Puts a 2dp gap above every row except adapter position 0, so the list starts flush with
        // the top; with three rows the top offsets come out as 0, 2dp, 2dp.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            int spacing = DeviceInfo.dipToPx(SvEnvInnerManager.getInstance().getContext(),2.0F);
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.top = spacing;
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = 0;
                }
                super.getItemOffsets(outRect, view, parent, state);
            }
        });
        recyclerView.setAdapter(adapter);

    }


    private void loadDrafts(){
        // The empty string is only a trigger for the chain: map runs the draft query for the
        // current user id on the io scheduler, and the result is observed on the Android main
        // thread, where views can be changed.
        draftSubscription = Observable.just("").subscribeOn(rx.schedulers.Schedulers.io()).map(new Func1<String,ArrayList<VideoDraftEntity>>(){

            @Override
            public ArrayList<VideoDraftEntity> call(String s) {
                return DraftManager.getInstance().getDraftListByUserId(SvEnvInnerManager.getInstance().getUserId());
            }
        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
           .subscribe(new Action1() {
            @Override
            public void call(Object o) {
               // The subscriber is a raw Action1, so the list produced by map arrives as Object
               // and is cast back here.
               showDrafts((ArrayList<VideoDraftEntity> ) o);
            }

            // Both a null result and an empty list end with the empty label visible; any non-empty
            // list hides it after the adapter has been given the data.
            public void showDrafts(ArrayList<VideoDraftEntity> drafts){
                if (drafts != null) {

                    adapter.setData(drafts);
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(View.GONE);
                    if (drafts.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }

                }else{
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onEditDraft(VideoDraftEntity item) {
        Intent intent = new Intent();
        intent.setClass(this,KGSvEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("draft",item);
        intent.putExtra("ext",bundle);
        startActivity(intent);

    }

    @Override
    public void onShowFunc(final VideoDraftEntity entity) {
        if(dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
            dialog = null;
        }
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this,android.R.style.Theme_Material_Light_Dialog_Alert);
        builder.setMessage("删除后不可恢复，确定删除？");
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The row is removed from the adapter before the stored draft is deleted by its
                // session id, and the empty label then follows the adapter's item count.
                adapter.remove(entity);
                DraftManager.getInstance().deleteDraftBySessionId(entity.session.sessionId);
                if (adapter.getItemCount() < 1) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }

            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses through the activity's dialog field, not through the callback's own
                // dialog parameter.
                KgSvDraftActivity.this.dialog.dismiss();
            }
        });

        dialog = builder.create();
        dialog.setCancelable(true);
        if(!dialog.isShowing()){
            dialog.show();
        }
        }



    /**
     * Ends the draft list as soon as a PublishEvent is delivered.
     */
    public void onEventMainThread(PublishEvent event) {
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sv_video_back) {
            finish();

        } else if (id == R.id.sv_draft_clear) {
            if(dialog!=null&&dialog.isShowing()){
                dialog.dismiss();
                dialog = null;
            }
            android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this,android.R.style.Theme_Material_Light_Dialog_Alert);
            builder.setMessage("清空后不可恢复，确定清空？");
            builder.setPositiveButton("清空", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clears the adapter and all stored drafts, then shows the empty label without
                    // checking the count, since nothing is left.
                    adapter.clear();
                    DraftManager.getInstance().clearAllDraft();
                    emptyView.setVisibility(View.VISIBLE);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    KgSvDraftActivity.this.dialog.dismiss();

                }
            });
            dialog = builder.create();
            dialog.setCancelable(true);
            if(!dialog.isShowing()){
                dialog.show();
            }

        }else if(id == R.id.tv_empty){
            SvMaterialPicker.startMediaPicker(this,KGMaterialPickerActivity.class);
        }
    }


    @Override
    protected void onDestroy() {
        // Cleanup unregisters from the event bus, cancels any draft load still running and
        // dismisses a confirmation that is still showing.
        super.onDestroy();
        SvEnvInnerManager.getInstance().eventBusUnregister(this);
        if (draftSubscription != null) {
            draftSubscription.unsubscribe();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }
}
