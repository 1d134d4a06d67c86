/*
 * A lyric view with fixed played and unplayed colours, original-language mode, no fading and no
 * long click, plus an adjustable offset added to every sync time. bindSeekView attaches a seek
 * panel: sliding the lyrics shows the panel with the time under the finger as mm:ss. Tapping its
 * image sends that position to the ChangeListener and hides the panel, while an automatic rollback
 * or scroll timeout also hides it. Its touch handling stops ancestors from intercepting, so
 * dragging the lyrics is not taken over by an enclosing drag layout.
 */
package com.dalvotix.client.drama.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.framework.lyric.loader.language.Language;
import com.zaltatro.framework.lyric2.BaseLyricView;
import com.dalvotix.client.R;
import com.dalvotix.client.play.widget.BaseNewLyricView;

public class DramaLyricView extends BaseNewLyricView {

    private final String TAG = "DramaLyricView";

    /**
     * Offset added to each time passed to syncLyricDelayed; the default 0 shifts nothing.
     */
    private long delay = 0;

    private View dragView;
    private TextView seekText;
    private ImageView seekImg;

    /**
     * Last position reported while sliding; stays -1 until the first slide move, and that is what
     * onSeek receives if the image is tapped first.
     */
    private long seekPos = -1;


    public DramaLyricView(Context context) {
        super(context);
        initLyricStyle();
    }

    public DramaLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLyricStyle();
    }

    public DramaLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLyricStyle();
    }

    public void syncLyricDelayed(long timeDelta) {
        // With timeDelta 10000 and delay 500 the lyrics sync to 10500.
        super.syncLyric2(timeDelta + delay);
    }

    public interface ChangeListener {
        void onSeek(int progress);
    }

    private DramaLyricView.ChangeListener changeListener;

    public void setChangeListener(DramaLyricView.ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    private void initLyricStyle() {
        setPlayedColor(getResources().getColor(
                R.color.b_color_c8));
        setNotPlayColor(getResources().getColor(
                R.color.b_color_c37));
        setDefaultMsgColor(getResources().getColor(
                R.color.b_color_c37));
        setLanguage(Language.Origin); //音乐剧默认使用原文模式
        setFadeMode(false);
        setLongClickable(false);
    }

    /**
     * A null panel leaves everything unbound; a non-null one must contain both seek ids, since the
     * image gets its click listener straight away.
     */
    public void bindSeekView(View panelView){
        if(panelView != null){
            dragView = panelView;
            seekText = (TextView)panelView.findViewById(R.id.seek_current);
            seekImg = (ImageView)panelView.findViewById(R.id.seek_start);
            seekImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The panel is hidden only when a listener is set, so without one a tap leaves
                    // it showing.
                    if(changeListener != null){
                        changeListener.onSeek((int)seekPos);
                        dragView.setVisibility(View.GONE);
                    }
                }
            });

            setSlidingListener(new BaseLyricView.OnNewLyricSlidingListener() {
                @Override
                public void onSlidingStart() {
                    if(dragView != null){
                        // UI changes are posted to this view's message queue and run there, not
                        // inside the sliding callback.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                dragView.setAlpha(1.0f);
                                dragView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
                @Override
                public void onSlidingStop(long pos) {
                }
                @Override
                public void onSlidingMove(long pos) {
                    if(dragView != null){
                        // Stored at once so a later tap sends the newest position; the posted
                        // runnable reads the field when it runs, so several quick moves can show
                        // only the latest one.
                        seekPos = pos;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // Milliseconds become zero-padded minutes and seconds: 125000 ms
                                // gives 125 s, shown as "02:05".
                                String value = String.format("%02d:%02d",seekPos/1000L/60,(seekPos/1000)%60);
                                seekText.setText(value);
                            }
                        });

                    }
                }
                @Override
                public void onAutoRollBack() {
                    if(dragView != null){
                        post(new Runnable() {
                            @Override
                            public void run() {
                                dragView.setVisibility(View.GONE);
                            }
                        });
                    }
                }

                @Override
                public void onClickSeekToListener(BaseLyricView.OnClickSeekToListener listener) {}

                @Override
                public void scrollTimeOut() {
                    if(dragView != null){
                        post(new Runnable() {
                            @Override
                            public void run() {
                                dragView.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        ViewParent parent = this.getParent();
        if (parent != null) {
            // Called on every event, so ancestors stop intercepting for the rest of the gesture
            // and the lyrics keep the whole drag.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        this.requestFocus();
        boolean result = super.onTouchEvent(ev);
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Exceptions from the base layout are printed and swallowed rather than crashing the view
        // tree.
        try {
            super.onLayout(changed, l, t, r, b);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
