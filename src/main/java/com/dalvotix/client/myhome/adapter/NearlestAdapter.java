/*
 * Builds a list with a header row of storage info, then one row per dated group of works, and
 * optionally a trailing empty-state row. When info is set, position 0 is the header (view type 1),
 * data entries shift down by one, and with hasFooter the last position is type 2 and has a null
 * item. The setters only store flags that holders read while binding: generating for the empty
 * row, showInvite and stopAnim for the header animation, and user for the header and the nested
 * adapters. Only showInvite() refreshes the list itself, so after the other setters the caller
 * must notify for the change to show.
 */
package com.dalvotix.client.myhome.adapter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.R;
import com.dalvotix.client.inducted.PropagandaActivity;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.message.logic.CertStatusInfoLogic;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.analytics.UmsEventLogger;
import com.dalvotix.client.myhome.object.NearlestInfo;
import com.dalvotix.client.myhome.object.NearlestWorks;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.DateUtil;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.util.UnitUtils;
import com.dalvotix.client.vlog.VlogChoiceDialog;
import com.dalvotix.client.widget.LogoutDialog;

import java.util.ArrayList;

/**
 * 云盘最近适配器
 */

public class NearlestAdapter extends TempletRecyclerViewAdapter3 {

    // 添加空列表项
    private boolean hasFooter = false;
    /**
     * Header data; while null the adapter shows only the plain data rows, and hasFooter is
     * ignored.
     */
    private NearlestInfo info;
    /**
     * Shared by every work row's nested publish list, so the inner rows can be recycled across
     * rows instead of each nested list keeping its own pool.
     */
    private RecyclerView.RecycledViewPool publishPool = new RecyclerView.RecycledViewPool();
    private RecyclerView.RecycledViewPool itemPool = new RecyclerView.RecycledViewPool();
    /**
     * Read by EmptyVH.bindView to swap the upload button for a "generating" message.
     */
    private boolean generating;
    private User user;
    /**
     * Once set, every header bind starts the invite animation unless it is already running.
     */
    private boolean showInvite;
    /**
     * Checked on each animation frame; while true, the running animation cancels itself on its
     * next update.
     */
    private boolean stopAnim;
    public NearlestAdapter(PathInfo pathInfo, ArrayList data) {
        super(pathInfo, data);
    }

