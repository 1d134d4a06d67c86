/*
 * Reports whether the given text contains at least one '@' or whitespace character anywhere,
 * newlines included.
 */
package com.dalvotix.client.find.release.mention;

import java.util.regex.Pattern;

/**
 * @ 提及相关的文本检测
 */

public class MentionUtils {

    /**
     * 判断片段中是否包含空格或@
     */
    public static boolean containsMentionOrSpace(String content) {
        return Pattern.compile(".*[@\\s]+.*", Pattern.DOTALL).matcher(content).matches();
    }
}
