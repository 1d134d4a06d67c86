/*
 * Gets drawables either from the app's own resources or from image files in a named skin folder
 * under external storage, and keeps the chosen skin name in SharedPreferences. A single shared
 * instance reads the saved name once, when it is first created. changeSkin updates the in-memory
 * name, saves it, then calls each registered listener in the order they were added. getDrawable
 * reads the in-memory name on every call, so a switch affects later lookups without recreating the
 * instance.
 */
package com.zaltatro.framework.skin;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ChangeSkin {
	// 外部存储
	public static final String ROOT_DIR = Environment
			.getExternalStorageDirectory().toString();
	// 皮肤下载存放的目录
	public static final String SKINPATH = ROOT_DIR
			+ "/Android/data/com.zaltatro.voicecommunity/skin";
	//sharedPreferences定义
	private static final String SKINFILENAME = "skin";
	private static final String SKINNAME = "skinname";
	
	private static ChangeSkin instances;//单例
	//成员变量
	private String skinName;
	private Context mContext;
	
	//监听器
	private ArrayList<OnSkinChangedListener> skinChangedListeners = new ArrayList<ChangeSkin.OnSkinChangedListener>();
	/**
	 * 构造函数，读取已保存的皮肤名
	 */
	private ChangeSkin(Context context){
		// The empty-string default means no skin, which getDrawable treats the same as null.
		skinName = getString(context, SKINNAME, "");
		mContext = context;
	}
	/**
	 * 单例模式
	 * @param context
	 * @return
	 */
	public static ChangeSkin getInstances(Context context){
		// Not synchronized; only the Context from the first call is kept, and later contexts are
		// ignored.
		if(instances == null){
			instances = new ChangeSkin(context);
		}
		return instances;
	}
	/**
	 * 返回该皮肤下的相关资源
	 * @param pngName
	 * @return
	 */
	public Drawable getDrawable(String pngName) {
		Drawable drawable = null;
		InputStream is = null;
		if (skinName == null || "".equals(skinName)) {
			//没有皮肤则采用默认皮肤
			if (mContext != null) {
				// pngName is used here as a resource name and below as a file name inside the skin
				// folder.
				int resId = mContext.getResources().getIdentifier(pngName, "drawable", mContext.getPackageName());
				drawable = mContext.getResources().getDrawable(resId);
			}
			return drawable;
		}
		// The path is SKINPATH/skinName/pngName, e.g. skin "blue" with "bg.png" reads
		// .../skin/blue/bg.png.
		try {
			//有皮肤则采用皮肤图片
			is = new FileInputStream(new File(
					SKINPATH + "/" + skinName + "/" + pngName));
			drawable = Drawable.createFromStream(is, null);
			is.close();
		} catch (IOException e) {
			//如果皮肤中找不到资源，则采用默认
			if (mContext != null) {
				// A missing skin file throws FileNotFoundException, which is an IOException, so
				// the built-in drawable of the same name is used instead.
				int resId = mContext.getResources().getIdentifier(pngName, "drawable", mContext.getPackageName());
				drawable = mContext.getResources().getDrawable(resId);
			}
			e.printStackTrace();
		} finally {
			// Covers exits that skip the earlier close; closing a FileInputStream twice has no
			// effect.
			if(is != null)
			try {
				is.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return drawable;
	}
	
	/**
	 * 换肤名字
	 * @param name
	 */
	public void changeSkin(String name) {
		skinName = name;
		// commit writes synchronously and its result is ignored, so the in-memory name changes
		// even if saving fails.
		putString(mContext, SKINNAME, name);
		//设置皮肤后调用监听器
		for(OnSkinChangedListener listener : skinChangedListeners){
			// Listeners run on the caller's thread; adding or removing a listener inside
			// onSkinChanged makes this loop throw ConcurrentModificationException.
			listener.onSkinChanged(name);
		}
	}
	
	public interface OnSkinChangedListener{
		/**
		 * 换肤回调接口
		 * @param skinName
		 */
		public void onSkinChanged(String skinName);
	}
	
	/**
	 * 设置监听器
	 * @param listener
	 */
	public void setOnSkinChangedListener(OnSkinChangedListener listener){
		// Adds rather than replaces, and ignores null. A listener added twice is called twice, and
		// stays until removed with removeOnSkinChangedListener.
		if(listener != null){
			skinChangedListeners.add(listener);
		}
	}
	
	/**
	 * 移除监听器
	 * @param listener
	 */
	public void removeOnSkinChangedListener(OnSkinChangedListener listener){
		// Removes one occurrence only, so a listener added twice needs two removals.
		skinChangedListeners.remove(listener);
	}
	
	/**
	 * SharedPreferences
	 */
	private SharedPreferences getSharedPreferences(Context context) {
        // Every read and write reopens the same "skin" preferences file through the Context given.
        return context.getSharedPreferences(SKINFILENAME,
                Context.MODE_MULTI_PROCESS);
    }

    private boolean putString(Context contet, String key, String value) {
        return getSharedPreferences(contet).edit().putString(key, value)
                .commit();
    }

    private String getString(Context context, String key, String defaults) {
        return getSharedPreferences(context).getString(key, defaults);
    }
    
}
