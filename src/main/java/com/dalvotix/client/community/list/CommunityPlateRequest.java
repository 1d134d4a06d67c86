/*
 * Loads the plates the user follows, falls back to recommended plates, and pages the posts from
 * followed plates. Code 1 is the followed list, code 2 the recommended list, and code 325100 the
 * post pages that the base class passes to parseList and parsePosts. The order of followed plates
 * is kept in a per-user file cache named "plate" plus the user id; resetPlateCache rebuilds it for
 * the current user. The base class's response and error handlers run first for every code, before
 * this class's own switch.
 */
package com.dalvotix.client.community.list;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.community.circle.CircleRequests;
import com.dalvotix.client.community.entity.Plate;
import com.dalvotix.client.community.entity.Post;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.util.JavaObjectFileUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityPlateRequest extends ListLogic<Post> {

    /**
     * The file name is fixed when the object is built, so after the user id changes the old file
     * stays in use until resetPlateCache is called.
     */
    private JavaObjectFileUtil<ArrayList<Plate>> plateCache = new JavaObjectFileUtil<>(MyApplication.getContext(), "plate"+UserApi.getUserId());

    public CommunityPlateRequest(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void loadPlates() {
        CircleRequests.getInstance().listAttendedBlocks(this, 1, tag);
    }

    public void loadPlatesRemote() {
        CircleRequests.getInstance().listRecommendedBlocks(this, 2, tag);
    }

    public void loadPostsPage(Object... params) {
        CircleRequests.getInstance().listAttendPosts(this, (int) params[0], 325100, tag);
    }

    public void resetPlateCache(){
        plateCache = new JavaObjectFileUtil<>(MyApplication.getContext(), "plate"+UserApi.getUserId());
    }

    @Override
    public void onResponseJson(JSONObject jdata, int requestCode) {
        // The base class sees every reply first; only codes 1 and 2 are handled further here.
        super.onResponseJson(jdata, requestCode);
        LogicResult result = ResponseParser.getInstance().parseStandard(jdata);
        switch (requestCode) {
            case 1:
                if (result.isSuccess()) {
                    // A non-empty followed list is merged with the cached order. An empty one
                    // triggers the recommended-plates request instead.
                    ArrayList<Plate> localPlate = parseList(jdata, Plate.class);
                    if (localPlate.size() > 0) {
                        // plates keep the order saved in the cache, new ones are appended
                        ArrayList<Plate> newList = new ArrayList<>();
                        ArrayList<Plate> fileList = plateCache.getObject();
                        if(fileList!=null) {
                            for (int i = 0; i < fileList.size(); i++) {
                                // contains and indexOf depend on Plate.equals. The element taken
                                // from the fresh list is the one added, so current server fields
                                // replace the cached ones. For example, a cache of [C, A] and a
                                // server list of [A, B, C] give [C, A, B].
                                if (localPlate.contains(fileList.get(i))) {
                                    newList.add(localPlate.get(localPlate.indexOf(fileList.get(i))));
                                }
                            }
                        }
                        for(int i=0;i<localPlate.size();i++){
                            if(!newList.contains(localPlate.get(i))) newList.add(localPlate.get(i));
                        }
                        result.setReturnObject(newList);
                        logicCallback(result, 1);
                        // Once the plates have been delivered, the first page of posts is
                        // requested with code 325100.
                        loadPostsPage(1);
                        localPlate.clear();
                        localPlate.addAll(newList);
                        // The merged order is written back, so the next load starts from it.
                        plateCache.saveObject(localPlate);
                    } else loadPlatesRemote();
                } else logicCallback(result.getMessage(), 32504);
                break;
            case 2:
                if (result.isSuccess()) {
                    ArrayList<Plate> remotePlate = parseList(jdata, Plate.class);
                    // An empty recommended list is reported with 32503, while a failed reply sends
                    // its message with 32504.
                    if (remotePlate.size() > 0) {
                        result.setReturnObject(remotePlate);
                        logicCallback(result, 2);
                    } else logicCallback(result, 32503);
                } else logicCallback(result.getMessage(), 32504);
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // The base class handles the error first. Codes 1 and 2 then also go through handleError.
        super.onErrorResponse(error, requestCode);
        switch (requestCode) {
            case 1:
            case 2:
                handleError(error);
                break;
        }
    }

    @Override
    protected ArrayList<Post> parseList(String jcontent, LogicResult result) throws JSONException {
        // A posts page is expected to be a top-level JSON array.
        return parsePosts(new JSONArray(jcontent));
    }

    public ArrayList<Post> parsePosts(JSONArray carray){
        ArrayList<Post> posts = new ArrayList<>();
        // A null or empty array gives an empty list rather than null.
        if(carray != null && carray.length() > 0){
            for(int i=0;i<carray.length();i++){
                // Each element is read back as a string and mapped onto Post by Gson.
                Post post = GsonUtil.getInstall().fromJson(carray.optString(i), Post.class);
                //设置播放统计参数
                post.setPlayPage("");
                post.setPlaySource("");
                posts.add(post);
            }
        }
        return posts;
    }
}
