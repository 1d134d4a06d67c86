/*
 * Shows a user's gift wall: a three-column grid of gift entries loaded through GiftWallRequest, a
 * header with the viewer's own giving summary and a row of top-fan avatars, and a flow for sending
 * a gift to the wall's owner. Task ids arriving in onLogicCallback drive the screen: fan and
 * summary results fill the header, a send result either updates the count, reloads and plays an
 * overlay animation or shows the error text, and a balance result stores the gold and bean
 * balances. sendGift compares price times count against those balances, and Vector3 events can
 * change them while the count dialog is open.
 */
package com.dalvotix.client.myhome.visitor.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.NetWorkUtil;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.live.util.NumberFormatUtil;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.GetDDActivity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.entity.DouBean;
import com.dalvotix.client.myhome.entity.GiftWallEntity;
import com.dalvotix.client.myhome.ui.BePayActivity;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.myhome.visitor.VisitorPresenter;
import com.dalvotix.client.myhome.visitor.adapter.GiftWallAdapter;
import com.dalvotix.client.myhome.visitor.entity.GiftWallFans;
import com.dalvotix.client.myhome.visitor.entity.GiftWallFansParse;
import com.dalvotix.client.myhome.visitor.event.FanAvatar;
import com.dalvotix.client.myhome.visitor.event.VisitorPlaceholder;
import com.dalvotix.client.myhome.visitor.event.Vector3;
import com.dalvotix.client.myhome.visitor.request.GiftWallRequest;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.LoadingDialog;
import com.dalvotix.client.widget.LogoutDialog;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

/**
 * @Description 礼物墙
 */
public class GiftWallActivity extends TDataListActivity implements View.OnClickListener, GiftWallAdapter.GiftWallAdapterListener {

    private LinearLayout rankLayout,bottomLayout,fansRankLayout;
    private FrescoDraweeView headImg;
    private TextView wallDesc;
    private ImageView userVImg;
    /**
     * Wall owner's id from the "ID" extra; 0 means no owner, which closes the screen in
     * readIntentData and makes the rank click do nothing.
     */
    private int userId;
    /**
     * Optional; only passed through, unchanged, to the rank page.
     */
    private User user;
    private LoadingDialog loadingDialog;
    /**
     * Count read from the most recently confirmed send dialog; after a successful send,
     * updateGiftSum adds it to the matching gift's sum.
     */
    private int giftCount;
    private VisitorPresenter visitorLogic;
    private GridLayoutManager layoutManager;
    /**
     * Gift picked in the latest sendGift call; the send-success branch uses it for the local count
     * and the animation, and Vector3 events use its type to choose which balance the open dialog
     * shows.
     */
    private GiftWallEntity selectedGift;
    private RelativeLayout aniLayout;
    private ImageView sendSuccessBtn, aniImg;
    /**
     * Set to false each time an animation starts; a tap on the overlay hides it only while this is
     * false.
     */
    private boolean animationDone;

    /**
     * Both balances start at 0 and are filled by task 65539 and by Vector3 events, so before
     * either arrives any gift with a positive price counts as unaffordable.
     */
    private double beanBalance;
    private double goldBalance;
    private SendGiftDialog numberInputDialog;
    public final static int RESULT_FOR_RECHAREG = 999;

    /**
     * Each logic hook calls buildLogic, and each call constructs a new GiftWallRequest tied to
     * this activity's TAG.
     */
    @Override
    protected BaseLogic creatLogic() {
        return buildLogic();
    }

    @Override
    protected ListLogic provideListLogic() {
        return buildLogic();
    }

    protected GiftWallRequest buildLogic() {
        return new GiftWallRequest(TAG, this);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_gift_wall;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return buildAdapter();
    }

