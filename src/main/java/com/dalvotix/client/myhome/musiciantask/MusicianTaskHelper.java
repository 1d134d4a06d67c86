/*
 * Builds and reuses the dialogs of the musician task screens, and forwards every ContextProvider
 * call to host and every PathInfo call to pathProvider. The goods dialog compares the user's
 * quantity with the goods' price and checks stock. It then opens either a not-enough dialog, an
 * out-of-stock dialog or AlbumListActivity. The change dialog confirms a promotion or a push for a
 * song. For pid 2 it also needs a message picked from a choice dialog. The dialogs are cached in
 * fields and rebound on each showing, and selectedText is shared across showChangeDialog, the
 * message choice in bindChangeView and the confirm handler.
 */
package com.dalvotix.client.myhome.musiciantask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.constraint.Group;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.ContextProvider;
import com.jalratia.wsing.base.contract.PathInfo;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.R;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.musiciantask.dialog.ChoiceSendMessageDialog;
import com.dalvotix.client.myhome.musiciantask.dialog.MusicianCommonDialog;
import com.dalvotix.client.myhome.musiciantask.entity.MusicianGoods;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.BoldTextView;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

/**
 * 歌手版任务工具类
 */
public class MusicianTaskHelper implements ContextProvider, PathInfo {

    /**
     * Created lazily from the first parent passed to inflateView and then kept, so every later
     * inflation uses that first parent's context.
     */
    private LayoutInflater inflater;

    /**
     * noBeanDialog and outOfStockDialog are built once on first need and shown again unchanged;
     * goodsDialog and changeDialog are also reused, but they are rebound to the current goods each
     * time they are shown.
     */
    private MusicianCommonDialog noBeanDialog;
    private MusicianCommonDialog goodsDialog;
    private MusicianCommonDialog changeDialog;
    private MusicianCommonDialog outOfStockDialog;

    /**
     * Created on the first tap on the message row and reused; its items and its chosen-message
     * listener are replaced on every tap.
     */
    private ChoiceSendMessageDialog sendTextDialog;

    /**
     * Kept so that the helper itself can be passed wherever a PathInfo or ContextProvider is
     * expected, as when it builds ChoiceSendMessageDialog.
     */
    private PathInfo pathProvider;
    private ContextProvider host;

    public MusicianTaskHelper(PathInfo pathProvider, ContextProvider contextProvider) {
        this.pathProvider = pathProvider;
        this.host = contextProvider;
    }

