/*
 * Shows DJ song lists found by a search as RecyclerView rows: cover image, name with the keyword
 * highlighted, creator text and a formatted listener count. The adapter forwards RecyclerView's
 * create and bind callbacks to the template methods createItemViewHolder and bindViewHolder. The
 * holder gets each item and the base adapter's keyword through bindData. Tapping a row opens
 * DjListDetailActivity2 with the bound list as a serializable extra and reports the click. VH is
 * public and static so SearchTopAdapter can reuse it for its song-list rows.
 */
package com.dalvotix.client.search.adapter;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.dj.DjListDetailActivity2;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.model.User;
import com.dalvotix.client.search.SearchSonglistFragment;
import com.dalvotix.client.search.stats.SearchUmsReport;
import com.dalvotix.client.util.SearchKeywordUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.BoldTextView;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

import master.flame.danmaku.manager.VerticalCenterImageSpan;

public class SearchSongListRecyclerAdapter extends BaseSearchAdapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because createItemViewHolder only ever returns VH, a TempletBaseVH2
        // subclass.
        bindViewHolder((TempletBaseVH2) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemViewHolder(viewGroup, viewType);
    }

    public SearchSongListRecyclerAdapter(PathInfo info, ArrayList data) {
        super(info, data);
    }

    public TempletBaseVH2 createItemViewHolder(ViewGroup parent, int viewType) {
        // The adapter itself is passed as the holder's PathInfo.
        return new VH(inflate3(parent, R.layout.item_search_songlist, false), this);
    }

    /**
     * keyword is inherited from the base adapter and is read at each bind, so highlighting follows
     * the keyword current at that moment.
     */
    @Override
    public void bindViewHolder(TempletBaseVH2 holder, int position) {
        ((SearchBaseVH) holder).bindData(getItem(position), position, keyword);
    }

    public static class VH extends SearchBaseVH<DJSongList> {

        private FrescoDraweeView songListIcon;
        private BoldTextView nameText;
        private TextView songNumsText;
        private TextView creatorNameText;
        private TextView countText;
        protected ImageView arrowImage;
        private RelativeLayout rootLayout;

        /**
         * One builder per holder, reused on every bind; setCountText clears it first so text from
         * a recycled row does not pile up.
         */
        private SpannableStringBuilder spanBuilder = new SpannableStringBuilder();

        public VH(View itemView, PathInfo path) {
            super(itemView, path);
        }

        @Override
        protected void initViews(View view) {
            rootLayout = (RelativeLayout) view.findViewById(R.id.root_layout);
            songListIcon = (FrescoDraweeView) view.findViewById(R.id.iv_search_songlist_icon);
            nameText = (BoldTextView) view.findViewById(R.id.tv_search_songlist_name);
            songNumsText = (TextView) view.findViewById(R.id.song_nums_tv);
            creatorNameText = (TextView) view.findViewById(R.id.tv_search_songlist_username);
            countText = (TextView) view.findViewById(R.id.tv_search_songlist_count);
            arrowImage = (ImageView) view.findViewById(R.id.arrow_img);
            // The arrow is hidden by default; SearchTopAdapter's subclass turns it back on after
            // calling this method.
            arrowImage.setVisibility(View.GONE);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), DjListDetailActivity2.class);
                    Bundle bundle = new Bundle();
                    // data is the DJSongList bound to this holder, so the detail page receives the
                    // list tapped last.
                    bundle.putSerializable("djsonglist_bundle_data", data);
                    String from = SearchSonglistFragment.class.getName();
                    intent.putExtra("fromWhere", from);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    SearchUmsReport.reportTypeClick("", String.valueOf(data.getId()));
                }
            });
        }

        @Override
        protected void bindView(int position) {
            User creator = data.getCreator();
            creatorNameText.setVisibility(View.VISIBLE);
            // A list without a creator passes an empty name instead of calling getName on null.
            creatorNameText.setText(String.format("", data.getSongCount(), creator != null ? creator.getName() : ""));

            songListIcon.setImageURI(data.getPhotoUrl());
            // The parts of the name that match the keyword are coloured with the skin colour c8.
            nameText.setText(SearchKeywordUtil.matcherSearchTitle(
                    SkinManager.getInstance().getInteger(R.color.b_color_c8),
                    data.getName(), keyword));

            // The raw listener count is turned into display text by getFormatNumber before it is
            // styled.
            setCountText(countText, ToolUtils.getFormatNumber(data.getListenersCount()));
        }


        /**
         * 设置听歌数目
         */
        public void setCountText(TextView textView, String s) {
            spanBuilder.clear();
            // Padding is reset on every bind so recycled views start from the same layout.
            textView.setPadding(0, 0, 0, 0);
            // The icon needs a character to sit on, so a one-space string carries the image span.
            SpannableString one = new SpannableString(" ");
            Drawable d1 = SkinManager.getInstance().getDrawable(R.drawable.mywork_list_palycount_icon);
            // SRC_IN keeps the icon's shape but paints it in skin colour t3.
            d1.setColorFilter(new PorterDuffColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_t3), PorterDuff.Mode.SRC_IN));
            // An ImageSpan draws nothing useful without bounds; here the icon is a 10dp by 10dp
            // square, converted to pixels.
            d1.setBounds(0, 0, ToolUtils.dip2px(textView.getContext(), 10.0F), ToolUtils.dip2px(textView.getContext(), 10.0F));//设置边界
            VerticalCenterImageSpan span1 = new VerticalCenterImageSpan(d1);
            one.setSpan(span1, 0, one.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanBuilder.append(one);

            spanBuilder.append(one);
            SpannableString two = new SpannableString(s);
            // The number is drawn at 11, where true makes the size dip rather than pixels.
            two.setSpan(new AbsoluteSizeSpan(11, true), 0, two.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanBuilder.append(two);

            textView.setText(spanBuilder);
        }
    }
}
