package com.dalvotix.client.database;

import android.content.Context;

import com.dalvotix.client.model.User;
import com.dalvotix.client.model.UserInfo;

/**
 * The user cache table by the name its callers use: the same store as UserCache. The older home
 * screens keep their profile as UserInfo; it is stored as a User row (id, nickname, photo,
 * intro, city, fan and follow counts, background) and read back the same way.
 */
public class UserCacheDb extends UserCache {

    public UserCacheDb(Context context, String tableName) {
        super(context, tableName);
    }

    /** The cached profile of the user, or null when none is stored. */
    public UserInfo getUserInfo(String id) {
        return toUserInfo(getUser(id));
    }

    public boolean saveUserInfo(UserInfo info) {
        return info != null && saveUser(toUser(info));
    }

    private static UserInfo toUserInfo(User user) {
        if (user == null) {
            return null;
        }
        UserInfo info = new UserInfo();
        info.setId(user.getId());
        info.setName(user.getName());
        info.setPhoto(user.getPhoto());
        info.setMemo(user.getMemo());
        info.setCity(user.getCity());
        info.setTotalFans(user.getTotalFans());
        info.setTotalFriend(user.getTotalFriend());
        info.setBackgroundImage(user.getBackgroundImage());
        return info;
    }

    private static User toUser(UserInfo info) {
        User user = new User();
        user.setId(info.getId());
        user.setName(info.getName());
        user.setPhoto(info.getPhoto());
        user.setMemo(info.getMemo());
        user.setCity(info.getCity());
        user.setTotalFans(info.getTotalFans());
        user.setTotalFriend(info.getTotalFriend());
        user.setBackgroundImage(info.getBackgroundImage());
        return user;
    }
}
