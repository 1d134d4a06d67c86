/*
 * Browses folders from the ROOT_PATH argument and lists subfolders plus files matching the filter
 * argument (.lrc and .txt for 18, .mp3 and .wma otherwise), returning the chosen file's path as
 * the activity result. Every navigation sets currentPath, clears displayItems and posts message 0
 * to backgroundHandler; handleBackgroundMessage scans the folder on the worker thread into
 * rootItems or folderItems, then signals uiHandler, and handleUiMessage copies that list into
 * displayItems for the adapter. Root contents stay cached in rootItems, while positionStack keeps
 * a position and offset pair for each level entered so the scroll can be restored on the way back
 * up.
 */
package com.dalvotix.client.uploads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.framework.component.base.BaseWorkerFragment;
import com.zaltatro.framework.upload.provider.UploadFileItem;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

/**
 * 
 * 选择文件Fragment
 *
 */
public class Fragment_SelectFile extends BaseWorkerFragment {
	
	ListView listView;
	private TextView titleText, pathText;
	private ImageView actionButton, backButton;
	/**
	 * Grows by two entries per folder entered (item position, then top offset) and shrinks by two
	 * when a level is left.
	 */
	LinkedList positionStack = new LinkedList();
	ArrayList displayItems = new ArrayList();
	private ArrayList folderItems = new ArrayList();
	private ArrayList rootItems = new ArrayList();
	String currentPath;
	FileAdapter fileAdapter;
	/**
	 * Set when moving up a level so the next handleUiMessage pops positionStack and scrolls back
	 * to the earlier place.
	 */
	boolean restoringPosition;
	int filter;
	private String rootPath;
	private int iconRes;
	private LoadingDialog loadingDialog;
	
	private long countSubItems(File dir) {
		// Counts what a folder would show when opened: each subfolder plus each matching file.
		// With the music filter, 2 subfolders, 3 .mp3 files and 1 .jpg give 5; when listFiles
		// returns null the count is 0.
		File[] arrayOfFile = dir.listFiles();
		long count = 0;
		if(arrayOfFile != null){
			for (File file : arrayOfFile) {
				if (file.isDirectory()) {
					count++;
				} else if(isMatchingFile(file)){
					count++;
				}
			}
		}
		return count;
	}
	
	private void showLoading() {
		if(loadingDialog == null) {
			loadingDialog = new LoadingDialog(getActivity());
		}
		loadingDialog.show("正在加载...");
	}
	
	private boolean isMatchingFile(File file) {
		boolean b = false;

		// Matching uses the lower-cased name, so SONG.MP3 matches as well as song.mp3.
		String name = file.getName().toLowerCase();
		if(filter == 18) {
			if(name.endsWith(".lrc") || name.endsWith(".txt"))
				b = true;
		}else {
			if(name.endsWith(".mp3") || name.endsWith(".wma") )
				b = true;
		}
		
		return b;
	}
	
