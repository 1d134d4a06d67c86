/*
 * Shows plain text such as lyrics in a transparent WebView. loadText escapes the text, turns line
 * breaks and [img] tags into HTML, wraps it in a left-aligned styled block, loads it and can fade
 * it in. When the page finishes, PageEventClient injects scripts that send image taps to
 * ImageClickBridge, which opens an image pager, and paragraph taps to ParagraphClickBridge, which
 * calls the listener set by setOnClickListeners. Separately, onTouchEvent turns short, still
 * touches into a click on the listener given to setOnClickListener, delayed through clickHandler
 * by the double-tap timeout. Font size comes from a stored preference that loadMethods2 reads once
 * at construction.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.TextSizeDialog;
import com.dalvotix.client.loadimage.ImagePagerActivity;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextPageAlignLeft extends ZircoWebView
{

    private String text;

    /**
     * Escaped, <br>-joined form of the last non-null text passed to loadText, taken before [img]
     * conversion.
     */
    private String formattedText;

    /**
     * loadText recomputes this from fontSizePx on every load, so 43 only stands until the first
     * load.
     */
    private int lineHeight = 43;

    private int fontSizePx;

    private int marginPx;

    private Animation fadeInAnimation;

    /**
     * Receives paragraph taps reported from page script through ParagraphClickBridge; it is set by
     * setOnClickListeners and kept apart from clickListener.
     */
    protected OnClickListener  paragraphClickListener;

    private Song song;

    /**
     * Delivers the click for a short touch. onTouchEvent posts message 10 with a delay, and a
     * second tap inside that delay replaces the pending message, so two close taps give only one
     * click.
     */
    private Handler clickHandler=  new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==10){
                if(clickListener != null){
                    clickListener.onClick(TextPageAlignLeft.this);
                }
            }
        };
    };

    public TextPageAlignLeft(Context context) {
        super(context);
        loadMethods2();
    }

    public TextPageAlignLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadMethods2();
    }

    public TextPageAlignLeft(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadMethods2();
    }

    /**
     * Runs from every constructor before any text is loaded, because loadText reads fontSizePx and
     * marginPx and starts fadeInAnimation, all of which are set here.
     */
    public void loadMethods2()
    {
        int defaults=ToolUtils.getPrefValue("LoginPref", getContext(),TextSizeDialog.textSizeKey, 43);
        float defaults2=defaults*0.4651163f;
        marginPx=ToolUtils.dip2px(getContext(),30);
        // With the default preference of 43, 43 × 0.4651163 ≈ 20 and 20 × 2.15 ≈ 43, so the stored
        // size comes back almost unchanged.
        fontSizePx=(int) (defaults2*2.15f);

        KGLog.e("LyricDownloadManager", "defaults:" + fontSizePx);
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 默认让内容全屏显示
        getSettings().setLoadWithOverviewMode(true);
        // 设置背景色为透明色
        setBackgroundColor(Color.parseColor("#00000000"));
        // 设置不使用硬件加速
        if(Build.VERSION.SDK_INT >= 14) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // 设置缩放控件不显示
        getSettings().setBuiltInZoomControls(false);

        //透明度变化动画
        fadeInAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.lrc_in);
        // Fill-after keeps the view at the animation's end state once the fade finishes.
        fadeInAnimation.setFillAfter(true);

        // These names are the window objects that the scripts from injectImageClickScript and
        // injectParagraphClickScript call, so renaming either side breaks the taps.
        addJavascriptInterface(new ImageClickBridge(getContext()), "imagelistner");
        addJavascriptInterface(new ParagraphClickBridge(getContext()), "onClickListners");


        // Drops any interfaces registered under these names, so page script cannot reach objects
        // bound to them.
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");

        // The client's onPageFinished injects the tap scripts, so they attach only after each load
        // completes.
        setWebViewClient(new PageEventClient());
    }

    public void showLyrics(String lyrics,Song song) {
        clearAnimation();
        loadText(lyrics, true);
        this.song = song;
    }

    /**
     * Unlike showLyrics, this keeps the raw text for getText, while the HTML shown is built from
     * it by loadText.
     */
    public void setText(String text ) {
        loadText(text, true);
        this.text = text;
    }

    public String getText() {
        // An empty string reads back as null, and null stays null.
        if(this.text != null && this.text.length() <= 0) {
            return null;
        }
        return this.text;
    }

    public void loadText(String text, boolean playAnim)
    {
       KGLog.e("lrc",text+"\n===============================");
        clearAnimation();
        // Null leaves the previous page on screen, with any running animation already cleared and
        // no fade played.
        if(text == null) {
            return;
        }
        if(text != null) {
            // Escaping first keeps characters such as < and & as literal text. Square brackets are
            // not escaped, so [img] tags survive for convertImageTags.
            text = TextUtils.htmlEncode(text).replace("\n", "<br>");
        }

        this.formattedText = text;
        // Line height grows with font size: at 43 px, 43 / 1.9 = 22.6 truncates to 22, which gives
        // 65 px.
        lineHeight =(int) (fontSizePx/1.9f)+43;
        int realLineHeight=lineHeight;
        String html = "<div style=\"text-align:left;font:" + fontSizePx+ "px arial,sans-serif;color:@color/b_color_t1;margin:"+marginPx+"px\"> <p style=\"line-height:"
                + realLineHeight+ "px\">" + text + "</p></div>";
        KGLog.e(html);
        // Relative references resolve against the given base URL, and [img] tags become <img>
        // elements just before loading.
        loadDataWithBaseURL("https://5sing.zaltatro.com/", convertImageTags (html), "text/html", "utf-8", "");

        if(playAnim) {
            startAnimation(fadeInAnimation);
        }

    }

    private String convertImageTags(String html) {

        try
        {
            html = html.replace("IMG", "img");
            Pattern p = Pattern.compile("\\[img\\].+?\\[/img\\]");
            Matcher m = p.matcher(html);
            while(m.find())
            {
                StringBuffer tagBuffer = new StringBuffer(m.group());
                tagBuffer.delete(0, 5);
                tagBuffer.delete(tagBuffer.length() - 6, tagBuffer.length());
                String url = tagBuffer.toString().replace("5sing.kgimg.com/force/", "5sing.kgimg.com/m/");

                // All copies of the matched tag are replaced at once. The matcher keeps scanning
                // the string it was created on, so later finds of the same tag have nothing left
                // to replace.
                html = html.replace(m.group(), "<img src=\"" + url + "\" />");
            }

        }
        catch(Exception ex) {
            // 不处理
        }
        return html;
    }
    private class PageEventClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Both scripts run after loading because they attach handlers to img and p elements
            // that exist only once the page is parsed.
            injectImageClickScript();
            injectParagraphClickScript();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

    }
    /**
     * Differs from setOnClickListener: this listener fires on paragraph taps reported by page
     * script.
     */
    public void setOnClickListeners(OnClickListener listener) {
        paragraphClickListener = listener;
    }

    private void injectImageClickScript() {
        String js = "javascript:("
                + "function(){"
                + "var objs = document.getElementsByTagName(\"img\"); "
                + "for(var i=0;i<objs.length;i++)  "
                + "{"
                + "    objs[i].onclick=function()  "
                + "    {  "
                + "        window.imagelistner.openImage(this.src);  "
                + "    }  " + "}" + "})()";
        // Runs the script in the current page, so each tap on an image calls
        // ImageClickBridge.openImage with that image's src.
        loadUrl(js);
    }

    private void injectParagraphClickScript() {
        String js = "javascript:("
                + "function(){"
                + "var objs = document.getElementsByTagName(\"p\"); "
                + "for(var i=0;i<objs.length;i++)  "
                + "{"
                + "    objs[i].onclick=function()  "
                + "    {  "
                + "        window.onClickListners.click();  " + "    }  "
                + "}" + "})()";
        // Each paragraph tap calls ParagraphClickBridge.click. loadText wraps all the text in one
        // p, so a tap anywhere on the text fires it.
        loadUrl(js);
    }

    /**
     * Its method is called from page script and starts the image pager with a one-element list of
     * URLs.
     */
    public class ImageClickBridge {
        private Context context;

        public ImageClickBridge(Context context) {
            this.context = context;
        }


        @JavascriptInterface
        public void openImage(String url) {
            try
            {
                if(url == null || url.length() <= 0 || url.indexOf("http://") < 0) {
                    return;
                }

                Intent intent = new Intent();
                intent.setClass(context, ImagePagerActivity.class);

                ArrayList<String> urls = new ArrayList<String>();
                urls.add(url);
                intent.putExtra("image_urls", urls);
                intent.putExtra("image_index", 1);
                context.startActivity(intent);
            }
            catch(Exception ex) {
                // 不处理
            }

        }
    }

    /**
     * Its method is called from page script when a paragraph is tapped and forwards to
     * paragraphClickListener, with this view as the source.
     */
    public class ParagraphClickBridge {
        private Context context;

        public ParagraphClickBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void click() {
            if(paragraphClickListener != null) {
                paragraphClickListener.onClick(TextPageAlignLeft.this);
            }
        }
    }

    public void setSong(Song song){
        // A song without lyrics loads an empty page, so the previous lyrics are replaced.
        if(song.getLyrics()==null)
            showLyrics("",song);
        else{
            showLyrics(song.getLyrics(), song);
        }
    }

    OnClickListener clickListener;
    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener is kept here rather than passed to View, so View's own click handling never
        // sees it; onTouchEvent and clickHandler deliver the click.
        clickListener=l;
    }

    private float downX,downY;
    private boolean moved=false;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        KGLog.e("LyricDownloadManager", "Action:"+event.getAction());
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX=event.getX();
                downY=event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move of more than 2 px on either axis counts as a drag. moved is recomputed on
                // every move, so a finger that returns within 2 px of the down point clears it.
                if(Math.abs(downX-event.getX())>2||Math.abs(downY-event.getY())>2){
                    moved=true;
                }else{
                    moved=false;
                }
                KGLog.e("LyricDownloadManager", "偏移x:"+(downX-event.getX()));
                KGLog.e("LyricDownloadManager", "偏移y:"+(downY-event.getY()));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                KGLog.e("LyricDownloadManager", "EventTime:"+(event.getEventTime()-event.getDownTime()));
                KGLog.e("LyricDownloadManager", "LongPress:"+ViewConfiguration.getLongPressTimeout());
                KGLog.e("LyricDownloadManager", "DoubleTap:"+ViewConfiguration.getDoubleTapTimeout());
                KGLog.e("LyricDownloadManager", "isMove:"+moved);
                KGLog.e("LyricDownloadManager", "-----------------------------");
                // A click is queued only for a still touch released before the long-press timeout.
                // It fires after the double-tap timeout unless another tap replaces it.
                if(clickListener!=null&&!moved){
                if(event.getEventTime()-event.getDownTime()<ViewConfiguration.getLongPressTimeout()){
                        if(clickHandler.hasMessages(10)){
                            clickHandler.removeMessages(10);
                        }
                        clickHandler.sendEmptyMessageDelayed(10,ViewConfiguration.getDoubleTapTimeout());
                    }
                }
                if((moved||event.getEventTime()-event.getDownTime()>=ViewConfiguration.getLongPressTimeout())
                        &&!moved&&event.getEventTime()-event.getDownTime()<ViewConfiguration.getDoubleTapTimeout()) {
                    moved=false;
                    return false;
                }
                // Reset so the next gesture starts as unmoved.
                moved=false;
                break;

        }
        return super.onTouchEvent(event);
    }


}
