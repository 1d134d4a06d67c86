/*
 * Shows a one-time tip overlay on the play page: page 0 of the pager shows the lyric tip and page
 * 1 the danmu tip. A tip appears only while a song is current and its PopupHintSettings flag still
 * allows it. The overlay comes from a ViewStub that is inflated lazily on first use, so the hint
 * fields stay null until then. initView must store the stub before any page is selected. Tapping a
 * tip's select button hides the overlay and switches that tip's setting off.
 */
package com.dalvotix.client.play.ui.view;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.jalratia.wsing.base.SingBaseCompatActivityWithLogicView;
import com.zaltatro.common.player.PlayerController;
import com.dalvotix.client.R;
import com.dalvotix.client.setting.PopupHintSettings;

/**
 * 负责显示播放页小提示
 */
public class PopuphinLogicView extends BasePlayerLogicView implements ViewPager.OnPageChangeListener {
    /**
     * Used only for the first inflation; a ViewStub can inflate once, which is why inflateHintView
     * checks hintView for null.
     */
    private ViewStub viewStub;
    private View hintView;
    private ViewGroup danmuLayout;
    private ViewGroup lyricLayout;

    public PopuphinLogicView(String tag, SingBaseCompatActivityWithLogicView factor, View root) {
        super(tag, factor, root);
    }

    @Override
    protected void initView(View root) {
        viewStub= (ViewStub) root.findViewById(R.id.popuphinViewStub);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only positions 0 and 1 have tips; any other page leaves the overlay as it was.
        switch (position) {
            case 0:
                //当前播放歌曲不为空 并且提示没有关闭
                if(PlayerController.getCurrentSong()!=null&&PopupHintSettings.shouldShowLyricHint()){
                    inflateHintView();
                    // Exactly one of the two tip layouts is visible, so moving from page 1 to page
                    // 0 swaps the danmu tip for the lyric tip in the same overlay.
                    lyricLayout.setVisibility(View.VISIBLE);
                    danmuLayout.setVisibility(View.GONE);
                    hintView.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                if(PlayerController.getCurrentSong()!=null&&PopupHintSettings.shouldShowDanmuHint()){
                    inflateHintView();
                    lyricLayout.setVisibility(View.GONE);
                    danmuLayout.setVisibility(View.VISIBLE);
                    hintView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    protected void onShow() {

    }

    protected void onHide() {

    }

    @Override
    protected void setupLogic() {
    }

    @Override
    protected void setupListeners() {
    }
    /**
     * Inflates and binds the overlay on the first call only; later calls do nothing, so
     * onPageSelected can call it every time before touching lyricLayout, danmuLayout and hintView.
     */
    private void inflateHintView(){
        if (hintView == null){
            hintView=viewStub.inflate();
            lyricLayout= (ViewGroup) hintView.findViewById(R.id.popuphintLyricLayout);
            danmuLayout= (ViewGroup) hintView.findViewById(R.id.popuphintDanmuLayout);
            lyricLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            danmuLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            hintView.findViewById(R.id.popuphintDanmuSelect).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides both the danmu layout and the whole overlay so nothing of the tip
                    // stays on screen.
                    danmuLayout.setVisibility(View.GONE);
                    hintView.setVisibility(View.GONE);
                    // Writes false to the danmu tip setting, which onPageSelected checks through
                    // shouldShowDanmuHint before showing this tip again.
                    PopupHintSettings.setShowDanmuHint(false);
                }
            });
            hintView.findViewById(R.id.popuphintLyricSelect).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lyricLayout.setVisibility(View.GONE);
                    hintView.setVisibility(View.GONE);
                    //歌词小提示不再显示
                    PopupHintSettings.setShowLyricHint(false);
                }
            });
        }

    }
}