    /**
     * Every caller here passes attachToRoot false, so the returned view is not yet in the dialog's
     * layout until setCustomView adds it.
     */
    public View inflateView(ViewGroup parent, int layoutId, boolean attachToRoot) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        return inflater.inflate(layoutId, parent, attachToRoot);
    }

    /**
     * The listeners are set again on every call, so they capture the current goods and quantity
     * even when createGoodsDialog returns the cached dialog.
     */
    public void showGoodsDialog(final MusicianGoods goods, final int quantity) {
        goodsDialog = createGoodsDialog(goods);
        goodsDialog.setRightClickListener(new MusicianCommonDialog.RightClickListener() {
            @Override
            public void onClick() {
                MusicianTaskUmsLogger.sendTypeClick4338(goods.getTitle());
                // The price is discountNumber while the goods isStart, else number; for example,
                // with isStart true, discountNumber 80 and quantity 50, 50 < 80 shows the
                // not-enough dialog, while quantity 100 goes on to the stock check.
                if (quantity < (goods.isStart() ? goods.getDiscountNumber() : goods.getNumber())) {
                    if (noBeanDialog == null) {
                        noBeanDialog = createNoBeanDialog();
                    }
                    noBeanDialog.show();
                } else {
                    //判断库存是否存在
                    if (goods.getStore() <= 0) {
                        // Reached only when quantity covers the price and store is zero or below.
                        if (outOfStockDialog == null) {
                            outOfStockDialog = createOutOfStockDialog();
                        }
                        outOfStockDialog.show();
                        //曝光-没有库存dialog
                        MusicianTaskUmsLogger.sendExposure4351();
                    } else {
//                        查看专辑——兑换
                        Intent intent = new Intent(host.getContext(), AlbumListActivity.class);
                        // Reached only when the price is covered and store is above zero;
                        // AlbumListActivity receives the goods under "musician_key".
                        intent.putExtra("musician_key", goods);
                        startActivity(intent);
                        // Only this branch cancels the goods dialog explicitly.
                        goodsDialog.cancel();
                    }

                }
            }
        }).setLeftClickListener(new MusicianCommonDialog.LeftClickListener() {
            @Override
            public void onClick() {
                // The left button logs the same click event as the right one, keyed by the goods
                // title.
                MusicianTaskUmsLogger.sendTypeClick4338(goods.getTitle());
            }
        });
        goodsDialog.show();
    }

    /**
     * type 1 or 2 is logged as a single song and any other value as an album. pid 2 is the push
     * variant that needs a chosen message. The listener receives selectedText on a confirm that
     * passes the check.
     */
    public void showChangeDialog(final MusicianGoods goods, final Song song, final int type, final String moduleParam, final OnTextChosenListener listener) {
        changeDialog = obtainChangeDialog(goods, song, type, moduleParam);
        // Cleared after binding, so a message chosen while an earlier goods or song was shown
        // cannot satisfy the pid 2 check below.
        selectedText = "";
        changeDialog.setRightClickListener(new MusicianCommonDialog.RightClickListener() {
            @Override
            public void onClick() {
                if (goods.getPid() == 2)
                    MusicianTaskUmsLogger.sendClick4371(String.valueOf(song.getId()), song.getStrType(), type == 2 || type == 1 ? "单曲" : "专辑", moduleParam, goods.getTitle());
                else
                    MusicianTaskUmsLogger.sendClick4368(String.valueOf(song.getId()), song.getStrType(), type == 2 || type == 1 ? "单曲" : "专辑", moduleParam, goods.getTitle());
                // For pid 2 this returns before the listener with a toast, so nothing is confirmed
                // until onMessageChosen in bindChangeView has set selectedText.
                if (goods.getPid() == 2 && TextUtils.isEmpty(selectedText)) {
                    ToastUtils.show(getContext(), "请选择你想对粉丝说的话");
                    return;
                }
                // With a null listener, the confirm only logs.
                if (listener != null) {
                    listener.onTextChosen(selectedText);
                }
            }
        });
        changeDialog.show();
        // The exposure is logged after show with the same song id, type label, module and title as
        // the confirm click.
        MusicianTaskUmsLogger.sendExposure4370(String.valueOf(song.getId()), song.getStrType(), type == 2 || type == 1 ? "单曲" : "专辑", moduleParam, goods.getTitle());
    }

    /**
     * The first call builds the dialog with its layout, button texts and padding. Later calls
     * rebind the new goods onto the existing views and return the same instance. The texts and
     * padding set on the first call stay in place.
     */
    private MusicianCommonDialog createGoodsDialog(final MusicianGoods goods) {
        if (goodsDialog == null) {
            MusicianCommonDialog commonDialog = new MusicianCommonDialog(getContext());
            View contentView = inflateView(commonDialog.getContentLayout(), R.layout.dialog_look_content, false);
            bindGoodsView(goods, contentView);
            commonDialog.setCustomView(contentView)
                    .setLeftText("暂不")
                    .setRightText("马上兑换")
                    .setContentPadding(24, 20, 24, 32);

            return commonDialog;
        } else {
            bindGoodsView(goods, goodsDialog.getContentLayout());
            return goodsDialog;
        }
    }

    /**
     * Fills every goods field on each call, so a reused dialog shows no values left from the
     * previous goods.
     */
    private void bindGoodsView(final MusicianGoods goods, View contentView) {
        FrescoDraweeView photo = contentView.findViewById(R.id.photo);
        BoldTextView name = contentView.findViewById(R.id.name);
        TextView count = contentView.findViewById(R.id.count);
        TextView last = contentView.findViewById(R.id.last);
        TextView text = contentView.findViewById(R.id.text);
        photo.setImageURI(goods.getImage());
        name.setText(goods.getTitle());
        if (goods.isStart()){
            // While discounted, the discount number is formatted through ToolUtils.subZeroAndDot
            // before a trailing space is added; otherwise number is shown as it is.
            count.setText(ToolUtils.subZeroAndDot(String.valueOf(goods.getDiscountNumber())) + " ");

        } else {
            count.setText(goods.getNumber() + " ");
        }
        last.setText("本年库存：" + goods.getStore() );
        ArrayList<String> textList = goods.getText();
        // Joins the entries with a newline only between them: ["a", "b", "c"] gives "a\nb\nc",
        // with no trailing newline.
        if (textList != null && !textList.isEmpty()) {
            StringBuilder textBuilder = new StringBuilder();
            for (int i = 0; i < textList.size(); i++) {
                textBuilder.append(textList.get(i));
                if (i != textList.size() - 1) {
                    textBuilder.append("\n");
                }
            }
            text.setText(textBuilder.toString());
        } else {
            // A null or empty list clears the text, so a reused dialog does not keep the previous
            // goods' lines.
            text.setText("");
        }
    }

    /**
     * The right button logs and finishes the host only when the context is an Activity; with any
     * other context it only logs. The left button only logs.
     */
    private MusicianCommonDialog createNoBeanDialog() {
        MusicianCommonDialog commonDialog = new MusicianCommonDialog(getContext());
        View contentView = inflateView(commonDialog.getContentLayout(), R.layout.dialog_no_enough_bean_content, false);

        commonDialog.setCustomView(contentView)
                .setLeftText("知道了")
                .setRightText("去做任务")
                .setRightClickListener(new MusicianCommonDialog.RightClickListener() {
                    @Override
                    public void onClick() {
                        MusicianTaskUmsLogger.sendClick4349();
                        if (getContext() instanceof Activity) {
                            ((Activity) getContext()).finish();
                        }
                    }
                })
                .setLeftClickListener(new MusicianCommonDialog.LeftClickListener() {
                    @Override
                    public void onClick() {
                        MusicianTaskUmsLogger.sendClick4350();
                    }
                });
        return commonDialog;
    }

    /**
     * Reuses the not-enough layout but overwrites its memo text, and hides the right button so
     * only the acknowledge button remains.
     */
    private MusicianCommonDialog createOutOfStockDialog() {
        MusicianCommonDialog commonDialog = new MusicianCommonDialog(getContext());
        View contentView = inflateView(commonDialog.getContentLayout(), R.layout.dialog_no_enough_bean_content, false);
        TextView memo = contentView.findViewById(R.id.tv_memo);
        memo.setText("亲爱的用户，当前福利商品的库存不足了，请你尝试兑换其他商品");

        commonDialog.setCustomView(contentView)
                .setLeftText("知道了")
                .hideRightButton();
        return commonDialog;
    }

    /**
     * Written by onMessageChosen in bindChangeView, reset to "" by showChangeDialog and read by
     * its confirm handler.
     */
    private String selectedText;

    /**
     * Built once. Later calls rebind the views, the right button text and the left listener.
     * Assigning the result to changeDialog is left to the caller.
     */
    public MusicianCommonDialog obtainChangeDialog(final MusicianGoods goods, final Song song, final int type, final String moduleParam) {
        // Reads the field, so reuse works only because showChangeDialog stores each result back
        // into changeDialog.
        MusicianCommonDialog result = changeDialog;
        if (result == null) {
            final MusicianCommonDialog commonDialog = new MusicianCommonDialog(getContext());
            View contentView = inflateView(commonDialog.getContentLayout(), R.layout.dialog_change_content, false);

            bindChangeView(goods, song, type, moduleParam, contentView);

            commonDialog.setCustomView(contentView)
                    .setLeftText("取消");
            result = commonDialog;
        } else {
            bindChangeView(goods, song, type, moduleParam, result.getContentLayout());
        }
        // A final copy lets the left listener cancel this exact instance, whether it was just
        // built or reused.
        final MusicianCommonDialog dialog = result;
        // The right text and the left listener are reapplied on every call, so both follow the
        // current goods' pid and the current song, type and module.
        dialog.setRightText((goods.getPid() == 2) ? "确认推送" : "确认推广")
                .setLeftClickListener(new MusicianCommonDialog.LeftClickListener() {
                    @Override
                    public void onClick() {
                        dialog.cancel();
                        if (goods.getPid() == 2)
                            MusicianTaskUmsLogger.sendClick4372(String.valueOf(song.getId()), song.getStrType(), type == 2 || type == 1 ? "单曲" : "专辑", moduleParam);
                        else
                            MusicianTaskUmsLogger.sendClick4369(String.valueOf(song.getId()), song.getStrType(), type == 2 || type == 1 ? "单曲" : "专辑", moduleParam);
                    }
                });
        result.setDismissOnClick(false);
        return result;
    }

    /**
     * pid 2 shows the send-message group. The statement text comes from goods.getChange(), where
     * the first "人工客服" is coloured and made clickable. getChange must not return null, since
     * indexOf is called on it.
     */
    private void bindChangeView(final MusicianGoods goods, final Song song, final int type, final String moduleParam, View contentView) {
        BoldTextView name = contentView.findViewById(R.id.name);
        TextView count = contentView.findViewById(R.id.count);
        BoldTextView bagName = contentView.findViewById(R.id.bagname);
        TextView statement = contentView.findViewById(R.id.statement);
        TextView stock = contentView.findViewById(R.id.tv_stock);
        TextView message = contentView.findViewById(R.id.message);
        Group group = contentView.findViewById(R.id.send_message_group);

        // Blanks the message row on every bind, matching the reset of selectedText in
        // showChangeDialog.
        message.setText("");
        if (goods.getPid() == 2) {
            group.setVisibility(View.VISIBLE);
        } else {
            group.setVisibility(View.GONE);
        }
        name.setText(song.getName());

        if (goods.isStart()){
            count.setText(ToolUtils.subZeroAndDot(String.valueOf(goods.getDiscountNumber())) + " ");

        } else {
            count.setText(goods.getNumber() + " ");
        }


        stock.setText("库存" + goods.getStore() );
        bagName.setText(goods.getTitle());
        // mutate gives this row its own drawable state, so the bounds and the later grey filter do
        // not reach other users of the same skin drawable. Explicit bounds are needed because
        // setCompoundDrawables, unlike the intrinsic-bounds variant, draws with the bounds already
        // set.
        Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.arrow_orange_6970).mutate();
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // Setting the unfiltered arrow on every bind undoes the grey tint left by a choice made
        // during an earlier showing.
        message.setCompoundDrawables(null, null, drawable, null);
        String statementStr = goods.getChange();
        SpannableString spannableString = new SpannableString(statementStr);
        int start = statementStr.indexOf("人工客服");
        // When the phrase is missing, the statement is shown as plain text with no link.
        if (start >= 0) {
            // The searched phrase is four characters long. In "如有疑问请联系人工客服", indexOf returns 7, so
            // the spans cover 7 to 11.
            int end = start + 4;
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#48AAFD"));
            spannableString.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ClickableSpan() {
                // The empty override replaces ClickableSpan's default link colour and underline,
                // so the span shows only the ForegroundColorSpan colour.
                @Override
                public void updateDrawState(TextPaint ds) {
                }

                @Override
                public void onClick(View widget) {

                    // Tapping the phrase opens FarmTopicActivity with this Topic under the "topic"
                    // extra.
                    Topic mTopic = new Topic("", "联系客服", "https://feedback.example/topic/feedback/#/feedback", "", -1L, "");
                    Intent intent = new Intent();
                    intent.setClass(getContext(), FarmTopicActivity.class);
                    intent.putExtra("topic", mTopic);
                    startActivity(intent);
                }
            }, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        statement.setText(spannableString);
        // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpan.
        statement.setMovementMethod(LinkMovementMethod.getInstance());
        message.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                MusicianTaskUmsLogger.sendClick4373(String.valueOf(song.getId()), song.getStrType(), type == 2 || type == 1 ? "单曲" : "专辑", moduleParam);
                // Created once. The chosen-message listener and the items are refreshed from the
                // current bind on every click.
                if (sendTextDialog == null) {
                    sendTextDialog = new ChoiceSendMessageDialog(getContext(), pathProvider);
                }
                sendTextDialog.setOnMessageChosenListener(new ChoiceSendMessageDialog.OnMessageChosenListener() {
                    @Override
                    public void onMessageChosen(String messageText) {
                        // Logs the chosen text's position within the goods' send-text list along
                        // with the song details.
                        MusicianTaskUmsLogger.sendClick4375(String.valueOf(song.getId()), String.valueOf(goods.getSendText().indexOf(messageText)), song.getStrType(), type == 2 || type == 1 ? "单曲" : "专辑", moduleParam);
                        // This write is what lets the pid 2 confirm in showChangeDialog pass.
                        selectedText = messageText;
                        message.setText(messageText);
                        Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.arrow_orange_6970).mutate();
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        // After a choice, the arrow is tinted grey with SRC_ATOP; the next bind
                        // puts back an untinted copy.
                        drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#a3a3a3"), PorterDuff.Mode.SRC_ATOP));
                        message.setCompoundDrawables(null, null, drawable, null);
                    }
                });
                sendTextDialog.setItems(goods.getSendText());
                sendTextDialog.show();
                MusicianTaskUmsLogger.sendExposure4374(String.valueOf(song.getId()), song.getStrType(), type == 2 || type == 1 ? "单曲" : "专辑", moduleParam);
            }
        });
    }

    /**
     * Receives selectedText when the change dialog is confirmed; for goods whose pid is not 2 the
     * message row is hidden, so the text stays "".
     */
    public interface OnTextChosenListener {
        void onTextChosen(String text);
    }


    /**
     * Both methods hand off to host, so dialogs and activities started here use the host's
     * context.
     */
    @Override
    public void startActivity(Intent intent) {
        host.startActivity(intent);
    }

    @Override
    public Context getContext() {
        return host.getContext();
    }

    /**
     * All three path getters return pathProvider's values unchanged.
     */
    @Override
    public String getSourcePath() {
        return pathProvider.getSourcePath();
    }

    @Override
    public String getOtherName() {
        return pathProvider.getOtherName();
    }

    @Override
    public String getPrePath() {
        return pathProvider.getPrePath();
    }
}
