package com.zaltatro.common.player.manager.entity;

/**
 * The type Song toggle.
 */
public class SongToggle {

    /**
     * The Song id.
     */
    public String songId;

    /**
     * The Enabled.
     */
    public boolean enabled;

    /**
     * Instantiates a new Song toggle.
     *
     * @param songId  the song id
     * @param enabled the enabled
     */
    public SongToggle(String songId, boolean enabled) {
        // ModifyPlayStateProvider builds this from an unlock message; enabled comes from that
        // message's second field.
        this.songId = songId;
        this.enabled = enabled;
    }
}
