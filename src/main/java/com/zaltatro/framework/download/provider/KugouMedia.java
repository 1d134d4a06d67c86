/*
 * Constants for the download cache provider: the column names KGDBOperation writes and reads, plus
 * the table's content URI, MIME types and default sort order. KugouDownload implements both column
 * interfaces, so all of them, including _ID from BaseColumns, are reachable through one type.
 */
package com.zaltatro.framework.download.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 媒体的provider类
 */
public class KugouMedia {

    public interface KugouMediaColumns extends BaseColumns {
        String ADD_DATE = "add_date";
        String MODIFIED_DATE = "modified_date";
        String SORTED_INDEX = "sorted_index";
    }

    public interface KugouDownloadColumns {
        String FILE_NAME = "fileName";
        String MIME_TYPE = "mimeType";
        String HAVE_READ = "haveRead";
        String FILE_SIZE = "fileSize";
        String FILE_PATH = "filePath";
        String KEY = "key";
        String CLASSID = "classid";

        String EXT1 = "ext1";
        String EXT2 = "ext2";
        String EXT3 = "ext3";
        String EXT4 = "ext4";
        String EXT5 = "ext5";
        String STATE = "state";
    }

    /**
     * cache类provider
     */
    public static final class KugouDownload implements KugouDownloadColumns, KugouMediaColumns {

        public static final Uri CONTENT_URI = Uri.parse("content://com.dalvotix.client.downloads/caches");

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/singmusiccache.download";

        public static final String ENTRY_CONTENT_TYPE = "vnd.android.cursor.item/singmusiccache.download";

        /**
         * Sorting by _ID alone gives ascending row id order, which getDownloadFileFromCursor
         * preserves.
         */
        public static final String DEFAULT_SORT_ORDER = _ID;

    }

}
