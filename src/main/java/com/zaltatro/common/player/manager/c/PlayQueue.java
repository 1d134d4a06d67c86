/*
 * Contract for a queue of T items. It can replace, add, remove and clear items, and move to an
 * index. It reports its items, size and position, and stores int or boolean values by key.
 */
package com.zaltatro.common.player.manager.c;

import java.util.List;

public interface PlayQueue<T> {
	void replaceItem(T oldTrack, T newTrack);
	void replaceAll(T playContext, List<T> items);
	void putInt(String key, int value);
	void putBoolean(String key, boolean value);
	void addAll2(List<T> tracks);
	void removeAt(int index);
	void remove(T track);
	void moveTo(int index);
	void addItem(T track);
	void clear();
	List<T> getItems();
	int getSize();
	int getPosition();
}
