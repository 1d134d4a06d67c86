/*
 * Sends album-related analytics events: each static method passes one fixed event ID to
 * UmengDataReportUtil.onEvent together with the application context from
 * MyApplication.getContext(). Three methods also attach a string value, an album id or a banner
 * title, as a third argument; the rest send the ID alone. No state is kept, so the methods can be
 * called in any order and from any screen.
 */
package com.dalvotix.client.musicbox;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmengDataReportUtil;

/**
 * 专辑打点事件类
 */

public class AlbumEvents {


    //专辑评论页
    public static void reportAlbumCommentPage(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V667_whole_albumcommentpage");
    }


    //专辑评论 评论点赞
    public static void reportAlbumCommentLike(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V667_albumcommentpage_commentlike");
    }

    //专辑评论输入框
    public static void reportAlbumCommentInput(String albumId){
        // The album id rides along as the event's extra value and is passed through without any
        // null or empty check.
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V667_albumcommentpage_commentinputbox",albumId);
    }


    //专辑评论 发送评论
    public static void reportAlbumCommentSend(String albumId){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V667_albumcommentpage_comment_send",albumId);
    }

    //我的-收藏  专辑标签
    public static void  reportMyCollectAlbumTab(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V667_mycollect_albumtabclick");
    }


    //我的-收藏  专辑列表
    public static void  reportMyCollectAlbumTabList(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V667_mycollect_albumtab_listclick");
    }

    //专辑列表页
    public static void  reportWholeAlbumList(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V667_whole_albumlist");
    }

    //专辑列表 banner
    public static void reportAlbumListBanner(String title){
        // The banner title, not an id, is the extra value here.
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V667_albumlist_banner",title);
    }

    //专辑列表 正在热卖专辑
    public static void reportAlbumListSelling(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V667_albumlist_sellingalbum");
    }

    //专辑列表 专辑库
    public static void reportAlbumListLibrary(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V667_albumlist_albumlibrary");
    }


}
