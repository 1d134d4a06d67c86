/*
 * Lays out the ranking with two fixed rows before the list data. Position 0 is a tips header,
 * position 1 is a week chooser, and positions 2 to 4 are the top-three cards. From position 5 on
 * are plain rows; each row binds the list item two places earlier. Tips arrive through setTips,
 * and the week list arrives once through loadWeekHistory, which also builds an options picker.
 * Confirming in that picker stores the chosen week, rebinds, and sends its key to the listener as
 * an ItemHolder. The host activity then reloads the list for that week. The shared expanded flag
 * and selectedWeek field are read by every holder during binding.
 */
package com.dalvotix.client.hof.weekrank;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter2;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.community.entity.CmyInfoListDetailEntity;
import com.dalvotix.client.interaction.entity.WeekHistory;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.BoldTextView;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.business.CarePlateView;

import java.util.ArrayList;
import java.util.List;

public class HofWeekRankAdapter extends TempletRecyclerViewAdapter2 {

    private static final int Type_Head = 1; //头部攻略
    private static final int Type_Top3 = 2; //前三卡片
    private static final int Type_History = 3; // 历史期数

    /**
     * Shared by every HeadVH: false shows only the first tip, true shows all of them.
     */
    private boolean expanded = false;

    // 选中了哪一期
    private WeekHistory selectedWeek;
    /**
     * Set only once, by the first call of loadWeekHistory that passes a non-null list. The
     * picker's index options1 maps straight into this list.
     */
    private List<WeekHistory> weekHistories;
    private OptionsPickerView<WeekHistory> weekPicker;
    private ArrayList<String> tips;

    /** The host screen, which the picker is built on (the first commit reads it as hostRef). */
    private final java.lang.ref.WeakReference<Context> hostRef;

    public HofWeekRankAdapter(PathInfo contextRef, ArrayList items) {
        super(contextRef, items);
        hostRef = new java.lang.ref.WeakReference<Context>(contextRef instanceof Context ? (Context) contextRef : null);
    }

    /**
     * Later calls are ignored once a list is stored, so the picker and the default selection are
     * built from the first list only. The last entry becomes the selected week; with [A, B, C], C
     * is shown in the history row.
     */
    public void loadWeekHistory(ArrayList<WeekHistory> welcomeEntities) {
        if (weekHistories == null) {
            weekHistories = welcomeEntities;
            if (weekHistories != null && weekHistories.size() > 0)
                selectedWeek = weekHistories.get(weekHistories.size() - 1);
            if (weekHistories != null) showWeekPicker();
            notifyDataSetChanged();
        }
    }

