/*
 * Holds one event's id, part name and data; only the data has a getter.
 */
package com.zaltatro.bi;

public class EventRecord {
	private int eventId;
	private String partName;
	private String eventData;
	

	public String getEventData() {
		return eventData;
	}

	@Override
	public String toString() {
		return "Event [id=" + eventId + ", partName="
				+ partName + ", eventString=" + eventData + "]";
	}

}
