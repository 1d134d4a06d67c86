package com.dalvotix.client.interaction.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.AdapterListener;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.share3.ShareListener;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.CommentActionDialog;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.interaction.InteractionUmengStats;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.loadimage.ImagePagerActivity;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.PointWidget;
import com.dalvotix.client.widget.SnapScrollListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Item holders for forwarded song and forwarded funding dynamics. The activity is held through a
 * WeakReference so holders do not keep it alive, which means activityRef.get() may return null.
 */
public class DynamicAdapter extends BasePathAdapter implements ShareListener {
    protected final LayoutInflater inflater;
    private final WeakReference<Activity> activityRef;
    private ArrayList<Dynamic> dynamics;

    protected long lastId;

    private boolean hideFooter;
    private DynamicActionListener listener;

    private final int fromType;
    private int lastPosition = 0;

    /**
     * Holder for a forwarded song: a song card with a play button, plus either a horizontal paging
     * photo strip with page dots or a single background image.
     */
    public class ForwardSongVH extends BaseVH {
        private CommentActionDialog dialog;
        private ViewGroup songItemLayout;
        private FrescoDraweeView playBg;
        private ImageView playButton;
        private ProgressBar loadingProgress;
        private TextView songName;
        private TextView singerName;
        private RecyclerView photoList;
        private TextView lookBigPhoto;
        private DynamicSongPhotoAdapter photoAdapter;
        private PointWidget pointWidget;
        private PagerSnapHelper snapHelper;

        public ForwardSongVH(View itemView, PathInfo pathInfo) {
            super(itemView,pathInfo);
            // findViews must run before updateLikeText, because the listeners attach to the views
            // found there.
            findViews(itemView);
            bindViews(itemView);
            bindForwardView(itemView);
            updateLikeText();
        }

