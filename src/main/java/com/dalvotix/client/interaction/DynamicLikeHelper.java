/*
 * Applies a like or unlike by the current user to a dynamic in memory, then redraws the list and
 * posts the changed dynamic on EventBus. Both methods follow the same order: set the flag, adjust
 * the count, update the liker list, notify the adapter, post the event.
 */
package com.dalvotix.client.interaction;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.dalvotix.client.database.UserCache;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

public class DynamicLikeHelper {
    public static void unlikeDynamic(Context context, Dynamic dynamic, RecyclerView.Adapter adapter) {
        dynamic.setLiked(false);
        // The count is clamped at zero, so 3 becomes 2 while 0 stays 0.
        int likes = dynamic.getLikes() > 0 ? (dynamic.getLikes() - 1) : 0;//防止负数
        dynamic.setLikes(likes);
        UserCache userCache = new UserCache(context, "client_user_cache8");
        // The current user is read from the "client_user_cache8" cache. When no cached user is
        // found, only the flag and the count change.
        User user = userCache.getUser(String.valueOf(UserApi.getUserId()));
        if (user != null) {
            ArrayList<User> likePersons = dynamic.getLikePersons();
            if (likePersons != null && likePersons.size() > 0) {
                for (int i = 0; i < likePersons.size(); i++) {
                    User likePerson = likePersons.get(i);
                    // The match relies on User.equals. The loop breaks right after the removal, so
                    // the list is not read again once it has changed.
                    if (likePerson.equals(user)) {
                        likePersons.remove(user);
                        dynamic.setLikePersons(likePersons);
                        break;
                    }
                }
            }
        }

        adapter.notifyDataSetChanged();
        EventBus.getDefault().post(dynamic);
    }

    public static void likeDynamic(Context context, Dynamic dynamic, RecyclerView.Adapter adapter) {
        dynamic.setLiked(true);
        dynamic.setLikes(dynamic.getLikes() + 1);
        //刷新点赞列表
        UserCache userCache = new UserCache(context, "client_user_cache8");
        User user = userCache.getUser(String.valueOf(UserApi.getUserId()));
        if (user != null) {
            // A null liker list is replaced by a new one-element list. Otherwise the user is
            // inserted at index 0, so the newest liker is shown first.
            if (dynamic.getLikePersons() == null) {
                ArrayList<User> likePersons = new ArrayList<>();
                likePersons.add(user);
                dynamic.setLikePersons(likePersons);
            } else {
                dynamic.getLikePersons().add(0, user);
            }
        }
        adapter.notifyDataSetChanged();
        EventBus.getDefault().post(dynamic);
    }
}
