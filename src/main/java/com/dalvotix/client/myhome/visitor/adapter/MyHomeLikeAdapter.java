/*
 * Builds the "my likes" list from VisitorFeed rows, picking one of four row holders per position
 * from the feed's type and the number of cover ids it carries. Every holder extends BaseVH, which
 * binds the title, subtitle and count, opens a matching activity when the row is tapped, and plays
 * the row's songs from its play icon. Song lists are fetched on the first play and stored on the
 * feed, so later taps play at once. Types 1 and 2 load on a background thread; type 4 loads
 * through a LeadDetailLoader kept on the adapter. Which row owns playback is tracked through
 * MyApplication.currentSongFrom, set to "from_my_home" plus the feed type, and every play-state
 * check compares against that tag.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.zaltatro.android.player.PlaylistDao;
import com.zaltatro.common.player.PlayerController;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.myhome.MyCollectActivity;
import com.dalvotix.client.myhome.analytics.UmsEventLogger;
import com.dalvotix.client.myhome.loader.LeadDetailLoader;
import com.dalvotix.client.myhome.visitor.LatelyPlaylistActivity;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.myhome.visitor.fragments.WorkSongVisitorFragment;
import com.dalvotix.client.myhome.visitor.model.VisitorFeed;
import com.dalvotix.client.play.SongCollectionManager;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

/**
 * 我喜欢的 列表
 */
public class MyHomeLikeAdapter extends TempletRecyclerViewAdapter3<VisitorFeed> {

    /**
     * View type codes returned by getItemViewType and matched in createHolder; any other code
     * comes from the superclass and falls through to the plain VH holder.
     */
    private final int coversViewType = 1;
    private final int latelyViewType = 2;
    private final int collectionViewType = 3;
    /**
     * One loader for the whole adapter, shared by all BaseVH holders; fetchSongs creates it when
     * null, and a successful load destroys it and sets it back to null.
     */
    private LeadDetailLoader workSongLoader;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public MyHomeLikeAdapter(PathInfo pathInfo, ArrayList<VisitorFeed> data) {
        super(pathInfo, data);
    }

    /**
     * Maps view type to holder: covers gives a 2x2 cover grid, collection gives the fixed
     * collection artwork, lately gives VH with a wider cover, and anything else gives plain VH.
     */
    public TempletBaseVH2<VisitorFeed> createHolder(ViewGroup parent, int viewType) {
        if (viewType == coversViewType) {
            return new CoversVH(inflate2(R.layout.adapter_like_covers_item, parent, false), pathInfo);
        } else if (viewType == collectionViewType) {
            return new CollectionVH(inflate2(R.layout.adapter_like_collection_item, parent, false), pathInfo);
        } else if (viewType == latelyViewType) {
            return new VLogVH(inflate2(R.layout.adapter_item_like_item, parent, false), pathInfo);
        } else if (viewType == collectionViewType) {
            return new VLogVH(inflate2(R.layout.adapter_item_like_item, parent, false), pathInfo);
        }
        return new VH(inflate2(R.layout.adapter_item_like_item, parent, false), pathInfo);
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in order, so type 1 always gets the collection holder. Example: a type 2 feed
        // with 5 ids gets covers, a type 1 feed with 5 ids gets collection, and a type 3 feed with
        // 2 ids gets lately. Positions outside data fall back to super.
        if (data != null && position < data.size()) {
            if (data.get(position).type == 1) {
                return collectionViewType;
            }
            if (data.get(position).ids != null && data.get(position).ids.size() >= 4) {
                return coversViewType;
            }
            if (data.get(position).type == 3) {
                return latelyViewType;
            }
        }
        return super.getItemViewType(position);
    }

    /**
     * Single-cover row: shows the first id as its own image when ids exist, otherwise a per-type
     * static artwork.
     */
    private class VH extends BaseVH {

        protected FrescoDraweeView coverImage;

        public VH(View convertView, PathInfo pathInfo) {
            super(convertView, pathInfo);
        }

        @Override
        protected void initViews(View rootView) {
            super.initViews(rootView);
            coverImage = (FrescoDraweeView) rootView.findViewById(R.id.coverIv);
        }

        @Override
        protected void setupListeners() {
            super.setupListeners();
        }

