/*
 * Supplies an Html.ImageGetter that downloads each image URL over HTTP and returns it as a
 * Drawable, plus helpers that turn dp and sp into pixels and cache the screen width. The getter
 * starts a loader thread but joins it at once, so the calling thread blocks until the download
 * ends. A non-200 response, or any Exception or Error while loading, leaves the result null, and
 * getDrawable then returns null.
 */
package com.dalvotix.client.live_audio.widget.present.htmlimage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.DisplayMetrics;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HtmlImageUtil {
	private static int cachedWidth; 
	
	public static Html.ImageGetter imageGetter = new Html.ImageGetter() {

	    @Override
	    public Drawable getDrawable(final String url) {
	        // html 中包含图片时，需要根据 url（图片的链接）获取到网络中的图片

	        final Drawable[] result = new Drawable[1];
	        // The one-element array lets the anonymous thread hand its Drawable back to
	        // getDrawable.
	        Thread loader = new Thread() {
	            @Override
	            public void run() {
	                InputStream is = null;
	                try {
	                    is = openStream(url);
	                    Drawable loadedDrawable = Drawable.createFromStream(is, "src");
	                    // Images within 100 by 100 keep their own size. If either side is larger,
	                    // the bounds become exactly 100 by 100 with no aspect kept: a 300 by 50
	                    // image is drawn as 100 by 100.
	                    if (loadedDrawable.getIntrinsicWidth() <= 100
	                            && loadedDrawable.getIntrinsicHeight() <= 100) {
	                        loadedDrawable.setBounds(0, 0,
	                                loadedDrawable.getIntrinsicWidth(),
	                                loadedDrawable.getIntrinsicHeight());
	                    } else {
	                        loadedDrawable.setBounds(0, 0, 100,
	                                100);
	                    }
	                    result[0] = loadedDrawable;
	                } catch (Exception e) {
	                } catch (Error e) {
	                } finally {
	                    if (is != null) {
	                        try {
	                            is.close();
	                        } catch (Exception e) {
	                        }
	                    }
	                }

	            }; 
	        };
	        loader.start();
	        try {
	            // join blocks until the loader finishes. If the wait is interrupted, the interrupt
	            // flag is set again and result[0] is returned as it stands, which may still be
	            // null.
	            loader.join();
	        } catch (InterruptedException e) {
	            Thread.currentThread().interrupt();
	        }

	        return result[0];
	    }
	};
	public static int getScreenWidth(Context context) {
		// The width is read once and kept in a static field, where 0 means not read yet. Later
		// calls return the first value, whatever Context they pass.
		if (cachedWidth == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			cachedWidth = context.getResources().getDisplayMetrics().widthPixels;
		}
		return cachedWidth;
	}
	public static InputStream openStream(String path) throws Exception {
		InputStream is = null;
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(1000);
		// The stream is returned only on HTTP 200; any other code disconnects and returns null.
		// The 1000 ms limit covers connecting only.
		if (conn.getResponseCode() == 200) {
			is = conn.getInputStream();
		} else {
			conn.disconnect();
		}
		return is;
	}

	public static int dipToPx(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
		return (int) (dp * scale + 0.5f);
	}

	public static int dipToPxStatic(float dp) {
		// Same rounding, but with the static DisplayValues.density. While that is 0, every input
		// gives (int) 0.5 = 0.
		return (int) (dp * DisplayValues.density + 0.5f);
	}

	public static int spToPx(Context context, float sp) {
		// scaledDensity includes the user's font scale, so sp sizes follow the system text-size
		// setting.
		float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (sp * scale + 0.5f);
	}
}
