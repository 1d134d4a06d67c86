/*
 * Shows queued broadcast messages one at a time as a full-width banner. playNext takes the head of
 * the application-wide pending list under that list's lock, parses its data into a
 * SpeakerLiveEntity and passes it to show. show fills the text, wires the click handlers, makes
 * the view visible and schedules hide. The playing flag is the shared state: while it is true,
 * playNext re-polls every second instead of dequeuing, and hide clears it so the next poll can
 * proceed. All timing runs on one Handler, so the enter button can cancel pending work at once.
 */
package com.dalvotix.client.push.bighorn.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.push.entity.SpeakerLiveEntity;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 大喇叭消息展示控件
 */

public class BigHornView extends RelativeLayout {

    /**
     * True from show until hide; it gates playNext so only one message is on screen at a time.
     */
    private boolean playing = false;
    public static final String TAG = BigHornView.class.getName();

    /**
     * Created along with the view, so it posts to the looper of the thread that constructs it; it
     * holds both the auto-hide and the retry callbacks.
     */
    private Handler handler = new Handler();
    private View rootView;

    private TextView speakerLiveText;
    private ImageView enterButton;
    private RelativeLayout speakerLayout;

    public BigHornView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = LayoutInflater.from(context).inflate(R.layout.push_speaker_live_layout, this, true);
        bindViews(rootView);
    }

    private void bindViews(View view) {
        speakerLiveText = (TextView) view.findViewById(R.id.speaker_live_tv);
        enterButton = (ImageView) view.findViewById(R.id.speaker_live_enter);
        speakerLayout = (RelativeLayout) view.findViewById(R.id.speaker_layout);
    }

    public void playNext() {
        KGLog.d(TAG, "" + playing);
        // A message is still showing, so this polls again in one second rather than taking the
        // next entry now.
        if (playing) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playNext();
                }
            }, 1000);
        } else {
            if (MyApplication.getMyApplication().getBigHornManager() == null)
                return;
            ArrayList<JSONObject> list = MyApplication.getMyApplication().getBigHornManager().getPendingHorns();// 存放要播放的大喇叭数据
            // The list is shared with the manager, so the head is removed while holding its lock.
            synchronized (list) {
                if (list.size() > 0) {
                    JSONObject object = list.remove(0);
                    int actionId = object.optInt("actionId");
                    // Only these action ids are displayed; an entry with any other id is removed
                    // from the list without being shown.
                    switch (actionId) {
                        case 101:
                        case 102:
                        case 105:
                            JSONObject data = object.optJSONObject("data");
                            if (data != null) {
                                try {
                                    SpeakerLiveEntity p = GsonUtil.getInstall().fromJson(data.toString().trim(), SpeakerLiveEntity.class);
                                    if (p != null) {
                                        show(MyApplication.getMyApplication().getCurrentActivity(), actionId, p, data);
                                    } else {
                                        playing = false;
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                    }
                    // If the entry just taken was shown, playing is now true and this call falls
                    // into the one-second polling branch; if it was skipped, the next entry is
                    // tried at once.
                    if (list.size() > 0) {
                        playNext();
                    }
                }

            }
        }
    }

    private void show(Activity cur, int actionId, SpeakerLiveEntity p, final JSONObject data) {
        speakerLiveText.setText(Html.fromHtml(p.getContent()));
        ViewGroup.LayoutParams lp = rootView.getLayoutParams();
        lp.width = ToolUtils.getWidth(getContext());
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        rootView.findViewById(R.id.speaker_live_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int starWsingId;
                // A missing or JSON-null starWsingId becomes -1.
                if (!data.isNull("starWsingId")) {
                    starWsingId = data.optInt("starWsingId");
                } else {
                    starWsingId = -1;
                }

                int uid = UserApi.getUserId();
                if (starWsingId == uid)
                    return;
            }
        });

        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears every pending callback, including the auto-hide and any polling loop,
                // before queueing the next play.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playNext();
                    }
                }, 1000);

                hide();

            }
        });

        setVisibility(View.VISIBLE);
        playing = true;
        // The duration is read in seconds, so 5 gives 5000 ms; zero or a negative value falls back
        // to 2000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }, p.getDuration() <= 0 ? 2000L : p.getDuration() * 1000);
    }

    protected void hide() {
        // Clearing playing lets the next one-second poll in playNext take another message.
        setVisibility(View.GONE);
        playing = false;
    }


}
