/*
 * Recharge screen for one of two balance types, chosen by the "buy_type" intent extra: 0 for jd
 * and 3 for gd, as the field comment states. The list logic calls loadMoneyInfo. On logic code 4
 * the adapter shows the jd or gd balance, a Vector3 event carrying the jd balance is posted for
 * type 0, and account info is then requested with "6" for type 0 or "8" otherwise. Code 2 puts the
 * result message into the adapter's hint. A VisitorDivider event closes the screen only when the
 * launch extra asked for that.
 */
package com.dalvotix.client.myhome.ui;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.adapter.BePayAdapter;
import com.dalvotix.client.myhome.entity.Money;
import com.dalvotix.client.myhome.loader.WalletLoader;
import com.dalvotix.client.myhome.visitor.event.Vector3;
import com.dalvotix.client.myhome.visitor.event.VisitorDivider;
import com.ypy.eventbus.EventBus;

public class BePayActivity extends TDataListActivity {

	private String pageTag = BePayActivity.class.getName();
	/**
	 * Read from the "GD" extra, or -99 when absent; here it is only logged.
	 */
	private float gdNum;
	private int buyType = 0;// 0:金豆充值，3:歌豆充值
	/**
	 * Read from the IS_RECHARE_SUCESS_FINISH extra; false unless the caller set it.
	 */
	private boolean rechargeSuccessFinish=false;
	public static  final String IS_RECHARE_SUCESS_FINISH="RECHARGE_SUCESS_FINISH";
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

	@Override
	protected boolean setNeedObserver() {
		return false;
	}

	@Override
	protected boolean requiresLogin() {
		return false;
	}

	@Override
	protected int createContetntView() {
		return R.layout.activity_bepay;
	}

	protected WalletLoader reloadAfterLogin() {
		return new WalletLoader(pageTag, this);
	}

	@Override
	protected void readIntentData(Intent intent) {
		gdNum = intent.getFloatExtra("GD", -99f);
		rechargeSuccessFinish=getIntent().getBooleanExtra(IS_RECHARE_SUCESS_FINISH,false);
		KGLog.d("gd", "gdNum:" + gdNum);
		// A missing extra gives -1, which shows a toast and finishes. Any other value passes, so a
		// value such as 5 leaves the title unset and later uses gd and "8".
		buyType = intent.getIntExtra("buy_type", -1);
		if (buyType == -1) {
			showToast("支付类型失败");
			finish();
		}
	}

	@Override
	protected RecyclerView.LayoutManager provideLayoutManager() {
		return new LinearLayoutManager(this);
	}

	@Override
	protected void findViews() {
		super.findViews();
		findLayerViews();
	}

	@Override
	protected void initViews() {
		super.initViews();
		backButton.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		// Only values 3 and 0 set a title.
		if (buyType == 3) {
			titleView.setText("歌豆充值");
		} else if (buyType == 0) {
			titleView.setText("金豆充值");
		}
	}

	@Override
	protected void beginAction() {
		super.beginAction();
	}

	@Override
	protected void toGetDataList() {
		((WalletLoader) logic).loadMoneyInfo();
	}

	@Override
	public void onLogicCallback(LogicResult result, int logicCode) {
		super.onLogicCallback(result, logicCode);
		switch (logicCode) {
		case 4:
			Money money = (Money) result.getReturnObject();
			// Example: buyType 3 passes money.getGd() to setJdText and then calls
			// loadAccountInfo("8").
			if (money != null) {
				((BePayAdapter) adapter).setJdText(buyType == 0 ? money.getJd()
						: money.getGd());

			}
			// Posts a Vector3 whose middle value is the jd balance and whose other two values are
			// -1.0F. This happens only for type 0 with a non-null result.
			if (buyType == 0 && money != null) {
				EventBus.getDefault().post(
						new Vector3(-1.0F, Float.valueOf(money.getJd()), -1.0F));
			}
			((WalletLoader) logic).loadAccountInfo(buyType == 0 ? "6" : "8");
			break;

		case 2:
			((BePayAdapter) adapter).setHintText(result.getMessage());
			break;

		default:
			break;
		}
	}

	/**
	 * The adapter receives the buyType read from the intent, together with the shared items list.
	 */
	protected BePayAdapter checkLogin() {
		return new BePayAdapter(this, items, buyType);
	}

	/**
	 * EventBus delivers methods named onEventMainThread on the main thread. The event is ignored
	 * unless the success-finish extra was true.
	 */
	public void onEventMainThread(VisitorDivider visitorDivider) {
		if(rechargeSuccessFinish){
			finish();
		}
	}
}
