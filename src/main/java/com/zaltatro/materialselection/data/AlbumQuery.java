/*
 * Supplies the projection, selection and selection arguments for one MediaStore files query.
 */
package com.zaltatro.materialselection.data;

public interface AlbumQuery {
    String[] getProjection();
    String getSelection();
    String[] getSelectionArgs();
}
