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

    public UserInfo queryUser(String id) {
        return getUserInfo(id);
    }

    public boolean saveUserInfo(UserInfo info) {
        return info != null && saveUser(toUser(info));
    }

    public boolean insertUser(UserInfo info) {
        return saveUserInfo(info);
    }

    private static UserInfo toUserInfo(User user) {
        if (user == null) {
            return null;
        }
        UserInfo info = new UserInfo();
        info.setId(user.getId());
        info.setNickname(user.getName());
        info.setPhoto(user.getPhoto());
        info.setIntro(user.getMemo());
        info.setCity(user.getCity());
        info.setFansCount(user.getTotalFans());
        info.setFollowCount(user.getTotalFriend());
        info.setBackgroundUrl(user.getBackgroundImage());
        return info;
    }

    private static User toUser(UserInfo info) {
        User user = new User();
        user.setId(info.getId());
        user.setName(info.getNickname());
        user.setPhoto(info.getPhoto());
        user.setMemo(info.getIntro());
        user.setCity(info.getCity());
        user.setTotalFans(info.getFansCount());
        user.setTotalFriend(info.getFollowCount());
        user.setBackgroundImage(info.getBackgroundUrl());
        return user;
    }
}