        @Override
        protected void bindView(int position) {
            super.bindView(position);
            // Runs after BaseVH.bindView, so the visibilities set here override those set by
            // refreshPlayState.
            if (((VisitorFeed) data).ids != null && !((VisitorFeed) data).ids.isEmpty()) {
                coverImage.setVisibility(View.VISIBLE);
                // The first id is passed both to coverImage directly and to loadCover, which
                // resizes it into coverView and shows both masks.
                coverImage.setImageURI(((VisitorFeed) data).ids.get(0));
                loadCover(((VisitorFeed) data).ids.get(0));
            } else {
                // With no ids, the masks, the separate image and the play icon are hidden; the
                // static drawable chosen by type fills coverView. Types outside 1 to 5 leave
                // coverView as it was.
                coverMask.setVisibility(View.GONE);
                leadMask.setVisibility(View.GONE);
                coverImage.setVisibility(View.GONE);
                playIcon.setVisibility(View.GONE);
                switch (((VisitorFeed) data).type) {
                    case 1:
                        coverView.setImageResId(R.drawable.myhome_like_collection);
                        break;
                    case 4:
                        coverView.setImageResId(R.drawable.myhome_like_leading);
                        break;
                    case 2:
                        coverView.setImageResId(R.drawable.myhome_like_lately);
                        break;
                    case 3:
                        coverView.setImageResId(R.drawable.myhome_like_vlog);
                        break;
                    case 5:
                        coverView.setImageResId(R.drawable.myhome_like_video);
                        break;
                }
            }
        }
    }

    /**
     * Row for type 1 feeds that always shows the same collection drawable and never a per-type
     * placeholder.
     */
    private class CollectionVH extends BaseVH {

        private View cdView;

        public CollectionVH(View convertView, PathInfo pathInfo) {
            super(convertView, pathInfo);
            // Looked up after super returns, because initViews runs from the base constructor
            // before this field can be assigned.
            cdView = convertView.findViewById(R.id.cdIv);
        }

        @Override
        protected void initViews(View rootView) {
            super.initViews(rootView);

            coverView.setImageResId(R.drawable.myhome_adapter_like);
        }

        /**
         * Left empty so that BaseVH.bindView does not replace the fixed drawable set in initViews
         * with the type 1 placeholder.
         */
        @Override
        protected void applyPlaceholder() {

        }
    }

    /**
     * Used for type 3 feeds with fewer than 4 ids; same binding as VH, with coverImage widened to
     * 58.5 dp.
     */
    private class VLogVH extends VH {

        public VLogVH(View convertView, PathInfo pathInfo) {
            super(convertView, pathInfo);
        }

        @Override
        protected void initViews(View rootView) {
            super.initViews(rootView);
            // Only the width changes; the height keeps the value from the layout file.
            ViewGroup.LayoutParams params = coverImage.getLayoutParams();
            params.width = DisplayUtil.dip2px(getContext(), 58.5f);
            coverImage.setLayoutParams(params);
        }
    }

    /**
     * Row for feeds with 4 or more ids: shows them in a 2-column grid and also loads the first one
     * as the main cover.
     */
    private class CoversVH extends BaseVH {

        private com.dalvotix.client.play.widget.RecyclerView coverRecycler;
        private MyHomeLikeCoverAdapter coverAdapter;

        public CoversVH(View convertView, PathInfo pathInfo) {
            super(convertView, pathInfo);
        }

        @Override
        protected void initViews(View rootView) {
            super.initViews(rootView);

            coverRecycler = (com.dalvotix.client.play.widget.RecyclerView) rootView.findViewById(R.id.coverRv);
            coverRecycler.setClickEnabled(false);
            // Starts with null data; bindView supplies the ids each time the row is bound.
            coverAdapter = new MyHomeLikeCoverAdapter(pathInfo, null);
            coverRecycler.addItemDecoration(new MyHomeLikeCoverAdapter.CoverSpacingDecoration());
            coverRecycler.setAdapter(coverAdapter);
        }

        @Override
        protected void setupListeners() {
            super.setupListeners();
        }

        @Override
        protected void bindView(int position) {
            super.bindView(position);

            // A new GridLayoutManager is created on every bind, so each rebind lays the grid out
            // again from scratch with 2 columns.
            coverRecycler.setLayoutManager(new GridLayoutManager(getContext(), 2));

            coverAdapter.setData(((VisitorFeed) data).ids);
            coverAdapter.notifyDataSetChanged();

            // ids.get(0) cannot fail here, because getItemViewType gives this holder only to feeds
            // with at least 4 ids.
            loadCover(((VisitorFeed) data).ids.get(0));

            // Set after super.bindView, so the icon stays visible even when refreshPlayState has
            // just hidden it for loading or buffering.
            playIcon.setVisibility(View.VISIBLE);
            updatePlayIcon("from_my_home" + ((VisitorFeed) data).type);
        }
    }

