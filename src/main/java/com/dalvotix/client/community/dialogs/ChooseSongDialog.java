/*
 * Bottom-sheet dialog offering three ways to add a song to a community post: an in-app song
 * picker, a song-book picker, and local music that needs a verification check first. It is hosted
 * by either a Fragment or an Activity, held only through weak references, and the constructor used
 * decides who receives the picker's result. buildView must be called before show, because it
 * inflates the layout, wires the rows and sizes the window. It returns the dialog so the two calls
 * can be chained. Each picker launch pauses playback first, and each row tap closes this dialog.
 */
package com.dalvotix.client.community.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.player.PlayerController;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.R;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.community.ui.ChooseKuGouSongBookActivity;
import com.dalvotix.client.community.ui.ChooseLocalMusicActivity;
import com.dalvotix.client.community.ui.SendCommunityActivity;
import com.dalvotix.client.find.release.ui.ChooseSongActivity;
import com.dalvotix.client.message.logic.CertStatusInfoLogic;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.widget.LogoutDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ChooseSongDialog extends Dialog{
    /**
     * Held weakly so an open dialog does not keep its host alive. Every handler reads it through
     * get(), which returns null once the host has been collected.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Set only by the Fragment constructor. Its being non-null is what sends picker results to the
     * fragment instead of the activity.
     */
    private WeakReference<Fragment> fragmentRef;
    private LayoutInflater inflater;
    private LoadingDialog loadingDialog;
    /**
     * Sent with the song-book analytics event. It stays 0 if setSongBookId is never called.
     */
    private int songBookId;

    public ChooseSongDialog(Fragment fragment) {
        super(fragment.getActivity(), R.style.shareV2Dialog);
        activityRef = new WeakReference<>(fragment.getActivity());
        fragmentRef = new WeakReference<>(fragment);
        inflater = LayoutInflater.from(fragment.getActivity());
    }

    public ChooseSongDialog(Activity activity) {
        super(activity, R.style.shareV2Dialog);
        activityRef = new WeakReference<>(activity);
        inflater = LayoutInflater.from(activity);
    }

    public void setSongBookId(int songBookId) {
        this.songBookId = songBookId;
    }

    /**
     * Pauses the player, then starts the picker from the fragment when one was given, otherwise
     * from the activity. If a fragment was given but has been collected or is no longer added,
     * nothing is launched and there is no fallback to the activity.
     */
    private void startPickerActivity(Intent intent,int requestCode){
        PlayerController.pause(); // 暂停播放
        if(fragmentRef !=null){
            Fragment fragment = fragmentRef.get();
            if(fragment!=null && fragment.isAdded()){
                fragment.startActivityForResult(intent,requestCode);
            }
        }else if(activityRef!=null){
            activityRef.get().startActivityForResult(intent,requestCode);
        }
    }

    public ChooseSongDialog buildView(){
        View view = inflater.inflate(R.layout.dialog_select_dialog,null);
        setContentView(view);
        LinearLayout check_layout1 = (LinearLayout) view.findViewById(R.id.check_layout1);
        LinearLayout check_layout2 = (LinearLayout) view.findViewById(R.id.check_layout2);
        LinearLayout check_layout3 = (LinearLayout) view.findViewById(R.id.check_layout3);
        TextView cancle_btn = (TextView) view.findViewById(R.id.cancel_btn);
        TextView standard = (TextView) view.findViewById(R.id.standard);
        TextView clear = (TextView) view.findViewById(R.id.clear);
        standard.setText("添加5sing歌曲");
        clear.setText("添加本地歌曲");

        check_layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityStats.reportPostGatherMusicChoice(1);
                // Request code 102 is also used by the song-book row, so the caller gets both
                // pickers' results under the same code.
                Intent intent = new Intent(activityRef.get(), ChooseSongActivity.class);
                intent.putExtra("model", 1);
                startPickerActivity(intent,102);
                dismiss();
            }
        });

        check_layout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activityRef.get(), ChooseKuGouSongBookActivity.class);
                CommunityStats.reportKugouMusicChoice(songBookId);
                intent.putExtra("model", 1);
                // The songs already chosen are passed along as kgids only when the host is
                // SendCommunityActivity. A null or empty list adds no extra.
                if(activityRef.get() instanceof SendCommunityActivity){
                    ArrayList<Integer> kgids = ((SendCommunityActivity)activityRef.get()).getCurrentKugouSongId();
                    if(kgids!=null && kgids.size()>0){
                        intent.putIntegerArrayListExtra("kgids",kgids);
                    }
                }
                startPickerActivity(intent,102);
                dismiss();
            }
        });

        check_layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new loading dialog is created on each tap, and both callbacks close it before
                // doing anything else.
                loadingDialog = new LoadingDialog(activityRef.get());
                loadingDialog.show();
                CertStatusInfoLogic.getInstance().getCertificationInfo(UserApi.getLoginSign(v.getContext()), "", new CertStatusInfoLogic.CertStatusCallback() {
                    @Override
                    public void onSuccess(int status) {
                        loadingDialog.dismiss();
                        // The reply can arrive after the host is gone. Returning here avoids
                        // building intents or dialogs with a null context.
                        if(activityRef.get()==null){
                            return;
                        }
                        // Status 1 opens the local-music picker with code 101. Status 0 shows a
                        // pending-review toast. Any other value shows a prompt whose confirm
                        // button leads to verification.
                        if (status == 1) {
                            CommunityStats.reportPostGatherMusicChoice(2);
                            Intent intent = new Intent(activityRef.get(), ChooseLocalMusicActivity.class);
                            startPickerActivity(intent,101);
                        } else if (status == 0) {
                            ToastUtils.show(activityRef.get(), "您的实名认证信息正在审核中");
                        } else {
                            final LogoutDialog dialog = new LogoutDialog(activityRef.get());
                            dialog.setCancelText("再想想");
                            dialog.setExitText("去认证");
                            dialog.setTitle("该功能需要实名认证哦");
                            dialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                                @Override
                                public void rightClick() {
                                    ActivityUtils.toCertification(activityRef.get());
                                }
                            });
                            dialog.show();
                        }
                    }
                    @Override
                    public void onFailure(int errorCode, String msg) {
                        loadingDialog.dismiss();
                        ToastUtils.show(activityRef.get(), msg);

                    }
                });
                // The chooser closes at once, before the check returns. The callback still works
                // because it reads this object's fields, not its window.
                dismiss();
            }
        });
        cancle_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        /** 设置window参数 */
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);

        Rect rect = new Rect();
        View view1 = dialogWindow.getDecorView();
        view1.getWindowVisibleDisplayFrame(rect);
        // The height is a fixed 165dp whatever the content is. The width is the screen width
        // reported by ToolUtils.
        lp.height = ToolUtils.dip2px(getContext(), 165);
        lp.width = ToolUtils.getWidth(getContext());
        dialogWindow.setWindowAnimations(R.style.AnimationDialog);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        // setAttributes applies the edited height and width along with the bottom gravity.
        dialogWindow.setAttributes(lp);
        return this;
    }
}
