/*
 * Drives a home list that mixes three row kinds. Position 0 is a header showing the first official
 * competition, position 1 is a placeholder for the self-created section, and every later position
 * is a self-created competition row. How positions map to items depends on officialCount and
 * selfCount, which stay 0 until refreshCounts reads them through ToolUtils.getPrefValue and sets
 * dataLoaded; only then does getItemCount add the extra positions. When officialCount is positive,
 * items[0] feeds the header and self rows start at items[1]; otherwise self rows start at
 * items[0]. Share taps from self rows all go through one HorizontalShareDialog owned by the
 * adapter.
 */
package com.dalvotix.client.active.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.share.HorizontalShareDialog;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.active.ActiveActivity;
import com.dalvotix.client.active.OfficialCompetitionActivity;
import com.dalvotix.client.active.SelfCompetitionActivity;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.RecommendStatistics;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.interaction.entity.CompetitionEntity;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

public class HomeCompetitionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final WeakReference<Activity> activityRef;
    private final LayoutInflater inflater;
    /**
     * Never null after setItems; the header and self rows both read from this one list.
     */
    private ArrayList<CompetitionEntity> items;
    private HorizontalShareDialog shareDialog;
    /**
     * Assigned by the head holder's bind to items.get(0). The share button on self competition
     * rows shares the row's own entity, not this one.
     */
    private CompetitionEntity headEntity = null;
    /**
     * False until refreshCounts runs; while false, getItemCount returns just the list size.
     */
    private boolean dataLoaded = false;
    /**
     * Both counts stay 0 until refreshCounts, so self rows bound before then use the two-position
     * offset, and the placeholder shows its empty view.
     */
    private int officialCount;
    private int selfCount;

    public HomeCompetitionAdapter(Activity activity, ArrayList<CompetitionEntity> competitionList) {
        activityRef = new WeakReference<>(activity);
        inflater = LayoutInflater.from(activityRef.get());
        setItems(competitionList);
    }

    /**
     * Keeps the caller's list object and turns null into an empty list; it does not notify the
     * RecyclerView itself.
     */
    public void setItems(ArrayList<CompetitionEntity> items) {
        if (null == items) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each type returned by getItemViewType has its own case; any other value falls through to
        // return null.
        switch (viewType) {
            case 0:
                return new HeadActiveViewHolder(LayoutInflater.from(activityRef.get()).inflate(R.layout.head_my_home_active, parent, false));
            case 1:
                return new SelfNullViewHolder(LayoutInflater.from(activityRef.get()).inflate(R.layout.self_null_competition, parent, false));
            case 2:
                return new SelfCompetitionViewHolder(LayoutInflater.from(activityRef.get()).inflate(R.layout.item_self_competition, parent, false));
            default:
        }
        return null;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class instead of view type; a holder of any other class is left
        // unbound.
        if (holder instanceof HeadActiveViewHolder) {
            ((HeadActiveViewHolder) holder).bind(position);
        } else if (holder instanceof SelfCompetitionViewHolder) {
            ((SelfCompetitionViewHolder) holder).bind(position);
        } else if (holder instanceof SelfNullViewHolder) {
            ((SelfNullViewHolder) holder).bind(position);
        }
    }

    @Override
    public int getItemCount() {
        KGLog.d("mytest", "isOfficialGet--》" + dataLoaded);
        // Before the counts load there is one position per item. Afterwards, with officialCount
        // positive and 3 items, the count is 4: header, placeholder, then items[1] and items[2] at
        // positions 2 and 3. With officialCount 0 and 2 items it is also 4: header, placeholder,
        // then items[0] and items[1].
        if (!dataLoaded) {
            return items.size();
        } else {//数据加载结束
            if (officialCount > 0) {//官方有数据
                return items.size() + 1;
            }
            return items.size() + 2;

        }
    }

    //刷新官赛和自定义赛的个数
    public void refreshCounts() {
        // Both reads use the "inOfficialPref" store with a default of 0, so a missing value
        // behaves like no competitions.
        officialCount = ToolUtils.getPrefValue("inOfficialPref", MyApplication.getContext(), "officialcount", 0);
        selfCount = ToolUtils.getPrefValue("inOfficialPref", MyApplication.getContext(), "selfcount", 0);
        dataLoaded = true;//官赛和自创的数据获取完毕
        // Rebinds every row, since the item count and each self row's index offset may change with
        // the new counts.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 and 1 are always the header and the placeholder, whatever the data.
        if (position == 0) {
            return 0;//官方赛头布局
        }
        if (position == 1) {
            return 1;//自创赛空
        }
        if (position > 1) {
            return 2;//自定义赛的item
        }
        return -1;
    }

    //自定义赛的空
    private class SelfNullViewHolder extends RecyclerView.ViewHolder {

        private TextView lookButton;
        private View nullView;

        public SelfNullViewHolder(View itemView) {
            super(itemView);
            lookButton = ((TextView) itemView.findViewById(R.id.self_look_bt));
            nullView = itemView.findViewById(R.id.self_null_show);
            // Opens SelfCompetitionActivity directly; the button works without any bound data.
            lookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activityRef.get(), SelfCompetitionActivity.class);
                    activityRef.get().startActivity(intent);

                }
            });

        }

        public void bind(int position) {
            // Position is ignored; the empty view shows only when the loaded self count is 0.
            if (selfCount == 0) {
                nullView.setVisibility(View.VISIBLE);
            } else {
                nullView.setVisibility(View.GONE);
            }
        }
    }

    //自定义赛的item
    private class SelfCompetitionViewHolder extends RecyclerView.ViewHolder {

        private FrescoDraweeView userIcon;
        private TextView nameView, titleView, joinCountView, shareView, stateView;
        private CompetitionEntity entity;


        public SelfCompetitionViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (entity == null) return;
                    Intent intent = new Intent();
                    intent.setClass(activityRef.get(), FarmTopicActivity.class);
                    // This Topic carries no icon and no share image, unlike the one the share
                    // button builds.
                    intent.putExtra("topic", new Topic("-1", entity.getActivity_title(), entity.getUrl(), null, -1L, null));
                    activityRef.get().startActivity(intent);
                }
            });
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This shares this row's entity. Nothing happens until the row has been
                    // bound.
                    if (entity == null) return;
                    Topic<Topic> topic = new Topic<>("-1", entity.getActivity_title(), entity.getUrl(), entity.getIcon(), -1L, null);
                    topic.setShareImageUrl(entity.getShare_icon());
                    if (shareDialog == null) {
                        shareDialog = new HorizontalShareDialog(activityRef.get(), topic);
                    } else {
                        shareDialog.setShareContent(topic);
                    }
                    shareDialog.show();
                }
            });

        }

        private void bindViews(View view) {
            userIcon = ((FrescoDraweeView) view.findViewById(R.id.user_icon));
            nameView = ((TextView) view.findViewById(R.id.join_name));
            titleView = ((TextView) view.findViewById(R.id.join_title));
            joinCountView = ((TextView) view.findViewById(R.id.join_num));
            shareView = ((TextView) view.findViewById(R.id.share));
            stateView = ((TextView) view.findViewById(R.id.join_state));
        }

        //绑定数据
        public void bind(int position) {

            // pos is the index into items for this position: position minus 2 when there is no
            // official entry, minus 1 otherwise. Example: with officialCount 2, position 3 maps to
            // items[2].
            int pos = 0;
            if (officialCount == 0) {//官赛为空
                pos = position - 2;
            } else {//官赛有数据
                pos = position - 1;
            }
            // Rows whose index falls outside the list return early and keep both their previous
            // views and their previous entity.
            if (position <= 0 || items.size() <= 0 || pos >= items.size()) {
                return;
            }
            if (officialCount == 0) {//官赛为空
                entity = items.get(position - 2);
            } else {//官赛有数据
                entity = items.get(position - 1);
            }
            if (entity != null) {

                userIcon.setCustomImgUrl(ToolUtils.getPhoto(entity.getUserImg(), 200, 200));
                nameView.setText(entity.getNickName());
                titleView.setText(entity.getActivity_title());

                // Counts above 100000 go through ToolUtils.getFormatNumber; 100000 and below print
                // as the plain integer.
                if (entity.getSignup_number() > 100000) {
                    joinCountView.setText(ToolUtils.getFormatNumber(entity.getSignup_number()) + "人参与");
                } else {
                    joinCountView.setText(entity.getSignup_number() + "人参与");
                }

                int state = entity.getStatus();
                // mutate() gives this view its own drawable state, so setting the color does not
                // recolor other rows that share the same background resource.
                GradientDrawable gradientDrawable = (GradientDrawable) stateView.getBackground().mutate();
                // Status codes -1 and 0 to 4 each get a label and a color; any other code leaves
                // the label and color from the previous bind.
                if (state == 0) {
                    stateView.setText("审核中");
                    gradientDrawable.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c10));
                } else if (state == 1) {
                    stateView.setText("待开始");
                    gradientDrawable.setColor(SkinManager.getInstance().getInteger(R.color.color_trsasure_jd));
                } else if (state == 2) {
                    stateView.setText("进行中");
                    gradientDrawable.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c10));
                } else if (state == 3) {
                    stateView.setText("待评选");
                    gradientDrawable.setColor(SkinManager.getInstance().getInteger(R.color.color_trsasure_jd));
                } else if (state == 4) {
                    stateView.setText("已结束");
                    gradientDrawable.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c3));
                } else if (state == -1) {
                    stateView.setText("审核失败");
                    gradientDrawable.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c3));
                }
            }
        }
    }

    public class HeadActiveViewHolder extends RecyclerView.ViewHolder {
        private FrescoDraweeView iconView;
        private TextView finishView, lookButton, selfLookButton;
        private ImageView moreView;
        private LinearLayout officialContent;
        private View officialNullView;
        private View selfNullView;

        public HeadActiveViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The statistic is reported before the null check, so it counts taps even when
                    // headEntity is null and nothing opens.
                    RecommendStatistics.reportSubjectMore();

                    if (headEntity == null) return;
                    Topic topic = new Topic("-1", headEntity.getActivity_title(), headEntity.getUrl(), headEntity.getIcon(), -1L, null);
                    topic.setShareImageUrl(headEntity.getShare_icon());
                    Intent intent = new Intent();
                    intent.setClass(activityRef.get(), FarmTopicActivity.class);
                    intent.putExtra("topic", topic);
                    activityRef.get().startActivity(intent);
                }
            });
            lookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activityRef.get(), ActiveActivity.class);
                    activityRef.get().startActivity(intent);

                }
            });
            selfLookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activityRef.get(), SelfCompetitionActivity.class);
                    activityRef.get().startActivity(intent);

                }
            });
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reached from the more arrow, which bind shows only when there is more than
                    // one official competition.
                    Intent intent = new Intent(activityRef.get(), OfficialCompetitionActivity.class);
                    activityRef.get().startActivity(intent);
                }
            });

        }

        private void bindViews(View view) {
            iconView = ((FrescoDraweeView) view.findViewById(R.id.iv_icon));
            finishView = ((TextView) view.findViewById(R.id.iv_finish));
            officialContent = ((LinearLayout) view.findViewById(R.id.official_content));
            officialNullView = view.findViewById(R.id.official_null_show);
            selfNullView = view.findViewById(R.id.self_null_show);
            lookButton = ((TextView) view.findViewById(R.id.look_bt));
            moreView = ((ImageView) view.findViewById(R.id.more_iv));
            selfLookButton = ((TextView) view.findViewById(R.id.self_look_bt));
        }

        public void bind(int position) {
            // An empty list shows the official empty view whatever the counts say.
            if (items.size() > 0) {
                headEntity = items.get(0);
                // A null first element hides the official content; the count checks below can
                // still change that.
                if (headEntity != null) {

                    if (!TextUtils.isEmpty(headEntity.getIcon())) {
                        iconView.setImageURI(headEntity.getIcon());
                    }

                    if (isEnded(headEntity.getEnd_time())) {
                        finishView.setText("已结束");
                    } else {
                        if (isNotStarted(headEntity.getStart_time())) {
                            finishView.setText("未开始");
                        } else {
                            finishView.setText("进行中");
                        }
                    }
                    officialContent.setVisibility(View.VISIBLE);
                    officialNullView.setVisibility(View.GONE);
                } else {
                    officialContent.setVisibility(View.GONE);
                    officialNullView.setVisibility(View.VISIBLE);
                }
                // The counts then override the entity check. An officialCount of 0 shows the empty
                // view, a nonzero selfCount with official data shows the content, and otherwise
                // the result of the entity check stands.
                if (officialCount == 0) {
                    officialContent.setVisibility(View.GONE);
                    officialNullView.setVisibility(View.VISIBLE);
                } else if (selfCount != 0) {
                    officialContent.setVisibility(View.VISIBLE);
                    officialNullView.setVisibility(View.GONE);
                }
            } else {//数据为0
                officialContent.setVisibility(View.GONE);
                officialNullView.setVisibility(View.VISIBLE);
            }

            // officialCount 2 shows the more arrow; 1 or 0 hides it.
            if (officialCount > 1) {
                moreView.setVisibility(View.VISIBLE);
            } else {
                moreView.setVisibility(View.GONE);
            }

        }

        private boolean isEnded(long endTime) {
            // The end time is in seconds and is multiplied by 1000 before the comparison; an end
            // equal to now is not ended.
            Date endDate = new Date(endTime * 1000);
            return endDate.before(new Date());
        }

        private boolean isNotStarted(long startTime) {
            // The start must be strictly after now once scaled to milliseconds; a start equal to
            // now counts as started.
            Date startDate = new Date(startTime * 1000);
            return startDate.after(new Date());
        }
    }
}
