/*
 * Lists wealth-centre records in a RecyclerView, using MoneyLoader as both list logic and base
 * logic. Each data request calls loadData, and it also calls requestMoneyRecords while the pay
 * rule has not yet arrived. Callback method 2 delivers that rule as a String; it is cached in
 * preferences and passed to TrsasureAdapter, which also receives the fromPage extra. Two event-bus
 * handlers reset paging to the first page and reload.
 */
package com.dalvotix.client.myhome;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.adapter.TrsasureAdapter;
import com.dalvotix.client.myhome.loader.MoneyLoader;
import com.dalvotix.client.myhome.visitor.event.Vector3;
import com.dalvotix.client.myhome.visitor.event.VisitorDivider;
import com.dalvotix.client.myhome.visitor.stats.VisitorPageStats;
import com.dalvotix.client.util.ToolUtils;

public class TrsasureActivity extends TDataListActivity {

	/**
	 * Stays empty until callback 2 arrives, and while it is empty every toGetDataList also
	 * requests it.
	 */
	private String payRule;
	/**
	 * Request code shared with onActivityResult: a RESULT_OK reply for this code also closes this
	 * screen.
	 */
	public final static int MUISC_DETAIL_EXCHANGE_DOUDOU_RESULT_CODE = 9999;
	
	public final static int MSG_BG_GET_RULE = 0x00010001;
	public final static int MSG_BG_GET_SUPPERT_CARD = 0x00010002;

	public final static int MSG_BG_GET_JD = 0x00010003;

	public final static int MSG_UI_GET_RULE = 0x00020001;
	public final static int MSG_UI_GET_JD = 0x00020003;
	
	public final static int MSG_ERR_NET_RULE = 0x00030001;
	public final static int MSG_ERR_SERVE_RULE = 0x00030002;
	
	public final static int MSG_ERR_NET_CARD = 0x00030003;
	public final static int MSG_ERR_SERVE_CARD = 0x00030004;
	 
	public static final int BUG_TYPE_GOLD_VIP = 2;
	
	public static final int BUG_TYPE_GD = 3;
	
	public static final int BUG_TYPE_VIP = 1;
	
	public static final int BUG_TYPE_JD = 0;
	
	public static final int BUG_TYPE_FUNK = 5;
	
	public static final int BUG_TYPE_FUNK_CONTIUE = 6;
	
	private String fromPage;

	@Override
	protected BaseLogic creatLogic() {
		// Each call builds a new MoneyLoader; provideListLogic does the same, so the two may be
		// separate instances.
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

	protected MoneyLoader reloadAfterLogin() {
		return new MoneyLoader(TAG, this);
	}

	@Override
	protected void readIntentData(Intent intent) {
		if (intent != null) {
			if (intent.getExtras() != null) {
				// Defaults to "" when the key is absent; this is left null when there is no Intent
				// or no extras.
				fromPage = intent.getExtras().getString("isFromPage", "");
			}
		}
	}

	@Override
	protected void findViews() {
		super.findViews();
		findLayerViews();
	}
	

	@Override
	protected void initViews() {
		super.initViews();
		titleView.setText("财富中心");
		titleBarLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected int createContetntView() {
		return R.layout.activity_trsasure;
	}

	@Override
	protected RecyclerView.LayoutManager provideLayoutManager() {
		return new LinearLayoutManager(this);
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
	protected void beginAction() {
		super.beginAction();
		VisitorPageStats.recordPageShow();
	}

	@Override
	public void onLogicCallback(LogicResult result, int method) {
		super.onLogicCallback(result, method);
		switch (method) {
		case 2:
			String rule = (String) result.getReturnObject();
			// The rule is written to preference "PayRulePref" under "PayRuleKey" before the
			// adapter is updated and fully redrawn.
			payRule = (String)rule;
			ToolUtils.writePrefValue("PayRulePref", this,
					"PayRuleKey", payRule);
			((TrsasureAdapter) adapter).setSource(payRule);
			((TrsasureAdapter) adapter).notifyDataSetChanged();
			break;
		}
	}

	@Override
	protected void toGetDataList() {
		// Requests the rule only until it is known; the records are loaded on every call.
		if (TextUtils.isEmpty(payRule)) {
			 ((MoneyLoader)logic).requestMoneyRecords();
		}
		((MoneyLoader)logic).loadData();
	}

	protected TrsasureAdapter checkLogin() {
		return new TrsasureAdapter(this, items, fromPage);
	}
 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == MUISC_DETAIL_EXCHANGE_DOUDOU_RESULT_CODE
				&& resultCode == Activity.RESULT_OK) {
			// Closes this page once the activity started with request code 9999 returns RESULT_OK.
			finish();
		}
	}
	
	public void onEventMainThread(VisitorDivider visitorDivider)
	{
		// Setting offset and pageIndex to 0 makes the reload start again from the first page;
		// nothing happens if the logic has not been created yet.
		if (logic != null) {
			offset = 0;
			pageIndex = 0;
			((MoneyLoader)logic).loadData();
		}
	}
	
	public void onEventMainThread(Vector3 MySwitch)
	{
		// Handles this event the same way as VisitorDivider, resetting paging and reloading.
		if (logic != null) {
			offset = 0;
			pageIndex = 0;
			((MoneyLoader)logic).loadData();
		}
	}
}
