/*
 * Recharge screen that reads the starting balance and buy type from the intent and labels itself
 * for buy type 3 or 0. It shows the balance, or fetches it on a worker thread when the intent
 * passed -1. Four radio options, their row layouts, a free-form amount field and shortcut labels
 * all feed selectedAmount, and the recharge button's selected state tracks whether that amount is
 * usable. The recharge click passes buyType and selectedAmount to PayHelper.alipay. onCreate reads
 * the intent before refreshView uses buyType and balance, and finds the views before any listener
 * is bound.
 */
package com.dalvotix.client.myhome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.play.BalanceTask;
import com.dalvotix.client.util.AppUtil;

import java.util.ArrayList;

public class BePayActivity extends SingBaseWorkerFragmentActivity {
	/**
	 * Holds -99 when the intent lacks "GD", which is shown as unknown; -1 triggers a network
	 * fetch; any other value is shown as it is until a fetch result replaces it.
	 */
	private int balance;
	private TextView balanceText;
	private Button rechargeButton;
	private RadioButton amountOption1;
	private RadioButton amountOption2;
	private RadioButton amountOption3;
	RadioButton amountOption4;
	private RelativeLayout amountLayout1;
	private RelativeLayout amountLayout2;
	private RelativeLayout amountLayout3;
	private RelativeLayout amountLayout4;
	/**
	 * The four options in order; index i matches amountLayouts index i, which the row click
	 * handlers rely on.
	 */
	ArrayList<RadioButton> amountOptions;
	private ArrayList<RelativeLayout> amountLayouts;
	EditText amountInput;
	private PayHelper payHelper;
	private TextView balanceLabel;
	private TextView balanceHint;
	private View contentLayout;
	
	private void requestBalance(){
		// BalanceTask is given mUiHandler to report back on; handleUiMessage dismisses the loading
		// dialog that refreshView showed when it gets 524289, 524290 or 524291.
		new Thread(new BalanceTask(this, mUiHandler)).start();
	}
	/**
	 * Unchecking each other option fires that option's listener with isChecked false, and option
	 * 4's listener then selects the recharge button, so callers set the amount and button state
	 * after this call so that their values win.
	 */
	private void uncheckOthers(CompoundButton button) {
		for (int i = 0, size = amountOptions.size(); i < size; i++) {
			RadioButton check = amountOptions.get(i);
			if (!check.equals(button)) {
				check.setChecked(false);
			}
		}
	}

	private void initPayHelper() {
		payHelper=new PayHelper();
	}

	/**
	 * Parses the trimmed input as an int: "25" gives 25 and a selected button, while "abc" or
	 * "99999999999" throws and gives 0 with the button deselected.
	 */
	private void applyTypedAmount() {
		try {
			selectedAmount = Integer.valueOf(amountInput.getText().toString().trim());
			rechargeButton.setSelected(true);
		} catch (NumberFormatException e) {
			selectedAmount = 0;
			rechargeButton.setSelected(false);
		}
	}

