/*
 * Takes event data keyed by part name and returns a string result.
 */
package com.zaltatro.bi;

import java.util.HashMap;

public class UploadTrack {
        //eventData通过换行分割 response:ok
	    public String uploadEvents(HashMap<String,String> parts) throws Exception{
	        return "";
	    }

}
