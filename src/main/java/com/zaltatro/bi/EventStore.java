/*
 * Storage contract BiUploader uses to load events, mark them by state code and clear them.
 */
package com.zaltatro.bi;

import java.util.ArrayList;

public interface EventStore {
	public ArrayList<Event> loadEvents(String part);
	public boolean clearSent();
	public boolean markEvents(ArrayList<Event> events,int type);
    public ArrayList<Event> loadAllEvents();
}
