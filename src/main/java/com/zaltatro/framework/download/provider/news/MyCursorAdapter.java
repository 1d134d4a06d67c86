/*
 * Shows one row per download from a Cursor: the file name, percent done, a progress bar, the file
 * size and a button labelled by the download's state code. Clicking the button pauses a row in
 * states 1 to 3 or restarts one in state 5 through DownloadServiceUtils. It uses the state and key
 * stored as tags on the button. The cursor must provide the columns fileSize, haveRead, fileName,
 * state and key, because getColumnIndexOrThrow throws if one is missing.
 */
package com.zaltatro.framework.download.provider.news;

import android.content.Context;
import android.database.Cursor;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvotix.client.R;

public class MyCursorAdapter extends CursorAdapter implements View.OnClickListener {
    private Context mContext;

    /**
     * The third argument asks CursorAdapter to requery automatically when the cursor's content
     * changes.
     */
    public MyCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor, true);
        this.mContext = context;
    }

    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The view is inflated without a parent, and the click listener is set here once per new
        // view. bindView reuses the view, so each click reads the tags most recently set by
        // initView.
        View v = LayoutInflater.from(context).inflate(R.layout.item_cursor, null);
        v.findViewById(R.id.state).setOnClickListener(this);
        initView(v, cursor);
        return v;
    }

    public void bindView(View view, Context context, Cursor cursor) {
        initView(view, cursor);
    }

    /**
     * Fills every widget from the cursor's current row. Both newView and bindView rely on this
     * method.
     */
    private void initView(View view, Cursor cursor) {
        TextView nameView = (TextView) view.findViewById(R.id.textView1);
        TextView percent = (TextView) view.findViewById(R.id.textView2);
        Button stateBtn = (Button) view.findViewById(R.id.state);
        TextView filesize = (TextView) view.findViewById(R.id.filesize);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        long fc = cursor.getLong(cursor.getColumnIndexOrThrow("fileSize"));
        long dc = cursor.getLong(cursor.getColumnIndexOrThrow("haveRead"));
        String fileName = cursor.getString(cursor.getColumnIndexOrThrow("fileName"));
        // Progress is drawn as a percentage of the file size. For example, 512 of 2048 bytes draws
        // a quarter bar and shows "25%".
        progressBar.setMax(100);
        // Integer division rounds down. For example, 999 of 1000 bytes shows 99 and never 100
        // until the download is complete.
        progressBar.setProgress(fc != 0 ? (int) (dc * 100 / fc) : 0);
        // The file size may still be unknown (0) before the download has started
        percent.setText((fc != 0 ? dc * 100 / fc : 0) + "%");
        filesize.setText(getSizeText(fc));
        nameView.setText(fileName);
        int mState = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
        String mId = cursor.getString(cursor.getColumnIndexOrThrow("key"));
        // The plain tag holds the state, and the tag keyed by R.id.state holds the key. onClick
        // reads both back from the same button.
        stateBtn.setTag(Integer.valueOf(mState));
        stateBtn.setTag(R.id.state, mId);
        // States 2 and 3 share a label, and so do the error states 6 to 11. An unknown state sets
        // no text, so a reused view keeps its previous label.
        switch (mState) {
            case 1:
                stateBtn.setText("正在下载");
                return;
            case 2:
            case 3:
                stateBtn.setText("准备下载");
                return;
            case 4:
                stateBtn.setText("等待中");
                return;
            case 5:
                stateBtn.setText("继续");
                return;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                stateBtn.setText("下载失败");
                return;
            case 12:
                stateBtn.setText("下载完成");
                return;
            default:
                return;
        }
    }

    /**
     * A negative size yields "0MB", and any other size is formatted by Formatter. In both cases
     * "MB" is shortened to "M", so "0MB" becomes "0M".
     */
    private String getSizeText(long fileSize) {
        String str = "0MB";
        if (fileSize >= 0) {
            str = Formatter.formatFileSize(mContext, fileSize);
        }
        return str.replace("MB", "M");
    }

    public void onClick(View v) {
        int state = ((Integer) v.getTag()).intValue();
        String id = (String) v.getTag(R.id.state);
        // States 1, 2 and 3 pause the download, and state 5 restarts it. Any other state, such as
        // 12 or an error state, ignores the click.
        switch (state) {
            case 1:
            case 2:
            case 3:
                DownloadServiceUtils.pauseDownload(id);
                return;
            case 5:
                DownloadServiceUtils.restartDownload(id);
                return;
            default:
                return;
        }
    }
}
