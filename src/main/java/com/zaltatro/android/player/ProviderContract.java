package com.zaltatro.android.player;

import android.net.Uri;

/**
 * Content URIs under the com.dalvotix.client.downloads authority. The path segments are case-sensitive
 * and must match what the provider registers.
 */
public class ProviderContract {
	public static final class PlaylistUris {
		public static final Uri playlistUri = Uri.parse("content://com.dalvotix.client.downloads/PlayList");
		public static final Uri groupUri = Uri.parse("content://com.dalvotix.client.downloads/Group");
		public static final Uri bulkInsertUri = Uri.parse("content://com.dalvotix.client.downloads/BulkInsert");
		public static final Uri deleteSongsUri = Uri.parse("content://com.dalvotix.client.downloads/deleteSongs");
	}
	public static final class SelectedPlaylistUris {
		public static final Uri selectedPlaylistUri = Uri.parse("content://com.dalvotix.client.downloads/PlayListSelected");
	}
	

}
