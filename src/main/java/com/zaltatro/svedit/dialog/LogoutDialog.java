/*
 * Shows a two-button dialog with a settable title and exit-button text; the builder-style setters
 * return the dialog so calls can be chained. Views are bound in the constructor, so the setters
 * work right after construction. Either button runs its listener, if one is set, and then
 * dismisses the dialog.
 */
package com.zaltatro.svedit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.svedit.R;

/**
 * 退出登录
 */
public class LogoutDialog extends Dialog implements View.OnClickListener{

	private TextView titleView;
	private TextView cancelButton;
	private TextView exitButton;
	private ScrollView scrollView;
	private Context context;
	private CancelListener cancelListener;
	private ConfirmListener confirmListener;
	
	public LogoutDialog(Context context) {
		super(context, R.style.dialogStyle);
		this.context = context;
		initViews();
	}
	
	public LogoutDialog setConfirmListener(ConfirmListener confirmListener){
		this.confirmListener = confirmListener;
		return this;
	}
	
	public LogoutDialog setTitleText(String content){
		titleView.setText(content);
		return this;
	}
	
	public LogoutDialog setExitText(String content){
		exitButton.setText(content);
		return this;
	}
	
	private void initViews(){
		setContentView(R.layout.dialog_logout);
		cancelButton = (TextView) findViewById(R.id.bt_logout_dailog_cancle);
		exitButton = (TextView) findViewById(R.id.bt_logout_dailog_exit);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		cancelButton.setOnClickListener(this);
		exitButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.tv_logoutdialog_title);
		// Touches outside the dialog do not close it; the back key is not blocked here and cancels
		// the dialog without calling either listener.
		setCanceledOnTouchOutside(false);
		titleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// Removes itself on the first layout pass, so it runs only once.
				titleView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}
	
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(id == R.id.bt_logout_dailog_cancle){
			if(cancelListener != null){
				cancelListener.onCancel();
			}
		}else if(id == R.id.bt_logout_dailog_exit){
			if(confirmListener != null){
				confirmListener.onConfirm();
			}
		}
		// Runs after either button, even when no listener is set.
		dismiss();
	}
	
	
	public interface CancelListener{
		public void onCancel();
	}
	
	public interface ConfirmListener{
		public void onConfirm();
	}

}
