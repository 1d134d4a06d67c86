// Stands in for the short-video SDK's transcoding effect parameters of its native transcoder (not served): filter, transitions, split screens, effects and picture motions.
package com.zaltatro.shortvideo.media.common;

import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;
import com.zaltatro.shortvideo.media.api.effect.SplitScreenParamNode;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;

import java.util.ArrayList;

public class TranscodingEffectParam {
    public String filterStyle;
    public float filterStrength;
    public ArrayList<TranslateParamNode> translateParamNodeList;
    public ArrayList<SplitScreenParamNode> splitScreenParamNodeList;
    public ArrayList<EffectParam> effectList;
    public ArrayList<PictureDynamicParamNode> pictureDynamicParamNodeList;
}