    @Override
    protected void readIntentData(Intent intent) {
        if (intent == null) {
            finish();
            return;
        }
        // A missing "ID" extra yields 0, which finishes the screen below; the user extra is
        // optional and may stay null.
        userId = intent.getIntExtra("ID", 0);
        if(intent.getExtras()!=null){
            user = (User) intent.getExtras().getSerializable("com.dalvotix.client.userInfo");
        }
        if (userId == 0) {
            finish();
        }
    }

    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(true);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        wallDesc = (TextView) findViewById(R.id.wall_desc_tv);
        headImg = (FrescoDraweeView) findViewById(R.id.head_img);
        fansRankLayout = (LinearLayout) findViewById(R.id.fans_rank_layout);
        rankLayout = (LinearLayout) findViewById(R.id.rank_layout);
        userVImg = (ImageView) findViewById(R.id.user_v);
    }

    @Override
    protected void initViews() {
        super.initViews();
        aniLayout = (RelativeLayout) findViewById(R.id.ani_layout);
        sendSuccessBtn = (ImageView) findViewById(R.id.send_sucess_btn);
        aniImg = (ImageView) findViewById(R.id.ani_img);
        titleBarLayout.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        // Title wording depends on whether the wall belongs to the logged-in user.
        if (userId == UserApi.getUserId()) {
            titleView.setText("您的礼物墙");
        } else {
            titleView.setText("TA的礼物墙");
        }
        bottomLayout.setVisibility(View.GONE);
        ((GridLayoutManager) refreshLayout.getRecyclerView().getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The grid has 3 columns (see provideLayoutManager), so view types 1 and 3 take a
                // full row and every other type takes one cell; for example a type-1 item followed
                // by six type-2 gifts lays out as one full-width row and then two rows of three.
                int spanSize = 1;
                if (adapter != null) {
                    int type = ((GiftWallAdapter) adapter).getItemViewType(position);
                    if (type == 1 || type == 3) {
                        spanSize = 3;
                    } else {
                        spanSize = 1;
                    }
                }
                return spanSize;
            }
        });
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        rankLayout.setOnClickListener(this);
    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        // Three columns, vertical, not reversed; the span lookup in initViews relies on this count
        // of 3.
        layoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        return layoutManager;
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected void beginAction() {
        // The casts below assume createAdapter returned a GiftWallAdapter and the logic hooks a
        // GiftWallRequest, which buildAdapter and buildLogic ensure; view mode 1 is set on the
        // request before any data load here.
        super.beginAction();
        visitorLogic = new VisitorPresenter(TAG,this);
        ((GiftWallAdapter)adapter).setListener(this);
        ((GiftWallRequest) logic).setViewMode(1);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    /**
     * Requests the whole wall for userId; also called after a successful send so server counts
     * replace the local increment.
     */
    @Override
    protected void toGetDataList() {
        ((GiftWallRequest) logic).loadGiftWall(new Object[]{userId});
    }

    protected GiftWallAdapter buildAdapter() {
        return new GiftWallAdapter(items, this);
    }

    @Override
    public void onLogicCallback(LogicResult result, int taskId) {
        // The base class handles the result first; the switch then reacts to the task ids this
        // screen uses.
        super.onLogicCallback(result, taskId);
        switch (taskId) {
            case 10071:
                // Header-only result: shows the rank entry and the viewer's summary without
                // touching the fan avatars.
                if(result !=null && result.getReturnObject()!=null) {
                    GiftWallFansParse parse = (GiftWallFansParse) result.getReturnObject();
                    rankLayout.setVisibility(View.VISIBLE);
                    showUserInfo(parse);

                }
                break;
            case 10067:
                if(result !=null && result.getReturnObject()!=null) {
                    GiftWallFansParse parse = (GiftWallFansParse) result.getReturnObject();
                    if (parse != null) {
                        ArrayList<GiftWallFans> giftWallFans = parse.getGiftWallFanses();
                        // An empty fan list leaves any previously shown avatars in place.
                        if (giftWallFans.size() > 0) {
                            // Cleared first so a reload replaces the avatar row instead of
                            // appending a second copy.
                            fansRankLayout.removeAllViews();
                            for (int i = 0; i < giftWallFans.size(); i++) {
                                View childView = LayoutInflater.from(this).inflate(R.layout.item_layout_wall_fans, null);
                                FrescoDraweeView fans_img = (FrescoDraweeView) childView.findViewById(R.id.img);
                                ImageView userVImg = (ImageView) childView.findViewById(R.id.user_v);
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fans_img.getLayoutParams();
                                // 5 dp of right margin between avatars, converted to pixels for
                                // the screen density.
                                layoutParams.rightMargin = ToolUtils.dip2px(MyApplication.getContext(),5);
                                fans_img.setLayoutParams(layoutParams);
                                GiftWallFans fansEntity = giftWallFans.get(i);
                                HonorPicLoader.loadHonorPic(fansEntity.getBigV(), userVImg);
                                fans_img.setImageURI(fansEntity.getImg());
                                fansRankLayout.addView(childView);
                            }
                        }
                    }
                    // Shown even when the fan list is empty, as long as a parse result arrived.
                    rankLayout.setVisibility(View.VISIBLE);
                    showUserInfo(parse);
                }
                break;
            case 65537:
                // Skipped once the activity is finishing; otherwise the send's loading dialog
                // closes whether or not a gift is selected.
                if (!isFinishing() && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                //礼物墙送礼物成功之后动画
                if (selectedGift != null) {
                    MyHomeReport.reportGuestGiftNumber();
                    // Gives immediate feedback by adding giftCount to the local item; the reload
                    // on the next line then brings the server's figures.
                    updateGiftSum(selectedGift);
                    //成功之后从网络重新刷新数据
                    toGetDataList();
                    showGiftAnimation(selectedGift);
                }
                // Posted on every success so other EventBus subscribers can react to the send.
                EventBus.getDefault().post(new VisitorPlaceholder());
                break;
            case 65538:
                if (!isFinishing() && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                // Failure path: closes the loading dialog and shows the server message as a toast.
                ToolUtils.showToast(this, result.getMessage());
                break;
            case 65539:
                // Stores getJindou into goldBalance and getDoudou into beanBalance, the values the
                // send dialog checks totals against.
                DouBean douBean=(DouBean) result.getReturnObject();
                goldBalance=douBean.getJindou();
                beanBalance=douBean.getDoudou();
                break;
        }
    }

    /**
     * 显示粉丝信息
     */
    private void showUserInfo(GiftWallFansParse parse) {
        // Without a user in the result the header stays unchanged and layout_user is not made
        // visible.
        if (parse.getUser() != null) {
            headImg.setImageURI(parse.getUser().getImg());
            // Zero for both sums means the viewer has given nothing, so a fixed message replaces
            // the rank line.
            if (parse.getUser().getGd_sum() == 0 && parse.getUser().getDd_sum() == 0) {
                wallDesc.setText("您还未赠送过礼物，不在榜单之内");
            } else {
                String moneyDesc = "已送出" + parse.getUser().getGd_sum() + "金豆," + NumberFormatUtil.formatMoneyAmount(parse.getUser().getDd_sum()) + "豆豆\n位于第" + parse.getUser().getRank() + "位";
                SpannableStringBuilder style = new SpannableStringBuilder(moneyDesc);
                String desc1 = "已送出" + parse.getUser().getGd_sum();
                int desc1Length = desc1.length();
                // Colors only the gold count: the span starts after the three-character prefix and
                // ends at its length, e.g. gd_sum 120 gives "已送出120" of length 6, so characters 3
                // to 6 ("120") turn orange.
                style.setSpan(new ForegroundColorSpan(Color.parseColor("#ff950b")), 3, desc1Length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                wallDesc.setText(style);
            }
            HonorPicLoader.loadHonorPic(parse.getUser().getBigV(), userVImg);
            findViewById(R.id.layout_user).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新礼物数量渲染
     */
    private void updateGiftSum(GiftWallEntity gift) {
        // Only type-2 entries with a non-empty id equal to the sent gift's id change; e.g. an item
        // with sum 5 after sending 3 becomes 8. An empty id on either side never matches.
        int count = items.size();
        for (int i = 0; i < count; i++) {
            GiftWallEntity temp = (GiftWallEntity) items.get(i);
            if (temp.getViewType() == 2) {
                if (!TextUtils.isEmpty(gift.getId()) && !TextUtils.isEmpty(temp.getId())) {
                    if (TextUtils.equals(gift.getId(), temp.getId())) {
                        temp.setSum(temp.getSum() + giftCount);
                    }
                }
            }
        }
        ((GiftWallAdapter) adapter).notifyDataSetChanged();
    }


    @Override
    protected void updateLoadMoreState(ArrayList arrayList) {
        // The whole wall arrives in one request, so the offset is reset and the footer is set to
        // NO_MORE after every load, stopping paging.
        offset = 0;
        refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
    }


    /**
     * 余额不足时弹出对话框
     */
    private void showBalanceInsufficient(final GiftWallEntity entity) {
        // Type 1 gifts are paid in gold, every other type in beans; the text and the target screen
        // follow the same split.
        final String text = entity.getType() == 1 ? "金豆余额不足，赶紧去充值吧~" : "豆豆余额不足，赶紧去兑换吧~";
        KGLog.d("用户金豆 :" + goldBalance);
        LogoutDialog tipDialog = new LogoutDialog(this);
        tipDialog.setTitle(text);
        tipDialog.setCancelText("取消");
        tipDialog.setExitText("确定");
        tipDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
            @Override
            public void rightClick() {
                // Gold goes to BePayActivity with the current gold balance; beans go to
                // GetDDActivity with the bean balance.
                if (entity.getType() == 1) {
                    Intent intent = new Intent(GiftWallActivity.this, BePayActivity.class);
                    intent.putExtra("buy_type", 0);
                    intent.putExtra("GD", (float) goldBalance);
                    intent.putExtra("RECHARGE_SUCESS_FINISH", true);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    double bean = -1;
                    try {
                        bean = beanBalance;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    intent.putExtra("GD", bean);
                    intent.putExtra("RECHARGE_SUCESS_FINISH", true);
                    intent.setClass(GiftWallActivity.this, GetDDActivity.class);
                    startActivity(intent);
                }
                // One second after opening the top-up screen the send dialog is reopened for the
                // same gift, so it is waiting when the user returns; sendGift builds a new one
                // only when no dialog is showing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendGift(entity);
                    }
                }, 1000);
            }
        });
        tipDialog.show();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.rank_layout) {
            // No owner id means nothing to rank, so the click is ignored.
            if(userId ==0){
                return;
            }
            MyHomeReport.reportGuestGiftRank();
            Intent intent = new Intent(this, GiftWallRankActivity.class);
            intent.putExtra("ID", userId);
            Bundle bundle = new Bundle();
            // Uses the same "ID" and user-info keys this activity reads in readIntentData, so the
            // rank page gets the same owner.
            bundle.putSerializable("com.dalvotix.client.userInfo", user);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void OnLoginSuccess() {
        super.OnLoginSuccess();
        // Reloads the wall once login completes.
        onRefresh();
    }

    public void sendGift(final GiftWallEntity gift) {
        // Logged-out users are sent to login and no gift is selected.
        if (!MyApplication.getInstance().isLogin) {
            toLogin();
            return;
        }

        if(!TextUtils.isEmpty(gift.getGifUrl())) {
            // Starts loading the gif URL into a detached ImageView ahead of the send, so nothing
            // on screen shows it here.
            ImageLoader.getInstance().displayImage(gift.getGifUrl(), new ImageView(GiftWallActivity.this));
        }
        // Recorded before the dialog opens so the success callback and Vector3 events know which
        // gift is in play.
        selectedGift = gift;
        MyHomeReport.reportGuestGiftClick();
        String str;
        // A gift with sum 0 is worded as lighting it up for the owner; otherwise as giving more of
        // it.
        if (gift.getSum() == 0) {
            str = "您将为TA点亮礼物 " + gift.getName() + " (";
        } else {
            str = "您将赠送 " + gift.getName() + " (";
        }
        String total;
        if (gift.getType() == 1) {
            total = str + gift.getPrice() + "金豆/个)";
        } else {
            total = str + gift.getPrice() + "豆豆/个)";
        }
        SpannableStringBuilder style = new SpannableStringBuilder(total);
        // Colors just the price: the span runs from the end of str over the price's length, e.g.
        // price "10" after a 12-character str covers characters 12 to 14.
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#ff950b")), str.length(), str.length() + gift.getPrice().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A new dialog is built only when none is showing, so repeated taps do not stack dialogs.
        if (numberInputDialog == null || (numberInputDialog != null && !numberInputDialog.isShowing())) {
            numberInputDialog = new SendGiftDialog(this).setTitleMsg(style).setTitle("请输入礼物数量").setExitListener(new SendGiftDialog.ExitListener() {
                @Override
                public void onExit() {
                    MyHomeReport.reportGuestGiftGive();
                    // With no network the confirm does nothing and the dialog stays open.
                    if (!NetWorkUtil.isNetworkAvailable(GiftWallActivity.this)) {
                        return;
                    }
                    giftCount = numberInputDialog.getNumber();
                    if (giftCount > 0) {
                        if (gift.getType() == 1) {
                            // The price string is parsed with Float.valueOf, so it must be numeric
                            // or a NumberFormatException is thrown; e.g. price "10" times 3 is 30,
                            // which against a gold balance of 25 opens the insufficient-balance
                            // dialog.
                            float total = Float.valueOf(gift.getPrice()) * giftCount;
                            if (total > goldBalance) {
                                showBalanceInsufficient(gift);
                            } else {
                                // The loading dialog also guards the request: while it shows,
                                // another confirm sends nothing.
                                if (!loadingDialog.isShowing()) {
                                    loadingDialog.showWithMessage("礼物打包中...");
                                    ((GiftWallRequest) logic).loadGiftWallByStyle(giftCount, gift.getId(), userId);

                                }
                            }
                        } else {
                            float total = Float.valueOf(gift.getPrice()) * giftCount;
                            if (total > beanBalance) {
                                showBalanceInsufficient(gift);
                            } else {
                                if (!loadingDialog.isShowing()) {
                                    loadingDialog.showWithMessage("礼物打包中...");
                                    ((GiftWallRequest) logic).loadGiftWallByStyle(giftCount, gift.getId(), userId);
                                }
                            }
                        }
                        // Closed after any positive count, whether the send was requested or the
                        // balance dialog opened instead.
                        numberInputDialog.dismiss();
                    } else if (giftCount < 0) {
                        ToolUtils.showToast(MyApplication.getContext(), "输入礼物数量超出范围");
                    } else if (numberInputDialog.getNumberEdit().getText().toString().equals("")) {
                        ToolUtils.showToast(MyApplication.getContext(), "输入礼物数量不能为空");
                    } else if (giftCount == 0) {
                        ToolUtils.showToast(MyApplication.getContext(), "输入礼物数量不能为0");
                    }
                }
            }).setPayListener(new SendGiftDialog.PayListener() {
                @Override
                public void onPay() {
                    // The top-up shortcut acts only while logged in; the screen depends on the
                    // gift's currency type.
                    if (MyApplication.getInstance().isLogin) {
                        if (gift.getType() == 1) {
                            Intent intent = new Intent(GiftWallActivity.this, BePayActivity.class);
                            intent.putExtra("buy_type", 0);
                            intent.putExtra("GD", (float) goldBalance);
                            intent.putExtra("RECHARGE_SUCESS_FINISH", true);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("GD", (float) goldBalance);
                            intent.putExtra("RECHARGE_SUCESS_FINISH", true);
                            intent.setClass(GiftWallActivity.this, GetDDActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            });
            // The dialog shows the balance in the gift's own currency, with a recharge label for
            // gold and an exchange label for beans.
            if (gift.getType() == 1) {
                numberInputDialog.setBalance(goldBalance, gift.getType());
                numberInputDialog.setPayText("充值>>");
            } else {
                numberInputDialog.setBalance(beanBalance, gift.getType());
                numberInputDialog.setPayText("兑换>>");
            }
            numberInputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Hides the keyboard however the dialog closes.
                    ToolUtils.hideSoftKeyboard(numberInputDialog.getNumberEdit(), GiftWallActivity.this);
                }
            });
            // Prefills 1 and selects it so the first keystroke replaces the default.
            numberInputDialog.getNumberEdit().setText("1");
            numberInputDialog.getNumberEdit().setSelection(0, numberInputDialog.getNumberEdit().length());
            numberInputDialog.show();
            // The keyboard is requested 300 ms after show so the dialog's edit field is on screen
            // first.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToolUtils.showSoftKeyboard(numberInputDialog.getNumberEdit(), GiftWallActivity.this);

                }
            }, 300);
            // Tapping the overlay hides the image, the overlay and the success badge.
            aniLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    aniImg.setVisibility(View.GONE);
                    aniLayout.setVisibility(View.GONE);
                    sendSuccessBtn.setVisibility(View.GONE);
                }
            });
        }
    }

    public void onEventMainThread(Vector3 weather) {
        // x carries the bean balance and y the gold balance; a negative value leaves that balance
        // unchanged.
        if(weather.x>=0) {
            beanBalance = weather.x;
        }
        if(weather.y >=0) {
            goldBalance = weather.y;
        }
        // If a send dialog exists for a selected gift, it is refreshed with the balance in that
        // gift's currency.
        if(selectedGift !=null && numberInputDialog!=null) {
            if (selectedGift.getType() == 1) {
                numberInputDialog.setBalance(goldBalance, selectedGift.getType());
            } else {
                numberInputDialog.setBalance(beanBalance, selectedGift.getType());
            }
        }
    }

    /**
     * 展示礼物动画
     */
    private void showGiftAnimation(GiftWallEntity gift) {
        // A null gift shows nothing.
        if (gift != null) {
            animationDone = false;
            // The overlay becomes visible only after the image loads; cancelled or failed loads
            // leave it hidden.
            ImageLoaderManager.getInstance().displayByTypeWithListener(gift.getImg(), aniImg, 4, false, new ImageLoadingListener() {
                @Override
                public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
                    aniImg.setVisibility(View.VISIBLE);
                    aniLayout.setVisibility(View.VISIBLE);
                    aniLayout.setBackgroundColor(MyApplication.getContext().getResources().getColor(R.color.transparent_50_black));
                    sendSuccessBtn.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String arg0, View arg1) {

                }

                @Override
                public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

                }

                @Override
                public void onLoadingStarted(String arg0, View arg1) {

                }
            });
            // Hides the overlay 1800 ms after the animation starts, counted from the start of the
            // load.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    aniImg.setVisibility(View.GONE);
                    aniLayout.setVisibility(View.GONE);
                    sendSuccessBtn.setVisibility(View.GONE);
                }
            }, 1800);
            aniLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap can dismiss the overlay before the timer, but only while animationDone
                    // is false.
                    if (!animationDone) {
                        aniImg.setVisibility(View.GONE);
                        aniLayout.setVisibility(View.GONE);
                        sendSuccessBtn.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * 根据礼物链接找到对应礼物并展示动画
     */
    public void onEventMainThread(FanAvatar fan) {
        // Every type-2 entry whose gif URL equals the event's avatarUrl plays the animation, so
        // duplicates play once each; entries without a gif URL are skipped.
        int count = items.size();
        for (int i = 0; i < count; i++) {
            GiftWallEntity temp = (GiftWallEntity) items.get(i);
            if (temp.getViewType() == 2) {
                if (!TextUtils.isEmpty(temp.getGifUrl()) && temp.getGifUrl().equals(fan.avatarUrl)) {
                    showGiftAnimation(temp);
                }
            }
        }
    }

}
