/*
 * Lets the user pick a cover frame: a horizontal strip of thumbnails from CoverViewModel sits
 * beside a paused player of the compound video, and tapping a thumbnail seeks the player to that
 * frame's time. initViews must run first because the other init steps use the views it finds, and
 * initCoverList must run before initViewModel because the frames observer writes into the adapter.
 * Confirm saves the chosen frame as a cover file and stores its path in the edit session.
 */
package com.zaltatro.publish.cover;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.app.R;
import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.common.adapter.BaseRecyclerAdapter;
import com.zaltatro.publish.cover.adapter.CoverAdapter;
import com.zaltatro.publish.cover.viewmodel.CoverViewModel;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;
import com.zaltatro.shortvideo.media.player.EditPlayer;
import com.zaltatro.shortvideo.media.player.listener.OnPreparedListener;
import com.zaltatro.svcommon.utils.DeviceInfo;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svedit.util.ThumbnailUtil;

import java.util.List;

public class CoverEditActivity extends FragmentActivity implements View.OnClickListener {
    private ImageView backButton;
    private ImageView confirmButton;
    private EditPlayerView playerView;
    private RecyclerView coverList;
    private ImageView coverImage;
    private CoverAdapter adapter;
    private CoverViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover_edit);
        initViews();
        initCoverList();
        initPlayer();
        initViewModel();

        // Assumes the session's material list is not empty; the first entry's path fills the image
        // view that stands in for the player until it is prepared.
        String dataSources = SvEditSessionManager.getInstance().getMaterialList().get(0).getPath();
        Glide.with(this).load(dataSources).into(coverImage);
    }

    private void initViews() {
        backButton = findViewById(R.id.iv_back);
        confirmButton = findViewById(R.id.iv_confirm);
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        coverImage = findViewById(R.id.iv_cover);
        playerView = findViewById(R.id.playerview);
        coverList = findViewById(R.id.rv_cover);
        DeviceInfo.makeStatusBarTransparent(this);
        DeviceInfo.setFitsSystemWindows(this, true);
    }

    private void initCoverList() {
        adapter = new CoverAdapter(this);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // Marks the tapped thumbnail and rebinds every item so the mask moves to it; the
                // seek time comes from the view model, e.g. index 4 with a 2 s interval gives 8000
                // ms.
                adapter.setSelectedPosition(pos);
                adapter.notifyDataSetChanged();
                playerView.seekTo(viewModel.toTimeMs(pos));
            }
        });
        coverList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        coverList.setAdapter(adapter);
    }

    private void initPlayer() {
        // The player box is the screen width less 80 dp, with a height of 16/9 of that width; e.g.
        // a 1080 px screen at density 3 gives width 840 and height 840*16/9 = 1493 after integer
        // division.
        int padding = DeviceInfo.dipToPx(this, 80.0F);
        int width = DeviceInfo.getScreenWidth() - padding;
        int height = width * 16 / 9;

        ViewGroup.LayoutParams layoutParams = playerView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        playerView.setLayoutParams(layoutParams);

        // The image view gets the same size so it covers the player exactly until it is hidden.
        ViewGroup.LayoutParams layoutParams1 = coverImage.getLayoutParams();
        layoutParams1.width = width;
        layoutParams1.height = height;
        coverImage.setLayoutParams(layoutParams1);

        String compoundMp4Path = SvEditSessionManager.getInstance().getCompoundMp4Path();
        playerView.setDataSource(compoundMp4Path);
        playerView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(EditPlayer player) {
                KGSvLog.d(CoverEditActivity.class.getSimpleName(), "onPrepared: ");
                // Starting, seeking to 0 and pausing leaves the first frame on screen; only then
                // is the image view hidden, so the player is never shown blank.
                playerView.start();
                playerView.seekTo(0);
                playerView.pause();
                coverImage.setVisibility(View.GONE);
            }
        });
    }

    private void initViewModel() {
        viewModel = ViewModelProviders.of(CoverEditActivity.this).get(CoverViewModel.class);
        viewModel.getFrames().observe(this, new Observer<List<Bitmap>>() {
            @Override
            public void onChanged(List<Bitmap> data) {
                updateCovers(data);
            }

            public void updateCovers(List<Bitmap> data) {
                adapter.setData(data);
            }
        });
        // Extraction runs in the background, and each posted list replaces the adapter's data, so
        // thumbnails appear one at a time.
        viewModel.loadMediaPaths();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.iv_confirm) {
            // The cover is saved using the same index-to-time mapping as the seek on tap, so it
            // matches the frame the player shows; the result is RESULT_OK only if the save
            // succeeded, but the screen closes either way.
            int pos = adapter.getSelectedPosition();
            String coverPath = ThumbnailUtil.newCoverFilePath();
            boolean saved = ThumbnailUtil.saveCover(SvEditSessionManager.getInstance().getCompoundMp4Path(), coverPath, viewModel.toTimeMs(pos));
            if (saved) {
                SvEditSessionManager.getInstance().setVideoCoverPath(coverPath);
                setResult(RESULT_OK);
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the view model's bitmaps, cache and retriever when the activity is destroyed.
        if (viewModel != null) {
            viewModel.release();
        }
        super.onDestroy();
    }
}
