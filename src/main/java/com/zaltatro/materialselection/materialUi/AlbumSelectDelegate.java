/*
 * Runs an album picker panel that slides over the host activity together with a dimming background
 * cover, both found in the activity's own layout. The constructor looks up the views, gives the
 * list a header and an empty AlbumListAdapter2, registers the cover as the only click target,
 * loads four animations and hides the inner ListView until refreshAlbums fills it. showDialog
 * animates the panel and cover in only while they are GONE. dismissDialog animates them out only
 * while they are VISIBLE, and the out-animation listeners set GONE when those animations end. The
 * cover's animations, not the panel's, drive the AlbumSelectCallback.
 */
package com.zaltatro.materialselection.materialUi;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import com.example.app.R;
import com.zaltatro.materialselection.data.AlbumBucket;
import com.zaltatro.svcommon.utils.DeviceInfo;
import com.zaltatro.svcommon.utils.KGSvLog;

import java.util.ArrayList;
import java.util.List;

public class AlbumSelectDelegate implements View.OnClickListener {
    private Activity activity;
    private AlbumListAdapter2.OnAlbumSelectListener albumListener;

    private View albumListLayout;
    private ListView albumListView;
    private View bgCover;

    private AlbumListAdapter2 albumAdapter;

    private Animation albumInAnim;           // 相册列表进入动画
    private Animation albumOutAnim;          // 相册列表退出动画
    private Animation bgInAnim;              // 背景进入动画
    private Animation bgOutAnim;             // 背景退出动画

    private int listHeight = 0;
    private AlbumSelectCallback callback;  // 回调接口
    public interface AlbumSelectCallback {
        void onShown();    // 显示动画完成
        void onHidden();   // 隐藏动画完成
    }
    public AlbumSelectDelegate(Activity activity,AlbumListAdapter2.OnAlbumSelectListener albumListener) {
        this.activity = activity;
        this.albumListener = albumListener;
        // The panel height is the value DeviceInfo.getScreenWidth() returns; adjustListHeight
        // applies it only when it is above zero.
        listHeight = DeviceInfo.getScreenWidth();
        // initViews must run first, because bindListeners dereferences bgCover and hideList
        // dereferences albumListView.
        initViews();
        bindListeners();
        initAnimations();
        // Only the inner ListView is hidden here, since the panel is already GONE from initViews;
        // the list stays blank until refreshAlbums calls showList.
        hideList();
    }

    private void initViews() {
        albumListLayout = activity.findViewById(R.id.album_selectlist_layout);
        albumListView = activity.findViewById(R.id.album_list_dir);
        bgCover = activity.findViewById(R.id.album_select_bg_cover);
        View headerView = LayoutInflater.from(activity).inflate(R.layout.sv_multi_images_albumlist_header, albumListView, false);
        // The header is added before setAdapter, which older ListView versions require; it takes
        // position 0, so album rows in the ListView start at position 1.
        albumListView.addHeaderView(headerView);
        // Starts with no albums; refreshAlbums supplies them later.
        albumAdapter=new AlbumListAdapter2(activity.getApplicationContext(),new ArrayList<AlbumBucket>(),albumListener);
        albumListView.setAdapter(albumAdapter);

        adjustListHeight();

        // Both views start GONE because showDialog only animates a view that is GONE.
        albumListLayout.setVisibility(View.GONE);
        bgCover.setVisibility(View.GONE);
    }

    private void adjustListHeight() {
        ViewGroup.LayoutParams layoutParams = albumListLayout.getLayoutParams();
        // With a non-positive height the layout keeps the height from its XML.
        if (listHeight > 0) {
            layoutParams.height = listHeight;
        }
        albumListLayout.setLayoutParams(layoutParams);
    }

    private void bindListeners() {
        bgCover.setOnClickListener(this);

    }

