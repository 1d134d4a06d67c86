/*
 * Bottom-anchored settings panel for the lyric view. Its buttons shift the lyric delay by 500 ms
 * or reset it, a slider sets the lyric text size, a toggle stores the "autoLyric" preference, and
 * another button opens a help page. onCreate sizes the window and then bindViews wires every
 * control. The delay is saved only on dismiss, keyed by the song's hash, and the text size is
 * saved only when the slider is released. setSong must therefore be called before the dialog is
 * dismissed.
 */
package com.dalvotix.client.play.ui.controls;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.app.AppPreference;
import com.dalvotix.client.database.LyricCache;
import com.dalvotix.client.database.SongCache;
import com.dalvotix.client.dialog.TextSizeDialog;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.play.statistics.PlayPageStatistics;
import com.dalvotix.client.play.widget.SingSlideLyricView;
import com.dalvotix.client.setting.HelpActivity;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.PlayTextLayout;

public class LyricSettingDialog extends Dialog implements View.OnClickListener,SeekBar.OnSeekBarChangeListener{
    public PlayTextLayout textLayout;
    SingSlideLyricView lyricView;
    Song song;
    ViewGroup addButton;
    ViewGroup reduceButton;
    ViewGroup makeButton;
    ViewGroup resetButton;

    private TextView delayTextView;
    ;private ImageView toggleView;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Slider positions map onto text sizes from 0 to twice this value, which is 32.
     */
    int baseTextSize = 16;
    private boolean autoLyric = false;
    
