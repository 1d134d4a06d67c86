/*
 * Feeds a RecyclerView of community sections that may start with up to two header rows: a looping
 * banner when banners are set, then a circle activity row when circleActives is non-empty. One
 * PlatePartVH2 row follows for each Part in data. getHeaderCount, getItemCount, getItemViewType
 * and getItem all derive the header offset from those two lists, so data positions are shifted by
 * it before reaching the superclass. Banner holders register their views in bannerViews so
 * startBanners and stopBanners can drive every live loop, and bannersDirty tells a holder when
 * setBanners supplied content to push and restart.
 */
package com.dalvotix.client.community.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter2;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.active.adapter.CircleActiveVH2;
import com.dalvotix.client.community.active.entity.CircleActive;
import com.dalvotix.client.community.entity.Part;
import com.dalvotix.client.farm.model.Banner;
import com.dalvotix.client.leaders.LeaderManager;
import com.dalvotix.client.leaders.entity.LeaderEntity;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LoopBannerView;
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CommunityPartAdapter extends TempletRecyclerViewAdapter2 {

    private ArrayList<Banner> banners;
    /**
     * Set by setBanners and cleared by the first BannerVH that binds afterwards; the flag belongs
     * to the adapter, not to each holder.
     */
    private boolean bannersDirty;

    private ArrayList<CircleActive> circleActives;
    /**
     * Turned on by enableLeaderView. The "-1" section reads it at bind time to decide whether to
     * show the guide overlay.
     */
    private boolean showLeader = false;

    /**
     * Weak references let detached banner views be collected; startBanners and stopBanners drop
     * any entry they find cleared.
     */
    private ArrayList<WeakReference<LoopBannerView>> bannerViews = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public CommunityPartAdapter(PathInfo iHasSourcePath, ArrayList data) {

        super(iHasSourcePath, data);

    }

    //设置banner
    public void setBanners(ArrayList<Banner> banners) {

        // Created on the first call; before that, banners stays null and every reader checks for
        // it.
        if (this.banners == null) {
            this.banners = new ArrayList<>();
        }

        // A null argument never clears banners already held and returns without marking dirty or
        // refreshing. Example: with three banners set, setBanners(null) keeps all three and does
        // not notify. An empty list instead keeps the old banners but still marks them dirty and
        // refreshes, so they are pushed and restarted again.
        if (this.banners.size() > 0 && banners == null) return;

        if (banners != null && banners.size() > 0) {
            this.banners.clear();
            this.banners.addAll(banners);
        }

        this.bannersDirty = true;

        notifyDataSetChanged();

    }

    //停止banner
    public void stopBanners() {

        if (this.banners == null) return;

        // Nothing is stopped while no banner content is held, even if views were registered.
        if (this.banners.size() > 0 && this.bannerViews.size() > 0) {

            for (int i = 0; i < bannerViews.size(); i++) {

                WeakReference<LoopBannerView> ref = bannerViews.get(i);

                if (ref != null && ref.get() != null) {

                    ref.get().stopPlay();

                } else {

                    // Removing a cleared reference shifts later entries down, so i steps back to
                    // visit the entry that moved into this slot.
                    bannerViews.remove(i);
                    i--;
                }

            }

        }

    }


    //开启banner
    public void startBanners() {

        // Unlike stopBanners, loops start whether or not any banner content is currently held.
        if (this.bannerViews.size() > 0) {

            for (int i = 0; i < bannerViews.size(); i++) {

                WeakReference<LoopBannerView> ref = bannerViews.get(i);

                if (ref != null && ref.get() != null) {

                    ref.get().startLoop();

                } else {

                    bannerViews.remove(i);
                    i--;
                }

            }

        }

    }

    @Override
    public TempletBaseVH2 createItemViewHolder(ViewGroup parent, int viewType) {
        super.createItemViewHolder(parent, viewType);

        switch (viewType) {

            // 101 and 102 are the types getItemViewType assigns to the banner and circle activity
            // headers; any other type builds a section row.
            case 101:

                return createBannerViewHolder(parent);
            case 102:

                return new CircleActiveVH2(inflater.inflate(R.layout.item_rec_circle_active22, parent, false), this);
            default:
                return new PlatePartVH2(inflater.inflate(R.layout.item_community_fcous_top_part, parent, false), this) {
                    @Override
                    protected void bindView(int position) {
                        // Subtracts the headers counted now. Example: with a banner and an
                        // activity row, position 2 reads data.get(0).
                        Part part = (Part) CommunityPartAdapter.this.data.get(position - getHeaderCount());
                        setPlates(part.getList());
                        KGLog.d("sseijns", "updateViews");
                        // Group ids "-1" and "-2" mark fixed sections with built-in titles; any
                        // other id uses the Part's own group name.
                        if (part.getGroup_id().equals("-1")) {
                            setTitle("热圈推荐");
                            KGLog.d("sseijns", "热圈推荐 -1");
                            KGLog.d("sseijns", "showLeader:" + showLeader);
                            if (showLeader) {
                                KGLog.d("sseijns", "showLeader");
                                // ViewStub.inflate() replaces the stub in the hierarchy, so one
                                // stub can be inflated only once per row. The null check covers a
                                // layout with no such stub.
                                ViewStub viewStub = (ViewStub) itemView.findViewById(R.id.send_view_stub);
                                View view = null;
                                if (viewStub != null) {
                                    view = viewStub.inflate();
                                }
                                if (view != null) {
                                    LeaderManager.getInstance().showLead(view, new LeaderManager.DismissCallback() {
                                        @Override
                                        public void onDismiss() {
                                            // On dismissal the NAME_CIRCLE guide is ended and a
                                            // LeaderEntity is posted on the default EventBus for
                                            // its subscribers.
                                            LeaderManager.getInstance().endShow("NAME_CIRCLE", 1);
                                            EventBus.getDefault().post(new LeaderEntity("NAME_CIRCLE", 1, 1));
                                        }
                                    });
                                }
                            }
                        } else if (part.getGroup_id().equals("-2")) {
                            KGLog.d("sseijns", "最近更新的圈子");
                            setTitle("最近更新的圈子");
                        } else {
                            KGLog.d("sseijns", part.getGroup_name());
                            setTitle(part.getGroup_name());
                        }
                        // setPlates and the title run before the superclass bind.
                        super.bindView(position);
                    }
                };
        }

    }

    protected BannerVH createBannerViewHolder(ViewGroup parent) {
        // Protected factory for the banner row, so a subclass can return its own BannerVH.
        return new BannerVH(inflater.inflate(R.layout.item_circle_banner, parent, false), this);
    }

    public class BannerVH extends TempletBaseVH2<ArrayList<Banner>> {

        private LoopBannerView bannerView;

        /**
         * Per-holder flag, true once this holder has pushed banners to its view.
         */
        private boolean hasBanner;

        public BannerVH(View itemView, PathInfo iHasSourcePath) {
            super(itemView, iHasSourcePath);

            // initBanner is an empty hook for subclasses and runs before setupViews.
            initBanner();

            setupViews(itemView);
        }

        @Override
        protected void initViews(View itemView) {

            this.bannerView = (LoopBannerView) itemView.findViewById(R.id.bannerView);

            this.bannerView.setiHasSourcePath(this);

            setupViews(itemView);
        }

        @Override
        protected void setupListeners() {

        }

        @Override
        protected void bindView(int position) {

            // Only a dirty banner list, or a holder that has not shown one yet, is pushed to the
            // view and restarted. Rebinding during a scroll therefore leaves the running loop alone.
            if (banners != null && banners.size() > 0) {

                // Clearing bannersDirty here means another banner holder bound afterwards pushes
                // only if it has never shown banners.
                if (bannersDirty || !hasBanner) {
                    bannerView.setVisibility(View.VISIBLE);
                    bannerView.setBanner(banners);
                    bannerView.startLoop();

                    hasBanner = true;
                    bannersDirty = false;
                }

            } else {
                // With no banner content the row stays in the list but its view is hidden.
                bannerView.setVisibility(View.GONE);
            }


        }

        private void setupViews(View itemView) {

            // Each call registers the view again for startBanners and stopBanners; entries stay
            // while the view is alive.
            bannerViews.add(new WeakReference<>(bannerView));

            ViewGroup.LayoutParams params = bannerView.getLayoutParams();

            params.width = ViewGroup.LayoutParams.MATCH_PARENT;

            // Height is the ToolUtils.getWidth value minus 16 dp per side, divided by 2.35, plus
            // 20 dp. Example: a width of 1080 px, with dip2px giving 48 for 16 and 60 for 20,
            // gives (1080 - 96) / 2.35 = 418.7, plus 60, truncated to 478.
            params.height = (int) (((ToolUtils.getWidth(contextRef.get()) - DisplayUtil.dip2px(contextRef.get(), 16) * 2) / 2.35) + DisplayUtil.dip2px(contextRef.get(), 20f));

            bannerView.setLayoutParams(params);
        }

        /**
         * 初始化Banner
         */
        protected void initBanner() {
        }
    }


    @Override
    public int getItemViewType(int position) {

        // Example: with banners and circle activities both present, top is 2; position 0 is type
        // 101, position 1 is 102, and position 2 gets the superclass type for data index 0. With
        // only activities, position 0 is 102 and data starts at position 1.
        int top = getHeaderCount();

        if (top > 0) {

            if (banners != null && banners.size() > 0) {

                if (position == 0) {

                    return 101;

                } else if (circleActives != null && circleActives.size() > 0 && (position == 1)) {

                    return 102;
                }

            } else if (circleActives != null && circleActives.size() > 0 && (position == 0)) {

                return 102;
            }
        }

        return super.getItemViewType(position - top);
    }

    private int getHeaderCount() {

        // Each non-empty header list adds one row, so the result is 0, 1 or 2.
        int top = 0;

        if (banners != null && banners.size() > 0) top++;

        if (circleActives != null && circleActives.size() > 0) top++;

        return top;
    }

    @Override
    public int getItemCount() {

        int top = getHeaderCount();

        // Header rows are added to whatever count the superclass reports for data.
        return super.getItemCount() + top;
    }


    @Override
    public Object getItem(int position) {

        int top = getHeaderCount();

        if (top > 0) {

            if (banners != null && banners.size() > 0) {

                if (position == 0) {

                    // Banner and activity rows return their whole list as the item, in the same
                    // header order as getItemViewType.
                    return banners;

                } else if (circleActives != null && circleActives.size() > 0 && (position == 1)) {

                    return circleActives;
                }

            } else if (circleActives != null && circleActives.size() > 0 && (position == 0)) {

                return circleActives;
            }
        }

        return super.getItem(position - top);
    }

    //圈子活动数据
    public void setCircleActives(ArrayList<CircleActive> circleActives) {
        // Stores the list as given without refreshing, so the activity row appears or disappears
        // on the next notify.
        this.circleActives = circleActives;
    }

    //显示引导动画
    public void enableLeaderView() {
        // Only sets the flag; the guide shows when a "-1" section row is next bound.
        showLeader = true;
        KGLog.d("sseijns", "赋值  showLeader = true");
    }
}
