package com.dalvotix.client.uploads;

import java.io.File;
import java.util.Comparator;

/**
 * Orders the folders and files of Fragment_SelectFile by name, ignoring case, so "b.mp3" comes
 * before "C.mp3".
 */
class FileComparator implements Comparator<File> {

    private final Fragment_SelectFile fragment;

    FileComparator(Fragment_SelectFile fragment) {
        this.fragment = fragment;
    }

    @Override
    public int compare(File first, File second) {
        return first.getName().toLowerCase().compareTo(second.getName().toLowerCase());
    }
}
