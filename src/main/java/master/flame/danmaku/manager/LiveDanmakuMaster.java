/*
 * Singleton danmaku controller. The constructor derives colors, paddings and a density-based text
 * size once, and initDanmakuView installs a padding-only cache stuffer before the shared setup.
 * The prepared callback starts playback. addDanmaku turns a ChatMsg, GiftSendMsg or LiveRoom into
 * a styled danmaku on the background handler's thread and drops any other object. onDestroy clears
 * the singleton, so the next getInstance builds a new instance with freshly read colors and
 * density.
 */
package master.flame.danmaku.manager;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.live.message.entity.ChatMsg;
import com.dalvotix.client.live.message.entity.GiftSendMsg;
import com.dalvotix.client.live.model.LiveRoom;
import com.dalvotix.client.live.rank.DankuTextUtil;
import com.dalvotix.client.live.rank.RoomStateHolder;
import com.dalvotix.client.util.ToolUtils;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;

/**
 * 弹幕的实现,以及相应的
 */
public class LiveDanmakuMaster extends BaseDanmakuMaster {

    private final String TAG = "LiveDanmakuMaster";
    private static LiveDanmakuMaster instance;
    /**
     * Only seeds time in the constructor; initDanmakuView resets time to 0.
     */
    public int benchmarkTime = 1100;      //直播间弹幕显示时间
    long time;                            //弹幕显示时间，
    private int bounds = 0;
    private int vipColor1;                  //文字颜色
    private int dpi;                      //手机密度
    private int vipColor2;
    private int padding;
    private int paddingTop;
    private int paddingBottom;
    public int paddingLeft;
    public int paddingRight;
    public int paddingLeft2;
    public int paddingRight2;
    /**
     * Pixel size given to every added danmaku, chosen by the density switch in the constructor.
     */
    private float textSize;

    /**
     * Reads skin colors and converts dp and sp values through the application context, so that
     * context must exist when getInstance first runs. The values stay fixed for the life of this
     * instance.
     */
    private LiveDanmakuMaster() {
        time = benchmarkTime;
        vipColor2 = SkinManager.getInstance().getInteger(R.color.gift_color);
        // vipColor1 colors danmaku with vipLevel 2, and vipColor2 those with vipLevel 3, in
        // addDanmaku.
        vipColor1 = SkinManager.getInstance().getInteger(R.color.b_color_c8);
        dpi = ToolUtils.getDpi(MyApplication.getContext().getApplicationContext());
        padding = ToolUtils.dip2px(MyApplication.getContext(), 10);
        paddingTop = ToolUtils.dip2px(MyApplication.getContext(), 4);
        paddingBottom = ToolUtils.dip2px(MyApplication.getContext(), 2);
        // Padding pairs used by measure: texts of 3 or more characters get 3dp left and 9dp right,
        // shorter ones 13dp and 19dp.
        paddingLeft = ToolUtils.dip2px(MyApplication.getContext(), 3);
        paddingRight = ToolUtils.dip2px(MyApplication.getContext(), 9);
        paddingLeft2 = ToolUtils.dip2px(MyApplication.getContext(), 13);
        paddingRight2 = ToolUtils.dip2px(MyApplication.getContext(), 19);
        // Example: 160 dpi gives 8sp text and 18sp bounds; 320 dpi and any unlisted density, such
        // as 480, give 11sp and 25sp.
        switch (dpi) {
            case 120:
                bounds = ToolUtils.sp2px(MyApplication.getContext(), 16);
                textSize = ToolUtils.sp2px(MyApplication.getContext(), 7);
                break;
            case 160:
                bounds = ToolUtils.sp2px(MyApplication.getContext(), 18);
                textSize = ToolUtils.sp2px(MyApplication.getContext(), 8);
                break;
            case 240:
                bounds = ToolUtils.sp2px(MyApplication.getContext(), 20);
                textSize = ToolUtils.sp2px(MyApplication.getContext(), 9);
                break;
            case 320:
                bounds = ToolUtils.sp2px(MyApplication.getContext(), 25);
                textSize = ToolUtils.sp2px(MyApplication.getContext(), 11);
                break;
            default:
                bounds = ToolUtils.sp2px(MyApplication.getContext(), 25);
                textSize = ToolUtils.sp2px(MyApplication.getContext(), 11);
                break;
        }
    }

