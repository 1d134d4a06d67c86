/*
 * Turns markup inside a TextView's text into styled, clickable text: forum-style
 * [url=…]label[/url], [img]…[/img] and [pN] expression codes, plus <a> and <img> HTML tags in the
 * two HTML variants. The result is a SpannableString carrying link spans, expression image spans
 * and placeholder image spans. Remote images are then requested through ImageLoaderManager, and
 * each TextViewImageLoadingListener puts the loaded bitmap over its placeholder range. Each parse
 * method checks and fills a per-instance cache keyed by the entity-decoded source text. onDestroy
 * nulls that cache, so it must be the last call on an instance. The static helpers (length
 * watcher, width counter, marquee) need no instance.
 */
package com.dalvotix.client.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.live.rank.DankuTextUtil;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.widget.ReplysView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import master.flame.danmaku.manager.VerticalCenterImageSpan;

public class TextViewUtil {

	/**
	 * Placeholder drawn where an image is still loading. The same object is passed to every
	 * placeholder span, and each parse resets its bounds to twice the view's text size.
	 */
	private Drawable defaultDrawable;
	/**
	 * Used by the bitmap image spans and dip conversions in the listeners, and by the song-list
	 * branch of link clicks.
	 */
	private Context context;
	/**
	 * Maps entity-decoded source text to the finished SpannableString. Image listeners later add
	 * bitmap spans to that same object, so a cache hit after a load already shows the bitmaps.
	 */
	private HashMap<String, SpannableString> cache;
	