    /**
     * Toasts are sent as what == 1 messages carrying a CharSequence, so showMessage can queue them
     * from any click path.
     */
    private Handler messageHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1){
                ToolUtils.showToast(getContext(), (CharSequence)msg.obj);
            }
        };
    };


    /**
     * Only the lyric view and delay label are kept here; the child views do not exist until
     * onCreate runs.
     */
    public LyricSettingDialog(Context context, SingSlideLyricView lyricView,TextView delayTextView) {
        super(context, R.style.dialog_play_feature);
        this.lyricView = lyricView;
        this.delayTextView = delayTextView;
    }

    /**
     * The dismiss handler reads this song's type, id and hash, so it must be set before the dialog
     * closes.
     */
    public void setSong(Song song) {
        this.song = song;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.lyric_setting_dialog);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        // Width is the value from ToolUtils.getWidth and height wraps the content, shown at the
        // bottom of the screen.
        lp.width = ToolUtils.getWidth(getContext());
        lp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();

            }
        });
        bindViews();
    }

    private void bindViews() {
        addButton = (ViewGroup) findViewById(R.id.lyricAdd);
        reduceButton = (ViewGroup) findViewById(R.id.lyricReduce);
        makeButton = (ViewGroup) findViewById(R.id.lyricMake);
        resetButton = (ViewGroup) findViewById(R.id.lyricReset);
        toggleView = (ImageView) findViewById(R.id.LyricToggle);
        addButton.setOnClickListener(this);
        reduceButton.setOnClickListener(this);
        makeButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        // The dialog calls super here because this class overrides setOnDismissListener to only
        // store the caller's listener. This internal listener runs the caller's listener first. It
        // then prefers the cached song matching type and id, falls back to the given song, and
        // saves the view's current delay under its hash.
        super.setOnDismissListener(new OnDismissListener() {
            
            @Override
            public void onDismiss(DialogInterface dialog) {
               if(dismissListener != null){
                   dismissListener.onDismiss(dialog);
               }
               Song songinfo=SongCache.getSong(getContext(), song.getType(), song.getId()+"");
               if(songinfo==null){
                   songinfo = song;
               }
               //保存延迟配置表中
               LyricCache.updateDelay(getContext(), lyricView.getDelay(), songinfo.getHash());
            }
        });
        textLayout = (PlayTextLayout) findViewById(R.id.textLayout);
        // With max 40 the scale is 40/32 = 1.25 progress units per text unit, so a stored size of
        // 16 puts the slider at 20.
        textLayout.setMax(40);
        float progress = textLayout.getMax();
        float percent = progress/(baseTextSize*2);
        float textSize = (float) ToolUtils.getPrefValue("LoginPref", getContext(), TextSizeDialog.lyricTextSizeKey, baseTextSize);
        textLayout.setProgress(percent * textSize);
        textLayout.setOnSeekBarChangeListener(this);
        toggleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(autoLyric){
                    toggleView.setSelected(false);
                    autoLyric = false;
                }else{
                    toggleView.setSelected(true);
                    autoLyric = true;
                }
                // The toggle is persisted at once under the same key that
                // PlayerNetworkDialog.isAutoLyricEnabled reads.
                AppPreference.getInstance().putBoolean("autoLyric", autoLyric);
                
            }
        });
        // The toggle's initial state comes from the stored preference, not from the field default.
        autoLyric = PlayerNetworkDialog.isAutoLyricEnabled(getContext());
        toggleView.setSelected(autoLyric);
    }
    
    /**
     * Queues the text through messageHandler rather than showing it directly.
     */
    private void showMessage(String msg){
        Message message = messageHandler.obtainMessage(1,msg);
        messageHandler.sendMessage(message);
    }

    /**
     * Stores the listener instead of installing it, so the internal dismiss handler stays in place
     * and forwards to it.
     */
    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * A positive delay is shown with "+"; any other delay is shown with "-" and its absolute
     * value. Callers handle zero before calling this.
     */
    private void showDelayToast() {
        if (this.lyricView.getDelay() > 0)
            showMessage(String.format("+%s秒", formatDelay(this.lyricView.getDelay())));
        else {
            showMessage(String.format("-%s秒", formatDelay(Math.abs(this.lyricView.getDelay()))));
        }
    }

    /**
     * Whole seconds come from integer division, and only a remainder of exactly 500 adds ".5". For
     * example, 1500 gives "1.5", 2000 gives "2.0", and 1250 gives "1.0".
     */
    private String formatDelay(long delay) {
        if (delay%1000 == 500){
            return String.valueOf(delay / 1000 ) + ".5";
        }else {
            return String.valueOf(delay / 1000 ) + ".0";
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.lyricAdd:
            // Each tap adds 500 ms. Going from -500 back to 0 shows the restore message instead of
            // a signed value.
            this.lyricView.setDelay(this.lyricView.getDelay()+500);
            if(this.lyricView.getDelay()==0){
                ToolUtils.showToast(getContext(),"");
                showMessage("还原啦");
            }else{
                showDelayToast();
            }
            PlayPageStatistics.reportProductList(getContext());
            break;
        case R.id.lyricReduce:
            this.lyricView.setDelay(this.lyricView.getDelay()-500);
            if(this.lyricView.getDelay()==0){
                showMessage("还原啦");
            }else{
                showDelayToast();
            }
            PlayPageStatistics.reportSlowdown(getContext());
            break;
        // Opens HelpActivity with TYPE 4 and a help URL, then closes this panel.
        case R.id.lyricMake:
            Intent intent2 = new Intent(getContext(), HelpActivity.class);
            intent2.putExtra("TYPE", 4);
            intent2.putExtra("URL", "https://app.example/topic/help/article.html?tag=lrc");
            getContext().startActivity(intent2);
            PlayPageStatistics.reportMoveListProductList(getContext());
            dismiss();
            break;
        case R.id.lyricReset:
            // Sets the delay straight to zero; it is saved when the dialog is dismissed.
            this.lyricView.setDelay(0);
            showMessage("还原啦");
            break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        float progresssize = seekBar.getProgress();
        progresssize = progresssize<=1 ? 1 :progresssize;
        float rangeSize = baseTextSize*2;
        float percent = rangeSize/seekBar.getMax();
        float textSize = progresssize * percent;
        int left = seekBar.getProgress();
        int right = seekBar.getMax()/2;
        if(textSize <= 0){
            textSize = 1;
        }
        if(lyricView!=null){
            lyricView.setTextSize(ToolUtils.dip2px(getContext(), textSize));
            lyricView.postInvalidate();
        }
        KGLog.d("字体大小："+textSize);
        if(delayTextView!=null){
            delayTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,ToolUtils.dip2px(getContext(), textSize-1.5f));
        }
        
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Uses the same mapping as onProgressChanged but truncates to an int before saving. For
        // example, progress 25 gives 20, and progress 1 gives 0.8, which truncates to 0 and is
        // raised to 1.
        float progresssize = seekBar.getProgress();
        progresssize = progresssize<=1 ? 1 :progresssize;
        float rangeSize = baseTextSize*2;
        float percent = rangeSize/seekBar.getMax();
        int textSize = (int) (progresssize * percent);
        textSize = textSize<=0?1:textSize;
        ToolUtils.writePrefValue("LoginPref", getContext(), TextSizeDialog.lyricTextSizeKey, textSize);
        
    }
    
}
