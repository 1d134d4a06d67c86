/*
 * Holds one shared universal-image-loader instance, configured once when the singleton is first
 * built, and hands out DisplayImageOptions presets that differ in placeholder, scaling, pixel
 * format and corner rounding. Callers either pass options directly or pass a numeric type to
 * displayByType, which first rewrites the URL with resolveImageUrl and then picks a preset. Most
 * presets are built lazily and kept in fields. destroy() drops the singleton, so the next
 * getInstance() builds a new manager and calls init on the loader again. The nested downloader
 * fetches images with OkHttp and adds the shared request headers, while toRoundedCorners masks a
 * bitmap to rounded corners.
 */
package com.dalvotix.client.loadimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.jalratia.wsing.json.RequestHeaders;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 图片加载工具类
 */
public class ImageLoaderManager {
	/**
	 * Created by getInstance() on first use and set back to null by destroy().
	 */
	private static ImageLoaderManager instance;
	/**
	 * The library's global ImageLoader, fetched and initialised in the constructor; every public
	 * display method checks it for null first.
	 */
	protected ImageLoader imageLoader;
	private int optionType = -1;

	// 圆角处理后的默认图片
	public Drawable defaultDrawable;
	// 方形120模糊
	private DisplayImageOptions blur120Options;
	// 方形360模糊
	private DisplayImageOptions blur360Options;
	// 封面 裁剪
	private DisplayImageOptions coverSampledOptions;
	/**
	 * Cached by getDefaultOptions; its settings match the loader-wide defaults built in the
	 * constructor.
	 */
	private DisplayImageOptions defaultOptions;
	/**
	 * Cached by getDefaultOptionsAlt; same settings as defaultOptions, but a separate instance.
	 */
	private DisplayImageOptions defaultOptionsAlt;
	// 歌单图片
	private DisplayImageOptions songlistOptions;
	// 10模糊Option
	private DisplayImageOptions defaultBlur10Options;
	// 歌单片的10模糊背景
	private DisplayImageOptions songlistBlur10Options;

