// Stands in for the cut page's WAV decoder; it decodes nothing here.
package com.zaltatro.svedit.backgroundmusic.cutmusic.sound;

public class WavSoundFile extends SoundFile {
}
