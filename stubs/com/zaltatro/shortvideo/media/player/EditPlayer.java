// Stands in for the short-video SDK's native edit player: the player handed to the listeners; it decodes nothing here.
package com.zaltatro.shortvideo.media.player;

public class EditPlayer {
}
