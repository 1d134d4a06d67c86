/*
 * Loads resources and package metadata from a plugin archive path for skinning. A process-wide
 * singleton holds the application context and a map from archive path to PluginPackage. Each
 * lookup tries that map first. On a miss, it builds a fresh AssetManager and Resources for the
 * path, or parses the archive with PackageManager. Fallback results are returned without being
 * added to the map, so each miss builds them again.
 */
package com.zaltatro.common.skin.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class PluginManager {
	private static PluginManager instance;

	private Context context;
	private final Map<String, PluginPackage> loadedPlugins;

	private PluginManager(Context appContext) {
		this.loadedPlugins = new HashMap<String, PluginPackage>();
		// Only the application context is kept, so the singleton never holds on to the Activity it
		// was first asked from.
		this.context = appContext.getApplicationContext();
	}

	public static PluginManager getInstance(Context context) {
		// Double-checked creation: the context passed on later calls is ignored once the instance
		// exists.
		if (instance == null) {
			synchronized (PluginManager.class) {
				if (instance == null) {
					instance = new PluginManager(context);
				}
			}
		}
		return instance;
	}

	public PackageInfo getPackageInfo(String archiveFilePath) {
		PluginPackage loadedPluginPkg = this.loadedPlugins.get(archiveFilePath);
		if (loadedPluginPkg != null) {
			PackageInfo packageInfo = loadedPluginPkg.getPackageInfo();
			if (packageInfo != null) {
				return packageInfo;
			}
		}
		return getArchivePackageInfo(archiveFilePath);
	}

	public Resources getResources(String archiveFilePath) {
		PluginPackage loadedPluginPkg = this.loadedPlugins.get(archiveFilePath);
		if (loadedPluginPkg != null) {
			Resources resources = loadedPluginPkg.getResources();
			if (resources != null) {
				return resources;
			}
		}
		// Returns null if the asset manager could not be created.
		return loadResources(archiveFilePath);
	}

	// AssetManager.addAssetPath is hidden, so it is called via reflection
	private AssetManager createAssetManager(String dexPath) {

		try {
			// Any reflection failure is caught and logged, and null is returned instead of
			// throwing.
			AssetManager assetManager = AssetManager.class.newInstance();
			Method addAssetPath = assetManager.getClass().getMethod(
					"addAssetPath", String.class);
			addAssetPath.invoke(assetManager, dexPath);
			return assetManager;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private Resources createResources(AssetManager assetManager) {
		if (assetManager == null) {
			Log.e("PluginLoadUtils",
					" create Resources failed assetManager is NULL !! ");
			return null;
		}

		Resources superRes = context.getResources();
		// The plugin's Resources reuse the host's display metrics and configuration, so qualifiers
		// such as density resolve the same way as in the host.
		return new Resources(assetManager, superRes.getDisplayMetrics(),
				superRes.getConfiguration());
	}

	private Resources loadResources(String dexPath) {
		AssetManager assetManager = createAssetManager(dexPath);
		if (assetManager != null) {
			return createResources(assetManager);
		} else {
			return null;
		}
	}

	private PackageInfo getArchivePackageInfo(String archiveFilePath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = null;
		try {
			// Requests meta-data, activities and services; a parse failure or exception leaves
			// info null.
			info = pm.getPackageArchiveInfo(archiveFilePath,
					PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES
							| PackageManager.GET_SERVICES);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
}
