/*
 * Keeps an ordered list of items and a current index, and moves that index according to the play
 * mode. Modes 1 and 2 step through the list with wraparound, and mode 3 takes positions from a
 * ShuffleQueue sized to the list. Items implementing QueueItem can carry an insert-play flag that
 * is cleared as they become current; in mode 3, a run of such items plays in list order before the
 * shuffle resumes. The class also implements the interface of the listener it holds, and most
 * mutations report to that listener, with index changes going through removeAt(int). setListener
 * restores items, index and mode from the listener, and without a listener the reports simply go
 * nowhere.
 */
package com.zaltatro.common.player.manager;

import com.zaltatro.framework.component.debug.KGLog;

import java.util.ArrayList;
import java.util.List;

public class PlayQueue<T> implements com.zaltatro.common.player.manager.c.PlayQueue<T> {
    /**
     * Marks the state with no current item; moveNext, the advance methods and the listener-less
     * getSize also return it when there is nothing to report.
     */
    public static int NO_POSITION = -1;
    /**
     * Receives the queue's changes and supplies the saved items, position and mode read in
     * restoreFromListener; it has the same interface as this class.
     */
    private com.zaltatro.common.player.manager.c.PlayQueue<T> listener;
    private ArrayList<T> items = new ArrayList<>(0);
    /**
     * Consulted only while playMode is 3; syncStatus resets it in every other mode.
     */
    private ShuffleQueue shuffler = new ShuffleQueue();
    private ArrayList<T> shuffledItems = null;
    private int currentIndex = NO_POSITION;
    private int insertedCount = 0;
    private int reservedCount = 0;
    /**
     * Modes 1 and 2 step sequentially and mode 3 shuffles; any other value leaves the index where
     * it is on advance and on previous.
     */
    private int playMode = 1;
    private boolean looping = false;
    /**
     * Never set directly; refreshMode derives it from the list size.
     */
    private int queueMode = 3;
    /**
     * refreshMode overwrites it with the given value, and incrementStateVersion adds one.
     */
    private int stateVersion = 0;

    /**
     * An item implementing this is marked auto-start by setItemInsert whenever its insert-play
     * flag was set at the time of the call.
     */
    public interface AutoStartItem {
        void setAutoStart(boolean z);
    }

    /**
     * Optional contract for insert-play items; getKey is the key under which the flag is sent to
     * the listener's putBoolean.
     */
    public interface QueueItem {
        String getKey();

        boolean isInsertPlay();

        boolean isOnlyInsertPlay();

        void setInsertPlay(boolean z);

        void setOnlyInsertPlay(boolean z);
    }

    /**
     * Returns the backing list itself, not a copy, so callers that change it bypass the index and
     * listener bookkeeping.
     */
    public ArrayList<T> getItems2() {
        ArrayList<T> arrayList = this.items;
        return arrayList == null ? new ArrayList<>(0) : arrayList;
    }

