/*
 * Extends WebView so that every constructor applies one fixed settings profile. It records the
 * last URL given to loadUrl and keeps a progress value that callers set. Zoom is turned off on
 * touch. For the first instance in a process, WebView's onPause and onResume are looked up by
 * reflection into static fields.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zaltatro.framework.component.debug.KGLog;

import java.lang.reflect.Method;

public class ZircoWebView extends WebView {
	private int progress = 100;
	private String loadedUrl;
	/**
	 * Static, so the lookup runs only for the first instance and every later one shares the
	 * result.
	 */
	private static boolean methodsLoaded;
	private static Method onPauseMethod;
	private static Method onResumeMethod;
	private boolean ready = false;

	
	public ZircoWebView(Context context) {
		super(context);
		configureSettings();
		loadMethods2();
	}
	
	public ZircoWebView(Context context,AttributeSet attrs) {
		super(context,attrs);
		configureSettings();
		loadMethods2();
	}
	public ZircoWebView(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		configureSettings();
		loadMethods2();
	}
	 public void configureSettings() {
			WebSettings s = getSettings();
			// Scripts on, file access off, form data saved but passwords not.
			s.setJavaScriptEnabled(true);
			s.setLoadsImagesAutomatically( true );		
			s.setUseWideViewPort(true);
			s.setLoadWithOverviewMode(true);

			s.setSaveFormData(true);
			s.setSavePassword(false);
			s.setAllowFileAccess(false);
			s.setUserAgentString("5sing/client");
			// CookieManager is process-wide, so this turns on cookie acceptance for every WebView
			// in the app.
			CookieManager.getInstance().setAcceptCookie(true);
			
			s.setPluginState(WebSettings.PluginState.ON_DEMAND);
			/**这是缩放的设置*/
			s.setSupportZoom(true);
			s.setSupportMultipleWindows(true);
			setLongClickable(true);

			setScrollbarFadingEnabled(true);
			setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);

            setDrawingCacheEnabled(true);
            s.setAppCacheEnabled(true);
            s.setDatabaseEnabled(true);
            s.setDomStorageEnabled(true);
            s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            s.setUseWideViewPort(true);
			s.setLoadWithOverviewMode(true);
			/** 移除系统注入的JS接口 */
			removeJavascriptInterface("searchBoxJavaBridge_");
			removeJavascriptInterface("accessibility");
			removeJavascriptInterface("accessibilityTraversal");
		}
	 
	 public boolean onTouchEvent(MotionEvent event) {
	        final int action = event.getAction();
	        switch (action) {
	            case MotionEvent.ACTION_DOWN:
	            case MotionEvent.ACTION_POINTER_DOWN:
	            case MotionEvent.ACTION_POINTER_2_DOWN:
	            case MotionEvent.ACTION_POINTER_3_DOWN:
	                // 单指按下时关闭缩放
	                if(event.getPointerCount() <= 1) {
	                    // Only a down with one pointer disables zoom here; a finger joining later
	                    // leaves the settings alone until a release.
	                    getSettings().setBuiltInZoomControls(false);
	                    getSettings().setSupportZoom(false);
	                }
	                break;
	            case MotionEvent.ACTION_MOVE:
	                break;
	            case MotionEvent.ACTION_UP:
	            case MotionEvent.ACTION_POINTER_UP:
	            case MotionEvent.ACTION_POINTER_2_UP:
	            case MotionEvent.ACTION_POINTER_3_UP:
	                getSettings().setBuiltInZoomControls(false);
	                getSettings().setSupportZoom(false);               
	            break;
	        }
	        return super.onTouchEvent(event);
	    }
		
	 @Override
		public void loadUrl(String url)
		{
			// Only this single-argument overload records the URL; other load methods leave
			// loadedUrl unchanged.
			this.loadedUrl = url;
			super.loadUrl(url);
		}

		/**
		 * 进度
		 */
		public void setProgress(int p)
		{
			this.progress = p;
		}
		/**
		 * Overrides WebView's own getProgress, so callers get the value set through setProgress
		 * rather than the page's load progress.
		 */
		public int getProgress()
		{
			return this.progress;
		}

		/**
		 * 访问的URL
		 */
		public String getLoadedUrl()
		{
			return this.loadedUrl;
		}
	 /**
		 * Load Java Reflection methods for newer Android API functions.
		 */
		private void loadMethods2() {
			if (!methodsLoaded) {
				try {
					onPauseMethod = WebView.class.getMethod("onPause");
					onResumeMethod = WebView.class.getMethod("onResume");
				} catch (SecurityException e) {
					KGLog.e("ZircoWebView", "loadMethods(): " + e.getMessage());
					// On failure both methods are null, and methodsLoaded is still set, so the
					// lookup is not retried.
					onPauseMethod = null;
					onResumeMethod = null;
				} catch (NoSuchMethodException e) {
					KGLog.e("ZircoWebView", "loadMethods(): " + e.getMessage());
					onPauseMethod = null;
					onResumeMethod = null;
				}
				methodsLoaded = true;
			}
		}
		  protected void onMeasure(int param1, int param2)
		  {
		    // A redraw is requested on every measure pass, before the size is computed.
		    invalidate();
		    super.onMeasure(param1, param2);
		  }
		  
}
