package com.dalvotix.client.ufl.db;

import com.dalvotix.client.ufl.model.PlayStats;
import com.dalvotix.client.ufl.model.SongLog;

import java.util.ArrayList;

/**
 * This holds per-user, per-label counters until they are uploaded. ResolverLogStore uses state 1
 * for not-yet-uploaded rows and state 2 for uploaded ones.
 */
public interface LogStore {

    /**
     * adds one to the operation count of every label of the log,
     * creating a record for labels that have none yet
     *
     * @param songlog songlog model
     * @return return true if success otherwise return false
     */
    boolean addLabels(SongLog songlog);

    /**
     * sets the state of the given records
     *
     * @param array record list
     * @return return true if success otherwise return false
     */
    boolean updateStates(ArrayList<PlayStats> array, int state);

    /**
     * when upload successful ,delete the uploaded data
     * @return return true if success otherwise return false
     */
    boolean deleteUploaded();

    /**
     * returns the records of the logged-in user that are not uploaded yet
     * @return the records, empty if none or not logged in
     */
    ArrayList<PlayStats> getUnuploaded();
}