    public int size() {
        ArrayList<T> arrayList = this.items;
        if (arrayList != null) {
            return arrayList.size();
        }
        return 0;
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    /**
     * Null and non-QueueItem items never count as inserted.
     */
    private boolean isInsertItem(T item) {
        if (item != null && (item instanceof QueueItem)) {
            return ((QueueItem) item).isInsertPlay();
        }
        return false;
    }

    /**
     * An item that is currently insert-play is first marked auto-start. An item flagged both
     * insert and only-insert has both flags cleared whatever isInsert says; otherwise the insert
     * flag takes isInsert. The resulting flag goes to the listener under the item's key, for
     * example putBoolean(key, false) when moveNext clears it.
     */
    public void setItemInsert(T item, boolean isInsert) {
        if (item instanceof QueueItem) {
            QueueItem queueItem = (QueueItem) item;
            if (queueItem.isInsertPlay()) {
                setItemAutoStart(item, true);
            }
            if (queueItem.isOnlyInsertPlay() && queueItem.isInsertPlay()) {
                queueItem.setOnlyInsertPlay(false);
                queueItem.setInsertPlay(false);
            } else {
                queueItem.setInsertPlay(isInsert);
            }
            putBoolean(queueItem.getKey(), queueItem.isInsertPlay());
        }
    }

    public void setItemAutoStart(T item, boolean isAutoStart) {
        if (item instanceof AutoStartItem) {
            ((AutoStartItem) item).setAutoStart(isAutoStart);
        }
    }

    /**
     * Returns null for an empty list, for NO_POSITION and for an index past the end; any other
     * failure, such as a negative index other than -1, is caught and also gives null.
     */
    public T getCurrent() {
        try {
            ArrayList<T> arrayList = this.items;
            if (arrayList == null || arrayList.size() <= 0 || this.currentIndex == NO_POSITION || this.currentIndex >= this.items.size()) {
                return null;
            }
            return this.items.get(this.currentIndex);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Indexes out of range are ignored. clearInsertedAfter has to run before currentIndex is
     * overwritten, because it walks the inserted run from the old position.
     */
    public synchronized void playAt(int index) {
        if (this.items != null && index < this.items.size() && index >= 0) {
            clearInsertedAfter(index);
            this.currentIndex = index;
            removeAt(index);
            // In mode 3 the shuffler is told which position was chosen.
            if (this.playMode == 3) {
                this.shuffler.select(index);
            }
        }
    }

    // Clears the insert-play flag on the run of inserted items starting at the current position and on the target item.
    private void clearInsertedAfter(int i) {
        ArrayList<T> arrayList = this.items;
        if (arrayList != null && arrayList.size() > 0) {
            int i2 = this.currentIndex;
            // With no current position, only the target item's flag is cleared.
            if (i2 >= 0) {
                int i3 = i2;
                while (i3 < this.items.size() && isInsertItem(this.items.get(i3))) {
                    setItemInsert(this.items.get(i3), false);
                    i3++;
                    this.insertedCount--;
                }
                this.insertedCount = 0;
            }
            if (i >= 0 && i < this.items.size()) {
                setItemInsert(this.items.get(i), false);
            }
        }
    }

    public int getPlayMode() {
        return this.playMode;
    }

    /**
     * Any int is accepted. syncStatus resizes or resets the shuffler first, and then the mode is
     * passed to the listener's moveTo.
     */
    public void setPlayMode(int mode) {
        this.playMode = mode;
        syncStatus();
        moveTo(mode);
    }

    /**
     * Modes 1 and 2 step back with wraparound, for example from 0 to 3 in a four-item list; mode 3
     * asks the shuffler; other modes keep the index. Unlike moveNext, it leaves insert-play flags
     * alone, and it returns -1 for an empty list.
     */
    public int movePrevious() {
        ArrayList<T> arrayList = this.items;
        if (arrayList != null && arrayList.size() > 0) {
            int index = this.playMode;
            if (index != 1 && index != 2) {
                if (index == 3) {
                    this.currentIndex = this.shuffler.previous();
                }
            } else if (this.currentIndex > 0) {
                this.currentIndex--;
            } else {
                this.currentIndex = this.items.size() - 1;
            }
            removeAt(this.currentIndex);
            return this.currentIndex;
        }
        return -1;
    }

    /**
     * Ignores playMode and always steps forward with wraparound: from NO_POSITION it lands on 0,
     * and from 2 in a three-item list it also wraps to 0.
     */
    public int moveNext() {
        ArrayList<T> arrayList = this.items;
        if (arrayList != null && arrayList.size() > 0) {
            if (this.currentIndex < this.items.size() - 1) {
                this.currentIndex++;
            } else {
                this.currentIndex = 0;
            }
            if (this.currentIndex >= 0 && this.currentIndex < this.items.size()) {
                setItemInsert(this.items.get(this.currentIndex), false);
            }
            removeAt(this.currentIndex);
            return this.currentIndex;
        }
        return NO_POSITION;
    }

    /**
     * Manual advance, which moves forward even in mode 2.
     */
    public synchronized int advanceDefault() {
        return advanceInternal(false);
    }

    /**
     * Shared body of advanceDefault and advanceForced; force matters only in mode 2. In mode 1,
     * and in mode 2 when not forced, the index wraps from the last item to 0. In mode 3, an
     * insert-play item right after the current one is taken next in list order (current 4 with
     * item 5 inserted gives 5); otherwise the shuffler picks. The new current item's insert flag
     * is then cleared and the index reported.
     */
    private int advanceInternal(boolean force) {
        ArrayList<T> arrayList = this.items;
        if (arrayList != null && arrayList.size() > 0) {
            int index = this.playMode;
            if (index != 1 && index != 2) {
                if (index == 3) {
                    // inserted items are played in order before continuing with the shuffled order
                    if (this.currentIndex < this.items.size() - 1 && isInsertItem(this.items.get(this.currentIndex + 1))) {
                        this.currentIndex++;
                    } else {
                        this.currentIndex = this.shuffler.next();
                    }
                }
            } else if (this.playMode == 1 || !force) {
                if (this.currentIndex < this.items.size() - 1) {
                    this.currentIndex++;
                } else {
                    this.currentIndex = 0;
                }
            }
            if (this.currentIndex >= 0 && this.currentIndex < this.items.size()) {
                setItemInsert(this.items.get(this.currentIndex), false);
            }
            removeAt(this.currentIndex);
            return this.currentIndex;
        }
        return NO_POSITION;
    }

    /**
     * Automatic advance: in mode 2 the index stays put, so the same item is chosen again.
     */
    public synchronized int advanceForced() {
        return advanceInternal(true);
    }

    /**
     * A position outside 0..size appends at the end and leaves the index alone. Inserting at or
     * before the current item shifts currentIndex by the list length so the same item stays
     * current, for example current 2 with three items inserted at position 1 gives 5. The listener
     * then gets the whole list, and queueMode and the shuffler are refreshed.
     */
    public void insertAll(int position, List<T> list) {
        ArrayList<T> arrayList = this.items;
        if (arrayList != null) {
            if (position < 0 || position > arrayList.size()) {
                this.items.addAll(list);
            } else {
                this.items.addAll(position, list);
                int i = this.currentIndex;
                if (position <= i) {
                    this.currentIndex = i + list.size();
                    removeAt(this.currentIndex);
                }
            }
        } else {
            this.items = new ArrayList<>();
            this.items.addAll(list);
        }
        replaceAll(getCurrent(), this.items);
        refreshMode(0);
        syncStatus();
    }

    /**
     * Unlike insertAll, this resizes the shuffler directly, even outside mode 3.
     */
    public void append(T item) {
        ArrayList<T> arrayList = this.items;
        if (arrayList != null) {
            arrayList.add(item);
        } else {
            this.items = new ArrayList<>();
            this.items.add(item);
        }
        replaceItem(getCurrent(), item);
        refreshMode(0);
        this.shuffler.setSize(this.items.size());
    }

    /**
     * Only the newly added items go to the listener's addAll2.
     */
    public void appendAll(List<T> list) {
        ArrayList<T> arrayList = this.items;
        if (arrayList != null) {
            arrayList.addAll(list);
        } else {
            this.items = new ArrayList<>();
            this.items.addAll(list);
        }
        this.shuffler.setSize(this.items.size());
        addAll2(list);
        refreshMode(0);
    }

    /**
     * An out-of-range position inserts nothing, yet queueMode and the shuffler size are still
     * refreshed. Inserting at or before the current item adds 1 to currentIndex, so current 3 with
     * an insert at 3 becomes 4 and still names the same item.
     */
    public void insert(int position, T item) {
        ArrayList<T> arrayList = this.items;
        if (arrayList != null) {
            if (position >= 0 && position <= arrayList.size()) {
                this.items.add(position, item);
                int i = this.currentIndex;
                if (position <= i) {
                    this.currentIndex = i + 1;
                    removeAt(this.currentIndex);
                }
                replaceItem(getCurrent(), item);
            }
        } else {
            this.items = new ArrayList<>();
            this.items.add(item);
            replaceItem(getCurrent(), item);
        }
        refreshMode(0);
        this.shuffler.setSize(this.items.size());
    }

    /**
     * Removes by position and tells the listener which item went. The index follows the current
     * item: removing 0 with current 2 gives 1. Removing the current item when it sits last leaves
     * currentIndex equal to the new size, so it wraps to 0. Emptying the list runs clear2. A null
     * element at that slot is only logged.
     */
    public void removeAt2(int index) {
        ArrayList<T> arrayList = this.items;
        if (arrayList != null && index >= 0 && index < arrayList.size()) {
            T remove = this.items.remove(index);
            if (remove != null) {
                remove(remove);
                this.shuffler.shrink();
                if (this.items.size() > 0 && index < this.currentIndex) {
                    this.currentIndex--;
                    removeAt(this.currentIndex);
                    return;
                } else if (this.items.size() > 0 && this.currentIndex == this.items.size()) {
                    this.currentIndex = 0;
                    removeAt(this.currentIndex);
                    return;
                } else if ((this.items.size() <= 0 || index < this.currentIndex) && this.items.size() <= 0) {
                    clear2();
                    return;
                } else {
                    return;
                }
            }
            KGLog.d("PlayQueue", String.format("remote %s null", Integer.valueOf(index)));
        }
    }

    /**
     * Removes the first equal item without notifying the listener. Removing before the current
     * item decrements currentIndex, and removing whatever sat in the last slot sets currentIndex
     * to 0. Emptying the list leaves currentIndex at 0 rather than NO_POSITION.
     */
    public void removeItem(T item) {
        ArrayList<T> arrayList = this.items;
        if (arrayList != null && arrayList.size() > 0) {
            int index = this.items.indexOf(item);
            if (index >= 0) {
                if (this.items.remove(item)) {
                    this.shuffler.shrink();
                    if (this.items.size() > 0 && index < this.currentIndex) {
                        this.currentIndex--;
                    }
                    if (this.items.size() > 0 && index == this.items.size()) {
                        this.currentIndex = 0;
                    } else if ((this.items.size() <= 0 || index < this.currentIndex) && this.items.size() <= 0) {
                        ArrayList<T> arrayList2 = this.items;
                        if (arrayList2 != null) {
                            arrayList2.clear();
                        }
                        this.shuffler.reset();
                        this.currentIndex = 0;
                    }
                }
            }
        }
    }

    /**
     * Like removeItem, but it reports the removed item and the new index to the listener. Returns
     * true whenever the item was found and removed, and false for a missing item or an empty
     * queue; an emptied list goes through clear2, so currentIndex becomes NO_POSITION.
     */
    public boolean removeItemChecked(T item) {
        ArrayList<T> arrayList = this.items;
        if (arrayList != null && arrayList.size() > 0) {
            int index = this.items.indexOf(item);
            if (index >= 0 && this.items.remove(item)) {
                remove(item);
                this.shuffler.shrink();
                if (this.items.size() > 0 && index < this.currentIndex) {
                    this.currentIndex--;
                    removeAt(this.currentIndex);
                    return true;
                } else if (this.items.size() <= 0 || index != this.items.size()) {
                    if ((this.items.size() <= 0 || index < this.currentIndex) && this.items.size() <= 0) {
                        clear2();
                        return true;
                    }
                    return true;
                } else {
                    this.currentIndex = 0;
                    removeAt(this.currentIndex);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Empties the local list, calls the listener's clear(), resets the shuffler and drops the
     * current position.
     */
    public void clear2() {
        ArrayList<T> arrayList = this.items;
        if (arrayList != null) {
            arrayList.clear();
        }
        clear();
        this.shuffler.reset();
        this.currentIndex = NO_POSITION;
    }

    // The shuffle order is only kept while in play mode 3.
    private void syncStatus() {
        if (this.playMode == 3 && this.items != null) {
            this.shuffler.setSize(this.items.size());
        } else {
            this.shuffler.reset();
        }
    }

    /**
     * Returns a subList view backed by the queue, or null when start lies outside the list or
     * start+range runs past its end; range 0 at a valid start gives an empty view.
     */
    public List<T> getRange(int start, int range) {
        if (start < 0 || start >= this.items.size() || start + range > this.items.size()) {
            return null;
        }
        return this.items.subList(start, range + start);
    }

    /**
     * A non-null listener immediately has its saved state pulled into the queue, added to any
     * items already held.
     */
    public void setListener(com.zaltatro.common.player.manager.c.PlayQueue<T> listenner) {
        this.listener = listenner;
        if (this.listener != null) {
            restoreFromListener();
        }
    }

    /**
     * From here on, each interface method forwards to the listener when one is set and otherwise
     * does nothing; without a listener the getters return null, NO_POSITION and 1. Some methods
     * drop a null argument before forwarding.
     */
    @Override
    public void clear() {
        com.zaltatro.common.player.manager.c.PlayQueue<T> queueListener = this.listener;
        if (queueListener != null) {
            queueListener.clear();
        }
    }

    @Override
    public void addAll2(List<T> items) {
        if (items != null && this.listener != null) {
            com.zaltatro.common.player.manager.c.PlayQueue<T> queueListener = this.listener;
            queueListener.addAll2(items);
        }
    }

    @Override
    public void replaceItem(T oldItem, T newItem) {
        if (newItem != null && this.listener != null) {
            com.zaltatro.common.player.manager.c.PlayQueue<T> queueListener = this.listener;
            queueListener.replaceItem(oldItem, newItem);
        }
    }

    @Override
    public void replaceAll(T oldItem, List<T> datas) {
        if (datas != null && this.listener != null) {
            com.zaltatro.common.player.manager.c.PlayQueue<T> queueListener = this.listener;
            queueListener.replaceAll(oldItem, datas);
        }
    }

    @Override
    public List<T> getItems() {
        com.zaltatro.common.player.manager.c.PlayQueue<T> queueListener = this.listener;
        if (queueListener != null) {
            return queueListener.getItems();
        }
        return null;
    }

    @Override
    public int getSize() {
        com.zaltatro.common.player.manager.c.PlayQueue<T> queueListener = this.listener;
        if (queueListener != null) {
            return queueListener.getSize();
        }
        return NO_POSITION;
    }

    /**
     * Removes nothing from items: after most index changes the queue calls this to hand the new
     * currentIndex to the listener.
     */
    @Override
    public void removeAt(int item) {
        com.zaltatro.common.player.manager.c.PlayQueue<T> queueListener = this.listener;
        if (queueListener != null) {
            queueListener.removeAt(item);
        }
    }

    @Override
    public int getPosition() {
        com.zaltatro.common.player.manager.c.PlayQueue<T> queueListener = this.listener;
        if (queueListener != null) {
            return queueListener.getPosition();
        }
        return 1;
    }

    @Override
    public void moveTo(int mode) {
        com.zaltatro.common.player.manager.c.PlayQueue<T> queueListener = this.listener;
        if (queueListener != null) {
            queueListener.moveTo(mode);
        }
    }

    @Override
    public void remove(T track) {
        if (track != null && this.listener != null) {
            com.zaltatro.common.player.manager.c.PlayQueue<T> queueListener = this.listener;
            queueListener.remove(track);
        }
    }

    @Override
    public void addItem(T track) {
        if (track != null && this.listener != null) {
            com.zaltatro.common.player.manager.c.PlayQueue<T> queueListener = this.listener;
            queueListener.addItem(track);
        }
    }

    @Override
    public void putBoolean(String key, boolean value) {
        com.zaltatro.common.player.manager.c.PlayQueue<T> queueListener = this.listener;
        if (queueListener != null) {
            queueListener.putBoolean(key, value);
        }
    }

    @Override
    public void putInt(String key, int value) {
        com.zaltatro.common.player.manager.c.PlayQueue<T> queueListener = this.listener;
        if (queueListener != null) {
            queueListener.putInt(key, value);
        }
    }

    /**
     * Appends the listener's items and takes getSize() as the saved current position and
     * getPosition() as the saved play mode. A valid position becomes current with its inserted run
     * cleared, as in playAt. setPlayMode runs syncStatus on the shuffler after that first select,
     * so when the restored mode is 3 and the position was taken, it is selected again.
     */
    private void restoreFromListener() {
        List<T> tracks = getItems();
        if (tracks != null && tracks.size() > 0) {
            this.items.addAll(tracks);
        }
        int position = getSize();
        if (this.items != null && position < this.items.size() && position >= 0) {
            clearInsertedAfter(position);
            this.currentIndex = position;
            if (this.playMode == 3) {
                this.shuffler.select(position);
            }
        }
        setPlayMode(getPosition());
        if (this.playMode == 3 && position >= 0 && position == this.currentIndex) {
            this.shuffler.select(position);
        }
        refreshMode(0);
    }

    public int getStateVersion() {
        return this.stateVersion;
    }

    public void incrementStateVersion() {
        this.stateVersion++;
    }

    public int getQueueMode() {
        return this.queueMode;
    }

    /**
     * queueMode becomes the size for one- or two-item queues and 3 otherwise, including an empty
     * queue: sizes 0, 2 and 5 give 3, 2 and 3.
     */
    public void refreshMode(int initialStateVersion) {
        this.stateVersion = initialStateVersion;
        int size = size();
        if (size > 0 && size < 3) {
            this.queueMode = size;
        } else {
            this.queueMode = 3;
        }
    }
}
