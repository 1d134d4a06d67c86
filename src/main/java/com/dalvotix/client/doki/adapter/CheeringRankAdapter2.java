/*
 * Feeds a RecyclerView with a ranked list of musicians, optionally preceded by one header row. The
 * header row shows rule tabs built from the rank config's simple_rule JSON and the ruleTypes
 * codes, the first musician's photo and name, and a period label from setTopText. Each ranked row
 * shows a medal or rank number, a rank-change marker and a value whose form depends on rankType.
 * Clicks log statistics, then either pass a typed ItemHolder to the base listener or open the
 * visitor, task or login screens. rankConfig and ruleTypes must be set before the header holder is
 * created, and only setTopText, setTabIndex and setSubtitle refresh the list themselves.
 */
package com.dalvotix.client.doki.adapter;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter2;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.doki.DokiStatLogger;
import com.dalvotix.client.doki.MusicianTabReport;
import com.dalvotix.client.doki.entity.CheeringMusician;
import com.dalvotix.client.doki.entity.RankConfig;
import com.dalvotix.client.live_audio.widget.present.layout.ScreenMetrics;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.LogoutDialog;

import java.util.ArrayList;

import master.flame.danmaku.manager.VerticalCenterImageSpan;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class CheeringRankAdapter2 extends TempletRecyclerViewAdapter2 {

    /**
     * When true, adapter position 0 is the header and every musician row is shifted down by one
     * position.
     */
    private boolean showHeader = true;
    /**
     * Compared only against 1 in the hitRankText click, where it lets the current activity finish
     * instead of opening a new screen.
     */
    private int source;
    /**
     * Selects the week or month tab when the header binds: 1 selects week and 2 selects month,
     * while other values leave the tab selection as it is.
     */
    private int tabIndex;
    /**
     * 1:支持榜 2:潜力榜 3:飙升榜
     */
    private int rankType = 1;
    /**
     * Holds the period label after setTopText has trimmed it; when empty, the header hides its
     * choice text and icon.
     */
    private String topText = "";
    /**
     * Musician the screen was opened for; its id is compared with a row's id to decide whether
     * that row's button finishes the activity.
     */
    private CheeringMusician myMusician;
    /**
     * Codes "1", "2" or "3" for the first three header tabs, in tab order; the count of codes
     * decides how many tabs are visible.
     */
    private String[] ruleTypes;
    /**
     * Text for the rule dialog that non-support ranks show; when it is empty, tapping help does
     * nothing for those ranks.
     */
    private String ruleText;
    /**
     * Replaces the first tab's text, but only for rankType 2 or 3 and only when it is not empty.
     */
    private String subtitle;
    /**
     * Its remainder modulo 3 picks the header colour scheme when rankType is not 1, 2 or 3.
     */
    private int columnIndex;
    private RankConfig rankConfig;
    /**
     * When false, bindChangeText hides the change marker whatever the row's change value.
     */
    private boolean showChange = true;
    /**
     * Used to finish the screen or start login from the row button, and passed along when opening
     * the rule page.
     */
    private SingBaseCompatActivity activity;

    public CheeringRankAdapter2(SingBaseCompatActivity activity, ArrayList<CheeringMusician> list, PathInfo pathInfo) {
        super(pathInfo, list);
        this.activity = activity;
    }

    public void setRankType(int rankType) {
        this.rankType = rankType;
    }

    public void setRankConfig(RankConfig rankConfig) {
        this.rankConfig = rankConfig;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    public void setMyMusician(CheeringMusician myMusician) {
        this.myMusician = myMusician;
    }

    public void setRuleTypes(String[] ruleTypes) {
        this.ruleTypes = ruleTypes;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public void setShowChange(boolean showChange) {
        this.showChange = showChange;
    }

    /**
     * Adds one slot for the header. With the header on, an empty list still yields 1, so the
     * header shows without rows; for example, 5 musicians give a count of 6.
     */
    @Override
    public int getItemCount() {
        if (showHeader) {
            return data.size() > 0 ? 1 + super.getItemCount() : 1;
        }
        return super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 with the header on is type 0; every other position, and every position
        // with the header off, is type 1.
        if (showHeader) {
            if (position == 0) {
                return 0;
            }
            return 1;
        }
        return 1;
    }

    /**
     * Reduces a label to the text between the first "第" and the first "周", then adds "周" back, so
     * "第3周" becomes "3周". The guard needs "周" after "第" and at index 2 or later, so a
     * one-character number is enough. Labels that fail the guard are kept whole, including null or
     * empty ones.
     */
    public void setTopText(String topText) {
        if (!TextUtils.isEmpty(topText)) {
            int s = topText.indexOf("第");
            int e = topText.indexOf("周");
            if (s >= 0 && e > s && e > 1) {
                this.topText = topText.substring(s + 1, e) + "周";
            } else {
                this.topText = topText;
            }
        } else {
            this.topText = topText;
        }
        // A full refresh is needed because the header reads topText only during bind.
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // With the header on, positions 0 and 1 both map to data.get(0), so the header binds the
        // first-ranked musician and the first row shows that musician as well. Row positions are
        // otherwise shifted by one, for example position 3 maps to data.get(2).
        if (showHeader) {
            if (position == 0) {
                return data == null || data.size() <= 0 ? null : data.get(0);
            } else {
                return data.get(position - 1);
            }
        } else {
            return data == null || data.size() <= 0 ? null : data.get(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Delegates so that holder creation goes through the createHolder override, which picks
        // the layout by view type.
        return createHolder(parent, viewType);
    }

    @Override
    public TempletBaseVH2 createHolder(ViewGroup parent, int viewType) {
        super.createHolder(parent, viewType);
        // The header layout is used only for type 0 with the header on; all other cases inflate
        // the musician row and pass the adapter itself as the holder's PathInfo.
        if (showHeader) {
            if (viewType == 0) {
                return new HeadVH(inflater.inflate(R.layout.item_cheering_head2, parent, false), this);
            }
            return new VH(inflater.inflate(R.layout.item_cheering_musician3, parent, false), this);
        }
        return new VH(inflater.inflate(R.layout.item_cheering_musician3, parent, false), this);
    }

    /**
     * Refreshes everything so the header re-applies the week or month selection in bindView.
     */
    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
        notifyDataSetChanged();
    }

    /**
     * Header row: rule tabs, a cover photo and caption for the first musician, a help link, and a
     * period label that can be tapped.
     */
    public class HeadVH extends TempletBaseVH2<CheeringMusician> {

        private TextView weekTab;
        private TextView monthTab;
        private TextView fixTab;
        private ImageView choiceIcon;
        private TextView choiceText;
        private TextView priceText;
        private View listLayout;
        private FrescoDraweeView photo;
        private TextView helpText;

        public HeadVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        /**
         * Reads rankConfig.getSimple_rule() as JSON and ruleTypes without null checks, so both
         * must be set before the header is created. Each of up to three tabs takes its text from
         * week_rule, month_rule or fix_rule by its code, and tabs beyond ruleTypes.length are
         * hidden. A malformed JSON string is only logged, which leaves the tab texts as inflated.
         */
        @Override
        protected void initViews(View convertView) {
            photo = convertView.findViewById(R.id.iv_photo);
            helpText = convertView.findViewById(R.id.tv_help);
            weekTab = convertView.findViewById(R.id.tv_week);
            monthTab = convertView.findViewById(R.id.tv_month);
            fixTab = convertView.findViewById(R.id.tv_fix);
            choiceText = convertView.findViewById(R.id.tv_choice);
            priceText = convertView.findViewById(R.id.userName);
            choiceIcon = convertView.findViewById(R.id.iv_choice);
            listLayout = convertView.findViewById(R.id.listLayout);

            // The week tab starts selected; bindView can later move the selection according to
            // tabIndex.
            weekTab.setSelected(true);

            try {
                listLayout.setVisibility(View.VISIBLE);
                JSONObject json = new JSONObject(rankConfig.getSimple_rule());

                // The first tab is never hidden here, even when ruleTypes is empty; an unknown
                // code leaves its text unchanged.
                if (ruleTypes.length > 0) {
                    weekTab.setVisibility(View.VISIBLE);
                    switch (ruleTypes[0]) {
                        case "1"://周榜
                            weekTab.setText(json.optString("week_rule"));
                            break;
                        case "2"://月榜
                            weekTab.setText(json.optString("month_rule"));
                            break;
                        case "3"://固定榜
                            weekTab.setText(json.optString("fix_rule"));
                            break;
                    }
                }

                if (ruleTypes.length > 1) {
                    monthTab.setVisibility(View.VISIBLE);
                    switch (ruleTypes[1]) {
                        case "1"://周榜
                            monthTab.setText(json.optString("week_rule"));
                            break;
                        case "2"://月榜
                            monthTab.setText(json.optString("month_rule"));
                            break;
                        case "3"://固定榜
                            monthTab.setText(json.optString("fix_rule"));
                            break;
                    }
                } else {
                    monthTab.setVisibility(View.GONE);
                }

                if (ruleTypes.length > 2) {
                    fixTab.setVisibility(View.VISIBLE);
                    switch (ruleTypes[2]) {
                        case "1"://周榜
                            fixTab.setText(json.optString("week_rule"));
                            break;
                        case "2"://月榜
                            fixTab.setText(json.optString("month_rule"));
                            break;
                        case "3"://固定榜
                            fixTab.setText(json.optString("fix_rule"));
                            break;
                    }
                } else {
                    fixTab.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Tints the fold arrow with the skin colour and gives it explicit bounds, because
            // setCompoundDrawables draws nothing for a drawable without bounds.
            Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.packup_icon);
            drawable.setColorFilter(new PorterDuffColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_b2), PorterDuff.Mode.SRC_ATOP));
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            choiceText.setCompoundDrawables(null, null, drawable, null);

            // Posting defers the measurement until after layout, when listLayout reports a real
            // width instead of 0.
            listLayout.post(new Runnable() {
                @Override
                public void run() {
                    int width = listLayout.getWidth();
                    alignButtons(width);
                }
            });
        }

        /**
         * Chooses how the period icon and text sit in the RelativeLayout. A list area wider than
         * half the screen puts the text to the right of the icon, not centred; a narrower one
         * centres the text and puts the icon to its left. Rules are both added and removed so that
         * a re-run does not leave conflicting constraints.
         */
        private void alignButtons(int width) {
            KGLog.d("getWidth", width + "");

            RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) choiceIcon.getLayoutParams();
            RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) choiceText.getLayoutParams();

            if (width > ScreenMetrics.screenWidth / 2) {
                iconParams.removeRule(RelativeLayout.LEFT_OF);
                textParams.addRule(RelativeLayout.RIGHT_OF, R.id.iv_choice);
                textParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            } else {
                iconParams.addRule(RelativeLayout.LEFT_OF, R.id.tv_choice);
                textParams.removeRule(RelativeLayout.RIGHT_OF);
                textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            choiceText.setLayoutParams(textParams);
            choiceIcon.setLayoutParams(iconParams);
        }

        /**
         * All three tabs switch the selected state themselves and then send the listener an
         * ItemHolder. The tab's rule code maps to a holder type: "1" to 2, "2" to 3 and "3" to 4.
         * A missing or unknown code leaves the type unset. The period text sends type 1.
         */
        @Override
        protected void setupListeners() {
            weekTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DokiStatLogger.reportClick9002();
                    weekTab.setSelected(true);
                    monthTab.setSelected(false);
                    fixTab.setSelected(false);

                    if (listener != null) {
                        ItemHolder holder = new ItemHolder();
                        // Unlike initViews, this checks ruleTypes for null and length before
                        // reading the code.
                        if (ruleTypes != null && ruleTypes.length >= 1) {
                            switch (ruleTypes[0]) {
                                case "1":
                                    holder.setType(2);
                                    break;
                                case "2":
                                    holder.setType(3);
                                    break;
                                case "3":
                                    holder.setType(4);
                                    break;
                            }
                        }

                        listener.itemCallBack(holder);
                    }
                }
            });

            monthTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DokiStatLogger.reportClick9003();
                    monthTab.setSelected(true);
                    weekTab.setSelected(false);
                    fixTab.setSelected(false);

                    if (listener != null) {
                        ItemHolder holder = new ItemHolder();
                        if (ruleTypes != null && ruleTypes.length >= 2) {
                            switch (ruleTypes[1]) {
                                case "1":
                                    holder.setType(2);
                                    break;
                                case "2":
                                    holder.setType(3);
                                    break;
                                case "3":
                                    holder.setType(4);
                                    break;
                            }
                        }

                        listener.itemCallBack(holder);
                    }
                }
            });

            fixTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fixTab.setSelected(true);
                    weekTab.setSelected(false);
                    monthTab.setSelected(false);

                    if (listener != null) {
                        ItemHolder holder = new ItemHolder();
                        if (ruleTypes != null && ruleTypes.length >= 3) {
                            switch (ruleTypes[2]) {
                                case "1":
                                    holder.setType(2);
                                    break;
                                case "2":
                                    holder.setType(3);
                                    break;
                                case "3":
                                    holder.setType(4);
                                    break;
                            }
                        }

                        listener.itemCallBack(holder);
                    }
                }
            });

            // Opens the visitor page of the first-ranked musician, which is the same one the
            // header caption names.
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CheeringRankAdapter2.this.data != null && !CheeringRankAdapter2.this.data.isEmpty()
                            && CheeringRankAdapter2.this.data.get(0) != null) {
                        ActivityUtils.toVisitorActivity(contextRef.get(),
                                ((CheeringMusician) CheeringRankAdapter2.this.data.get(0)).getId(),
                                (User) CheeringRankAdapter2.this.data.get(0), HeadVH.this);
                    }
                }
            });

            helpText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DokiStatLogger.reportClick9005();
                    // Rank type 1 opens a web rule page. Other types show the locally held rule
                    // text in a dialog, and skip it when that text is empty.
                    if (rankType == 1) {
                        ActivityUtils.toCommonH5RuleActivity(getContext(), "https://rules.example/topic/detail/#/supportRule", activity);
                    } else {
                        if (TextUtils.isEmpty(ruleText)) {
                            return;
                        }

                        // The dialog is built once and reused; later taps only replace its title
                        // text.
                        if (ruleDialog == null) {
                            ruleDialog = new LogoutDialog(contextRef.get());
                            ruleDialog.setTitleGravity(Gravity.LEFT);
                            ruleDialog.hideMessage();
                            ruleDialog.hideButtons(true).setExitButtonText("我知道了");
                        }

                        String re = ToolUtils.StrReplace(ruleText);
                        // The flag-taking Html.fromHtml exists from API 24; older systems use the
                        // one-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            ruleDialog.setTitleText(Html.fromHtml(re, Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            ruleDialog.setTitleText(Html.fromHtml(re));
                        }

                        ruleDialog.show();
                    }
                }
            });

            choiceText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        ItemHolder holder = new ItemHolder();
                        holder.setType(1);
                        listener.itemCallBack(holder);
                    }
                }
            });
        }

        /**
         * Here data is the item bound to the header, which is the first musician. Without it, the
         * caption is only made invisible, so the photo and help link keep whatever was shown
         * before.
         */
        @Override
        protected void bindView(int position) {
            if (data != null) {
                helpText.setVisibility(View.VISIBLE);
                photo.setImageURI(data.getPhoto());

                // The colour scheme index is 0 for gold, 1 for red and anything else for green.
                // Rank types 1, 2 and 3 force 0, 2 and 1, and other types use columnIndex % 3; for
                // example, columnIndex 4 gives 1, which is red.
                int index = columnIndex % 3;

                /**
                 * 1:支持榜 2:潜力榜 3:飙升榜
                 */
                if (rankType == 1 || rankType == 2 || rankType == 3) {
                    if (rankType == 1) {
                        index = 0;
                    } else if (rankType == 2) {
                        index = 2;
                    } else {
                        index = 1;
                    }
                }

                // Both flanking blocks of the caption use the left block's size, and text colour
                // follows the same index as the drawables.
                Drawable drawableLeft = SkinManager.getInstance().getDrawable(index == 0 ? R.drawable.block1 : index == 1 ? R.drawable.block1_red : R.drawable.block1_greeen);
                drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(), drawableLeft.getIntrinsicHeight());
                Drawable drawableRight = SkinManager.getInstance().getDrawable(index == 0 ? R.drawable.block2 : index == 1 ? R.drawable.block2_red : R.drawable.block2_greeen);
                drawableRight.setBounds(0, 0, drawableLeft.getIntrinsicWidth(), drawableLeft.getIntrinsicHeight());
                priceText.setCompoundDrawables(drawableLeft, null, drawableRight, null);
                priceText.setTextColor(Color.parseColor(index == 0 ? "#fffdb614" : index == 1 ? "#FF836E" : "#00B0A8"));
                priceText.setText(String.format("%s占领了封面", data.getName()));
                priceText.setVisibility(View.VISIBLE);
            } else {
                priceText.setVisibility(View.INVISIBLE);
            }

            // A subtitle overwrites the rule text that initViews put on the first tab, but only on
            // potential and rising ranks.
            if (!TextUtils.isEmpty(subtitle)) {
                if (rankType == 2 || rankType == 3) {
                    weekTab.setText(subtitle);
                }
            }

            if (TextUtils.isEmpty(topText)) {
                choiceText.setVisibility(View.GONE);
                choiceIcon.setVisibility(View.GONE);
            } else {
                // When "周" follows at least one character, the part before it is shown bold and
                // italic. For example, "3周" gives " 3周 " with only "3" styled. Otherwise the whole
                // label is wrapped in spaces.
                int index = topText.indexOf("周");
                if (index > 0) {
                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    ssb.append(" ");
                    SpannableString span = new SpannableString(topText.substring(0, index));
                    span.setSpan(new StyleSpan(Typeface.BOLD), 0, span.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    span.setSpan(new StyleSpan(Typeface.ITALIC), 0, span.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    ssb.append(span);
                    ssb.append("周");
                    ssb.append(" ");
                    choiceText.setText(ssb);
                } else {
                    choiceText.setText(" " + topText + " ");
                }
                choiceText.setVisibility(View.VISIBLE);
                choiceIcon.setVisibility(View.VISIBLE);

                // The icon beside the period label depends on rank type; any type other than 2 or
                // 3 uses the support icon.
                switch (rankType) {
                    default:
                        choiceIcon.setImageResource(R.drawable.diy_support);
                        break;
                    case 2:
                        choiceIcon.setImageResource(R.drawable.doki_list_new);
                        break;
                    case 3:
                        choiceIcon.setImageResource(R.drawable.up_title);
                        break;
                }
            }

            // Only tabs 1 and 2 are handled here; the fix tab's selected state is not changed.
            if (tabIndex == 1) {//周榜
                weekTab.setSelected(true);
                monthTab.setSelected(false);
            } else if (tabIndex == 2) {//月榜
                monthTab.setSelected(true);
                weekTab.setSelected(false);
            }
        }
    }

    /**
     * Ranked musician row: a medal or number, a change marker, avatar, name, a value and a button
     * into the musician's task page.
     */
    public class VH extends TempletBaseVH2<CheeringMusician> {

        private ImageView rankIcon;
        private TextView noText;
        private TextView incrementText;
        private TextView incrementText2;
        private FrescoDraweeView photo;
        private TextView nameText;
        private TextView valueText;
        private TextView hitRankText;
        private ImageView rankBadge;

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View convertView) {
            rankIcon = convertView.findViewById(R.id.iv_no);
            rankBadge = convertView.findViewById(R.id.listIv);
            noText = convertView.findViewById(R.id.tv_no);
            incrementText = convertView.findViewById(R.id.tv_increment);
            incrementText2 = convertView.findViewById(R.id.tv_increment2);
            photo = convertView.findViewById(R.id.iv_photo);
            nameText = convertView.findViewById(R.id.tv_name);
            valueText = convertView.findViewById(R.id.tv_cheering_value);
            hitRankText = convertView.findViewById(R.id.tv_hit_rank);
        }

        /**
         * Both click handlers first log by rankConfig id, where 1 is support, 2 is potential and 3
         * is rising, then log the new-list support event with the config name. They then log a
         * second event that depends on whether rankType is 101.
         */
        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rows without bound data ignore taps.
                    if (data == null) return;
                    if (rankConfig != null) {
                        int tabId = rankConfig.getId();
                        //1:支持榜 2:潜力榜 3:飙升榜
                        switch (tabId) {
                            case 1:
                                MusicianTabReport.reportSupportTabPortrait(tabIndex);
                                break;
                            case 2:
                                MusicianTabReport.reportPotentialTabPortrait();
                                break;
                            case 3:
                                MusicianTabReport.reportSoaringRankTabPortrait();
                                break;
                        }
                        MusicianTabReport.reportNewListTabSupport(rankConfig.getName());
                    }
                    if (rankType == 101) {
                        DokiStatLogger.reportExposure9015(data.getId() + "");
                    } else {
                        DokiStatLogger.reportClick9007(data.getId() + "");
                    }
                    ActivityUtils.toVisitorActivity(contextRef.get(), data.getId(), data, VH.this);
                }
            });

            // Row button. After logging, it finishes the activity when the screen was opened from
            // source 1 for this same musician. It starts login when the user is not logged in.
            // Otherwise it opens the musician's task page.
            hitRankText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (data == null) return;
                    if (rankConfig != null) {
                        int tabId = rankConfig.getId();
                        //1:支持榜 2:潜力榜 3:飙升榜
                        switch (tabId) {
                            case 1:
                                MusicianTabReport.reportSupportTabPortrait(tabIndex);
                                break;
                            case 2:
                                MusicianTabReport.reportPotentialTabPortrait();
                                break;
                            case 3:
                                MusicianTabReport.reportSoaringRankTabPortrait();
                                break;
                        }
                        MusicianTabReport.reportNewListTabSupport(rankConfig.getName());
                    }
                    if (rankType == 101) {
                        DokiStatLogger.reportClick9017(data.getId() + "");
                    } else {
                        DokiStatLogger.reportClick9009(data.getId() + "");
                    }
                    if (source == 1 && myMusician != null && myMusician.getId() == data.getId()) {
                        activity.finish();
                        return;
                    }

                    if (!MyApplication.getInstance().isLogin) {
                        activity.toLogin();
                        return;
                    }

                    ActivityUtils.toDokiTaskActivity(VH.this, data.getId());
                }
            });
        }

        /**
         * Picks a rounded background by position. The first musician row gets the top shape, or
         * the middle shape when the header sits above it, and the last row gets the bottom shape.
         * When the first row is also the last, the first rule wins; for example, header plus one
         * musician gives a count of 2, and position 1 gets the middle shape.
         */
        @Override
        protected void bindView(int position) {

            if (position == (showHeader ? 1 : 0)) {
                if (showHeader) {
                    itemView.setBackgroundResource(R.drawable.shape_list_bg_middle);
                } else {
                    itemView.setBackgroundResource(R.drawable.shape_list_bg_top);
                }
            } else if (position == getItemCount() - 1) {
                itemView.setBackgroundResource(R.drawable.shape_list_bg_bottem);
            } else {
                itemView.setBackgroundResource(R.drawable.shape_list_bg_middle);
            }

            // Reset before the switch because holders are recycled and a previous rank may have
            // changed these views.
            rankIcon.setVisibility(View.VISIBLE);
            noText.setVisibility(View.GONE);

            // Ranks are matched as strings, so only exactly "1", "2" and "3" get medals and use
            // the second change field; anything else, such as "01", falls to the numbered layout.
            switch (data.getCheeringNo()) {
                case "1":
                    rankIcon.setImageResource(R.drawable.list_top1);
                    rankBadge.setImageResource(R.drawable.list_no_1);
                    rankBadge.setVisibility(View.VISIBLE);

                    incrementText.setVisibility(View.INVISIBLE);
                    bindChangeText(incrementText2);
                    break;
                case "2":
                    rankIcon.setImageResource(R.drawable.list_top2);
                    rankBadge.setImageResource(R.drawable.list_no_2);
                    rankBadge.setVisibility(View.VISIBLE);
                    incrementText.setVisibility(View.INVISIBLE);
                    bindChangeText(incrementText2);
                    break;
                case "3":
                    rankIcon.setImageResource(R.drawable.list_top3);
                    rankBadge.setImageResource(R.drawable.list_no_3);
                    rankBadge.setVisibility(View.VISIBLE);
                    incrementText.setVisibility(View.INVISIBLE);
                    bindChangeText(incrementText2);
                    break;
                // The number text replaces the medal, and the change marker moves to the first
                // increment field.
                default:
                    rankBadge.setVisibility(View.INVISIBLE);
                    rankIcon.setVisibility(View.INVISIBLE);
                    noText.setVisibility(View.VISIBLE);
                    noText.setText(buildRankText());
                    incrementText2.setVisibility(View.GONE);
                    bindChangeText(incrementText);
                    break;
            }

            // Requests a 300 by 300 version of the musician's photo through ToolUtils.getPhoto.
            photo.setCustomImgUrl(ToolUtils.getPhoto(data.getPhoto(), 300, 300));
            nameText.setText(data.getName());
            valueText.setText(buildValueText());
        }

        /**
         * Shows a rank-change marker in the given view. A new musician gets a "new" badge whatever
         * the change value. A positive change shows an up arrow and the number, and a negative one
         * shows a down arrow and its absolute value, so -3 becomes down arrow and "3". Zero clears
         * the text and hides the view.
         */
        private void bindChangeText(TextView text) {
            long change = data.getCheeringNoChange();
            if (showChange) {
                if (data.isNew()) {
                    text.setVisibility(View.VISIBLE);
                    text.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c38));
                    SpannableString span = new SpannableString(" ");
                    Drawable newDrawable = SkinManager.getInstance().getDrawable(R.drawable.doki_list_new);
                    // Scales the badge to two thirds, with integer division done first, so a 48 px
                    // side becomes 48 / 3 * 2 = 32 px.
                    newDrawable.setBounds(0, 0, newDrawable.getIntrinsicWidth() / 3 * 2, newDrawable.getIntrinsicHeight() / 3 * 2);
                    span.setSpan(new VerticalCenterImageSpan(newDrawable), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    ssb.append(span);
                    text.setText(ssb);
                } else if (change > 0) {
                    text.setVisibility(View.VISIBLE);
                    text.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c38));
                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    ssb.append(createIconSpan(R.drawable.arrow_up_6965));
                    ssb.append(String.valueOf(change));
                    text.setText(ssb);
                } else if (change < 0) {
                    text.setVisibility(View.VISIBLE);
                    text.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    ssb.append(createIconSpan(R.drawable.arrow_down_6965));
                    ssb.append(String.valueOf(Math.abs(change)));
                    text.setText(ssb);
                } else {
                    text.setText("");
                    text.setVisibility(View.INVISIBLE);
                }
            } else {
                text.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Builds the row's value line with a 12dp icon. Type 2 shows a score, type 3 shows places
         * risen, and every other type, including 101, shows the formatted support value. A support
         * value of 0 or less is shown as "暂无".
         */
        private SpannableStringBuilder buildValueText() {
            SpannableStringBuilder ssb = new SpannableStringBuilder();

            switch (rankType) {
                default://支持榜
                    ssb.append(createIconSpan(R.drawable.note));
                    ssb.append(" ");
                    ssb.append(data.getCheeringValue() > 0 ? ToolUtils.getFormatNumber((long) data.getCheeringValue()) : "暂无");
                    break;
                case 2://潜力榜
                    ssb.append(createIconSpan(R.drawable.score));
                    ssb.append(" ");
                    // The double value goes through ToolUtils.subZeroAndDot before the score
                    // suffix is added.
                    ssb.append(ToolUtils.subZeroAndDot(String.valueOf(data.getCheeringValue())) + "得分");
                    break;
                case 3://飙升榜
                    ssb.append(createIconSpan(R.drawable.up));
                    ssb.append(" ");
                    ssb.append("上升");
                    ssb.append(ToolUtils.getFormatNumber(data.getRise_number()) + "名");
                    break;
            }

            return ssb;
        }

        /**
         * Turns the rank string into sized text. A parsed 0 becomes "未上榜 " at 11dp and other
         * numbers keep their original string at 15dp, so "12" shows as "12" at 15dp. A string that
         * does not parse is shown as is, with a trailing space, at 11dp.
         */
        private SpannableStringBuilder buildRankText() {
            SpannableStringBuilder ssb = new SpannableStringBuilder();

            try {
                int no = Integer.parseInt(data.getCheeringNo());
                if (no == 0) {
                    ssb.append("未上榜 ");
                    ssb.setSpan(new AbsoluteSizeSpan(DisplayUtil.dip2px(getContext(), 11)), 0, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    ssb.append(data.getCheeringNo());
                    ssb.setSpan(new AbsoluteSizeSpan(DisplayUtil.dip2px(getContext(), 15)), 0, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ssb.append(data.getCheeringNo() + " ");
                ssb.setSpan(new AbsoluteSizeSpan(DisplayUtil.dip2px(getContext(), 11)), 0, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            return ssb;
        }
    }

    /**
     * Returns a one-space string whose only character is replaced by the given drawable, scaled to
     * a 12dp square and vertically centred. It takes the application context, so it needs no
     * holder.
     */
    public static SpannableString createIconSpan(int res) {
        int size = ToolUtils.dip2px(MyApplication.getContext(), 12f);
        SpannableString span = new SpannableString(" ");
        Drawable drawable = SkinManager.getInstance().getDrawable(res);
        drawable.setBounds(0, 0, size, size);
        VerticalCenterImageSpan vcis = new VerticalCenterImageSpan(drawable);
        span.setSpan(vcis, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Not refreshed here; the dialog reads it on the next help tap.
     */
    public void setRuleText(String ruleText) {
        this.ruleText = ruleText;
    }

    /**
     * Rebinds only position 0, which is the header when showHeader is true.
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        notifyItemChanged(0);
    }

    /**
     * Rule dialog created lazily on the first help tap for a non-support rank and kept for reuse.
     */
    private LogoutDialog ruleDialog;
}
