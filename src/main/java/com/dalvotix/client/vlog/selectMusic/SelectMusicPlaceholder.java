/*
 * Declares an empty public class in this package with no fields or methods.
 */
package com.dalvotix.client.vlog.selectMusic;

public class SelectMusicPlaceholder {
}