    /**
     * Builds the picker the first time only, and does not show it; HistoryVH shows it on click.
     * Its initial position is the last entry, the same one loadWeekHistory selects.
     */
    private void showWeekPicker() {

        if (weekPicker == null) {
            (weekPicker = new com.bigkoo.pickerview.builder.OptionsPickerBuilder(hostRef.get(), new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int option3, View v) {
                    // options1 indexes weekHistories, because the picker was filled with that same
                    // list by setPicker.
                    selectedWeek = weekHistories.get(options1);
                    notifyDataSetChanged();

                    // The callback carries the week's getF() value, which the activity sends with
                    // its list request.
                    ItemHolder item = new ItemHolder();
                    item.setData(selectedWeek.getF());
                    listener.itemCallBack(item);
                }
            }).setLayoutRes(R.layout.dialog_week_choice2, new CustomListener() {
                @Override
                public void customLayout(View v) {
                    // The custom layout supplies its own buttons. Confirm calls returnData, which
                    // fires onOptionsSelect with the current wheel position and then closes.
                    // Cancel just closes, leaving the selection unchanged.
                    final TextView tvSubmit = (TextView) v.findViewById(R.id.sure);
                    TextView tvCancel = (TextView) v.findViewById(R.id.cancle);
                    tvSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            weekPicker.returnData();
                            weekPicker.dismiss();
                        }
                    });
                    tvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            weekPicker.dismiss();
                        }
                    });
                }
            })
                    .setLineSpacingMultiplier(1.6f)
                    .setTypeface(Typeface.DEFAULT)
                    .setSelectOptions(weekHistories.size() - 1)
                    .setOutSideCancelable(true)
                    .setTitleColor(SkinManager.getInstance().getInteger(R.color.b_color_t1))
                    .setTextColorCenter(SkinManager.getInstance().getInteger(R.color.b_color_t1))
                    .setTextColorOut(SkinManager.getInstance().getInteger(R.color.b_color_t3))
                    .setDividerColor(SkinManager.getInstance().getInteger(R.color.b_color_c4))
                    .setBgColor(SkinManager.getInstance().getInteger(R.color.b_color_c6))
                    .build())
                    .setPicker(weekHistories);
        }


    }

    public void setTips(ArrayList<String> tips) {
        this.tips = tips;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Delegates to createHolder so every holder is built by the view-type switch below.
        return createHolder(parent,viewType);
    }

    @Override
    public TempletBaseVH2 createHolder(ViewGroup parent, int viewType) {
        // The superclass result is discarded; only the holders built in the switch are returned.
        super.createHolder(parent, viewType);
        switch (viewType) {
            case Type_Head:
                return new HeadVH(inflate3(parent, R.layout.item_hof_circle_head, false), this);
            case Type_Top3:
                return new TopVH(inflate3(parent, R.layout.item_hof_top100_top3_card_all, false), this);
            case Type_History:
                return new HistoryVH(inflate3(parent, R.layout.item_hof_top100_history, false), this);
            default:
                // View type 0, returned for position 5 onward, gets the plain ranking row.
                return new VH(inflate3(parent, R.layout.item_hof_circle2, false), this);
        }
    }

    @Override
    public int getItemCount() {
        // Adds the header row and the week-chooser row in front of the list items. An empty list
        // still shows those two rows.
        return super.getItemCount() + 2;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 binds the tips list and position 1 binds nothing. From position 2 on the
        // index is shifted back by two, so position 2 reads list item 0.
        if (position == 0) return tips;
        else if (position == 1) return null;
        return super.getItem(position - 2);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return Type_Head;
        if (position == 1) return Type_History;
        // The first three list items, list indices 0 to 2, use the top-card layout.
        if (position == 2 || position == 3 || position == 4)
            return Type_Top3;

        return 0;
    }

    public class HeadVH extends TempletBaseVH2<ArrayList<String>> {

        private TextView titleView;
        private TextView moreView;
        private LinearLayout contentLayout;
        private TextView toggleView;

        public HeadVH(View itemView, PathInfo contextRef) {
            super(itemView, contextRef);
        }

        @Override
        protected void initViews(View rootView) {
            titleView = (TextView) rootView.findViewById(R.id.tv_title);
            moreView = (TextView) rootView.findViewById(R.id.tv_more);
            contentLayout = (LinearLayout) rootView.findViewById(R.id.content);
            toggleView = (TextView) rootView.findViewById(R.id.tv_open);

            titleView.setText("应援攻略");
            Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.gonglue_icon);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleView.setCompoundDrawables(drawable, null, null, null);
        }

        @Override
        protected void bindView(int position) {

            // With no tips, the method returns before clearing, so the content layout is left as
            // it was.
            if (tips == null || tips.size() <= 0) return;
            contentLayout.removeAllViews();
            // Collapsed: only tip 0 is added, and the toggle appears only when there is more than
            // one tip. The content keeps a 10dp bottom margin and the toggle a zero one.
            if (!expanded) {
                if (tips.size() > 1) {
                    toggleView.setVisibility(View.VISIBLE);
                    Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.zhankai_icon_6965_blue);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    toggleView.setCompoundDrawables(null, null, drawable, null);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toggleView.getLayoutParams();
                    params.bottomMargin = 0;
                    toggleView.setLayoutParams(params);
                } else
                    toggleView.setVisibility(View.GONE);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                params.bottomMargin = DisplayUtil.dip2px(contextRef.get(), 10);
                contentLayout.setLayoutParams(params);

                contentLayout.addView(createTextItem(0));
            } else {
                // Expanded: every tip is added. The content margin grows to 28dp and the toggle
                // gets a -17dp bottom margin, which pulls it down into that space.
                if (tips.size() > 1) {
                    toggleView.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toggleView.getLayoutParams();
                    params.bottomMargin = DisplayUtil.dip2px(contextRef.get(), -17);
                    toggleView.setLayoutParams(params);
                    Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.zhankai_icon_6965_blue);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    toggleView.setCompoundDrawables(null, null, drawable, null);
                } else
                    toggleView.setVisibility(View.GONE);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                params.bottomMargin = DisplayUtil.dip2px(contextRef.get(), 28);
                contentLayout.setLayoutParams(params);

                for (int i = 0; i < tips.size(); i++)
                    contentLayout.addView(createTextItem(i));
            }
        }

        /**
         * Numbers tips from 1, so tip index 0 shows "1". The tip text is parsed as HTML.
         */
        private View createTextItem(int position) {
            View view = inflater.inflate(R.layout.item_hof_circle_head_text, contentLayout, false);
            TextView no = (TextView) view.findViewById(R.id.tv_no);
            no.setText(String.valueOf(position + 1));
            TextView tips2 = (TextView) view.findViewById(R.id.tv_tips);
            tips2.setText(Html.fromHtml(tips.get(position)));
            return view;
        }

        @Override
        protected void setupListeners() {
            toggleView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Flips the shared flag and rebinds the whole adapter, so the header redraws
                    // in the other state.
                    expanded = !expanded;
                    notifyDataSetChanged();
                }
            });
        }
    }

    public class TopVH extends TempletBaseVH2<CmyInfoListDetailEntity> {

        private ImageView rankIcon;
        private FrescoDraweeView photo;
        private TextView nameView;
        private TextView rqView;
        private CarePlateView careView;

        public TopVH(View itemView, PathInfo contextRef) {
            super(itemView, contextRef);
        }

        @Override
        protected void initViews(View rootView) {
            rankIcon = (ImageView) rootView.findViewById(R.id.tv_no);
            photo = (FrescoDraweeView) rootView.findViewById(R.id.photo);
            nameView = (TextView) rootView.findViewById(R.id.tv_name);
            rqView = (TextView) rootView.findViewById(R.id.tv_rq);
            careView = (CarePlateView) rootView.findViewById(R.id.care_tv);

            careView.setUncheckTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t4));
            careView.setUncheckBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.shape_hof_follow_bg));

            ViewGroup.LayoutParams params = rootView.getLayoutParams();
            // Square-ish top cards: half of the screen width minus 42dp. For example, at 1080px
            // and 3x density, (1080 - 126) / 2 = 477px high.
            params.height = (ToolUtils.getWidth(contextRef.get()) - DisplayUtil.dip2px(contextRef.get(), 42)) / 2;
            rootView.setLayoutParams(params);
        }

        @Override
        protected void bindView(int position) {

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) careView.getLayoutParams();
            // Positions 2, 3 and 4 get the first, second and third rank icons. The full-width
            // first card gets a 17dp right margin on the follow button; the two half cards get
            // 8dp.
            switch (position) {
                case 2: {
                    rankIcon.setImageResource(R.drawable.first_week_hof);
                    params.rightMargin = DisplayUtil.dip2px(contextRef.get(), 17);
                }
                break;
                case 3: {
                    rankIcon.setImageResource(R.drawable.second_week_hof);
                    params.rightMargin = DisplayUtil.dip2px(contextRef.get(), 8);
                }
                break;
                case 4: {
                    rankIcon.setImageResource(R.drawable.third_week_hof);
                    params.rightMargin = DisplayUtil.dip2px(contextRef.get(), 8);
                }
            }
            careView.setLayoutParams(params);

            photo.setImageURI(data.getImage());
            nameView.setText(data.getTitle());
            rqView.setText(String.valueOf(data.getBlock_rq()));

            careView.bindWithSource(data, "HofPlateAdapter");
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // getId must hold a decimal integer, since Integer.parseInt throws
                    // NumberFormatException otherwise.
                    ActivityUtils.toCmyInfoListActivity(itemView.getContext(), data.getTitle(), Integer.parseInt(data.getId()), data.getImage(), -1, TopVH.this);
                }
            });
        }
    }

    public class VH extends TempletBaseVH2<CmyInfoListDetailEntity> {

        private TextView noView;
        private FrescoDraweeView photo;
        private BoldTextView nameView;
        private TextView rqView;
        private CarePlateView careView;

        public VH(View itemView, PathInfo contextRef) {
            super(itemView, contextRef);
        }

        @Override
        protected void initViews(View rootView) {
            noView = (TextView) rootView.findViewById(R.id.tv_no);
            photo = (FrescoDraweeView) rootView.findViewById(R.id.photo);
            nameView = (BoldTextView) rootView.findViewById(R.id.tv_name);
            rqView = (TextView) rootView.findViewById(R.id.tv_rq);
            careView = (CarePlateView) rootView.findViewById(R.id.care_tv);
        }

        @Override
        protected void bindView(int position) {
            // Rank shown is position - 1. Position 5, the first plain row, shows 4, after the
            // three top cards.
            noView.setText(String.valueOf(position - 1));
            photo.setImageURI(data.getImage());
            nameView.setText(data.getTitle());
            rqView.setText(String.valueOf(data.getBlock_rq()));

            careView.bindWithSource(data, "HofPlateAdapter");
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    ActivityUtils.toCmyInfoListActivity(itemView.getContext(), data.getTitle(), Integer.parseInt(data.getId()), data.getImage(), -1, VH.this);
                }
            });
        }
    }

    public class HistoryVH extends TempletBaseVH2 {

        private TextView choiceView;

        public HistoryVH(View itemView, PathInfo contextRef) {
            super(itemView, contextRef);
        }

        @Override
        protected void initViews(View rootView) {
            choiceView = (TextView) rootView.findViewById(R.id.tv_choice);
        }

        @Override
        protected void bindView(int position) {
            // Until the week list arrives the row keeps its layout's text.
            if (selectedWeek == null) return;
            choiceView.setText(String.format("第%s期(%s-%s)", selectedWeek.getI(), selectedWeek.getF(), selectedWeek.getT()));
        }

        @Override
        protected void setupListeners() {
            choiceView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Does nothing until loadWeekHistory has built the picker.
                    if (weekPicker != null) weekPicker.show();
                }
            });
        }
    }
}
