/*
 * Lists the rules for applying as a musician in a RecyclerView and lets the user send the
 * application, using a LiveRuleRequest as its loader. The list loads through fetchRules and is
 * reloaded by loadRules on every resume. Results come back to onLogicCallback by flag, which
 * pushes the tips text, the apply status and the user into the MusicianApplyAdapter. A tap in the
 * adapter reaches toMusician, which shows a cancelable loading dialog and sends
 * queryMusicianStatus tagged REG_TAG. Dismissing that dialog or destroying the activity cancels
 * every queued request with that tag.
 */
package com.dalvotix.client.live_audio.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.TransparentLoadingDialog;
import com.dalvotix.client.live_audio.adapter.MusicianApplyAdapter;
import com.dalvotix.client.live_audio.stats.LiveEventStats;
import com.dalvotix.client.live_audio.net.LiveRuleRequest;
import com.dalvotix.client.message.logic.CertStatusInfoLogic;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;

/**
 * 申请音乐人
 */
public class ApplyMusicianActivity extends TDataListActivity implements MusicianApplyAdapter.MusicianClickListener {

    private TransparentLoadingDialog loadingDialog;
    /**
     * Tag attached to the apply request so that dialog dismissal and onDestroy cancel it without
     * touching other requests in the application's request queue.
     */
    public final String REG_TAG = "regMusician";

    @Override
    protected int createContetntView() {
        return R.layout.activity_apply_musician;
    }

    @Override
    protected BaseLogic creatLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected ListLogic provideListLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return checkLogin();
    }

    @Override
    protected void readIntentData(Intent data) {

    }

    /**
     * Each call builds a fresh LiveRuleRequest from TAG and this activity; the casts in onResume,
     * toGetDataList, onLogicCallback and toMusician need logic to hold one of these.
     */
    protected LiveRuleRequest reloadAfterLogin() {
        return new LiveRuleRequest(TAG, this);
    }

    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView.setText("申请音乐人");
        rightTextView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initClass() {
        super.initClass();
        loadingDialog = new TransparentLoadingDialog(this);
        // Back and outside touches can cancel the dialog, and any dismissal, including the one
        // after a result arrives, runs the listener below and cancels pending REG_TAG requests.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MyApplication.getInstance().getRequestQueenManager().cancelAll(REG_TAG);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().getRequestQueenManager().cancelAll(REG_TAG);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rules reload on every resume; the call is skipped while logic is null.
        if (logic != null) {
            ((LiveRuleRequest) logic).loadRules();
        }
    }

    @Override
    protected void beginAction() {
        super.beginAction();
        refreshLayout.setRefreshView(null);
    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new LinearLayoutManager(this);
    }

    /**
     * fetchRules is called with an empty argument array, and its result comes back through
     * onLogicCallback.
     */
    @Override
    protected void toGetDataList() {
        ((LiveRuleRequest) logic).fetchRules(new Object[0]);
    }

    /**
     * The adapter wraps the base class's items list and takes this activity as its click listener,
     * so taps in it reach toMusician.
     */
    protected MusicianApplyAdapter checkLogin() {
        MusicianApplyAdapter musicianApplyAdapter = new MusicianApplyAdapter(this, items);
        musicianApplyAdapter.setListener(this);
        return musicianApplyAdapter;
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int flag) {
        // The base class handles the callback first, and the switch then applies flag-specific UI
        // updates; flags not listed get nothing more.
        super.onLogicCallback(logicResult, flag);
        switch (flag) {
            // Flag 1 carries the rules text in the message, which becomes the adapter's tips.
            case 1: {
                String rules = logicResult.getMessage();
                ((MusicianApplyAdapter) adapter).setTipsText(rules);
                break;
            }
            // Flag 15 ends an apply attempt: the loading dialog closes, which also cancels
            // leftover REG_TAG requests, and a non-empty message is toasted.
            case 15: {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (!TextUtils.isEmpty(logicResult.getMessage())) {
                    ToolUtils.showToast(MyApplication.getContext(), logicResult.getMessage());
                }
                break;
            }
            // Flag 14 does the same, then stores arg1 as the apply status and redraws only the
            // last adapter row; it has no break, so it falls through into case 100001 and reads
            // the return object as a User.
            case 14: {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (!TextUtils.isEmpty(logicResult.getMessage())) {
                    ToolUtils.showToast(MyApplication.getContext(), logicResult.getMessage());
                }
                int status = logicResult.getArg1();
                ((MusicianApplyAdapter) adapter).setApplyStatus(status);
                ((MusicianApplyAdapter) adapter).notifyItemChanged(((MusicianApplyAdapter) adapter).getItemCount() - 1);
                // 继续处理返回的用户信息
            }
            case 100001: {
                // A null return object skips the update; otherwise the user goes into the adapter
                // and its certification status is fetched.
                User user = (User) logicResult.getReturnObject();
                if (user != null) {
                    ((MusicianApplyAdapter) adapter).setUser(user);
                    fetchUserInfo();
                }
                break;
            }
            case 2: {
                // The message must be a decimal integer or parseInt throws NumberFormatException.
                // Only -1 and -2 open a one-button dialog, but dialogShown is set for every
                // status, so only the first flag-2 result of this instance can show one: a first
                // status of 0 followed by a later -1 shows nothing.
                int certStatus = Integer.parseInt(logicResult.getMessage());
                ((MusicianApplyAdapter) adapter).setApplyStatus(certStatus);
                if (!dialogShown) {
                    LogoutDialog logoutDialog = new LogoutDialog(this);
                    switch (certStatus) {
                        case -1:
                            logoutDialog.setTitle("申请音乐人不通过");
                            logoutDialog.setExitText("知道了");
                            logoutDialog.hideCancel();
                            logoutDialog.show();
                            break;
                        case -2:
                            logoutDialog.setTitle("申请音乐人已删除");
                            logoutDialog.setExitText("知道了");
                            logoutDialog.hideCancel();
                            logoutDialog.show();
                            break;
                    }
                    dialogShown = true;
                }
                break;
            }
        }
    }

    /**
     * Set by the first flag-2 callback and never reset within this activity instance.
     */
    private boolean dialogShown = false;

    /**
     * Requests the certification status with the stored login sign and an empty second argument.
     * On success the status is written into the adapter's current user with setAU and all rows are
     * redrawn, skipping this when no user is set; on failure the returned message is toasted.
     */
    private void fetchUserInfo() {
        CertStatusInfoLogic.getInstance().getCertificationInfo(UserApi.getLoginSign(this), "", new CertStatusInfoLogic.CertStatusCallback() {
            @Override
            public void onSuccess(int status) {
                // 只更新认证标志
                if (((MusicianApplyAdapter) adapter).getUser() != null) {
                    ((MusicianApplyAdapter) adapter).getUser().setAU(status);
                    ((MusicianApplyAdapter) adapter).notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtils.show(ApplyMusicianActivity.this, message);
            }
        });
    }

    @Override
    public void toMusician() {
        // The dialog is shown before the request goes out so that the flag 14 or 15 result can
        // close it. The back key handler dismisses it and consumes the key, which cancels the
        // request through the dismiss listener set in initClass.
        LiveEventStats.sendLiveRequestEvent();
        loadingDialog.show();
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK: {
                        loadingDialog.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
        ((LiveRuleRequest) logic).queryMusicianStatus(REG_TAG);
    }
}
