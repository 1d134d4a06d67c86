package com.zaltatro.common.report;

import android.content.Context;

import com.dalvotix.client.newlive.ReportActivity;

/**
 * Opens the report form for a piece of content or a user. The content type goes to the form as
 * its report type; the form then sends the report with the user's sign.
 */
public class ReportHelper {

  /** Content types a report is about. */
  public static final int TYPE_ALBUM = 1;
  public static final int TYPE_VLOG = 2;
  public static final int TYPE_MV_SHARE = 3;
  public static final int TYPE_USER = 4;
  public static final int TYPE_SONG_LIST = 6;
  /** A song reported from the place it is played. */
  public static final int SCENE = 5;

  /** Form mode for content other than a live room. */
  private static final int REPORT_OTHER = 2;
  /** Form mode of a singer report (asks a contact; sent to the live host's Report singer). */
  private static final int REPORT_SINGER = 1;

  private ReportHelper() {
  }

  /** Reports the content {@code id} (the user {@code userId}'s). */
  public static void report(Context context, int id, int userId, int type) {
    ReportActivity.startActivity(context, String.valueOf(id), type, "", 0, "", "", REPORT_OTHER);
  }

  /** Reports the content {@code id} (the user {@code userId}'s). */
  public static void report(Context context, String id, int userId, int type) {
    ReportActivity.startActivity(context, id, type, "", 0, "", "", REPORT_OTHER);
  }

  /** Reports the song {@code songId} of the kind {@code songKind} by the user {@code userId}. */
  public static void report(Context context, int songId, int songKind, int userId, int type) {
    ReportActivity.startActivity(context, String.valueOf(songId), type, String.valueOf(songKind),
        songId, "", "", REPORT_OTHER);
  }

  /** Reports the user {@code toUserId}, on behalf of {@code userId}. */
  public static void reportUser(Context context, int userId, int toUserId, int type) {
    ReportActivity.startActivity(context, String.valueOf(userId), String.valueOf(toUserId),
        String.valueOf(type), REPORT_SINGER);
  }
}
