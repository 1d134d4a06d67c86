/*
 * Loads a post feed together with a pinned list of circles, chaining several requests through one
 * response handler keyed by callback code. The first batch of posts is held in cachedPosts and
 * starts a request for attended or supported circles (code 3). That response records each circle's
 * update time in a per-user file and starts paging recommended circles (code 4), which top the
 * pinned list up to 20. showTopCircles then releases the held posts, reports the pinned list with
 * code 4 and requests the popularity rank (code 2), which is reported with code 3. resetCache
 * re-arms this sequence.
 */
package com.dalvotix.client.interaction.comment;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.community.active.api.CircleActivityApi;
import com.dalvotix.client.community.circle.CircleRequests;
import com.dalvotix.client.community.entity.CmyInfoListDetailEntity;
import com.dalvotix.client.community.entity.Post;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.util.JavaObjectFileUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleFeedLoader extends ListLogic<Post> {
    public CircleFeedLoader(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
        // Runs in the constructor so refreshTimeCache is set before any code 3 response reads it.
        initRefreshCache();
    }

    public void initRefreshCache() {
        // The file name carries the current user id, so each user keeps a separate map of circle
        // id to update time; calling this again rebinds the file to whatever id UserApi returns at
        // that moment.
        refreshTimeCache = new JavaObjectFileUtil<HashMap<String, Long>>(MyApplication.getContext(), "fcous_circle_refresh_time" + UserApi.getUserId());
    }

    /**
     * Pinned circles: first the attended ones from code 3, then topped up from recommended pages;
     * shared by every response branch.
     */
    private ArrayList<CmyInfoListDetailEntity> topEntities;
    /**
     * Last recommended page accepted; each request asks for pageIndex + 1, and handleEmptyResult
     * sets it back to 0.
     */
    private int pageIndex = 0;
    private JavaObjectFileUtil<HashMap<String, Long>> refreshTimeCache;
    /**
     * First post batch, held back until the pinned list has been shown; null means the next batch
     * is treated as the first.
     */
    private ArrayList<Post> cachedPosts;
    /**
     * Set by showTopCircles so the held posts and pinned list are reported once until resetCache
     * clears it.
     */
    private boolean topShown;
    /**
     * Page whose circles were last merged into topEntities; compared with pageIndex so one page is
     * not merged or reported twice.
     */
    private int loadedPage;

    public void loadData(Object... objects) {
        // The first two arguments must be Integers: a missing one throws
        // ArrayIndexOutOfBoundsException and another type throws ClassCastException.
        CircleRequests.getInstance().getFamousPosts(this, (Integer) objects[0], (Integer) objects[1], 325100, tag);
    }

    public void requestPopularRank() {
        // Answered in onResponseJson under callback code 2.
        CircleActivityApi.getInstance().getFamousIndex(2, tag, this);
    }

    public void requestTopCircles() {
        // Answered under callback code 3.
        CircleActivityApi.getInstance().getAttendSupportBlockList(3, tag, this);
    }

    public void requestActivePage(int page) {
        // Pages of 20 recommended circles, answered under callback code 4.
        CircleActivityApi.getInstance().getRecommendFamousBlockList(page, 20, 4, tag, this);
    }

    @Override
    protected void onPostsLoaded(LogicResult result, ArrayList<Post> posts) {
        // First batch: start the pinned-circle chain and keep the posts, which showTopCircles or
        // handleEmptyResult later hands to the base class. Later batches go straight through.
        if (cachedPosts == null) {
            loadTopCircles();
            cachedPosts = posts;
        }else{
            super.onPostsLoaded(result, posts);
        }
    }

    public void resetCache(){
        // After this the next post batch is held again and the pinned list may be reported again;
        // topEntities, pageIndex and loadedPage keep their values.
        cachedPosts = null;
        topShown = false;
    }

    public void loadTopCircles() {
        requestTopCircles();
    }

    @Override
    public void onResponseJson(JSONObject json, int callbackCode) {
        // Base handling runs first for every code; the switch adds the chained steps.
        super.onResponseJson(json, callbackCode);
        LogicResult result = ResponseParser.getInstance().parseStandard(json);
        switch (callbackCode) {
            case 3:
                //获取关注或支持的圈子，没有则无置顶
                if (result.isSuccess()) {
                    JSONArray data = json.optJSONArray("data");
                    topEntities = parseArray(data, CmyInfoListDetailEntity.class);
                    //获取这些圈子的更新时间记录
                    HashMap<String, Long> map = refreshTimeCache.getObject();
                    if(map == null){
                        map = new HashMap<>();
                    }
                    for (int i = 0; topEntities != null && i < topEntities.size(); i++) {
                        CmyInfoListDetailEntity circle = topEntities.get(i);
                        //标注所有圈子均为已关注
                        circle.setIs_attend(1);
                        // Only a circle not yet in the map gets its current update time, so an
                        // existing entry keeps the first time recorded.
                        if (map.get(circle.getId()) == null){
                            map.put(circle.getId(), circle.getUpdate_time());
                        }
                    }
                    // The map is saved even when no circles came back, so the file then holds an
                    // empty map.
                    refreshTimeCache.saveObject(map);
                }
                // Runs whether or not the code 3 request succeeded, so a failure still moves on to
                // recommended circles with none attended pinned.
                requestActivePage(pageIndex + 1);
                break;
            case 2:
                //获取人气排行榜
                if (result.isSuccess()) {
                    JSONObject data = json.optJSONObject("data");
                    LogicResult items = new LogicResult();
                    // The rank list goes to the caller with code 3; nothing is sent on failure.
                    items.setReturnObject(parseArray(data.optJSONArray("popularity_rank"), CmyInfoListDetailEntity.class));
                    logicCallback(items, 3);
                }
                break;
            case 4:
                //圈子列表的callback
                if (result.isSuccess()) {
                    ArrayList<CmyInfoListDetailEntity> entities = parseArray(json.optJSONArray("data"), CmyInfoListDetailEntity.class);
                    if (entities != null && entities.size() > 0) {
                        // pageIndex advances only for a non-empty page.
                        pageIndex += 1;
                        //获取列表成功，支持的圈子不为空
                        if (topEntities != null && topEntities.size() > 0) {
                            //如果已经超过了限制数目
                            if (topEntities.size() >= 20){
                                // The list is already full, so nothing is added; showTopCircles
                                // does nothing if it already ran, and a page not yet merged is
                                // passed on by itself with code 5.
                                showTopCircles(result);
                                if (pageIndex != loadedPage){
                                    LogicResult circleResult = new LogicResult();
                                    circleResult.setReturnObject(entities);
                                    logicCallback(circleResult, 5);
                                }
                            } else{
                                //如果与上次的页码相同，那么只显示原来的
                                if (pageIndex == loadedPage && topShown){
                                    // This page was already merged and shown, so showTopCircles
                                    // returns at once and no further page is requested, ending the
                                    // chain.
                                    showTopCircles(result);
                                    return;
                                }
                                //还差多少个圈子凑满20个
                                int size = 20 - topEntities.size();
                                //新取到的圈子不够时，全部取用
                                if (entities.size() < size){
                                    size = entities.size();
                                }
                                //补齐圈子
                                for (int i = 0; i < size; i++) {
                                    topEntities.add(entities.get(i));
                                }
                                loadedPage = pageIndex;
                                //呈现置顶
                                showTopCircles(result);
                                // Example with a page of 4 and room for 6: all 4 are added, 4 > 4
                                // fails, and handleEmptyResult restarts paging from page 1.
                                if (entities.size() > size){
                                //如果还有多余的就继续请求下一页
                                    requestActivePage(pageIndex + 1);
                                }else{
                                    handleEmptyResult(result);
                                }
                            }
                        }else if (entities != null && entities.size() > 0) {
                            //首次获取到活跃圈子数据
                            //储存活跃圈子数据到置顶列表中
                            topEntities = new ArrayList<>();
                            // With no attended circles the whole page is pinned with no cap of 20,
                            // and the next page then goes through the top-up branch above.
                            topEntities.addAll(entities);
                            //呈现置顶
                            showTopCircles(result);
                            requestActivePage(pageIndex + 1);
                        }else{
                            handleEmptyResult(result);
                        }
                    }else{
                        //没置顶圈
                        handleEmptyResult(result);
                    }
                }else {
                    // A failed page still shows the pinned list, which releases the held posts and
                    // requests the rank.
                    showTopCircles(result);
                }
                break;
        }
    }

    private void showTopCircles(LogicResult result) {
        if (topShown){
            //已经显示过圈子则返回
            return;
        }
        if (cachedPosts != null){
            // Held posts are delivered before the pinned list; a fresh LogicResult is used because
            // result carries the circles.
            super.onPostsLoaded(new LogicResult(), cachedPosts);
        }
        KGLog.d("showTop", "CALLBACK_GET_FCOUS_CIRCLE_SUCCESS");
        // The response's own result object carries the pinned list to the caller.
        result.setReturnObject(topEntities);
        logicCallback(result, 4);
        topShown = true;
        // The rank is requested once per showing, after the pinned list.
        requestPopularRank();
    }

    @Override
    public void onErrorResponse(VolleyError error, int callbackCode) {
        super.onErrorResponse(error, callbackCode);
    }

    @Override
    protected ArrayList<Post> parseList(String postJson, LogicResult returnObj) throws JSONException {
        // The payload must be a JSON array string; anything else throws JSONException.
        return parsePostArray(new JSONArray(postJson));
    }

    public ArrayList<Post> parsePostArray(JSONArray array){
        ArrayList<Post> posts = new ArrayList<>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                // Each element is read by Gson and tagged with the play page and source from the
                // base class; a null or empty array gives an empty list.
                Post post = GsonUtil.getInstall().fromJson(array.optString(i), Post.class);
                post.setPlayPage(getPlayPage());
                post.setPlaySource(getPlaySource());
                posts.add(post);
            }
        }
        return posts;
    }

    /**
     * A page came back empty or used up. Past the start, paging wraps to page 1; at the start, the
     * pinned list is shown if there is one, or else the held posts are released once (guarded by
     * topShown) and the rank is requested directly.
     */
    private void handleEmptyResult(LogicResult result){
        //如果不是从第一页开始取的，则从第一页重新获取
        if (pageIndex != 0){
            pageIndex = 0;
            requestActivePage(pageIndex + 1);
        }else{
            if (topEntities != null && topEntities.size() > 0) {
                showTopCircles(result);
            }else{
                if (cachedPosts != null && !topShown){
                    //先显示动态列表
                    super.onPostsLoaded(new LogicResult(), cachedPosts);
                }
                requestPopularRank();
            }
        }
    }
}
