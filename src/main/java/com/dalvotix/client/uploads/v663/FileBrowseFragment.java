/*
 * Browses the local file system from a root path passed in the fragment arguments, so the user can
 * tick one file. It lists subfolders that hold something relevant and files that pass the
 * extension filter. Each folder change clears displayList and posts to the background handler. The
 * background pass reads the folder into pendingItems, or into cachedRootItems for the root, then
 * posts to the UI handler. The UI pass copies the result into displayList and refreshes the
 * adapter, sidebar and path label. Scroll positions are pushed as pairs when a folder is entered
 * and popped when going back, so the parent list reopens where it was left.
 */
package com.dalvotix.client.uploads.v663;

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
import java.util.Iterator;
import java.util.LinkedList;

/**
 * 找歌上传  -文件文件夹搜索界面
 */
public class FileBrowseFragment extends BaseWorkerFragment {
    private ListView listView;
    private TextView pathText;
    private View loadingView;

    /**
     * Icon for file rows, chosen from filterType in initData; folder rows and the back row use
     * fixed drawables.
     */
    private int iconRes;
    private String rootPath;
    private String currentPath;
    /**
     * Selects what isAcceptedFile lets through: 18 means .lrc, 19 means .txt, and any other value
     * means .mp3/.wma/.wav. Defaults to 16 when the argument is missing.
     */
    private int filterType;

    private FileListAdapter fileAdapter;
    /**
     * The single file the user has ticked, or null; the host reads it through getSelectedInfo.
     */
    private LocalMusicInfo selectedInfo;
    /**
     * Set when moving back to a parent folder, so the next UI pass pops a saved scroll position
     * instead of starting at the top.
     */
    private boolean pendingScrollRestore;
    /**
     * Stack of (first visible position, top offset) pairs, one pair pushed for each folder entered
     * from a normal row; handleUiMessage pops the offset first, then the position.
     */
    private LinkedList<Integer> scrollPositions = new LinkedList<>();
    private ArrayList<LocalMusicInfo> displayList = new ArrayList<>();
    /**
     * Scratch list filled by the background pass for a non-root folder and cleared once the UI
     * pass has copied it.
     */
    private ArrayList<LocalMusicInfo> pendingItems = new ArrayList<>();
    /**
     * Root rows, copied into displayList by handleUiMessage each time the root is shown; this
     * class never clears them.
     */
    private ArrayList<LocalMusicInfo> cachedRootItems = new ArrayList<>();

