/*
 * Privacy setting row holding a title, an int value and a titleType of TITLE_HOME (1) or TITLE_SF
 * (2); create fills all three fields on a new instance.
 */
package com.dalvotix.client.setting.entity;

import com.dalvotix.client.activity.SerializableMarker;

public class OtherPrivacyEntity implements SerializableMarker {

    public static final int TITLE_HOME = 1;
    public static final int TITLE_SF = 2;

    public String title;
    public int value;
    public int titleType;// 1表示个人主页 2表示SF

    public static OtherPrivacyEntity create(int titleType, String title, int value) {
        OtherPrivacyEntity entity = new OtherPrivacyEntity();
        entity.title = title;
        entity.value = value;
        entity.titleType = titleType;
        return entity;
    }
}
