/*
 * A dialog with share, buy and cancel buttons. setupViews inflates the layout, points all three
 * buttons' clicks at this dialog, and uses mode to choose which of share and buy are visible. Any
 * click dismisses the dialog first and then reports the choice to listener, passing ticketId when
 * buy is chosen.
 */
package com.dalvotix.client.live.core.view;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvotix.client.R;

public class BuyTicketDialog extends Dialog implements
		android.view.View.OnClickListener {

	private int mode;
	private int ticketId;
	TextView tipsView;
	Button shareButton;
	Button buyButton;
	Button cancelButton;

	BuyTicketListener listener;

	public BuyTicketDialog(Context context, AttributeSet attrs) {
		super(context);
		setupViews();
	}

	private void setupViews() {
		setContentView(R.layout.dialog_bug_tipkets);
		tipsView = (TextView) findViewById(R.id.tips);
		cancelButton = (Button) findViewById(R.id.dailog_cancle);
		shareButton = (Button) findViewById(R.id.share_act);
		buyButton = (Button) findViewById(R.id.buy_ticket);
		cancelButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		buyButton.setOnClickListener(this);
		// Mode 0 shows share only, 1 shows buy only and 3 shows both; any other value leaves the
		// visibility set in the layout.
		switch (mode) {
		case 0:
			shareButton.setVisibility(View.VISIBLE);
			buyButton.setVisibility(View.GONE);
			break;
		case 1:
			shareButton.setVisibility(View.GONE);
			buyButton.setVisibility(View.VISIBLE);
			break;
		case 3:
			shareButton.setVisibility(View.VISIBLE);
			buyButton.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Dismiss runs before the switch, so the dialog is already closing when the listener is
		// called.
		dismiss();
		switch (v.getId()) {
		case R.id.share_act:
			listener.onShare();
			break;
		case R.id.dailog_cancle:
			listener.onCancel();
			break;
		case R.id.buy_ticket:
			listener.onBuy(ticketId);
			break;
		}

	}

	public static interface BuyTicketListener {
		public void onBuy(int ticketId);

		public void onShare();

		public void onCancel();
	}
}
