/*
 * Holds only constants, in two groups: a final class with MIME types and content URIs that
 * implements an interface of column names, so both URIs and columns are reachable through one
 * class name. All URIs share a single authority, so they resolve to the one provider registered
 * for it.
 */
package com.zaltatro.android.player;

import android.net.Uri;

/**
 * Content-provider contract for playlists: the URIs on the com.dalvotix.client.downloads authority and
 * the column names of each table.
 */
public class KugouMusic {

	public static final class KugouMusicPlaylist implements
			KugouMusicPlaylistColumns {

		/**
		 * MIME types in Android's vnd.android.cursor.dir and item forms, for a list of playlist
		 * rows and a single row.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/singMusic.PlayList";
		public static final String ENTRY_CONTENT_TYPE = "vnd.android.cursor.item/singMusic.PlayList";
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.dalvotix.client.downloads/PlayList");
		/**
		 * Besides the PlayList table the provider is addressed at Group, BulkInsert and
		 * deleteSongs paths; what each does is decided by the provider.
		 */
		public static final Uri CONTENT_URI_GROUP = Uri
				.parse("content://com.dalvotix.client.downloads/Group");
		public static final Uri CONTENT_URI_LOCAL_BULKINSERT = Uri
				.parse("content://com.dalvotix.client.downloads/BulkInsert");
		public static final Uri CONTENT_URI_DELETE_SONGS = Uri
				.parse("content://com.dalvotix.client.downloads/deleteSongs");
	}

	public interface KugouMusicPlaylistColumns {
		public static final String _ID = "_id";
		public static final String PLAYLIST_NAME = "playlist_name";
		public static final String POST_ID = "post_id";
		public static final String USER_ID = "user_id";
		public static final String DIR = "folder_name";
		public static final String BACKUP = "backups";
		public static final String COUNTS = "counts";
		public static final String SONG_TEXT = "song_text";
		public static final String USER_TEXT = "user_text";
		public static final String SONG_KEY = "song_key";
		public static final String SONG_ID = "song_id";
		public static final String USER_NAME = "user_name";
		public static final String WRITE_TIME = "write_time";
		public static final String PYSORT = "pySort";
		public static final String EXT1 = "ext1"; // 扩展字段1
		public static final String EXT2 = "ext2"; // 扩展字段2
		public static final String EXT3 = "ext3";
		public static final String EXT4 = "ext4";
		public static final String EXT5 = "ext5"; // 扩展字段5
		/**
		 * Column strings must match the provider's table exactly, including case and spelling, so
		 * change them only together with its schema.
		 */
		public static final String LOACL_STATE = "Loacl_State";
	}

	public static final class KugouMusicPlaylistSelect implements
			KugouMusicPlaylistSelected {

		/**
		 * MIME types for the selected-playlist table, one for a list of rows and one for a single
		 * row.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/singMusic.PlayListSelected";
		public static final String ENTRY_CONTENT_TYPE = "vnd.android.cursor.item/singMusic.PlayListSelected";
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.dalvotix.client.downloads/PlayListSelected");
	}

	/**
	 * Columns of the PlayListSelected table; _ID, PLAYLIST_NAME, WRITE_TIME and the EXT columns
	 * share their string values with KugouMusicPlaylistColumns.
	 */
	public interface KugouMusicPlaylistSelected {
		public static final String _ID = "_id";
		public static final String PLAYLIST_NAME = "playlist_name";
		public static final String SELECTED = "selected";
		public static final String WRITE_TIME = "write_time";

		public static final String EXT1 = "ext1";
		public static final String EXT2 = "ext2";
		public static final String EXT3 = "ext3";
		public static final String EXT4 = "ext4";
		public static final String EXT5 = "ext5";
	}
}
