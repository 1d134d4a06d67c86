/*
 * Turns lists of comments and replies into right-to-left scrolling danmakus for live playback,
 * each led by the poster's avatar. addComments gives every item a timestamp benchmarkTime after
 * the previous one and calls addDanmaku, which builds the danmaku on the background Handler with a
 * placeholder avatar span. When the engine later prepares a danmaku for drawing, the cache-stuffer
 * proxy calls prepareDrawing. That call loads the real avatar through Universal Image Loader,
 * retrying through Fresco on some failures, and invalidateDanmaku places the image into the text
 * and asks the view to redraw that danmaku. As a DrawHandler.Callback the master starts playback
 * once the view is prepared and forwards drawingFinished to its own Callback.
 */
package master.flame.danmaku.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.View;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.live.rank.DankuTextUtil;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.util.FrescoUtil;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;

import javax.annotation.Nullable;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.SendUser;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;

public class PlayDanmakuMaster extends PlayBaseDanmakuMaster implements DrawHandler.Callback {


    public static final String TAG = "PlayDanmakuMaster";
    private Callback callback;

    /**
     * Spacing added to the running time between consecutive danmakus queued by addComments;
     * danmaku.time receives these values directly.
     */
    public int benchmarkTime = 1100;
    /**
     * Avatar width and height in pixels, picked by screen density in the constructor and applied
     * to both the placeholder and the loaded avatar drawables.
     */
    private int bounds =0;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void updateTimer(DanmakuTimer timer) {

    }

    @Override
    public void danmakuShown(BaseDanmaku danmaku) {
        KGLog.d(getClass().getName(), "danmakuShown :" + danmaku.text);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void setCallBack() {
        if (mDanmakuView != null) {
            mDanmakuView.setCallback(this);
        }
    }

    @Override
    public void prepared() {
        if(mDanmakuView==null){
            return;
        }
        mDanmakuView.start();
    }

    @Override
    public void drawingFinished() {
        KGLog.d(TAG, "drawingFinished ");
        if (callback != null) {
            callback.drawingFinished();
        }
    }

    /**
     * Draws a filled rounded rectangle the size of the bitmap, with a corner radius equal to its
     * width, onto a transparent ARGB_4444 canvas. It then draws the bitmap with SRC_IN, so only
     * pixels inside that shape remain. If an Error is thrown, such as running out of memory, the
     * input bitmap is returned unchanged.
     */
    public static Bitmap toRoundCorner(Bitmap bitmap) {
        try {
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                    Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(output);

            final int color = 0xff424242;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect);
            final float roundPx = bitmap.getWidth();

            paint.setAntiAlias(true);
            // Starting fully transparent means pixels outside the rounded shape stay clear after
            // the SRC_IN pass.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            return output;
        } catch (Error e) {
            return bitmap;
        }
    }

    /**
     * Cache stuffer that paints a translucent rounded rectangle behind each danmaku and draws no
     * text outline.
     */
    private static class BackgroundCacheStuffer extends SpannedCacheStuffer {
        // 通过扩展SimpleTextCacheStuffer或SpannedCacheStuffer个性化你的弹幕样式
        final Paint paint = new Paint();

        float rx=0;

        public BackgroundCacheStuffer(){
            // Corner radius of the background rectangle, 20sp converted to pixels.
            rx= ToolUtils.sp2px(MyApplication.getContext(),20);
        }

        @Override
        public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
            // The padding is set before the parent measures, so the measured size includes it.
            danmaku.padding = 10; // 在背景绘制模式下增加padding
            super.measure(danmaku, paint, fromWorkerThread);
        }

        @Override
        public void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {

        }

        @Override
        public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
            paint.setAntiAlias(true);
            if (TextUtils.isEmpty(danmaku.text)) {
                return;
            }
            // No background is drawn for any call whose left exceeds 100.
            if (left > 100){
                return;
            }
            paint.setColor(MyApplication.getContext().getResources().getColor(R.color.transparent_20_black));

