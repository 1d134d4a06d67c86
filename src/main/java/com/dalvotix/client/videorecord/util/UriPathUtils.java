/*
 * Turns a content or file Uri into a filesystem path string, or null when it cannot. Storage
 * Access Framework document URIs from the external storage, downloads and media providers, told
 * apart by authority, are mapped to the path or MediaStore row they stand for. Any other content
 * URI is queried directly, and a file URI gives its own path. getDataColumn does every provider
 * lookup by reading the _data column of the first matching row.
 */
package com.dalvotix.client.videorecord.util;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class UriPathUtils {
    @SuppressLint("NewApi")
    public static String getPathFromUri(final Context context, final Uri uri) {
        // DocumentProvider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context,uri)) {
            // ExternalStorageProvider
            /**
             * 判断是否外部储存
             * */
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);//获取[存储卡]下的uri分割id，此处为："primary:Android/data/com.xxx.xxx/files/Download/cloudnote/File/Image/new.jpg"
                final String [] split=docId.split(":");//分割，此时获得一个长度为2的字符串数组，[0]为：primary,[1]为："Android/data/com.xxx.xxx/files/Download/cloudnote/File/Image/new.jpg"
                final String type=split[0];
                // Only the primary volume is mapped; a document on any other volume leaves this
                // branch and the method ends by returning null.
                if ("primary".equalsIgnoreCase(type)) {
                    return  Environment.getExternalStorageDirectory()+"/"+split[1];//返回外部存储根目录下的完整路径
                }
                /**
                 * 判断是否download文件中的
                 * */
            } else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);//获取uri分割后的文件id。此时获得的是string类型的id，一般都是个数字
                // A document id that does not parse as a long gives null.
                final Uri contentUri;
                try {
                    contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                } catch (NumberFormatException e) {
                    return null;
                }
                return getDataColumn(context, contentUri, null, null);
                /**
                 * 判断是否媒体文件
                 * */
            } else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);//获取[存储卡]下的uri分割id，此处为：image:71717
                final String [] split=docId.split(":");//分割，此时获得一个长度为2的字符串数组，[0]为：image,[1]为：71717
                final String type=split[0];//获取类型
                Uri contentUri=null;//为保持兼容性，需要手动指定类型
                if("image".equals(type)){
                    contentUri= MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }else if("video".equals(type)){
                    contentUri=MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }else if("audio".equals(type)){
                    contentUri=MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // The row is picked by its _id: for the document id video:42 the Video table is
                // queried with _id=? and the argument 42.
                final String selection = "_id=?";
                final String[] selectionArgs = new String[]{
                        split[1]
                };
                return getDataColumn(context, contentUri, selection, selectionArgs);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // MediaStore (and general)
            return getDataColumn(context, uri, null, null);
        }
        // File
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // The path is returned as given, without checking that the file exists.
            return uri.getPath();
        }
        return null;
    }
    /**
     * 是否媒体文件的{@link Uri}
     * */
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
    /**
     * 是否Download文件中的{@link Uri}
     * */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }
    /**
     *获取uri对应的文件地址
     * @param context 内容提供器
     * @param uri 目标地址
     * @param selection
     * @param selectionArgs
     * @return 文件地址或null
     */
    public static String getDataColumn(Context context, Uri uri, String selection,String[] selectionArgs) {
        // Declared outside the try so the finally block can close it on every return, including
        // when the query or the column lookup throws.
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };
        try {
            cursor = context.getContentResolver().query(uri, projection, selection,
                    selectionArgs, null);
            if (cursor == null) {
                return null;
            } else if (!cursor.moveToFirst()) {
                return null;
            } else {
                // getColumnIndexOrThrow throws IllegalArgumentException, rather than giving -1,
                // when the provider has no _data column.
                int columns = cursor.getColumnIndexOrThrow(column);
                // Only the first row is read even if the selection matches several; a null column
                // value gives null.
                return cursor.getString(columns);
            }
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

    }
    /**
     * 是否外部存储文件的{@link Uri}
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }
}
