/*
 * Shows a dialog at the bottom of the screen for downloading a batch of songs. The user picks one
 * of three download qualities, and the dialog shows an estimated total size for each quality along
 * with the song count. The only record of the choice is the selected state of the three icons:
 * selectOption sets exactly one of them, and getSelectedQuality maps it back to a code. onCreate
 * must run before updateTexts can work, because the views are looked up in onCreate. show()
 * refreshes the texts on every display. The download button notifies the listener, starts the
 * download, reports the songs and closes the dialog.
 */
package com.dalvotix.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.framework.download.provider.news.DownloadServiceUtils;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.setting.QualityActivity;
import com.dalvotix.client.ums.UmsReporter;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

public class BatchDownloadDialog extends Dialog {

    private TextView selectedCountText;
    private TextView standardText;
    private LinearLayout standardLayout;
    private ImageView standardIcon;
    private LinearLayout clearLayout;
    private TextView clearText;
    private ImageView clearIcon;
    private LinearLayout highLayout;
    private TextView highText;
    private ImageView highIcon;
    private TextView downloadButton;
    private OnDownloadListener listener;
    /**
     * This is the dialog's own list, refilled by setSongs. Later changes to the list the caller
     * passed in do not change what gets downloaded.
     */
    private ArrayList<Song> songs = new ArrayList<>();

    public BatchDownloadDialog(Context context) {
        super(context, R.style.dialogStyle2);
    }

    public void setOnDownloadListener(OnDownloadListener l) {
        listener = l;
    }

    /**
     * Call this before show() so the size estimates and the count use the new songs. show()
     * recomputes them each time.
     */
    public void setSongs(ArrayList<Song> songs) {
        this.songs.clear();
        this.songs.addAll(songs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.batch_download_dialog);

        // Places the window at the bottom, full width from ToolUtils.getWidth and as tall as its
        // content. The transparent background lets the layout draw its own shape. The edited
        // attributes only take effect through setAttributes.
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        w.setGravity(Gravity.BOTTOM);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = ToolUtils.getWidth(getContext());
        w.setWindowAnimations(R.style.AnimationDialog);
        w.setBackgroundDrawableResource(android.R.color.transparent);
        w.setAttributes(lp);

        // initViews must run first, because updateTexts and bindListeners both use the view fields
        // it assigns.
        initViews();
        updateTexts();
        bindListeners();
    }

    private void initViews() {
        selectedCountText = (TextView) findViewById(R.id.recharge_sucess_dest);
        standardLayout = (LinearLayout) findViewById(R.id.standard_layout);
        standardText = (TextView) findViewById(R.id.standard);
        standardIcon = (ImageView) findViewById(R.id.standardIv);
        clearLayout = (LinearLayout) findViewById(R.id.clear_layout);
        clearText = (TextView) findViewById(R.id.clear);
        clearIcon = (ImageView) findViewById(R.id.clearIv);
        highLayout = (LinearLayout) findViewById(R.id.hight_layout);
        highText = (TextView) findViewById(R.id.hight);
        highIcon = (ImageView) findViewById(R.id.hightIv);
        downloadButton = (TextView) findViewById(R.id.download_btn);
    }

    private void updateTexts() {
        // Stored quality codes are 1 for high, 2 for clear and 3 for standard. Any other stored
        // value falls back to high.
        switch (QualityActivity.getQuality(getContext(), "down")) {
            case 1:
                selectOption(highIcon);
                break;
            case 2:
                selectOption(clearIcon);
                break;
            case 3:
                selectOption(standardIcon);
                break;
            default:
                selectOption(highIcon);
                break;
        }

        // The estimate is the song count times a fixed number of bytes per song. For example, 10
        // songs give 10 × 1153433 = 11534330 bytes. The L suffix makes the product a long: without
        // it, 387 songs × 5557452 would overflow int.
        standardText.setText(String.format("流畅音质(大约%s)", formatSize(songs.size() * 1153433L)));
        clearText.setText(String.format("清晰音质(大约%s)", formatSize(songs.size() * 4613734L)));
        highText.setText(String.format("高清音质(大约%s)", formatSize(songs.size() * 5557452L)));
        selectedCountText.setText(String.format("共选择了 %s 首歌曲", songs.size()));
    }

    @Override
    public void show() {
        // The first show() runs onCreate inside super.show(), so the views exist afterwards.
        // Running updateTexts again resets the selection to the stored quality and picks up any
        // new song list.
        super.show();
        if (selectedCountText != null) {
            updateTexts();
        }
    }

    private void bindListeners() {
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDownload();
                }
                // The quality is read from the icons at click time. The listener runs before the
                // download starts, and cancel() closes the dialog afterwards.
                DownloadServiceUtils.startDownloadList(getSelectedQuality(), songs);
                UmsReporter.getInstance().reportSongsB(getContext(), songs, true);
                cancel();
            }
        });
        standardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOption(standardIcon);
            }
        });
        clearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOption(clearIcon);
            }
        });
        highLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOption(highIcon);
            }
        });
    }

    /**
     * Exactly one of the three icons ends up selected. Passing any other view leaves all three
     * states unchanged.
     */
    private void selectOption(View option) {
        if (option == standardIcon) {
            standardIcon.setSelected(true);
            clearIcon.setSelected(false);
            highIcon.setSelected(false);
        } else if (option == clearIcon) {
            standardIcon.setSelected(false);
            clearIcon.setSelected(true);
            highIcon.setSelected(false);
        } else if (option == highIcon) {
            standardIcon.setSelected(false);
            clearIcon.setSelected(false);
            highIcon.setSelected(true);
        }
    }

    /**
     * Maps the selected icon back to the stored code: standard → 3, clear → 2, high → 1. It
     * returns 4 only when no icon is selected.
     */
    private int getSelectedQuality() {
        if (standardIcon.isSelected()) {
            return 3;
        } else if (clearIcon.isSelected()) {
            return 2;
        } else if (highIcon.isSelected()) {
            return 1;
        }

        return 4;
    }

    private String formatSize(long size) {
        // A negative size is shown as "0MB". The replace then shortens every "MB" in the text to
        // "M", so that case becomes "0M".
        String sizeStr = size >= 0 ? android.text.format.Formatter.formatFileSize(getContext(), size) : "0MB";
        return sizeStr.replace("MB", "M");
    }

    /**
     * Receives a call when the download button is tapped, before the download is started.
     */
    public interface OnDownloadListener {

        void onDownload();
    }
}