            int width=(int)danmaku.paintWidth;
            int height=(int)danmaku.paintHeight;

            // Praised danmakus replace the default translucent colour with a different one.
            if(danmaku.isPraise){
                paint.setColor(MyApplication.getContext().getResources().getColor(R.color.transparent_40));
            }
            // The rectangle is inset 2px from the measured paint size and shifted by each side's
            // padding. With left 0, top 0, width 300, height 60 and zero paddings, it spans (2,2)
            // to (298,58).
            canvas.drawRoundRect(new RectF((int) left + 2+danmaku.paddingLeft, (int) top + 2+danmaku.paddingTop,
                    (int) left + width - 2+danmaku.paddingRight, (int) top + height - 2+danmaku.paddingBottom), rx, rx, paint);

        }
    }

    private float textSize;
    @Override
    protected void initDanmakuView() {
        time = 0;
        mStyleCacheStuffer = new BackgroundCacheStuffer();
        // Routes the engine's per-danmaku prepare and release calls back to this master's
        // prepareDrawing and releaseResource.
        mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {
            @Override
            public void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread) {
                PlayDanmakuMaster.this.prepareDrawing(danmaku, fromWorkerThread);
            }

            @Override
            public void releaseResource(BaseDanmaku danmaku) {
                PlayDanmakuMaster.this.releaseResource(danmaku);
            }
        };
        super.initDanmakuView();
    }

    /**
     * Field initialisers run before the constructor body, so dpi is ready for the switch below.
     */
    private int dpi = ToolUtils.getDpi(MyApplication.getContext().getApplicationContext());
    public static final int max_line=30;


    public PlayDanmakuMaster() {
        // Density 320, density 480 and any density without its own case all get 25sp avatars and
        // 11sp text; only 120, 160 and 240 get smaller values.
        switch (dpi) {
            case DisplayMetrics.DENSITY_LOW://120

                bounds = ToolUtils.sp2px(MyApplication.getContext(), 16);
                textSize=ToolUtils.sp2px(MyApplication.getContext(), 7);
                break;
            case DisplayMetrics.DENSITY_MEDIUM://160

                bounds = ToolUtils.sp2px(MyApplication.getContext(), 18);
                textSize=ToolUtils.sp2px(MyApplication.getContext(), 8);
                break;
            case DisplayMetrics.DENSITY_HIGH://240

                bounds = ToolUtils.sp2px(MyApplication.getContext(), 20);
                textSize=ToolUtils.sp2px(MyApplication.getContext(), 9);
                break;
            case DisplayMetrics.DENSITY_XHIGH://320

                bounds = ToolUtils.sp2px(MyApplication.getContext(), 25);
                textSize=ToolUtils.sp2px(MyApplication.getContext(), 11);
                break;
            case DisplayMetrics.DENSITY_XXHIGH://480
                bounds = ToolUtils.sp2px(MyApplication.getContext(), 25);
                textSize=ToolUtils.sp2px(MyApplication.getContext(), 11);
                break;
            default:
                bounds = ToolUtils.sp2px(MyApplication.getContext(), 25);
                textSize=ToolUtils.sp2px(MyApplication.getContext(), 11);
                break;
        }

        // Avatars are cached in memory and on disk, decoded as ARGB_4444 and downsampled by an
        // integer factor to keep bitmaps small.
        displayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .displayer(new SimpleBitmapDisplayer())
                .resetViewBeforeLoading(false)
                .build();
    }

    private DisplayImageOptions displayImageOptions;

    public interface Callback {
        void drawingFinished();
    }

    /**
     * Running schedule position for the next danmaku. It starts at 1100, but initDanmakuView and
     * resetTime set it to 0.
     */
    long time=1100;

    public void resetTime(){
        time=0;
    }

    /**
     * Queues the comments in list order, each followed by its replies, and returns how many items
     * were handed to addDanmaku. Example with benchmarkTime 1100, time 0, and one comment with two
     * replies: time becomes 1100, the comment gets 1100, the replies get 2200 and 3300, time ends
     * at 4400, and 3 is returned. The extra leading gap is added once per call, before the first
     * comment.
     */
    public int addComments(ArrayList<Comments> comments,String rootId,String rootKind,int rootOwnerUserId) {
        int index_count = 0;
        for (int i = 0; i < comments.size(); i++) {
            index_count++;
            Comments comment = comments.get(i);
            String commentId = comment.getCommentId();
            String commentContent = comment.getContent();

                if (i == 0) {
                    time += benchmarkTime;//使第一条弹出的时间与弹幕开始发送的时间有间隔
                }
                // Comments pass false and replies pass true as the last argument; the user id is
                // turned into a String by concatenation.
                SendUser sender = SendUser.creatUser(comment.getUser().getId() + "", comment.getUser().getName(), comment.getUser().getPhoto(), comment.getUser().getBigv(), comment.getCreateTime(), commentContent, false);
                sender.commentId=commentId;
                sender.rootId=rootId;
                sender.rootKind=rootKind;
                sender.rootOwnerUserId=rootOwnerUserId;
                sender.commentUserId=comment.getCommentUserId();
                addDanmaku(time, sender);
                time += benchmarkTime;
                if (comment.getReplys() != null && comment.getReplys().size() > 0) {
                    // Each reply keeps its parent's commentId and commentUserId and adds its own
                    // replyId, so the reply is tied to that comment.
                    for (Replys reply : comment.getReplys()) {
                        String replyContent = reply.getContent();
                        sender = SendUser.creatUser(reply.getUser().getId() + "", reply.getUser().getName(), reply.getUser().getPhoto(), reply.getUser().getBigv(), reply.getCreateTime(), replyContent, true);
                        sender.commentId=commentId;
                        sender.replyId=reply.getReplyId();
                        sender.rootId=rootId;
                        sender.rootKind = rootKind;
                        sender.rootOwnerUserId=rootOwnerUserId;
                        sender.commentUserId=comment.getCommentUserId();
                        addDanmaku(time, sender);
                        time += benchmarkTime;
                        index_count++;
                    }
                }
        }
        return index_count;
    }


    /**
     * Reached through the cache-stuffer proxy, possibly from a worker thread. It only starts the
     * asynchronous avatar load; the text is updated later in invalidateDanmaku.
     */
    public void prepareDrawing(final BaseDanmaku danmaku, boolean fromWorkerThread) {
        updateBaseDanmaku(danmaku);
    }

    public void releaseResource(BaseDanmaku danmaku) {
        if(danmaku!=null) {
            danmaku.releaseResource();
        }
    }

    private void updateBaseDanmaku(final BaseDanmaku danmaku) {
        // 头像已插入
        if (danmaku.imageState == 1) return;
        final String photo = danmaku.userHash;

        // userHash holds the photo URL set in addDanmaku. A value without "http" is logged and the
        // danmaku keeps its placeholder avatar.
        if(!photo.contains("http")) {
            KGLog.e(TAG,"图片地址不正确："+photo);
            return;
        }
        // Requests a 50x50 variant of the photo.
        final String bigPhoto = ToolUtils.getPhoto(photo,50,50);
        ImageLoaderManager.getInstance().loadImage(bigPhoto, displayImageOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                KGLog.e(TAG,"图片加载失败："+failReason.getType());
                // Only network-denied, out-of-memory and decoding failures retry through Fresco;
                // any other failure type leaves the placeholder in place.
                switch (failReason.getType()){
                    case NETWORK_DENIED:
                    case OUT_OF_MEMORY:
                    case DECODING_ERROR:
                        FrescoUtil.getBitmap(ToolUtils.getBigPhotoUri(bigPhoto), com.dalvotix.client.MyApplication.getContext(), new BaseBitmapDataSubscriber() {
                            @Override
                            protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                                // Passing false makes invalidateDanmaku round this bitmap. The
                                // Universal Image Loader result below passes true and is used as
                                // loaded.
                                invalidateDanmaku(danmaku,bitmap,false);
                            }

                            @Override
                            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                                KGLog.e("图片加载失败：onFailureImpl");
                            }
                        });
                        break;
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                invalidateDanmaku(danmaku,loadedImage,true);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }

        });
    }

    /**
     * Optionally rounds the bitmap, sizes it to bounds×bounds and marks the avatar as inserted. It
     * then rebuilds the text with an image span over the placeholder position and asks the view to
     * redraw only this danmaku. Any exception is printed and the danmaku is left as it was at that
     * point.
     */
    private void invalidateDanmaku(BaseDanmaku danmaku,Bitmap bitmap,boolean Iscircled){
        try {
            if (!Iscircled) {
                bitmap = toRoundCorner(bitmap);
            }
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            drawable.setBounds(0,0,bounds,bounds);
            // The flag is set before the view check, so a danmaku whose view is already gone is
            // still not reloaded.
            danmaku.imageState = 1;
            SpannableStringBuilder spannable = createSpannable(drawable, danmaku.text);
            danmaku.text = spannable;
            if (mDanmakuView == null) return;
            mDanmakuView.invalidateDanmaku(danmaku, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Has two modes. With no drawable it builds the initial text from scratch. With a drawable it
     * copies the existing content and lays the image over index 1 to 2, which in text built by the
     * first mode is the placeholder 'b'. Empty content gives an empty builder, and any exception
     * gives the content as plain text.
     */
    private SpannableStringBuilder createSpannable(Drawable source, CharSequence content) {

        if(TextUtils.isEmpty(content)) {
            return new SpannableStringBuilder("");
        }

        try {
            // Span indices run from 1 to text.length(), which is 2, so each image covers exactly
            // the 'b'.
            final String text = " " + "b";
            if (source == null) {

                Drawable defaultDrawable =ImageLoaderManager.getInstance().defaultDrawable;
                // The default drawable is sized to bounds like a loaded avatar, so swapping images
                // does not change the layout width.
                defaultDrawable.setBounds(0,0,bounds,bounds);
                // Content "hi" produces " b  hi  ": the image over 'b', a separating space, the
                // cleaned content with its own leading space, then two trailing spaces.
                final SpannableStringBuilder spanBuilder= new SpannableStringBuilder(text);
                spanBuilder.append(" ");
                final VerticalCenterImageSpan span = new VerticalCenterImageSpan(defaultDrawable);
                spanBuilder.setSpan(span,  1, text.length(),  Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spanBuilder.append(convertNormalStringToSpannableString(MyApplication.getContext(),  " " + content.toString(), ToolUtils.sp2px(MyApplication.getContext(), 18)));
                spanBuilder.append("  ");
                return spanBuilder;
            } else {
                final SpannableStringBuilder spanBuilder= new SpannableStringBuilder(content);
                spanBuilder.setSpan(new VerticalCenterImageSpan(source), 1, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                return spanBuilder;
            }
        } catch (Exception e) {
            return new SpannableStringBuilder(content);
        }
    }


    /**
     *把普通String转换成SpannableString
     *
     * @param message String字符串
     */
    public CharSequence convertNormalStringToSpannableString(Context context, String message, int sp) {
        // Removes a fixed set of bold, colour, image and url markup strings and newlines, then
        // turns short emotion codes matched by ToolUtils.EMOTION_URL into image spans of the given
        // size. Text longer than max_line characters is cut to that many characters plus an
        // ellipsis.
        String hackTxt;
        String temp = message.replace("[/color]", "");
        temp = temp.replace("[/b]", "");
        temp = temp.replace("[color=#FF0000]", "");
        temp = temp.replace("[b]", "");
        temp = temp.replace("[color=#FF00FF]", "");
        temp = temp.replace("[color=#ff0000]", "");
        temp = temp.replace("[color=#ff00ff]", "");
        temp = temp.replace("\n", "");
        if (temp.startsWith("[") && temp.endsWith("]")) {
            hackTxt = temp + " ";
        } else {
            hackTxt = temp;
        }
        // Uppercase IMG is lowered first, so [IMG] and [/IMG] are also stripped by the next two
        // replacements.
        hackTxt = hackTxt.replace("IMG", "img");
        hackTxt = hackTxt.replace("[img]", "");
        hackTxt = hackTxt.replace("[/img]", "");
        hackTxt = hackTxt.replace("[url=", "");
        hackTxt = hackTxt.replace("[/url]", "");
        hackTxt = hackTxt.replace("[url]", "");

        SpannableString value = SpannableString.valueOf(hackTxt);
        Matcher matcher = ToolUtils.EMOTION_URL.matcher(value);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        while (matcher.find()) {
            String code = matcher.group(0);
            int start = matcher.start();
            int end = matcher.end();
            // Only matches shorter than 8 characters become images; longer matches remain as text.
            if (end - start < 8) {
                ImageSpan imageSpan = DankuTextUtil.getExpressionSpan(context, sp, code);
                if (imageSpan != null) {
                    value.setSpan(imageSpan, start, end, 33);
                }
            }
        }

        if (!TextUtils.isEmpty(value)) {
            // The length is counted after cleanup. A 40-character result keeps its first 30
            // characters, with any spans in that range, and gains "···".
            if (value.length() > max_line) {
                spannableStringBuilder.append(value.subSequence(0, max_line));
                spannableStringBuilder.append("···");
            } else {
                spannableStringBuilder.append(value);
            }
        } else {
            spannableStringBuilder.append(value);

        }
        return spannableStringBuilder;
    }

    /**
     * Ignored until initMaster has finished. Otherwise the danmaku is built on the background
     * Handler as a right-to-left scrolling item. It gets placeholder-avatar text, the avatar URL
     * in userHash for prepareDrawing, the given time, and the density-based text size, and is then
     * added to the view.
     */
    public void addDanmaku(final long time,final SendUser sender) {//增加弹幕
        if(HasInit==false) {
            return;
        }
        mBackgroudHandler.post(new Runnable() {
            @Override
            public void run() {
                // Read once inside the runnable because onDestroy can null the view between
                // posting and running, or while this runs.
                IDanmakuView danmakuView = mDanmakuView;
                // Without a config or its factory there is nothing to build with, so the item is
                // dropped silently.
                if (danmakuView == null || danmakuView.getConfig() == null) {
                    return;
                }
                if (danmakuView.getConfig().mDanmakuFactory == null) {
                    return;
                }

                BaseDanmaku danmaku = danmakuView.getConfig().mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL, danmakuView.getConfig());

                if (danmaku == null) {
                    KGLog.e("danmaku is null");
                }

                danmaku.isLive = true;

                danmaku.userHash = sender.photo;
                // The first version of the text always carries the default drawable; the real
                // avatar replaces it only after the engine calls prepareDrawing.
                danmaku.text = createSpannable(null, sender.msgContent);

                danmaku.priority = 1;  // 每一条弹幕的优先级，保证一定会显示
                danmaku.time = time;
                danmaku.sendUser = sender;
                danmaku.textSize = textSize;


                // Guest senders get a different text colour; everyone else is drawn in white.
                if (sender.isGuest == true) {
                    danmaku.textColor = 0xFFF200;
                } else {
                    danmaku.textColor = Color.WHITE;
                }

                // drawBackground adds paddingTop to both the top and bottom edges of its
                // rectangle, so this value shifts the background downward.
                danmaku.paddingTop = 50;
                danmakuView.addDanmaku(danmaku);
            }
        });
    }
}
