/*
 * Binds a section holder that shows a four-column grid of plates in one of two modes chosen by the
 * editable flag: an editable followed-plates list whose items can be reordered by drag, or a
 * recommendation list with a follow-all button. The owner supplies data through setPlates and
 * setEditable before binding, and bindView pushes both into the inner PlateAdapter. A toggle link
 * flips the expanded flag and rebinds, switching the adapter's display mode. Follow-all and
 * create-plate both check login first, show the shared loadingDialog while a network call runs,
 * and close it in each of their callbacks.
 */
package com.dalvotix.client.community.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.api.TopicApi;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.community.CreatePlateActivity;
import com.dalvotix.client.community.entity.Plate;
import com.dalvotix.client.find.release.album.drag.DragCallback;
import com.dalvotix.client.find.release.helper.RecyclerItemTouchListener2;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.listener.LoginRedirect;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.login.LoginPanel;
import com.dalvotix.client.message.logic.CertStatusInfoLogic;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.widget.LogoutDialog;

import java.util.ArrayList;

public class PlatePartVH extends TempletBaseVH2<Plate> {
    /**
     * Shared by the follow-all and create-plate flows; each flow replaces it with a new dialog
     * just before its request starts.
     */
    private LoadingDialog loadingDialog;
    /**
     * Login prompt, created on first need in requireLogin and reused after that.
     */
    private LogoutDialog dialog;
    private View createPlateView;

    private LoginRedirect loginListener;

    /**
     * Called after a successful follow-all request; protected so a subclass can replace the toast.
     */
    protected void onFollowSuccess() {
        ToolUtils.showToast(itemView.getContext(), "一键关注成功");
    }

