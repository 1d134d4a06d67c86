/*
 * Static helpers that each send one fixed analytics event ID through UmengDataReportUtil.onEvent,
 * using the application context from MyApplication.getContext() so callers need no context of
 * their own. Methods taking a String pass it as an extra value with the event, and the others send
 * the ID alone. No state is kept between calls, so they may be called in any order.
 */
package com.dalvotix.client.musicbox;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmengDataReportUtil;

/**专辑相关埋点
 */

public class AlbumEventReporter {
    public static void reportAlbumCommentPage(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V667_whole_albumcommentpage");
    }

    public static void reportAlbumCommentLike(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V667_albumcommentpage_commentlike");
    }

    /**
     * The album name goes to onEvent as its third argument, exactly as given, so the event carries
     * which album the input box was opened for.
     */
    public static void reportAlbumCommentInput(String albumName){
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V667_albumcommentpage_commentinputbox",albumName);
    }

    public static void reportAlbumCommentSend(String albumName){
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V667_albumcommentpage_comment_send",albumName);
    }

    public static void reportMyCollectAlbumTab(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V667_mycollect_albumtabclick");
    }

    public static void reportMyCollectAlbumTabList(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V667_mycollect_albumtab_listclick");
    }

    public static void reportWholeAlbumList(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V667_whole_albumlist");
    }

    public static void reportAlbumListBanner(String bannerName){
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V667_albumlist_banner",bannerName);
    }

    public static void reportAlbumListSelling(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V667_albumlist_sellingalbum");
    }

    public static void reportAlbumListLibrary(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V667_albumlist_albumlibrary");
    }
}