	/**
	 * 限制输入的最大字数
	 */
	public static void addMaxLenWatch(final EditText editText,
			final int maxLen) {
		// Units are counted with calculateLength, so the limit is maxLen * 2 units. For example,
		// maxLen 10 allows 10 wide characters or 20 ASCII ones.
		editText.addTextChangedListener(new TextWatcher() {
			private int editStart;
			private int editEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The caret is read after the edit, so editStart - 1 is the last character typed.
				editStart = editText.getSelectionStart();
				editEnd = editText.getSelectionEnd();

				// Skips the loop on empty text, where the caret could be 0 and editStart - 1 would
				// be -1.
				if (!TextUtils.isEmpty(editText.getText())) {

					// Each pass removes the character before the caret (plus any selected range),
					// shows a toast and steps the caret left. Three wide characters over the limit
					// take three passes and three toasts.
					while (calculateLength(s.toString()) > maxLen * 2) {
						// 删除多余输入的字
						s.delete(editStart - 1, editEnd);
						ToastUtils.show(editText.getContext(), "最多输入" + maxLen + "个字哦~");
						editStart--;
						editEnd--;
					}
				}
				// The caret is left where the edit put it; deleting the extra characters moves it
				// back with them.
			}
		});
	}

	/**
	 * 统计字数(一个汉字等于2个单位长度，一个英文字符为1个单位长度)
	 */
	public static int calculateLength(String s) {
		// Counts UTF-16 code units. Any unit at or above 0x80 also meets the last condition and
		// counts 2, and every other unit counts 1. For example, "ab中" gives 1 + 1 + 2 = 4, a
		// surrogate pair gives 4, and an empty string gives 0.
		char[] c = s.toCharArray();
		int len = 0;
		for (int i = 0; i < c.length; i++) {
			// 中日韩文字,全角符号
			if ((c[i] <= 0xFe4f && c[i] >= 0x2E80)
					|| (c[i] <= 0xaa40 && c[i] >= 0xa13f) || c[i] >= 0x0080) { // 其他
				len += 2;
			} else {
				len++;
			}
		}
		return len;
	}

	/**
	 * Loads the default placeholder from resources, so context must be non-null.
	 */
	public TextViewUtil(Context context) {
		this.defaultDrawable = context.getResources().getDrawable(R.drawable.load_default_iamge);
		this.context = context;
		cache = new HashMap<String, SpannableString>();
	}

	public void setDefaultDrawable(Drawable defaultDrawable) {
		this.defaultDrawable = defaultDrawable;
	}

	/**
	 * Same as the three-argument form with link tapping enabled.
	 */
	public void parseImageAndUrl(final TextView tv,
			ImageClickListener imageClickListener) {
		parseImageAndUrl(tv, imageClickListener, true);
	}

	public void parseImageAndUrl(final TextView tv,
			ImageClickListener imageClickListener, boolean setUrl) {
		// LinkMovementMethod is what makes ClickableSpans react to taps. A ReplysView is left with
		// its own movement method.
		if (setUrl) {
			if(tv instanceof ReplysView){
				
			}else{
				tv.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
		// Only these four entities are decoded. The decoded string is both the cache key and the
		// text that is parsed.
		String text = tv.getText().toString().replace("&quot;", "\"")
				.replace("&lt;", "<").replace("&gt;", ">")
				.replace("&#39;", "'");

		// A hit sets the cached spannable directly, with no reparsing and no new image requests.
		if (cache.containsKey(text)) {
			KGLog.d("info", "包含");
			tv.setText(cache.get(text));
		} else {
			if ((text != null) && (text != "")) {
				SpannableString ss = SpannableString.valueOf(text);

				// Non-greedy, so each [url=…]…[/url] pair is matched separately rather than
				// spanning from the first opening tag to the last closing tag.
				String regEx = "\\[url=.+?\\].+?\\[/url\\]";
				Pattern pa = Pattern.compile(regEx);
				Matcher matcher = pa.matcher(text);
				HashMap<String,String> map = new HashMap<String,String>();
				String meg1 = text;
				while (matcher.find()) {
					String temp = matcher.group();
					
					StringBuffer sb0 = new StringBuffer(temp);
					int i = sb0.indexOf("]");
					String result = sb0.delete(0, i + 1).delete(sb0.lastIndexOf("["), sb0.length()).toString();
					
					StringBuffer sb = new StringBuffer(temp);
					i = sb.indexOf("]");
					String link = sb.delete(i, sb.length()).delete(0,5).toString();
					// Keyed by label, so two tags with the same label keep only the later link.
					map.put(result, link);
					// Every occurrence of the whole tag is replaced by its label, so later offsets
					// refer to meg1, not text.
					meg1 = meg1.replace(temp, result);
					
					KGLog.d("info", "替换后的字符串" + meg1);
				}
				//添加链接
				SpannableString ss2 = SpannableString.valueOf(meg1);
				for (String key : map.keySet()) {
					// Escapes regex metacharacters so the label is matched literally. Every
					// occurrence of the label in meg1 is linked, including ones that were never
					// inside a tag.
					String s = key.replace("\\", "\\\\")
							.replace("$", "\\$").replace("(", "\\(")
							.replace(")", "\\)").replace("*", "\\*")
							.replace("+", "\\+").replace(".", "\\.")
							.replace("[", "\\[").replace("]",
									"\\]").replace("?", "\\?")
							.replace("^", "\\^").replace("{",
									"\\{").replace("}", "\\}")
							.replace("|", "\\|");
					
					KGLog.d("info", s);
					Matcher m = Pattern.compile(s).matcher(meg1);
					while(m.find()){
						String url = map.get(key);
						// Only http, ftp or https addresses with a dotted host get a span.
						// Anything else is logged and stays plain text.
						if(url.matches("(http|ftp|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?")){
							int startIndex = m.start();
							int endIndex = m.end();
							// All four recognisers are evaluated on each tap. The first non-empty
							// result wins, in the order song, song list, user, partner. Anything
							// else opens FarmTopicActivity with a Topic built from the URL.
							ss2.setSpan(new URLSpan(map.get(key)) {
								@Override
								public void onClick(View widget) {
									Song song = KGLinkify.getMusicDetailUrl(getURL());
									int userid = KGLinkify.getUserDetailUrl(getURL());
									String dlid = KGLinkify.getSonglistUrl(getURL());
									int partnerUserid = KGLinkify.getSupportUserUrl(getURL());
									if (song != null) {
										ActivityUtils.toMusicCommentActivity(widget.getContext(), song);
									}else if(dlid !=null && !TextUtils.isEmpty(dlid)){
										// This branch starts the screen from the instance's
										// context, not from the tapped widget's context.
										ToolUtils.toSongListDetail(context,new DJSongList(dlid));
									}else if(userid != -1){
										ToolUtils.toUserPage(widget.getContext(), userid);
									}else if(partnerUserid != -1){
										ActivityUtils.toVisitorActivity(widget.getContext(), partnerUserid, null, 2);
									}else{
										Intent intent0 = new Intent();
										intent0.setClass(widget.getContext(), FarmTopicActivity.class);
										intent0.putExtra("com.client.sing.web.to.action", "com.client.sing.web.to.app");
										Topic topic = new Topic("-1","",getURL(),getURL(),-1,"-1");
										topic.setImgUrl("https://static.example/images/app.png");
										topic.setShareImageUrl("https://static.example/images/app.png");
										intent0.putExtra("topic", topic);
										widget.getContext().startActivity(intent0);
									}
								}
							}, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}else{
							KGLog.d("info", "无效网址");
						}
					}
				}
				 
				// 处理表情
				String reg = "\\[p\\d+?\\]";
				pa = Pattern.compile(reg);
				matcher = pa.matcher(meg1);
				while (matcher.find()) {
					String k = matcher.group(0);
					int start = matcher.start();
					int end = matcher.end();
					// Limits codes to at most four digits, because length = 3 + digits < 8. For
					// example, [p12] (length 5) is kept and [p12345] (length 8) is skipped. A null
					// span from getExpressionSpan leaves the code as text.
					if (end - start < 8) {
						ImageSpan ims = DankuTextUtil.getExpressionSpan(tv.getContext(),tv.getLineHeight(), k);
						if (ims != null) {
							ss2.setSpan(ims, start, end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
				}

				// 处理图片
				defaultDrawable.setBounds(0, 0, (int)tv.getTextSize() * 2,
						(int)tv.getTextSize() * 2);

				HashMap<String,String> imgs = new HashMap<String,String>();
				// Adds placeholder spans for [img] tags and collects their URLs. The URLs are map
				// keys, so each distinct URL is requested once.
				matcherImg(meg1, ss2,imgs);
				for (String key_1 : imgs.values()) {
					// These listeners carry no Section and no width. On load, the width defaults
					// to 200 dp and the bitmap is placed by locating the URL in the text.
					ImageLoaderManager.getInstance().getImageLoader()
					.loadImage(key_1,
							new TextViewImageLoadingListener(tv, ss2,
									imageClickListener));
				}
				
				// 添加可能存在的链接
				KGLinkify.addLinks(ss2, Linkify.WEB_URLS);
				tv.setText(ss2);
				// Caching after setText stores the same object the view shows, so later bitmap
				// spans reach both.
				cache.put(text, ss2);

			}
		}

	}

	/**
	 * The regex runs over the spannable's own text, so the offsets from each match are valid span
	 * ranges for it.
	 */
	private void matcherImg(String str, SpannableString ss, HashMap<String, String> imgs) {
		/** ss 本身带有字符串，str为原有带img标签的字符串 */
		String reg = "\\[img\\].+?\\[/img\\]";
		Pattern pa = Pattern.compile(reg);
		Matcher matcher = pa.matcher(ss);
		 while(matcher.find()){
			 // The placeholder covers the whole tag, brackets included, so the raw markup is not
			 // visible.
			 ss.setSpan(new VerticalCenterImageSpan(defaultDrawable), matcher.start(),
						matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			 StringBuffer sb = new StringBuffer(matcher.group());
			 String temp = sb.delete(0, 5).delete(sb.length()-6, sb.length()).toString();
			 imgs.put(temp, temp);
		 }
	}

	/**
	 * HTML variant: it keeps only <a> and <img> tags, adds [url] links, expression codes and both
	 * image syntaxes, and sizes section images from maxWidth.
	 */
	public void parseImageAndUrl2(final TextView tv,
			ImageClickListener imageClickListener, boolean setUrl,
			int maxWidth) {
		KGLog.d("mmmmmm", "maxWidth:"+maxWidth);
		if (setUrl) {
			if(tv instanceof ReplysView){
				
			}else{
				tv.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
		String text = tv.getText().toString().replace("&quot;", "\"")
				.replace("&lt;", "<").replace("&gt;", ">")
				.replace("&#39;", "'").replace("&nbsp;", " ");

		if (cache.containsKey(text)) {
			KGLog.d("mmmmmm", "包含");
			tv.setText(cache.get(text));
		} else {
			if ((text != null) && (text != "")) {
				// Matches every tag. Those that look like <img> or <a> are kept and all others are
				// deleted wherever they occur.
				String regs = "<.+?>|</.+?>|<.+?/>";
				Pattern pass = Pattern.compile(regs);
				Matcher ms = pass.matcher(text);
				String str_1 = text;
				while(ms.find()){
					String ty = ms.group();
					if(ty.matches("<img.+?>|</img>|<img.+?/>|<a.+?>|</a>")){
						continue;
					}else{
						str_1 = str_1.replace(ty, "");
					}
				}
				// Runs of CR, LF and tab become one newline. For example, "a\t\tb" becomes "a\nb"
				// and "a\r\n\r\nb" becomes "a\nb".
				str_1 = str_1.replaceAll("[\r\n\t]+", "\n").replaceAll("\n+", "\n");
				
				String regEx = "<a.+?>.+?</a>";
				Pattern pa = Pattern.compile(regEx);
				
				Matcher matcher = pa.matcher(str_1);
				HashMap<String,String> map = new HashMap<String,String>();
				while (matcher.find()) {
					String temp = matcher.group();
					String mmmmmm = temp.replaceAll("<a.+?>", "").replaceAll("</a>", "");
					// Accepts single or double quotes around the href.
					Pattern p = Pattern.compile("href=['\"]([^\"^']*)['\"]");
			        Matcher m = p.matcher(temp);
			        String url = "";
			        if(m.find()){
			        	String sssss = m.group();
			        	StringBuilder sb = new StringBuilder(sssss);
			        	sb.deleteCharAt(sssss.length()-1).delete(0, 6);
			        	url = sb.toString();
			        }
			        // An anchor without a usable href stays in str_1 as markup. The later tag
			        // stripping removes its tags and leaves the label unlinked.
			        if(TextUtils.isEmpty(url)){
			        	continue;
			        }
					map.put(mmmmmm, url);
					// The anchor is replaced by its label, so the label can be found and linked
					// after stripping.
					str_1 = str_1.replace(temp, mmmmmm);
					
					KGLog.d("mmmmmm", "替换后的字符串" + str_1);
				}
				//添加链接
				HashMap<String,String> mapxxxxx = new HashMap<String,String>();
				// [url] tags are found in the original text but replaced inside str_1, and their
				// label-to-link pairs go into mapxxxxx.
				String strxxxxx = getUrlStringHashMap(text, str_1,mapxxxxx);
				String regsxxxxx = "<(?!/?img)[^>]+>";
				// All remaining tags except img are stripped here. Every later span offset must index
				// strxxxxx1, the string ssxxxxx is built from.
				String strxxxxx1 = Pattern.compile(regsxxxxx, Pattern.CASE_INSENSITIVE).matcher(strxxxxx).replaceAll("");
				SpannableString ssxxxxx = addMyTagSpan(tv, imageClickListener, text, strxxxxx1, SpannableString.valueOf(strxxxxx1),mapxxxxx);
				for (String key : map.keySet()) {
					String s = key.replace("\\", "\\\\")
							.replace("$", "\\$").replace("(", "\\(")
							.replace(")", "\\)").replace("*", "\\*")
							.replace("+", "\\+").replace(".", "\\.")
							.replace("[", "\\[").replace("]",
									"\\]").replace("?", "\\?")
							.replace("^", "\\^").replace("{",
									"\\{").replace("}", "\\}")
							.replace("|", "\\|");
					// Anchor labels are matched in the stripped string, whose offsets are the ones
					// ssxxxxx uses.
					Matcher m = Pattern.compile(s).matcher(strxxxxx1);
					while(m.find()){
						String url = map.get(key);
						if(url.matches("(http|ftp|https):\\/\\/[\\w\\-]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?")){
							int startIndex = m.start();
							int endIndex = m.end();
							ssxxxxx.setSpan(new URLSpan(map.get(key)) {
								@Override
								public void onClick(View widget) {
									Song song = KGLinkify.getMusicDetailUrl(getURL());
									int userid = KGLinkify.getUserDetailUrl(getURL());
									String dlid = KGLinkify.getSonglistUrl(getURL());
									int partnerUserid = KGLinkify.getSupportUserUrl(getURL());
									if (song != null) {
										ActivityUtils.toMusicCommentActivity(widget.getContext(), song);
									}else if(dlid !=null && !TextUtils.isEmpty(dlid)){
										ToolUtils.toSongListDetail(context,new DJSongList(dlid));
									}else if(userid != -1){
										ToolUtils.toUserPage(widget.getContext(), userid);
									}else if(partnerUserid != -1){
										ActivityUtils.toVisitorActivity(widget.getContext(), partnerUserid, null, 2);
									}else{
										Intent intent0 = new Intent();
										intent0.setClass(widget.getContext(), FarmTopicActivity.class);
										intent0.putExtra("com.client.sing.web.to.action", "com.client.sing.web.to.app");
										Topic topic = new Topic("-1","",getURL(),getURL(),-1,"-1");
										topic.setImgUrl("https://static.example/images/app.png");
										topic.setShareImageUrl("https://static.example/images/app.png");
										intent0.putExtra("topic", topic);
										widget.getContext().startActivity(intent0);
									}
								}
							}, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}else{
							KGLog.d("mmmmmm", "无效网址");
						}
					}
				}
				// 处理表情
				String reg = "\\[p\\d+?\\]";
				pa = Pattern.compile(reg);
				matcher = pa.matcher(strxxxxx1);
				while (matcher.find()) {
					String k = matcher.group(0);
					int start = matcher.start();
					int end = matcher.end();
					if (end - start < 8) {
						ImageSpan ims = DankuTextUtil.getExpressionSpan(tv.getContext(),tv.getLineHeight(), k);
						if (ims != null) {
							ssxxxxx.setSpan(ims, start, end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
				}
				// 处理图片
				defaultDrawable.setBounds(0, 0, (int)tv.getTextSize() * 2,
						(int)tv.getTextSize() * 2);
				// <img> tags survive the stripping, so each one is replaced in place by a
				// placeholder spanning the whole tag.
				String regss = "<img.+?>.+?</img>|<img.+?/>";
				Pattern pass2 = Pattern.compile(regss);
				Matcher mss = pass2.matcher(strxxxxx1);
				HashMap<String,Section> protocol = new HashMap<String,Section>();
				while (mss.find()) {
					int pirt = mss.start();
					int end = mss.end();
					ssxxxxx.setSpan(new VerticalCenterImageSpan(defaultDrawable), pirt, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					// Only double-quoted src values are recognised. Tags without one keep the
					// placeholder but get no request.
					Pattern p = Pattern.compile("src=\"([^\"]*)\"");
			        Matcher m = p.matcher(mss.group());
			        String url = "";
			        if(m.find()){
			        	String sssss = m.group();
			        	StringBuilder sb = new StringBuilder(sssss);
			        	sb.deleteCharAt(sssss.length()-1).delete(0, 5);
			        	url = sb.toString();
			        }
			        if(TextUtils.isEmpty(url)){
			        	continue;
			        }
					// Keyed by URL. If the same image appears twice, only the last position is
					// kept, and only it receives the loaded bitmap.
					protocol.put(url, new Section(pirt, end));
				}
				for (String urlkey : protocol.keySet()) {//服务器图片spannable
					KGLog.d("mmmmmm","下载图片"+urlkey);
					TextViewImageLoadingListener mTextViewImageLoadingListener = new TextViewImageLoadingListener(
							tv, protocol.get(urlkey), ssxxxxx, imageClickListener,maxWidth);
					ImageLoaderManager.getInstance().getImageLoader().loadImage(urlkey, mTextViewImageLoadingListener);
				}
				HashMap<String,String> imgs = new HashMap<String,String>();
				// [img] tags are also honoured in this variant. Their matches come from ssxxxxx's
				// own text.
				matcherImg(str_1, ssxxxxx, imgs);
				for (String key_1 : imgs.values()) {
					ImageLoaderManager.getInstance().getImageLoader()
					.loadImage(key_1,
							new TextViewImageLoadingListener(tv, ssxxxxx,
									imageClickListener,maxWidth));
				}
				 
				
				// 添加可能存在的链接
				KGLinkify.addLinks(ssxxxxx, Linkify.WEB_URLS);
				
				
				tv.setText(ssxxxxx);
				cache.put(text, ssxxxxx);
				
			}
		}

	}

	/**
	 * Puts link spans on ss for each label in map, matching labels literally in str_1. Offsets are
	 * valid only because ss was built from str_1. The same ss object is returned.
	 */
	private SpannableString addMyTagSpan(final TextView tv, ImageClickListener imageClickListener,
			String text, String str_1, SpannableString ss,
			HashMap<String, String> map) {
		for (String key : map.keySet()) {
			String s = key.replace("\\", "\\\\")
					.replace("$", "\\$").replace("(", "\\(")
					.replace(")", "\\)").replace("*", "\\*")
					.replace("+", "\\+").replace(".", "\\.")
					.replace("[", "\\[").replace("]",
							"\\]").replace("?", "\\?")
					.replace("^", "\\^").replace("{",
							"\\{").replace("}", "\\}")
					.replace("|", "\\|");
			
			KGLog.d("info", s);
			Matcher m = Pattern.compile(s).matcher(str_1);
			while (m.find()) {
				String url = map.get(key);
				if (url.matches("(http|ftp|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?")) {
					int startIndex = m.start();
					int endIndex = m.end();
					ss.setSpan(new URLSpan(map.get(key)) {
						@Override
						public void onClick(View widget) {
							Song song = KGLinkify.getMusicDetailUrl(getURL());
							int userid = KGLinkify.getUserDetailUrl(getURL());
							String dlid = KGLinkify.getSonglistUrl(getURL());
							int partnerUserid = KGLinkify.getSupportUserUrl(getURL());
							if (song != null) {
								ActivityUtils.toMusicCommentActivity(widget.getContext(), song);
							}else if(dlid !=null && !TextUtils.isEmpty(dlid)){
								ToolUtils.toSongListDetail(context,new DJSongList(dlid));
							}else if(userid != -1){
								ToolUtils.toUserPage(widget.getContext(), userid);
							}else if(partnerUserid != -1){
								ActivityUtils.toVisitorActivity(widget.getContext(), partnerUserid, null, 2);
							}else{
								Intent intent0 = new Intent();
								intent0.setClass(widget.getContext(), FarmTopicActivity.class);
								intent0.putExtra("com.client.sing.web.to.action", "com.client.sing.web.to.app");
								Topic topic = new Topic("-1","",getURL(),getURL(),-1,"-1");
								topic.setImgUrl("https://static.example/images/app.png");
								topic.setShareImageUrl("https://static.example/images/app.png");
								intent0.putExtra("topic", topic);
								widget.getContext().startActivity(intent0);
							}
						}
					}, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}else{
					KGLog.d("info", "无效网址");
				}
			}
		}
		return ss;
	}

	/**
	 * Extracts [url] labels and links from text exactly as parseImageAndUrl does, and replaces
	 * each tag in str_1. A map entry is added even when that tag no longer occurs in str_1.
	 */
	private String getUrlStringHashMap(String text, String str_1, HashMap<String, String> mapxxxxx) {
		String regEx = "\\[url=.+?\\].+?\\[/url\\]";
		Pattern pa = Pattern.compile(regEx);
		Matcher matcher = pa.matcher(text);
		while (matcher.find()) {
			String temp = matcher.group();
			StringBuffer sb0 = new StringBuffer(temp);
			int i = sb0.indexOf("]");
			String result = sb0.delete(0, i + 1).delete(sb0.lastIndexOf("["), sb0.length()).toString();
			StringBuffer sb = new StringBuffer(temp);
			i = sb.indexOf("]");
			String link = sb.delete(i, sb.length()).delete(0,5).toString();
			mapxxxxx.put(result, link);
			str_1 = str_1.replace(temp, result);
			KGLog.d("info", "替换后的字符串" + str_1);
		}
		return str_1;
	}

	/**
	 * HTML variant without [url] or [img] handling and without extra web-link detection. Every
	 * anchor becomes the fixed label "查看链接" and its URL is kept in a list by order of appearance.
	 */
	public void parseImageAndUrl3(final TextView tv,
			ImageClickListener imageClickListener, boolean setUrl,
			int maxWidth) {
		KGLog.d("mmmmmm", "maxWidth:"+maxWidth);
		if (setUrl) {
			tv.setMovementMethod(LinkMovementMethod.getInstance());
		}
		String text = tv.getText().toString().replace("&quot;", "\"")
				.replace("&lt;", "<").replace("&gt;", ">")
				.replace("&#39;", "'").replace("&nbsp;", " ");

		if (cache.containsKey(text)) {
			KGLog.d("mmmmmm", "包含");
			tv.setText(cache.get(text));
		} else {
			if ((text != null) && (text != "")) {
				String regs = "<.+?>|</.+?>|<.+?/>";
				Pattern pass = Pattern.compile(regs);
				Matcher ms = pass.matcher(text);
				String str_1 = text;
				while(ms.find()){
					String ty = ms.group();
					if(ty.matches("<img.+?>|</img>|<img.+?/>|<a.+?>|</a>")){
						continue;
					}else{
						str_1 = str_1.replace(ty, "");
					}
				}
				// Unlike the second variant, leading and trailing whitespace is trimmed here.
				str_1 = str_1.replaceAll("[\r\n\t]+", "\n").replaceAll("\n+", "\n").trim();
				
				SpannableString ss = SpannableString.valueOf(str_1);
				
				
				String regEx = "<a.+?>.+?</a>";
				Pattern pa = Pattern.compile(regEx);
				
				// The matcher reads the str_1 of this moment, so reassigning str_1 inside the loop
				// does not disturb it.
				Matcher matcher = pa.matcher(str_1);
				ArrayList<String> map = new ArrayList<String>();
				while (matcher.find()) {
					String temp = matcher.group();
					String mmmmmm = temp.replaceAll("<a.+?>", "").replaceAll("</a>", "");
					Pattern p = Pattern.compile("href=\"([^\"]*)\"");
			        Matcher m = p.matcher(temp);
			        String url = "";
			        if(m.find()){
			        	String sssss = m.group();
			        	StringBuilder sb = new StringBuilder(sssss);
			        	sb.deleteCharAt(sssss.length()-1).delete(0, 6);
			        	url = sb.toString();
			        }
			        if(TextUtils.isEmpty(url)){
			        	continue;
			        }
					map.add(url);
					// Replaces every identical copy of this anchor. A repeated anchor is still
					// found again by the matcher and adds its URL again, so labels and list
					// entries stay equal in number.
					str_1 = str_1.replace(temp, "查看链接");
					
					KGLog.d("mmmmmm", "替换后的字符串" + str_1);
				}
				//添加链接
				ss = SpannableString.valueOf(str_1);
				String regEx0 = "查看链接";
				Pattern pa2 = Pattern.compile(regEx0);
				Matcher matcher2 = pa2.matcher(str_1);
				int ix = 0;
				// Pairs the nth "查看链接" with the nth URL and stops when either runs out. That
				// literal already present in the text before an anchor would take that anchor's
				// URL.
				while (matcher2.find() && ix < map.size()) {
					String url = map.get(ix);
					if(url.matches("(http|ftp|https):\\/\\/[\\w\\-]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?")){
						int startIndex = matcher2.start();
						int endIndex = matcher2.end();
						ss.setSpan(new URLSpan(map.get(ix)) {
							@Override
							public void onClick(View widget) {
								Song song = KGLinkify.getMusicDetailUrl(getURL());
								int userid = KGLinkify.getUserDetailUrl(getURL());
								String dlid = KGLinkify.getSonglistUrl(getURL());
								int partnerUserid = KGLinkify.getSupportUserUrl(getURL());
								if (song != null) {
									ActivityUtils.toMusicCommentActivity(widget.getContext(), song);
								}else if(dlid !=null && !TextUtils.isEmpty(dlid)){
									ToolUtils.toSongListDetail(context,new DJSongList(dlid));
								}else if(userid != -1){
									ToolUtils.toUserPage(widget.getContext(), userid);
								}else if(partnerUserid != -1){
									ActivityUtils.toVisitorActivity(widget.getContext(), partnerUserid, null, 2);
								}else{
									Intent intent0 = new Intent();
									intent0.setClass(widget.getContext(), FarmTopicActivity.class);
									intent0.putExtra("com.client.sing.web.to.action", "com.client.sing.web.to.app");
									Topic topic = new Topic("-1","",getURL(),getURL(),-1,"-1");
									topic.setImgUrl("https://static.example/images/app.png");
									topic.setShareImageUrl("https://static.example/images/app.png");
									intent0.putExtra("topic", topic);
									widget.getContext().startActivity(intent0);
								}
							}
						}, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}else{
						KGLog.d("mmmmmm", "无效网址");
					}
					// Advances even for a rejected URL, so later labels stay paired with their own
					// URLs.
					ix++;
				}
				 
				// 处理表情
				String reg = "\\[p\\d+?\\]";
				pa = Pattern.compile(reg);
				matcher = pa.matcher(str_1);
				while (matcher.find()) {
					String k = matcher.group(0);
					int start = matcher.start();
					int end = matcher.end();
					if (end - start < 8) {
						ImageSpan ims = DankuTextUtil.getExpressionSpan(tv.getContext(),tv.getLineHeight(), k);
						if (ims != null) {
							ss.setSpan(ims, start, end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
				}
				// 处理图片
				defaultDrawable.setBounds(0, 0, (int)tv.getTextSize() * 2,
						(int)tv.getTextSize() * 2);
				String regss = "<img.+?>.+?</img>|<img.+?/>";
				Pattern pass2 = Pattern.compile(regss);
				// <img> tags were kept by the stripping, so their offsets in str_1 match ss.
				Matcher mss = pass2.matcher(str_1);
				HashMap<String,Section> protocol = new HashMap<String,Section>();
				while (mss.find()) {
					int startIndex = mss.start();
					int endIndex = mss.end();
					ss.setSpan(new VerticalCenterImageSpan(defaultDrawable), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					Pattern p = Pattern.compile("src=\"([^\"]*)\"");
			        Matcher m = p.matcher(mss.group());
			        String url = "";
			        if(m.find()){
			        	String sssss = m.group();
			        	StringBuilder sb = new StringBuilder(sssss);
			        	sb.deleteCharAt(sssss.length()-1).delete(0, 5);
			        	url = sb.toString();
			        }
			        if(TextUtils.isEmpty(url)){
			        	continue;
			        }
					protocol.put(url, new Section(startIndex, endIndex));
				}
				for (String urlkey : protocol.keySet()) {//服务器图片spannable
					KGLog.d("mmmmmm","下载图片"+urlkey);
					TextViewImageLoadingListener mTextViewImageLoadingListener = new TextViewImageLoadingListener(
							tv, protocol.get(urlkey), ss, imageClickListener,maxWidth);
					ImageLoaderManager.getInstance().getImageLoader().loadImage(urlkey, mTextViewImageLoadingListener);
				}
				
				tv.setText(ss);
				cache.put(text, ss);
				
			}
		}

	}

	/**
	 * Captures the view and the spannable at request time. The two- and three-argument
	 * constructors leave section null, and the three-argument one also leaves maxWidth at 0.
	 */
	class TextViewImageLoadingListener implements ImageLoadingListener {

		private TextView tv;
		private Section section;
		private SpannableString res;
		private ImageClickListener imageClickListener;
		private int maxWidth;

		public TextViewImageLoadingListener(TextView tv, SpannableString res,
				ImageClickListener imageClickListener) {
			this.tv = tv;
			this.res = res;
			this.imageClickListener = imageClickListener;
		}

		
		public TextViewImageLoadingListener(TextView tv, SpannableString res,
				ImageClickListener imageClickListener, int maxWidth) {
			this.tv = tv;
			this.res = res;
			this.imageClickListener = imageClickListener;
			this.maxWidth = maxWidth;
		}

		
		public TextViewImageLoadingListener(TextView tv, Section sectiom, SpannableString res,
				final ImageClickListener imageClickListener, int maxWidth) {
			this.tv = tv;
			this.section = sectiom;
			this.res = res;
			this.imageClickListener = imageClickListener;
			this.maxWidth = maxWidth;
		}

		
		/**
		 * Shrinks bitmaps larger than 100 dp on either side to a 100 dp box. It then sets an image
		 * span and a click span at the section range once per match of url in the text.
		 */
		private SpannableString replaceBitmap(SpannableString ss, Bitmap b,
				String url) {
			String text = ss.toString();
			if ((text == null) || (text == ""))
				return ss;
			int maxSize = DisplayUtil.dip2px(MyApplication.getContext(),
					100.0F);
			if ((b.getWidth() > maxSize) || (b.getHeight() > maxSize)) {
				b = ToolUtils.zoomBitmap(b, maxSize, maxSize);
			}
			Matcher m = Pattern.compile(url).matcher(text);
			while (m.find()) {				
				ss.setSpan(new VerticalCenterImageSpan(context, b),
						section.start, section.end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ImageClick(url, this.imageClickListener),
						section.start, section.end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
			}
			return ss;
		}

		
		/**
		 * Scaling depends on section. With a Section, the bitmap is zoomed to maxWidth × (maxWidth
		 * * 340 / 800). Without one, it is scaled 1.5×, so 40 × 40 becomes 60 × 60.
		 */
		private SpannableString replaceBitmap(SpannableString ss, Bitmap b,
				String url, int maxWidth) {
			String text = ss.toString();
			if ((text == null) || (text == ""))
				return ss;
			if(section != null){
				b = ToolUtils.zoomBitmap(b, maxWidth, maxWidth*340/800);
			}else{
				if (maxWidth <= 0) {
					DisplayUtil.dip2px(MyApplication.getContext(),100.0F);
				}
				Matrix matrix = new Matrix();
				matrix.postScale(1.5f, 1.5f);
				b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),matrix, true);
			}
			// 地址按字面匹配，避免其中的 ? ( [ 等被当作正则
			Matcher m = Pattern.compile(Pattern.quote(url)).matcher(text);
			while (m.find()) {
				// Without a usable section, the range is widened by five before and six after the
				// URL, covering the [img] and [/img] wrappers. For example, "[img]u[/img]" with u
				// at 5–6 gives span 0–12.
				if(section == null || section.getEnd() == 0){
					ss.setSpan(new VerticalCenterImageSpan(context, b),
							m.start() - 5, m.end() + 6,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new ImageClick(url, imageClickListener),
							m.start() - 5, m.end() + 6,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}else{
					// Every occurrence of the URL puts its spans on the same recorded section.
					ss.setSpan(new VerticalCenterImageSpan(context, b),
							section.getStart(), section.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new ImageClick(url, imageClickListener),
							section.getStart(), section.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				
			}
			return ss;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			KGLog.d("mmmmmm", "onLoadingStarted:"+imageUri);
		}

		@Override
		public void onLoadingFailed(String imageUri,
				View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
			KGLog.d("mmmmmm", "onLoadingFailed:"+imageUri);
		}

		@Override
		public void onLoadingComplete(String imageUri,
				View view, Bitmap loadedImage) {
			KGLog.d("mmmmmm", "onLoadingComplete:"+imageUri);
			// A width of 0 means none was given, so 200 dp is used.
			if(maxWidth == 0){
				maxWidth = DisplayUtil.dip2px(context, 200);
			}
			// The SpannableString captured at request time is set only while tv still shows its
			// text.
			SpannableString ss = replaceBitmap(this.res, loadedImage, imageUri, maxWidth);
			// Even when the view now shows other text, the bitmap spans remain on the cached
			// spannable.
			if (TextUtils.equals(this.tv.getText().toString(), ss.toString())) {
				this.tv.setText(ss);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri,
				View view) {
			KGLog.d("mmmmmm", "onLoadingCancelled:"+imageUri);
		}
	}

	/**
	 * Half-open character range of an <img> tag in the spannable. An end of 0 makes replaceBitmap
	 * fall back to locating the URL in the text.
	 */
	class Section{
		private int start;
		private int end;
		
		public Section(){}
		
		public Section(int start, int end) {
			this.start = start;
			this.end = end;
		}

		public int getStart() {
			return start;
		}

		public void setStart(int start) {
			this.start = start;
		}

		public int getEnd() {
			return end;
		}

		public void setEnd(int end) {
			this.end = end;
		}
		
	}
	/**
	 * Placed over a loaded image so a tap reports its URL. A null listener makes taps do nothing.
	 * Taps only arrive when the view has a link movement method.
	 */
	class ImageClick extends ClickableSpan {
		private String url;
		private ImageClickListener imageClickListener;

		public ImageClick(String url, ImageClickListener imageClickListener) {
			this.url = url;
			this.imageClickListener = imageClickListener;
		}

		@Override
		public void onClick(View widget) {
			if (this.imageClickListener != null) {
				this.imageClickListener.onClick(url);
			}
		}
	}

	/**
	 * Marquee scrolling only runs while the view is selected and single-line. A repeat limit of -1
	 * makes it repeat indefinitely.
	 */
	public static void titleMarquee(TextView mText) {
		mText.setSelected(true);
		mText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		mText.setSingleLine();
		mText.setMarqueeRepeatLimit(-1);
	}

	/**
	 * Frees the cached spannables. The parse methods read cache first, so none may be called
	 * afterwards.
	 */
	public void onDestroy() {
		if(cache!=null){
			cache.clear();
			cache = null;
		}
	}

	/**
	 * Receives the URL of a tapped loaded image.
	 */
	public static abstract interface ImageClickListener {
		public abstract void onClick(String url);
	}

}
