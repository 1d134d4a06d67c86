/*
 * Shows one song list as a card with cover, title and song count, and lets the user open its
 * detail page or play all of its songs. The owner calls bind for each item, which stores the
 * entity, id and type that the two click listeners set up in the constructor read later. Play all
 * uses songs already on the entity, or fetches them through a lazily created loader and shows a
 * progress view in place of the button while the request runs. The cover loads asynchronously, its
 * dominant colour is darkened off the UI thread, and the result is applied only if the holder
 * still shows the same entity.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.contract.PathInfo;
import com.zaltatro.common.player.PlayerController;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dalvotix.client.R;
import com.dalvotix.client.farm.util.PaletteUtils;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live_audio.base.KKBaseViewHolder;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.loader.LeadDetailLoader;
import com.dalvotix.client.myhome.visitor.entity.LeadEntity;
import com.dalvotix.client.myhome.visitor.fragments.WorkSongVisitorFragment;
import com.dalvotix.client.myhome.visitor.stats.VisitorListStats;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.BoldTextView;

import java.util.ArrayList;

public class WorkSongLeadHold extends KKBaseViewHolder<Song> {

    private ImageView coverImg;
    private ImageView defaultBg;
    private ImageView coverImgBg;
    private BoldTextView titleTv;
    private TextView songsCountTv;
    private View playAllView;
    private View progressBar;

    /**
     * Set by bind and read by both click listeners; until bind runs leadEntity is null and a tap
     * on the card does nothing.
     */
    private LeadEntity leadEntity;
    private int leadId;
    private int type;

    private LeadDetailLoader songLoader;
    /**
     * True from the play-all request until a handled status arrives; updateLoadingState swaps the
     * button and the progress view based on it.
     */
    private boolean loading;
    /**
     * Entity that started the current request, so fetched songs are stored on it even if bind has
     * since replaced leadEntity with another item.
     */
    private LeadEntity pendingEntity;

    public WorkSongLeadHold(View itemView, PathInfo pathInfo) {
        super(itemView, pathInfo);
        bindViews(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (leadEntity != null) {
                    ActivityUtils.toLeadSongDetailActivity(v.getContext(), leadEntity.getUser_id(), leadEntity);
                    // Only types 1 and 3 send a statistic, each to a different report; other types
                    // just navigate.
                    if(type ==1){
                        VisitorListStats.reportListIvarAlt(String.valueOf(leadId));
                    }else if(type == 3){
                        VisitorListStats.reportListIvarClick(String.valueOf(leadId));
                    }

                }
            }
        });

        playAllView.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onDebouncedClick(View v) {
                if (leadEntity.getSong_num() > 0) {
                    // Songs are fetched only when the entity reports a positive count but holds
                    // none; after a fetch with status 32500 they are kept on the entity, so the
                    // next tap plays straight from the else branch.
                    if (leadEntity.getSongs() == null || leadEntity.getSongs().isEmpty()) {
                        // The loader is created on first need and reused for later taps on this
                        // holder.
                        if (songLoader == null) {
                            songLoader = new LeadDetailLoader(WorkSongVisitorFragment.class.getSimpleName(), new BaseLogic.LogicCallback() {
                                @Override
                                public void onLogicCallback(LogicResult result, int status) {
                                    // Re-enabled for every status before the switch, so the button
                                    // can be tapped again whatever the outcome.
                                    playAllView.setEnabled(true);
                                    switch (status) {
                                        // For status 32500 the return object is cast to the song
                                        // list, which is cached on the requesting entity and
                                        // played from index 0, and then the player screen is
                                        // opened.
                                        case 32500:
                                            ArrayList<Song> songs = (ArrayList<Song>) result.getReturnObject();
                                            pendingEntity.setSongs(songs);
                                            PlayerController.playSongList(songs, 0, true);
                                            ActivityUtils.toPlayerActivity((Activity) getContext());
                                            songLoader.onDestroy();
                                            loading = false;
                                            updateLoadingState();
                                            break;
                                        // Statuses 32501 to 32504 clear the loading state and show
                                        // the result message as a toast.
                                        case 32501:
                                        case 32502:
                                        case 32503:
                                        case 32504:
                                            loading = false;
                                            updateLoadingState();
                                            ToolUtils.showToast(getContext(),result.getMessage());
                                            break;
                                    }
                                }
                            });
                        }
                        pendingEntity = leadEntity;
                        songLoader.loadSongsById(leadId, 1, 99);
                        // Disabled while the request is pending so repeated taps do not start
                        // overlapping loads.
                        playAllView.setEnabled(false);
                        loading = true;
                        updateLoadingState();
                    } else {
                        PlayerController.playSongList(leadEntity.getSongs(), 0, true);
                        ActivityUtils.toPlayerActivity((Activity) getContext());
                    }
                }
            }
        });
    }

    private void bindViews(View itemView) {
        coverImg = (ImageView) itemView.findViewById(R.id.cover_img);
        defaultBg = (ImageView) itemView.findViewById(R.id.default_bg);
        coverImgBg = (ImageView) itemView.findViewById(R.id.cover_img_bg_change);
        titleTv = (BoldTextView) itemView.findViewById(R.id.titleTv);
        songsCountTv = (TextView) itemView.findViewById(R.id.songs_count);
        playAllView = itemView.findViewById(R.id.playAll);
        progressBar = (View) itemView.findViewById(R.id.progressbar);

        // The placeholder stays visible until a cover is applied, so a failed or cancelled load
        // leaves it showing.
        defaultBg.setVisibility(View.VISIBLE);
    }

    @Override
    public void bindData(Song data, int position) {

    }

    public void bind(final LeadEntity entity, int id, int type) {
        // Syncs the progress view and the button with the current loading flag before the new data
        // is shown.
        updateLoadingState();

        leadEntity = entity;
        leadId = id;
        this.type = type;
        titleTv.setText(entity.getTitle());
        // ToolUtils formats the song count before it is placed into the label template.
        songsCountTv.setText(String.format("共%s首", ToolUtils.getFormatNumber(entity.getSong_num())));
        ImageLoaderManager.getInstance().getImageLoader().loadImage(entity.getCover_img(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedBitmap) {
                // Derive the background tint off the UI thread, then apply it on the view
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Recycled or zero-sized bitmaps are skipped, leaving the placeholder in
                        // place.
                        if (loadedBitmap != null && !loadedBitmap.isRecycled() && loadedBitmap.getWidth() != 0 && loadedBitmap.getHeight() != 0){
                            final int color = PaletteUtils.dominantColor(loadedBitmap);
                            final int darkColor = PaletteUtils.darken(color);
                            // Palette work runs on this background thread; the view changes are
                            // posted back so they run on the UI thread.
                            coverImg.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Drops stale results after recycling: if the holder was bound
                                    // to A and then to B before A's cover finished, leadEntity is
                                    // B here and A's bitmap is not shown.
                                    if (leadEntity != entity) {
                                        return;
                                    }
                                    coverImg.setImageBitmap(loadedBitmap);
                                    coverImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    defaultBg.setVisibility(View.GONE);
                                    coverImgBg.setVisibility(View.VISIBLE);
                                    coverImgBg.setColorFilter(darkColor);
                                }
                            });
                        }
                    }
                }).start();
            }

            @Override public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * While loading, shows the progress view and hides the button but keeps its space; otherwise
     * removes the progress view and shows the button.
     */
    private void updateLoadingState() {
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
            playAllView.setVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            playAllView.setVisibility(View.VISIBLE);
        }
    }
}
