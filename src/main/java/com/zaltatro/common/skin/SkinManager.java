/*
 * A process-wide skin controller. It copies a bundled night-mode skin package from assets into
 * private storage, loads skin packages through PluginManager, and points one shared
 * SkinResourceWrapper at the loaded resources and package name. init must run first, because it
 * sets the context and the wrapper that the other methods use; it then restores the saved skin
 * path or resets to the app's own resources. Each load or reset walks the weakly keyed
 * view-to-attribute map, reapplies every attribute through the updater that SkinRegistry returns,
 * and then calls each listener.
 */
package com.zaltatro.common.skin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.common.skin.resource.SkinResourceWrapper;
import com.zaltatro.common.skin.listener.SkinUpdateListener;
import com.zaltatro.common.skin.compat.IoUtils;
import com.zaltatro.common.skin.base.SkinResourceProvider;
import com.zaltatro.common.skin.base.SkinViewUpdater;
import com.zaltatro.common.skin.plugin.PluginManager;
import com.zaltatro.common.skin.attr.SkinAttr;
import com.zaltatro.common.skin.prefs.SkinPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class SkinManager implements SkinResourceProvider {

    private static SkinManager instance;
    private Context context;
    private SkinResourceWrapper resourceWrapper;
    /**
     * Weak keys let a view drop out of this map once nothing else references it, so entries need
     * no manual removal.
     */
    private WeakHashMap<View, HashMap<String, SkinAttr>> viewAttrs = new WeakHashMap<View, HashMap<String, SkinAttr>>();
    /**
     * Set only after a skin package loads successfully.
     */
    private String skinPath;
    /**
     * Created lazily by addListener and null until then; both removeListener and notifySkinChanged
     * check for null.
     */
    private List<SkinUpdateListener> listeners;

    public static SkinManager getInstance() {
        if (instance == null) {
            instance = new SkinManager();
        }
        return instance;
    }

    public void init(final Context appContext) {
        // The application context is stored instead of the one passed in, so the singleton does
        // not keep an activity alive.
        context = appContext.getApplicationContext();
        // Starts with no skin resources and no package name, which is the same state resetSkin
        // returns to.
        resourceWrapper = new SkinResourceWrapper(context, null, null);

        SkinPrefs.cachedColor = SkinPrefs.getSkinColor(context);
        SkinPrefs.nightMode = SkinPrefs.isSkinNight(context);

        // Makes sure the bundled skin file exists without applying it, then applies the saved path
        // or resets.
        loadSavedSkin();
    }

    /**
     * Clears the saved path before notifying, so views and listeners reapply against a wrapper
     * that has no skin resources; afterwards the stored path is set to an empty string.
     */
    public void resetSkin() {
        SkinPrefs.setCustomSkinPath(context, null);
        resourceWrapper.setResources(null, null);
        notifySkinChanged();
        SkinPrefs.setCustomSkinPath(context, "");
    }

    public void refreshSkin() {
        // Copies the bundled skin if it is missing, then loads it, which replaces whatever skin is
        // active.
        copyDefaultSkin(true);
    }

    public void loadSavedSkin() {
        copyDefaultSkin(false);

        String skinPath = SkinPrefs.getCustomSkinPath(context);
        // A null or empty saved path means the default resources are used.
        if (!TextUtils.isEmpty(skinPath)) {
            loadSkin(skinPath);
        } else {
            resetSkin();
        }
    }

    public boolean loadSkin(String path) {
        return applySkinPackage(path);
    }

    /**
     * Version of the bundled skin; copyDefaultSkin prefixes the copied file name with it and
     * deletes files that carry lower prefixes.
     */
    static int version = 1;

    private void copyDefaultSkin(boolean apply) {
        File folder = context.getDir("skin", 0);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // With version 3, this deletes 2_NightMode.skin and then 1_NightMode.skin; with version 1,
        // the loop does not run.
        int lastVersion = version - 1;
        while (lastVersion > 0) {
            File lastSkin = new File(folder, lastVersion + "_NightMode.skin");
            if (lastSkin.exists()) {
                lastSkin.delete();
            }
            lastVersion--;
        }

        File defaultSkin = new File(folder, version + "_NightMode.skin");
        // The copy runs only when the current version's file is absent, so an existing file is not
        // refreshed from assets.
        if (!defaultSkin.exists()) {
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                inputStream = context.getAssets().open(
                        "skin/NightMode.skin");
                outputStream = new FileOutputStream(defaultSkin);
                IoUtils.copy(inputStream, outputStream);
                outputStream.close();
            } catch (IOException e) {
                // 复制失败时删除不完整的文件，流在下面关闭
                IoUtils.closeQuietly(outputStream);
                // Deleting the partial file lets a later call retry the copy, because the exists
                // check above would otherwise skip it.
                defaultSkin.delete();
            } finally {
                IoUtils.closeQuietly(inputStream);
                IoUtils.closeQuietly(outputStream);
            }
        }

        // isFile is false after a failed copy deleted the file, so nothing is loaded in that case.
        if (apply && defaultSkin.isFile()) {
            loadSkin(defaultSkin.getPath());
        }
    }

    /**
     * Returns false and changes no state when the path is empty, the file is missing, or
     * PluginManager yields no package info, no resources or an empty package name.
     */
    private boolean applySkinPackage(String dexPath) {
        if (TextUtils.isEmpty(dexPath)) {
            return false;
        }

        File skinFile = new File(dexPath);
        if (skinFile.exists()) {
            PackageInfo packageInfo = PluginManager.getInstance(context)
                    .getPackageInfo(dexPath);
            Resources skinResources = PluginManager.getInstance(context)
                    .getResources(dexPath);

            if (packageInfo == null || skinResources == null) {
                return false;
            }

            String packageName = packageInfo.packageName;
            if (TextUtils.isEmpty(packageName)) {
                return false;
            }

            // The wrapper, saved path and field are updated before notifying, so updaters read the
            // new resources.
            resourceWrapper.setResources(skinResources, packageName);
            SkinPrefs.setCustomSkinPath(context, dexPath);
            skinPath = dexPath;

            notifySkinChanged();
            return true;
        } else {
            return false;
        }
    }

    void validateViewAttrs(View view, HashMap<String, SkinAttr> viewAttr) {
        if (view != null && viewAttr != null && viewAttr.size() == 0) {
            // 没有属性，不做处理
        }
    }

    public void addListener(SkinUpdateListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        // Null listeners and listeners already present by equals are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SkinUpdateListener listener) {
        if (listeners == null) {
            return;
        }

        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void notifySkinChanged() {
        // Views are refreshed first; listeners are called only afterwards.
        for(Map.Entry<View, HashMap<String, SkinAttr>> entry : viewAttrs.entrySet()) {
            View view = entry.getKey();
            HashMap<String, SkinAttr> attrs = entry.getValue();
            if (view != null) {
                applyViewAttrs(view, attrs);
            }
        }
        if (listeners == null || listeners.isEmpty()) {
            return;
        }

        for (SkinUpdateListener listener : listeners) {
            listener.onUpdateSkin();
        }
    }

    void applyViewAttrs(View view, HashMap<String, SkinAttr> viewAttr) {
        if (view != null && viewAttr != null && viewAttr.size() != 0) {
            for(Map.Entry<String, SkinAttr> entry : viewAttr.entrySet()) {
                applyAttr(view, entry.getValue());
            }
        }
    }

    private void applyAttr(View view, SkinAttr attr) {
        SkinViewUpdater updater = SkinRegistry.getUpdater(attr);
        // An attribute with no registered updater is skipped without error.
        if (updater != null) {
            updater.apply(view, attr, resourceWrapper);
        }
    }

    @Override
    public int getInteger(int key) throws Resources.NotFoundException {
        return resourceWrapper.getInteger(key);
    }

    @Override
    public ColorStateList getColorStateList(int resId)
            throws Resources.NotFoundException {
        return resourceWrapper.getColorStateList(resId);
    }

    @Override
    public Drawable getDrawable(int resId) throws Resources.NotFoundException {
        return resourceWrapper.getDrawable(resId);
    }

    /**
     * Reads from the application context rather than the wrapper, so this method never returns
     * strings from a skin package.
     */
    public String getString(int resId) throws Resources.NotFoundException {
        return context.getString(resId);
    }

}
