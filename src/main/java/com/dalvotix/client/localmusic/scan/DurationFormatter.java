package com.dalvotix.client.localmusic.scan;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DurationFormatter {

    public static String formatDuration(long duration) {
        SimpleDateFormat sdf = null;
        String durationStr = "";
        sdf = new SimpleDateFormat("mm:ss");
        durationStr = sdf.format(new Date(duration));
        return durationStr;
    }

}
