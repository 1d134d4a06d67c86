/*
 * Plain holder for a start, an end and a total, read and written through getters and setters, with
 * no checks between the three values.
 */
package com.dalvotix.client.musician.model;

public class PositionInfo {

	private int start;
	private int end;
	private int total;
	
	public int getTotal() {
		return total;
	}
	
	public void setTotal(int total) {
		this.total = total;
	}
	
	public int getStart() {
		return start;
	}
	public void setStart(int start) {
		this.start = start;
	}
	public int getEnd() {
		return end;
	}
	public void setEnd(int end) {
		this.end = end;
	}
	
	
}
