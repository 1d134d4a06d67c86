/*
 * Source-retention annotations serve as namespaces for decode-config key names and default values.
 * The Key names match the fields of SvDecodeEntity.DataBean.
 */
package com.zaltatro.common.decodeHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SvDecodeConfigHelper {
    private static boolean initialized;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Key {
        String decodeMode = "decodeMode";
        String enabledListPlay = "enabledListPlay";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Default {
        /**
         * The values repeat across pairs: 1 is both black list and enabled, and 2 is both white
         * list and off. The key being read decides the meaning.
         */
        int decode_mode_white_list = 2; // 默认白名单
        int decode_mode_black_list = 1; // 默认黑名单
        int decode_mode_enabled = 1; // 开
        int decode_mode_unenabled = 2; // 关
    }

}