    /**
     * Builds the instance lazily and returns that same one until onDestroy sets the field back to
     * null.
     */
    public static LiveDanmakuMaster getInstance() {
        if (instance == null) {
            synchronized ("lock") {
                if (instance == null)
                    instance = new LiveDanmakuMaster();
            }
        }
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the singleton after the base cleanup means a later getInstance starts from a
        // new, uninitialized object rather than one whose view was dropped.
        instance = null;
    }

    @Override
    protected void initDanmakuView() {
        // Both the stuffer and the proxy have to be in place before super.initDanmakuView hands
        // them to setCacheStuffer; assigning them after the call would pass nulls.
        time = 0;
        mStyleCacheStuffer = new BackgroundCacheStuffer();
        mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {
            @Override
            public void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread) {
                KGLog.d("prepareDrawing...");
            }

            @Override
            public void releaseResource(BaseDanmaku danmaku) {
                if (null != danmaku) {
                    danmaku.releaseResource();
                }
            }
        };
        super.initDanmakuView();
    }

    @Override
    protected void setCallBack() {
        if (mDanmakuView != null) {
            mDanmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void updateTimer(DanmakuTimer timer) {
                }

                @Override
                public void drawingFinished() {
                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {

                    if (danmaku == null) {
                        return;
                    }
                    int imageState = danmaku.imageState;
                }

                @Override
                public void prepared() {
                    // Playback starts only once preparation completes; the null check covers
                    // onDestroy having cleared the view before this callback ran.
                    if (mDanmakuView == null) {
                        return;
                    }
                    mDanmakuView.start();
                }
            });
        }
    }

    public void addDanmaku(final boolean islive, final Object obj) {
        // Returns silently until initMaster or setHasInit(true) has run. The rest is posted to
        // mBackgroudHandler, so danmaku are built and added on that handler's thread in posting
        // order.
        if (!HasInit) {
            return;
        }
        mBackgroudHandler.post(new Runnable() {
            @Override
            public void run() {
                BaseDanmaku danmaku = mDanmakuContext.mDanmakuFactory.createDanmaku(1, mDanmakuContext);
                // Read once into a local so the null check and the later addDanmaku use the same
                // view even if onDestroy clears the field meanwhile.
                IDanmakuView danmakuView = mDanmakuView;
                if (null == danmakuView) {
                    KGLog.e("mDanmakuView is null");
                }
                // A null view or danmaku is only logged; the next check then skips the message.
                if (null == danmaku) {
                    KGLog.e("danmaku is null");
                }
                if (null != danmaku && danmakuView != null) {
                    danmaku.isLive = islive;
                    if (obj instanceof ChatMsg) {
                        final ChatMsg chatMsg = (ChatMsg) obj;
                        if (chatMsg.getContent() == null) {
                            return;
                        }
                        // All four conditions must hold to drop a message, so an empty or
                        // non-numeric sender id, or no current key, lets it through.
                        if (!TextUtils.isEmpty(chatMsg.getContent().getSenderId()) && ToolUtils.isNumeric(chatMsg.getContent().getSenderId())
                                && !TextUtils.isEmpty(RoomStateHolder.getCurrentKey())
                                && (chatMsg.getContent().getSenderId().equals(RoomStateHolder.getCurrentKey()))) {
                            //屏蔽自己发送的弹幕
                            return;
                        }
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                        // The chat text goes through DankuTextUtil.toSpannable with 18dp converted
                        // to pixels.
                        spannableStringBuilder.append(DankuTextUtil.toSpannable(MyApplication.getContext(), false, ToolUtils.dip2px(MyApplication.getContext(), 18), ((ChatMsg) obj).getContent().getChatMsg()));
                        try {
                            danmaku.vipLevel = chatMsg.getContent().senderVipLevel;
                        } catch (NumberFormatException e) {
                        }
                        danmaku.text = spannableStringBuilder;
                    } else if (obj instanceof GiftSendMsg) {
                        GiftSendMsg msg = (GiftSendMsg) obj;
                        if (msg.getContent() == null) {
                            return;
                        }

                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                        // sendName joins the sender name, a fixed text, the gift count and more
                        // fixed text ending in two spaces; its length sets where the second span
                        // starts.
                        String sendName = msg.getContent().getSenderName() + "\u8d60\u9001\u4e86" + msg.getContent().getNum() + "\u4e2a  ";
                        String giftName = msg.getContent().getGiftName();
                        spannableStringBuilder.append(sendName).append(giftName);
                        //为送礼信息以及默认文字内容添加颜色
                        ForegroundColorSpan sendHeaderSpan = new ForegroundColorSpan(MyApplication.getContext().getResources().getColor(R.color.gift_color));
                        // The spans split the text at sendName.length(). With a 10-character
                        // sendName and gift name Rose, the first covers 0 to 10 and the second 10
                        // to 14, both in the gift color.
                        spannableStringBuilder.setSpan(sendHeaderSpan, 0, sendName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        ForegroundColorSpan giftNameSpan = new ForegroundColorSpan(MyApplication.getContext().getResources().getColor(R.color.gift_color));
                        spannableStringBuilder.setSpan(giftNameSpan, sendName.length(), sendName.length() + giftName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        danmaku.text = spannableStringBuilder;
                        // Level 0 keeps gift messages out of the vip color overrides below.
                        danmaku.vipLevel = 0;
                    } else if (obj instanceof LiveRoom) {

                        LiveRoom room = (LiveRoom) obj;
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                        spannableStringBuilder.append(DankuTextUtil.toSpannable(MyApplication.getContext(), false, ToolUtils.dip2px(MyApplication.getContext(), 18), room.getUrl()));
                        danmaku.text = spannableStringBuilder;
                        // The room rank feeds vipLevel, so ranks 2 and 3 get the vip colors.
                        danmaku.vipLevel = room.getRank();
                    } else {//其他类型不显示
                        return;
                    }
                    // Color precedence is white, then the live color when islive, then vipColor1
                    // or vipColor2 for levels 2 and 3, so a live message at level 3 ends with
                    // vipColor2. Live messages also get priority 1, others 0.
                    danmaku.textColor = Color.WHITE;
                    if (islive) {
                        danmaku.textColor = (0xFFF100);
                        danmaku.priority = 1;
                    } else {
                        danmaku.priority = 0;
                    }
                    // Stamping the view's current time makes the danmaku due immediately rather
                    // than at a later playback position.
                    danmaku.time = (danmakuView.getCurrentTime());
                    if (danmaku.vipLevel == 2) {
                        danmaku.textColor = (vipColor1);
                    } else if (danmaku.vipLevel == 3) {
                        danmaku.textColor = (vipColor2);
                    }
                    danmaku.textSize = textSize;
                    danmakuView.addDanmaku(danmaku);
                }
            }
        });
    }

    /**
     * Adds fixed paddings on top of the spanned-text measuring, choosing wider side paddings for
     * short texts.
     */
    private class BackgroundCacheStuffer extends SpannedCacheStuffer {
        // 通过扩展SimpleTextCacheStuffer或SpannedCacheStuffer个性化你的弹幕样式
        final Paint paint = new Paint();

        @Override
        public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
            // super.measure runs first, and the paddings below are assigned after it, so these are
            // the values left on the danmaku.
            super.measure(danmaku, paint, fromWorkerThread);
            danmaku.padding = padding;  // 在背景绘制模式下增加padding
            danmaku.paddingTop = paddingTop;
            danmaku.paddingBottom = paddingBottom;
            // Length counts chars of the text: "Hi" (2) gets paddingLeft2 and paddingRight2, while
            // "Hello" (5) gets the narrower pair.
            if (danmaku.text.length() < 3) {
                danmaku.paddingLeft = paddingLeft2;  //控制内容的左padding
                danmaku.paddingRight = paddingRight2;   //控制内容的右padding
            } else {
                danmaku.paddingLeft = paddingLeft;
                danmaku.paddingRight = paddingRight;
            }
        }

        @Override
        public void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
            // 禁用描边绘制
        }

        @Override
        public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
            // 不绘制背景
        }
    }
}
