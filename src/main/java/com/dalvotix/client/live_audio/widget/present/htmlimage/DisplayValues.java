/*
 * Static screen density and pixel size; dipToPxStatic reads density as its scale.
 */
package com.dalvotix.client.live_audio.widget.present.htmlimage;

public class DisplayValues {
	public static float density;
	public static int screenWidth;
	public static int screenHeight;
}
