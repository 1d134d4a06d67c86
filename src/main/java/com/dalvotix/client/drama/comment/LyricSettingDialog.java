/*
 * Bottom-anchored dialog that tunes lyric timing and lyric text size for the playing song, and
 * switches automatic lyrics on or off. The delay buttons shift the offset by 500 ms through the
 * player's lyric manager. They then read the result back from the lyric view and post a toast
 * through the handler. The seek bar resizes the lyric view and the companion text while dragging,
 * and saves the size to preferences only when dragging stops. On dismiss the view's final delay is
 * written to the lyric cache under the song's hash, so setSong must be called before the dialog
 * closes.
 */
package com.dalvotix.client.drama.comment;

import android.app.Activity;
import android.app.Dialog;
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
import com.dalvotix.client.drama.widget.DramaLyricView;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.play.statistics.PlayPageStatistics;
import com.dalvotix.client.play.ui.PlayerActivity;
import com.dalvotix.client.play.ui.controls.PlayerNetworkDialog;
import com.dalvotix.client.setting.HelpActivity;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.PlayTextLayout;

public class LyricSettingDialog extends Dialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    DramaLyricView lyricView;
    private TextView textView;
    Activity activity;
    Song song;
    ViewGroup addButton;
    ViewGroup reduceButton;
    ViewGroup makeButton;
    ViewGroup resetButton;
    public PlayTextLayout textLayout;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Base lyric text size. The seek bar covers 0 to twice this value, so the base sits at the
     * midpoint.
     */
    int baseSize = 16;
    /**
     * Suffix added to the text-size preference key, so each caller context keeps its own saved
     * size.
     */
    private String lyricKey = "";
    private boolean autoLyric = false;
    private ImageView toggleView;

    public LyricSettingDialog(Activity activity, DramaLyricView lyricView, TextView textView) {
        super(activity, R.style.dialog_play_feature);
        this.lyricView = lyricView;
        this.activity = activity;
        this.textView = textView;
    }

    public void setLyricConfig(String key, int baseSize) {
        this.baseSize = baseSize;
        this.lyricKey = key;
    }

    public void setSong(Song song) {
        this.song = song;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyric_setting_dialog);
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        win.setGravity(Gravity.BOTTOM);
        // Full screen width from ToolUtils plus wrap-content height makes the dialog a bottom
        // sheet.
        lp.width = ToolUtils.getWidth(getContext());
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        initViews();
    }

    private void initViews() {
        addButton = (ViewGroup) findViewById(R.id.lyricAdd);
        reduceButton = (ViewGroup) findViewById(R.id.lyricReduce);
        makeButton = (ViewGroup) findViewById(R.id.lyricMake);
        resetButton = (ViewGroup) findViewById(R.id.lyricReset);
        toggleView = (ImageView) findViewById(R.id.LyricToggle);
        addButton.setOnClickListener(this);
        reduceButton.setOnClickListener(this);
        makeButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        // Registered on super because setOnDismissListener is overridden below to only store the
        // caller's listener; this keeps the delay save running and calls the caller's listener
        // first.
        super.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) dismissListener.onDismiss(dialog);
                // Prefers the cached copy of the song, looked up by type and id as a string, and
                // falls back to the in-memory song when none is cached; that song's hash keys the
                // saved delay.
                Song song = SongCache.getSong(getContext(), LyricSettingDialog.this.song.getType(), LyricSettingDialog.this.song.getId()+"");
                song = song == null ? LyricSettingDialog.this.song : song;
                LyricCache.updateDelay(getContext(), lyricView.getDelay(), song.getHash());
            }
        });
        textLayout = (PlayTextLayout) findViewById(R.id.textLayout);
        // Progress is the stored size scaled by max / (baseSize*2). With max 40 and baseSize 16
        // the factor is 1.25, so a saved size of 16 starts at progress 20, the middle.
        textLayout.setMax(40);
        textLayout.setProgress(ToolUtils.getPrefValue("LoginPref", getContext(),
                TextSizeDialog.lyricTextSizeKey + lyricKey, baseSize) * (textLayout.getMax()/ (float)(baseSize*2)));
        textLayout.setOnSeekBarChangeListener(this);

        // Toggles automatic lyric display and stores the choice
        toggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoLyric) {
                    toggleView.setSelected(false);
                    autoLyric = false;
                } else {
                    toggleView.setSelected(true);
                    autoLyric = true;
                }
                AppPreference.getInstance().putBoolean("autoLyric",autoLyric);
            }
        });
        // The toggle's first state comes from PlayerNetworkDialog, while each tap writes straight
        // to AppPreference under "autoLyric".
        autoLyric = PlayerNetworkDialog.isAutoLyricEnabled(getContext());
        toggleView.setSelected(autoLyric);
    }

    /**
     * A default-constructed Handler, bound to the looper of the thread that creates the dialog.
     * showMessage posts what=1 with the text, so the toast appears on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                ToolUtils.showToast(getContext(), (CharSequence) msg.obj);
            }
        }
    };
    private void showMessage(String msgText) {
        Message msg = handler.obtainMessage(1, msgText);
        handler.sendMessage(msg);
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    private void showDelay() {
        // Positive and negative offsets take separate branches; the negative one passes the
        // absolute value, so formatDelay always receives a non-negative number.
        if (lyricView.getDelay() > 0) {
            showMessage(String.format(
                    "", formatDelay(lyricView.getDelay())));
        } else {
            showMessage(String.format(
                    "", formatDelay(Math.abs(lyricView.getDelay()))));
        }
    }

    /**
     * Returns whole seconds plus ".5" only when the remainder is exactly 500 ms. 1500 gives "1.5"
     * and 2000 gives "2.0"; 1200 gives "1.0" because other remainders are dropped.
     */
    private String formatDelay(long delay) {
        if (delay % 1000 == 500) {
            return String.valueOf(delay / 1000) + ".5";
        } else {
            return String.valueOf(delay / 1000) + ".0";
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lyricAdd :
                // The new offset is the view's current delay plus 500, sent through applyDelay.
                // The zero check afterwards reads whatever delay the view now holds.
                applyDelay(lyricView.getDelay()+500);
                if (lyricView.getDelay() == 0) {
                    ToolUtils.showToast(getContext(), "");
                    showMessage("");
                } else {
                    showDelay();
                }
                //***********统计
                PlayPageStatistics.reportProductList(getContext());
                break;
            case R.id.lyricMake :
                Intent intent = new Intent(getContext(), HelpActivity.class);
                intent.putExtra("TYPE", 4);
                // Opens the help page on lyric creation in HelpActivity, then closes the dialog.
                intent.putExtra("URL", "https://help.example/topic/help/article.html?tag=lrc");
                getContext().startActivity(intent);
                //***********统计
                PlayPageStatistics.reportMoveListProductList(getContext());
                dismiss();
                break;
            case R.id.lyricReduce :
                applyDelay(lyricView.getDelay()-500);
                if (lyricView.getDelay() == 0) {
                    showMessage("");
                } else {
                    showDelay();
                }
                //***********统计
                PlayPageStatistics.reportSlowdown(getContext());
                break;
            case R.id.lyricReset :
                // Reset clears the delay both in the view and in the lyric manager.
                lyricView.setDelay(0);
                applyDelay(0);
                showMessage("");
                break;
            default : break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0 or 1 counts as 1 and is then scaled by baseSize*2/max. With max 40 and
        // baseSize 16, progress 20 gives 16 and progress 0 gives 0.8.
        float textSize = (seekBar.getProgress() <= 1 ? 1 : seekBar.getProgress()) * (baseSize * 2f / seekBar.getMax());
        float radio = seekBar.getProgress()*1.0f/seekBar.getMax();
        int szie= seekBar.getMax()/2;
        textSize = textSize <= 0 ? 1 : textSize;
        if (lyricView != null) {
            // The computed size is in dp and is converted to pixels before it reaches the lyric
            // view, which is then refreshed and laid out again.
            float textSizeDip = ToolUtils.dip2px(getContext(), textSize);
            lyricView.setTextSize(textSizeDip);
            lyricView.refresh();
            lyricView.requestLayout();
        }
        KGLog.d(textSize+"");
        if (textView != null) {
            // The companion text is drawn 1.5 dp smaller than the lyrics, given in pixels.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ToolUtils.dip2px(getContext(), (float) (textSize-1.5)));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Uses the same mapping as onProgressChanged but truncates to int. Progress 21 gives 16.8,
        // stored as 16; progress 1 gives 0.8, truncated to 0 and raised to 1 on the next line.
        int textSize = (int) ((seekBar.getProgress() <= 1 ? 1 : seekBar.getProgress()) * (baseSize * 2f / seekBar.getMax()));
        textSize = textSize <= 0 ? 1 : textSize;
        ToolUtils.writePrefValue("LoginPref", getContext(),
                TextSizeDialog.lyricTextSizeKey + lyricKey, textSize);
    }

    /**
     * Only a PlayerActivity host has a lyric manager; under any other activity the call does
     * nothing.
     */
    private void applyDelay(long delay) {
        if (activity instanceof PlayerActivity) {
            ((PlayerActivity) activity).getLyricManager().setDelay2(delay);
        }
    }
}
