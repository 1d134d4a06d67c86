/*
 * Renders a post that holds exactly one song through a SongPlayStateListView. The post's single
 * image or gif is used as the card picture, and a tap on the picture or cover opens the original.
 * bindView feeds the view a song entity and that image. gifStarted is set on the detail page or by
 * the first picture click, and it decides whether the gif animates or the still path is shown. A
 * play request from the view only adds a visitor stat report here.
 */
package com.dalvotix.client.community.adapter;

import android.text.TextUtils;
import android.view.View;

import com.jalratia.wsing.base.contract.PathInfo;
import com.dalvotix.client.R;
import com.dalvotix.client.community.entity.Post;
import com.dalvotix.client.community.entity.PostImage;
import com.dalvotix.client.community.entity.SendSongEntity;
import com.dalvotix.client.community.widget.SongPlayStateListView;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.visitor.stats.VisitorSongStats;
import com.dalvotix.client.ums.SourcePathHelper;

import java.util.List;

public class OneSongPostVH extends BasePostVH implements SongPlayStateListView.OnPlayGifListener {

    private SongPlayStateListView playStateView;
    /**
     * Once true it stays true for this holder, because nothing in this class sets it back to
     * false.
     */
    private boolean gifStarted = false;

    public OneSongPostVH(View view, PostEventListener listener, String sourceFrom, PathInfo path) {
        super(view, path);
        setFromPage(sourceFrom);
    }

    @Override
    protected void initViews(View convertView) {
        super.initViews(convertView);
        playStateView = (SongPlayStateListView) convertView.findViewById(R.id.songPlayStateView);
        playStateView.setPath(this);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        // Picture clicks are handled here on every page except "form_post_detail", where no gif
        // listener is set.
        if (!TextUtils.equals(fromPage, "form_post_detail"))
            playStateView.setOnPlayGifListener(this);
        playStateView.setOnPlayListener(new SongPlayStateListView.OnSongPlayListener() {
            @Override
            public void onPlayRequest(Song song) {
                if (TextUtils.equals(fromPage, "from_post_visitor")) {
                    if (data != null) {
                        VisitorSongStats.reportSongXxTypeAlt(String.valueOf(data.getPost_id()), "播放");
                    }
                }
            }
        });
    }

    /**
     * 音乐帖隐藏time
     */
    @Override
    protected void hideTimeView() {
        timeView.setVisibility(View.GONE);
    }

    @Override
    protected void bindView(int position) {
        super.bindView(position);
        // The base time row is hidden, and the play view shows its own time layout instead.
        timeLayout.setVisibility(View.GONE);
        playStateView.setShowTimeLayout(true);
        List<Post.SongBean> songs = ((Post)data).getSongs();
        List<PostImage> images = ((Post) data).getImages();
        // Only a post with exactly one song is bound into the play view; with zero or several
        // songs the view keeps its earlier state.
        if (songs != null && songs.size() == 1){
            Post.SongBean songBean = songs.get(0);
            songBean.playPage = SourcePathHelper.getPrePath(pathInfo);
            SendSongEntity entity = new SendSongEntity();
            playStateView.setPlayStateEntity(entity.createsendPostSong(songBean, data));
            // With one image, a gif sets the gif flag. On "form_post_detail" the gif animates at
            // once; elsewhere the still path shows until the first picture click. With no images
            // or several images, only the gif flag is cleared.
            if (images!=null && images.size() == 1) {
                if (!TextUtils.isEmpty(images.get(0).getGif())){
                    playStateView.setGif(true);
                    if (TextUtils.equals(fromPage, "form_post_detail"))
                        gifStarted = true;
                } else
                    playStateView.setGif(false);
                if (gifStarted && !TextUtils.isEmpty(images.get(0).getGif())) {
                    playStateView.setAutoPlayAnimations(true);
                    playStateView.setImageGif(images.get(0).getGif());
                } else
                    playStateView.setImageURI(images.get(0).getPath());
            } else {
                playStateView.setGif(false);
            }
        }
    }

    /**
     * The first click on a gif starts its animation and opens the original, and later clicks only
     * open the original. Without a single image, the first song's cover is set and opened,
     * preferring fileCover over photo; that branch needs at least one song.
     */
    @Override
    public void onGiftClick(View view) {
        List<PostImage> images = ((Post) data).getImages();
        if (images != null && images.size() == 1) {
            if (!gifStarted){
                if (!TextUtils.isEmpty(images.get(0).getGif())) {
                    playStateView.viewOriginalImage(images.get(0).getGif());
                    gifStarted = true;
                    playStateView.setAutoPlayAnimations(true);
                    playStateView.setImageGif(images.get(0).getGif());
                } else {
                    playStateView.setImageGif(images.get(0).getPath());
                    playStateView.viewOriginalImage(images.get(0).getPath());
                }
            } else {
                if (!TextUtils.isEmpty(images.get(0).getGif())) {
                    playStateView.viewOriginalImage(images.get(0).getGif());
                } else {
                    playStateView.viewOriginalImage(images.get(0).getPath());
                }
            }
        } else {
            Post.SongBean songBean = ((Post) data).getSongs().get(0);
            SendSongEntity entity = new SendSongEntity().createsendPostSong(songBean, data);
            playStateView.setCover(entity);
            if (!TextUtils.isEmpty(entity.fileCover)) {
                playStateView.viewOriginalImage(entity.fileCover);
            } else {
                playStateView.viewOriginalImage(entity.photo);
            }
        }
    }
    /**
     * Unlike onGiftClick, this changes nothing on screen and only opens the original gif, image
     * path or song cover.
     */
    @Override
    public void onCoverClick(View view) {
        List<PostImage> images = ((Post) data).getImages();
        if (images != null && images.size() == 1) {
            if (!TextUtils.isEmpty(images.get(0).getGif())) {
                playStateView.viewOriginalImage(images.get(0).getGif());
            } else {
                playStateView.viewOriginalImage(images.get(0).getPath());
            }
        } else {
            Post.SongBean songBean = ((Post) data).getSongs().get(0);
            SendSongEntity entity = new SendSongEntity().createsendPostSong(songBean, data);
            if (!TextUtils.isEmpty(entity.fileCover)) {
                playStateView.viewOriginalImage(entity.fileCover);
            } else {
                playStateView.viewOriginalImage(entity.photo);
            }
        }
    }
}