	/**
	 * Runs once per singleton: it builds the rounded default drawable, then the loader
	 * configuration, and initialises the global loader last, so every builder call must come
	 * before init.
	 */
	private ImageLoaderManager() {
		// 默认图创建出错时保持为空
		try {
			// Without an application instance defaultDrawable stays null, and the blur presets are
			// later built with that null as their placeholder.
			if (MyApplication.getInstance() != null) {
				// Rounds the default image with radius 200; toRoundedCorners returns the unrounded
				// bitmap if drawing throws an Error.
				defaultDrawable = new BitmapDrawable(toRoundedCorners(BitmapFactory.decodeResource(MyApplication
						.getContext().getResources(), R.drawable.default_image), 200));
			}
		} catch (Error e) {
		}

		// These become the loader-wide defaults used by displayImage(url, v): in-sample scaling,
		// caching in memory and on disk, and RGB_565, which stores 2 bytes per pixel instead of
		// the 4 of ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_image)
				.showImageForEmptyUri(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(false).build();
		imageLoader = ImageLoader.getInstance();
		// Sets a 3 MB LRU memory cache (3145728 = 3 * 1024 * 1024 bytes), 300 MB and 10000 files
		// on disk, three download threads and last-in-first-out task order, so the most recent
		// request is served first; the second defaultDisplayImageOptions call replaces
		// createSimple().
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(MyApplication.getContext()).memoryCacheExtraOptions(720, 1280)// 设置分辨率
						.threadPoolSize(3)// 设置线程数量
						.threadPriority(3)// 设置线程的优先级
						.denyCacheImageMultipleSizesInMemory()
						.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache(3145728))
						.memoryCacheSize(3 * 1024 * 1024)
						.diskCacheSize(300 * 1024 * 1024)// 图片加载缓存大小
						.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())// 设置SD内存缓存加密算法 名
						.tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO)// 设置队列的排序规则 先进后出
						.diskCacheFileCount(10 * 1000)// 超时时间
						.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
						.defaultDisplayImageOptions(options)
						.imageDownloader(new OkHttpImageDownloader(
								MyApplication.getContext(), 10000, 60000))
						.writeDebugLogs();
		// The disk cache directory is added here, after the chain above, and must be set before
		// builder.build() produces the configuration.
		if (MyApplication.getContext() != null) {
			// If getExternalCacheDir() returns null, the string concatenation produces a path that
			// begins with the text "null".
			builder.diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(new File(MyApplication
					.getContext().getExternalCacheDir()
					+ File.separator + "imag_cache")));
		} else {
			// Without a context, cached files go under ImageConfig.APP_DIR plus "cache/".
			builder.diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(new File(ImageConfig.APP_DIR + "cache/")));

		}

		// build() fixes the configuration that is passed to init, so later changes to the builder
		// have no effect.
		imageLoader.init(builder.build());
	}

	/**
	 * 获取单例
	 */
	public static ImageLoaderManager getInstance() {
		// The first call creates the manager and with it initialises the global loader; after
		// destroy() the next call repeats both steps.
		if (instance == null) {
			instance = new ImageLoaderManager();
		}
		return instance;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public DisplayImageOptions getDefaultOptions() {
		// Returns the cached instance after the first call, so every caller shares one options
		// object.
		if (defaultOptions != null)
			return defaultOptions;
		defaultOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_image)
				.showImageForEmptyUri(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(false).build();

		optionType = 7;
		return defaultOptions;
	}

	public DisplayImageOptions getCoverOptions() {
		// Built anew on every call: cover placeholder, no scaling (ImageScaleType.NONE), and
		// corners rounded with radius 10.
		DisplayImageOptions coverOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.cover_picdefault_pic)
				.showImageForEmptyUri(R.drawable.cover_picdefault_pic)
				.showImageOnFail(R.drawable.cover_picdefault_pic)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(false).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10)).build();
		optionType = 4;
		return coverOptions;
	}

	public DisplayImageOptions getDefaultOptionsAlt() {
		if (defaultOptionsAlt != null)
			return defaultOptionsAlt;
		defaultOptionsAlt = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_image)
				.showImageForEmptyUri(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(false).build();

		optionType = 8;
		return defaultOptionsAlt;
	}

	/**
	 * 方形120 模糊的options
	 */
	public DisplayImageOptions getBlur120Options() {
		if (blur120Options != null)
			return blur120Options;

		// The placeholders take defaultDrawable as it is on the first call; the cached options
		// keep that drawable even if the field changes later. The displayer rounds corners with
		// radius 120; nothing here blurs the image.
		blur120Options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultDrawable)
				.showImageForEmptyUri(defaultDrawable).showImageOnFail(defaultDrawable).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(false).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(120)).build();

		optionType = 0;
		return blur120Options;
	}

	/**
	 * 方形360 模糊的options
	 */
	public DisplayImageOptions getBlur360Options() {
		if (blur360Options != null)
			return blur360Options;
		// Same as getBlur120Options except the corner radius is 360.
		blur360Options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultDrawable)
				.showImageForEmptyUri(defaultDrawable).showImageOnFail(defaultDrawable).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(false).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(360)).build();
		optionType = 6;
		return blur360Options;
	}

	/**
	 * 封面裁剪
	 */
	public DisplayImageOptions getCoverSampledOptions() {
		if (coverSampledOptions != null)
			return coverSampledOptions;
		// Cover placeholder with in-sample scaling and no custom displayer, so images show without
		// rounding.
		coverSampledOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.cover_picdefault_pic)
				.showImageForEmptyUri(R.drawable.cover_picdefault_pic)
				.showImageOnFail(R.drawable.cover_picdefault_pic)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(false).build();
		optionType = 0;
		return coverSampledOptions;
	}

	public DisplayImageOptions getTransparentOptions() {
		// Not cached; ARGB_8888 keeps the alpha channel, a transparent drawable shows while
		// loading, and an empty or failed load shows the cover default image.
		DisplayImageOptions transparentOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.transparent).showImageForEmptyUri(R.drawable.cover_default_pic)
				.showImageOnFail(R.drawable.cover_default_pic).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.NONE).bitmapConfig(Bitmap.Config.ARGB_8888).resetViewBeforeLoading(false)
				.build();
		optionType = 4;
		return transparentOptions;
	}

	public DisplayImageOptions getSonglistOptions() {
		// Rebuilt on every call and overwrites songlistOptions, so each caller receives a new
		// instance.
		songlistOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.songlist_no_pic).showImageForEmptyUri(R.drawable.songlist_no_pic)
				.showImageOnFail(R.drawable.songlist_no_pic).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(false).build();
		optionType = 2;
		return songlistOptions;
	}

	/**
	 * 10模糊
	 */
	public DisplayImageOptions getSonglistBlur10Options() {
		if (songlistBlur10Options != null)
			return songlistBlur10Options;
		// Song list placeholder with corners rounded at radius 10; built once and then reused.
		songlistBlur10Options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.songlist_no_pic).showImageForEmptyUri(R.drawable.songlist_no_pic)
				.showImageOnFail(R.drawable.songlist_no_pic).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10)).resetViewBeforeLoading(false).build();
		optionType = 5;
		return songlistBlur10Options;
	}

	public DisplayImageOptions getDefaultBlur10Options() {
		if (defaultBlur10Options != null)
			return defaultBlur10Options;
		// Same radius-10 rounding as the song list variant, but with the general default
		// placeholder.
		defaultBlur10Options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_image).showImageForEmptyUri(R.drawable.default_image).showImageOnFail(R.drawable.default_image)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10)).resetViewBeforeLoading(false).build();
		optionType = 3;
		return defaultBlur10Options;
	}

	/**
	 * @param url
	 *            图片的地址
	 * @param v
	 *            ImageView
	 * @param type
	 *            使用不同的DisplayOption加载图片，type为：
	 *            0，getBlur120Options;1，getCoverSampledOptions;2，getSonglistOptions;
	 *            3，getDefaultBlur10Options;4，getTransparentOptions;5，getSonglistBlur10Options;
	 *            6，getBlur360Options;7，getDefaultOptions;8，getDefaultOptionsAlt;11，getCoverOptions.
	 *            需要扩充的时候再这里加case
	 * @param needReplaceStatic
	 *            是否使用force路径的图片地址
	 */
	public void displayByType(String url, ImageView v, int type,
			boolean needReplaceStatic) {
		// Returns without loading anything while there is no loader.
		if (imageLoader == null)
			return;
		// The URL is rewritten before the switch, so every type loads the resolved address.
		url = resolveImageUrl(url, needReplaceStatic);
		// Example: type 3 loads with getDefaultBlur10Options; 9, 10 and any other unlisted value
		// reach default and load nothing.
		switch (type) {
		case 0:
			imageLoader.displayImage(url, v, getBlur120Options());
			break;
		case 1:
			imageLoader.displayImage(url, v, getCoverSampledOptions());
			break;
		case 2:
			imageLoader.displayImage(url, v, getSonglistOptions());
			break;
		case 3:
			imageLoader.displayImage(url, v, getDefaultBlur10Options());
			break;
		case 4:
			imageLoader.displayImage(url, v, getTransparentOptions());
			break;
		case 5:
			imageLoader.displayImage(url, v, getSonglistBlur10Options());
			break;
		case 6:
			imageLoader.displayImage(url, v, getBlur360Options());
			break;
		case 7:
			imageLoader.displayImage(url, v, getDefaultOptions());
			break;
		case 8:
			imageLoader.displayImage(url, v, getDefaultOptionsAlt());
			break;
		case 11:
			imageLoader.displayImage(url, v, getCoverOptions());
			break;
		default:
			break;
		}
	}

	/**
	 * The URL goes to the loader unchanged; resolveImageUrl is not applied here or in the next two
	 * methods.
	 */
	public void displayImage(String url, ImageView v, DisplayImageOptions options) {
		if (imageLoader != null) {
			imageLoader.displayImage(url, v, options);
		}
	}

	public void displayImageWithListener(String url, ImageView v, DisplayImageOptions options,
			com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
		if (imageLoader != null) {
			imageLoader.displayImage(url, v, options, listener);
		}
	}

	/**
	 * Uses the loader-wide default options set up in the constructor.
	 */
	public void displayImage(String url, ImageView v) {
		if (imageLoader != null) {
			imageLoader.displayImage(url, v);
		}
	}

	/**
	 * @param url
	 *            图片的地址
	 * @param v
	 *            ImageView
	 * @param type
	 *            使用不同的DisplayOption加载图片，type为：
	 *            0，getBlur120Options;1，getCoverSampledOptions;2，getSonglistOptions;
	 *            3，getDefaultBlur10Options;4，getTransparentOptions;5，getSonglistBlur10Options;
	 *            6，getBlur360Options.
	 *            需要扩充的时候再这里加case
	 */
	public void displayByTypeWithListener(String url, ImageView v, int type,
			boolean needReplaceStatic, com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
		// Only types 0 to 6 are handled here; 7, 8, 11 and any other value load nothing, although
		// displayByType accepts them.
		if (imageLoader != null) {
			url = resolveImageUrl(url, needReplaceStatic);
			switch (type) {
			case 0:
				imageLoader.displayImage(url, v, getBlur120Options(), listener);
				break;
			case 1:
				imageLoader.displayImage(url, v, getCoverSampledOptions(),
						listener);
				break;
			case 2:
				imageLoader.displayImage(url, v, getSonglistOptions(),
						listener);
				break;
			case 3:
				imageLoader.displayImage(url, v, getDefaultBlur10Options(),
						listener);
				break;
			case 4:
				imageLoader.displayImage(url, v, getTransparentOptions(),
						listener);
				break;
			case 5:
				imageLoader.displayImage(url, v, getSonglistBlur10Options(),
						listener);
				break;
			case 6:
				imageLoader.displayImage(url, v, getBlur360Options(), listener);
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Loads without a target view; the bitmap reaches the caller only through the listener's
	 * callbacks.
	 */
	public void loadImage(String url, DisplayImageOptions options,
			com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
		if (imageLoader != null) {
			imageLoader.loadImage(url, options, listener);
		}
	}

	public void pause() {
		// Holds back the loader's tasks until resume() is called.
		if (imageLoader != null) {
			imageLoader.pause();
		}
	}

	public void resume() {
		if (imageLoader != null) {
			imageLoader.resume();
		}
	}

	/**
	 * Destroys the loader, then drops the singleton; the fields cleared below belong only to this
	 * old instance, since getInstance() will build a fresh manager with empty fields.
	 */
	public void destroy() {
		if (imageLoader != null) {
			imageLoader.destroy();
		}
		instance = null;

		blur120Options = null;

		coverSampledOptions = null;
		songlistOptions = null;
		defaultBlur10Options = null;
		songlistBlur10Options = null;

	}

	public void stop() {
		// Stops the loader's tasks but keeps this manager as the singleton.
		if (imageLoader != null) {
			imageLoader.stop();
		}
	}

	public void clearCaches() {
		// Empties both caches, so later requests have to download their images again.
		if (imageLoader != null) {
			imageLoader.clearMemoryCache();
			imageLoader.clearDiskCache();
		}
	}

	/**
	 * Overrides only the network fetch of the base downloader; other URI schemes still go through
	 * the base class.
	 */
	private static class OkHttpImageDownloader extends com.nostra13.universalimageloader.core.download.BaseImageDownloader {

		private OkHttpClient httpClient;

		public OkHttpImageDownloader(Context context,
				int connectTimeout, int readTimeout) {
			super(context, connectTimeout, readTimeout);
			// The write timeout reuses the connect timeout; with the constructor's arguments that
			// is 10000 ms to connect and write and 60000 ms to read.
			httpClient = new OkHttpClient.Builder()
					.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
					.readTimeout(readTimeout, TimeUnit.MILLISECONDS)
					.writeTimeout(connectTimeout, TimeUnit.MILLISECONDS)
					.retryOnConnectionFailure(true)
					.build();
		}

		@Override
		protected InputStream getStreamFromNetwork(String imageUri,
				Object extra) throws IOException {
			// A false d() on the response, or any failure other than an IOException, comes back
			// as a null stream. An IOException is passed on to the caller.
			try {
				Request.Builder builder = new Request.Builder()
						.url(imageUri);
				Map<String, String> headersMap = RequestHeaders
						.getHeaders();
				// header() replaces any earlier value under the same name, so each map key yields
				// exactly one header.
				if (headersMap != null && headersMap.size() > 0) {
					Set<String> keys = headersMap.keySet();
					for (String key : keys) {
						builder.header(key, headersMap.get(key));
					}
				}
				Request request = builder.build();
				Response response = httpClient
						.newCall(request).execute();
				// Any status outside 200 to 299 closes the response here, releasing its connection
				// before null is returned.
				if (!response.isSuccessful()) {
					response.close();
					return null;
				}
				// The stream is left open for the loader to read; closing it releases the
				// response.
				return response.body().byteStream();
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof IOException) {
					throw (IOException) e;
				}
				return null;
			}
		}
	}

	/**
	 * 兼容处理图片地址，并按需切换force路径
	 * 
	 * @param url
	 *            原始要去的地址
	 * @param needReplaceStatic
	 *            是否使用force路径
	 * @return 处理之后的图片地址
	 */
	public static String resolveImageUrl(String url, boolean needReplaceStatic) {

		// A null URL is returned as null.
		if (url != null) {
			// Each numbered music image host is moved to the CDN host with the same number.
			url = url.replaceAll("img9.music.example", "img9.imgcdn.example");
			url = url.replaceAll("img1.music.example", "img1.imgcdn.example");
			url = url.replaceAll("img2.music.example", "img2.imgcdn.example");
			url = url.replaceAll("img3.music.example", "img3.imgcdn.example");
			url = url.replaceAll("img4.music.example", "img4.imgcdn.example");
			url = url.replaceAll("img5.music.example", "img5.imgcdn.example");
			url = url.replaceAll("img6.music.example", "img6.imgcdn.example");
			url = url.replaceAll("img7.music.example", "img7.imgcdn.example");
			url = url.replaceAll("img8.music.example", "img8.imgcdn.example");
			url = url.replaceAll("img0.music.example", "img0.imgcdn.example");

			// Static-host URLs are renamed but are unaffected by the m/force switch below, which
			// only matches the CDN host.
			url = url.replaceAll("static.music.example",
					"static.musicportal.example");
		
			//是否需要强制使用图片
			if (needReplaceStatic) {
				// Example: a URL on the img3 music host with path /m/x first moves to the img3 CDN
				// host, then becomes /force/x when needReplaceStatic is true and stays /m/x when
				// it is false.
				url = url.replace("imgcdn.example/m/", "imgcdn.example/force/");
			} else {
				url = url.replace("imgcdn.example/force/", "imgcdn.example/m/");
			}
		}
		return url;
	}

	/**
	 * 圆角处理，出错时返回原图
	 * @param pixels 圆角半径
	 */
	public static Bitmap toRoundedCorners(Bitmap bitmap,int pixels) {
		try {

			// ARGB_8888 keeps an alpha channel, so the cut-off corners can be transparent.
			Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
					bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			// Only the mask's opaque alpha counts, because SRC_IN later replaces its colour with
			// the bitmap's pixels.
			final int color = 0xff424242;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap
					.getHeight());
			final RectF rectF = new RectF(rect);
			final float roundPx = pixels;

			paint.setAntiAlias(true);
			// Makes the output fully transparent, so pixels outside the rounded rectangle stay
			// see-through.
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			// SRC_IN keeps source pixels only where the rounded mask was drawn, which removes the
			// corners.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);
			return output;
		} catch (Error e) {
			return bitmap;
		}
	}
}
