/*
 * Song subtype that adds nothing of its own beyond declaring Serializable.
 */
package com.dalvotix.client.rank;

import com.dalvotix.client.model.Song;

import java.io.Serializable;

public class FavorSong extends Song implements Serializable {
}
