/*
 * An annotation type used as a holder for string constants: subdirectory names under the
 * dynamic-resource root, a version-file suffix and a salt. Because of SOURCE retention the
 * annotation is dropped at compile time, while these compile-time constants are inlined into the
 * code that uses them.
 */
package com.zaltatro.svcommon.svedit.dynamicres;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ISvDyRes {
    String WATERMARK = "andWatermark";
    String LOOKUP = "andLookup";
    String COSTAR = "andCostar";
    String STLIC = "andStlic";
    String MODEL = "andSenseAR";
    String STBODYMODEL = "andStBodyModel";
    String DJ = "andDj";
    String SVEFFECT = "andSveffect";
    String VEICON = "andVeicon";
    String FILTER = "andFilter";
    String FILTER_V2 = "andFilterV2";
    /**
     * This matches the segment that SvEditPaths hardcodes for dyResDir.
     */
    String SV_DY_RES = ".svdyres";
    String SV_TP_RES = "svtemplate";
    String STLICV2 = "andStlicV2";
    String MODELV2 = "andSenseARV2";
    String FONT = "andFont";
    String LOGOMARK = "andLogoMark";
    String SHARE_VIP_ANIM = "andVipAnims";

    String VER = ".ver";

    String SALT = "FILE_SALT_PLACEHOLDER";
}
