/*
 * Builds the built-in list of five video effects. Each entry has an int argument matching its
 * thumbnail file's number, a label, a thumbnail path under the dynamic-resource icon directory and
 * a bundled drawable.
 */
package com.zaltatro.svedit.effect;

import com.example.res.R;
import com.zaltatro.svcommon.SvDyResImpl;
import com.zaltatro.svedit.effect.entity.VideoEffectEntity;

import java.io.File;
import java.util.ArrayList;

public class DefaultEffectProvider {

    public ArrayList<VideoEffectEntity> getDefaultEffects() {
        // The trailing separator lets each file name be appended directly, e.g. the icon dir plus
        // the separator plus sv_small_clip_3.png.
        String dataPath = SvDyResImpl.getInstance().getVeiconDir() + File.separator;
        ArrayList<VideoEffectEntity> entities = new ArrayList<>();
        // Entries are added in the order 3, 2, 1, 0, 5 rather than numerically, and the returned
        // list keeps that order.
        entities.add(new VideoEffectEntity(3, "酷动", dataPath + "sv_small_clip_3.png", R.drawable.fx_sv_effect_3));
        entities.add(new VideoEffectEntity(2, "出窍", dataPath + "sv_small_clip_2.png", R.drawable.fx_sv_effect_2));
        entities.add(new VideoEffectEntity(1, "镜像", dataPath + "sv_small_clip_1.png", R.drawable.fx_sv_effect_1));
        entities.add(new VideoEffectEntity(0, "black", dataPath + "sv_small_clip_0.png", R.drawable.fx_sv_effect_0));
        entities.add(new VideoEffectEntity(5, "干扰", dataPath + "sv_small_clip_5.png", R.drawable.fx_sv_effect_5));
        return entities;
    }
}
