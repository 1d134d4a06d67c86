/*
 * Keeps a list of image paths in preferences as one comma-joined string under the key
 * "image_path_list". addPath and savePaths append to that string, getPaths splits it back into a
 * list, and clearPaths empties it.
 */
package com.dalvotix.client.find.release.album.picker;

import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.prefs.PrefsHelper;

import java.util.ArrayList;

public class ImagePathStore {
    public static ArrayList<String> paths = new ArrayList<>();
    public static int[] sizes = {720,1080};//图片最小 最大边

    public static void clearPaths() {
        // Skips the write when nothing is stored.
        if (TextUtils.isEmpty(PrefsHelper.getString(MyApplication.getContext(),"image_path_list"))){
            return;
        }
        KGLog.d("imgdbg","clearDatas");
        PrefsHelper.putString(MyApplication.getContext(),"image_path_list","");
    }

    public static ArrayList<String> getPaths() {
        ArrayList<String> stringArrayList = new ArrayList<>();
        String pathString = PrefsHelper.getString(MyApplication.getContext(),"image_path_list");
        if(!TextUtils.isEmpty(pathString) ){
            KGLog.d("imgdbg",pathString);
            // Paths are split on every comma, so a path that contains one comes back as separate
            // entries.
            String[] paths = pathString.split(",");
            if(paths.length>0) {
                for (String p : paths) {
                    stringArrayList.add(p);
                }
            }
        }
        return stringArrayList;
    }

    public static void addPath(String path) {
        if(!TextUtils.isEmpty(path)) {
            String pathString = PrefsHelper.getString(MyApplication.getContext(),"image_path_list");
            StringBuilder sb;
            if(!TextUtils.isEmpty(pathString)) {
                sb = new StringBuilder(pathString);
                // Appending keeps earlier entries: stored "a" plus "b" becomes "a,b".
                sb.append("," + path);
            }else{
                sb = new StringBuilder();
                sb.append(path);
            }
            KGLog.d("imgdbg",sb.toString().trim());
            PrefsHelper.putString(MyApplication.getContext(),"image_path_list",sb.toString().trim());
        }
    }

    public static void savePaths(ArrayList<String> paths) {
        // A null or empty list leaves the stored string untouched.
        if(paths == null || paths.size() == 0)
            return;
        String pathString = PrefsHelper.getString(MyApplication.getContext(),"image_path_list");
        StringBuilder sb = new StringBuilder();
        if(!TextUtils.isEmpty(pathString)){
            sb.append(pathString);
            if(paths!=null&&paths.size()>0) {
                for (String p : paths) {
                    sb.append(",");
                    sb.append(p);
                }
            }
        }else{
            // With nothing stored, [b, c] builds "b,c," and the trailing comma is dropped to give
            // "b,c"; with "a" stored, the first branch gives "a,b,c".
            for (String p : paths) {
                sb.append(p+",");
            }
            sb.deleteCharAt(sb.length()-1);
        }
        KGLog.d("imgdbg",sb.toString().trim());
        // Duplicates are not filtered; each call appends its whole list.
        PrefsHelper.putString(MyApplication.getContext(),"image_path_list",sb.toString().trim());
    }
}
