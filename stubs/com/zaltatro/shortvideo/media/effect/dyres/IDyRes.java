// Stands in for the short-video SDK's effect engine (not served): where it finds its downloaded resources (watermark, lookup, costar, models, DJ audio, effects, temp files).
package com.zaltatro.shortvideo.media.effect.dyres;

public interface IDyRes {
    String getWatermarkDir();

    String getLookupDir();

    String getCostarDir();

    @Deprecated
    String getStLicencePath();

    @Deprecated
    String getStArModelPath();

    @Deprecated
    String getStBodyModelPath();

    String getDjAudioDir();

    String getSvEffectDir();

    String getTempRootPath();
}
