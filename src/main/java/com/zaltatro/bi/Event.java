/*
 * Holds one stored event: its id, its part name and the text that BiUploader joins for sending.
 */
package com.zaltatro.bi;

public class Event {

	private int eventId;
	private String partName;
	private String eventString;
	
	public String getEventString() {
		return eventString;
	}
	@Override
	public String toString() {
		return "Event [id=" + eventId + ", partName=" + partName
				+ ", eventString=" + eventString + "]";
	}
}