	private void bindListeners() {
		rechargeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends whatever selectedAmount holds at the moment of the click; the button's
				// selected state does not stop the call.
				payHelper.alipay(BePayActivity.this, buyType, selectedAmount);
			}
		});
		amountOption4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking option 4 sets the amount to 0 and deselects the button; when another
				// option unchecks it, the button is selected again.
				buttonView.setSelected(isChecked);
				if (isChecked) {
					uncheckOthers(buttonView);
					selectedAmount = 0;
					rechargeButton.setSelected(false);
				} else {
					rechargeButton.setSelected(true);
				}
			}
		});
		amountOption1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				buttonView.setSelected(isChecked);
				if (isChecked) {
					uncheckOthers(buttonView);
					// Options 1 and 2 fix the amount at 10 and 50.
					selectedAmount = 10;
					rechargeButton.setSelected(true);
				}
			}
		});
		amountOption2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				buttonView.setSelected(isChecked);
				if (isChecked) {
					uncheckOthers(buttonView);
					selectedAmount = 50;
					rechargeButton.setSelected(true);
				}
			}
		});
		amountOption3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				buttonView.setSelected(isChecked);
				if (isChecked) {
					uncheckOthers(buttonView);
					// Text that is not a number in int range gives 0 with the recharge button
					// deselected. Empty text falls back to 100.
					if (amountInput.getText().toString().trim().length()>0) {
						applyTypedAmount();
					} else {
						selectedAmount = 100;
						rechargeButton.setSelected(true);
					}
				}
			}
		});
		// Runs after the option listeners exist, so checking option 1 goes through its listener,
		// which unchecks the others and selects the button.
		resetSelection();
		for(int i=0;i<amountLayouts.size();i++){
			final int index=i;
			// A tap anywhere on row i checks option i, and that option's listener does the rest.
			amountLayouts.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					amountOptions.get(index).setChecked(true);
				}
			});
		}
		amountInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Only typing while the field has focus changes the amount: the text "30" gives
				// 30, while clearing the field sets 100 but deselects the button.
				if (amountInput.hasFocus()) {
					if (s.toString().trim().length()>0) {
						applyTypedAmount();
					} else {
						selectedAmount = 100;
						rechargeButton.setSelected(false);
					}
				}
			}
		});
		amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					// Gaining focus unchecks all four options, then takes the amount from the
					// field, or 100 with the button deselected when the field is empty.
					for (int i = 0, size = amountOptions.size(); i < size; i++) {
						RadioButton check = amountOptions.get(i);
						check.setChecked(false);
					}
					if (amountInput.getText().toString().trim().length()>0) {
						applyTypedAmount();
					} else {
						selectedAmount = 100;
						rechargeButton.setSelected(false);
					}
				}
			}
		});
		// These shortcuts only set the input text. The TextWatcher updates selectedAmount only
		// while the input has focus; otherwise it changes when option 3 is checked or the input
		// gains focus.
		findViewById(R.id.tv_1).setOnClickListener(clickListener);
		findViewById(R.id.tv_3).setOnClickListener(clickListener);
	}
	
	/**
	 * Writes a preset amount into the field based on the clicked view's id; ids not listed here do
	 * nothing.
	 */
	View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_1:
				amountInput.setText("10");
				break;
			case R.id.tv_4:
				amountInput.setText("50");
				break;
			case R.id.tv_3:
				amountInput.setText("100");
				break;

			default:
				break;
			}
		}
	};
	
	
	private void resetSelection() {
		amountOption1.setChecked(true);
		selectedAmount = 10;
		// Clearing focus keeps the TextWatcher from changing the amount until the user taps the
		// field.
		amountInput.clearFocus();
	}
	private void refreshView() {

		// Buy types 3 and 0 each set their own labels, hint and title; any other type keeps the
		// layout's text.
		if(buyType==3){
			balanceLabel.setText("您当前的歌豆数为:");
			balanceHint.setText("(100歌豆)");
			amountInput.setHint("请输入数额");
			titleView.setText("歌豆充值");
			((TextView)findViewById(R.id.tv1_2)).setText("(10歌豆)");
			((TextView)findViewById(R.id.tv4_2)).setText("(50歌豆)");
		}
		if(buyType==0){
			balanceLabel.setText("您当前的金豆数为:");
			balanceHint.setText("(120金豆)");
			amountInput.setHint("充100送120金豆");
			titleView.setText("金豆充值");
			((TextView)findViewById(R.id.tv1_2)).setText("(10金豆)");
			((TextView)findViewById(R.id.tv4_2)).setText("(50金豆)");
		}
		
		switch (balance) {
		case -99:
			balanceText.setText("未知");
			break;
		case -1:
			// 余额未传入时从网络获取
			balanceText.setText("未知");
			// Without a network there is no fetch, and the balance stays shown as unknown.
			if (NetWorkUtil.isNetworkAvailable(BePayActivity.this)) {
				loadingDialog.show();
				requestBalance();
			}else{
				AppUtil.showToast(BePayActivity.this, getResources().getString(R.string.net_error));
			}
			break;
		default:
			balanceText.setText(String.valueOf(balance));
			break;
		}
		contentLayout.setVisibility(View.VISIBLE);
	}

	private void findViews() {
		initTitleBar();
		balanceText = (TextView) findViewById(R.id.txt_balance);
		rechargeButton = (Button) findViewById(R.id.btn_recharge);
		amountOption1 = (RadioButton) findViewById(R.id.radiocheck001);
		amountOption2 = (RadioButton) findViewById(R.id.radiocheck002);
		amountOption3 = (RadioButton) findViewById(R.id.radiocheck003);
		amountOption4 = (RadioButton) findViewById(R.id.radiocheck004);
		amountOptions = new ArrayList<RadioButton>();
		amountOptions.add(amountOption1);
		amountOptions.add(amountOption2);
		amountOptions.add(amountOption3);
		amountOptions.add(amountOption4);
		amountInput = (EditText) findViewById(R.id.edit_anymoney);
		amountLayout1 = (RelativeLayout) findViewById(R.id.checkbox_money01);
		amountLayout2 = (RelativeLayout) findViewById(R.id.checkbox_money02);
		amountLayout3 = (RelativeLayout) findViewById(R.id.checkbox_money03);
		amountLayout4 = (RelativeLayout) findViewById(R.id.checkbox_money04);
		amountLayouts = new ArrayList<RelativeLayout>();
		amountLayouts.add(amountLayout1);
		amountLayouts.add(amountLayout2);
		amountLayouts.add(amountLayout3);
		amountLayouts.add(amountLayout4);
		balanceLabel=(TextView)findViewById(R.id.balance);
		balanceHint=(TextView)findViewById(R.id.balancotip);
		contentLayout = findViewById(R.id.content_layout);
		loadingDialog = new com.dalvotix.client.dialog.LoadingDialog(this);
	}

	private void readIntent() {
		Intent intent = getIntent();
		if (intent == null) {
			finishWithError();
		}
		// A missing "GD" extra gives -99, shown as unknown; a missing "buy_type" gives -1, which
		// shows a toast and finishes.
		balance = intent.getIntExtra("GD", -99);
		buyType = intent.getIntExtra("buy_type", -1);
		if (buyType == -1) {
			showToast("支付数传入失败");
			finish();
		}
	}

	private void finishWithError() {
		showToast("传入数据失败");
		finish();
	}
	/**
	 * Amount sent to alipay; it starts at 0, and resetSelection sets it to 10 during onCreate.
	 */
	int selectedAmount=0;
	/**
	 * Read from the intent: 3 and 0 choose the label set and which balance field a fetch result
	 * uses.
	 */
	int buyType=0;
	@Override
	protected void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
		case 524289: // 余额加载完成
			BalanceResult result = (BalanceResult) msg.obj;
			// Only buy types 3 and 0 copy a balance out of the result; for any other type the
			// previous value is shown again.
			if (buyType == 3) {
				this.balance = (int) result.getSongBalance();
			}
			if (buyType == 0) {
				this.balance = (int) result.getGoldBalance();
			}
			loadingDialog.dismiss();
			balanceText.setText(String.valueOf(this.balance));
			break;
		case 524290:
			AppUtil.showToast(BePayActivity.this, getResources().getString(R.string.load_error_retry));
			loadingDialog.dismiss();
			break;
		case 524291:
			AppUtil.showToast(BePayActivity.this, getResources().getString(R.string.load_error));
			loadingDialog.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bepay);
		// The intent must be read first, because refreshView branches on buyType and balance, and
		// the listeners need the views found by findViews.
		readIntent();
		findViews();
		refreshView();
		initPayHelper();
		bindListeners();
	}

}
