/*
 * Shows a linear list filled by RuleListRequest.loadRules and rendered by NaughtyCenterAdapter.
 * The adapter calls back toNughty, which shows a cancellable loading dialog and sends queryRule
 * tagged with REG_TAG. Closing that dialog, or destroying the activity, cancels all requests
 * carrying that tag. Result code 1 sets the adapter status from the message text, 4 sets it from
 * arg1 and redraws the last row, and 5 only reports a message.
 */
package com.dalvotix.client.myhome.visitor;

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
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.TransparentLoadingDialog;
import com.dalvotix.client.myhome.visitor.adapter.NaughtyCenterAdapter;
import com.dalvotix.client.myhome.visitor.request.RuleListRequest;
import com.dalvotix.client.util.ToolUtils;

public class NaughtyActivity extends TDataListActivity implements NaughtyCenterAdapter.NaughtyListener{
    /**
     * Given to queryRule and used with cancelAll, so only requests tagged this way are aborted.
     */
    public final String REG_TAG="regNaughty";
    private TransparentLoadingDialog dialog;

    @Override
    protected BaseLogic creatLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected ListLogic provideListLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return checkLogin();
    }

    /**
     * A new RuleListRequest is built on each call, so creatLogic and provideListLogic get separate
     * instances.
     */
    protected RuleListRequest reloadAfterLogin() {
        return new RuleListRequest(TAG, this);
    }

    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView.setText("淘歌达人");
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.VISIBLE);

    }

    @Override
    protected void initClass() {
        super.initClass();
        // The dialog can be closed by back or an outside touch, and every dismissal cancels the
        // tagged request, so closing it aborts the pending query.
        dialog=  new TransparentLoadingDialog(this);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MyApplication.getInstance().getRequestQueenManager().cancelAll(REG_TAG);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also cancels the tagged requests when the screen goes away without the dialog being
        // dismissed.
        MyApplication.getInstance().getRequestQueenManager().cancelAll(REG_TAG);
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_apply_musician;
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

    @Override
    protected void readIntentData(Intent intent) {
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    /**
     * Every list load fetches the rules again through the current logic.
     */
    @Override
    protected void toGetDataList() {
        ((RuleListRequest)logic).loadRules();
    }
    protected NaughtyCenterAdapter checkLogin() {
        // Registers this activity as the listener, so the adapter's action reaches toNughty.
        NaughtyCenterAdapter adapter = new NaughtyCenterAdapter(this, items);
        adapter.setListener(this);
        return adapter;
    }

    @Override
    public void onLogicCallback(LogicResult result, int returnCode) {
        super.onLogicCallback(result, returnCode);
        switch (returnCode){
            case 1:
                // The message must be integer text; other text makes parseInt throw
                // NumberFormatException.
                int num= Integer.parseInt(result.getMessage());
                ((NaughtyCenterAdapter)adapter).setStatus(num);
                break;
            case 4:
                if(dialog!=null&&dialog.isShowing()){
                    dialog.dismiss();
                }
                if (!TextUtils.isEmpty(result.getMessage())) {
                    ToolUtils.showToast(MyApplication.getContext(), result.getMessage());
                }
                // Only the last row is redrawn with the new status: with 5 items, position 4 is
                // refreshed.
                int val= result.getArg1();
                ((NaughtyCenterAdapter)adapter).setStatus(val);
                adapter.notifyItemChanged(((NaughtyCenterAdapter)adapter).getItemCount()-1);
                break;
            case 5:
                if(dialog!=null&&dialog.isShowing()){
                    dialog.dismiss();
                }
                if (!TextUtils.isEmpty(result.getMessage())) {
                    ToolUtils.showToast(MyApplication.getContext(), result.getMessage());
                }
                break;
        }
    }

    @Override
    public void toNughty() {
        dialog.show();
        // Back dismisses the dialog, which fires the dismiss listener and cancels the request;
        // returning true consumes the key.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    NaughtyActivity.this.dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        ((RuleListRequest)logic).queryRule(REG_TAG);
    }
}
