/*
 * Lets a user apply to become one of two kinds of manager for a block. The caller passes a block
 * id, a manager type and optional tip text. readIntentData checks them, and initViews picks the
 * heading and tip for the type. The typed reason is sent through the CommunityHotRankRequest
 * logic, and goPhoneLogin shows a loading dialog while the request runs. onLogicCallback closes
 * that dialog through goPasswordLogin, shows any server message, and finishes the screen only for
 * action 1.
 */
package com.dalvotix.client.community.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.dalvotix.client.R;
import com.dalvotix.client.community.list.CommunityHotRankRequest;
import com.dalvotix.client.community.LengthLimitWatcher;
import com.dalvotix.client.community.widget.NestedScrollView;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.widget.BoldTextView;

/**
 * 申请管理员
 */

public class CommunityApplyManagerActivity extends SingBaseCompatActivity implements TextWatcher{

    /**
     * Intent extra keys written by toCommunityApplyManagerActivity and read back in
     * readIntentData.
     */
    public static final String KEY_BLOCK_ID = "key_block_id";
    public static final String KEY_MANAGER_TYPE = "key_manager_type";
    public static final String KEY_TIPS = "key_tips";

    /**
     * Values for KEY_MANAGER_TYPE. initViews sets a heading and default tip only for these two, so
     * any other value that is not -1 leaves both views at their layout text.
     */
    public static final int MANAGER_TYPE_B = 1;
    public static final int MANAGER_TYPE_S = 2;

    private BoldTextView titleView;
    private TextView tipsView;
    private EditText inputEdit;
    private TextView hintView;
    private TextView subView;

    /**
     * -1 means the extra was absent; readIntentData treats that as invalid and finishes.
     */
    private int managerType = -1;
    /**
     * goPhoneLogin creates this lazily, and its dismiss listener sets it back to null, so each
     * submit after a dismissal gets a new dialog.
     */
    private LoadingDialog loadingDialog;
    private String blockId = "";
    private NestedScrollView scrollView;
    private String tips;


    /**
     * blockId must be non-empty and managerType must not be -1, or readIntentData shows an error
     * toast and finishes. tips may be null or empty, and then a built-in text for the type is
     * shown.
     */
    public static void toCommunityApplyManagerActivity(Context context,String blockId,int managerType,String tips){
        Intent intent = new Intent(context,CommunityApplyManagerActivity.class);
        intent.putExtra(KEY_BLOCK_ID,blockId);
        intent.putExtra(KEY_TIPS,tips);
        intent.putExtra(KEY_MANAGER_TYPE,managerType);
        context.startActivity(intent);
    }

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    @Override
    protected void initClass() {
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    protected CommunityHotRankRequest loginOneKey() {
        return new CommunityHotRankRequest(TAG, this);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_community_apply_manager;
    }

    @Override
    protected void readIntentData(Intent intent) {
        managerType = intent.getIntExtra(KEY_MANAGER_TYPE,-1);
        // May be null if the extra was not put; TextUtils.isEmpty below covers both null and an
        // empty string.
        blockId = intent.getStringExtra(KEY_BLOCK_ID);
        tips = intent.getStringExtra(KEY_TIPS);
        if (managerType == -1 || TextUtils.isEmpty(blockId)){
            showToast("参数错误");
            finish();
        }
    }

    @Override
    protected void findViews() {
        findLayerViews();
        titleView = (BoldTextView) findViewById(R.id.titleTv);
        tipsView = (TextView) findViewById(R.id.tipsTv1);
        inputEdit = (EditText) findViewById(R.id.mEditText);
        hintView = (TextView)findViewById(R.id.hintTv);
        subView = (TextView) findViewById(R.id.subTv);
        scrollView = (NestedScrollView)findViewById(R.id.nestedScrollView);
    }

    @Override
    protected void initViews() {
        // super is needed because the titleView field declared in this class hides the inherited
        // one. This line sets the inherited bar title, while the local BoldTextView gets the
        // type-specific heading below.
        super.titleView.setText("申请管理员");
        //限制编辑区输入内容
        inputEdit.addTextChangedListener(new LengthLimitWatcher(inputEdit,500,"客官，只能输入500个字哦"));
        // Only afterTextChanged does work here: it hides hintView while the field has text.
        inputEdit.addTextChangedListener(this);
        //提交申请
        subView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                submitApply();
            }
        });
        if (managerType == MANAGER_TYPE_B){
            titleView.setText("申请大版主");
            tipsView.setText(TextUtils.isEmpty(tips)?"大版主可是圈子的掌舵人，从圈子规划到资料审核，都需要你的运筹决策哦！":tips);
        }else if (managerType == MANAGER_TYPE_S){
            titleView.setText("申请小版主");
            tipsView.setText(TextUtils.isEmpty(tips)?"小版主就是圈子的风纪委员，可辅助大版主，做好圈子规划、资料审核哦！":tips);
        }
    }

    @Override
    protected void addListeners() {
        inputEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Sends Enter through the debounced submit listener, so the empty-reason check
                    // in submitApply still applies. Returning true consumes the key, so no newline
                    // is typed.
                    subView.performClick();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void beginAction() {
        // Deferred 100 ms on subView's queue so the scroll runs after the views are laid out,
        // leaving the form at its top.
        subView.postDelayed(new Runnable() {
            @Override
            public void run() {
                //默认在顶部
                scrollView.scrollTo(0,0);
            }
        },100);
    }

    @Override
    public void onLogicCallback(LogicResult result, int action) {
        // Actions 1 and 32501 to 32504 all close the loading dialog and show a non-empty message.
        // Only action 1 also finishes, so for the others the user stays and can edit the reason
        // and submit again.
        switch (action){
            case 1:
                goPasswordLogin();
                if (!TextUtils.isEmpty(result.getMessage())) {
                    showToast(result.getMessage());
                }
                finish();
                break;
            case 32501:
            case 32502:
            case 32503:
            case 32504:
                goPasswordLogin();
                if (!TextUtils.isEmpty(result.getMessage())) {
                    showToast(result.getMessage());
                }
                break;
        }
    }

    @Override
    public void showPlayingAnimation(boolean isShowPlayView) {

    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The placeholder shows only while the field is empty; for example, deleting the last
        // character brings it back.
        if (s.length() == 0) {
            hintView.setVisibility(View.VISIBLE);
        } else {
            hintView.setVisibility(View.GONE);
        }
    }


    private void goPhoneLogin() {
        // The dismiss listener clears the field, so both a user dismissal and goPasswordLogin's
        // cancel leave loadingDialog null for the next call.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    loadingDialog = null;
                }
            });
        }
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void goPasswordLogin() {
        // Does nothing unless a dialog is showing. cancel also fires the dismiss listener, which
        // nulls the field as well.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    private void submitApply() {
        String reason = inputEdit.getText().toString();
        // The reason is not trimmed: only a zero-length field is rejected, so text of only spaces
        // is sent.
        if (TextUtils.isEmpty(reason)){
            showToast("请填写申请原因");
            return;
        }
        // The loading dialog goes up before the request; onLogicCallback takes it down.
        goPhoneLogin();
        ((CommunityHotRankRequest) logic).loadRankDetail(blockId,managerType,reason);
    }

}