	private void hideLoading() {
		if(loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
	
	private void bindListeners() {
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!goBackFolder()) 
					getActivity().onBackPressed();
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions with no item are ignored.
				if (parent.getItemAtPosition(position) == null) {
					return;
				}
				
				UploadFileItem fileInfo = (UploadFileItem) parent.getItemAtPosition(position);

				// Size -1 marks the up entry built in handleBackgroundMessage; folder sizes come
				// from countSubItems and are never negative, so a real folder never takes this
				// branch.
				if (fileInfo.getSize() == -1) {
					restoringPosition = true;
					String path = fileInfo.getPath();
					if (path != null) {

						currentPath = path;
						
						// The list is emptied and redrawn before the worker runs, so the old
						// folder's entries vanish while the new one loads.
						displayItems.clear();

						fileAdapter.notifyDataSetChanged();
						
						showLoading();
						
						backgroundHandler.sendEmptyMessage(0);
						return;
					}
				}else if(fileInfo.isFile()){
					String selectedPath = fileInfo.getPath();
					
					File realFile = new File(selectedPath);
					// Only a file still present on disk is returned; otherwise the tap does
					// nothing and the browser stays open.
					if(realFile.exists()){
						Intent intent = new Intent();
						intent.putExtra(Upload.SELECT_FILE_RESULT_PATH, selectedPath);
						getActivity().setResult(Activity.RESULT_OK, intent);
						
						getActivity().finish();
					}
					
				} else {
					//进入到选中的文件夹
					currentPath = fileInfo.getPath();
					
					showLoading();

					displayItems.clear();

					fileAdapter.notifyDataSetChanged();
					
					// The clicked position and the list's top padding are pushed as a pair;
					// handleUiMessage pops them in reverse order on the way back up.
					positionStack.add(position);
					positionStack.add(listView.getPaddingTop());

					backgroundHandler.sendEmptyMessage(0);
				}
			}
		});
	}

	private void initData() {
		
		currentPath = rootPath = getArguments().getString("ROOT_PATH");
		// Defaults to 16 when the argument is absent; 16 and any other non-18 value both list
		// music files and differ only in the title.
		filter = getArguments().getInt("filter", 16);
		
		if(filter == 18) {
			iconRes = R.drawable.ic_file_lyric;
			titleText.setText("选择歌词文件");
		}else if(filter == 16) {
			iconRes = R.drawable.ic_file_music;
			titleText.setText("选择歌曲文件");
		}else { // 替换
			iconRes = R.drawable.ic_file_music;
			titleText.setText("替换歌曲文件");
		}
		
		backButton.setVisibility(View.VISIBLE);
		actionButton.setVisibility(View.INVISIBLE);
		
		fileAdapter = new FileAdapter(this);
		
		listView.setAdapter(fileAdapter);
		
		// The first scan is queued here; the loading dialog shown next is closed by
		// handleUiMessage when the scan reports back.
		backgroundHandler.sendEmptyMessage(0);
		
		showLoading();
	}

	private void initViews() {
		listView = (ListView) rootView.findViewById(R.id.lv_files);
		titleText = (TextView) rootView.findViewById(R.id.tv_title);
		backButton = (ImageView) rootView.findViewById(R.id.btn_back);
		actionButton = (ImageView) rootView.findViewById(R.id.btn_action);
		pathText = (TextView) rootView.findViewById(R.id.tv_path);
	}
	
	@Override
	protected void handleUiMessage(Message msg) {
		hideLoading();
		// At the root the cached rootItems are copied; elsewhere the fresh folderItems are copied
		// and then cleared, so the next folder's scan starts from an empty list.
		if(rootPath.equals(currentPath))
			displayItems.addAll(rootItems);
		else
			displayItems.addAll(folderItems);
		
		folderItems.clear();
		
		fileAdapter.notifyDataSetChanged();
		
		// Only upward moves set restoringPosition; the pair is popped offset first because the
		// offset was pushed last.
		if (restoringPosition) {
			restoringPosition = false;
			//恢复选中的位置（原本在当前级别选中的位置）
			int resotorY = (Integer) positionStack.removeLast();
			int restorePosition = (Integer) positionStack.removeLast();
			listView.setSelectionFromTop(restorePosition, resotorY);
		}
		
		pathText.setText("当前：" + currentPath);
	}
	
	/**
	 * Moves up one level when the first shown entry is the up entry and returns true; at the root
	 * or with an empty list it returns false, and the back button then falls through to the
	 * activity's back handling.
	 */
	public boolean goBackFolder() {
		boolean b = false;
		if(displayItems == null || displayItems.isEmpty())
			return b;
		UploadFileItem item = (UploadFileItem) displayItems.get(0);
		if(item.getSize() == -1) { // 当前为子目录
			restoringPosition = true;
			
			String path = item.getPath();
			if (path != null) {
				currentPath = path;
				
				displayItems.clear();

				fileAdapter.notifyDataSetChanged();

				b = true;
				backgroundHandler.sendEmptyMessage(0);
			}
		}
		
		return b;
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		File f = new File(currentPath);
		
		ArrayList dataList;
		
		// Once rootItems is filled the root is not scanned again, so changes on disk under the
		// root do not appear until the fragment is recreated.
		if(rootPath.equals(currentPath)) { // 根目录，且已加载
			dataList = rootItems;
			if(!rootItems.isEmpty()) {
				uiHandler.sendEmptyMessage(0);
				return;
			}
		}else {
			dataList = folderItems;
			
			// Every subfolder listing starts with an up entry pointing at the parent path and
			// marked with size -1, which is how onItemClick and goBackFolder recognise it.
			UploadFileItem backItem = new UploadFileItem();
			backItem.setIconRes(R.drawable.ic_folder_up);
			backItem.setPath(f.getParent());
			backItem.setSize(-1L);
			backItem.setIsFile(false);
			dataList.add(backItem);
		}
		File[] files = f.listFiles();
		// Folders and matching files are collected apart, each sorted with FileComparator, then
		// appended folders first, giving the order up entry, folders, files.
		if (files != null && files.length > 0) {
			ArrayList<File> folderList = new ArrayList<File>();
			ArrayList<File> fileList = new ArrayList<File>();
			for (File sf : files) {
				if (sf.isDirectory()) {
					folderList.add(sf);
				} else if(isMatchingFile(sf)){
					fileList.add(sf);
				}
			}
			
			FileComparator comparator = new FileComparator(this);
			Collections.sort(fileList, comparator);
			Collections.sort(folderList, comparator);

			if (folderList.size() > 0) {
				for (File folder : folderList) {
					UploadFileItem item = new UploadFileItem();

					item.setIconRes(R.drawable.ic_folder);
					
					item.setName(folder.getName());

					// A folder's size is its visible entry count, not bytes, while files use their
					// byte length.
					long itemCount = countSubItems(folder);
					item.setSize(itemCount);
					item.setPath(folder.getAbsolutePath());
					item.setIsFile(false);

					dataList.add(item);
				}
			}

			if (fileList.size() > 0) {
				for (File realFile : fileList) {
					UploadFileItem item = new UploadFileItem();
					item.setIconRes(iconRes);
					item.setName(realFile.getName());
					item.setSize(realFile.length());
					item.setPath(realFile.getAbsolutePath());
					item.setIsFile(true);
					dataList.add(item);
				}
			}
		}
		
		// The UI is signalled even when the folder is empty or unreadable, so the loading dialog
		// closes in every case.
		uiHandler.sendEmptyMessage(0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = View.inflate(getActivity(), R.layout.fragment_find_localmusic, null);
		// Fill-parent layout params make the inflated view take the whole container.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		rootView.setLayoutParams(params);
		// initViews has to run first because initData writes to titleText and listView, creates
		// fileAdapter and starts the first scan.
		initViews();
		initData();
		bindListeners();
		
		// Consuming unhandled touches keeps taps from reaching views behind this fragment.
		rootView.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		return rootView;
	}
}
