package com.dalvotix.client.play.comment;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.CircleEventReporter;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.musicbox.request.SongListApi;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.database.SongCache;
import com.dalvotix.client.live_audio.net.FollowApi;
import com.dalvotix.client.play.CommentRequest;
import com.dalvotix.client.play.api.MusicPlayer;
import com.dalvotix.client.play.entity.CommentEntity;
import com.dalvotix.client.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongCommentRequest extends ListLogic {
    protected String requestTag;

    public SongCommentRequest(String requestTag, BaseLogic.LogicCallback logicCallback) {
        super(requestTag, logicCallback);
        this.requestTag = requestTag;
    }

    /** 歌曲信息 **/
    public void sendSong(Song song){
        MusicPlayer.getInstance().fetchSongInfo(this,  4102, song, requestTag);
    }

    /** 歌曲数量统计信息 **/
    public void requestSongStats(Song song) {
        MusicPlayer.getInstance().loadSupportNumber(this, song.getId()+"", song.getType(), 4114, requestTag);
    }

    /** 点赞 **/
    public void requestSongSupport(Song song, String support) {
        MusicPlayer.getInstance().supportSong(this, song.getId()+"", song.getType(), support, 4115, requestTag);
    }

    /** 关注状态 **/
    public void checkFollow(String sign, int userId) {
        MusicPlayer.getInstance().checkFollow(this, 4105, sign, String.valueOf(userId), requestTag);
    }

    /** 关注 **/
    public void follow(String sign, int userId) {
        MusicPlayer.getInstance().followUser(this, 4104, sign, userId, requestTag);
    }

    /** 取消关注 **/
    public void unfollow(String sign, int userId) {
        FollowApi.getInstance().deleteFollow(String.valueOf(userId), sign, 4112, requestTag, this);
    }

    /** 支持歌曲的粉丝（首页） **/
    public void loadSongInfo(Song song) {
        MusicPlayer.getInstance().loadSupportRank(this, 4113, song.getId(), song.getType(), 1, requestTag);
    }

    /** 评论、热评信息 **/
    public void requestComments(String songId, int typeId,String userId, String pagesize,String accompanyId ) {
        MusicPlayer.getInstance().loadComments(this, 4103, songId,typeId,userId,pagesize,accompanyId, requestTag, new String[0]);
    }


    public static void parseCommentList(ArrayList<Comments> commentsList, String json) {
        try {
            JSONArray commentsArray = new JSONArray(json);
            for (int i = 0; i < commentsArray.length(); i++) {
                JSONObject obj = commentsArray.getJSONObject(i);
                Comments commentse = new Comments();
                if (!obj.isNull("id"))
                    commentse.setId(obj.getString("id"));
                if (!obj.isNull("content"))
                    commentse.setContent(StringUtil.changeSign(obj
                            .getString("content")));
                if (!obj.isNull("repliesCount"))
                    commentse.setRepliesCount(obj.getInt("repliesCount"));
                if (!obj.isNull("createTime"))
                    commentse.setCreateTime(obj.getString("createTime"));
                if (!obj.isNull("user")) {
                    commentse.setUser(SongParser
                            .parseUser(new JSONObject(obj.getString("user"))));
                }
                if(!obj.isNull("like")){
                    commentse.setPraiseCount(obj.optInt("like"));
                }
                if(!obj.isNull("userId")){
                    commentse.setUserId(obj.optString("userId"));
                }
                commentse.setIpRegion(obj.optString("ip_region"));

                ArrayList<Replys> replysList = new ArrayList<Replys>();
                if (!obj.isNull("replys")
                        && obj.getString("replys").length() > 2) {
                    JSONArray JsonArray_replys = obj.optJSONArray("replys");
                    for (int j = 0; j < JsonArray_replys.length(); j++) {
                        JSONObject object_replys = JsonArray_replys
                                .getJSONObject(j);
                        Replys replys = new Replys();
                        if (!object_replys.isNull("id"))
                            replys.setId(object_replys.getString("id"));
                        if (!object_replys.isNull("content"))
                            replys.setContent(StringUtil
                                    .changeSign(object_replys
                                            .getString("content")));
                        if (!object_replys.isNull("createTime"))
                            replys.setCreateTime(object_replys
                                    .getString("createTime"));
                        if (!object_replys.isNull("user")) {
                            replys.setUser(SongParser.parseUser(new JSONObject(
                                    object_replys.getString("user"))));
                        }
                        if (!object_replys.isNull("replyUser")) {
                            replys.setReplyUser(SongParser
                                    .parseUser(new JSONObject(object_replys
                                            .getString("replyUser"))));
                        }
                        replys.setIpRegion(object_replys.optString("ip_region"));
                        replys.setComments_id(commentse.getId(),commentse.getCommentUserId());
                        replysList.add(replys);
                    }
                }
                commentse.setReplys(replysList);

                commentsList.add(commentse);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void parseCommentPage(ArrayList<Comments> commentsList, String json){
        try {
            JSONArray JsonArrayObject = new JSONArray(json);
            for(int i = 0;i<JsonArrayObject.length();i++){
                JSONObject object = JsonArrayObject.getJSONObject(i);
                if(!object.isNull("comments")){
                    String strObject =object.getString("comments").toString();
                    JSONArray JsonArray = new JSONArray(strObject);
                    for(int j = 0;j<JsonArray.length();j++){
                        JSONObject json_object = new JSONObject(JsonArray.getString(j));
                        Comments comments= new Comments();
                        comments.setId(json_object.optString("id"));
                        comments.setIpRegion(json_object.optString("ip_region"));
                        comments.setContent(StringUtil
                                .changeSign(json_object.optString("content")));
                        if (!json_object.isNull("user")) {
                            comments.setUser(SongParser
                                    .parseUser(new JSONObject(json_object.getString("user"))));
                        }
                        if(!json_object.isNull("userId")){
                            comments.setUserId(json_object.optString("userId"));
                        }
                        ArrayList<Replys> replysList = new ArrayList<Replys>();
                        if (!json_object.isNull("replys")
                                && json_object.getString("replys").length() > 2) {
                            JSONArray JsonArray_replys = json_object.optJSONArray("replys");
                            for (int k = 0; k< JsonArray_replys.length(); k++) {
                                JSONObject object_replys = JsonArray_replys
                                        .getJSONObject(k);
                                Replys replys = new Replys();
                                replys.setId(object_replys.optString("id"));
                                if (!object_replys.isNull("content"))
                                    replys.setContent(StringUtil
                                            .changeSign(object_replys
                                                    .getString("content")));
                                if (!object_replys.isNull("createTime"))
                                    replys.setCreateTime(object_replys.optString("createTime"));
                                if (!object_replys.isNull("user")) {
                                    replys.setUser(SongParser.parseUser(new JSONObject(
                                            object_replys.getString("user"))));
                                }
                                if (!object_replys.isNull("replyUser")) {
                                    replys.setReplyUser(SongParser
                                            .parseUser(new JSONObject(object_replys
                                                    .getString("replyUser"))));
                                }
                                replys.setIpRegion(object_replys.optString("ip_region"));
                                replys.setComments_id(comments.getId(),comments.getCommentUserId());
                                replysList.add(replys);
                            }
                        }
                        comments.setReplys(replysList);

                        if (!json_object.isNull("repliesCount"))
                            comments.setRepliesCount(json_object.getInt("repliesCount"));
                        if (!json_object.isNull("createTime"))
                            comments.setCreateTime(json_object.getString("createTime"));
                        if(!json_object.isNull("like")){
                            comments.setPraiseCount(json_object.optInt("like"));
                        }
                        commentsList.add(comments);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static  void parseUsers(ArrayList<User> a_user, String json, int pic_number) throws JSONException{
        JSONArray JsonArrayObject = new JSONArray(json);
        int length = JsonArrayObject.length();
        for(int i = 0;i<length;i++){
            if(i<pic_number){
                JSONObject userobj =  JsonArrayObject.optJSONObject(i);
                User userObj = new User();
                if(!userobj.isNull("userId")){
                    userObj.setId(userobj.optInt("userId"));
                }
                if(!userobj.isNull("nickName")){
                    userObj.setName(userobj.optString("nickName"));
                }
                if(!userobj.isNull("image")){
                    userObj.setPhoto(userobj.optString("image"));
                }
                if(!userobj.isNull("support")){
                    userObj.setSC(userobj.optLong("support"));
                }
                if(!userobj.isNull("Bigv")){
                    userObj.setBigv(userobj.optInt("Bigv"));
                }
                a_user.add(userObj);
            }else{
                return ;
            }
        }

    }

    public void sendShare(final String unikey, final String songId,
                          final String commentsid, String replysid,
                          String content, String kugouId) {
        SongListApi.getInstance().deleteComment(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json,int response) {
                LogicResult logicResult = ResponseParser.getInstance()
                        .parseStandard(json);
                if (TextUtils.isEmpty(replysid)) {
                    if (logicResult.isSuccess()) {
                        logicResult.setReturnObject(commentsid);
                        logicCallback(logicResult,
                                116);
                    } else {
                        logicCallback(logicResult,
                                15);
                    }
                } else {
                    if (logicResult.isSuccess()) {
                        CommentRequest cu = new CommentRequest("", "", -1);
                        cu.setComment(commentsid, "");
                        cu.setReplyId(replysid);
                        logicResult.setReturnObject(cu);
                        logicCallback(logicResult,
                                18);
                    } else {
                        logicCallback(logicResult,
                                17);
                    }
                }
            }

            @Override
            public void onErrorResponse(com.android.volley.VolleyError volleyError, int response) {
                String err = BaseLogic.getCommonErrString(volleyError);
                logicCallback(err, TextUtils.isEmpty(replysid) ? 15 : 17);
            }
        }, 8, unikey, songId, commentsid, replysid, content, kugouId,
                requestTag);
    }

    /** 收藏 **/
    public void addFavorite(String gcid,String accompanyId,String favoritesongId, final String kugouHash,String userId) {
        JsonResponseListener2 listener = new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json,int response) {
                LogicResult logicResult = ResponseParser.getInstance().parseStandard(json);
                if (logicResult.isSuccess()) {
                    CircleEventReporter.reportCircleLike();
                    logicResult.setReturnObject(favoritesongId);
                    logicCallback(logicResult, 8);
                } else {
                    logicCallback(logicResult, 7);
                }
            }

            @Override
            public void onErrorResponse(com.android.volley.VolleyError volleyError, int response) {
                String err = BaseLogic.getCommonErrString(volleyError);
                logicCallback(err, 7);
            }
        };
        MusicPlayer.getInstance().likeSongComment(listener, String.valueOf(gcid), accompanyId,userId,favoritesongId, kugouHash , 0,requestTag);
    }

    public void removeFavorite(String gcid,String accompanyId,String favoritesongId, final String kugouHash,String userId) {
        JsonResponseListener2 listener = new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json,int response) {
                LogicResult logicResult = ResponseParser.getInstance().parseStandard(json);
                if (logicResult.isSuccess()) {
                    logicResult.setReturnObject(favoritesongId);
                    logicCallback(logicResult, 5);
                } else {
                    logicCallback(logicResult, 6);
                }
            }

            @Override
            public void onErrorResponse(com.android.volley.VolleyError volleyError, int response) {
                String err = BaseLogic.getCommonErrString(volleyError);
                logicCallback(err, 6);
            }
        };
        MusicPlayer.getInstance().unlikeSongComment(listener, String.valueOf(gcid), accompanyId,userId,favoritesongId, kugouHash, 0,requestTag);
    }


    public void sendComment(final String kugouHash, final Comments commentsMute) {
        JsonResponseListener2 _listener2 = new JsonResponseListener2() {

            @Override
            public void onResponseJson(JSONObject json,int response) {
                LogicResult logicResult = ResponseParser.getInstance()
                        .parseStandard(json);
                if (logicResult.isSuccess()) {
                    CircleEventReporter.reportCircleComment();
                    commentsMute.setId(json.optString("id"));
                    commentsMute.setState(2);
                    logicResult.setReturnObject(commentsMute);
                    logicCallback(logicResult,
                            10);
                } else {
                    commentsMute.setState(3);
                    logicResult.setReturnObject(commentsMute);
                    logicResult.setMessage(logicResult.getMessage());
                    logicCallback(logicResult,
                            9);
                }

            }

            @Override
            public void onErrorResponse(com.android.volley.VolleyError volleyError, int response) {
                LogicResult logicResult = new LogicResult();
                commentsMute.setState(3);
                logicResult.setReturnObject(commentsMute);
                String err = BaseLogic.getCommonErrString(volleyError);
                logicResult.setMessage(err);
                logicCallback(logicResult,
                        9);
            }
        };
        SongListApi.getInstance().createComment(
                _listener2,
                4,
                commentsMute.getRootId(),
                commentsMute.getRootKind(),
                commentsMute.getRootOwnerUserId(),
                commentsMute.getCommentId(),
                "", // 评论时replyUserId 为空
                commentsMute.getContent(), kugouHash, requestTag);
    }

    public void sendReply(final String kugouHash, final Replys replysMute) {
        JsonResponseListener2 _listener = new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json,int response) {
                LogicResult logicResult = ResponseParser.getInstance()
                        .parseStandard(json);
                if (logicResult.isSuccess()) {
                    CircleEventReporter.reportCircleComment();
                    replysMute.setId(json.optString("id"));
                    replysMute.setState(2);
                    logicResult.setReturnObject(replysMute);
                    logicCallback(logicResult, 12);
                } else {
                    replysMute.setState(3);
                    logicResult.setReturnObject(replysMute);
                    logicResult.setMessage(logicResult.getMessage());
                    logicCallback(logicResult, 11);
                }

            }

            @Override
            public void onErrorResponse(com.android.volley.VolleyError volleyError, int response) {
                LogicResult logicResult = new LogicResult();
                replysMute.setState(3);
                logicResult.setReturnObject(replysMute);
                String err = BaseLogic.getCommonErrString(volleyError);
                logicResult.setMessage(err);
                logicCallback(logicResult, 11);
            }
        };
        SongListApi.getInstance().createComment(_listener, 4,
                replysMute.getRootId(), replysMute.getRootKind(),
                replysMute.getRootOwnerUserId(), replysMute.getCommentId(),
                String.valueOf(replysMute.getReplyUser().getId()), replysMute.getContent(), kugouHash, requestTag);
    }

    @Override
    public void onResponseJson(JSONObject json, int response) {
        super.onResponseJson(json, response);

        switch (response) {
            case 1020:
                try {
                    LogicResult logicResult = ResponseParser.getInstance()
                            .parseStandard(json);
                    if (logicResult.isSuccess()) {
                        JSONObject object = json.getJSONObject("data");
                        if (object.length() == 0)
                            logicCallback(logicResult.getMessage(),
                                    32503);
                        else {
                            logicResult
                                    .setReturnObject(SongParser.parseUser(object));
                            logicCallback(logicResult,
                                    100001);
                        }
                    } else {
                        logicCallback(logicResult,
                                32504);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    logicCallback(getContextString(R.string.server_err),
                            32501);
                }
                break;
            case 101:
                try {
                    LogicResult logicResult = ResponseParser.getInstance()
                            .parseStandard(json);
                    if (logicResult.isSuccess()) {
                        String dataText = json.getString("data");
                        if(dataText.length() !=0 ){
                            ArrayList<Comments> a_comments = new ArrayList<Comments>();
                            parseCommentPage(a_comments,dataText);
                            logicResult.setReturnObject(a_comments);
                            logicCallback(logicResult, 102);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 4102: {
                LogicResult logicResult = ResponseParser.getInstance()
                        .parseStandard(json);
                if (logicResult.isSuccess()) {
                    String songJson = json.optString("data");
                    if (!TextUtils.isEmpty(songJson)) {
                        if (songJson.length() > 2) {
                            // 把转义的换行符换成 \n，去掉回车符
                            String cleanJson = songJson.replace("\\u000a", "\\n").replace("\\u000d", "");
                            try {
                                Song song = SongParser.parseSongWithUser(new JSONObject(cleanJson));
                                if (song != null) {
                                    SongCache.saveSong(song, MyApplication.getContext());
                                    song.setFromName("from_success");
                                }
                                logicResult.setReturnObject(song);
                                logicCallback(logicResult, 8195);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                logicCallback(logicResult, 8197);
                            }
                        }
                        break;
                    }
                    int returnCode = logicResult.getReturnCode();
                    if (returnCode == -1 || returnCode == -2 || returnCode == 20001) {
                        logicCallback(logicResult, 8196);
                    }
                    if (logicResult.getMessage() != null && logicResult.getMessage().length() > 0) {
                        logicCallback(logicResult, 8197);
                    }
                    break;
                }
                logicResult.setStr1(String.format("%s|%s|%s|%s", logicResult.getMessage(), "",
                        Integer.valueOf(logicResult.getReturnCode()), Integer.valueOf(0)));
                int returnCode = logicResult.getReturnCode();
                if (returnCode == -1 || returnCode == -2 || returnCode == 20001) {
                    logicCallback(logicResult, 8196);
                }
                if (logicResult.getMessage() != null && logicResult.getMessage().length() > 0) {
                    logicCallback(logicResult, 8226);
                    return;
                }
                break;
            }
            case 4103: {
                LogicResult logicResult = ResponseParser.getInstance()
                        .parseStandard(json);
                if (logicResult.isSuccess()) {
                    CommentEntity commentEntity = new CommentEntity();
                    String commentList = json.optString("data"); // 评论
                    if (TextUtils.isEmpty(commentList)
                            || commentList.length() <= 2)
                        commentEntity.setCommentses(new ArrayList<Comments>());
                    else {
                        ArrayList<Comments> commentsList = new ArrayList<Comments>();
                        parseCommentPage(commentsList, commentList);
                        commentEntity.setCommentses(commentsList);
                    }

                    String hotList = json.optString("hotList"); // 热门评论
                    if (TextUtils.isEmpty(hotList) || hotList.length() <= 2)
                        commentEntity
                                .setHotComments(new ArrayList<Comments>());
                    else {
                        ArrayList<Comments> hotCommentsList = new ArrayList<Comments>();
                        parseCommentList(hotCommentsList, hotList);
                        commentEntity.setHotComments(hotCommentsList);
                    }

                    logicResult.setReturnObject(commentEntity);
                    logicCallback(logicResult, 8215);

                } else {
                    logicCallback(logicResult,
                            8227);
                }
                break;
            }
            case 4097:
                LogicResult logicadd = ResponseParser.getInstance()
                        .parseStandard(json);
                if (logicadd.isSuccess()) {
                    try {
                        boolean isFavorite = json.getInt("favorite") == 1;
                        logicadd.setReturnObject(isFavorite);
                        logicCallback(logicadd,
                                8193);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        logicCallback(
                                getContextString(R.string.server_err),
                                196609);
                    }

                } else {
                    logicCallback(logicadd, 196609);
                }
                break;

            case 4098:
                LogicResult log = ResponseParser.getInstance().parseStandard(
                        json);
                if (log.isSuccess()) {
                    log.setReturnObject((log.getMessage().equals("歌曲已经收藏") ? true
                            : false));// true 表示已经收藏

                    logicCallback(log, 8193);
                } else {
                    logicCallback(log, 196609);
                }
                break;
            case 4099:
                LogicResult log_del = ResponseParser.getInstance()
                        .parseStandard(json);
                if (log_del.isSuccess()) {
                    log_del.setReturnObject((log_del.getMessage().equals("并未收藏歌曲") ? false : true));// false不可以删除收藏
                    logicCallback(log_del, 8193);
                } else {
                    logicCallback(log_del, 196609);
                }
                break;
            case 4104: {
                LogicResult logicResult = ResponseParser.getInstance()
                        .parseStandard(json);
                if (logicResult.isSuccess()) {
                    logicCallback(logicResult, 8209);
                } else {
                    logicCallback(logicResult.getMessage(), 196609);
                }
                break;
            }
            case 4112: {
                LogicResult logicResult = ResponseParser.getInstance()
                        .parseStandard(json);
                if (logicResult.isSuccess()) {
                    logicCallback(logicResult, 8210);
                } else {
                    logicCallback(logicResult.getMessage(), 196609);
                }
                break;
            }

            case 4114:
                LogicResult song_stats = ResponseParser.getInstance()
                        .parseStandard(json);
                if (song_stats.isSuccess()) {
                    String dataText = json.optString("data");
                    if (TextUtils.isEmpty(dataText) || dataText.length() <= 2) {
                        logicCallback(
                                getContextString(R.string.server_err),
                                196609);
                        return;
                    } else {
                        try {
                            JSONObject JsonObject = new JSONObject(dataText);
                            int arg1 = JsonObject.optInt("supoort");
                            int arg2 = JsonObject.optInt("share");

                            song_stats.setArg1(arg1);
                            song_stats.setArg2(arg2);
                            logicCallback(song_stats,
                                    8212);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                } else {
                    logicCallback(song_stats,
                            196609);
                }
                break;
            case 4105:
                LogicResult folowState = ResponseParser.getInstance()
                        .parseStandard(json);
                if (folowState.isSuccess()) {

                    String dataText = json.optString("data");
                    if (TextUtils.isEmpty(dataText) || dataText.length() <= 2) {
                        logicCallback(
                                getContextString(R.string.server_err),
                                196609);

                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(dataText);
                            int state = jsonObject.getInt("follow");

                            folowState.setReturnObject(state);
                            logicCallback(folowState,
                                    8208);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                } else {
                    logicCallback(folowState.getMessage(),
                            196609);
                }
                break;
            case 4113:
                LogicResult log_Song = ResponseParser.getInstance()
                        .parseStandard(json);
                if (log_Song.isSuccess()) {
                    String dataText = json.optString("data");
                    if (TextUtils.isEmpty(dataText) || dataText.length() <= 2) {
                        if (log_Song.getMessage().equals("没有数据")) {
                            logicCallback(log_Song,
                                    8225);
                        } else {
                            logicCallback(log_Song,
                                    196609);
                        }
                    } else {
                        try {
                            ArrayList<User> a_info = new ArrayList<User>();
                            JSONArray JsonArray = new JSONArray(dataText);
                            parseUsers(a_info, dataText, 4);
                            log_Song.setReturnObject(a_info);
                            logicCallback(log_Song,
                                    8211);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            logicCallback(
                                    getContextString(R.string.server_err),
                                    196609);
                        }

                    }
                } else {
                    logicCallback(log_Song,
                            196609);
                }
                break;
            case 4115:
                LogicResult logresult = ResponseParser.getInstance()
                        .parseStandard(json);
                if (logresult.isSuccess()) {
                    int arg1 = json.optInt("data");
                    int arg2 = json.optInt("number");
                    logresult.setArg1(arg1);
                    logresult.setArg2(arg2);
                    logicCallback(logresult, 8213);
                } else {
                    logicCallback(logresult,
                            8214);
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected ArrayList parseList(String json, LogicResult logicResult)
            throws JSONException {
        return null;
    }

    @Override
    public void onErrorResponse(VolleyError e, int response) {
        super.onErrorResponse(e, response);
        switch (response) {
            case 4103:
                LogicResult logicResult = new LogicResult();
                logicResult.setMessage(getCommonErrString(e));

                switch (e.getType()) {
                    case SERVER:
                        logicResult
                                .setArg1(32501);
                        logicCallback(logicResult,
                                8217);
                        break;
                    default:
                        logicResult
                                .setArg1(32502);
                        logicCallback(logicResult,
                                8217);
                        break;
                }
                break;

            case 4115:
                switch (e.getType()) {
                    case SERVER:
                        logicCallback(MyApplication.getContext().getString(R.string.server_err),
                                8214);
                        break;
                    case UNKNOW:
                        logicCallback(String.valueOf(MyApplication.getContext().getString(R.string.server_err)),
                                8214);
                        KGLog.d("requrl","MSG_BG_SUPPORT_SINGER request UNKNOW");
                        break;
                    case LOCAL:
                        logicCallback(String.valueOf(MyApplication.getContext().getString(R.string.server_err)),
                                8214);
                        KGLog.d("requrl","MSG_BG_SUPPORT_SINGER request LOCAL");
                        break;
                    case NETWORK:
                        logicCallback(MyApplication.getContext().getString(R.string.other_net_err),
                                8214);
                        break;
                    default:
                        logicCallback(e.getMessage(),
                                8214);
                        break;
                }
                break;
            case 4102:
                logicResult = new LogicResult();
                logicResult.setMessage(getCommonErrString(e));
                switch (e.getType()) {
                    case SERVER:
                        logicResult.setArg1(32501);
                        logicCallback(logicResult, 8197);
                        break;
                    default:
                        logicResult.setArg1(32502);
                        logicCallback(logicResult, 8197);
                        break;
                }
                break;

        }
    }

}
