/*
 * Bottom sheet for the player's lyric view. Buttons shift the lyric timing offset in 500 ms steps
 * or reset it, a seek bar scales the lyric text size, a checkbox stores the automatic-lyric
 * setting, and one button opens a help page. Changes go straight to the SingSlideLyricView and
 * delay label handed to the constructor. Text size is saved to preferences when a drag ends, and
 * the delay is written to LyricCache when the dialog is dismissed. setSong must be called before
 * dismissal, because the dismiss handler reads the song's type, id and hash.
 */
package com.dalvotix.client.play.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.app.AppPreferences;
import com.dalvotix.client.database.LyricCache;
import com.dalvotix.client.database.SongCache;
import com.dalvotix.client.dialog.TextSizeDialog;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.play.stats.PlayStats;
import com.dalvotix.client.play.widget.SingSlideLyricView;
import com.dalvotix.client.setting.HelpActivity;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.PlayTextLayout;

public class LyricSettingDialog extends Dialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    ViewGroup lyricAddButton;
    ViewGroup lyricReduceButton;
    ViewGroup lyricMakeButton;
    ViewGroup lyricResetButton;
    private CheckBox autoLyricToggle;
    private TextView delayLabel;
    SingSlideLyricView lyricView;
    /**
     * Text size in dp at the seek bar's midpoint. The bar spans 0 to twice this value.
     */
    int baseSize = 16;
    Song song;

    public PlayTextLayout textLayout;
    private DialogInterface.OnDismissListener dismissListener;

    public LyricSettingDialog(Context context, SingSlideLyricView lyricView, TextView delayLabel) {
        super(context, R.style.dialog_play_feature);
        this.lyricView = lyricView;
        this.delayLabel = delayLabel;
    }

    public void setSong(Song song) {
        this.song = song;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyric_setting_dialog);
        Window window = getWindow();
        WindowManager.LayoutParams winlp = window.getAttributes();
        window.setGravity(android.view.Gravity.BOTTOM);

        winlp.width = ToolUtils.getWidth(getContext());
        winlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        window.setAttributes(winlp);

        setCancelable(true);

        setCanceledOnTouchOutside(true);

        findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        bindViews();
    }


    private void bindViews() {
        lyricAddButton = (ViewGroup) findViewById(R.id.lyricAdd);
        lyricReduceButton = (ViewGroup) findViewById(R.id.lyricReduce);
        lyricMakeButton = (ViewGroup) findViewById(R.id.lyricMake);
        lyricResetButton = (ViewGroup) findViewById(R.id.lyricReset);
        autoLyricToggle = (CheckBox) findViewById(R.id.LyricToggle);
        //设置监听
        lyricAddButton.setOnClickListener(this);
        lyricReduceButton.setOnClickListener(this);
        lyricMakeButton.setOnClickListener(this);
        lyricResetButton.setOnClickListener(this);

        // Registers through super because this class's setOnDismissListener override only stores
        // the outside listener. That listener runs first, then the current delay is saved, so
        // outside callers can't replace the save.
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }
                // Looks the song up in SongCache by type and id. The cached hash is used when an
                // entry exists, otherwise the dialog's own song hash.
                Song song = SongCache.getSong(getContext(), LyricSettingDialog.this.song.getType(), LyricSettingDialog.this.song.getId() + "");
                LyricCache.updateDelay(getContext(), lyricView.getDelay(), song != null ? song.getHash() : LyricSettingDialog.this.song.getHash());
            }
        });

        textLayout = (PlayTextLayout) findViewById(R.id.textLayout);
        // A max of 40 over a 0 to 32 dp range makes each step 0.8 dp. The next line maps the saved
        // size back to progress, so a saved 16 gives 16 * 40 / 32 = 20, the midpoint.
        textLayout.setMax(40);
        //初始化进度
        textLayout.setProgress((float) ToolUtils.getPrefValue("LoginPref", getContext(), TextSizeDialog.lyricTextSizeKey, baseSize) * ((float) textLayout.getMax() / (baseSize * 2)));
        textLayout.setOnSeekBarChangeListener(this);

        autoLyricToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Writes the same "autoLyric" key that PlayerNetworkDialog.isAutoLyricEnabled
                // reads.
                AppPreferences.getInstance().putBoolean("autoLyric", b);
            }
        });
        autoLyricToggle.setChecked(PlayerNetworkDialog.isAutoLyricEnabled(getContext()));
    }

    /**
     * 消息提示Handler
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 1 is handled, and its obj is shown as a toast.
            switch (msg.what) {
                case 1://提示内容
                    ToolUtils.showToast(getContext(), (CharSequence) msg.obj);
                    break;

            }
        }
    };

    private void showMessage(String message) {
        // Queued on the looper of the thread that built the dialog, so the toast appears on a
        // later pass of that loop rather than inside the click.
        Message msg = messageHandler.obtainMessage(1, message);
        messageHandler.sendMessage(msg);
    }

    @Override
    public void setOnDismissListener(@Nullable OnDismissListener listener) {
        // Only stores the listener. The dismiss handler set in bindViews calls it and then saves
        // the delay.
        dismissListener = listener;
    }

    /**
     * The negative branch passes the absolute value, so formatDelay always gets a non-negative
     * number.
     */
    private void updateDelayText(){
        if (lyricView.getDelay() > 0) {
            showMessage(String.format("", formatDelay(lyricView.getDelay())));
        } else {
            showMessage(String.format("", formatDelay(Math.abs(lyricView.getDelay()))));
        }
    }

    /**
     * Renders milliseconds as seconds with one decimal for multiples of 500: 1500 gives "1.5" and
     * 2000 gives "2.0". Any other remainder also ends in ".0".
     */
    private String formatDelay(long delay){
        if(delay % 1000 == 500) {
            return String.valueOf(delay / 1000) + String.valueOf(".5");
        }else{
            return String.valueOf(delay / 1000) + String.valueOf(".0");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lyricAdd:
                // Each tap shifts the delay by 500 ms. Reaching exactly zero gets its own message
                // instead of the formatted delay.
                lyricView.setDelay(lyricView.getDelay() + 500);

                if (lyricView.getDelay() == 0) {
                    ToolUtils.showToast(getContext(), "");
                    showMessage("");
                } else {
                    updateDelayText();
                }
                PlayStats.onLyricDelayAdd(getContext());
                break;
            case R.id.lyricMake://制作歌词
                Intent intent = new Intent(getContext(), HelpActivity.class);
                intent.putExtra("TYPE", 4);
                intent.putExtra("URL", "http://app.example/topic/help/article.html?tag=lrc");
                getContext().startActivity(intent);
                PlayStats.onLyricMakeClick(getContext());
                // Closing after the launch also runs the dismiss handler, which saves the current
                // delay.
                dismiss();
                break;
            case R.id.lyricReduce:
                lyricView.setDelay(lyricView.getDelay() - 500);
                if (lyricView.getDelay() == 0) {
                    showMessage("");
                } else {
                    updateDelayText();
                }
                PlayStats.onLyricDelayReduce(getContext());
                break;
            case R.id.lyricReset:
                // Takes effect on the lyric view at once and is saved when the dialog is
                // dismissed.
                lyricView.setDelay(0);
                showMessage("");
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Progress is clamped to at least 1, then scaled by 2 * baseSize / max. Progress 20 gives
        // 20 * 32 / 40 = 16 dp, and progress 0 gives 0.8 dp.
        float  textSize = (seekBar.getProgress() > 1 ? seekBar.getProgress() : 1 )
                * ((float) (baseSize * 2) / seekBar.getMax());
        if(seekBar.getProgress() - seekBar.getMax()/2 < 0){

        }
        if(textSize <= 0){
            textSize = 1;
        }
        if(lyricView != null){
            // The lyric view takes pixels, so the dp size is converted first.
            lyricView.setTextSize(ToolUtils.dip2px(getContext(), textSize));
            lyricView.postInvalidate();
        }
        KGLog.d(textSize + "");
        if(delayLabel != null){
            // The delay label follows at 1.5 dp smaller than the lyrics, so 16 dp lyrics give a
            // 14.5 dp label.
            delayLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ToolUtils.dip2px(getContext(), (float) (textSize - 1.5)));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Same mapping as onProgressChanged, but cut to an int before saving. Progress 21 shows at
        // 16.8 dp yet is stored as 16.
        int textSize = (int) ((seekBar.getProgress() > 1 ? seekBar.getProgress() : 1 )
                * ((float) (baseSize * 2) / seekBar.getMax()));
        textSize = textSize <= 0? 1 : textSize;
        ToolUtils.writePrefValue("LoginPref", getContext(), TextSizeDialog.lyricTextSizeKey, textSize);
    }
}