    private SideBar sideBar;
    /**
     * Distinct sort letters from the root listing, shown on the sidebar; entries are only
     * appended, and duplicates are skipped.
     */
    private ArrayList<String> indexLetters;

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Runs on the worker thread and builds the rows for currentPath. It ends by posting message 0
     * to the UI handler on every path, including an empty or unreadable folder.
     */
    @Override
    protected void handleBackgroundMessage(Message msg) {
        File currentDir = new File(this.currentPath);
        ArrayList<LocalMusicInfo> arrayList;
        if (this.rootPath.equals(this.currentPath)) {
            // the root directory listing is cached and only read once
            arrayList = this.cachedRootItems;
            if (!arrayList.isEmpty()) {
                mUiHandler.sendEmptyMessage(0);
                return;
            }
        } else {
            // Non-root folders start with a back row that points at the parent directory and
            // carries size -1.
            arrayList = pendingItems;
            LocalMusicInfo localMusicInfo = new LocalMusicInfo();
            localMusicInfo.setRes(R.drawable.leftmore_a0a0a0_icon);
            localMusicInfo.setPath(currentDir.getParent());
            localMusicInfo.setSize(-1);
            localMusicInfo.setIsFile(false);
            arrayList.add(localMusicInfo);
        }
        // listFiles returns null for a path it cannot read, so such a folder yields only the back
        // row, or no rows at the root.
        File[] files = currentDir.listFiles();
        if (files != null && files.length > 0) {
            ArrayList<File> fileList = new ArrayList<>();
            ArrayList<File> dirList = new ArrayList<>();
            int i = 0;
            while (true) {
                int j = files.length;
                if (i >= j) {
                    break;
                }
                // Hidden entries are skipped. Folders are kept only when countEntries finds
                // something visible inside, so a folder holding just .nomedia and notes.doc is
                // dropped under the default filter.
                if (!files[i].getName().startsWith(".")) {
                    if (files[i].isDirectory()) {
                        long l = countEntries(files[i]);
                        if (l > 0L) {
                            dirList.add(files[i]);
                        }
                    } else if (isAcceptedFile(files[i])) {
                        fileList.add(files[i]);
                    }
                }
                i += 1;
            }
            // Case-insensitive name order, so "beta" sorts before "Gamma".
            Comparator<File> comparator = new Comparator<File>() {
                public int compare(File file1, File file2) {
                    return compareFileNames(file1, file2);
                }

                public int compareFileNames(File file1, File file2) {
                    return file1.getName().toLowerCase().compareTo(file2.getName().toLowerCase());
                }
            };
            Collections.sort(fileList, comparator);
            Collections.sort(dirList, comparator);
            File file;
            LocalMusicInfo musicInfo;
            // Folders are appended before files, each group in its own sorted order; a folder
            // row's size holds its countEntries result.
            if (dirList.size() > 0) {
                Iterator<File> itr = dirList.iterator();
                while (itr.hasNext()) {
                    file = itr.next();
                    musicInfo = new LocalMusicInfo();
                    musicInfo.setRes(R.drawable.customdownloaded_file);
                    musicInfo.setName(file.getName());
                    musicInfo.setSize(countEntries(file));
                    musicInfo.setPath(file.getAbsolutePath());
                    musicInfo.setIsFile(false);
                    arrayList.add(musicInfo);
                }
            }
            if (fileList.size() > 0) {
                Iterator<File> itrFile = fileList.iterator();
                while (itrFile.hasNext()) {
                    file =  itrFile.next();
                    musicInfo = new LocalMusicInfo();
                    musicInfo.setRes(this.iconRes);
                    musicInfo.setName(file.getName());
                    musicInfo.setSize(file.length());
                    musicInfo.setPath(file.getAbsolutePath());
                    musicInfo.setIsFile(true);
                    arrayList.add(musicInfo);
                }
            }
        }
        this.mUiHandler.sendEmptyMessage(0);
    }

    @Override
    protected void handleUiMessage(Message message) {
        hideLoading();

        // At the root the cached rows are copied in and the sidebar gets one letter per distinct
        // sort letter; other folders hide the sidebar.
        if (this.rootPath.equals(this.currentPath)) {
            this.displayList.addAll(this.cachedRootItems);
            for (int i = 0; i < this.displayList.size(); i++) {
                String sortLetters = this.displayList.get(i).getSortLetters();
                if (!indexLetters.contains(sortLetters)) {
                    indexLetters.add(sortLetters);
                }
            }

            if (indexLetters.size() > 0) {
                sideBar.setIndexText(indexLetters);
                sideBar.setVisibility(View.VISIBLE);
            } else {
                sideBar.setVisibility(View.GONE);
            }

        } else {
            displayList.addAll(pendingItems);
            sideBar.setVisibility(View.GONE);
        }
        // Cleared here so the next background pass for a subfolder starts from an empty list.
        this.pendingItems.clear();

        this.fileAdapter.notifyDataSetChanged();
        // Pops the pair pushed when this folder was left, in reverse order. For example, leaving
        // at row 12 with its top at -30 pushed 12 then -30, so this restores row 12 at offset -30.
        if (this.pendingScrollRestore) {
            this.pendingScrollRestore = false;
            int offset = this.scrollPositions.removeLast();
            int scrollPos = this.scrollPositions.removeLast();
            this.listView.setSelectionFromTop(scrollPos, offset);
        }
        // Reports the row count, back row included, to the hosting activity when it is a
        // GetFileActivity.
        if (this.getActivity() != null && this.getActivity() instanceof GetFileActivity) {
            ((GetFileActivity) this.getActivity()).setDirNum(this.displayList.size());
        }
        pathText.setText("当前：" + this.currentPath);
    }

