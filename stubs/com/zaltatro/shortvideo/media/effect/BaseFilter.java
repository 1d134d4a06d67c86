// Stands in for the short-video SDK's effect engine (not served): the base of a GL filter, with the state its filters share (type, parameters, texture size, input textures, framebuffers). Its own methods do nothing; a filter overrides them.
package com.zaltatro.shortvideo.media.effect;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;

public class BaseFilter {
    protected int mFilterType;
    protected BaseParam mBaseParam;
    protected boolean mParamIsSet;
    protected boolean mIsInit;
    protected int mTextureWidth;
    protected int mTextureHeight;
    protected MediaEffectAPI mMediaEffectAPI;
    protected TextureData[] mTextureDataInput = {new TextureData(), new TextureData()};
    protected int[] mFramebuffers;
    protected int[] mFramebufferTextures;
    protected int mFBOLen;

    /** One input of a filter: a texture, or pixel data. */
    public static class TextureData {
        public int textureID = -1;
        public byte[] data;
    }

    public void updateParam(BaseParam param) {
    }

    public void init(int textureWidth, int textureHeight, MediaEffectAPI mediaEffectAPI) {
    }

    public void setTextureSize(int width, int height) {
    }

    public void processData(MediaData data) {
    }

    public void destroy() {
    }
}
