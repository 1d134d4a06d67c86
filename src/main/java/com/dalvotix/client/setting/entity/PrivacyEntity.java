/*
 * Privacy setting row that can only be built through createPrivacyEntity, because the constructor
 * is private. The factory stores its show argument in open and stores title, privacy, des and
 * permission as given.
 */
package com.dalvotix.client.setting.entity;

import com.dalvotix.client.activity.SerializableMarker;

public class PrivacyEntity implements SerializableMarker {

    public String title;
    public boolean open;

    public String privacy;
    public String des;

    public String permission;

    private PrivacyEntity() {}

    public static PrivacyEntity createPrivacyEntity(String title, String privacy, String des, boolean show, String permission) {
        PrivacyEntity privacyEntity = new PrivacyEntity();
        privacyEntity.title = title;
        privacyEntity.privacy = privacy;
        privacyEntity.des = des;
        privacyEntity.open = show;
        privacyEntity.permission = permission;
        return privacyEntity;
    }
}