    /**
     * Shared base of all rows. It holds the title, count and play views and does all of the
     * playback handling, keyed by the feed type.
     */
    private class BaseVH extends TempletBaseVH2<VisitorFeed> {

        protected FrescoDraweeView coverView;
        private TextView countView;
        private TextView subtitleView;
        protected View leadMask;
        protected View coverMask;
        private TextView titleView;
        protected ImageView playIcon;
        private View progressBar;
        /**
         * True while a song list is being fetched; refreshPlayState shows the progress bar instead
         * of the play icon while it is set.
         */
        private boolean loading;

        public BaseVH(View convertView, PathInfo pathInfo) {
            super(convertView, pathInfo);
        }

        @Override
        protected void initViews(View rootView) {
            coverView = (FrescoDraweeView) rootView.findViewById(R.id.cover);
            countView = (TextView) rootView.findViewById(R.id.count);
            subtitleView = (TextView) rootView.findViewById(R.id.subtitle);
            titleView = (TextView) rootView.findViewById(R.id.text);
            playIcon = (ImageView) rootView.findViewById(R.id.playIcon);
            progressBar = rootView.findViewById(R.id.progressbar);
            leadMask = rootView.findViewById(R.id.lead_mask);
            coverMask = rootView.findViewById(R.id.coverMask);

            subtitleView.setTypeface(null, Typeface.ITALIC);
        }

