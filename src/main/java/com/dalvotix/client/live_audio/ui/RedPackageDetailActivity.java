/*
 * Shows who opened a red packet and how much each person got. readIntentData requires a token,
 * user id and envelope id. beginAction shows a loading dialog and asks RedPackageDetailPresenter
 * for the detail. onResult closes the dialog, then either binds the RedPackageDetailEntity or
 * toasts the server's message. The loading dialog is tied to the request: Back while it shows
 * closes the screen, and any dismissal asks the request queue to cancel everything under
 * className.
 */
package com.dalvotix.client.live_audio.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.BasePresenter;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.ResultMessage;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.LoadingDialog;
import com.dalvotix.client.live_audio.entity.RedPackageDetailEntity;
import com.dalvotix.client.live_audio.presenter.RedPackageDetailPresenter;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

public class RedPackageDetailActivity extends SingBaseCompatActivity implements BasePresenter.Callback {
    public final String className = getClass().getName();
    private String token;
    private String userId;
    private String envelopeId;
    private LoadingDialog loadingDialog;
    private FrescoDraweeView headImg;
    private TextView nameTv;
    private TextView titleTv;
    private TextView redDescTv;
    private TextView coinTv;
    private TextView coinDescTv;
    private LinearLayout itemLayout;
    private LinearLayout robCoinLayout;

    /**
     * Fills the header from the entity, then appends one inflated row per list entry to
     * itemLayout; rows are only added, never cleared.
     */
    private void bindDetail(ResultMessage resultMessage) {
        RedPackageDetailEntity entity = (RedPackageDetailEntity) resultMessage.getReturnObject();
        headImg.setImageURI(entity.getUserLogo());
        nameTv.setText(entity.getNickName() + "的红包");
        // Concatenating with "" turns any title value into a String before setText.
        titleTv.setText(entity.getTitle()+"");
        redDescTv.setText(entity.getTips());
        // The robbed-coin block and its label are shown only when hasRobbed is 1; otherwise they
        // keep the layout's own visibility.
        if (entity.getHasRobbed() == 1) {
            robCoinLayout.setVisibility(View.VISIBLE);
            coinDescTv.setVisibility(View.VISIBLE);
            coinTv.setText(entity.getRobbedCoin());
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        if (entity.getList() != null && entity.getList().size() > 0) {
            for (int i = 0; i < entity.getList().size(); i++) {
                // Inflated with itemLayout as parent only for layout params; addView below
                // attaches the row.
                View layout = inflater.inflate(R.layout.item_red_package_detail, itemLayout, false);
                // These locals shadow the header fields of the same name and point at views inside
                // the row, not the header.
                FrescoDraweeView headImg = (FrescoDraweeView) layout.findViewById(R.id.head_img);
                TextView nameTv = (TextView) layout.findViewById(R.id.name_tv);
                TextView timeTv = (TextView) layout.findViewById(R.id.time_tv);
                TextView moneyTv = (TextView) layout.findViewById(R.id.money_tv);
                TextView bestTv = (TextView) layout.findViewById(R.id.best_tv);
                headImg.setImageURI(entity.getList().get(i).getUserLogo());
                nameTv.setText(entity.getList().get(i).getNickName());
                timeTv.setText(entity.getList().get(i).getTime());
                moneyTv.setText(entity.getList().get(i).getCoin() + "金豆");
                // Only rows flagged with isBest 1 show the best marker; every other row hides it.
                if (entity.getList().get(i).getIsBest() == 1) {
                    bestTv.setVisibility(View.VISIBLE);
                } else {
                    bestTv.setVisibility(View.GONE);
                }

                itemLayout.addView(layout);
                // a divider line between items, none after the last one
                if ((entity.getList().size() - 1) != i) {
                    View line = inflater.inflate(R.layout.item_red_package_detail_line, itemLayout, false);
                    itemLayout.addView(line);
                } else {
                    // With three entries, dividers follow rows 0 and 1, and the loop stops at
                    // index 2.
                    break;
                }
            }
        }
    }

    protected RedPackageDetailPresenter createPresenter() {
        return new RedPackageDetailPresenter(className, this);
    }

    @Override
    public void onResult(ResultMessage resultMessage, int requstFlag) {
        // The dialog is dismissed first on every result, which also runs the dismiss listener's
        // cancelAll for this className.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        switch (requstFlag) {
            // detail loaded
            case 33318:
                bindDetail(resultMessage);
                break;
            // request failed with a message
            case 33830:
                if (!TextUtils.isEmpty(resultMessage.getMessage())) {
                    ToolUtils.showToast(this, resultMessage.getMessage());
                }
                break;
        }
    }

    @Override
    protected void readIntentData(Intent intent) {
        if (intent != null) {
            if (intent.getExtras() != null) {
                token = intent.getExtras().getString("TOKEN", "");
                userId = intent.getExtras().getString("USERID", "");
                envelopeId = intent.getExtras().getString("ENVELOPESID", "");
            }
        }
        // An empty token, user id or envelope id shows a toast and finishes the screen.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(envelopeId)) {
            showToast("参数有误!");
            finish();

        }
    }

    @Override
    protected BaseLogic creatLogic() {
        return createPresenter();
    }

    protected boolean isFullScreen() {
        return false;
    }

    protected boolean isTranslucentStatus() {
        return false;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_audio_live_red_package_detail;
    }

    @Override
    protected void initClass() {
        // Touch outside or Back can close the dialog; both closings pass through the listeners set
        // in addListeners.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void findViews() {
        findLayerViews();
        headImg = (FrescoDraweeView) findViewById(R.id.head_img);
        nameTv = (TextView) findViewById(R.id.name_tv);
        titleTv = (TextView) findViewById(R.id.title_tv);
        coinTv = (TextView) findViewById(R.id.coin_tv);
        coinDescTv = (TextView) findViewById(R.id.coin_desc_tv);
        redDescTv = (TextView) findViewById(R.id.red_desc_tv);
        itemLayout = (LinearLayout) findViewById(R.id.item_layout);
        robCoinLayout = (LinearLayout) findViewById(R.id.rob_coin_layout);

    }

    @Override
    protected void initTitleBar() {
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.INVISIBLE);
        titleView.setText("红包详情");
    }

    @Override
    protected void addListeners() {
        // Back while the dialog shows dismisses it and closes the screen, consuming the key; other
        // keys are not consumed.
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean status = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    loadingDialog.dismiss();
                    finish();
                    status = true;
                }
                return status;
            }
        });
        // Whatever closes the dialog, including onResult, asks the app's request queue to cancel
        // everything under className, the same name given to the presenter.
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                MyApplication.getRequestQueenManager().cancelAll(className);
            }
        });
    }

    @Override
    protected void initViews() {
        initTitleBar();
    }

    @Override
    protected void beginAction() {
        // The dialog shown here is the one onResult dismisses; the three values passed are the
        // ones readIntentData checked.
        loadingDialog.show();
        ((RedPackageDetailPresenter) logic).getRedPackageDetail(userId, envelopeId, token);
    }

    @Override
    public void onLogicCallback(LogicResult result, int callbackType) {
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }
}
