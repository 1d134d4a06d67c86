/*
 * Derives colour variants: one with a given alpha and one paler at full brightness.
 */
package com.dalvotix.client.util;

import android.graphics.Color;

public class ColorUtil {

    /**
     * 获取指定透明度的颜色
     * @param color
     *            0xffffffff
     * @param alpha
     *            范围：0.0~1.0
     * @return 0x00ff0000(0~255)
     */
    public static int getAlphaColor(int color,float alpha){
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        // For example, alpha 0.5 gives 127 and alpha 1.0 gives 255, while the modulo wraps values
        // above 1.0.
        return Color.argb((int) (alpha * 255) % 256, red, green, blue);
    }

    /**
     * 获取原色的低饱和度表现色
     * @param color
     * @return
     */
    public static int getSC_Color(int color) {

        float[] hsv = new float[3];
        Color.colorToHSV(color,hsv);

        float sat = hsv[1]; //饱和度
        // Saturation drops by 0.6 with a floor of 0.2, so 0.9 becomes about 0.3 and 0.5 becomes
        // 0.2.
        hsv[1] = Math.max(0.2f,sat - 0.6f);

        hsv[2] = 1f; //亮度

        return Color.HSVToColor(hsv);
    }
}
