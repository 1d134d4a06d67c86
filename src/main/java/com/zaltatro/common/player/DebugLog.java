/*
 * Offers a static print(String) that accepts a message and does nothing with it.
 */
package com.zaltatro.common.player;

public class DebugLog {

	public static void print(String msg){
	}
}