    private void initAnimations() {
        // 相册列表进入动画
        albumInAnim = AnimationUtils.loadAnimation(activity, R.anim.sv_multi_albumsdialog_in);
        // The panel is set VISIBLE at both start and end so it stays shown once the slide-in
        // finishes.
        albumInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (albumListLayout != null) {
                    albumListLayout.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                if (albumListLayout != null) {
                    albumListLayout.setVisibility(View.VISIBLE);
                    KGSvLog.d("AlbumSquareSelectDialogDelegate", "onAnimationEnd: "+albumAdapter.getCount());
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        // 相册列表退出动画
        albumOutAnim = AnimationUtils.loadAnimation(activity, R.anim.sv_multi_albumsdialog_out);
        // The panel stays VISIBLE while it slides out and turns GONE only at the end, so isShowing
        // keeps returning true during the exit animation.
        albumOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (albumListLayout != null) {
                    albumListLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (albumListLayout != null) {
                    albumListLayout.setVisibility(View.GONE);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        // 背景动画
        bgInAnim = AnimationUtils.loadAnimation(activity, R.anim.sv_multi_dialog_bg_in);
        bgOutAnim = AnimationUtils.loadAnimation(activity, R.anim.sv_multi_dialog_bg_out);

        bgInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (bgCover != null) {
                    bgCover.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // onShown follows the end of the cover's fade-in; the end of the panel's own
                // animation fires no callback.
                if (callback != null) {
                    callback.onShown();
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        bgOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (bgCover != null) {
                    bgCover.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The cover is hidden before onHidden runs, so the callback already sees the
                // dismissed state.
                if (bgCover != null) {
                    bgCover.setVisibility(View.GONE);
                }
                if (callback != null) {
                    callback.onHidden();
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    /**
     * Hides only the ListView inside the panel, not the panel or the cover.
     */
    public void hideList() {
        albumListView.setVisibility(View.GONE);
    }

    public void showList() {
        albumListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only bgCover registers this listener, so a tap on the dimmed area closes the dialog.
        if (id == R.id.album_select_bg_cover) {
            dismissDialog();
        }
    }

    // 显示对话框
    public void showDialog() {
        // Calling showDialog while the panel is still sliding out does nothing, because the panel
        // stays VISIBLE until albumOutAnim ends.
        if (albumListLayout != null && albumListLayout.getVisibility() == View.GONE) {
            albumListLayout.startAnimation(albumInAnim);
            albumListLayout.setVisibility(View.VISIBLE);
        }

        // The cover is set VISIBLE at once so that it is drawn and bgInAnim can start.
        if (bgCover != null && bgCover.getVisibility() == View.GONE) {
            bgCover.startAnimation(bgInAnim);
            bgCover.setVisibility(View.VISIBLE);
        }
    }

    // 隐藏对话框
    public void dismissDialog() {
        // No visibility is changed here; the out-animation listeners set both views GONE when they
        // end. A second call during the exit restarts the animations, since the views are still
        // VISIBLE.
        if (albumListLayout != null && albumListLayout.getVisibility() == View.VISIBLE) {
            albumListLayout.startAnimation(albumOutAnim);
        }

        if (bgCover != null && bgCover.getVisibility() == View.VISIBLE) {
            bgCover.startAnimation(bgOutAnim);
        }
    }
    public boolean isShowing() {
       // True from showDialog until albumOutAnim ends.
       return albumListLayout.getVisibility() == View.VISIBLE;
    }

    // 刷新相册数据

    public void refreshAlbums(List<AlbumBucket> albums) {
        KGSvLog.d("AlbumSquareSelectDialogDelegate", "refreshSelectAlbumsData: ");
        // Replaces the adapter's items, redraws, and reveals the ListView that the constructor
        // hid.
        albumAdapter.setItems(albums);
        albumAdapter.notifyDataSetChanged();
        showList();
    }

    // 设置回调接口
    public void setCallback(AlbumSelectCallback callback) {
        // The listeners read this field only when an animation ends, so a callback set after
        // showDialog still gets onShown if the fade-in has not finished.
        this.callback = callback;
    }
}
