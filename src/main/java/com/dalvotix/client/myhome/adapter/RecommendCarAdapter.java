/*
 * Shows recommendation cards in a RecyclerView as a summary row, a title row that toggles the card
 * list, and one row per card. Rows 0 and 1 are always the summary and title types, and every later
 * row binds currentCars at position minus two. A click on the title row moves all cards between
 * currentCars and historyCars, posts a CodeEvent on the default EventBus, notifies the range from
 * row 2 and flips collapsed, which getItemCount reads when fullList is false. setCar must supply
 * the summary entity before binding, since the summary row and every card row both read its rule
 * list.
 */
package com.dalvotix.client.myhome.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.R;
import com.dalvotix.client.find.release.FindDynamicReleaseActivity;
import com.dalvotix.client.myhome.analytics.UmengEventLogger;
import com.dalvotix.client.myhome.entity.RecommendCarEntity;
import com.dalvotix.client.myhome.event.CodeEvent;
import com.dalvotix.client.util.TimeUtil;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RecommendCarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Summary entity bound to row 0; its rule list is also what each card row prints, whichever
     * card that row shows.
     */
    private RecommendCarEntity car;
    /**
     * When true the count is currentCars.size() alone, without the two fixed rows; when false the
     * count depends on collapsed.
     */
    private boolean fullList = true;

    private List<RecommendCarEntity> currentCars = new ArrayList<>();
    /**
     * Cards hidden while collapsed; toggle and moveToHistory move cards here, and toggle moves
     * them back on expand.
     */
    private List<RecommendCarEntity> historyCars = new ArrayList<>();
    /**
     * Flipped only by toggle; when fullList is false and this is true, only the two fixed rows are
     * counted.
     */
    private boolean collapsed = true;

    private TitleHolder titleHolder;

    /**
     * A non-null list is adopted by reference, so moving cards to history also empties the
     * caller's list; null keeps the empty list.
     */
    public RecommendCarAdapter(List<RecommendCarEntity> cars) {
        if (cars != null)
            this.currentCars = cars;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 is the summary row, 2 the title row and any other value a card row, matching
        // getItemViewType.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_start_recommend_car_one, parent, false);
            return new StubHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_start_recommend_car_title, parent, false);
            // Stored in a field each time a title row is created, replacing any earlier one.
            titleHolder = new TitleHolder(view);
            return titleHolder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_start_recommend_car, parent, false);
            return new CarHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Card rows read currentCars at position minus two, so row 2 shows index 0; the summary
        // row reads the car field, which must already be set.
        if (holder instanceof StubHolder)
            ((StubHolder) holder).bind(car);
        else if (holder instanceof TitleHolder)
            ((TitleHolder) holder).updateIcon();
        else if (holder instanceof CarHolder)
            ((CarHolder) holder).bind(currentCars.get(position - 2));
    }

    @Override
    public int getItemCount() {
        // With fullList false, 3 cards give 2 rows when collapsed and 5 when expanded.
        if (fullList)
            return currentCars.size();
        else
            return collapsed ? 2 : currentCars.size() + 2;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return 1;
        else if (position == 1)
            return 2;
        else
            return 3;
    }

    public void setFullList(boolean fullList) {
        this.fullList = fullList;
    }

    public void setCar(RecommendCarEntity car) {
        this.car = car;
    }

    /**
     * Moves every visible card to history without notifying the adapter or changing collapsed, so
     * the caller must refresh the view.
     */
    public void moveToHistory() {
        historyCars.addAll(currentCars);
        currentCars.clear();
    }

    /**
     * Once history is cleared, a toggle with no visible cards shows the toast instead of inserting
     * rows.
     */
    public void clearHistory() {
        historyCars.clear();
    }

    private class CarHolder extends RecyclerView.ViewHolder {
        private TextView numText, ruleTitleText, ruleText, timeText;
        private LinearLayout leftLayout;
        private LinearLayout ruleLayout;
        private ImageView statusImage;
        /**
         * Reused for each text built in bind and emptied before each use, so no text carries over
         * to the next.
         */
        StringBuilder ruleBuilder = new StringBuilder();

        CarHolder(View itemView) {
            super(itemView);
            leftLayout = itemView.findViewById(R.id.left_layout);
            ruleLayout = itemView.findViewById(R.id.rule_layout);
            timeText = itemView.findViewById(R.id.mycar_time_tv);
            ruleTitleText = itemView.findViewById(R.id.rule_title_tv);
            ruleText = itemView.findViewById(R.id.rule_tv);
            numText = itemView.findViewById(R.id.mycar_num_tv);
            statusImage = itemView.findViewById(R.id.mycard_statue_img);
        }

        /**
         * Types "1" and "2" set the status icon, card background and an end-date line. Any other
         * type only hides the icon and recolours the rule text, leaving background and time text
         * as a recycled holder last had them.
         */
        void bind(RecommendCarEntity car) {
            ruleBuilder.delete(0, ruleBuilder.length());
            // For example, a number of 3 gives "X3张".
            ruleBuilder.append("X").append(car.getNumber()).append("张");
            numText.setText(ruleBuilder.toString());
            statusImage.setVisibility(View.VISIBLE);
            if (TextUtils.equals(car.getType(), "1")) {
                statusImage.setImageResource(R.drawable.mycard_yishiyong_h);
                leftLayout.setBackgroundDrawable(leftLayout.getResources().getDrawable(R.drawable.mycard_yesuse_h));
                ruleBuilder.delete(0, ruleBuilder.length());
                ruleBuilder.append("有效期至").append(TimeUtil.getTodayDate(car.getEndTime()));
                ruleBuilder.append("");
                timeText.setText(ruleBuilder.toString());
                ruleBuilder.delete(0, ruleBuilder.length());
                ruleText.setTextColor(ruleText.getResources().getColor(R.color.start_rule_reused_txt_color));
                ruleTitleText.setTextColor(ruleText.getResources().getColor(R.color.start_rule_reused_txt_color));
            } else if (TextUtils.equals(car.getType(), "2")) {
                leftLayout.setBackgroundDrawable(leftLayout.getResources().getDrawable(R.drawable.mycard_suseed_h));
                statusImage.setImageResource(R.drawable.mycard_yiguoqi_h);
                ruleBuilder.delete(0, ruleBuilder.length());
                ruleBuilder.append("有效期至").append(TimeUtil.getTodayDate(car.getEndTime()));
                ruleBuilder.append("");
                timeText.setText(ruleBuilder.toString());
                ruleText.setTextColor(ruleText.getResources().getColor(R.color.start_tips_color));
                ruleTitleText.setTextColor(ruleText.getResources().getColor(R.color.start_tips_color));
            } else {
                ruleText.setTextColor(ruleText.getResources().getColor(R.color.start_tips_color));
                ruleTitleText.setTextColor(ruleText.getResources().getColor(R.color.start_tips_color));
                statusImage.setVisibility(View.GONE);
            }

            ruleBuilder.delete(0, ruleBuilder.length());
            // Rules come from the adapter's car field, not the bound card, one bullet line each;
            // rules "a" and "b" give "•a\n•b\n".
            for (int i = 0; i < RecommendCarAdapter.this.car.getRule().size(); i++) {
                ruleBuilder.append("•").append((String) RecommendCarAdapter.this.car.getRule().get(i)).append("\n");
            }
            ruleText.setText(ruleBuilder.toString());
            ruleBuilder.delete(0, ruleBuilder.length());
        }
    }

    private class TitleHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        /**
         * Animation resources chosen by updateIcon; toggle plays expandAnim when collapsing and
         * collapseAnim when expanding.
         */
        private int expandAnim;
        private int collapseAnim;
        /**
         * One event object per title row, reused and given a new code on each toggle.
         */
        CodeEvent event = new CodeEvent();

        TitleHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.start_my_car_icon);
            // Every click logs an analytics event before toggling, even when toggle only shows the
            // toast.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UmengEventLogger.reportMyRecommendedCardHistory();
                    toggle();
                }
            });
        }

        /**
         * Runs on each bind, setting the arrow image and choosing the animation pair toggle will
         * play from the collapsed state at that moment; toggle does not refresh these itself.
         */
        void updateIcon() {
            if (collapsed) {
                icon.setImageResource(R.drawable.mycard_usedown_h);
                expandAnim = R.anim.choice_img_rotate_return;
                collapseAnim = R.anim.choice_img_rotate;
            } else {
                icon.setImageResource(R.drawable.mycard_useup_h);
                expandAnim = R.anim.choice_img_rotate_start_cart;
                collapseAnim = R.anim.choice_img_rotate_return_start_cart;
            }
        }

        // Moves the cards between the visible list and the history list, animating the icon
        private void toggle() {
            // With no cards in either list nothing moves and only a toast is shown.
            if (historyCars.size() == 0 && currentCars.size() == 0) {
                ToastUtils.show(icon.getContext(), "暂无历史推荐卡");
            } else {
                if (!collapsed) {
                    event.setCode(1);
                    EventBus.getDefault().post(event);
                    // The count is read before the lists change, and the lists change before the
                    // notify call so the removed range matches the new item count; the range
                    // starts at 2, after the fixed rows.
                    int count = currentCars.size();
                    historyCars.addAll(currentCars);
                    currentCars.clear();
                    notifyItemRangeRemoved(2, count);
                    Animation animation = AnimationUtils.loadAnimation(icon.getContext(), expandAnim);
                    icon.startAnimation(animation);
                    collapsed = true;
                } else {
                    event.setCode(2);
                    EventBus.getDefault().post(event);
                    int count = historyCars.size();
                    currentCars.addAll(historyCars);
                    historyCars.clear();
                    // Inserts the restored cards after the two fixed rows, so 4 history cards
                    // become rows 2 to 5.
                    notifyItemRangeInserted(2, count);
                    Animation animation = AnimationUtils.loadAnimation(icon.getContext(), collapseAnim);
                    icon.startAnimation(animation);
                    collapsed = false;
                }
            }
        }
    }

    private class StubHolder extends RecyclerView.ViewHolder {
        private ViewStub dataStub;
        private ViewStub emptyStub;
        /**
         * Holds whichever stub was inflated first; a ViewStub can be inflated only once, and this
         * null check keeps either stub from being inflated twice.
         */
        View dataView;

        private TextView numText, timeText, ruleText;
        private ImageView useImage;

        StringBuilder builder = new StringBuilder();

        StubHolder(View itemView) {
            super(itemView);
            dataStub = itemView.findViewById(R.id.viewstub_data);
            emptyStub = itemView.findViewById(R.id.viewstub_nodata);
        }

        void bind(RecommendCarEntity car) {
            // A positive card number shows the data layout; zero or less shows the empty layout
            // only if nothing has been inflated yet.
            if (car.getNumber() > 0) {
                if (dataView == null)
                    dataView = dataStub.inflate();
                // Views are looked up on every bind even though dataView is inflated once.
                numText = dataView.findViewById(R.id.mycar_num_tv);
                timeText = dataView.findViewById(R.id.mycar_time_tv);
                useImage = dataView.findViewById(R.id.mycard_use_img);
                ruleText = dataView.findViewById(R.id.rule_tv);
                builder.delete(0, builder.length());
                builder.append("X").append(car.getNumber()).append("张");
                numText.setText(builder.toString());
                builder.delete(0, builder.length());
                builder.append("有效期至").append(TimeUtil.getTodayDate(car.getEndTime()));
                timeText.setText(builder.toString());
                builder.delete(0, builder.length());
                // The click listener is replaced on each bind; it logs an event and opens the
                // release screen from the view's context.
                useImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UmengEventLogger.reportMyRecommendedCardUse();
                        Intent intent = new Intent(v.getContext(), FindDynamicReleaseActivity.class);
                        v.getContext().startActivity(intent);
                    }
                });
                builder.delete(0, builder.length());
                // Same bullet-per-rule text as the card rows, built from the adapter's car field.
                for (int i = 0; i < RecommendCarAdapter.this.car.getRule().size(); i++) {
                    builder.append("•").append((String) RecommendCarAdapter.this.car.getRule().get(i)).append("\n");
                }
                ruleText.setText(builder.toString());
            } else if (dataView == null)
                dataView = emptyStub.inflate();
        }
    }
}
