/*
 * Builds the ranking page list: a static header row, one card per Rank with its cover and top
 * three song names, and, when type data exists, a last row holding a three-column grid of types.
 * getItemCount and getItemViewType both derive row positions from the sizes of the rank and type
 * lists. Holders extend BaseViewHolder and are bound through bindData. Tapping a rank card records
 * statistics and an analytics event, then starts a ranking activity with that rank's extras, while
 * formatRankText colours each song line by reusing one shared SpannableStringBuilder.
 */
package com.dalvotix.client.musicbox.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.adapter.BaseViewHolder;
import com.dalvotix.client.classify.adapter.TypeRankAdapter;
import com.dalvotix.client.classify.model.Type;
import com.dalvotix.client.musicbox.Rank;
import com.dalvotix.client.musicbox.RankActivity2;
import com.dalvotix.client.rank.MusicRankActivity2;
import com.dalvotix.client.rank.RankStatistics;
import com.dalvotix.client.ums.SourcePathHelper;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.OffsetDecoration;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class RankingAdapter extends BasePathAdapter {
    private Context context;
    private ArrayList<Rank> rankItems;
    private ArrayList<Type> types;
    private LayoutInflater inflater;

    /**
     * Shared by every formatRankText call and cleared each time, so a returned builder holds its
     * text only until the next call.
     */
    private SpannableStringBuilder spanBuilder;
    private ForegroundColorSpan numberSpan;
    private ForegroundColorSpan songSpan;

    private int coverWidth;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public RankingAdapter(Context context, ArrayList<Rank> rankItems, ArrayList<Type> types, PathInfo pathInfo) {
        super(pathInfo);
        this.context = context;
        inflater = LayoutInflater.from(context);
        setRankItems(rankItems);
        setTypes(types);
        int width = ToolUtils.getWidth(context);
        // Cover width is 35% of what remains after taking 20dp, converted by ToolUtils.dip2px,
        // from the screen width.
        coverWidth = (int) ((width - ToolUtils.dip2px(context, 20.0F)) * 0.35);

        spanBuilder = new SpannableStringBuilder();
        // Prefix and singer text use the b_color_t3 skin colour and song names use b_color_t1;
        // both are read once, when the adapter is built.
        int t3Color = SkinManager.getInstance().getInteger(R.color.b_color_t3);
        numberSpan = new ForegroundColorSpan(t3Color);
        int t1Color = SkinManager.getInstance().getInteger(R.color.b_color_t1);
        songSpan = new ForegroundColorSpan(t1Color);
    }

    /**
     * Null becomes an empty list so the size checks never meet null; no notify is issued here.
     */
    public void setRankItems(ArrayList<Rank> rankItems) {
        if (rankItems == null) {
            this.rankItems = new ArrayList<>();
        } else {
            this.rankItems = rankItems;
        }
    }

    public void setTypes(ArrayList<Type> types) {
        if (types == null) {
            this.types = new ArrayList<>();
        } else {
            this.types = types;
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 0;

        // With n ranks, position 0 is the header, 1 to n are rank cards and n+1 is the type grid.
        // For 4 ranks and 2 types: header at 0, cards at 1–4, grid at 5.
        if (rankItems.size() > 0 && position == 0) {
            viewType = 1;
        } else if (types.size() > 0 && position == rankItems.size() + 1) {
            viewType = 2;
        }

        return viewType;
    }

    @Override
    public int getItemCount() {
        int count = 0;

        // With no ranks the count is 0 even when types exist, because the header and grid rows are
        // only counted alongside ranks.
        if (rankItems.size() > 0) {
            count = rankItems.size() + 1;
            if (types.size() > 0) {
                count++;
            }
        }
        return count;
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        // Type 1 gives the header, 2 the type grid and anything else (0) a rank card; each holder
        // gets this adapter as its path info.
        if (viewType == 1) {
            return new HeadVH(inflater.inflate(R.layout.rank_page_head, parent, false), this);
        } else if (viewType == 2) {
            return new TypeRankVH(inflater.inflate(R.layout.item_classify_rank, parent, false), this);
        } else {
            return new VH(inflater.inflate(R.layout.item_songlib_rank, parent, false), this);
        }
    }

    public void bindHolder(BaseViewHolder holder, int position) {
        holder.bindData(position);
    }


    /**
     * The header layout is static, so its bindData does nothing.
     */
    private class HeadVH extends BaseViewHolder {

        public HeadVH(View view, PathInfo pathInfo) {
            super(view, pathInfo);
        }

        @Override
        public void bindData(int position) {

        }
    }

    private class TypeRankVH extends BaseViewHolder {

        private TextView titleView;
        private RecyclerView recyclerView;
        private TypeRankAdapter adapter;

        public TypeRankVH(View view, PathInfo pathInfo) {
            super(view, pathInfo);
            initViews(view);
            // The grid adapter receives the types list held when this holder is created; bindData
            // is empty, so the grid is set up only here.
            adapter = new TypeRankAdapter(context, types, pathInfo);
            recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
            recyclerView.addItemDecoration(new OffsetDecoration(DisplayUtil.dip2px(context, 3.0F), DisplayUtil.dip2px(context, 6.0F)));
            recyclerView.setAdapter(adapter);
        }

        private void initViews(View root) {
            titleView = (TextView) root.findViewById(R.id.tv_title);
            recyclerView = (RecyclerView) root.findViewById(R.id.rv);
            // Focus is turned off on the nested grid so it does not take focus inside the outer
            // list.
            recyclerView.setFocusable(false);
            recyclerView.setFocusableInTouchMode(false);
        }

        @Override
        public void bindData(int position) {

        }
    }

    private class VH extends BaseViewHolder {

        private FrescoDraweeView coverView;
        private TextView song1View;
        private TextView song2View;
        private TextView song3View;

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            itemView.setOnClickListener(clickListener);
            coverView = (FrescoDraweeView) itemView.findViewById(R.id.iv_rank_photo);
            song1View = (TextView) itemView.findViewById(R.id.tv_rank_song1);
            song2View = (TextView) itemView.findViewById(R.id.tv_rank_song2);
            song3View = (TextView) itemView.findViewById(R.id.tv_rank_song3);
        }

        @Override
        public void bindData(int position) {
            // Position 0 is the header, so card position p shows rankItems[p-1].
            Rank rank = rankItems.get(position - 1);
            coverView.setImageURI(rank.getPhotoUrl());
            // Indexes 0 to 2 are read, so a non-null array needs at least three entries; an empty
            // name leaves that view blank.
            song1View.setText("");
            song2View.setText("");
            song3View.setText("");
            // The three names are cleared before this return, so a recycled card with no top songs
            // shows no leftover text.
            if (rank.getTopSongNames() == null) return;
            if (!TextUtils.isEmpty(rank.getTopSongNames()[0])) {
                song1View.setText(formatRankText("1  ", rank.getTopSongNames()[0]));
            }
            if (!TextUtils.isEmpty(rank.getTopSongNames()[1])) {
                song2View.setText(formatRankText("2  ", rank.getTopSongNames()[1]));
            }
            if (!TextUtils.isEmpty(rank.getTopSongNames()[2])) {
                song3View.setText(formatRankText("3  ", rank.getTopSongNames()[2]));
            }
        }

        /**
         * Field initialisers run before the constructor body, so this listener already exists when
         * the constructor attaches it to the item view.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subtracts one for the header row, matching bindData.
                openRank(rankItems.get(getAdapterPosition() - 1));
            }
        };

        private void openRank(Rank rank) {
            if (rank == null) return;
            String id = null;
            // Each of the four known ids pairs a RankStatistics call with an analytics event id
            // sent through MobclickAgent.onEvent; other ids skip the statistics call.
            if (rank.getId().equals("yc")) {
                RankStatistics.clickOriginal();
                id = "v4_5_0_rank_yc";
            } else if (rank.getId().equals("fc")) {
                RankStatistics.clickCover();
                id = "v4_5_0_rank_fc";
            } else if (rank.getId().equals("list23")) {
                RankStatistics.clickNew();
                id = "v4_5_0_rank_top50";
            } else if (rank.getId().equals("list25")) {
                RankStatistics.clickPopular();
                id = "v4_5_0_rank_fvlt";
            }
            MobclickAgent.onEvent(context, id);
            Intent intent;
            // The list25 rank opens MusicRankActivity2 with only the big photo URL; every other
            // rank opens RankActivity2 with play data plus rankId and rankName.
            if (rank.getId().equals("list25")) {
                intent = new Intent(context, MusicRankActivity2.class);
            } else {
                intent = new Intent(context, RankActivity2.class);
                SingBaseCompatActivity.putPlayData(intent, "音乐排行榜", rank.getName());
                intent.putExtra("rankId", rank.getId());
                intent.putExtra("rankName", rank.getName());
            }
            intent.putExtra("bigPhotoUrl", rank.getBigPhotoUrl());
            SourcePathHelper.startActivityWithPath(intent, this, context);
        }
    }

    // Colours the prefix and the part after the last '-' with the secondary colour, the rest with the primary colour.
    private SpannableStringBuilder formatRankText(String before, final String txt) {
        // Clears the shared builder and then appends the prefix, song name and singer, each with
        // its colour span; the returned object is that same builder.
        spanBuilder.clear();
        spanBuilder.append(before);
        int start = 0;
        int end = before.length();
        spanBuilder.setSpan(numberSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        char[] chars = txt.toCharArray();
        // The scan starts at the second-to-last character and stops above index 0, so a '-' as the
        // first or last character is never taken as the separator. For "Song-Singer" the scan
        // stops at index 4.
        int index = chars.length - 2;
        while (index > 0) {
            if (chars[index] == '-') {
                break;
            } else {
                index--;
            }
        }

        // With prefix "1  " and "Song-Singer", the spans are 0–3 prefix colour, 3–7 "Song" song
        // colour and 7–18 "  -  Singer" prefix colour. Spaces next to the dash are kept, so "A -
        // B" yields "A " and "  -   B".
        if (index > 0) {
            String songName = txt.substring(0, index);
            start = end;
            end += songName.length();
            spanBuilder.append(songName).setSpan(songSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ++index;
            String name = "  -  " + txt.substring(index, txt.length());
            start = end;
            end += name.length();
            // A fresh span is made because numberSpan is already attached to the prefix, and
            // setting an attached span again would only move its range.
            spanBuilder.append(name).setSpan(new ForegroundColorSpan(numberSpan.getForegroundColor()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // No separator was found, including for one-character names where the scan starts
            // below 1, so the whole text gets the song colour.
            start = end;
            end += txt.length();
            spanBuilder.append(txt).setSpan(songSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spanBuilder;
    }
}
