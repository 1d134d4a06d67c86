/*
 * Drives a RecyclerView that shows, in order, an optional banner row, an optional circle-active
 * row, an optional three-row top-100 block (title, first three, the rest), a section title, and
 * then one row per entry in the adapter's own data. The setters store the header lists.
 * countExtraItems gives the number of header rows, and getItemViewType and getItem both map a
 * position onto either a header slot or a data index by subtracting that count. When there is no
 * banner row, positions are shifted by one so the same slot tables serve both layouts.
 */
package com.dalvotix.client.hof;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathVH;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter2;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.active.adapter.CircleActiveVH2;
import com.dalvotix.client.community.active.entity.CircleActive;
import com.dalvotix.client.community.adapter.PlateVH;
import com.dalvotix.client.community.entity.CmyInfoListDetailEntity;
import com.dalvotix.client.community.entity.Plate;
import com.dalvotix.client.farm.model.Banner;
import com.dalvotix.client.interaction.DynamicUmsReporter;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.LoopBannerView;
import com.dalvotix.client.widget.business.CarePlateView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HofAdapter extends TempletRecyclerViewAdapter2 {

    /**
     * Set by setBanners and cleared by the first banner bind after it, so rebinds while scrolling
     * do not hand the same list to the banner view again and restart its auto play.
     */
    private boolean needBannerRefresh;
    private ArrayList<Banner> banners;
    private ArrayList<CircleActive> circleActives;
    private ArrayList<CmyInfoListDetailEntity> cmyInfos;
    /**
     * Weak references to each banner view that BannerVH creates, so the adapter does not keep
     * detached views alive. Cleared entries are dropped lazily in startBanners and stopBanners.
     * The no-argument constructor leaves this list null.
     */
    private ArrayList<WeakReference<LoopBannerView>> bannerViews;

    /**
     * Leaves pathInfo, data and bannerViews null, which is why the banner loops below check
     * bannerViews for null.
     */
    protected HofAdapter() {
        super(null, null);
    }

    /** The hall-of-fame page: plates in data, the header sections set through the setters. */
    public HofAdapter(PathInfo pathInfo, ArrayList data) {
        super(pathInfo, data);
        bannerViews = new ArrayList<>();
    }

    /** Shows the banners at the next bind and redraws the list. */
    public void setBanners(ArrayList<Banner> banners) {
        this.banners = banners;
        needBannerRefresh = true;
        // The flag is set before notifying so that the bind this triggers pushes the new list into
        // the banner view.
        notifyDataSetChanged();
    }

    /** Takes the circle actives; they show at the next redraw. */
    public void setCircleActives(ArrayList<CircleActive> circleActives) {
        this.circleActives = circleActives;
    }

    /** Takes the TOP100 entries; they show at the next redraw. */
    public void setTop100(ArrayList<CmyInfoListDetailEntity> top100) {
        this.cmyInfos = top100;
    }

    /** Starts every banner view still alive looping again. */
    public void startBanners() {
        if (bannerViews == null) {
            return;
        }
        // The i-- after remove keeps the index on the element that slid into the freed slot, so no
        // entry is skipped.
        for (int i = 0; i < bannerViews.size(); i++) {
            LoopBannerView view = bannerViews.get(i).get();
            if (view != null) {
                view.startLoop();
            } else {
                bannerViews.remove(i--);
            }
        }
    }

    /** Stops every banner view still alive. */
    public void stopBanners() {
        if (bannerViews == null) {
            return;
        }
        // Prunes cleared references the same way startBanners does.
        for (int i = 0; i < bannerViews.size(); i++) {
            LoopBannerView view = bannerViews.get(i).get();
            if (view != null) {
                view.stopPlay();
            } else {
                bannerViews.remove(i--);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Sends the framework call straight to createItemViewHolder, so the type codes below
        // decide the holder.
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public TempletBaseVH2 createItemViewHolder(ViewGroup parent, int viewType) {
        super.createItemViewHolder(parent, viewType);
        // Type codes come from getItemViewType: 101 banner, 102 circle actives, 103 top-100 title,
        // 104 first three, 105 the rest, 106 section title. Any other code, including the 107
        // given to data rows, gets a PlateVH. Each holder gets this adapter as its PathInfo.
        switch (viewType) {
            case 101: //banner
                return new BannerVH(inflater.inflate(R.layout.item_hof_banner, parent, false), this);
            case 102: //圈子动态
                return new CircleActiveVH2(inflater.inflate(R.layout.item_rec_circle_active22, parent, false), this);
            case 103:
                return new Top100TitleVH(inflater.inflate(R.layout.item_hof_top100_title, parent, false), this);
            case 104:
                return new Top100Top3VH(inflater.inflate(R.layout.item_hof_top100_top3, parent, false), this);
            case 105:
                return new Top100OtherVH(inflater.inflate(R.layout.item_hof_top_other, parent, false), this);
            case 106:
                // Reuses the top-100 title layout; MoreCircleVH only changes the text and the
                // icon.
                return new MoreCircleVH(inflater.inflate(R.layout.item_hof_top100_title, parent, false), this);
            default:
                return new PlateVH(inflater.inflate(R.layout.item_plate2, parent, false), this, 0);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: banners, circle actives, top-100 entries and 10 plates give 1+1+3+1 = 6 extra
        // rows. Positions 0 to 5 are types 101 to 106, and position 6 is the first plate.
        int extraViewCount = countExtraItems();
        if (extraViewCount > 0) {
            if (hasBanners()) {
                if (position == 0) {
                    return 101; //banner
                } else {
                    Integer type = resolveExtraViewType(position);
                    if (type != null) {
                        return type;
                    }
                }
            } else {
                // Without a banner, slot 0 is unused, so position 0 is looked up as slot 1. For
                // example, with only top-100 entries and plates, position 0 gives 103 and position
                // 4 gives 107.
                Integer type = resolveExtraViewType(position + 1);
                if (type != null) {
                    return type;
                }
            }
        }
        // resolveExtraViewType never returns null, so this line is reached only when there are no
        // extra rows and positions map straight onto data.
        return super.getItemViewType(position - extraViewCount);
    }

    /**
     * Maps a slot number (1 is the first row after the banner slot) to a header type, using the
     * table that matches which sections are present. Any slot past the headers gives 107, which
     * marks a data row.
     */
    private Integer resolveExtraViewType(int fixedPos) {
        if (hasCircleActives() && hasCmyInfos()) {
            if (fixedPos == 1) {
                return 102; //circle active
            } else if (fixedPos == 2) {
                return 103; //title: top100
            } else if (fixedPos == 3) {
                return 104;
            } else if (fixedPos == 4) {
                return 105;
            } else if (fixedPos == 5) {
                return 106;
            }
        } else if (hasCircleActives()) {
            if (fixedPos == 1) {
                return 102; //circle active
            } else if (fixedPos == 2) {
                return 106;
            }
        } else if (hasCmyInfos()) {
            if (fixedPos == 1) {
                return 103; //title: top100
            } else if (fixedPos == 2) {
                return 104;
            } else if (fixedPos == 3) {
                return 105;
            } else if (fixedPos == 4) {
                return 106;
            }
        } else {
            if (fixedPos == 1) {
                return 106;
            }
        }
        return 107;
    }

    /**
     * Returns the object bound at a slot, using the same tables as resolveExtraViewType: the
     * circle-active list, a top-100 slice, or null for title rows that bind nothing. Past the
     * headers it maps to a data index, and head is 1 when slots were shifted for a missing banner,
     * which undoes that shift. Example: with no banner, top-100 entries and plates (extraCount 4),
     * position 4 arrives as slot 5 and reads data index 5 - 4 - 1 = 0.
     */
    private Object getExtraItem(int position, int extraCount, int head) {
        if (hasCircleActives() && hasCmyInfos()) {
            if (position == 1) {  //圈子动态
                return circleActives; //circle active
            } else if (position == 2) { //title: top100
                return null;
            } else if (position == 3) {
                // Takes up to the first three entries of cmyInfos.
                return new ArrayList<>(cmyInfos.subList(0, Math.min(3, cmyInfos.size())));
            } else if (position == 4) {
                // Ranks four onward. With fewer than three entries nothing remains.
                return new ArrayList<>(cmyInfos.subList(Math.min(3, cmyInfos.size()), cmyInfos.size()));
            } else if (position == 5) {
                return null;
            }
        } else if (hasCircleActives()) {
            if (position == 1) {  //圈子动态
                return circleActives; //circle active
            } else if (position == 2) {
                return null;
            }
        } else if (hasCmyInfos()) {
            if (position == 1) { //title: top100
                return null;
            } else if (position == 2) {
                // The whole list goes to Top100Top3VH here, which binds only its first three
                // entries.
                return cmyInfos;
            } else if (position == 3) {
                return new ArrayList<>(cmyInfos.subList(Math.min(3, cmyInfos.size()), cmyInfos.size()));
            } else if (position == 4) {
                return null;
            }
        } else {
            if (position == 1) {
                return null;
            }
        }
        return super.getItem(position - extraCount - head);
    }

    public boolean hasBanners() {
        return banners != null && banners.size() > 0;
    }

    public boolean hasCircleActives() {
        return circleActives != null && circleActives.size() > 0;
    }

    /**
     * Counts header rows: one each for banner and circle actives, three for the top-100 block, and
     * one for the section title. The section title counts only when data holds entries, so the
     * total ranges from 0 to 6.
     */
    private int countExtraItems() {
        int total = 0;
        if (hasBanners()) {
            total++;
        }
        if (hasCircleActives()) {
            total++;
        }
        if (hasCmyInfos()) {
            //增加top100标题
            total++;
            //增加上top3
            total++;
            //增加其他4-100
            total++;
        }
        if (data.size() > 0) {
            //添加标题“名人堂更多圈子”
            total++;
        }
        return total;
    }

    public boolean hasCmyInfos() {
        return cmyInfos != null && cmyInfos.size() > 0;
    }

    @Override
    public int getItemCount() {
        // Header rows sit on top of the base count, so every position below must subtract
        // countExtraItems to reach data.
        return super.getItemCount() + countExtraItems();
    }

    @Override
    public Object getItem(int position) {
        // Mirrors getItemViewType so each position binds the object its holder type expects. The
        // banner row gets the whole banners list.
        int extraCount = countExtraItems();
        if (extraCount > 0) {
            if (hasBanners()) {
                if (position == 0) {
                    return banners;
                }
                return getExtraItem(position, extraCount, 0);
            } else {
                // A head of 1 cancels the +1 shift when the data index is computed.
                return getExtraItem(position + 1, extraCount, 1);
            }
        }
        return super.getItem(position - extraCount);
    }

    /**
     * Holds the banner row. Its view is registered in bannerViews at creation, so startBanners and
     * stopBanners reach it.
     */
    public class BannerVH extends TempletBaseVH2<ArrayList<Banner>> {
        private LoopBannerView bannerView;

        public BannerVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            onInit();
        }

        @Override
        protected void initViews(View view) {
            bannerView = (LoopBannerView) view.findViewById(R.id.bannerView);
            bannerView.setiHasSourcePath(this);
            setupViews(view);
        }

        protected void onInit() {
        }

        @Override
        protected void setupListeners() {
        }

        @Override
        protected void bindView(int position) {
            // Banner content is pushed only on the first bind after setBanners; later binds leave
            // the running loop untouched.
            if (hasBanners()) {
                if (needBannerRefresh) {
                    bannerView.setVisibility(View.VISIBLE);
                    bannerView.setBanner(banners);
                    bannerView.startAutoPlay();
                    needBannerRefresh = false;
                }
            } else {
                bannerView.setVisibility(View.GONE);
            }
        }

        private void setupViews(View view) {
            bannerViews.add(new WeakReference<LoopBannerView>(bannerView));
            ViewGroup.LayoutParams layoutParams = bannerView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Height keeps a 2.35:1 ratio over the screen width less 16dp on each side, plus 20dp.
            // Example: if the width is 1080px and dip2px gives 48 and 60, then (1080 - 96) / 2.35
            // = 418.7, plus 60 is 478.7, which the cast cuts to 478.
            layoutParams.height = (int) ((ToolUtils.getWidth(contextRef.get()) - DisplayUtil.dip2px(contextRef.get(), 16.0F) * 2) / 2.35 + DisplayUtil.dip2px(contextRef.get(), 20.0F));
            bannerView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Row holding a nested list of the top-100 entries after the first three.
     */
    public static class Top100OtherVH extends TempletBaseVH2<ArrayList<CmyInfoListDetailEntity>> {

        private RecyclerView recyclerView;
        private HofPlateAdapter plateAdapter;
        /**
         * True unless the three-argument constructor sets it. HofAdapter uses the two-argument
         * one, so its nested list ends with a more row.
         */
        private boolean showMore = true;

        public Top100OtherVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        public Top100OtherVH(View itemView, PathInfo pathInfo, boolean showMore) {
            super(itemView, pathInfo);
            this.showMore = showMore;
        }

        @Override
        protected void initViews(View view) {
            recyclerView = (RecyclerView) view.findViewById(R.id.content);
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
            // A rank offset of 3 makes the nested list number its rows from 4. The holder itself
            // serves as the list's PathInfo.
            plateAdapter = new HofPlateAdapter(this, null, 3);
            recyclerView.setAdapter(plateAdapter);
        }

        @Override
        protected void setupListeners() {
        }

        @Override
        protected void bindView(int position) {
            // Set before notifying so the nested adapter's count and view types include or drop
            // the more row.
            plateAdapter.setShowMore(showMore);
            if (data != null && data.size() > 0) {
                // Copies at most five entries, so with offset 3 the rows show ranks 4 to 8. Null
                // or empty data skips the update and leaves the previous list in place.
                ArrayList<CmyInfoListDetailEntity> list = new ArrayList();
                //最多取前5个
                if (data.size() > 5) {
                    for (int i = 0; i < 5; i++) {
                        list.add(data.get(i));
                    }
                } else {
                    list.addAll(data);
                }
                plateAdapter.setData(list);
                plateAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows the first three top-100 entries as cards ranked 1 to 3.
     */
    public static class Top100Top3VH extends TempletBaseVH2<ArrayList<CmyInfoListDetailEntity>> {

        private Card card1, card2, card3;
        /**
         * When true, clicks and care actions skip the report calls. The two-argument constructor,
         * which HofAdapter uses, sets it.
         */
        private boolean readOnly;

        public Top100Top3VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            readOnly = true;
        }

        public Top100Top3VH(View itemView, PathInfo pathInfo, boolean readOnly) {
            super(itemView, pathInfo);
            this.readOnly = readOnly;
        }

        @Override
        protected void initViews(View view) {
            card1 = new Card(view.findViewById(R.id.card1), this);
            card2 = new Card(view.findViewById(R.id.card2), this);
            card3 = new Card(view.findViewById(R.id.card3), this);
        }

        @Override
        protected void setupListeners() {

        }

        @Override
        protected void bindView(int position) {
            // Binds up to the first three entries.
            if (data.size() > 0) {
                card1.bind(data.get(0), 1);
            }
            if (data.size() > 1) {
                card2.bind(data.get(1), 2);
            }
            if (data.size() > 2) {
                card3.bind(data.get(2), 3);
            }
        }

        /**
         * One ranked card in the three-card row. entity holds the last bound entry, so the click
         * listener, which is set once, acts on it.
         */
        private class Card extends BasePathVH {
            private CmyInfoListDetailEntity entity;
            private FrescoDraweeView photo;
            private TextView nameView;
            private TextView rqNumView;
            private CarePlateView careView;

            public Card(View root, PathInfo pathInfo) {
                super(root, pathInfo);
                photo = (FrescoDraweeView) root.findViewById(R.id.photo);
                nameView = (TextView) root.findViewById(R.id.name);
                rqNumView = (TextView) root.findViewById(R.id.rq_num);
                careView = (CarePlateView) root.findViewById(R.id.care_tv);

                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks that come before the first bind do nothing.
                        if (entity == null) {
                            return;
                        }
                        if (!readOnly) {
                            DynamicUmsReporter.reportQzIdClick20130(entity.getId());
                        }
                        // The entity id must parse as a decimal int, or Integer.parseInt throws
                        // NumberFormatException.
                        ActivityUtils.toCmyInfoListActivity(root.getContext(), entity.getTitle(), Integer.parseInt(entity.getId()), entity.getImage(), -1, pathInfo);
                    }
                });
                careView.setOnCareListener(new CarePlateView.OnCareListener() {
                    @Override
                    public void onCare(Plate plate) {
                        if (!readOnly) {
                            DynamicUmsReporter.reportQzIdClick20131(plate.getId());
                        }
                    }
                });
            }

            public void bind(CmyInfoListDetailEntity t, int position) {
                entity = t;
                photo.setImageURI(entity.getImage());
                nameView.setText(entity.getTitle());
                rqNumView.setText(ToolUtils.getFormatNumber(entity.getBlock_rq()));
                careView.bindWithSource(entity, "HofPlateAdapter");
            }
        }
    }

    /**
     * Fixed title row for the top-100 block. Everything is set once in initViews, so bindView has
     * nothing to refresh.
     */
    private class Top100TitleVH extends TempletBaseVH2 {

        private TextView titleView;
        private TextView moreView;

        public Top100TitleVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View view) {
            titleView = (TextView) view.findViewById(R.id.tv_title);
            moreView = (TextView) view.findViewById(R.id.tv_more);
            titleView.setText("应援圈TOP100");
            Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.title_icon_2);
            // setCompoundDrawables draws with the drawable's current bounds, so they are set to
            // its minimum size first. Without them the icon would not get a proper size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleView.setCompoundDrawables(drawable, null, null, null);
        }

        @Override
        protected void setupListeners() {
        }

        @Override
        protected void bindView(int position) {

        }
    }

    /**
     * Section title above the plate rows, built like Top100TitleVH but with another text and icon.
     */
    private class MoreCircleVH extends TempletBaseVH2 {

        private TextView titleView;
        private TextView moreView;

        public MoreCircleVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View view) {
            titleView = (TextView) view.findViewById(R.id.tv_title);
            moreView = (TextView) view.findViewById(R.id.tv_more);
            titleView.setText("名人堂更多圈子");
            Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.title_icon_3);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleView.setCompoundDrawables(drawable, null, null, null);
        }

        @Override
        protected void setupListeners() {
        }

        @Override
        protected void bindView(int position) {

        }
    }
}
