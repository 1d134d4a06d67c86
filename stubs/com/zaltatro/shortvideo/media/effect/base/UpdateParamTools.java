// Stands in for the short-video SDK's effect engine (not served): sets a sticker on the filter chain; with no renderer here nothing is drawn.
package com.zaltatro.shortvideo.media.effect.base;

import com.zaltatro.shortvideo.media.effect.BaseFilter;
import com.zaltatro.shortvideo.media.effect.BaseParam;

public class UpdateParamTools {
    public static void setStickerParam(int type, BaseParam param, BaseFilter filter, Object filterGroup) {
    }
}