    public void setPlates(ArrayList<Plate> plates) {
        this.plates = plates;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Must be set before the follow-all button is tapped, because the click handler reads its size
     * directly.
     */
    private ArrayList<Plate> plates;

    private TextView titleView;
    private ImageView moreButton;
    private RecyclerView contentView;
    private TextView morePlateView;
    private PlateAdapter adapter;
    private View moreLayout;
    /**
     * Starts true, so the first bind uses adapter display mode 1 and the down-arrow label.
     */
    private boolean expanded = true;
    private boolean editable = false;

    //一键关注
    private View focusAllLayout;
    private TextView focusAllView;
    /**
     * Every outcome closes the loading dialog first; onFail and onCodeFail both show the message
     * they receive.
     */
    private TopicApi.TopicCodeCallback followCallback = new TopicApi.TopicCodeCallback() {
        @Override
        public void onSuccess(String tag) {
            if(loadingDialog!=null){
                loadingDialog.cancel();
            }
            onFollowSuccess();
        }

        @Override
        public void onFail(String tag, String msg) {
            if(loadingDialog!=null){
                loadingDialog.cancel();
            }
            ToolUtils.showToast(itemView.getContext(),msg);
        }

        @Override
        public void onCodeFail(String tag, String msg) {
            if(loadingDialog!=null){
                loadingDialog.cancel();
            }
            ToolUtils.showToast(itemView.getContext(),msg);
        }
    };

    public PlatePartVH(View itemView, LoginRedirect l, PathInfo iPath) {
        super(itemView, iPath);
        this.loginListener = l;
    }


    @Override
    protected void initViews(View itemView) {
        this.titleView = itemView.findViewById(R.id.tv_title);
        this.moreButton = itemView.findViewById(R.id.bt_more);
        this.contentView = itemView.findViewById(R.id.content);
        this.morePlateView = itemView.findViewById(R.id.more_plate);
        this.moreLayout = itemView.findViewById(R.id.more_layout);
        this.focusAllView = itemView.findViewById(R.id.fcous_all_tv);
        this.focusAllLayout = itemView.findViewById(R.id.fcous_all_layout);
        this.createPlateView = itemView.findViewById(R.id.createPlate);
        this.moreButton.setVisibility(View.GONE);
        // Four columns per row, so eight plates fill two rows.
        this.contentView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 4));
        // The adapter starts without data; bindView supplies the plate list later.
        adapter = new PlateAdapter(this, null);
        this.contentView.setAdapter(adapter);
        // Drag handling is wired through DragCallback on the same adapter, but a drag only starts
        // from the long-press listener below.
        touchHelper = new ItemTouchHelper(new DragCallback(adapter));
        touchHelper.attachToRecyclerView(contentView);
        this.createPlateView.setVisibility(View.GONE);
    }

    @Override
    protected void setupListeners() {

        morePlateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bindView does not read its position argument, so passing viewType just rebinds
                // with the flipped flag.
                expanded = !expanded;
                bindView(viewType);
            }

        });

        focusAllView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Without a login the redirect listener, if one was given, takes over and no
                // request is sent.
                if (!MyApplication.getInstance().isLogin) {
                    if (loginListener != null) loginListener.toLogin();
                    return;
                }
                // Joins the ids of real plates and skips add placeholders: ids 3 and 7 plus a
                // placeholder build "3,7," and the trailing comma is removed to give "3,7". If
                // only placeholders are present, nothing is sent.
                if (plates.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < plates.size(); i++) {
                        if (!plates.get(i).isAdd()) {
                            sb.append(plates.get(i).getId()).append(",");
                        }
                    }
                    if (sb.length() == 0) {
                        return;
                    }
                    String topicIds = sb.deleteCharAt(sb.length() - 1).toString();
                    // The stats event is reported before the request, so it is counted whether or
                    // not the follow succeeds.
                    CommunityStats.reportCircleFollow(3);
                    loadingDialog = new LoadingDialog(itemView.getContext());
                    loadingDialog.show();
                    TopicApi.getInstance().subscribeTopic(topicIds,tag,followCallback);
                }
            }
        });

        contentView.addOnItemTouchListener(new RecyclerItemTouchListener2<Plate>(contentView, this) {
            @Override
            public void onItemClick(TempletBaseVH2<Plate> vh) {

            }

            @Override
            public void onItemLongClick(TempletBaseVH2<Plate> vh) {
                // Dragging is allowed only when the flag is false or the adapter holds at most
                // eight items, and then only in editable mode and never for the add placeholder.
                if (!expanded || adapter.getItemCount() <= 8) {
                    if(editable && !((Plate)vh.data).isAdd()) {
                        touchHelper.startDrag(vh);
                    }
                }

            }
        });

        createPlateView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                requestCreatePlate();
            }
        });
    }

    private ItemTouchHelper touchHelper;

    @Override
    protected void bindView(int position) {
        // Editable mode shows the followed-list title with the toggle row, otherwise the
        // recommendation title with the follow-all row; the toggle row's visibility is recomputed
        // below when there are plates.
        if (editable) {
            //关注的圈子
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            titleView.setText("关注的圈子");
            moreLayout.setVisibility(View.VISIBLE);
            focusAllLayout.setVisibility(View.GONE);
        } else {
            //热门推荐
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            titleView.setText("阿蓝精选推荐以下热圈");
            moreLayout.setVisibility(View.GONE);
            focusAllLayout.setVisibility(View.VISIBLE);
        }

        // With no plates, the adapter keeps whatever it held from the previous bind.
        if (null != plates && plates.size() > 0) {
            if (expanded) {
                // A true flag selects adapter display mode 1 with the down arrow; false selects
                // mode 0 with the up arrow.
                adapter.setDisplayMode(1);
                morePlateView.setText("展开全部");
                Drawable more_drawable = ResourcesCompat.getDrawable(itemView.getResources(), R.drawable.down_more, null);
                // A drawable passed to setCompoundDrawables needs explicit bounds, otherwise it is
                // drawn with zero size.
                more_drawable.setBounds(0, 0, more_drawable.getMinimumWidth(), more_drawable.getMinimumHeight());
                morePlateView.setCompoundDrawables(null, null, more_drawable, null);
            } else {
                adapter.setDisplayMode(0);
                morePlateView.setText("收起");
                Drawable more_drawable = ResourcesCompat.getDrawable(itemView.getResources(), R.drawable.up_more, null);
                more_drawable.setBounds(0, 0, more_drawable.getMinimumWidth(), more_drawable.getMinimumHeight());
                morePlateView.setCompoundDrawables(null, null, more_drawable, null);
            }

            // The toggle row appears only for more than eight plates, for example nine shows it
            // and eight hides it, in either mode.
            if (plates.size() > 8) {
                moreLayout.setVisibility(View.VISIBLE);
            } else {
                moreLayout.setVisibility(View.GONE);
            }
            // Focus controls in the grid follow the editable flag.
            adapter.setShowFocus(editable);
            adapter.setData(plates);
            adapter.notifyDataSetChanged();
        }


    }


    /**
     * Requires login, then fetches the certification status and leaves the branching to
     * handleCreateResult.
     */
    private void requestCreatePlate() {
        if (!MyApplication.getInstance().isLogin) {
            requireLogin();
            return;
        }
        loadingDialog=new LoadingDialog(itemView.getContext());
        loadingDialog.show();
        CertStatusInfoLogic.getInstance().getCertificationInfo(UserApi.getLoginSign(titleView.getContext()),""
                , new CertStatusInfoLogic.CertStatusCallback() {
                    @Override
                    public void onSuccess(int status) {
                        handleCreateResult(status);
                        loadingDialog.cancel();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        loadingDialog.cancel();
                        ToastUtils.show(titleView.getContext(),msg);
                    }
                });
    }

    private void handleCreateResult(int status) {
        // Status 1 opens the create screen, 0 shows an under-review toast, and any other value,
        // such as -1 or 2, shows a dialog whose confirm button goes to certification.
        if (status == 1) {
            Intent intent = new Intent(titleView.getContext(), CreatePlateActivity.class);
            titleView.getContext().startActivity(intent);
        } else if(status == 0){
            ToastUtils.show(titleView.getContext(),"您的实名认证信息正在审核中");
        } else{

            LogoutDialog logoutDialog=new LogoutDialog(titleView.getContext());
            logoutDialog.setCancelText("再想想");
            logoutDialog.setExitText("去认证");
            logoutDialog.setTitle("需满18岁实名认证后才能创建圈子喔");
            logoutDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                @Override
                public void rightClick() {
                    ActivityUtils.toCertification(titleView.getContext());
                }
            });
            logoutDialog.show();
        }
    }

    public void requireLogin() {
        // If LoginPanel handles the request it returns true and no dialog is shown; otherwise the
        // fallback dialog below is used.
        if(titleView!=null) {
            if (LoginPanel.requireLogin(titleView.getContext())) {
                return;
            }
        }
        // Built once and kept, so repeated calls show the same dialog instance.
        if(this.dialog==null) {
            this.dialog = new LogoutDialog(titleView.getContext()).setCancelText("取消").setExitText("登录").setTitle("该操作要登录才能使用哦!").setCancelListener(new LogoutDialog.CancelListener() {
                @Override
                public void leftClick() {
                    dialog.cancel();
                }
            }).setConfirmListener(new LogoutDialog.ConfirmListener() {
                @Override
                public void rightClick() {
                    Intent intent = new Intent(titleView.getContext(), LoginActivity.class);
                    titleView.getContext().startActivity(intent);
                    dialog.cancel();
                }
            });
        }
        this.dialog.show();
    }
}
