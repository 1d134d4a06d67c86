/*
 * Plain data for one selectable effect: the type code that becomes an EffectParam's type, the
 * display name, the icon path the list loads, and a mask colour. All are public fields set by the
 * constructor.
 */
package com.zaltatro.svedit.effect.entity;

import com.zaltatro.svcommon.entity.BaseEntity;

/**
 * 滤镜效果实体对象
 */
public class VideoEffectEntity implements BaseEntity {

    public int mEffectType;
    public String mName;
    public String mResIconPath;
    public int mEffectMaskColor;

    public VideoEffectEntity(int effectType, String name, String resIconPath, int color) {
        mEffectType = effectType;
        mName = name;
        mResIconPath = resIconPath;
        mEffectMaskColor = color;
    }
}
