/*
 * Declares an empty public class with no fields or methods.
 */
package com.dalvotix.client.localmusic.model;

public class EmptyLocalSong {

}
