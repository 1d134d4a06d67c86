/*
 * Carries a song id and a collect type, either TYPE_COLLECT or TYPE_UNCOLLECT, given as ints or
 * parsed from strings.
 */
package com.dalvotix.client.myhome.entity;

public class RecommendSongCollectEvent {
    public final static int TYPE_COLLECT = 1;
    public final static int TYPE_UNCOLLECT = 2;
    private int songId = 0;
    private int collectType;

    public RecommendSongCollectEvent(int songId, int collectType) {
        this.songId = songId;
        this.collectType = collectType;
    }

    public RecommendSongCollectEvent(String songId,String collectType) {
        // On a parse failure the exception is printed and swallowed, and parsing stops there:
        // ("12", "x") gives songId 12 and collectType 0, while ("x", "1") leaves both at 0.
        try {
            this.songId = Integer.parseInt(songId);
            this.collectType = Integer.parseInt(collectType);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public int getSongId() {
        return songId;
    }

    public int getCollectType() {
        return collectType;
    }
}