    public void setInfo(NearlestInfo info) {
        this.info = info;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the header and one for the footer, but only when info is set. Example:
        // 3 data entries, info set, footer on gives 5 positions, where 0 is the header, 1 to 3 are
        // data 0 to 2, and 4 is the footer.
        int count = super.getItemCount();
        if (info == null) {
            return count;
        }
        return count + 1 + (hasFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The footer test comes first so that the last position stays type 2 even when it is also
        // position 0.
        if (info != null && hasFooter && position == getItemCount() - 1) {
            return 2;
        }
        return info != null && position == 0 ? 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        if (info != null && hasFooter && position == getItemCount() - 1) {
            return null;
        } else {
            // Subtracts one when the header is present, because data index 0 sits at adapter
            // position 1.
            return info == null ? data.get(position) :
                    position == 0 ? info :
                            data.get(position - 1);
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    /**
     * The view type picks the layout: 1 gives the header, 2 the empty row, and any other value a
     * dated works row. Each holder gets this adapter as its PathInfo.
     */
    public TempletBaseVH2 createHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                View inflate = inflate2(
                        R.layout.item_cloud_desk_info, parent, false);
                return new HeadVH(inflate, this);
            case 2:
                View emptyItemView = inflate2(
                        R.layout.item_cloud_desk_empty, parent, false);
                return new EmptyVH(emptyItemView, this);
            default:
                return new VH(
                        inflate2(R.layout.item_cloud_desk_nearlest, parent, false), this);
        }
    }

    public void setHasFooter(boolean footer) {
        hasFooter = footer;
    }

    public void setGenerating(boolean generating) {
        this.generating = generating;
    }

    /**
     * Sets the flag and rebinds every row, so the header starts its animation on the next bind.
     */
    public void showInvite() {
        showInvite = true;
        notifyDataSetChanged();
    }

    public void setStopAnim(boolean stopAnim) {
        this.stopAnim = stopAnim;
    }

    /**
     * Header row that shows used and total space, a three-column grid of the storage items, the
     * musician-apply entry and the sliding invite tip.
     */
    class HeadVH extends TempletBaseVH2<NearlestInfo> {
        private TextView usedSpaceText;
        private RecyclerView spaceList;
        private CloudDiskItemAdapter spaceAdapter;
        private TextView titleText;
        private View applyView;
        private TextView beMusicianText;
        private View inviView;
        private ValueAnimator animator;

        public HeadVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View itemView) {
            usedSpaceText = (TextView) itemView.findViewById(R.id.used_space);
            spaceList = (RecyclerView) itemView.findViewById(R.id.rv_space_item);
            titleText = (TextView) itemView.findViewById(R.id.title);
            applyView = itemView.findViewById(R.id.to_be_muscian);
            beMusicianText = (TextView) itemView.findViewById(R.id.be_musician);
            inviView = itemView.findViewById(R.id.invi_tips);
            spaceList.setLayoutManager(new GridLayoutManager(getContext(),3));
            spaceAdapter = new CloudDiskItemAdapter(this,null);
            spaceList.setAdapter(spaceAdapter);
        }

        @Override
        protected void setupListeners() {
            beMusicianText.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    startActivity(new Intent(getContext(), PropagandaActivity.class));
                    UmsEventLogger.reportClick20177();
                }
            });
        }

        @Override
        protected void bindView(int position) {

            // A total space of 0 is shown as "无限" (unlimited), both here and in the title. Used
            // space is always passed through UnitUtils.mToG.
            usedSpaceText.setText(String.format("已使用：%s/%s",
                    UnitUtils.mToG(data.getUsed_space()),
                    data.getTotal_space()==0L? "无限" :
                            UnitUtils.mToG(data.getTotal_space())));
            titleText.setText(String.format("%s空间已开启",data.getTotal_space()!=0L ? UnitUtils.mToG(data.getTotal_space())
                    :
                    "无限"));
            spaceAdapter.setData(data.getItems());
            spaceAdapter.notifyDataSetChanged();
            // Hides the apply entry when the user has MC equal to 1 or a settle status of 0 or
            // higher. It stays visible when user is null.
            if (user != null && (user.getMC() == 1 || user.getMusicianSettleStatus() >=0)) {
                applyView.setVisibility(View.GONE);
            } else {
                applyView.setVisibility(View.VISIBLE);
            }

            KGLog.d("nnnes","showInvi=" +showInvite );
            // Starts the animation only when it is not already running, so a rebind does not
            // restart it partway through a swing.
            if (showInvite && (animator == null || !animator.isRunning())) {
                KGLog.d("nnnes","showAnim" );
                startInviAnimation();
            }
        }
        /**
         * Creates the animator once per holder and reuses it on later calls. A new start after a
         * cancel runs from the beginning.
         */
        private void startInviAnimation() {
            if(animator ==null){
                titleText.measure(0, 0);
                final float allWidth = DisplayUtil.dip2px(getContext(), 100);
                final float startX = 0;
                KGLog.d("nnnes","startX:" + startX + "  allW" + allWidth);
                // Animates a value from 0 to 1 over 2000 ms, reversing forever. Each frame sets
                // the tip's x to startX plus 100 dp times that value, so the tip swings between 0
                // and 100 dp.
                final ValueAnimator va = ObjectAnimator.ofFloat(0f, 1f).setDuration(2000);
                animator =va;
                va.setRepeatMode(ValueAnimator.REVERSE);
                va.setRepeatCount(ValueAnimator.INFINITE);
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float currentValue = (float) animation.getAnimatedValue();
                        inviView.setX(startX + allWidth * currentValue);
                        KGLog.d("nnnes","setX:" +startX + allWidth * currentValue );
                        // Cancelling from inside the update listener means a stop takes effect on
                        // the next frame. If stopAnim is still true when a rebind restarts the
                        // animation, it cancels again on its first frame.
                        if(stopAnim){
                            va.cancel();
                        }
                    }
                });
            }
            animator.start();
        }
    }
    /**
     * Empty-state row that shows either a "generating" notice or an upload prompt, depending on
     * the adapter's generating flag.
     */
    class EmptyVH extends TempletBaseVH2 {
        private TextView uploadView;
        private TextView tipsView;
        private VlogChoiceDialog certDialog;

        public EmptyVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View itemView) {
            uploadView = (TextView) itemView.findViewById(R.id.uploadTV);
            tipsView = (TextView) itemView.findViewById(R.id.tips);
        }

        @Override
        protected void setupListeners() {
            uploadView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Fetches certification status asynchronously with the user's login sign and
                    // an empty second argument. The click is reported straight away, before the
                    // result arrives.
                    CertStatusInfoLogic.getInstance().getCertificationDetail(
                            UserApi.getLoginSign(getContext())
                            , "", new CertStatusInfoLogic.CertInfoCallback() {
                                @Override
                                public void onSuccess(int status, LogicResult logicResult) {
                                    // Maps the result: arg1 equal to 1 becomes hasCert and str1
                                    // becomes the message that may be used as the dialog title.
                                    handleUploadClick(status, logicResult.getArg1() == 1,logicResult.getStr1());
                                }

                                @Override
                                public void onFailure(int errorNo, String strMsg) {
                                    com.zaltatro.framework.component.utils.ToastUtils.show(getContext(),strMsg);
                                }
                            });
                    UmsEventLogger.reportClick20178();
                }
            });
        }

        @Override
        protected void bindView(int position) {
            if (generating) {
                uploadView.setVisibility(View.GONE);
                tipsView.setText("音乐轨迹生成中");
            } else {
                uploadView.setVisibility(View.VISIBLE);
                tipsView.setText("什么内容都没有，快去上传第一个作品吧");
            }
        }

        /**
         * Status 1 with hasCert false opens the upload choice dialog. Status 0 only shows a toast.
         * Every other case shows a dialog whose confirm button goes to certification.
         */
        private void handleUploadClick(int status, boolean hasCert,String failMsg) {
            if (status == 1 && !hasCert) {
                if (ToolUtils.isExistSdcard()) {
                    if (this.certDialog == null) {
                        // Built once and reused on later clicks. The cast requires the holder's
                        // context to be an Activity.
                        this.certDialog = new VlogChoiceDialog(this,(Activity) this.getContext(), 0);
                    }

                    this.certDialog.show();
                } else {
                    ToastUtils.show(this.getContext(), "SD卡不可用，暂时不能上传作品");
                }
            } else if (status == 0) {
                ToastUtils.show(this.getContext(), "实名认证通过后才可以上传作品");
            } else {
                final LogoutDialog dialog;
                String title;
                // Only status 1 with hasCert true uses failMsg as the title, when it is non-empty.
                // All other statuses use the fixed prompt.
                if (status == 1 && hasCert) {
                    dialog = new LogoutDialog(getContext());

                    title = !TextUtils.isEmpty(failMsg) ? failMsg : "需实名认证才可以上传作品";
                    dialog.setCancelText("取消").setExitText("实名认证").setTitle(title).setCancelListener(new LogoutDialog.CancelListener() {
                        @Override
                        public void leftClick() {
                            dialog.cancel();
                        }
                    }).setConfirmListener(new LogoutDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            ActivityUtils.toCertification(getContext(), hasCert, failMsg);
                            dialog.cancel();
                        }
                    });
                    dialog.show();

                } else {
                    dialog = new LogoutDialog(getContext());
                    title =  "需实名认证才可以上传作品";
                    dialog.setCancelText("取消").setExitText("实名认证").setTitle(title).setCancelListener(new LogoutDialog.CancelListener() {
                        @Override
                        public void leftClick() {
                            dialog.cancel();
                        }
                    }).setConfirmListener(new LogoutDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            ActivityUtils.toCertification(getContext(), hasCert, failMsg);
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                }
            }

        }
    }

    /**
     * Works row for one date: a day or "today" label, a month label, a year label where needed,
     * and a vertical nested list of that day's publishes.
     */
    class VH extends TempletBaseVH2<NearlestWorks> {

        private TextView dayText;
        private TextView monthText;
        private TextView yearText;
        private RecyclerView publishList;
        private CloudDiskPublishAdapter publishAdapter;

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View itemView) {
            dayText = (TextView) itemView.findViewById(R.id.date);
            monthText = (TextView) itemView.findViewById(R.id.month);
            yearText = (TextView) itemView.findViewById(R.id.year);
            publishList = (RecyclerView) itemView.findViewById(R.id.rv);

            // Each row owns its nested adapter but takes recycled inner views from the
            // adapter-wide publishPool.
            publishList.setLayoutManager(new LinearLayoutManager(getContext()));
            publishAdapter = new CloudDiskPublishAdapter(this, null);
            publishAdapter.setViewPool(publishPool);
            publishList.setAdapter(publishAdapter);
        }

        @Override
        protected void setupListeners() {

        }

        @Override
        protected void bindView(int position) {
            // getDateTime is in seconds. Multiplying by 1000L gives milliseconds in long
            // arithmetic, so the result does not overflow int. Dates in the current year never
            // show a year label.
            if (com.zaltatro.framework.component.utils.DateUtil.isSameYear(System.currentTimeMillis(), data.getDateTime() * 1000L)) {
                yearText.setVisibility(View.GONE);
            } else {
                String year = com.zaltatro.framework.component.utils.DateUtil.getYeah(data.getDateTime() * 1000L);
                // The row whose previous row is in another year shows that year's label, and other
                // rows of the same year hide it.
                if (!isFirstOfYear(position, year)) {
                    yearText.setVisibility(View.GONE);
                } else {
                    yearText.setVisibility(View.VISIBLE);
                    yearText.setText(String.format("%s", com.zaltatro.framework.component.utils.DateUtil.getYeah(data.getDateTime() * 1000L)));
                }
            }
            if (DateUtil.isToday(data.getDateTime() * 1000L)) {
                monthText.setVisibility(View.GONE);
                dayText.setText("今天");
            } else {
                monthText.setVisibility(View.VISIBLE);
                dayText.setText(com.zaltatro.framework.component.utils.DateUtil.getDay(data.getDateTime() * 1000L));
                // Parsing to an integer drops a leading zero, so a month of "03" is shown as "3月".
                // The month text must be numeric or parseInt throws.
                monthText.setText(String.format("%s月",
                        Integer.parseInt(com.zaltatro.framework.component.utils.DateUtil.getMonth(data.getDateTime() * 1000L))));
            }
            // With no publishes, the nested adapter is emptied.
            if (data.getPublishs() == null || data.getPublishs().isEmpty()) {
                publishAdapter.setData(data.getPublishs());
                publishAdapter.notifyDataSetChanged();
                return;
            }
            publishAdapter.setData(data.getPublishs());
            // The user is only replaced when non-null, so a nested adapter keeps any user it was
            // given before.
            if (user != null) {
                publishAdapter.setUser(user);
            }
            publishAdapter.notifyDataSetChanged();
        }

        /**
         * Compares against the item one position up in this adapter. The header item is not a
         * NearlestWorks, so the first works row always counts as first. Example: rows 1 and 2 both
         * in one earlier year give true for row 1, whose previous item is the header, and false
         * for row 2.
         */
        private boolean isFirstOfYear(int position, String year) {
            Object prev = position > 0 ? NearlestAdapter.this.getItem(position - 1) : null;
            return !(prev instanceof NearlestWorks) || !year.equals(
                    com.zaltatro.framework.component.utils.DateUtil.getYeah(((NearlestWorks) prev).getDateTime() * 1000L));
        }
    }
}
