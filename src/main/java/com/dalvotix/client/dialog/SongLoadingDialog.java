package com.dalvotix.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.play.comment.SongCommentRequest;

/**
 * 此类是为点击歌曲到弹出加载框的实现过程提供的模型。子类仅仅需
 * 重写两个函数onSongLoaded和isSongAllowed。
 * loadSong(song)请求Song的详细信息，加载完成后调用onSongLoaded。
 */
public class SongLoadingDialog extends Dialog implements BaseLogic.LogicCallback  {
    // to load song info

    private final String requestTag = "moewReqTag";

    /**
     * Created on the first loadSong call with the fixed tag, so dismissing cancels only the
     * requests queued under that tag.
     */
    private SongCommentRequest songLoader;

    protected Song song;

    /**
     * 对外dismiss的时候的回调函数，子类可以不处理这个回调，因为内部
     * 已经处理了取消网络请求的问题
     */
    private OnDismissListener dismissListener;

    public SongLoadingDialog(Context context, int theme) {
        super(context, theme);
        installDismissHandler();
    }

    /**
     * Stores the caller's listener instead of replacing the internal one, so request cancellation
     * on dismiss still runs.
     */
    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }


    /**
     * Registered through super in the constructor, because the overridden setter only stores the
     * caller's listener.
     */
    private void installDismissHandler(){
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(dismissListener!=null){
                    dismissListener.onDismiss(dialog);
                }
                // Cancels only if a request was ever made through loadSong.
                if(songLoader!=null){
                    MyApplication.getRequestQueenManager().cancelAll(requestTag);
                }
            }
        });
    }

    /**
     * A null song is ignored. A song equal to the one already loaded sends no request. Otherwise
     * song is cleared, so old details are not kept while the new reply is pending.
     */
    protected void loadSong(Song song2Load){
        if(song2Load!=null){
            if(songLoader==null){
                songLoader=new SongCommentRequest(requestTag,this);
            }
            if(song==null||!song.equals(song2Load)){
                song=null;
                songLoader.sendSong(song2Load);
            }

        }
    }

    @Override
    public void onLogicCallback(LogicResult result, int action) {
        // Replies that arrive after the dialog is dismissed are dropped.
        if(!isShowing()){
            return;
        }
        switch (action){

            // Only this action is handled, and results for any other action are ignored.
            case 8195:
                song=(Song)result.getReturnObject();
                onSongLoaded(song);
                break;

        }
    }

    protected void onSongLoaded(Song song){
    }

    /**
     * Returns false by default, and nothing in this class calls it.
     */
    protected boolean isSongAllowed(Song song){
        return false;
    }


}
