/*
 * Lets the user browse local folders under a root path and pick one audio, lyric or text file.
 * handleBackgroundMessage lists the current directory into a pending list, or into the cached root
 * list, and then signals mUiHandler. handleUiMessage copies that list into displayedItems, which
 * the adapter renders. Clicking a directory row, or calling goToParent, changes currentPath,
 * clears the shown rows and posts a new background load. A stack of scroll positions restores the
 * view when returning to a parent, and selectedInfo holds the single chosen file that
 * getSelectedInfo returns.
 */
package com.dalvotix.client.uploads.v663;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.framework.component.base.BaseWorkerFragment;
import com.zaltatro.framework.upload.provider.LocalMusicInfo;
import com.dalvotix.client.R;
import com.dalvotix.client.uploads.ui.view.SideBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class LocalFileBrowserFragment extends BaseWorkerFragment {
    private String currentPath;
    private String rootPath;

    private ListView listView;
    private TextView pathText;
    private View loadingView;
    private SideBar sideBar;
    private View mView;

    /**
     * The one file currently ticked; rows compare against it with equals when they are bound, so
     * at most one checkbox shows checked.
     */
    private LocalMusicInfo selectedInfo;

    /**
     * Set when navigating back, so that the next UI update pops a saved scroll position.
     */
    private boolean restoreScroll;
    /**
     * Used as a stack of pairs: the first visible position is pushed before its top offset, so the
     * offset must be popped first.
     */
    private LinkedList<Integer> scrollPositions = new LinkedList<Integer>();

    /**
     * Rows the adapter shows; cleared before each navigation and refilled by handleUiMessage.
     */
    private ArrayList<LocalMusicInfo> displayedItems = new ArrayList<LocalMusicInfo>();
    /**
     * Filled by the background load for non-root directories and emptied once handleUiMessage has
     * copied it.
     */
    private ArrayList<LocalMusicInfo> pendingItems = new ArrayList<LocalMusicInfo>();
    /**
     * The root listing is built once and kept, so later visits to the root skip the file system
     * scan.
     */
    private ArrayList<LocalMusicInfo> rootItems = new ArrayList<LocalMusicInfo>();
    private ArrayList<String> letterIndexes;

    /**
     * Filter code from the arguments: 18 accepts .lrc, 19 accepts .txt, and any other value
     * accepts .mp3, .wma and .wav.
     */
    private int fileFilter;
    private int fileIconRes;

    private FileListAdapter adapter;

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void handleBackgroundMessage(Message msg) {
        File currentDirFile = new File(currentPath);
        ArrayList<LocalMusicInfo> tempList;
        // At the root the cached list is reused; if it is already filled, the scan is skipped and
        // the UI is told to show it as it is.
        if (rootPath.equals(currentPath)) {
            tempList = rootItems;
            if (!rootItems.isEmpty()) {
                mUiHandler.sendEmptyMessage(0);
                return;
            }
        } else {
            // In a subdirectory the first row points at the parent, with size -1 and no name;
            // getView and goToParent check getLength() == -1 to recognise it.
            tempList = pendingItems;
            // 添加返回项
            LocalMusicInfo previousDirInfo = new LocalMusicInfo();
            previousDirInfo.setRes(R.drawable.leftmore_a0a0a0_icon);
            previousDirInfo.setPath(currentDirFile.getParent());
            previousDirInfo.setSize(-1L);
            previousDirInfo.setIsFile(false);
            tempList.add(previousDirInfo);
        }

        // listFiles returns null for an unreadable or non-directory path; then only the back row,
        // if any, is shown.
        File[] subItems = currentDirFile.listFiles();
        if (subItems != null && subItems.length > 0) {
            ArrayList<File> cacheFileList = new ArrayList<File>();
            ArrayList<File> cacheDirList = new ArrayList<File>();

            for (File itemFile : subItems) {
                if (itemFile.getName().startsWith(".")) {
                    continue;
                }
                if (itemFile.isDirectory()) {
                    // A directory is listed only if it holds at least one visible subdirectory or
                    // accepted file; for example, a folder with just .nomedia and photo.jpg is
                    // dropped under the default filter.
                    if (countItems(itemFile) > 0) {
                        cacheDirList.add(itemFile);
                    }
                } else if (acceptFile(itemFile)) {
                    cacheFileList.add(itemFile);
                }
            }

            // Each list is sorted by lowercased name, and directories are added before files, so a
            // folder named b comes ahead of A.mp3.
            sortFileList(cacheFileList);
            sortFileList(cacheDirList);
            if (cacheDirList.size() > 0) {
                for (File dirFile : cacheDirList) {
                    LocalMusicInfo dirInfo = new LocalMusicInfo();
                    dirInfo.setRes(R.drawable.customdownloaded_file);
                    dirInfo.setName(dirFile.getName());
                    // For directories the size field holds the item count from countItems, not a
                    // byte length.
                    dirInfo.setSize(countItems(dirFile));
                    dirInfo.setPath(dirFile.getAbsolutePath());
                    dirInfo.setIsFile(false);
                    tempList.add(dirInfo);
                }
            }
            if (cacheFileList.size() > 0) {
                for (File file : cacheFileList) {
                    LocalMusicInfo info = new LocalMusicInfo();
                    info.setRes(fileIconRes);
                    info.setName(file.getName());
                    info.setSize(file.length());
                    info.setPath(file.getAbsolutePath());
                    info.setIsFile(true);
                    tempList.add(info);
                }
            }
        }
        // Sent even when nothing was found, so that the loading view is still hidden.
        mUiHandler.sendEmptyMessage(0);
    }

    @Override
    protected void handleUiMessage(Message msg) {
        hideLoading();
        if (rootPath.equals(currentPath)) {
            displayedItems.addAll(rootItems);
            // Sort letters are collected in list order without duplicates and passed to the side
            // bar, which only appears at the root.
            for (int i = 0; i < displayedItems.size(); i++) {
                if (!letterIndexes.contains(displayedItems.get(i).getSortLetters())) {
                    letterIndexes.add(displayedItems.get(i).getSortLetters());
                }
            }
            if (letterIndexes.size() > 0) {
                sideBar.setIndexText(letterIndexes);
                sideBar.setVisibility(View.VISIBLE);
            } else {
                sideBar.setVisibility(View.GONE);
            }
        } else {
            displayedItems.addAll(pendingItems);
            sideBar.setVisibility(View.GONE);
        }
        pendingItems.clear();
        adapter.notifyDataSetChanged();
        if (restoreScroll) {
            restoreScroll = false;
            // Pops in reverse of the push order: the offset was added last, so it comes off first,
            // then the position.
            int offset = scrollPositions.removeLast();
            int position = scrollPositions.removeLast();
            listView.setSelectionFromTop(position, offset);
        }
        // A GetFileActivity host receives the row count, which in subdirectories includes the back
        // row.
        if (getActivity() != null && getActivity() instanceof GetFileActivity) {
            ((GetFileActivity) getActivity()).setDirNum(displayedItems.size());
        }
        pathText.setText("当前：" + currentPath);
    }

    /**
     * Counts the visible sub-directories and accepted files in the given directory.
     */
    private long countItems(File dir) {
        // Each entry counts once, and a directory counts whatever it contains; two visible folders
        // plus one .mp3 and one .jpg give 3 under the default filter.
        long count = 0;
        File[] filesInDir = dir.listFiles();
        if (filesInDir != null) {
            for (File file : filesInDir) {
                if (file.getName().startsWith("."))
                    continue;
                if (file.isDirectory()) {
                    count += 1;
                } else if (acceptFile(file)) {
                    count += 1;
                }
            }
        }
        return count;
    }

    private boolean acceptFile(File aFile) {
        // Matching uses the lowercased name, so Song.MP3 passes the default filter.
        String fileName = aFile.getName().toLowerCase();
        if (aFile.getName().startsWith(".")) {
            return false;
        }
        boolean result = false;
        switch (fileFilter) {
            case 18:
                result = fileName.endsWith(".lrc");
                break;
            case 19:
                result = fileName.endsWith(".txt");
                break;
            default:
                if (fileName.endsWith(".mp3") || fileName.endsWith(".wma")
                        || fileName.endsWith(".wav")) {
                    result = true;
                }
                break;
        }
        return result;
    }

    private void sortFileList(List<File> fileList) {
        // Compares lowercased names; because Collections.sort is stable, names that differ only in
        // case keep the order listFiles gave.
        Collections.sort(fileList, new Comparator() {
            @SuppressLint("DefaultLocale")
            public int compare(Object o1, Object o2) {
                File f1 = (File) o1;
                File f2 = (File) o2;
                return compareFiles(f1, f2);
            }

            @SuppressLint("DefaultLocale")
            int compareFiles(File f1, File f2) {
                return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = View.inflate(getActivity(), R.layout.activity_select_upload2, null);
        mView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT));
        // findViews must run before initArguments, which sets the adapter on listView and posts
        // the first load.
        findViews();
        initArguments();
        bindSideBar();

        // Consuming every touch on the root view stops touches from reaching views behind this
        // fragment.
        mView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });
        return mView;
    }

    private void bindSideBar() {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {

            @Override
            public void onLetterChanged(String s) {
                // Jumps to the first row whose sort letter matches; with no match the list stays
                // where it is.
                int position = adapter.findPositionByLetter(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
    }

    private void initArguments() {
        // ROOT_PATH must be present, since root detection compares currentPath with it using
        // equals.
        currentPath = rootPath = getArguments().getString("ROOT_PATH");
        // The filter defaults to 16 when absent; only 18 selects a different row icon.
        fileFilter = getArguments().getInt("filter", 16);
        if (fileFilter == 18
                ) {
            fileIconRes = R.drawable.ft_mp3;
        } else if (fileFilter == 16
                ) {
            fileIconRes = R.drawable.header_sl;
        } else {
            fileIconRes = R.drawable.header_sl;
        }
        adapter = new FileListAdapter();
        listView.setAdapter(adapter);
        letterIndexes = new ArrayList<String>();

        // The loading view stays visible until handleUiMessage hides it after this first load.
        mBackgroundHandler.sendEmptyMessage(0);
        showLoading();
    }

    private void findViews() {
        listView = (ListView) mView.findViewById(R.id.lv_upload);
        pathText = (TextView) mView.findViewById(R.id.path);
        loadingView = mView.findViewById(R.id.loading);
        sideBar = (SideBar) mView.findViewById(R.id.sidrbar);
    }

    private class FileListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return displayedItems.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            FileViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_music_file2,
                        null);
                holder = new FileViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (FileViewHolder) convertView.getTag();
            }
            LocalMusicInfo info = displayedItems.get(position);
            // The holder's info and position are rebound on every call, because its click and
            // check listeners, created once per view, read them.
            holder.info = info;
            holder.position = position;
            // Back row: only the icon and back label are shown.
            if (info.getLength() == -1) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.backText.setVisibility(View.VISIBLE);
                holder.middleLayout.setVisibility(View.INVISIBLE);
                holder.checkBox.setVisibility(View.INVISIBLE);
            } else {
                holder.iconView.setVisibility(View.GONE);
                holder.backText.setVisibility(View.GONE);
                holder.middleLayout.setVisibility(View.VISIBLE);
                holder.nameText.setText(info.getName());
                if (info.isFile()) {
                    holder.checkBox.setVisibility(View.VISIBLE);
                    holder.sizeText.setText(info.getSize());
                    // Checkbox state is set again on each bind from selectedInfo, since a recycled
                    // view keeps its last state.
                    if (selectedInfo != null && selectedInfo.equals(holder.info)) {
                        holder.checkBox.setChecked(true);
                    } else {
                        holder.checkBox.setChecked(false);
                    }
                } else {
                    holder.checkBox.setVisibility(View.INVISIBLE);
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.sizeText.setText(info.getSize());
                }
            }
            holder.iconView.setImageResource(info.getRes());
            return convertView;
        }

        class FileViewHolder {
            private LocalMusicInfo info;
            private int position;
            private TextView nameText, sizeText, backText;
            private CheckBox checkBox;
            private LinearLayout middleLayout;
            private ImageView iconView;

            public FileViewHolder(View view) {
                nameText = (TextView) view.findViewById(R.id.tv_file_name);
                sizeText = (TextView) view.findViewById(R.id.tv_file_size);
                checkBox = (CheckBox) view.findViewById(R.id.cb);
                middleLayout = (LinearLayout) view.findViewById(R.id.mid);
                iconView = (ImageView) view.findViewById(R.id.iv_back);
                backText = (TextView) view.findViewById(R.id.tv_back);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checking a row stores it and refreshes the list, which unticks every
                        // other file row when it is rebound.
                        if (isChecked) {
                            selectedInfo = info;
                            adapter.notifyDataSetChanged();
                        } else {
                            // Those rebinds fire this listener with false on other rows; the
                            // equality test keeps them from clearing the new selection.
                            if (selectedInfo != null && selectedInfo.equals(info)) {
                                selectedInfo = null;
                            }
                        }
                    }
                });
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (info.isFile()) {
                            checkBox.setChecked(checkBox.isChecked() ? false : true);
                        } else {
                            // The back row at index 0 sets restoreScroll so that a saved position
                            // is popped; entering a subdirectory pushes the current first visible
                            // position and top offset, such as 5 and then -20.
                            if (position == 0 && info.getLength() == -1) {
                                restoreScroll = true;
                            } else {
                                scrollPositions.add(listView.getFirstVisiblePosition());
                                scrollPositions.add(listView.getChildAt(0).getTop());
                            }
                            String path = info.getPath();
                            if (path != null) {
                                currentPath = path;
                                displayedItems.clear();
                                adapter.notifyDataSetChanged();
                                mBackgroundHandler.sendEmptyMessage(0);
                            }
                        }
                    }
                });
            }
        }

        /**
         * Returns the first index whose sort letters, upper-cased, start with the given letter, or
         * -1 if none do.
         */
        public int findPositionByLetter(int letter) {
            int position = -1;
            for (int i = 0; i < getCount(); i++) {
                if (displayedItems.get(i).getSortLetters().toUpperCase().charAt(0) == letter) {
                    position = i;
                    break;
                }
            }
            return position;
        }
    }

    public LocalMusicInfo getSelectedInfo() {
        return selectedInfo;
    }

    /**
     * When row 0 is the back row and has a path, it starts loading the parent with scroll restore
     * and returns true; otherwise it changes nothing and returns false.
     */
    public boolean goToParent() {
        if (displayedItems != null && !displayedItems.isEmpty()) {
            LocalMusicInfo info = displayedItems.get(0);
            if (info.getLength() == -1) {
                restoreScroll = true;
                String path = info.getPath();
                if (path != null) {
                    currentPath = path;
                    displayedItems.clear();
                    adapter.notifyDataSetChanged();
                    mBackgroundHandler.sendEmptyMessage(0);
                    return true;
                }
            }
        }
        return false;
    }
}
