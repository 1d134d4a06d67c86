package com.dalvotix.client.uploads;

/**
 * Keys of the legacy upload flow.
 */
public final class Upload {

    /**
     * Result extra of the file picker (Fragment_SelectFile in SelectUploadActivity): the chosen
     * file's path. Fragment_FillFire_lyric reads the picked lyric file under this name.
     */
    public static final String SELECT_FILE_RESULT_PATH = "lrc_path";

    private Upload() {
    }
}
