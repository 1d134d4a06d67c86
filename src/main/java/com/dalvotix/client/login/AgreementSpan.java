/*
 * A clickable span that, when tapped, shows a no-network toast if the check fails, and otherwise
 * opens RegRuleActivity with the stored url and title in the DES_URL and DES_TITLE extras.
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

public class AgreementSpan extends ClickableSpan {
	String url, title;
	public AgreementSpan(String url, String title) {
		this.url = url;
		this.title = title;
	}
	@Override
	public void onClick(View widget) {
		 if (!ToolUtils.checkNetwork(widget.getContext())) {
			 ToolUtils.showToast(widget.getContext(), widget.getContext().getString(R.string.err_no_net));
		 } else { 
			 Intent intent = new Intent(widget.getContext(), RegRuleActivity.class); 
			 intent.putExtra("DES_URL", url);
			 intent.putExtra("DES_TITLE", title);
			 widget.getContext().startActivity(intent);
		 }
	}
	@Override
	public CharacterStyle getUnderlying() {
		KGLog.d("lc", "getUnderlying");
		return super.getUnderlying();
	}
	@Override
	public void updateDrawState(TextPaint ds) {
		// Super is not called, so the span only loses its underline and does not take the link
		// color that ClickableSpan would otherwise apply.
		ds.setUnderlineText(false);//去掉下划线
	}
}