    /**
     * Counts direct children that are not hidden and are either folders or accepted files. It does
     * not recurse and returns 0 when the folder cannot be listed.
     */
    private long countEntries(File file) {
        long count = 0;
        File[] entries = file.listFiles();
        if (entries != null) {
            for (File entry : entries) {
                if (!entry.getName().startsWith(".") && (entry.isDirectory() || this.isAcceptedFile(entry))) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Matches on the lower-cased name, so SONG.MP3 passes the default filter.
     */
    private boolean isAcceptedFile(File file) {
        String name = file.getName().toLowerCase();
        if (file.getName().startsWith(".")) {
            return false;
        }
        if (this.filterType == 18) {
            return name.endsWith(".lrc");
        }
        if (this.filterType == 19) {
            return name.endsWith(".txt");
        }
        return name.endsWith(".mp3") || name.endsWith(".wma") || name.endsWith(".wav");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(this.getActivity(), R.layout.activity_select_upload2, null);
        RelativeLayout.LayoutParams root_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(root_params);
        // Views must be found before initData, which sets the adapter on listView and starts the
        // first load.
        findViews();
        initData();
        setupSideBar();
        // Consumes every touch on the root view so touches don't fall through to views behind this
        // fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return rootView;
    }

    private void setupSideBar() {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String s) {
                // Jumps to the first row whose sort letter matches the touched letter; -1 means no
                // row matches, and the list stays put.
                int position = fileAdapter.getPositionForLetter(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
    }

    private void initData() {
        // Browsing starts at ROOT_PATH, and the background load is posted only after the adapter
        // is attached.
        this.currentPath = this.rootPath = this.getArguments().getString("ROOT_PATH");
        this.filterType = this.getArguments().getInt("filter", 16);
        if (this.filterType == 18) {// 歌词
            this.iconRes = R.drawable.ft_mp3;
        } else if (this.filterType == 16) {// 音频
            this.iconRes = R.drawable.header_sl;
        } else {// 其他
            this.iconRes = R.drawable.header_sl;
        }
        this.fileAdapter = new FileListAdapter();
        this.listView.setAdapter(this.fileAdapter);
        indexLetters = new ArrayList<>();
        this.mBackgroundHandler.sendEmptyMessage(0);
        showLoading();

    }

    private void findViews() {
        listView = (ListView) rootView.findViewById(R.id.lv_upload);
        pathText = (TextView) rootView.findViewById(R.id.path);
        loadingView = rootView.findViewById(R.id.loading);
        sideBar = (SideBar) rootView.findViewById(R.id.sidrbar);
    }

    /**
     * Returns null until a file is ticked, and again after that file is unticked.
     */
    public LocalMusicInfo getSelectedInfo() {
        return this.selectedInfo;
    }

    /**
     * Binds displayList rows. getItem and getItemId return placeholders, so rows are read from
     * displayList directly.
     */
    private class FileListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return displayList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FileItemHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_music_file2, null);
                holder = new FileItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (FileItemHolder) convertView.getTag();
            }
            LocalMusicInfo info = displayList.get(position);
            // The holder's info and position are refreshed on every bind, so the listeners set
            // once in FileItemHolder act on the row now shown.
            holder.info = info;
            holder.position = position;
            // Rows whose getLength() is -1 show only the icon and back label. Other rows show name
            // and size, with a checkbox for files only.
            if (info.getLength() == -1) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.backText.setVisibility(View.VISIBLE);
                holder.midLayout.setVisibility(View.INVISIBLE);
                holder.checkBox.setVisibility(View.INVISIBLE);
            } else {
                holder.iconView.setVisibility(View.GONE);
                holder.backText.setVisibility(View.GONE);
                holder.midLayout.setVisibility(View.VISIBLE);
                holder.nameText.setText(info.getName());
                if (info.isFile()) {
                    holder.checkBox.setVisibility(View.VISIBLE);
                    holder.sizeText.setText(info.getSize());
                    // The checkbox mirrors selectedInfo, so a recycled view doesn't keep a stale
                    // tick.
                    if (selectedInfo != null) {
                        if (selectedInfo.equals(holder.info))
                            holder.checkBox.setChecked(true);
                        else
                            holder.checkBox.setChecked(false);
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

        /**
         * Linear scan comparing the upper-cased first character of each row's sort letters with
         * section; returns the first match or -1.
         */
        public int getPositionForLetter(int section) {
            for (int i = 0; i < getCount(); i++) {
                char firstChar = displayList.get(i).getSortLetters().toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
            return -1;
        }

        class FileItemHolder {
            private TextView nameText;
            private TextView sizeText;
            private CheckBox checkBox;
            private LinearLayout midLayout;
            private ImageView iconView;
            private TextView backText;
            private LocalMusicInfo info;
            private int position;

            public FileItemHolder(View convertView) {
                nameText = (TextView) convertView.findViewById(R.id.tv_file_name);
                sizeText = (TextView) convertView.findViewById(R.id.tv_file_size);
                checkBox = (CheckBox) convertView.findViewById(R.id.cb);
                midLayout = (LinearLayout) convertView.findViewById(R.id.mid);
                iconView = (ImageView) convertView.findViewById(R.id.iv_back);
                backText = (TextView) convertView.findViewById(R.id.tv_back);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Ticking a row makes it the single selection and refreshes the list,
                        // which unticks every other visible file row.
                        if (isChecked) {
                            selectedInfo = info;
                            notifyDataSetChanged();
                        } else {
                            if (selectedInfo != null && selectedInfo.equals(info)) {
                                selectedInfo = null;
                            }
                        }
                    }
                });
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking a file row toggles its checkbox; clicking a folder row loads
                        // that folder.
                        if (info.isFile()) {
                            checkBox.setChecked(!checkBox.isChecked());
                            return;
                        }
                        // The back row at the top restores the parent's saved scroll, while any
                        // other folder saves the current scroll first.
                        if (position == 0 && info.getLength() == -1) {
                            pendingScrollRestore = true;
                        } else {
                            scrollPositions.add(listView.getFirstVisiblePosition());
                            scrollPositions.add(listView.getChildAt(0).getTop());
                        }
                        String path = info.getPath();
                        if (path == null) {
                            return;
                        }
                        // Clear and refresh before the reload, so rows of the old folder aren't
                        // shown while the worker reads the new one.
                        currentPath = path;
                        displayList.clear();
                        fileAdapter.notifyDataSetChanged();
                        mBackgroundHandler.sendEmptyMessage(0);
                    }
                });
            }
        }

    }

    /**
     * Back handling for the host. If the first row is the back row, it loads that row's parent and
     * returns true; otherwise it returns false, as at the root, where no back row exists.
     */
    public boolean navigateUp() {
        // If the first displayed item is the "back" entry, navigate to its parent directory
        if (displayList != null && !displayList.isEmpty()) {
            LocalMusicInfo firstItem = displayList.get(0);
            if (firstItem.getLength() == -1) {
                this.pendingScrollRestore = true;
                String parentPath = firstItem.getPath();
                if (parentPath != null) {
                    currentPath = parentPath;
                    displayList.clear();
                    fileAdapter.notifyDataSetChanged();
                    mBackgroundHandler.sendEmptyMessage(0);
                    return true;
                }
            }
        }
        return false;
    }

}
