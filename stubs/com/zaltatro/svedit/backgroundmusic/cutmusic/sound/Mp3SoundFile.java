// Stands in for the cut page's MP3 decoder; it decodes nothing here.
package com.zaltatro.svedit.backgroundmusic.cutmusic.sound;

public class Mp3SoundFile extends SoundFile {
}
