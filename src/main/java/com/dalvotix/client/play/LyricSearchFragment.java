/*
 * Shows one lyric search result as a pager page. It requests that result's lyric by id and access
 * key, saves the returned Base64 content under LyricStore.searchDir, and loads the saved file into
 * a sliding lyric view. A read-only rating bar shows the result's score. The lyric is packed into
 * a LyricBean kept as the use button's tag. Pressing that button posts the bean with the song
 * through EventBus and closes the hosting activity. The "data" and "song" arguments are read by
 * initListeners, loadData and the callback, so both must be present.
 */
package com.dalvotix.client.play;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.lyric.LyricManager;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.TextSizeDialog;
import com.dalvotix.client.model.LyricBean;
import com.dalvotix.client.model.SearchLyric;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.Base64;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.SingSlideLyricView;
import com.ypy.eventbus.EventBus;

import java.io.File;

import org.json.JSONObject;

public class LyricSearchFragment extends SingBaseSupportFragment {
    SearchLyric searchLyric;
    SingSlideLyricView lyricView;
    RatingBar ratingBar;
    Button useButton;
    Song song;
    /**
     * Position the lyric view is synced to when this song is the one playing; it starts at 0.
     */
    long playPosition = 0;

    @Override
    protected BaseLogic createLogic() {
        return newLogic();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lyric_fragment, null);
    }

    protected LyricSearcher newLogic() {
        return new LyricSearcher(getClass().getSimpleName(), this);
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        // Both keys are set by LyricSearchActivity for each page it builds.
        searchLyric = (SearchLyric) arguments.getSerializable("data");
        song = (Song) arguments.getSerializable("song");
    }

    @Override
    protected void initAdapter() {

    }

    @Override
    protected void initViews(View view) {
        lyricView = (SingSlideLyricView) view.findViewById(R.id.lyricView);
        ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        useButton = (Button) view.findViewById(R.id.use);
        lyricView.setNotPlayColor(getResources().getColor(R.color.text_more));
        // The starting text size comes from the saved lyric size preference in dp, 18 when unset,
        // converted to pixels.
        lyricView.setTextSize(ToolUtils.dip2px(getActivity(), ToolUtils.getPrefValue("LoginPref",
                getActivity(), TextSizeDialog.lyricTextSizeKey, 18)));
        lyricView.setDefaultMsg(getResources().getString(R.string.app_solo));
        lyricView.setDefaultMsgColor(getResources().getColor(R.color.text_more));
        useButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag holds a LyricBean only after the lyric has been saved, so a press before
                // that does nothing.
                if (useButton.getTag() != null
                        && useButton.getTag() instanceof LyricBean) {
                    EventBus.getDefault().post(new SongLyricPair(song,
                            (LyricBean) useButton.getTag()));
                    getActivity().finish();
                }
            }
        });
        
    }

    @Override
    protected void initListeners() {
        // Consuming every touch keeps the bar read-only.
        ratingBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        // The score is divided by 18 to get the star rating, e.g. a score of 90 gives 5.0 and 45
        // gives 2.5.
        float r = searchLyric.getScore() / 6.0f / 3.0f;
        ratingBar.setRating(r);
    }

    @Override
    protected void initState2() {

    }

    /**
     * Used only to schedule the delayed redraws; it runs them on the thread that created it.
     */
    private Handler handler = new Handler() {

    };

    private void onDrawn() {
        // Resets the size to a fixed 18dp, replacing the preference size set in initViews.
        lyricView.setTextSize(ToolUtils.dip2px(getActivity(), 18.0f));
        lyricView.setPlayFrontColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
        Song currentSong = PlayerFacade.getCurrentSong();
        // Syncs the lyric to playPosition only when the player's current song has this song's
        // hash.
        if (song.getHash().equals(currentSong.getHash())) {
            LyricManager.getInstance().syncLyric(lyricView, playPosition);
            lyricView.syncLyricWithDelay(playPosition);
        }
    }

    @Override
    protected void loadData() {
        KGLog.e("beginAction");
        ((LyricSearcher) logic).requestKrc(searchLyric.getId(), searchLyric.getAccesskey());
    }

    @Override
    public void onLogicCallback(LogicResult result, int reqCode) {
        switch (reqCode) {
            case 1027:
                try {
                    if (result.getReturnObject() instanceof JSONObject) {
                        JSONObject object = (JSONObject) result.getReturnObject();
                        // getString throws when "content" or "fmt" is absent; the catch below then
                        // leaves the page with no lyric and a button that does nothing.
                        String content = object.getString("content");
                        String fmt = object.getString("fmt");
                        File file = new File(LyricStore.searchDir);
                        // The folder is created first so the file can be written; the file name is
                        // the result id plus the format, e.g. "123.krc".
                        file.mkdirs();
                        File file2 = new File(LyricStore.searchDir + File.separator + searchLyric.getId() + "." + fmt);
                        // krc content is written as the decoded bytes; any other format is decoded
                        // and written as text.
                        if (fmt.equals("krc")) {
                            ((LyricSearcher) logic).writeBytesToFile(Base64.decode(content), file2.getAbsolutePath());
                        } else {
                            ((LyricSearcher) logic).writeTextToFile(new String(Base64.decode(content)), file2.getAbsolutePath());
                        }
                        lyricView.setLyricDataPath(file2.getAbsolutePath());
                        LyricBean lyricBean = new LyricBean();
                        // The bean keeps the still-encoded content, a zero delay, and the song's
                        // duration and hash.
                        lyricBean.setConTent(content);
                        lyricBean.setDelay(0L);
                        lyricBean.setDuration(song.getDuration());
                        lyricBean.setFilePath(file2.getAbsolutePath());
                        lyricBean.setSongHash(song.getHash());
                        useButton.setTag(lyricBean);
                        // Three redraws at 500, 1000 and 1500 ms give the lyric view more chances
                        // to draw after its file path has been set.
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                lyricView.postInvalidate();
                            }
                        }, 500);
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                lyricView.postInvalidate();
                            }
                        }, 1000);
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                lyricView.postInvalidate();
                            }
                        }, 1500);
                        onDrawn();
                    }
                } catch (Exception e) {
                    KGLog.e("requestKrc result handling failed: " + e);
                }

                break;
        }

    }

    @Override
    protected void onPostCreateHook() {

    }

}
