/*
 * Requests pages of posts through CircleRequests.listMyPosts. The returned array goes through
 * ListLogic's parseList hook into Post objects, each stamped with the current play page and play
 * source.
 */
package com.dalvotix.client.community.list;

import com.dalvotix.client.community.circle.CircleRequests;
import com.dalvotix.client.community.entity.Post;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;

public class PostPageRequest extends ListLogic<Post> {

    public PostPageRequest(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    /**
     * 帖子列表
     */
    public void loadPostPage(Object... params){
        // Needs three Integer values. params[2] is passed first, followed by params[0] and
        // params[1].
        CircleRequests.getInstance().listMyPosts(this, (int)params[2], (int)params[0], (int)params[1] ,325100, tag);
    }

    @Override
    protected ArrayList<Post> parseList(String json_src, LogicResult to) throws JSONException {
        return parsePosts(new JSONArray(json_src));
    }


    /**
     * A null or empty array gives an empty list. Each element is re-read as text and parsed by
     * Gson before it is stamped.
     */
    public ArrayList<Post> parsePosts(JSONArray array) {
        ArrayList<Post> posts = new ArrayList<>();
        if( array != null && array.length()>0) {
            for (int i=0; i<array.length(); i++){
                Post post = GsonUtil.getInstall().fromJson(array.optString(i), Post.class);
                post.setPlayPage(getPlayPage());
                post.setPlaySource(getPlaySource());
                posts.add(post);
            }
        }
        return posts;
    }

}
