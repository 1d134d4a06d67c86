/*
 * Runs the publish screen for the current edit session, with a cover preview, a title field, a
 * save checkbox and buttons for publish, back and set-cover. onCreate builds the views, calls
 * VideoUploader.startPre, shows a cover and registers on the event bus, and onDestroy releases the
 * frame retriever and unregisters. The cover comes from the session's first-frame path, or else
 * from the first material. FirstFrameSuccessEvent reloads the cover, and CompoundVideoSuccessEvent
 * reveals the set-cover link once a compound mp4 path exists. Publishing stores the title and
 * checkbox state in PublishState, starts the upload, posts PublishEvent and closes; the back
 * dialog either discards the upload session or saves the session as a draft.
 */
package com.zaltatro.publish;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.imageloader.core.ImageLoader2;
import com.example.sveditor.R;
import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.api.draft.DraftManager;
import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.api.upload.VideoUploader;
import com.zaltatro.draft.entity.VideoDraftEntity;
import com.zaltatro.materialselection.b.SelectionCounter;
import com.zaltatro.publish.event.PublishEvent;
import com.zaltatro.publish.cover.CoverEditActivity;
import com.zaltatro.publish.entity.PublishState;
import com.zaltatro.svcommon.svedit.paths.SvEditPaths;
import com.zaltatro.svcommon.utils.DeviceInfo;
import com.zaltatro.svcommon.utils.ToastUtils2;
import com.zaltatro.svedit.entity.MaterialEditPlayerItem;
import com.zaltatro.upload.uploadImpl.event.CompoundVideoSuccessEvent;
import com.zaltatro.upload.uploadImpl.event.FirstFrameSuccessEvent;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class KGSvPublishActivity extends FragmentActivity implements View.OnClickListener {
    private ImageView backView;
    private ImageView coverImageView;
    private TextView setCoverView;
    private EditText descEditText;
    private CheckBox saveCheckBox;
    private Button confirmButton;

    /**
     * Created only when the cover is taken from a video frame, and kept as a field so onDestroy
     * can release it.
     */
    private MediaMetadataRetriever retriever;

    /**
     * Cover size in pixels from 94x130 dp, worked out once per instance from the application
     * context. At density 3 this gives 282x390.
     */
    private final int coverWidth = DeviceInfo.dipToPx(SvEnvInnerManager.getInstance().getContext(), 94.0F);
    private final int coverHeight = DeviceInfo.dipToPx(SvEnvInnerManager.getInstance().getContext(), 130.0F);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sv_edit_publish_layout);
        // initViews must run before loadCover, because loadCover writes into coverImageView.
        initViews();
        VideoUploader.getInstance().startPre();
        loadCover(true);
        SvEnvInnerManager.getInstance().eventBusRegister(this);
    }

    /**
     * extractCover is true only from onCreate. The first-frame event passes false, so a late event
     * never falls back to extracting a frame again.
     */
    private void loadCover(boolean extractCover) {
        String firstFramePath = SvEditSessionManager.getInstance().getFirstFramePath();
        if (!TextUtils.isEmpty(firstFramePath)) {
            ImageLoader2.with(this).load(firstFramePath).resize(coverWidth, coverHeight).into(coverImageView);
        } else if (extractCover) {
            // Expects at least one material; an empty list makes get(0) throw
            // IndexOutOfBoundsException.
            List<MaterialEditPlayerItem> mediaItems = SvEditSessionManager.getInstance().getMaterialList();
            MaterialEditPlayerItem item = mediaItems.get(0);
            if (item.isImage()) {
                ImageLoader2.with(this).load(item.getPath()).resize(coverWidth, coverHeight).into(coverImageView);
            } else {
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(item.getPath());
                // The no-argument call lets the platform pick a representative frame, and the
                // bitmap is set at full size, unlike the resized image-loader paths.
                Bitmap bitmap = retriever.getFrameAtTime();
                coverImageView.setImageBitmap(bitmap);
            }
        }
    }

    private void initViews() {
        DeviceInfo.makeStatusBarTransparent(this);
        DeviceInfo.setFitsSystemWindows(this, true);

        coverImageView = this.findViewById(R.id.dk_sv_cover_photo_iv);
        setCoverView = this.findViewById(R.id.tv_set_cover);
        setCoverView.setOnClickListener(this);
        // Hidden until the compound video is ready, because cover editing needs that file.
        setCoverView.setVisibility(View.GONE);
        descEditText = this.findViewById(R.id.fx_sv_publish_desc_edit_text);
        saveCheckBox = this.findViewById(R.id.fx_sv_publish_save_cb);
        confirmButton = this.findViewById(R.id.fx_sv_publish_confirm_btn);
        confirmButton.setOnClickListener(this);
        backView = this.findViewById(R.id.sv_video_back);
        backView.setOnClickListener(this);
    }

    /**
     * 视频合成完成回调
     */
    public void onEventMainThread(CompoundVideoSuccessEvent event) {
        if (event == null) {
            return;
        }
        // The path is read from the session rather than from the event, and the link appears only
        // when it is non-empty.
        String compoundMp4Path = SvEditSessionManager.getInstance().getCompoundMp4Path();
        if (!TextUtils.isEmpty(compoundMp4Path)) {
            setCoverView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 第一帧图片生成完毕回调
     */
    public void onEventMainThread(FirstFrameSuccessEvent event) {
        if (event == null) {
            return;
        }
        // Passing false means this callback only ever shows the generated first frame.
        loadCover(false);
    }

    /**
     * Built lazily on the first back tap and then reused; the Cancel button's listener reaches it
     * through this field.
     */
    AlertDialog exitDialog;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sv_video_back) {
            if (exitDialog == null) {
                TextView contentText = new TextView(this);
                contentText.setText("是否要保存到草稿箱并退出");
                AlertDialog.Builder exitDialogBuilder = new AlertDialog.Builder(this,
                        android.R.style.Theme_Material_Light_Dialog_Alert);
                exitDialogBuilder.setTitle("");
                exitDialogBuilder.setMessage("要返回编辑吗？");
                exitDialogBuilder.setNeutralButton("返回编辑", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancels the upload, clears the upload session and closes the screen
                        // without saving a draft.
                        VideoUploader.getInstance().cancel();
                        SvEditSessionManager.getInstance().clearUploadSession();
                        finish();
                    }
                });
                exitDialogBuilder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitDialog.dismiss();
                    }
                });
                exitDialogBuilder.setNegativeButton("保存并退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VideoUploader.getInstance().cancel();
                        // The draft's fields are copied from the session, so this must run before
                        // clearSession below.
                        VideoDraftEntity draftEntity = new VideoDraftEntity();
                        SvEditSessionManager.getInstance().copySessionToDraft(draftEntity);
                        draftEntity.coverPath = SvEditSessionManager.getInstance().getVideoCoverPath();
                        draftEntity.userId = SvEnvInnerManager.getInstance().getUserId();
                        draftEntity.createTime = System.currentTimeMillis();
                        // The user id becomes a directory under draftsDir, and the file is then
                        // named after the session id. For example, user 42 and session s1 give
                        // draftsDir + "42" + File.separator + "s1.draft".
                        draftEntity.path = SvEditPaths.draftsDir + draftEntity.userId;
                        File file = new File(draftEntity.path);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // Reads draftEntity.session, which copySessionToDraft is relied on to have
                        // filled.
                        draftEntity.path = draftEntity.path + File.separator + draftEntity.session.sessionId + ".draft";
                        DraftManager.getInstance().saveDraftAsync(draftEntity, true);
                        finish();
                        // After the draft save has been started, the screen closes, PublishEvent
                        // is posted, and the session and selection counter are reset for the next
                        // edit.
                        SvEnvInnerManager.getInstance().eventBusPost(new PublishEvent());
                        SvEditSessionManager.getInstance().clearSession(false);
                        SelectionCounter.reset();
                    }
                });
                exitDialog = exitDialogBuilder.create();
                // Lets the back key and touches outside the dialog dismiss it.
                exitDialog.setCancelable(true);
            }
            // Guards against showing the dialog twice on repeated taps.
            if (!exitDialog.isShowing()) {
                exitDialog.show();
            }
        } else if (id == R.id.fx_sv_publish_confirm_btn) {
            submitPublish();
        } else if (id == R.id.tv_set_cover) {
            String videoPath = SvEditSessionManager.getInstance().getCompoundMp4Path();
            // Cover editing needs the compound mp4, so until it exists only a wait toast is shown.
            if (TextUtils.isEmpty(videoPath)) {
                ToastUtils2.showShortToast(this, "视频合成中，请稍候");
                return;
            }
            Intent intent = new Intent();
            intent.setClass(this, CoverEditActivity.class);
            // Request code 0 is the one onActivityResult matches.
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                // The new cover path is read from the session, not from the returned intent, and
                // nothing changes unless the result is RESULT_OK.
                String coverImagePath = SvEditSessionManager.getInstance().getVideoCoverPath();
                ImageLoader2.with(this).load(coverImagePath).resize(coverWidth, coverHeight).into(coverImageView);
            }
        }
    }

    /**
     * An empty title blocks publishing with a toast, and nothing else runs.
     */
    private void submitPublish() {
        String title = descEditText.getText().toString();
        if (TextUtils.isEmpty(title)) {
            ToastUtils2.showShortToast(this, "请输入标题");
            return;
        }
        // The reset comes first so values from an earlier publish do not carry over.
        PublishState.getInstance().reset();
        // The title is stored in the videoPath field, which PublishTask sends as the request's
        // "title".
        PublishState.getInstance().videoPath = title;
        PublishState.getInstance().ready = saveCheckBox.isChecked();
        // The upload starts, listeners are notified, and the screen closes without waiting for the
        // result.
        VideoUploader.getInstance().startUpload();
        SvEnvInnerManager.getInstance().eventBusPost(new PublishEvent());
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (retriever != null) {
            try {
                // release() declares IOException, so the catch is required and the failure is only
                // logged.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Pairs with the registration in onCreate.
        SvEnvInnerManager.getInstance().eventBusUnregister(this);
    }
}
