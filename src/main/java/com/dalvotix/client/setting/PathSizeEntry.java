/*
 * Pairs a name with a list of integers whose count is its size; entries sort by size, largest
 * first, and are equal when names match ignoring case.
 */
package com.dalvotix.client.setting;

import java.util.ArrayList;

public class PathSizeEntry implements Comparable<Object> {

	private String name;
	private ArrayList<Integer> numbers = new ArrayList<>(0);

	public PathSizeEntry(String name, ArrayList<Integer> numbers) {
		this.name = name;
		this.numbers = numbers;
	}

	public String getName() {
		return name;
	}

	public int getSize() {
		// A null list, which the constructor accepts, counts as size 0.
		return numbers == null ? 0 : numbers.size();
	}

	/**
	 * Returns 1 when this entry is smaller, so sizes 3 and 5 give 1 and the 3 sorts after the 5.
	 */
	public int compareSize(PathSizeEntry another) {
		if (getSize() < another.getSize()) {
			return 1;
		} else if (getSize() > another.getSize()) {
			return -1;
		}
		return 0;
	}

	@Override
	public int compareTo(Object o) {
		// An argument that is not a PathSizeEntry makes the cast throw ClassCastException.
		return compareSize((PathSizeEntry) o);
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (this == o) {
			result = true;
		} else {
			if (o instanceof PathSizeEntry) {
				PathSizeEntry entry = (PathSizeEntry) o;
				result = entry.getName().equalsIgnoreCase(name);
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		// Hash folds case the same way equalsIgnoreCase does.
		int hash = 0;
		if (name != null) {
			for (int i = 0; i < name.length(); i++) {
				hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(name.charAt(i)));
			}
		}
		return hash;
	}

}
