/*
 * String constants naming network states: none, unknown, Wi-Fi, the 2G, 3G and 4G generations, and
 * two access point names.
 */
package com.zaltatro.android.player;

public class NetworkType
{
	public static final String NONETWORK = "nonetwork";
	public static final String UNKNOWN = "unknown";
	public static final String NET_2G_CMNET = "cmnet";// 接入点名称：China Mobile GPRS接入点
	public static final String NET_2G_CMWAP = "cmwap";// 接入点名称：China Mobile CMWAP接入点
	public static final String WIFI = "wifi";
	public static final String NET_4G = "4G";
	public static final String NET_3G = "3G";
	public static final String NET_2G = "2G";

}
