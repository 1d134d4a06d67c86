/*
 * Builds the readable page path that is passed to the next activity as an intent extra. getPrePath
 * joins the incoming path with the current page title, looked up in the inherited pageTitles
 * table. It then caps the result at nine levels, appends an element title from elementTitles, and
 * strips certain leading pages. Both lookups start from the source path and the other name joined
 * by a dash.
 */
package com.dalvotix.client.ums;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jalratia.wsing.base.contract.PathInfo;
import com.zaltatro.framework.component.debug.KGLog;

public class SourcePathHelper extends PageNameTable {

    /**
     * Returns the fallback label for a null PathInfo or an unmapped key. The key is the text
     * before the first dash of sourcePath-otherName. When that text is MainActivity, the whole
     * joined string is matched against fragmentPaths instead, and the matching entry becomes the
     * key.
     */
    public static String getPageName(PathInfo pathInfo) {
        if (pathInfo == null) {
            return "未定义页";
        }

        String result;
        String sourcePath = String.format("%s-%s", pathInfo.getSourcePath(), pathInfo.getOtherName());
        KGLog.d("PrePath","getSourcePath :" +sourcePath);
        String prePage = sourcePath.substring(0, sourcePath.indexOf("-"));
        if (prePage.equals("MainActivity")) {
            prePage = matchPagePrefix(sourcePath);
        }
        result = pageTitles.get(prePage);
        if (KGLog.isDebug()) {
            KGLog.d("PrePath", "getPrePageMappingValue :" + prePage + "   result :" + result);
        }
        if (TextUtils.isEmpty(result)) {
            KGLog.e("SourcePathHelper", "prePage :" + prePage + " is not exits!!");
            return "未定义页";
        }

        return result;
    }

    /**
     * Returns the first entry, in list order, that prefixes key, so the order of fragmentPaths
     * matters when entries overlap. With no match, the whole key is returned.
     */
    private static String matchPagePrefix(String key) {
        for (int i = 0; i < fragmentPaths.size(); i++) {
            if (key.startsWith(fragmentPaths.get(i))) {
                return fragmentPaths.get(i);
            }
        }
        return key;
    }

    /**
     * Unlike getPageName, this looks up the full sourcePath-otherName string in elementTitles, not
     * just its prefix. An unmapped key only logs an error, and the lookup result is returned as
     * is.
     */
    private static String getPreSource(PathInfo pathInfo) {
        if (pathInfo == null) {
            return "";
        }
        String prePath = String.format("%s-%s", pathInfo.getSourcePath(), pathInfo.getOtherName());
        String result = elementTitles.get(prePath);
        if (KGLog.isDebug()) {
            KGLog.d("PrePath", "getPreSourceMappingValue :" + prePath + "   result :" + result);
        }
        if (TextUtils.isEmpty(result)) {
            KGLog.e("SourcePathHelper", "prePath :" + prePath + " is not exits!!");
        }
        return result;
    }

    public static String getPrePath(PathInfo pathInfo) {
        if (pathInfo == null) {
            return "";
        }
        String previousPath = pathInfo.getPrePath();
        KGLog.d(" PrePath  当前", previousPath);

        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(previousPath)) {
            sb.append(previousPath);
            sb.append(">");
        }
        String curPage = getPageName(pathInfo);
        // A page title of a single dash counts as no page. Nothing is appended, and later no dash
        // separator is placed before the element title.
        if (!curPage.equals("-")) {
            sb.append(curPage);
        }
        //页面路径不能超过9层
        if (sb.toString().split(">").length > 9) {
            // When the path exceeds nine levels and the previous path already contains the current
            // page followed by a dash, everything before that occurrence is dropped, and then its
            // segment is dropped too.
            if (previousPath.contains(curPage + "-")) {
                sb.delete(0, sb.indexOf(curPage + "-")).delete(0, sb.indexOf(">") + 1);
            }
            // Each pass removes the first segment and its separator until at most nine remain. For
            // example, ten segments A>B>…>J become B>…>J.
            while (sb.toString().split(">").length > 9) {
                sb.delete(0, sb.indexOf(">") + 1);
            }
        }
        // The element title is joined to the page title with a dash, for example
        // Home>Search-Button. With no page title it is appended directly.
        String pre = getPreSource(pathInfo);
        if (!TextUtils.isEmpty(pre)) {
            if (!curPage.equals("-")) {
                sb.append("-");
            }
            sb.append(pre);
        }

        KGLog.d("PrePath", sb.toString());
        String result = sb.toString();
        // The start page and guide page prefixes are stripped. The substring counts 4 and 6 are
        // exactly those prefixes' lengths including the separator. The length checks keep a bare
        // prefix intact, and the guide page stays when it is followed by the fallback label.
        if (result.startsWith("启动页>") && result.length() > 4) {
            result = result.substring(4);
        }
        if (result.startsWith("运营引导页>")
                && !result.startsWith("运营引导页>未定义页") && result.length() > 6){
            result = result.substring(6);
        }
        return result;
    }

    public static void startActivityWithPath(Intent intent, PathInfo pathInfo, Context context) {
        // A null pathInfo still starts the activity, and getPrePath then yields an empty path.
        if (pathInfo != null) {
            KGLog.d("helper-startActivity:", pathInfo.getSourcePath());
        }
        intent.putExtra("SING_PRE_PATH_KEY", buildPrePath(pathInfo));
        context.startActivity(intent);
    }

    protected static String buildPrePath(PathInfo pathInfo) {
        // Returns getPrePath's result unchanged.
        return getPrePath(pathInfo);
    }
}
