/*
 * Shows the media items handed over through PreviewSession in a full-screen pager. When a video
 * page comes to rest, its video plays, and the video on the page left behind is paused. onCreate
 * wires the pager and back button, then builds and starts MediaPreviewPresenter, which calls back
 * into showContentView to install a MediaPreviewAdapter and jump to the starting page. Later page
 * changes go through pageChangeListener, which finds video players by the adapter's position tags
 * and then reports the position to the presenter. currentPosition, shared across listener calls,
 * holds the last video page started.
 */
package com.zaltatro.materialselection.preview;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.VideoView;

import com.example.app.R;
import com.zaltatro.materialselection.MaterialOptions;
import com.zaltatro.materialselection.data.MaterialItem;
import com.zaltatro.materialselection.widget.CustomVideoView;

import java.util.List;

public class MediaPreviewActivity extends Activity implements MediaPreviewView {

    private MediaPreviewAdapter previewAdapter;

    private ViewPager viewPager;

    private ImageView backButton;

    private MediaPreviewPresenter presenter;

    /**
     * Position of the last video page that was started. -1 means none yet, and it keeps the
     * listener from pausing anything on the first video it starts.
     */
    private int currentPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_preview);

        //Initializer view
        viewPager = findViewById(R.id.vp_preview);
        backButton = findViewById(R.id.iv_back);
        // pageChangeListener is a field initialised at declaration, so it is already non-null when
        // onCreate runs.
        viewPager.addOnPageChangeListener(pageChangeListener);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        //Initializer presenter
        presenter = new MediaPreviewPresenter(this);
        presenter.setMediaType(MaterialOptions.getInstance().getMaxCount());
        // start() loads the session and calls showContentView before it returns, so previewAdapter
        // exists once onCreate finishes.
        presenter.start();


    }

    @Override
    public void showContentView(List<MaterialItem> items, int position) {
        previewAdapter = new MediaPreviewAdapter(this, items);
        viewPager.setAdapter(previewAdapter);
        viewPager.setCurrentItem(position);
        // The presenter is told directly so the page label and selection state match the starting
        // page, whatever callbacks the pager itself fires.
        presenter.onPageSelected(position);
    }

    /**
     * This and the refresh callbacks below have empty bodies, so loading state, selection marks,
     * counts and page labels from the presenter reach no widget here.
     */
    @Override
    public void showLoadingView() {

    }

    @Override
    public void refreshSelected(boolean selected) {

    }

    @Override
    public void refreshSelectedCount(int selectedCount) {

    }

    @Override
    public void refreshPageInfo(String pageInfo) {
    }

    public void showCannotSelectedMore() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // viewPager is only null if onCreate stopped before looking it up.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
    }

    /**
     * 切换滑屏时的监听事件
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Both offsets are zero only when the pager rests exactly on a page. The selection
            // handling is rerun then, so it can run more than once for one page, and each run
            // restarts that page's video from 0.
            if (positionOffset == 0 && positionOffsetPixels == 0) {
                onPageSelected(position);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Throws if position is outside the adapter's list.
            MaterialItem item = previewAdapter.getItem(position);
            if (item.isVideo()) {
                // When moving from one video page to another, the previously started video is
                // paused. This is skipped before any video has started (-1) and when the same page
                // is handled again.
                if (position != currentPosition && currentPosition != -1) {
                    // findViewWithTag returns the CustomVideoView itself, because the adapter tags
                    // the video view rather than the page root. findViewById on it then matches
                    // its own id. Null means the pager no longer holds that page.
                    View currentView =
                            viewPager.findViewWithTag(previewAdapter.getPageTag(currentPosition));
                    if (currentView != null) {
                        CustomVideoView videoView = (CustomVideoView) (currentView.findViewById(
                                R.id.custom_video_view));
                        videoView.pause();
                    }
                }
                View currentView =
                        viewPager.findViewWithTag(previewAdapter.getPageTag(position));
                if (currentView != null) {
                    CustomVideoView videoView = (CustomVideoView) (currentView.findViewById(
                            R.id.custom_video_view));
                    // Seeking to 0 first makes every selection of a video page play it from the
                    // start.
                    videoView.seekTo(0);
                    videoView.start();
                }
                // Updated only for video pages, so after image pages it still names the last video
                // page.
                currentPosition = position;
            } else {
                //stop previous play
                View lastView = viewPager.findViewWithTag(previewAdapter.getPageTag(currentPosition));
                if (lastView != null) {
                    VideoView pv = lastView.findViewById(R.id.pv_media_preview);
                    pv.pause();
                }
                // Image pages drop the window's full-screen flag.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            // Runs for both video and image pages, keeping the presenter's index, label and
            // selection mark in step.
            presenter.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
