/*
 * Decodes an audio file from external storage in handleBackgroundMessage and gives the result to a
 * WaveformView in handleUiMessage; both steps use message 515. A draggable start marker then picks
 * a playback position. markerPosition is a pixel coordinate that includes the waveform's startX.
 * Touch moves and left/right nudges change it, and clampToRange or an explicit cap keeps it within
 * startX to startX + mMaxPos. updateStartMarker turns it into milliseconds, moves the marker view
 * and shows an mm:ss label.
 */
package com.dalvotix.client.arranger.ui;

import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.framework.component.base.BaseWorkerFragmentActivity;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.arranger.widget.MarkerView;
import com.dalvotix.client.arranger.widget.WaveformView;
import com.dalvotix.client.audio.SoundFile;

import java.io.File;

public class WaveDecodeActivity extends BaseWorkerFragmentActivity implements MarkerView.MarkerListener, WaveformView.WaveformListener {

    private SoundFile soundFile;
    private int mWidth;
    private float density;
    private WaveformView waveformView;
    public MarkerView mStartMarker;
    private TextView tStartPos;
    private int playStartMsec;
    private int mOffset;
    private float mTouchStart;
    /**
     * Pixel width reported by the waveform after decoding; it stays 0 until then, so clamping
     * squeezes the marker range down to startX alone.
     */
    private int mMaxPos;
    /**
     * markerPosition as it was at touch-down, so each move is measured from where the drag began
     * and errors do not build up.
     */
    private int startOffsetAtDown;
    /**
     * Starts at 15 pixels before any touch or nudge has moved it.
     */
    private int markerPosition = 15;
    private int waveformWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wave_decode);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        mWidth = metrics.widthPixels;
        mStartMarker = (MarkerView) findViewById(R.id.startmarker);
        waveformView = (WaveformView) findViewById(R.id.waveformView);
        tStartPos = (TextView) findViewById(R.id.mTextView_start);
        waveformView.setListener(this);
        mStartMarker.setListener(this);
        sendEmptyBackgroundMessage(515);
        // Read once, before decoding finishes; updateStartMarker subtracts it when turning
        // markerPosition into a layout margin.
        mOffset = waveformView.getOffset();
    }

    @Override
    protected void handleBackgroundMessage(Message msg) {
        switch (msg.what) {
            case 515:
                try {
                    //解析本地文件
                    String path = Environment.getExternalStorageDirectory() + File.separator + "5sing" + File.separator + "test.mp3";
                    File file = new File(path);
                    soundFile = SoundFile.create(file.getAbsolutePath(), null);
                    // A null result or zero frames both count as a failed decode, and the failure
                    // is only logged.
                    if (soundFile == null || soundFile.getNumFrames() <= 0) {
                        String[] components = file.getName().toLowerCase().split("\\.");
                        // A file name with no dot splits into fewer than two parts, and that case
                        // is logged as an unsupported format.
                        if (components.length < 2) {
                            KGLog.d(getClass().getName(), "对不起,该文件格式不支持,请重新选择");
                        } else if (soundFile == null || soundFile.getNumFrames() <= 0) {
                            KGLog.d(getClass().getName(), "对不起,不能解析音频频谱，请重新选择");
                        } else {
                            KGLog.d(getClass().getName(), "对不起,暂不支持" + components[components.length - 1] + "格式,请重新选择");
                        }
                    } else {
                        // Only a successful decode moves on to the UI step, so soundFile is
                        // non-null there.
                        sendEmptyUiMessage(515);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
            case 515:
                waveformView.setmWidth(mWidth);
                waveformView.setSoundFile(soundFile);
                waveformView.setDensity(density);
                // Read after the sound file, width and density are set, so it matches the loaded
                // audio.
                mMaxPos = waveformView.getMaxPixels();
                break;
        }
    }


    private synchronized void updateStartMarker() {
        // Subtracting startX gives the offset into the waveform itself before converting pixels to
        // time.
        playStartMsec = waveformView.pixelToTime(markerPosition - waveformView.startX);
        // Centres the marker on the position. For example, markerPosition 115, mOffset 0 and
        // marker width 30 give leftMargin 100.
        int pos = markerPosition - mOffset - mStartMarker.getWidth() / 2;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mStartMarker.getLayoutParams();
        params.leftMargin = pos;
        mStartMarker.setLayoutParams(params);
        tStartPos.setVisibility(View.VISIBLE);
        // Whole seconds are split into minutes and seconds. For example, 75300 ms is 75 s, which
        // shows as "01:15".
        tStartPos.setText(String.format("%02d:%02d", (playStartMsec / 1000) / 60, (playStartMsec / 1000) % 60));
        KGLog.d(getClass().getName(), "playStartMsec:" + playStartMsec);
    }

    @Override
    public void waveformTouchStart(float x) {
        mTouchStart = x;
    }

    @Override
    public void waveformTouchMove(float x) {

    }

    @Override
    public void waveformTouchEnd() {

    }

    public void waveformFling(float vx) {

    }

    @Override
    public void waveformDraw() {
        // Records the width the view measured each time it draws.
        waveformWidth = waveformView.getMeasuredWidth();
    }

    @Override
    public void markerTouchStart(MarkerView marker, float x) {
        startOffsetAtDown = markerPosition;
        mTouchStart = x;
    }

    /**
     * Pins a position into startX to startX + mMaxPos. For example, with startX 10 and mMaxPos
     * 500, 5 becomes 10 and 600 becomes 510.
     */
    private int clampToRange(int startOffsetAtDown) {
        if (startOffsetAtDown < waveformView.startX) {
            startOffsetAtDown = waveformView.startX;
        } else if (startOffsetAtDown > mMaxPos + waveformView.startX) {
            startOffsetAtDown = mMaxPos + waveformView.startX;
        }
        return startOffsetAtDown;
    }

    @Override
    public void markerTouchMove(MarkerView marker, float x) {
        // Touch x is raised to at least startX before the drag distance is worked out.
        if (x < waveformView.startX) {
            x = waveformView.startX;
        }
        float delta = x - mTouchStart;
        if (markerPosition + delta < waveformView.startX) {
        }
        // New position is the touch-down position plus the drag distance. For example, down at 100
        // with mTouchStart 50 and x 80 gives delta 30, then 130 after clamping.
        markerPosition = clampToRange((int) (startOffsetAtDown + delta));
        updateStartMarker();
    }

    @Override
    public void markerTouchEnd(MarkerView marker) {
        // The label is shown during moves by updateStartMarker and hidden again when the touch is
        // released.
        tStartPos.setVisibility(View.INVISIBLE);
    }

    @Override
    public void markerFocus(MarkerView marker) {

    }

    @Override
    public void markerLeft(MarkerView marker, int leftOffset) {
        // A left nudge subtracts the offset and clamps both ends.
        markerPosition = clampToRange(markerPosition - leftOffset);
        updateStartMarker();

    }

    @Override
    public void markerRight(MarkerView marker, int rightOffset) {
        markerPosition += rightOffset;
        // A right nudge is capped at the waveform's right edge, startX + mMaxPos.
        if (markerPosition > mMaxPos + waveformView.startX) {
            markerPosition = mMaxPos + waveformView.startX;
        }
        updateStartMarker();
    }

    @Override
    public void markerEnter(MarkerView marker) {

    }

    @Override
    public void markerKeyUp() {

    }

    @Override
    public void markerDraw() {

    }
}
