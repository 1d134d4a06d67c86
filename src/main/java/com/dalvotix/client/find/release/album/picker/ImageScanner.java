/*
 * Builds album folders from the device's image store for the picker. init must run before any
 * scan, because scanImages queries through the resolver that init sets. scanImages first refreshes
 * the map from image id to thumbnail path. It then walks every image row, keeps the rows whose
 * path names an existing file, and groups them by bucket id into AlbumFolder entries. getFolders
 * decides whether to rescan and copies the folders into a list.
 */
package com.dalvotix.client.find.release.album.picker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads images from MediaStore and groups them by bucket into folders. Thumbnails and folders live
 * in fields; thumbnails are kept between scans and folders are rebuilt on each scan.
 */
public class ImageScanner {
    final String tag = getClass().getSimpleName();
    ContentResolver resolver ;
    Context context;
    /**
     * Maps an image id, as a decimal string, to its thumbnail path; each scan adds or overwrites
     * entries but never removes them.
     */
    HashMap<String, String> thumbnails = new HashMap<>();
    HashMap<String , AlbumFolder> folders = new HashMap<>();
    /**
     * Rows come back ordered by file path, descending.
     */
    private String sortOrder = MediaStore.Images.Media.DATA +" DESC";
    boolean scanned = false;

    public void init(Context context){
        // Only the first context is kept; later calls are ignored.
        if(this.context == null){
            this.context = context;
            resolver = context.getContentResolver();
        }
    }

    private void loadThumbnails() {
        String[] projection = new String[] {MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
        // A null cursor is handled by readThumbnails and the close guard, which leaves the map
        // unchanged.
        Cursor cursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,projection,null,null,sortOrder);
        readThumbnails(cursor);
        if (cursor!=null) {
            cursor.close();
        }
    }

    private void readThumbnails(Cursor cursor) {
        if (cursor != null && cursor.moveToFirst()) {
            int thumbIdCol = cursor.getColumnIndex(MediaStore.Images.Thumbnails._ID);
            int imageIdCol = cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
            int pathCol  = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
            do {
                cursor.getInt(thumbIdCol);
                int imageId = cursor.getInt(imageIdCol);
                String thumbPath = cursor.getString(pathCol);
                // Keyed by image id so scanImages can look up each image's thumbnail by its _ID
                // string.
                thumbnails.put(imageId + "", thumbPath);
            } while (cursor.moveToNext());
        }
    }

    void scanImages() {
        loadThumbnails();
        // Folders are rebuilt from scratch on each scan, so images deleted since the last scan
        // drop out.
        folders.clear();

        String[] projection = new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,  MediaStore.Images.Media.DATE_MODIFIED };        // 时间

        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,projection,null,null,sortOrder);
        if (cursor != null && cursor.moveToFirst()) {
            int titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int timeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);
            int folderNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int folderIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);

            cursor.getCount();

            do {
                String title = cursor.getString(titleColumn);
                String path = cursor.getString(pathColumn);
                String folderName = cursor.getString(folderNameColumn);
                String folderId = cursor.getString(folderIdColumn);
                String dateModified = cursor.getString(timeColumn);
                KGLog.d("imgdbg","dateMode"+dateModified);
                // An empty date falls back to the current time in seconds.
                if(TextUtils.isEmpty(dateModified)){
                    dateModified = String.valueOf(System.currentTimeMillis() / 1000);
                }

                KGLog.d(tag, "dateModified :"+dateModified);

                // Rows whose path is empty or no longer a file on disk are logged and skipped, so
                // neither count nor images includes them.
                if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
                    AlbumFolder albumFolder = folders.get(folderId);
                    // The first image of a bucket creates its folder, named from that row's bucket
                    // display name.
                    if (albumFolder == null) {
                        albumFolder = new AlbumFolder();
                        folders.put(folderId, albumFolder);
                        albumFolder.images = new ArrayList<>();
                        albumFolder.name = folderName;
                    }
                    albumFolder.count++;

                    ImageItem imageItem = new ImageItem();
                    imageItem.title = title;
                    imageItem.imagePath = path;
                    imageItem.selected = false;
                    imageItem.dateModified = dateModified;
                    // title holds the media _ID, so this finds the thumbnail path recorded for the
                    // same image, or null when none exists.
                    imageItem.folder = thumbnails.get(title);

                    albumFolder.images.add(imageItem);
                }else{
                    KGLog.d(tag,"不存在path :"+path);
                }
            } while (cursor.moveToNext());
        }
        for(Map.Entry<String,AlbumFolder> entry:folders.entrySet()){
            AlbumFolder folder = entry.getValue();
            KGLog.d(tag,entry.getKey()+", "+folder.name+", "+folder.count +" ---------- ");
            for(int i=0;i<folder.images.size();i++){
                ImageItem item = folder.images.get(i);
                KGLog.d(tag,"----- "+item.title +", "+item.imagePath+", "+item.folder);
            }
        }
        // Set even when the cursor was null or empty; getFolders uses it to skip later scans.
        scanned = true;
        if (cursor != null) {
            cursor.close();
        }
    }

    public List<AlbumFolder> getFolders(boolean useCache){
        // useCache true rescans on every call; false scans only when no scan has finished yet and
        // otherwise reuses the folders map.
        if(useCache || (!useCache && !scanned)){
            scanImages();
        }
        List<AlbumFolder> results = new ArrayList<>();
        // The order follows HashMap iteration, not the sort order of the query.
        for(Map.Entry<String,AlbumFolder> it : folders.entrySet()) {
            results.add(it.getValue());
        }
        return results;
    }
}