        @Override
        protected void setupListeners() {

            // Reports a click event labelled by feed type, then type 2 opens
            // LatelyPlaylistActivity and every other type opens MyCollectActivity.
            itemView.setOnClickListener(new DebouncedClickListener() {

                @Override
                public void onDebouncedClick(View v) {
                    switch (((VisitorFeed) data).type) {
                        case 1:
                            UmsEventLogger.reportClick20171("我喜欢的歌曲");
                            break;
                        case 2:
                            UmsEventLogger.reportClick20171("最近播放");
                            break;
                        case 4:
                            UmsEventLogger.reportClick20171("主打歌");
                            break;
                        case 3:
                            UmsEventLogger.reportClick20171("我喜欢的vlog");
                            break;
                        case 5:
                            UmsEventLogger.reportClick20171("我喜欢的视频");
                            break;
                    }

                    if (((VisitorFeed) data).type == 2) {
                        Intent oIntent = new Intent();
                        oIntent.setClass(getContext(), LatelyPlaylistActivity.class);
                        startActivity(oIntent);
                    } else {
                        MyHomeReport.reportMyCollection(getContext());
                        Intent intent = new Intent();
                        // The feed type is passed as key_index, so MyCollectActivity receives the
                        // raw type value (1, 3, 4 or 5).
                        intent.putExtra("key_index", ((VisitorFeed) data).type);
                        intent.setClass(getContext(), MyCollectActivity.class);
                        startActivity(intent);
                    }
                }
            });

            playIcon.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    togglePlay();
                }
            });
        }

        @Override
        protected void bindView(int position) {
            // Binds the text first, then the play state and placeholder, which both read
            // data.type.
            subtitleView.setText(((VisitorFeed) data).subtitle);
            titleView.setText(((VisitorFeed) data).title);
            countView.setText(((VisitorFeed) data).count);
            refreshPlayState();
            applyPlaceholder();
        }

        /**
         * The image is requested at size 120 through loadResizedImage. Both masks are shown only
         * when a cover URL exists.
         */
        protected void loadCover(String url) {
            coverView.loadResizedImage(url, 120);
            leadMask.setVisibility(View.VISIBLE);
            coverMask.setVisibility(View.VISIBLE);
        }

        /**
         * Sets the Fresco placeholder shown until the image loads. Types outside 1 to 5 keep the
         * current placeholder.
         */
        protected void applyPlaceholder() {
            GenericDraweeHierarchy hierarchy = coverView.getHierarchy();
            switch (((VisitorFeed) data).type) {
                case 1:
                    hierarchy.setPlaceholderImage(R.drawable.myhome_like_collection);
                    break;
                case 4:
                    hierarchy.setPlaceholderImage(R.drawable.myhome_like_leading);
                    break;
                case 2:
                    hierarchy.setPlaceholderImage(R.drawable.myhome_like_lately);
                    break;
                case 3:
                    hierarchy.setPlaceholderImage(R.drawable.myhome_like_vlog);
                    break;
                case 5:
                    hierarchy.setPlaceholderImage(R.drawable.myhome_like_video);
                    break;
            }
        }

        protected void togglePlay() {
            // The current song already came from this row: calls pause() when hasPrevious() is
            // true, otherwise play().
            if (isCurrentSongFrom("from_my_home" + ((VisitorFeed) data).type)) {
                // Toggles on PlayerController.isPlaying(): a playing song is paused and a stopped
                // one resumed, and the tag is written again unchanged.
                if (PlayerController.isPlaying()) {
                    PlayerController.pause();
                } else {
                    PlayerController.play();
                }
                MyApplication.getInstance().currentSongFrom = "from_my_home" + ((VisitorFeed) data).type;
                return;
            }
            // Only types 1, 2 and 4 can start playback. Types 3 and 5 fall through with no action;
            // refreshPlayState also hides their icon.
            switch (((VisitorFeed) data).type) {
                case 1:
                    if (((VisitorFeed) data).songs != null) {
                        // A list that is loaded but empty plays nothing and leaves currentSongFrom
                        // unchanged.
                        if (!((VisitorFeed) data).songs.isEmpty()) {
                            PlayerController.playSongList(((VisitorFeed) data).songs, 0, true);
                            MyApplication.getInstance().currentSongFrom = "from_my_home" + ((VisitorFeed) data).type;
                        }
                    } else {
                        // Disables the icon and shows the progress bar so that repeated taps
                        // cannot start a second load while the thread runs.
                        playIcon.setEnabled(false);
                        loading = true;
                        refreshPlayState();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ((VisitorFeed) data).songs = SongCollectionManager.getInstance().getLocalSongs(MyApplication.getContext());
                                // A null result is replaced by an empty list. The replay below
                                // then finds songs non-null and stops, instead of loading again.
                                if (((VisitorFeed) data).songs == null) {
                                    ((VisitorFeed) data).songs = new ArrayList<>();
                                }
                                // UI changes and the replayed click must run on the main thread,
                                // so they are posted through the main handler.
                                MyApplication.getInstance().getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        playIcon.setEnabled(true);
                                        loading = false;
                                        refreshPlayState();
                                        // Clicks the icon again, which re-enters togglePlay with
                                        // songs now set and starts playback from index 0.
                                        playIcon.performClick();
                                    }
                                });
                            }
                        }).start();
                    }
                    break;
                case 4:
                    if (((VisitorFeed) data).songs != null) {
                        if (!((VisitorFeed) data).songs.isEmpty()) {
                            PlayerController.playSongList(((VisitorFeed) data).songs, 0, true);
                            MyApplication.getInstance().currentSongFrom = "from_my_home" + ((VisitorFeed) data).type;
                        }
                    } else {
                        // Type 4 loads its list over the loader instead of a local thread;
                        // fetchSongs handles the loading state itself.
                        fetchSongs();
                    }
                    break;
                case 2:
                    if (((VisitorFeed) data).songs != null) {
                        if (!((VisitorFeed) data).songs.isEmpty()) {
                            PlayerController.playSongList(((VisitorFeed) data).songs, 0, true);
                            MyApplication.getInstance().currentSongFrom = "from_my_home" + ((VisitorFeed) data).type;
                        }
                    } else {
                        playIcon.setEnabled(false);
                        loading = true;
                        refreshPlayState();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ((VisitorFeed) data).songs = PlaylistDao.getDefaultSongs(MyApplication.getContext());
                                if (((VisitorFeed) data).songs == null) {
                                    ((VisitorFeed) data).songs = new ArrayList<>();
                                }
                                MyApplication.getInstance().getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        playIcon.setEnabled(true);
                                        loading = false;
                                        refreshPlayState();
                                        playIcon.performClick();
                                    }
                                });
                            }
                        }).start();

                    }
                    break;
            }
        }

        /**
         * Starts a lead song load and shows the loading state; the callback plays the result and
         * clears loading.
         */
        private void fetchSongs() {
            if (workSongLoader == null) {
                // The callback writes into the data and views of the holder that created the
                // loader. While the loader is kept after a failed load, a later call from another
                // holder reuses it, and that first holder's callback.
                workSongLoader = new LeadDetailLoader(WorkSongVisitorFragment.class.getSimpleName(), new BaseLogic.LogicCallback() {
                    @Override
                    public void onLogicCallback(LogicResult result, final int id) {
                        playIcon.setEnabled(true);
                        switch (id) {
                            // Case 32500 is handled as the result carrying the song list. It
                            // stores and plays the list, then releases the loader so the next
                            // fetch builds a new one.
                            case 32500:
                                ArrayList songs = (ArrayList) result.getReturnObject();
                                ((VisitorFeed) data).songs = songs;
                                PlayerController.playSongList(songs, 0, true);
                                MyApplication.getInstance().currentSongFrom = "from_my_home" + ((VisitorFeed) data).type;
                                workSongLoader.onDestroy();
                                workSongLoader = null;
                                loading = false;
                                refreshPlayState();
                                break;
                            // Cases 32501 to 32504 clear loading and show the result message as a
                            // toast. The loader is kept, and the icon is re-enabled at the top of
                            // the callback.
                            case 32501:
                            case 32502:
                            case 32503:
                            case 32504:
                                loading = false;
                                refreshPlayState();
                                ToolUtils.showToast(getContext(), result.getMessage());
                                break;
                        }
                    }
                });
            }
            // Requests songs using the feed's total field with the arguments 1 and 99. The icon is
            // disabled only after the request has been issued.
            workSongLoader.loadSongsById(((VisitorFeed) data).total, 1, 99);
            playIcon.setEnabled(false);
            loading = true;
            refreshPlayState();
        }

        private void refreshPlayState() {
            // The progress bar replaces the play icon while a fetch is running, or while this
            // row's song reports player state 3.
            if (loading || isPlayingFromNow("from_my_home" + ((VisitorFeed) data).type)) {
                progressBar.setVisibility(View.VISIBLE);
                playIcon.setVisibility(View.INVISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
                // Types 1, 2 and 4 show a play or pause icon; types 3 and 5 hide it, and other
                // types keep their current visibility.
                switch (((VisitorFeed) data).type) {
                    case 1:
                    case 4:
                    case 2:
                        playIcon.setVisibility(View.VISIBLE);
                        updatePlayIcon("from_my_home" + ((VisitorFeed) data).type);
                        break;
                    case 3:
                        playIcon.setVisibility(View.INVISIBLE);
                        break;
                    case 5:
                        playIcon.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        }

        /**
         * The pause drawable appears only when this row's tag owns a song that is playing; every
         * other case shows the play drawable.
         */
        protected void updatePlayIcon(String from) {
            if (isPlayingFrom(from)) {
                if (PlayerController.isPlaying()) {
                    playIcon.setImageResource(R.drawable.pause_dynamic_44_6999);
                } else {
                    playIcon.setImageResource(R.drawable.play_dynamic_44_6999);
                }
            } else {
                playIcon.setImageResource(R.drawable.play_dynamic_44_6999);
            }
        }

        /**
         * Unlike isCurrentSongFrom, this also requires PlayerController.isPlaying().
         */
        private boolean isPlayingFrom(String from) {
            String currentSongFrom = MyApplication.getInstance().currentSongFrom;
            return PlayerController.isPlaying()
                    && MyApplication.getInstance().getCurrentPlaySong() != null
                    && !TextUtils.isEmpty(currentSongFrom) && from.equals(MyApplication.getInstance().currentSongFrom);
        }

        /**
         * True when a current song exists and currentSongFrom is non-empty and equals from; the
         * player state is not checked.
         */
        private boolean isCurrentSongFrom(String from) {
            String currentSongFrom = MyApplication.getInstance().currentSongFrom;
            return MyApplication.getInstance().getCurrentPlaySong() != null && !TextUtils.isEmpty(currentSongFrom) && from.equals(MyApplication.getInstance().currentSongFrom);
        }

        /**
         * Narrows isCurrentSongFrom to player state 3, the state that refreshPlayState treats as
         * showing progress.
         */
        private boolean isPlayingFromNow(String from) {
            return isCurrentSongFrom(from) && PlayerController.getPlayerState() == 3;
        }
    }

    /**
     * Adds 12 dp before the first item and after the last; a list with one item gets both. Every
     * other item's right offset is set to 0.
     */
    public static class LikeSpacingDecoration extends RecyclerView.ItemDecoration {

        /**
         * Converted once from dp to pixels, using the application context, when each decoration is
         * created.
         */
        private int spacing = DisplayUtil.dip2px(MyApplication.getContext(), 12f);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent != null && parent.getAdapter() != null && parent.getAdapter().getItemCount() > 0) {
                int position = parent.getChildAdapterPosition(view);
                if (position == 0) {
                    outRect.left = spacing;
                }
                if (position == parent.getAdapter().getItemCount() - 1) {
                    outRect.right = spacing;
                } else {
                    outRect.right = 0;
                }
            }
        }
    }
}