        private void findViews(View parent) {
            songItemLayout = (ViewGroup) parent.findViewById(R.id.layout_song_item);
            playBg = (FrescoDraweeView) parent.findViewById(R.id.play_bg);
            playButton = (ImageView) parent.findViewById(R.id.play);
            loadingProgress = (ProgressBar) parent.findViewById(R.id.loading_song);

            songName = (TextView) parent.findViewById(R.id.song_name);
            singerName = (TextView) parent.findViewById(R.id.tv_singer);
            photoList = (RecyclerView) parent.findViewById(R.id.rv_song_photos);
            pointWidget = (PointWidget) parent.findViewById(R.id.pointWidget);
            lookBigPhoto = (TextView) parent.findViewById(R.id.look_big_photo);

            // The horizontal layout plus PagerSnapHelper moves the strip one image at a time. The
            // helper is kept because bindForwardImages asks it which page is snapped.
            photoList.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false));
            snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(photoList);
            // The photo adapter starts with no images. bindForwardImages sets them on every bind.
            photoAdapter = new DynamicSongPhotoAdapter(this,null);
            photoList.setAdapter(photoAdapter);
        }

        /**
         * Every click, scroll and photo listener is attached once per holder. Each one reads the
         * dynamic field when it fires, so it acts on the item bound at that moment, not the one
         * bound when the holder was created.
         */
        private void updateLikeText() {
            lookBigPhoto.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(),ImagePagerActivity.class);
                    ArrayList<String> list = new ArrayList<>();
                    // The background image is used if present, otherwise the source author's
                    // photo. Exactly one URL is sent, opened at index 0.
                    if (TextUtils.isEmpty(dynamic.getForwardSrc().getBgImage())){
                        list.add(dynamic.getForwardSrc().getUser().getPhoto());
                    }else {
                        list.add(dynamic.getForwardSrc().getBgImage());
                    }
                    intent.putExtra("image_urls",list);
                    intent.putExtra("image_index",0);
                    startActivity(intent);
                }
            });

            // The page dots follow the snapped page.
            photoList.addOnScrollListener(new SnapScrollListener(snapHelper, new SnapScrollListener.SnapListener() {
                @Override
                public void onSnapped(int position) {
                    pointWidget.setPoint(position);
                }

                @Override
                public void onScrolled2(RecyclerView recyclerView, int dx, int dy) {

                }

                @Override
                public void onStateChanged(RecyclerView recyclerView, int newState) {

                }
            }));

            photoAdapter.setListener(new AdapterListener() {
                @Override
                public void itemCallBack(ItemHolder itemHolder) {
                    //点击了图片也触发播放
                    songItemLayout.performClick();
                }
            });

            // A tap on the song card opens the player screen. It starts playback only when the
            // song differs from the player's current song, so tapping the song that is already
            // playing does not restart it.
            songItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dynamic == null) {
                        return;
                    }

                    if (dynamic.getForwardSrc() == null) {
                        return;
                    }

                    Song song = dynamic.getForwardSrc().getSong();
                    if (song == null) {
                        return;
                    }

                    reportSongPlay(song);

                    // From this point the song always carries a User object, even if the server
                    // sent none.
                    if (song.getUser() == null) {
                        song.setUser(new User());
                    }

                    // Play statistics are reported only when the adapter was created with fromType
                    // 0.
                    if (fromType == 0) {
                        InteractionUmengStats.reportMasterSongPlay();
                    }

                    ActivityUtils.toPlayerActivity(ForwardSongVH.this);
                    if (!song.equals(PlayerController.fetchCurrentSong())) {
                        DynamicAdapter.this.playSong(song, dynamic.getForwardSrc());
                    }
                }
            });

            // Unlike the card tap, the play button always calls playSong and never opens the
            // player screen.
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dynamic == null) {
                        return;
                    }

                    if (dynamic.getForwardSrc() == null) {
                        return;
                    }

                    Song song = dynamic.getForwardSrc().getSong();
                    if (song == null) {
                        return;
                    }

                    reportSongPlay(song);

                    if (song.getUser() == null) {
                        song.setUser(new User());
                    }

                    DynamicAdapter.this.playSong(song, dynamic.getForwardSrc());
                    if (fromType == 0) {
                        InteractionUmengStats.reportMasterSongPlay();
                    }
                }
            });
        }

        /**
         * Rebinds the holder to dynamics[position]. The dynamic field must be assigned first
         * because bindItem, the forward binding and the listeners all read it. The item's user
         * must be non-null, since its sign days and bigv are read without a check.
         */
        @Override
        public void updateExpandState(int position) {
            // This only hides the delete text. Nothing here makes it visible again when hideFooter
            // is false.
            if (hideFooter) {
                deleteText.setVisibility(View.GONE);
            }

            dynamic = dynamics.get(position);
            bindItem(position);
            bindForwardImages(position);
            setFrom(fromType);
            setListeners();
            hideSignLayout(dynamic.getUser().getSignDays());
            // bind support
            bindSupport(DynamicAdapter.this.processUserSupport(dynamic.getUserSupport()));

            HonorPicLoader.loadHonorPic(dynamic.getUser().getBigv(), verifiedIcon);

            // The mention token is built by concatenation. Source user id 42 named Ann gives
            // @{{"id":42,"name":"Ann"}}@. With no source user the token is empty and the text
            // starts with the label.
            if (dynamic.getForwardSrc() != null) {
                String content = "";
                String tempStr = "";
                if (dynamic.getForwardSrc().getUser() != null) {
                    tempStr = dynamic.getForwardSrc().getUser().getName();
                    content = "@{{\"id\":" + dynamic.getForwardSrc().getUser().getId() + ",\"name\":\"" + tempStr + "\"}}@";
                }

                // The label is requested with false when the source has no text, and with true
                // when source text follows it.
                if (TextUtils.isEmpty(dynamic.getForwardSrc().getContent())) {
                    String strFrom = getForwardLabel(false);
                    forwardSrcContent.setVisibility(View.VISIBLE);
                    setContentText(forwardSrcContent,content + strFrom,dynamic.isEssenceEd(),isContentVisible(dynamic,position));
                } else {
                    String strFrom = getForwardLabel(true);
                    forwardSrcContent.setVisibility(View.VISIBLE);
                    setContentText(forwardSrcContent,content + strFrom + dynamic.getForwardSrc().getContent(),dynamic.isEssenceEd(),isContentVisible(dynamic,position));
                }
                songName.setText(dynamic.getForwardSrc().getDynamicName());

                // The singer line shows only for a forward source of type 16 with a non-empty
                // singer. In every other case it is hidden, so a reused holder never keeps an old
                // singer.
                if (dynamic.getForwardSrc().getDynamicType() == 16 && !TextUtils.isEmpty(dynamic.getForwardSrc().getSinger())) {
                    singerName.setText(dynamic.getForwardSrc().getSinger());
                    singerName.setVisibility(View.VISIBLE);
                }else {
                    singerName.setVisibility(View.GONE);
                }

                updatePlayState(dynamic.getForwardSrc().getSong());
            }
            actionText.setText(new StringBuilder("转发动态"));
        }

        /**
         * The base image list is always hidden. The song card shows either the paging photo strip
         * or a single background image. A null image list and an empty one are treated the same.
         */
        @Override
        protected void bindForwardImages(int position) {
            if (forwardPhotosList != null) {
                forwardPhotosList.setVisibility(View.GONE);
                ArrayList<Dynamic.DynamicImage> images = dynamic.getForwardSrc().getImages();
                if (images == null || images.isEmpty()) {   //只显示背景图,如果背景图也没有则显示头像,不显示查看原图按钮
                    // Clearing the photo adapter keeps a recycled holder from showing the previous
                    // item's photos.
                    photoAdapter.setImages((ArrayList) null);
                    photoAdapter.notifyDataSetChanged();
                    photoList.setVisibility(View.GONE);
                    pointWidget.setVisibility(View.GONE);
                    playBg.setVisibility(View.VISIBLE);
                    // With no background image, the source author's photo is shown and the
                    // full-size button is hidden.
                    if (TextUtils.isEmpty(dynamic.getForwardSrc().getBgImage())){
                        lookBigPhoto.setVisibility(View.GONE);
                        playBg.setImageURI(dynamic.getForwardSrc().getUser().getPhoto());
                    }else {
                        lookBigPhoto.setVisibility(View.VISIBLE);
                        playBg.setImageURI(dynamic.getForwardSrc().getBgImage());
                    }
                } else {
                    playBg.setVisibility(View.GONE);
                    lookBigPhoto.setVisibility(View.GONE);
                    photoList.setVisibility(View.VISIBLE);
                    photoAdapter.setImages(images);
                    photoAdapter.notifyDataSetChanged();
                    // Page dots appear only for two or more images. clearPoints runs before
                    // setPointCount so dots from the previously bound item are dropped.
                    if(images.size() > 1){
                        pointWidget.setVisibility(View.VISIBLE);
                        pointWidget.clearPoints();
                        pointWidget.setPointCount(images.size());
                        pointWidget.setItemPadding(ToolUtils.dip2px(getContext(), 2.0F), 0, 0, 0);
                        pointWidget.setImageResource(R.drawable.song_photo_point_selector);
                        RecyclerView.LayoutManager manager =  photoList.getLayoutManager();
                        View currentView = snapHelper.findSnapView(manager);
                        // The dot starts at whatever page the snap helper currently has. It falls
                        // back to 0 when no view is snapped, for example before the first layout.
                        int current = currentView != null ? manager.getPosition(currentView) : 0;
                        pointWidget.setPoint(current);
                    }else{
                        pointWidget.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * Calls super first, then builds and shows the action dialog for the forwarded song. It
         * returns without a dialog when the forward source or its song is missing.
         */
        @Override
        public void onDynamicBoundAt(final Dynamic dynamicItem, final int position) {
            super.onDynamicBoundAt(dynamicItem, position);

            Song song = null;
            if (dynamicItem.getForwardSrc() != null) {
                song = dynamicItem.getForwardSrc().getSong();
            }
            if (song == null) {
                return;
            }
            reportSongPlay(song);
            if (song.getUser() == null) {
                song.setUser(new User());
            }

            // The id passed to the dialog is "1" when this item's own type is 1, 2, 3, 5 or 15, or
            // when it has no dynamic id. Otherwise the item's real dynamic id is used.
            String dynamicId = dynamicItem.getDynamicType() == 1 || dynamicItem.getDynamicType() == 2
                    || dynamicItem.getDynamicType() == 3 || dynamicItem.getDynamicType() == 5 || dynamicItem.getDynamicType() == 15
                    || TextUtils.isEmpty(dynamicItem.getDynamicId()) ? "1" : dynamicItem.getDynamicId();
            // activityRef.get() returns null once the activity has been collected.
            dialog = new CommentActionDialog(activityRef.get(), song, dynamicId, 1, "0", false);
            dialog.setInsertPlayListener(new CommentActionDialog.OnInsertPlayListener() {
                @Override
                public void onClick4(Song song) {
                    insertPlay(song, dynamicItem);
                }
            });
            dialog.setReportListener(new CommentActionDialog.OnReportListener() {
                @Override
                public void onClick5() {
                    deleteDynamic(dynamicItem, position);
                }
            });
            dialog.setEssenceListener(new CommentActionDialog.OnEssenceClickListener() {
                @Override
                public void onClick3() {
                    // Essence and delete look up the position again at click time through
                    // getAdapterPosition. The report action uses the position captured when the
                    // dialog was built.
                    if (listener != null && dynamicItem != null) {
                        listener.onDynamicReport(dynamicItem, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            dialog.setDeleteListener(new CommentActionDialog.OnDeleteListener() {
                @Override
                public void onClick2() {
                    if (listener != null && dynamicItem != null) {
                        listener.onDelete(dynamicItem, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            // The dialog is updated and shown after all listeners are set. Essence state and
            // button visibility are applied after show.
            dialog.update(song, dynamicId, 1, "0");
            dialog.show();
            dialog.updateEssence(dynamicItem);
            // Only the owner of the dynamic, matched by user id, sees delete. Everyone else sees
            // report. Insert-play is always hidden.
            if (dynamicItem.getUser() != null && dynamicItem.getUser().getId() == UserApi.getUserId()) {
                dialog.setDeleteVisible(true);
                dialog.setReportVisible(false);
            } else {
                dialog.setDeleteVisible(false);
                dialog.setReportVisible(true);
            }
            dialog.setInsertPlayVisible(false);
        }

        /**
         * The pause icon shows only when this song equals the player's current song and the player
         * state is 3 or 5. Any other state, or a different current song, shows the play icon. A
         * null song leaves the icons as they were.
         */
        private void updatePlayState(Song song) {
            if (song == null) {
                return;
            }

            Song curSong = PlayerController.fetchCurrentSong();
            if (curSong != null && curSong.equals(song)) {
                int state = PlayerController.getPlayerState();
                switch (state) {
                    case 3:
                    case 5:
                        updateLikedUsers();
                        break;
                    default:
                        updateLikeState();
                        break;
                }
            } else {
                updateLikeState();
            }
        }

        private void updateLikeState() {
            loadingProgress.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.VISIBLE);
            playButton.setImageResource(R.drawable.play_dynamic_44_6999);
        }

        private void updateLikedUsers() {
            loadingProgress.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.VISIBLE);
            playButton.setImageResource(R.drawable.pause_dynamic_44_6999);
        }
    }

    /**
     * Holder for a forwarded funding dynamic: a cover image, a join count, and a clickable
     * bracketed name that opens FarmTopicActivity.
     */
    public class ForwardFundingVH extends BaseVH {
        private TextView lookBigPhoto;
        private FrescoDraweeView coverImage;
        private TextView joinCount;
        private CommentActionDialog dialog;
        /**
         * One span instance is reused across binds and reads dynamic when clicked. The Topic uses
         * id "-1" and -1L, and the file name serves as both the cover and the share image.
         */
        private ClickableSpan forwardSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (dynamic != null && dynamic.getForwardSrc() != null) {
                    Topic topic = new Topic("-1", dynamic.getForwardSrc().getDynamicName(), dynamic.getForwardSrc().getUrl(),
                            dynamic.getForwardSrc().getFileName(), -1L, null);
                    topic.setShareImageUrl(dynamic.getForwardSrc().getFileName());
                    Intent intent = new Intent();
                    intent.setClass(getContext(), FarmTopicActivity.class);
                    intent.putExtra("topic", topic);
                    intent.putExtra("type", 21301);
                    startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c10b));
                ds.setUnderlineText(false);
            }
        };

        public ForwardFundingVH(View itemView, PathInfo pathInfo) {
            super(itemView,pathInfo);
            findViews(itemView);
            bindViews(itemView);
            bindForwardView(itemView);
            updateLikeText();
        }

        @Override
        protected void bindForwardImages(int position) {
            if (forwardPhotosList != null) {
                forwardPhotosList.setVisibility(View.GONE);
            }
            if (dynamic.getForwardSrc() != null)
                coverImage.setImageURI(dynamic.getForwardSrc().getFileName());
        }

        private void findViews(View parent) {
            lookBigPhoto = (TextView) parent.findViewById(R.id.look_big_photo);
            coverImage = (FrescoDraweeView) parent.findViewById(R.id.cover);
            joinCount = (TextView) parent.findViewById(R.id.join_count);
        }

        private void updateLikeText() {
            // Sharing is turned off for this holder, and updateExpandState dims the share count to
            // 40% alpha to match.
            shareLayout.setOnClickListener(null);
            lookBigPhoto.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), ImagePagerActivity.class);
                    ArrayList<String> list = new ArrayList<>();
                    if (TextUtils.isEmpty(dynamic.getForwardSrc().getBgImage())) {
                        list.add(dynamic.getForwardSrc().getUser().getPhoto());
                    } else {
                        list.add(dynamic.getForwardSrc().getBgImage());
                    }
                    intent.putExtra("image_urls", list);
                    intent.putExtra("image_index", 0);
                    startActivity(intent);
                }
            });
        }

        @Override
        public void updateExpandState(int position) {
            if (hideFooter) {
                deleteText.setVisibility(View.GONE);
            }

            dynamic = dynamics.get(position);
            bindItem(position);
            bindForwardImages(position);
            setFrom(fromType);
            setListeners();
            hideSignLayout(dynamic.getUser().getSignDays());
            // bind support
            bindSupport(DynamicAdapter.this.processUserSupport(dynamic.getUserSupport()));
            HonorPicLoader.loadHonorPic(dynamic.getUser().getBigv(), verifiedIcon);
            if (dynamic.getForwardSrc() != null) {
                String content = "";
                String tempStr = "";
                if (dynamic.getForwardSrc().getUser() != null) {
                    tempStr = dynamic.getForwardSrc().getUser().getName();
                    content = "@{{\"id\":" + dynamic.getForwardSrc().getUser().getId() + ",\"name\":\"" + tempStr + "\"}}@";
                }

                if (TextUtils.isEmpty(dynamic.getForwardSrc().getContent())) {
                    String strFrom = getForwardLabel(false);
                    forwardSrcContent.setVisibility(View.VISIBLE);
                    setContentText(forwardSrcContent,content + strFrom,dynamic.isEssenceEd(),isContentVisible(dynamic,position));
                } else {
                    String strFrom = getForwardLabel(true);
                    forwardSrcContent.setVisibility(View.VISIBLE);
                    setContentText(forwardSrcContent,content + strFrom + dynamic.getForwardSrc().getContent(),dynamic.isEssenceEd(),isContentVisible(dynamic,position));
                }

                // The bracketed name is appended after setContentText, so it always follows the
                // content. Both spans cover the whole string: a name "X" gives 【X】 with spans over
                // 0 to 3.
                SpannableString spannableString = new SpannableString("【" + dynamic.getForwardSrc().getDynamicName() + "】");
                spannableString.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c10b)), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(forwardSpan, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                forwardSrcContent.append(spannableString);

                coverImage.setImageURI(dynamic.getForwardSrc().getFileName());
                // Shows the order count followed by 人. An order count of 12 shows "12人".
                joinCount.setText(String.format("%s人", dynamic.getForwardSrc().getOrderNum()));
            }
            actionText.setText(new StringBuilder("转发动态"));
            shareCountText.setAlpha(.4f);
        }

        @Override
        public void onDynamicBoundAt(final Dynamic dynamicItem, final int position) {
            super.onDynamicBoundAt(dynamicItem, position);

            // Same id rule as the song holder, with types 20 and 7 also mapped to "1". For
            // example, a type-7 item with id "88" still sends "1".
            String dynamicId = dynamicItem.getDynamicType() == 20 || dynamicItem.getDynamicType() == 7 || dynamicItem.getDynamicType() == 1 || dynamicItem.getDynamicType() == 2
                    || dynamicItem.getDynamicType() == 3 || dynamicItem.getDynamicType() == 5 || dynamicItem.getDynamicType() == 15
                    || TextUtils.isEmpty(dynamicItem.getDynamicId()) ? "1" : dynamicItem.getDynamicId();
            // This dialog has no song, so insert-play is hidden below and update also receives
            // null.
            dialog = new CommentActionDialog(activityRef.get(), null, dynamicId, 1, "0", false);
            dialog.setInsertPlayListener(new CommentActionDialog.OnInsertPlayListener() {
                @Override
                public void onClick4(Song song) {
                    insertPlay(song, dynamicItem);
                }
            });
            dialog.setReportListener(new CommentActionDialog.OnReportListener() {
                @Override
                public void onClick5() {
                    deleteDynamic(dynamicItem, position);
                }
            });
            dialog.setEssenceListener(new CommentActionDialog.OnEssenceClickListener() {
                @Override
                public void onClick3() {
                    if (listener != null && dynamicItem != null) {
                        listener.onDynamicReport(dynamicItem, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            dialog.setDeleteListener(new CommentActionDialog.OnDeleteListener() {
                @Override
                public void onClick2() {
                    if (listener != null && dynamicItem != null) {
                        listener.onDelete(dynamicItem, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            dialog.update(null, dynamicId, 1, "0");
            dialog.show();
            dialog.updateEssence(dynamicItem);
            if (dynamicItem.getUser() != null && dynamicItem.getUser().getId() == UserApi.getUserId()) {
                dialog.setDeleteVisible(true);
                dialog.setReportVisible(false);
            } else {
                dialog.setDeleteVisible(false);
                dialog.setReportVisible(true);
            }
            dialog.setInsertPlayVisible(false);
        }

    }

    /**
     * The positions passed to onDynamicReport and onDelete are data positions taken from
     * getDataPosition(getAdapterPosition()).
     */
    public interface DynamicActionListener {
        void onItemClick(Dynamic dynamic, int position);
        void onDynamicReport(Dynamic dynamic, int position);
        void onDelete(Dynamic dynamic, int position);
    }
}
