/*
 * Collects device helpers used around the player: finding SD card and storage mount points,
 * classifying the current network, checking free space and running services, deleting directory
 * trees, and choosing a seek position. Storage discovery has two sources. getAllExterSdcardPath
 * parses the output of the mount command. getRepeatMountsAndStorage parses /proc/mounts and checks
 * each mount against the MediaStore audio folders that getFolders returns. findAllSDcardPaths
 * prefers the first source and falls back to the second when the first finds fewer than two paths.
 * Several methods swallow exceptions and return a fallback value, so callers must handle null or
 * empty results.
 */
package com.zaltatro.android.player;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zaltatro.common.player.PlayerController;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.setting.PathFilter;
import com.dalvotix.client.setting.PathSetUtils;
import com.dalvotix.client.setting.PathSizeEntry;
import com.dalvotix.client.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class SystemUtil {
    /**
     * Evaluated once when the class loads; findAllSDcardPaths uses it to put the primary storage
     * first.
     */
    public static final  String ROOT_DIR = Environment.getExternalStorageDirectory().toString();
    /**
     * Shared empty list that getFolders returns on failure; every failing call returns this same
     * instance, so callers must not add to it.
     */
    public static final ArrayList<PathSizeEntry> sEmptyFolderList
            = new ArrayList<PathSizeEntry>(0);
    public static String CMWAP_PROXY = "10.0.0.172";

	/**
     * 判断接入点设置是否可用
     * 
     * @param conn
     * @return
     */
    public static boolean isAvalidNetSetting(Context conn) {
        // Returns false only when getNetworkType reports "unknown"; the endsWith check does not
        // match "wifi" or the mobile labels. A null context or any exception counts as usable and
        // returns true.
        try {
            if (null != conn) {
                String netType = getNetworkType(conn);
                return !"unknown".endsWith(netType);
            }
        } catch (Exception e) {
        }
        return true;
    }
	
	/**
	 * Returns candidate storage roots with the primary external storage first. Example: if the
	 * mount scan gives ["/mnt/extsd", ROOT_DIR], ROOT_DIR is removed from index 1 and reinserted
	 * at index 0.
	 */
	public static ArrayList<String> findAllSDcardPaths() {
        ArrayList<String> sdPaths;
        ArrayList<String> storagePaths = new ArrayList<String>();
        sdPaths = getAllExterSdcardPath();
        try {
            if (sdPaths.size() >= 2) {
                for (int i = 0; i < sdPaths.size(); i++) {
                    String path = sdPaths.get(i);
                    if (path.equals(ROOT_DIR) && (i != 0)) {
                        sdPaths.remove(i);
                        sdPaths.add(0, path);
                    }
                }
            } else {
                // With fewer than two paths from the mount command, falls back to the /proc/mounts
                // analysis; index 1 of its result is the pruned external set.
                ArrayList<HashSet<String>> systemSDCard = getRepeatMountsAndStorage();
                if (systemSDCard.size() >= 2) {
                    storagePaths.add(ROOT_DIR);
                    for (String path : systemSDCard.get(1)) {
                        // Strips one trailing separator so that "/mnt/extsd/" has the same form as
                        // ROOT_DIR, which has none, and the primary storage is not listed twice.
                        if (File.separatorChar == path.charAt(path.length() - 1)) {
                            path = path.substring(0, path.length() - 1);
                        }
                        if (!path.equals(storagePaths.get(0))) {
                            storagePaths.add(path);
                        }
                    }
                }
            }
            // The fallback list replaces the original only when it found at least one path besides
            // ROOT_DIR. On an exception, whatever sdPaths holds at that moment is returned.
            if (sdPaths.size() <= 1 && storagePaths.size() >= 2) {
                sdPaths = storagePaths;
            }
        } catch (Exception e) {
        }
        return sdPaths;
    }
	
	/**
	 * Runs the folder-based analysis on the MediaStore folders from getFolders, then adjusts the
	 * first two sets. "/sdcard/" is added to the internal set when "/mnt/sdcard/" is external.
	 * When no external was found, the primary storage path is added as the only external. Callers
	 * index the result at 0 and 1.
	 */
	public static ArrayList<HashSet<String>> getRepeatMountsAndStorage() {
        ArrayList<PathSizeEntry> folderList = getFolders(MyApplication.getContext());
        ArrayList<HashSet<String>> systemSDCard = getRepeatMountsAndStorage(folderList);
        if(systemSDCard.get(1).contains("/mnt/sdcard/") && !systemSDCard.get(0).contains("/sdcard/")){
            systemSDCard.get(0).add("/sdcard/");
        }
        if(systemSDCard.get(1).isEmpty()){
            systemSDCard.get(1).add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        return systemSDCard;
        
    }
	
	/**
	 * Reads /proc/mounts by running cat through CMDExecute; on IOException the stack trace is
	 * printed and null is returned.
	 */
	private static String fetchMountsInfo() {
        CMDExecute cmdexe = new CMDExecute();
        String mountsString = null;
        try {
            mountsString = cmdexe.run(new String[] {
                    "/system/bin/cat", "/proc/mounts" }, "/system/bin/");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mountsString;
    }

    /**
     * Device and path pair for a mount that has no MediaStore audio folder under it; these are
     * classified in a second pass after every mount line has been read.
     */
    private static class StorageInfo {
        private String device;
        private String path;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getDevice() {
            return device;
        }

        public void setDevice(String device) {
            this.device = device;
        }
    }

    /**
     * Classifies read-write media mounts from /proc/mounts into sets, using folderList as the
     * folders known to hold audio. The result holds three sets: index 0 internal paths, index 1
     * the externals after pruning, and index 2 the externals before pruning. Every path added here
     * ends with "/".
     */
    public static ArrayList<HashSet<String>> getRepeatMountsAndStorage(ArrayList<PathSizeEntry> folderList) {
        ArrayList<HashSet<String>> result = new ArrayList<HashSet<String>>(2);
        HashSet<String> internal = new HashSet<String>();
        HashSet<String> externals = new HashSet<String>();
        ArrayList<StorageInfo> storageInfos = new ArrayList<StorageInfo>();
        HashSet<String> devices = new HashSet<String>();
        String mountsString = fetchMountsInfo();
        String emulatedStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
        // A null read yields no mount lines, so every set comes back empty.
        String[] mounts = mountsString == null ? new String[0] : mountsString.split("\n");
        for (String mount : mounts) {
            String mntl = mount.toLowerCase();
            // Skips lines containing "/asec" and lines not starting with "/", then keeps only
            // read-write mounts whose line names a media, vold or fuse source followed by a listed
            // filesystem type.
            if ( !mntl.contains("/asec") && mntl.startsWith("/")) {
                if ( mntl.matches("(?i).*(media|vold|fuse).*(vfat|ntfs|exfat|fat32|ext3|ext4|fuse|sdcardfs).*rw.*")) {
                    String device = null;
                    String path = null;
                    // Splits the line on spaces. Absolute tokens naming vold, fuse, media or
                    // /data/share become the device, and any other absolute token becomes the
                    // mount path; later tokens overwrite earlier ones. Example: "/dev/block/vold/x
                    // /mnt/extsd vfat rw" gives device "/dev/block/vold/x" and path "/mnt/extsd".
                    String arrMount[] = mount.split(" ");
                    for (String subMount : arrMount) {
                        if (subMount.startsWith("/"))
                        {
                            String subMountLower = subMount.toLowerCase();
                            if(subMountLower.contains("vold") || subMountLower.contains("fuse") || subMountLower.contains("media") || subMountLower.contains("/data/share"))
                            {
                                device = subMount;
                            }
                            else
                            {
                                path = subMount;
                            }
                        }
                    }
                    if (device != null && path != null && new File(path).exists()) {
                        // The primary storage is always external and claims its device before any
                        // folder matching takes place.
                        if(path.equals(emulatedStorage)){
                            externals.add(emulatedStorage+"/");
                            devices.add(device);
                            continue;
                        }
                        if(!path.endsWith("/")){
                            path+="/";
                        }
                        boolean flag=false;
                        // A mount counts as external when some audio folder lies under it and
                        // either its device is still unclaimed or the mount is a direct child of
                        // /storage. A second mount of a claimed device is therefore not added
                        // here, except under /storage. Mounts with no match are deferred to the
                        // second pass.
                        for(PathSizeEntry pse : folderList){
                            if(pse.getName().startsWith(path) && (!devices.contains(device) || isStorageSubFolder(path) ) ){
                                externals.add(path);
                                devices.add(device);
                                flag=true;
                            }
                        }
                        if(!flag){
                            StorageInfo current = new StorageInfo();
                            current.setDevice(device);
                            current.setPath(path);
                            storageInfos.add(current);
                        }
                    }
                }
            }
        }

        // A deferred mount whose device is already claimed by another mount goes to internal.
        // Otherwise the mount becomes external and claims the device, so the order of storageInfos
        // decides which path wins when several deferred mounts share an unclaimed device.
        for (StorageInfo storageInfo : storageInfos) {
            String path = storageInfo.getPath();
            String device = storageInfo.getDevice();
            if (devices.contains(device)) {
                internal.add(path);
            } else {
                externals.add(path);
                devices.add(device);
            }
        }
        // Internal paths are compared against the already filtered externals, while the unfiltered
        // externals set is kept as the third entry.
        internal = PathSetUtils.removeChildPaths(internal);
        HashSet<String> filteredExternals = PathSetUtils.removeChildPaths(externals);
        internal = PathSetUtils.removeDescendantsOf(internal, filteredExternals);
        internal = PathSetUtils.removeAncestorsOf(internal, filteredExternals);
        result.add(internal);
        result.add(filteredExternals);
        result.add(externals);
        return result;
    }
    
    /**
     * Returns true only when folder, including its trailing "/", equals a direct child of /storage
     * plus "/". "/storage/extsd/" matches, but "/storage/extsd" and deeper paths do not. Listing
     * failures are caught and yield false.
     */
    public static boolean isStorageSubFolder(String folder){
        boolean flag=false;
        try{
            File fi=new File("/storage");
            if(fi.exists() && fi.isDirectory()){
                File[] files=fi.listFiles();
                for(File f:files){
                    if (folder.equals(f.getAbsolutePath()+"/")){
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }
    
	/**
	 * Returns the path up to and including the last "/", so "/a/b/song.mp3" gives "/a/b/". Null or
	 * empty input, or a path without "/", gives null.
	 */
	public static String getFileFolderPath(String path)
    {
        String folderPath = null;
        if (!TextUtils.isEmpty(path))
        {
            int index = path.lastIndexOf("/");
            if (index != -1)
            {
                folderPath = path.substring(0, index + 1);
            }
        }
        return folderPath;
    }
	
	/**
	 * Groups MediaStore audio rows by their containing folder, keeping only paths that PathFilter
	 * accepts, and builds one PathSizeEntry per folder with the row ids it holds. Rows are read in
	 * _data order, but folder order in the result follows HashSet iteration.
	 */
	public static ArrayList<PathSizeEntry>  getFolders(Context context) {
        Cursor cur = null;
        try {
            String[] columns = new String[] { "_id", "_data" };
            cur = query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, null, null, "_data");
            HashSet<String> hashFolder = new HashSet<String>(0);
            Map<String, ArrayList<Integer> > subIds = new HashMap<String, ArrayList<Integer> >();
            if (cur != null) {
                // Loops by row count rather than by the return value of moveToNext, visiting each
                // row once from the first.
                int j=cur.getCount();
                cur.moveToFirst();
                for(int i=0;i<j;i++){
                    String path = cur.getString(cur.getColumnIndexOrThrow("_data"));
                    String folderPath = getFileFolderPath(path);
                    if(PathFilter.isAccepted(path)){
                        hashFolder.add(folderPath);
                        if(subIds.containsKey(folderPath)){
                            subIds.get(folderPath).add(cur.getInt(cur.getColumnIndexOrThrow("_id")));
                        } else{
                            ArrayList<Integer> ids = new ArrayList<Integer>();
                            ids.add(cur.getInt(cur.getColumnIndexOrThrow("_id")));
                            subIds.put(folderPath, ids);
                        }
                    }
                    cur.moveToNext();
                }
                j = hashFolder.size();
                ArrayList<PathSizeEntry> folderList = new ArrayList<PathSizeEntry>(j);
                for(String str : hashFolder){
                    folderList.add(new PathSizeEntry(str, subIds.get(str)));
                }
                // The cursor is closed here on success and in the catch block on failure.
                cur.close();
                return folderList ; 
            }
        } catch (Exception e) {
           e.printStackTrace();
           if (cur != null) {
               cur.close();
           }
        }
        return sEmptyFolderList;
	}
	
	/**
	 * Overload with no row limit. It catches any exception and returns null, so callers must check
	 * for null.
	 */
	public static Cursor query(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor ret = null;
        try {
            ret = query(context, uri, projection, selection, selectionArgs, sortOrder, 0);
        } catch (Exception ex) {
        }
        return ret;
    }
	

    public static Cursor query(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder, int limit) {
        Cursor c = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            if (resolver == null) {
                return null;
            }
            // A positive limit is added to the URI as a "limit" query parameter; zero or a
            // negative limit leaves the URI unchanged.
            if (limit > 0) {
                uri = uri.buildUpon().appendQueryParameter("limit", String.valueOf(limit)).build();
            }
            // Only the three caught exception types produce null here; other runtime exceptions
            // propagate to the six-argument overload, which swallows them.
            c = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (UnsupportedOperationException e) {
        } catch (IllegalStateException e) {
        } catch (SQLiteDiskIOException e) {
        }
        return c;
    }

    public static String getFirstExterPath() {
        File fileEnv = Environment.getExternalStorageDirectory();
        return fileEnv.getPath();
    }
    
    public static ArrayList<String> getAllExterSdcardPath(){
        // Scans the mount command output for FAT, FUSE or NTFS lines that match no excluded
        // keyword, and collects each distinct second column containing "sd". The primary external
        // path is appended if the scan did not find it, so the list holds at least that path
        // unless getFirstExterPath itself throws.
        ArrayList<String> pathList = new ArrayList<String>();
        try {
            String tempList = getFirstExterPath();
            Process proc = null;
            BufferedReader br = null;
            try {

                Runtime runtime = Runtime.getRuntime();
                proc = runtime.exec("mount");
                InputStream is = proc.getInputStream();
                InputStreamReader isr = new InputStreamReader(is);
                br = new BufferedReader(isr);
                String line;

                while ((line = br.readLine()) != null) {
                    // A line is skipped if it contains any of these substrings, even inside a
                    // longer word; "data", for example, also drops a line whose mount point
                    // contains "metadata".
                    if (line.contains("secure"))
                        continue;
                    if (line.contains("asec"))
                        continue;
                    if (line.contains("media"))
                        continue;
                    if (line.contains("system"))
                        continue;
                    if (line.contains("cache"))
                        continue;
                    if (line.contains("sys"))
                        continue;
                    if (line.contains("data"))
                        continue;
                    if (line.contains("tmpfs"))
                        continue;
                    if (line.contains("shell"))
                        continue;
                    if (line.contains("root"))
                        continue;
                    if (line.contains("acct"))
                        continue;
                    if (line.contains("proc"))
                        continue;
                    if (line.contains("misc"))
                        continue;
                    if (line.contains("obb"))
                        continue;
                    if ((line.contains("fat") || (line.contains("fuse")) || (line.contains("ntfs")))) {
                        String columns[] = line.split(" ");
                        if (columns != null && columns.length > 1) {
                            String str = columns[1];
                            if (str != null && (!pathList.contains(str)) && str.contains("sd")) {
                                pathList.add(columns[1]);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                    }
                }
                if (proc != null) {
                    proc.destroy();
                }
            }

            if (!pathList.contains(tempList))
            {
                pathList.add(tempList);
            }
        } catch (Exception e) {

        }
        return pathList;
    }
    
    /**
     * 获取ＳＤ卡根目录
     * 
     * @return
     */
    public static String getSDCardDir() {
        String path = null;
        // Returns null unless the state is exactly MEDIA_MOUNTED, so a read-only mount also gives
        // null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().getPath();
        }

        return path;
    }
    
    /**
     * Returns "wifi", "3G", "4G", "2G" or "unknown". A missing or unavailable active network gives
     * "unknown". For every non-Wi-Fi network the telephony type is checked first: HSPA, HSDPA,
     * HSUPA, UMTS and EVDO 0/A map to "3G", and LTE maps to "4G". Any other type gives "2G" on a
     * mobile connection and "unknown" otherwise.
     */
    public static String getNetworkType(Context context) {
		ConnectivityManager connectivitymanager = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();

		if (null == networkinfo) {
			return "unknown";

		}

		if (!networkinfo.isAvailable()) {
			return "unknown";
		}

		if (networkinfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// 3G
		switch (tm.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:

		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			return "3G";

		// 4G
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "4G";

		default:
			break;
		}
		// 2G
		if (networkinfo.getType() == ConnectivityManager.TYPE_MOBILE)
		{
			return "2G";
		}
		else
		{
			return "unknown";
		}
	}
    
    
    /**
     * Returns true for each mobile label, "2G", "3G" or "4G", and false for "wifi" and "unknown".
     */
    public static boolean getNetworkTypeIs2G(Context conn) { 
        String networkType = getNetworkType(conn); 
        if(networkType.equals("2G")
                || networkType.equals("3G")
                || networkType.equals("4G")){
          return true; 
        }
        return false; 
    } 
    
    /**
     * 判断当前网络接入点是否为cmwap
     *
     * @return
     */
    public static boolean isCmwap(Context context) {
        String currentNet2gType = getNetwork2gType(context) ;
        return "cmwap".equals(currentNet2gType);
    }

    /**
     * 获取2G网络接入模式
     */
    public static String getNetwork2gType(Context context){
        // Both branches yield "cmnet", since getCurrentNet2GType returns that constant.
        String netType = getNetworkType(context);
        if(netType.equals("2G"))
            return getCurrentNet2GType(context);
        else
            return "cmnet";
    };

    public static synchronized String getCurrentNet2GType(Context context) {
        String currentNet = "cmnet";
        return currentNet;
    }
    
    public static  boolean isSDCardAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * True when more than 20 MB is free; exactly 20 MB counts as not enough.
     */
    public static boolean hasEnoughSpace() {
        return getAvailableSpace() > (20);
    }

    
    /**
     * Free space on FileUtil.ROOT_PATH in whole megabytes, rounded down. Example: 25600 available
     * blocks of 4096 bytes is 104857600 bytes, which gives 100.
     */
    public static  long getAvailableSpace() {

        StatFs stat = new StatFs(FileUtil.ROOT_PATH);
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // return available space size :MB
        return availableBlocks * blockSize / 1024 / 1024;    
    } 
    
    /**
     * Scans the running services for an exact class-name match. A null context, an empty name, an
     * empty list or any exception gives false.
     */
    public static boolean isServiceExisted(Context context, String className) {

        if (context == null) {
            return false;
        }
        try {
            if (TextUtils.isEmpty(className))
                return false;
            ActivityManager manager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningServiceInfo> serviceList = manager
                        .getRunningServices(Integer.MAX_VALUE);
                if (serviceList.size() <= 0) {
                    return false;
            }
            for (int i = 0; i < serviceList.size(); i++) {
                if (serviceList.get(i).service.getClassName().equals(className) == true) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
    
    /**
     * 删除指定文件夹下所有文件
     * 
     * @param folderPath
     *            文件夹路径
     */
    public static void delFolder(String folderPath) {

        // The contents are removed first because File.delete removes a directory only when it is
        // empty; a failed delete is ignored.
        try {
            delAllFile(folderPath); // 删除完里面所有内容

            String filePath = folderPath;
            filePath = filePath.toString();
            java.io.File myFilePath = new java.io.File(filePath);
            myFilePath.delete(); // 删除空文件夹
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the files in path and recurses into subdirectories, removing each one after emptying
     * it. Returns true only if at least one subdirectory was found. A missing path or a plain file
     * returns false and deletes nothing.
     */
    private static boolean delAllFile(String path) {
        boolean bea = false;
        File file = new File(path);
        if (!file.exists()) {
            return bea;
        }
        if (!file.isDirectory()) {
            return bea;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                // delFolder empties the directory again before deleting it, so each subtree is
                // walked twice.
                delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
                delFolder(path + "/" + tempList[i]);// 再删除空文件夹
                bea = true;
            }
        }
        return bea;
    }

    /**
     * Deletes every file under path except the one whose absolute path equals without, and leaves
     * all directories in place. bea is reassigned for each entry, so the result reflects only the
     * last entry listed: true for a file, or the recursive result for a directory.
     */
    public static boolean delAllFile(String path, String without) {
        boolean bea = false;
        File file = new File(path);
        if (!file.exists()) {
            return bea;
        }
        if (!file.isDirectory()) {
            return bea;
        }
        String[] tempList = file.list();
        File temp = null;
        // file.list() can return null on an I/O error, and that case returns false.
        if (tempList != null) {
            for (int i = 0; i < tempList.length; i++) {
                if (path.endsWith(File.separator)) {
                    temp = new File(path + tempList[i]);
                } else {
                    temp = new File(path + File.separator + tempList[i]);
                }
                if (temp.isFile()) { // 删除文件
                    if (!temp.getAbsolutePath().equals(without))
                        temp.delete();
                    bea = true;
                } else { // 删除文件夹
                    bea = delAllFile(temp.getAbsolutePath(), without);
                }
            }
        }
        return bea;
    }
    
    /**
     * Deletes the tree depth-first, then fi itself. fi must be a directory: for a plain file the
     * listing is null, the exception is swallowed and nothing is deleted. Any other failure also
     * stops silently and may leave part of the tree behind.
     */
    public static void recurDelete(File fi){
	      try{
	        for (File f : fi.listFiles()){
	          if (f.isDirectory()) recurDelete(f);
	          else f.delete();
	        }
	        fi.delete();
           }catch(Exception ex){}
    }
    
    /**
     * 获取一个合适的seek时间
     * @param totalduration 歌曲总时长,单位ms
     * @param expectedSeektime 期望seek 时间，单位ms
     * @return
     */
    public static long getAppropriateSeekTime(long totalduration,long expectedSeektime,int shift){
    	
    	// expectedSeekTime, with a capital T, is totalduration scaled by shift per thousand and is
    	// separate from the expectedSeektime parameter. Example: totalduration 200000 and shift
    	// 500 give 100000.
    	long expectedSeekTime = (totalduration * shift / 1000);
    	
    	//如果后台支持seek,设置跳转位置值为歌曲最后8s
    	if(PlayerController.supportsSeek() && expectedSeekTime<totalduration  && (expectedSeektime + 8*1000)>= totalduration){
    		// This branch runs when seeking is supported, the scaled time lies inside the song,
    		// and the requested time is within 8000 ms of the end. It returns the scaled time
    		// minus 8000, floored at 0. Continuing the example with expectedSeektime 195000:
    		// 195000 + 8000 ≥ 200000, so 92000 is returned. Otherwise the requested time is
    		// returned unchanged.
    		long d = expectedSeekTime - 8*1000;
    		if(d<0){
    			d = 0;
    		}
    		
    		return d;
    	}
    	
    	return expectedSeektime;
    }
}
