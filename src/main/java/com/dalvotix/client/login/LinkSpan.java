/*
 * A clickable text span that, when tapped with a network available, opens RegRuleActivity with
 * this span's url and title as extras; without a network it shows a no-network toast instead.
 */
package com.dalvotix.client.login;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;

public class LinkSpan extends ClickableSpan {
	String url="";
	String title;
	public LinkSpan(String url,String title) {
		this.url=url;
		this.title=title;
	}
	@Override
	public void onClick(final View v) {
		if(!ToolUtils.checkNetwork(v.getContext())){
			ToolUtils.showToast(v.getContext(), v.getContext().getString(R.string.err_no_net));
			return;
		}
		Intent it=new Intent(v.getContext(), RegRuleActivity.class);
		it.putExtra("DES_URL", url);
		it.putExtra("DES_TITLE", title);
		v.getContext().startActivity(it);
		
		// Disabling the tapped view for 500 ms ignores repeated taps, so a quick double tap does
		// not start the activity twice.
		v.setEnabled(false);
		v.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				v.setEnabled(true);
			}
		}, 500);
	}
	
	@Override
	public CharacterStyle getUnderlying() {
		KGLog.d("lc", "getUnderlying");
		return super.getUnderlying();
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// Super is not called, so the link color ClickableSpan would apply is not set either; only
		// the underline is turned off.
		ds.setUnderlineText(false);
	}
}
