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

public  class TextPage  extends ZircoWebView {

	private String htmlText;
	private String lyricText;
	private float downX;
	private float downY;

	public TextPage(Context context) {
		super(context);
		loadMethods2();

	}


	public TextPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadMethods2();
	}

	public TextPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadMethods2();
	}

	private Animation fadeIn;

	public void loadMethods2() {
		float scaledSize = ToolUtils.getPrefValue("LoginPref", getContext(), TextSizeDialog.textSizeKey, 43)*0.4651163f;
		margin=ToolUtils.dip2px(getContext(),30);
		fontSize=(int) (scaledSize*2.15f);
		KGLog.e("LyricDownloadManager", "defaults:"+fontSize);
		getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		getSettings().setLoadWithOverviewMode(true);
		setBackgroundColor(Color.parseColor("#00000000"));

		if (Build.VERSION.SDK_INT >= 14) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		getSettings().setBuiltInZoomControls(false);

		fadeIn = AnimationUtils.loadAnimation(getContext(),
				R.anim.lrc_in);
		fadeIn.setFillAfter(true);

		addJavascriptInterface(new ImageJsInterface(getContext()),"imagelistner");
		addJavascriptInterface(new ClickJsInterface(getContext()),"onClickListners");
		removeJavascriptInterface("searchBoxJavaBridge_");
		removeJavascriptInterface("accessibility");
		removeJavascriptInterface("accessibilityTraversal");
		setWebViewClient(new LyricWebViewClient());
	}

	public void loadSongLyrics(String lyric,Song lrc) {
		this.clearAnimation();

		if(lrc!=null&&lrc.isPT()){
			loadLyrics("", true);
		}
		else{
			loadLyrics(lyric, true);
			this.lrc=lrc;
		}
	}

	private Song lrc;
	public void setText(String text){
		loadLyrics(text, true);
		lyricText = text;
	}

	public String getText(){
		if(lyricText != null && lyricText.length() <= 0)
			return  null;
		return lyricText;
	}

	public void loadLyrics(String text,boolean animate) {
		KGLog.e("lrc", text + "\n===============================");
		this.clearAnimation();
		if(text==null)return;
		
		if(text!=null)
		{
			text=TextUtils.htmlEncode(text).replace("\n", "<br>");
		}

		htmlText = text;
		lineHeight = (int) ((fontSize)/1.9f);
		lineHeight=43+lineHeight;
		text = "<div style=\"text-align:center;font:"
				+ fontSize
				+ "px arial,sans-serif;color:#fffff0;margin:"+margin+"px\"> <p style=\"line-height:"
				+ lineHeight + "px\">" + text + "</p></div>";
		KGLog.e(text);
		loadDataWithBaseURL("https://site.example/", wrapImages(text), "text/html", "utf-8", "");
		if(animate){
			
			this.startAnimation(fadeIn);
		}
	}

	private int lineHeight=43;
	// 将[img]...[/img]标签转换为<img>标签
	private String wrapImages(String html) {
		try {
			html = html.replace("IMG", "img");
			Pattern p = Pattern.compile("\\[img\\].+?\\[/img\\]");
			Matcher m = p.matcher(html);
			while (m.find()) {
				StringBuffer bufTag = new StringBuffer(m.group());

				String url = bufTag.delete(0, 5)
						.delete(bufTag.length() - 6, bufTag.length())
						.toString();

				if (url != null&&url.contains("img.example/force/")) {
					url = url.replace("img.example/force/","img.example/m/");
				}

				String imgTag = m.group();

				String replace = "<img src=\"" + url + "\" />";

				html = html.replace(imgTag, replace);
			}
		} catch (Exception e) {
		}
		return html;
	}

	private int fontSize;
	private int margin;
	private class LyricWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {


			super.onPageFinished(view, url);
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

	private void injectImageClickScript(){
		loadUrl("javascript:(function(){"+
				"var objs = document.getElementsByTagName(\"img\"); "+
				"for(var i=0;i<objs.length;i++)  "+
				"{    objs[i].onclick=function()      {          window.imagelistner.openImage(this.src);      }  }"+
				"})()");
	}

	private void injectParagraphClickScript(){
		loadUrl("javascript:(function(){"+
				"var objs = document.getElementsByTagName(\"p\"); "+
				"for(var i=0;i<objs.length;i++)  "+
				"{    objs[i].onclick=function()      {          " +
				"window.onClickListners.click();      }  }"+
				"})()");
	}
	

	public class ImageJsInterface {
		private Context context;
		public ImageJsInterface(Context context) {
			this.context = context;
		}
		@JavascriptInterface
		public void openImage(String img) {
			try {
				if (img != null&&img.length()>0&&img.indexOf("http://")>=0) {
					Intent intent = new Intent();
					intent.setClass(context, ImagePagerActivity.class);
					ArrayList<String> imgList=new ArrayList<>();
					imgList.add(img);
					intent.putExtra("image_urls", imgList);
					intent.putExtra("image_index", 1);
					context.startActivity(intent);
				}
			} catch (Exception e) {
			}
		}

	}

	public class ClickJsInterface {
		private Context context;
		public ClickJsInterface(Context context) {
			this.context = context;
		}
		@JavascriptInterface
		public void click() {
			if(clickListener!=null){
				clickListener.onClick(TextPage.this);
			}
		}

	}

	protected OnClickListener clickListener;

	public void setOnClickListeners(OnClickListener clickListener){
		this.clickListener=clickListener;
	}

	private Handler clickHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if(msg.what==10&&overrideClickListener!=null){
				overrideClickListener.onClick(TextPage.this);
			}
		}
	};

	public void setSong(Song lrc) {
		if(lrc.getLyrics()==null){
			loadSongLyrics("",lrc);
		}else{
			loadSongLyrics(lrc.getLyrics(),lrc);
		}
	}


	/** Scrolls the lyrics to the vertical position given, in pixels. */
	public void seekTo(int y) {
		scrollTo(getScrollX(), y);
	}

	OnClickListener overrideClickListener;

	@Override
	public void setOnClickListener(OnClickListener l) {
		overrideClickListener = l;
	}

	private boolean moved=false;

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		KGLog.e("LyricDownloadManager", "Action:"+event.getAction());

		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if(Math.abs(downX-event.getX())>2||Math.abs(downY-event.getY())>2)
					moved=true;
				else moved=false;
				KGLog.e("LyricDownloadManager", "偏移x:"+(downX-event.getX()));
				KGLog.e("LyricDownloadManager", "偏移y:"+(downY-event.getY()));
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:

				KGLog.e("LyricDownloadManager", "EventTime:"+(event.getEventTime()-event.getDownTime()));
				KGLog.e("LyricDownloadManager", "LongPress:"+ViewConfiguration.getLongPressTimeout());
				KGLog.e("LyricDownloadManager", "DoubleTap:"+ViewConfiguration.getDoubleTapTimeout());
				KGLog.e("LyricDownloadManager", "isMove:"+moved);
				KGLog.e("LyricDownloadManager", "-----------------------------");

				if(overrideClickListener!=null&&moved==false&&event.getEventTime()-event.getDownTime()<ViewConfiguration.getLongPressTimeout()){
					if(clickHandler.hasMessages(10)){
						clickHandler.removeMessages(10);
					}
					clickHandler.sendEmptyMessageDelayed(10, ViewConfiguration.getDoubleTapTimeout());
				}


				if((moved||event.getEventTime()-event.getDownTime()>=ViewConfiguration.getLongPressTimeout())&&moved==false&&event.getEventTime()-event.getDownTime()<ViewConfiguration.getDoubleTapTimeout()){
					moved=false;
					return false;
				}else{
					moved=false;
				}

				break;

		}
		return super.onTouchEvent(event);
	}
}
