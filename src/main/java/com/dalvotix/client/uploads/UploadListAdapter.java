/*
 * Binds a shared CopyOnWriteArrayList of UploadInfo to list rows. Each row shows file details, a
 * progress bar and one action button whose label, colours and error text follow the upload's
 * numeric status. An empty list shows a single tips row with an agreement checkbox instead.
 * getCount sets isEmptyList and getView reads it, so the flag reflects the size seen at the last
 * count. The row bound to an upload with status 192 publishes its ProgressHolder through
 * currentProgressHolder, which lets callers refresh that bar without rebinding the list.
 */
package com.dalvotix.client.uploads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.upload.provider.UploadInfo;
import com.zaltatro.framework.upload.provider.UploadUtils;
import com.dalvotix.client.R;
import com.dalvotix.client.login.RegRuleActivity;
import com.dalvotix.client.widget.CustomerProgressBar;

import java.util.concurrent.CopyOnWriteArrayList;

public class UploadListAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Held by reference, so changes made by other code show up the next time the list view asks
     * for its count and rows.
     */
    CopyOnWriteArrayList<UploadInfo> uploads;
    Context context;
    boolean isEmptyList;
    /**
     * Set only in getView for status 192; the id check in refreshProgress stops it from updating a
     * row that has since been rebound to another upload.
     */
    public ProgressHolder currentProgressHolder;

    public UploadListAdapter(Context context, CopyOnWriteArrayList<UploadInfo> uploads) {
        this.uploads = uploads;
        this.context = context;
    }

    private LinearLayout tipsRow;
    private CheckBox agreementCheckBox;

    /**
     * Returns true until the tips row has been built, so a list that was never empty counts as
     * agreed.
     */
    public boolean isAgreementChecked() {
        if (agreementCheckBox != null) return agreementCheckBox.isChecked();
        return true;
    }

    @Override
    public int getCount() {
        int size = uploads.size();
        isEmptyList = false;
        // An empty list still shows one row: the tips row
        if (size == 0) {
            isEmptyList = true;
            return 1;
        } else {
            return size;
        }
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
    public View getView(int position, View convertView, ViewGroup parent) {

        if (isEmptyList) {
            // The tips row is inflated once and cached, which keeps the checkbox state across
            // rebinds; convertView is ignored for it.
            if (tipsRow == null) {
                tipsRow = (LinearLayout) LayoutInflater.from(context).inflate(
                        R.layout.item_upload_tips, parent, false);
                agreementCheckBox = (CheckBox) tipsRow.findViewById(R.id.checkbox);
                tipsRow.findViewById(R.id.tips_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, RegRuleActivity.class);
                        intent.putExtra("DES_URL", "http://app.example/topic/help/accredit.html");
                        intent.putExtra("DES_TITLE", "授权协议");
                        context.startActivity(intent);
                    }
                });
            }

            return tipsRow;
        }

        ViewHolder viewHolder;
        // A recycled tipsRow has no ViewHolder tag, so it is never reused for an upload row, and a
        // fresh row is inflated instead.
        if (convertView == null || convertView == tipsRow) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_uplopad, null);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.sizeText = (TextView) convertView.findViewById(R.id.tv_size);
            viewHolder.songNameText = (TextView) convertView.findViewById(R.id.songName);
            viewHolder.descText = (TextView) convertView.findViewById(R.id.desc_tv);
            viewHolder.actionButton = (Button) convertView.findViewById(R.id.delete);
            viewHolder.errorText = (TextView) convertView.findViewById(R.id.error);
            viewHolder.styleText = (TextView) convertView.findViewById(R.id.tv_style_name);
            ProgressHolder progressHolder = new ProgressHolder();
            progressHolder.progressBar = ((CustomerProgressBar) convertView.findViewById(R.id.progressBar));
            viewHolder.progressHolder = progressHolder;
            // One adapter-wide listener serves every row's button; the UploadInfo travels in the
            // button's tag, which is reset on each bind.
            viewHolder.actionButton.setOnClickListener(this);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        UploadInfo info = uploads.get(position);
        // Reset first so a recycled holder that last tracked an upload stops matching in
        // refreshProgress; only status 192 sets a real id again.
        viewHolder.progressHolder.id = -1;
        viewHolder.actionButton.setTag(info);
        viewHolder.nameText.setText(info.file_name);
        viewHolder.sizeText.setText(UploadUtils.getSize(info.file_size));
        viewHolder.songNameText.setText(info.name);
        viewHolder.styleText.setText(info.getTypeStr());
        if (info.type == 1) {
            viewHolder.descText.setVisibility(View.VISIBLE);
            viewHolder.descText.setText("作词：" + info.lyricist + "     作曲：" + info.composer + "     演唱：" + info.singer);
        } else {
            viewHolder.descText.setVisibility(View.GONE);
        }


        viewHolder.progressHolder.progressBar.setProgress(info.state.progress);
        KGLog.d("upload", "info.state.status:" + info.state.status);
        KGLog.d("upload", "info.state.err_message:" + info.state.err_message);
        // 190 and 200 use the normal style with no error text, 198 and 195 the error style with
        // fixed text, 192 the normal style plus progress tracking, 400 the error style with the
        // upload's own err_message, and any other status a generic error.
        if (info.state.status == 190) {
            setNormalState("等待", convertView, viewHolder);

        } else if (info.state.status == 200) {
            setNormalState("上传成功", convertView, viewHolder);

        } else if (info.state.status == 198) {
            setErrorState("等待", "上传因无网络连接断开", convertView, viewHolder);
        } else if (info.state.status == 195) {
            setErrorState("删除", "2G/3G/4G网络禁止上传", convertView, viewHolder);
        } else if (info.state.status == 192) {
            viewHolder.progressHolder.id = info._id;
            viewHolder.progressHolder.info = info;
            currentProgressHolder = viewHolder.progressHolder;
            setNormalState("删除", convertView, viewHolder);
        } else if (info.state.status == 400) {
            setErrorState("重试", info.state.err_message, convertView, viewHolder);
        } else {
            setErrorState("重试", "上传错误", convertView, viewHolder);
        }


        return convertView;

    }

    /**
     * Clears and hides the error text, because a recycled row may still carry one set by
     * setErrorState.
     */
    private void setNormalState(String buttonText, View convertView, ViewHolder viewHolder) {
        viewHolder.actionButton.setText(buttonText);
        viewHolder.actionButton.setTextColor(Color.parseColor("#989898"));
        viewHolder.actionButton.setBackgroundResource(R.drawable.rounded_rect_btn_bg);
        // Padding is set after the background, since setting a background resource can replace the
        // view's padding with the drawable's own.
        viewHolder.actionButton.setPadding(20, 0, 20, 0);
        viewHolder.errorText.setText("");
        viewHolder.errorText.setVisibility(View.GONE);
        viewHolder.progressHolder.progressBar.setNormalStyle();
        convertView.setBackgroundResource(R.drawable.upload_item_select_normal);
    }

    private void setErrorState(String buttonText, String errorText, View convertView, ViewHolder viewHolder) {
        viewHolder.actionButton.setText(buttonText);
        viewHolder.actionButton.setTextColor(Color.parseColor("#FE5400"));
        viewHolder.actionButton.setBackgroundResource(R.drawable.rounded_rect_error_btn_bg);
        viewHolder.actionButton.setPadding(20, 0, 20, 0);
        viewHolder.errorText.setText(errorText);
        viewHolder.errorText.setVisibility(View.VISIBLE);
        viewHolder.progressHolder.progressBar.setErrorStyle();
        convertView.setBackgroundResource(R.drawable.upload_item_select_error);
    }

    /**
     * Follows the statuses used in getView: 195 and 192 open a dialog for the upload id, 190, 200
     * and 198 do nothing, and any other status, 400 included, restarts the upload.
     */
    @Override
    public void onClick(View v) {
        UploadInfo uploadInfo = (UploadInfo) v.getTag();
        int status = uploadInfo.state.status;
        if (status == 195) {
            UploadUtils.showDialog(context, uploadInfo._id);
        } else if (status == 192) {
            UploadUtils.showDialog(context, uploadInfo._id);
        } else if (status != 190 && status != 200 && status != 198) {
            UploadUtils.restartUpload(uploadInfo._id);
        }
    }

    static class ViewHolder {
        TextView nameText, sizeText, songNameText, descText, errorText, styleText;
        Button actionButton;
        ProgressHolder progressHolder;
    }

    /**
     * Ties a row's progress bar to the upload it was last bound to; id is -1 while the row tracks
     * none.
     */
    static class ProgressHolder {
        int id;
        CustomerProgressBar progressBar;
        UploadInfo info;

        // Only updates the bar if it still belongs to the same upload
        protected void refreshProgress() {
            if (id == info._id)
                progressBar.setProgress(info.state.progress);
        }
    }
}
