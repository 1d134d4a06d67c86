/*
 * Lists the visible subfolders of one path as checkbox rows and keeps the absolute paths of the
 * ticked ones. The constructor reads the folder once, checkAll ticks every row, each row's
 * checkbox listener adds or removes its own path, and getCheckedPaths hands the caller a copy, so
 * later ticks don't change a list already returned.
 */
package com.dalvotix.client.localmusic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The folders directly under a path, one checkable row each, sorted by name.
 */
public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.DirHolder> {
    private final ArrayList<File> dirs = new ArrayList<>();
    private final ArrayList<String> checkedPaths = new ArrayList<>();

    public FileListAdapter(Context context, String dirPath) {
        // A null path or a failed listing (listFiles gives null) leaves the list empty, so
        // getItemCount returns 0.
        File[] files = dirPath == null ? null : new File(dirPath).listFiles();
        if (files != null) {
            // Files sort by their path names, so rows come out in name order.
            Arrays.sort(files);
            for (File file : files) {
                if (file.isDirectory() && !file.isHidden()) {
                    dirs.add(file);
                }
            }
        }
    }

    public void checkAll() {
        checkedPaths.clear();
        for (File dir : dirs) {
            checkedPaths.add(dir.getAbsolutePath());
        }
        notifyDataSetChanged();
    }

    public ArrayList<String> getCheckedPaths() {
        return new ArrayList<>(checkedPaths);
    }

    @Override
    public DirHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CheckBox checkBox = new CheckBox(parent.getContext());
        checkBox.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new DirHolder(checkBox);
    }

    @Override
    public void onBindViewHolder(DirHolder holder, int position) {
        final String path = dirs.get(position).getAbsolutePath();
        // A recycled holder still carries the previous row's listener; clearing it first stops
        // setChecked below from adding or removing that old row's path.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setText(dirs.get(position).getName());
        holder.checkBox.setChecked(checkedPaths.contains(path));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Removing before adding keeps each path in the list at most once, even if the
                // same state is reported twice.
                checkedPaths.remove(path);
                if (isChecked) {
                    checkedPaths.add(path);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dirs.size();
    }

    static class DirHolder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;

        DirHolder(CheckBox checkBox) {
            super(checkBox);
            this.checkBox = checkBox;
        }
    }
}
