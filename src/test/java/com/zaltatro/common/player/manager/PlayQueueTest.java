/*
 * Exercises PlayQueue on plain items: wrapping in list mode, forced against default advance in
 * mode 2, shuffle rounds in mode 3 that reach every index once even after an append, an
 * insert-flagged item played next in shuffle, and edits that keep the current item.
 */
package com.zaltatro.common.player.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Play a song list with list, repeat-one and shuffle modes (the player's queue). */
public class PlayQueueTest {

    private static PlayQueue<Object> queue(Object... items) {
        PlayQueue<Object> queue = new PlayQueue<>();
        queue.appendAll(Arrays.asList(items));
        return queue;
    }

    @Test
    public void listModeWrapsBothWaysAndRepeatOneReplaysOnlyWhenForced() {
        PlayQueue<Object> queue = queue("A", "B", "C");
        queue.playAt(1);
        // From B at index 1 the next is C at 2, then it wraps to A at 0; moving back from A wraps
        // to C at 2.
        assertEquals(2, queue.advanceDefault());
        assertEquals(0, queue.advanceDefault());
        assertEquals(2, queue.movePrevious());
        queue.setPlayMode(2);
        // In mode 2 a forced advance stays on C at 2, while the default advance still moves on and
        // wraps to A at 0.
        assertEquals(2, queue.advanceForced());
        assertEquals(0, queue.advanceDefault());
        assertEquals("A", queue.getCurrent());
    }

    @Test
    public void shuffleRoundsPlayEverySongOnceAlsoAfterASongIsAdded() {
        PlayQueue<Object> queue = queue("A", "B", "C", "D", "E");
        queue.setPlayMode(3);
        queue.playAt(2);
        int first = queue.advanceDefault();
        int second = queue.advanceDefault();
        // Going back returns the first shuffled pick, and going forward again replays the second
        // instead of drawing anew.
        assertEquals(first, queue.movePrevious());
        assertEquals(second, queue.advanceDefault());
        Set<Integer> round = new HashSet<>(Arrays.asList(first, second, queue.advanceDefault(), queue.advanceDefault()));
        // The first round of four picks covers every index but the start, 2.
        assertEquals(new HashSet<>(Arrays.asList(0, 1, 3, 4)), round);
        queue.append("F");
        for (int r = 0; r < 2; r++) {
            round.clear();
            for (int i = 0; i < 6; i++) {
                round.add(queue.advanceDefault());
            }
            // With F appended at index 5, each of two further rounds of six picks hits six
            // distinct indexes.
            assertEquals(6, round.size());
        }
    }

    @Test
    public void insertedSongPlaysNextInShuffleAndLosesItsFlag() {
        Song inserted = new Song(true);
        PlayQueue<Object> queue = queue("A", inserted, "B", "C");
        queue.setPlayMode(3);
        queue.playAt(0);
        assertEquals(1, queue.advanceDefault());
        // The flagged item at index 1 plays next despite shuffle, and playing it clears its flag.
        assertFalse(inserted.isInsertPlay());
    }

    @Test
    public void editsAroundTheCurrentSongKeepItCurrent() {
        PlayQueue<Object> queue = queue("A", "B", "C");
        queue.playAt(1);
        queue.insertAll(0, Arrays.<Object>asList("X", "Y"));
        // Two items put before B push its index from 1 to 3.
        assertEquals(3, queue.getCurrentIndex());
        queue.removeAt2(0);
        assertEquals("B", queue.getCurrent());
        // After X went the list is Y, A, B, C; removing the current B makes C, which slides into
        // index 2, current.
        queue.removeAt2(2);
        assertEquals("C", queue.getCurrent());
        for (int i = 0; i < 3; i++) {
            queue.removeAt2(0);
        }
        assertEquals(PlayQueue.NO_POSITION, queue.getCurrentIndex());
        assertNull(queue.getCurrent());
    }

    /**
     * A minimal queue item: only the insert flag is kept, every instance has the key k, and
     * setOnlyInsertPlay stores nothing.
     */
    private static class Song implements PlayQueue.QueueItem {
        private boolean insertPlay;

        Song(boolean insertPlay) {
            this.insertPlay = insertPlay;
        }

        @Override public String getKey() { return "k"; }
        @Override public boolean isInsertPlay() { return insertPlay; }
        @Override public boolean isOnlyInsertPlay() { return false; }
        @Override public void setInsertPlay(boolean z) { insertPlay = z; }
        @Override public void setOnlyInsertPlay(boolean z) { }
    }
}
