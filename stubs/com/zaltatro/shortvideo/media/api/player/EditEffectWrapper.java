// Stands in for the short-video SDK's native edit player: the effects of the edit preview (filter, transitions, split screen, picture motion, time effect); with no renderer here it only keeps what it is given.
package com.zaltatro.shortvideo.media.api.player;

import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;
import com.zaltatro.shortvideo.media.api.effect.PictureTemplateCallback;
import com.zaltatro.shortvideo.media.api.effect.SplitScreenParamNode;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;

import java.util.ArrayList;
import java.util.List;

public class EditEffectWrapper {
    private String filterPath;
    private float filterStrength;
    private ArrayList<PictureDynamicParamNode> pictureDynamicParams;
    private ArrayList<SplitScreenParamNode> splitScreenParams;
    private ArrayList<TranslateParamNode> translateParams;
    private int timeEffect = -1;

    /** Sets the one filter of the preview; a null path removes it. */
    public void filterSetOnlyOne(String path, float strength) {
        filterPath = path;
        filterStrength = strength;
    }

    public void setPictureDynamicParam(ArrayList<PictureDynamicParamNode> params) {
        pictureDynamicParams = params;
    }

    public void setPictureTemplateParam(String configPath, List<String> pictures, PictureTemplateCallback callback) {
    }

    public void setSplitScreenParam(ArrayList<SplitScreenParamNode> params) {
        splitScreenParams = params;
    }

    public void setTranslateParam(ArrayList<TranslateParamNode> params) {
        translateParams = params;
    }

    /** Sets the time effect by type; -1 removes it. */
    public void setTimeEffect(int type) {
        timeEffect = type;
    }
}
