/*
 * A link span that opens a policy page when tapped, either in the system browser or in
 * ProtocolActivity with the URL and title passed as extras, and draws without an underline.
 */
package com.dalvotix.client.splash;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.util.ToolUtils;

public class ProtocolSpan extends ClickableSpan {

    String url;
    boolean inWeb;
    String title;

    public ProtocolSpan(String url, String title,boolean inWeb) {
        this.url = url;
        this.title = title;
        this.inWeb = inWeb;
    }

    @Override
    public void onClick(final View widget) {
        // When inWeb is true the URL goes to ToolUtils.startSysWeb; otherwise ProtocolActivity is
        // started with DES_URL and DES_TITLE extras.
        if(inWeb) {
            ToolUtils.startSysWeb(widget.getContext(), url);
        }else {
            Intent intent = new Intent(widget.getContext(), ProtocolActivity.class);
            intent.putExtra("DES_URL", url);
            intent.putExtra("DES_TITLE", title);
            widget.getContext().startActivity(intent);
            // The widget is disabled for 500 ms after starting the activity so a quick second tap
            // cannot launch a second copy.
            widget.setEnabled(false);
            widget.postDelayed(new Runnable() {
                @Override
                public void run() {
                    widget.setEnabled(true);
                }
            }, 500);
        }
    }

    @Override
    public CharacterStyle getUnderlying() {
        KGLog.d("dev","getUnderlying");
        return super.getUnderlying();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
