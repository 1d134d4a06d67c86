/*
 * Feeds a RecyclerView of community posts, optionally preceded by one looping banner row, and
 * picks a holder for each post from its own getViewType. Post holders report deletions and follow
 * changes through postActionListener, which edits data in place and refreshes the list. The
 * adapter registers itself on the default EventBus when built and receives PostHolder events to
 * replace an updated post and sync follow flags; unregisterBus ends that registration. Banner
 * views are tracked weakly so startBannerLoop and stopBannerLoop can drive every banner still
 * alive.
 */
package com.dalvotix.client.community.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.dalvotix.client.R;
import com.dalvotix.client.community.event.PostHolder;
import com.dalvotix.client.community.entity.Post;
import com.dalvotix.client.farm.model.Banner;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LoopBannerView;
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 圈子帖子列表的适配器
 */

public class CommunityPostAdapter extends TempletRecyclerViewAdapter3<Post> {

    /**
     * Passed to each post holder at creation, so a later change reaches only holders created
     * afterwards.
     */
    protected String sourceTag = "from_list";
    /**
     * Handed only to TapePostVH; -1 until set.
     */
    public int postStyle = -1;

    protected BasePostVH.PostEventListener postActionListener = new BasePostVH.PostEventListener() {

        @Override
        public void onPostDeleted(Post post) {
            // Removes only the first post equal to the deleted one, then refreshes the whole list
            // so the banner offset stays consistent.
            if (data!=null) {
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).equals(post)) {
                        data.remove(i);
                        notifyDataSetChanged();
                        return;
                    }
                }
            }
        }

        @Override
        public void onFollowChanged(int userId, boolean isFollow) {

            if(data != null){
                // Every post by that user gets both the author's follow flag and the post's own
                // is_follow set to 1 or 0. The refresh runs even when no post matched.
                for (int i = 0; i < data.size(); i++) {
                    User user = data.get(i).getUser();
                    if (user.getId() == userId) {
                        user.setIsFollow(isFollow ? 1 : 0);
                        data.get(i).setIs_follow(isFollow ? 1 : 0);
                    }
                }
                notifyDataSetChanged();
            }

        }
    };

    private ArrayList<Banner> banners;
    private boolean bannersDirty;
    private ArrayList<WeakReference<LoopBannerView>> bannerViews;
    private boolean pendingRefresh = false;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }


    public CommunityPostAdapter(PathInfo pathInfo, ArrayList data) {
        super(pathInfo, data);
        EventBus.getDefault().register(this);
        // setBanners(null) creates the empty banners list that getItemViewType, getItemCount and
        // getItem read without a null check. bannerViews must exist before any BannerVH is built,
        // since each one adds itself in setupViews.
        setBanners(null);
        bannerViews = new ArrayList<>();
    }

    //设置banner
    public void setBanners(ArrayList<Banner> banners) {

        if (this.banners == null) {
            this.banners = new ArrayList<>();
        }

        // Null never clears existing banners, and an empty list keeps them but marks them dirty
        // and refreshes. Example: right after construction banners is empty, so setBanners with
        // two banners copies both and the banner row appears.
        if (this.banners.size() > 0 && banners == null) return;

        if (banners != null && banners.size() > 0) {
            this.banners.clear();
            this.banners.addAll(banners);
        }

        this.bannersDirty = true;

        notifyDataSetChanged();

    }

    /** Starts the loop of every banner row this adapter has built. */
    public void startBannerLoop() {
        // References whose view was collected are skipped but left in the list.
        for (WeakReference<LoopBannerView> ref : bannerViews) {
            if (ref.get() != null) ref.get().startLoop();
        }
    }

    /** Stops the loop of every banner row this adapter has built. */
    public void stopBannerLoop() {
        for (WeakReference<LoopBannerView> ref : bannerViews) {
            if (ref.get() != null) ref.get().stopPlay();
        }
    }

    /**
     * The registration made in the constructor lasts until this call, and EventBus keeps the
     * adapter reachable until then.
     */
    public void unregisterBus() {
        EventBus.getDefault().unregister(this);
    }


    public TempletBaseVH2 createItemViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {

            // 404 builds an unknown-post holder over the text layout. Type 1 and any unmatched
            // type share the text holder, 2 and 4 both build the musician holder, and 101 is the
            // banner row.
            case 404:
                return new UnKnowPostVH(inflate2(R.layout.item_community_post_text, parent, false), postActionListener, sourceTag, this);
            case 1://文本
            default:
                return new TextPostVH(inflate2(R.layout.item_community_post_text, parent, false), postActionListener, sourceTag, this);
            case 2://音乐人
                return new MusicianPostVH(inflate2(R.layout.item_community_post_music, parent, false), postActionListener, sourceTag, this);
            case 3://磁带
                return new TapePostVH(inflate2(R.layout.item_community_post_tape, parent, false), postActionListener, sourceTag, this, postStyle);
            case 4:
                return new MusicianPostVH(inflate2(R.layout.item_community_post_music, parent, false), postActionListener, sourceTag, this);
            case 5://单曲
                return new OneSongPostVH(inflate2(R.layout.item_community_post_one_song, parent, false), postActionListener, sourceTag, this);
            case 101:
                return new BannerVH(inflate2(R.layout.item_circle_banner, parent, false), this);

        }

    }

    public class BannerVH extends TempletBaseVH2<ArrayList<Banner>> {

        private LoopBannerView bannerView;
        private boolean bound;

        public BannerVH(View itemView, PathInfo iHasSourcePath) {
            super(itemView, iHasSourcePath);
            // Registers and sizes the banner view as soon as the holder is built.
            setupViews(itemView);
        }

        @Override
        protected void initViews(View itemView) {

            this.bannerView = (LoopBannerView) itemView.findViewById(R.id.bannerView);

            setupViews(itemView);
        }

        @Override
        protected void setupListeners() {

        }

        @Override
        protected void bindView(int position) {

            if (banners != null && banners.size() > 0) {

                // bannersDirty is shared by all banner holders, while bound belongs to this
                // holder. New banners or a first bind push the list and restart the loop; later
                // rebinds leave it running.
                if (bannersDirty || !bound) {
                    bound = true;
                    bannerView.setVisibility(View.VISIBLE);
                    bannerView.setBanner(banners);
                    bannerView.startLoop();

                    bannersDirty = false;
                }

            } else {
                bannerView.setVisibility(View.GONE);
            }


        }

        private void setupViews(View itemView) {

            bannerViews.add(new WeakReference<>(bannerView));

            ViewGroup.LayoutParams params = bannerView.getLayoutParams();

            params.width = ViewGroup.LayoutParams.MATCH_PARENT;

            // Height is the ToolUtils.getWidth value less 16 dp on each side, divided by 2.35,
            // plus 20 dp, truncated to int.
            params.height = (int) (((ToolUtils.getWidth(contextRef.get()) - DisplayUtil.dip2px(contextRef.get(), 16) * 2) / 2.35) + DisplayUtil.dip2px(contextRef.get(), 20f));

            bannerView.setLayoutParams(params);
        }

    }

    @Override
    public int getItemViewType(int position) {

        int top = 0;

        // With banners, the first position is the banner row and post positions shift by one.
        // Example: position 3 reads data.get(2).getViewType().
        if (banners.size() > 0) {

            top = 1;

            if (position == 0) {

                return 101;//banner
            }

        }

        if (data != null && data.size() > 0) {

            return data.get(position - top).getViewType();

        } else {

            // Only an empty data list falls back to the superclass type.
            return super.getItemViewType(position - top);
        }
    }


    @Override
    public int getItemCount() {

        if (banners.size() > 0) {

            return super.getItemCount() + 1;
        }

        return super.getItemCount();
    }


    @Override
    public Object getItem(int position) {

        // Position 0 returns the whole banner list as its item, matching type 101, and the rest
        // map to data one position earlier.
        if (banners.size() > 0) {

            if (position == 0) {

                return banners;
            }

            return super.getItem(position - 1);
        }

        return super.getItem(position);
    }


    /**
     * EventBus calls this on the main thread for each PostHolder posted while the adapter is
     * registered.
     */
    public void onEventMainThread(PostHolder holder) {

        if (sourceTag == "form_post_detail") return;

        holder.getPosition();

        for (int i = 0; i < data.size(); i++) {

            // The first post equal to the event's post is swapped for it. The old post's expand
            // state and line count are copied over first so the row keeps its layout.
            if (data.get(i).equals(holder.getPost())) {

                holder.getPost().setExpand(data.get(i).isExpand());
                holder.getPost().setLineCount(data.get(i).getLineCount());

                // Inserting at i and then removing i + 1 replaces the old entry without changing
                // the list size or order.
                data.add(i, holder.getPost());
                data.remove(i + 1);
                notifyDataSetChanged();
                break;
            }
        }

        // Then every post whose author has the same id takes the event post's is_follow value,
        // whether or not a replacement happened.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getUser().getId() == holder.getPost().getUser().getId()) {
                data.get(i).setIs_follow(holder.getPost().getIs_follow());
            }
        }

    }


}
