/*
 * Shows a bottom-anchored dialog where the user types a comment or reply, either with the soft
 * keyboard or from a paged emoticon grid, and sends it. On send, the `type` field chooses the
 * path. Types 1, 2 and 4 build a local Comments or Replys object and put it into the caller's
 * `payload` at once. They then post message 30 through messageHandler and start SendCommentTask on
 * a new thread. Types 65537 and 65540 only pass the text to the caller's handler and cancel.
 * messageHandler copies each message on to the caller's handler and dismisses for 29, 30 and 32.
 * onDismiss always reports 31. A broadcast receiver for the close action is registered in init and
 * again in showWithText, and unregistered in onDismiss, with receiverRegistered keeping the two
 * paired.
 */
package com.dalvotix.client.play;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.DateUtil;
import com.dalvotix.client.EventReporter;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.InteractionReport;
import com.dalvotix.client.live.entity.EmoticonItem;
import com.dalvotix.client.live.core.view.EmoticonGridAdapter;
import com.dalvotix.client.live.core.view.EmoticonPanel;
import com.dalvotix.client.live.data.EmoticonData;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Related;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.setting.bind.BindAccountActivity;
import com.dalvotix.client.ufl.UflRecorder;
import com.dalvotix.client.util.TipUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.ConfirmDialog;
import com.dalvotix.client.widget.PointWidget;
import com.dalvotix.client.widget.SmiliesEditText;

import java.util.ArrayList;

public class CommentDialog extends Dialog implements DialogInterface.OnDismissListener, ViewPager.OnPageChangeListener, TextWatcher, View.OnClickListener,
          Action {
     private Button sendButton;
     private SmiliesEditText editText;
     private ViewPager pager;
     private PointWidget pointWidget;
     private LinearLayout commentLayout;
     private ImageView switchButton;
     private InputMethodManager inputMethodManager;
     private LayoutInflater inflater;
     private Activity activity;
     /**
      * type selects the send branch in onClick (1, 2, 4, 65537 or 65540; any other value sends
      * nothing); subType is read only by updateHint.
      */
     private int type, subType;
     private ReplyParams replyParams;
     private Handler handler;
     /**
      * The runtime class of payload must match type: ArrayList<Comments> for 1, Comments for 2 and
      * Related for 4; a mismatch throws ClassCastException on send.
      */
     private Object payload;
     /**
      * Handed to each SendCommentTask through setRetryCount; stays 0 unless setIndex is called
      * before sending.
      */
     private int sendIndex;

     /**
      * Both arrays are read with the same index m, so emoticonLabels must be at least as long as
      * emoticonIds or the pager adapter fails while it is built.
      */
     public static final String[] emoticonIds = EmoticonData.ids;
     public static final String[] emoticonLabels = EmoticonData.labels;

     private int replyMode=2;

     /**
      * Set after each registerReceiver and cleared after unregisterReceiver, so the receiver is
      * never registered twice or unregistered when it is not registered.
      */
     private boolean receiverRegistered;

     /**
      * Page 0 maps grid position p to "[p<p>]" and page 1 to "[p<p+34>]". For example, position 5
      * on page 1 gives "[p39]". Position 34 on page 0 and position 33 on page 1 delete a character
      * instead of inserting.
      */
     private AdapterView.OnItemClickListener faceItemClickListener = new AdapterView.OnItemClickListener() {

         @Override
         public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
             String face = "";
             switch (pager.getCurrentItem()) {
                 case 0:
                     if (position == 34) {
                         deleteChar();
                         return;
                     }
                     face = "[p" + position + "]";
                     break;
                 case 1:
                     if (position == 33) {
                         deleteChar();
                         return;
                     }
                     face = "[p" + (position + 34) + "]";
                     break;
                 default:
                     break;
             }
             // Inserts at the cursor only when it is strictly inside the text; a cursor at the end
             // (index == length) or -1 appends with insertSmiley.
             int index = editText.getSelectionStart();
             if (index >= 0 && index < editText.getEditableText().length()) {
                 editText.insertSmileyAt(face, index);
             } else
                 editText.insertSmiley(face);
         }
     };

     /**
      * The dialog uses the R.style.load theme; all views, listeners and the close receiver are set
      * up in init.
      */
     public CommentDialog(Activity activity, Handler handler, int type, ReplyParams replyParams, Object data, int subType) {
         super(activity, R.style.load);
         init(activity, handler, type, replyParams, data, subType);
     }

     /**
      * Returns this so it can be chained after the constructor; it must run before a send, because
      * the value is read when the task is created.
      */
     public CommentDialog setIndex(int index) {
         sendIndex = index;
         return this;
     }

     /**
      * The receiver registered here is unregistered in onDismiss, and registered again when the
      * dialog is shown after that.
      */
     private void init(Activity activity, Handler handler, int type, ReplyParams replyParams, Object data, int subType) {
         this.activity = activity;
         this.handler = handler;
         this.replyParams = replyParams;
         this.subType = subType;
         this.type = type;
         payload = data;
         inflater = LayoutInflater.from(activity);
         inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
         // setupViews must run first, because setupListeners uses pager, editText and pointWidget,
         // which setupViews looks up.
         setupViews();
         setupListeners();
         setOnDismissListener(this);
         getContext().registerReceiver(closeReceiver, new IntentFilter("com.dalvotix.client.colse"));
         receiverRegistered = true;
     }

     private void setupViews() {
         setContentView(R.layout.send_msg);

         Window dialogWindow = getWindow();
         // Anchors the dialog to the bottom and sets its width from ToolUtils.getWidth, so the
         // input bar spans that width.
         dialogWindow.setGravity(Gravity.BOTTOM);

         WindowManager.LayoutParams lp = dialogWindow.getAttributes();
         lp.width = ToolUtils.getWidth(getContext());
         dialogWindow.setAttributes(lp);

         pointWidget = (PointWidget) findViewById(R.id.pointWidget1);
         commentLayout = (LinearLayout) findViewById(R.id.comment_View);

         // Alpha 200 out of 255 leaves the input area's background partly transparent.
         commentLayout.getBackground().setAlpha(200);

         editText = (SmiliesEditText) findViewById(R.id.mEditText);
         sendButton = (Button) findViewById(R.id.send);
         sendButton.setOnClickListener(this);

         pager = (ViewPager) findViewById(R.id.mViewPager);
         switchButton = (ImageView) findViewById(R.id.input_button);
         switchButton.setOnClickListener(this);

     }

     private void setupListeners() {

         pager.setOffscreenPageLimit(1);
         // Emoticon clicks insert item.label with the same cursor rule as the grid listener above:
         // at the cursor if it is inside the text, otherwise appended.
         pager.setAdapter(new EmoticonPagerAdapter(getContext(), new EmoticonPanel.EmoticonListener() {

                     @Override
                     public void onClickEmoticon(EmoticonItem item) {
                         int index = editText.getSelectionStart();
                         if (index >= 0 && index < editText.getEditableText().length()) {
                             editText.insertSmileyAt(item.label, index);
                         } else
                             editText.insertSmiley(item.label);
                     }

                     @Override
                     public void onClickDelete() {
                         deleteChar();
                     }
                 }));

         // The dialog opens in keyboard mode with the emoticon pager and its dots hidden; onClick
         // on input_button toggles between the two modes.
         pager.setVisibility(View.GONE);
         pointWidget.setVisibility(View.GONE);

         pager.setOnPageChangeListener(this);
         editText.addTextChangedListener(this);
         editText.setOnTouchListener(editTouchListener);
         // Enter sends on ACTION_DOWN and consumes both the down and up events, so it never
         // inserts a newline into the field.
         editText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        onClick(sendButton);
                    }
                    return true;
                }
                return false;
            }
        });

         // Back dismisses the dialog; the listener returns false, so the dialog's own back
         // handling still runs.
         setOnKeyListener(dialogKeyListener);
         setOnDismissListener(this);
         // The indicator has a fixed count of 3 dots, set separately from the adapter's getCount.
         pointWidget.setPointCount(3);
         updateHint();
     }

     @Override
     public void show() {
         showWithText("");
     }

     /**
      * text must not be null, because its length is used to put the cursor at the end.
      */
     public void showWithText(String text) {
         // Registers the close receiver again if a previous dismissal unregistered it, so a dialog
         // that is reused still reacts to the close broadcast.
         if (!receiverRegistered) {
             getContext().registerReceiver(closeReceiver, new IntentFilter("com.dalvotix.client.colse"));
             receiverRegistered = true;
         }
         super.show();
         editText.setText(text);
         editText.setSelection(text.length());
         // Each showing resets to keyboard mode, even if the emoticon pager was open when the
         // dialog was last dismissed.
         pager.setVisibility(View.GONE);
         pointWidget.setVisibility(View.GONE);
         switchButton.setImageResource(R.drawable.smile_press_select);
         // The keyboard request is posted 200 ms after super.show(), so it is made once the window
         // is showing rather than during show().
         messageHandler.postDelayed(new Runnable() {
             @Override
             public void run() {
                 showKeyboard();
             }
         }, 200);
     }

     /**
      * Sets a hint of a reply prefix plus the reply user's name only when type is 2 or 4, subType
      * is 6 and replyParams has a reply user; in every other case the layout's hint stays.
      */
     private void updateHint() {
         switch (type) {
			case 2:
				if (replyParams != null && replyParams.getReplyUser() != null) {
					switch (subType) {
						case 6:
							editText.setHint("回复 @："
									+ replyParams.getReplyUser().getName());
                            break;
                    }
                }
                break;

			case 4:
				if (replyParams != null && replyParams.getReplyUser() != null) {
					switch (subType) {
						case 6:
							editText.setHint("回复 @："
									+ replyParams.getReplyUser().getName());
                            break;
                    }
                }
                break;

             default:
                 break;
         }
     }

     /**
      * Deletes by feeding a synthetic DEL key-down to the field, so deletion follows the widget's
      * own backspace handling at the cursor.
      */
     private void deleteChar() {
         int index = editText.getSelectionStart();
         KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
         editText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
     }

     /**
      * The text is trimmed, so whitespace-only input counts as empty in the length check in
      * onClick.
      */
     private String getInputText() {
         return editText.getText().toString().trim();
     }

     @Override
     public void onClick(View view) {
         switch (view.getId()) {
             case R.id.input_button:
                 // Switching to emoticons hides the keyboard first, and switching back hides the
                 // pager before showing the keyboard, so the two never show together.
                 switch (pager.getVisibility()) {
                     case View.GONE:
                         hideKeyboard();
                         pager.setVisibility(View.VISIBLE);
                         pointWidget.setVisibility(View.VISIBLE);
                         switchButton.setImageResource(R.drawable.keyboard_press_select);
                         break;
                     case View.VISIBLE:
                         pager.setVisibility(View.GONE);
                         pointWidget.setVisibility(View.GONE);
                         switchButton.setImageResource(R.drawable.smile_press_select);
                         showKeyboard();
                         break;
                 }
                 break;
             case R.id.send:
                 // Type 1 is tracked and reported before the content check, so a click with empty
                 // input is counted as well.
                 if (type == 1) {

                     SongDetailTracker.trackCommendClick();
                     EventReporter.reportCommentSend();
                 }
                 // May be null; it is used only to attach the signed-in user to the new comment or
                 // reply.
                 UserSign sign = ToolUtils.loadObjectFromFile(getContext(), "signsx.data");

                 if (getInputText().length() > 0) {
                     switch (type) {
                         case 1 :

                             // The new comment goes to index 0 of the caller's list, so it shows
                             // first. Its id is the current time in milliseconds as a string, and
                             // its state is set to 1.
                             ArrayList<Comments> list = (ArrayList<Comments>)payload;
                             Comments cc=new Comments();
                             cc.setRootId(replyParams.getRootId(), replyParams.getRootOwnerUserId());
                             cc.setRootKind(replyParams.getRootKind());
                             cc.setId(System.currentTimeMillis()+"");
                             cc.setContent(getInputText());
                             cc.setState(1);
                             cc.setReplys(new ArrayList<Replys>());
                             list.add(0, cc);

                             // Both arguments are the same instant, so the created time shows the
                             // distance for a comment made now.
                             cc.setCreateTime(DateUtil.twoDateDistance(getContext(), System.currentTimeMillis(), System.currentTimeMillis()));

                             // This is queued rather than handled at once, so if messageHandler's
                             // looper is this thread, the list update is forwarded after this
                             // method returns and after the user and content below have been set.
                             messageHandler.sendEmptyMessage(30);

                             replyParams.setContent(getInputText());

                             if(sign!=null&&sign.getUser()!=null) {
                                 cc.setUser(sign.getUser());
                             }

                             try {
                                 // cc.getRootId() is parsed as an int; a non-numeric id throws,
                                 // and the catch keeps that from stopping the send.
                                 Song s=new Song(Integer.parseInt(cc.getRootId()),cc.getRootKind());
                                 UflRecorder.addRecord(getContext(),s,"comment");
                             } catch (Exception e) {
                                 e.printStackTrace();
                             }

                             InteractionReport.reportComment("歌曲评论","评论" );

                             // The network send runs on its own thread with messageHandler for
                             // results and this dialog passed as the Action.
                             new Thread(new SendCommentTask(messageHandler, type, replyParams, cc, this).setRetryCount(sendIndex)).start();
                             break;

					// Type 2 adds a reply to the Comments in payload: it links to that comment's
					// id and owner, takes the reply user from replyParams and appends to the
					// comment's reply list.
					case 2: {
						replyParams.setContent(getInputText());
						Comments comment2 = (Comments) payload;
						Replys reply2 = new Replys();

						reply2.setComments_id(comment2.getId(),
								comment2.getCommentUserId());

						reply2.setContent(getInputText());

						reply2.setId(System.currentTimeMillis() + "");

						reply2.setRootId(replyParams.getRootId(),
								replyParams.getRootOwnerUserId());

						reply2.setRootKind(replyParams.getRootKind());

						reply2.setReplyUser(replyParams.getReplyUser());

                                 if(sign!=null&&sign.getUser()!=null)
                                     reply2.setUser(sign.getUser());

                                 reply2.setCreateTime(DateUtil.twoDateDistance(getContext(), System.currentTimeMillis(), System.currentTimeMillis()));

                                 reply2.setState(1);

                                 comment2.getReplys().add(reply2);

                                 messageHandler.sendEmptyMessage(30);

                                 InteractionReport.reportComment("歌曲评论","回复" );
                                 new Thread(new SendCommentTask(messageHandler, type, replyParams, reply2, this).setRetryCount(sendIndex)).start();
                                 break;
                             }

                         // Type 4 builds a reply on a Related item; the task below gets type 2, so
                         // it is sent the same way as a type 2 reply.
                         case 4: {
                             replyParams.setContent(getInputText());
                             Related related=(Related) payload;

                             Replys reply = new Replys();
                             reply.setComments_id(related.getCommentId(), related.getCommentUserId());

                             reply.setContent(getInputText());

                             reply.setId(System.currentTimeMillis() + "");
                             reply.setRootId(replyParams.getRootId(), replyParams.getRootOwnerUserId());
                             reply.setRootKind(replyParams.getRootKind());

                             reply.setReplyUser(replyParams.getReplyUser());

                             if(sign!=null&&sign.getUser()!=null)
                                 reply.setUser(sign.getUser());

                             reply.setCreateTime(DateUtil.twoDateDistance(getContext(), System.currentTimeMillis(), System.currentTimeMillis()));

                             reply.setState(1);

                             Replys newReplys=related.getNewReplys();
                             // A pending newReplys with newState >= 0 is first filled in with the
                             // comment ids and root, and inserted at index newState. newState is
                             // then set to -1, so the same pending reply is inserted only once.
                             if(newReplys!=null&&related.getNewState()>=0) {

                                 if(newReplys.getUser()!=null)
                                     KGLog.d("lcxx", ""+newReplys.getUser().getName());
                                 else
                                     KGLog.d("lcxx", "抠门那个");

                                 if(related.getNewReplys()!=null&&related.getNewReplys().getReplyUser()!=null) {
                                     newReplys.setReplyUser(related.getNewReplys().getReplyUser());
                                 }else
                                     KGLog.d("lcxx", "抠门那个");

                                 newReplys.setComments_id(related.getCommentId(),related.getCommentUserId());
                                 newReplys.setId(related.getId());
                                 newReplys.setRootId(replyParams.getRootId(), replyParams.getRootOwnerUserId());
                                 newReplys.setRootKind(replyParams.getRootKind());

                                 // replyState is 1 when the pending reply has no reply user and 0
                                 // when it has one.
                                 if (newReplys.getReplyUser() == null) {
                                     newReplys.setReplyState(1);
                                 } else {
                                     newReplys.setReplyState(0);
                                 }

                                 // List.add throws IndexOutOfBoundsException if newState is
                                 // greater than the current size of the reply list.
                                 related.getReplys().add(related.getNewState(), newReplys);
                                 related.setNewState(-1);
                             }

                             // The new reply is appended after any pending one inserted above, so
                             // it ends up last.
                             related.getReplys().add(reply);

                             messageHandler.sendEmptyMessage(30);
                             new Thread(new SendCommentTask(messageHandler, 2, replyParams, reply, this).setRetryCount(sendIndex)).start();
                             break;
                         }

                         // Sends the untrimmed text under what 131073, while 65540 below sends the
                         // trimmed text under its own value. Neither starts a task; cancel() then
                         // dismisses, which also triggers onDismiss and message 31.
                         case 65537: {
                             Message message = handler.obtainMessage();
                             message.what = 131073;
                             message.obj = editText.getText().toString();
                             handler.sendMessage(message);
                             cancel();
                         }
                         break;

                         case 65540: {
                             Message message = handler.obtainMessage();
                             message.what = 65540;
                             message.obj = getInputText();
                             handler.sendMessage(message);
                             cancel();
                         }
                         break;

                         default:
                             break;
                     }
                 } else {
                     // With empty input the dialog stays open and focus goes back to the field.
                     ToolUtils.showToast(getContext(), "请输入评论内容");
                     editText.requestFocus();
                 }
                 break;
         }
     }

     /**
      * Each message is copied into a new Message from the caller's handler, because msg belongs to
      * this handler and is recycled after handleMessage returns. Only 29, 30 and 32 also close the
      * dialog.
      */
     private Handler messageHandler = new Handler() {

         @Override
         public void handleMessage(Message msg) {
             Message message = handler.obtainMessage();
             message.what = msg.what;
             message.obj = msg.obj;
             message.arg1 = msg.arg1;
             message.arg2 = msg.arg2;
             handler.sendMessage(message);

             switch (msg.what) {
                 case 29:
                 case 30:
                 case 32:
                     dismiss();
                     break;

                 default:
                     break;
             }
         }
     };

     private void hideKeyboard() {
         inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
     }

     private void showKeyboard() {
         inputMethodManager.showSoftInput(editText, 0);
     }

     /**
      * A tap on the field returns to keyboard mode; it returns false, so the field still takes
      * focus and places the cursor.
      */
     private View.OnTouchListener editTouchListener = new View.OnTouchListener() {

         @Override
         public boolean onTouch(View view, MotionEvent event) {
             if (event.getAction() == MotionEvent.ACTION_DOWN) {
                 pager.setVisibility(View.GONE);
                 pointWidget.setVisibility(View.GONE);

                 switchButton.setImageResource(R.drawable.smile_press_select);
                 showKeyboard();
             }

             return false;
         }
     };

     private DialogInterface.OnKeyListener dialogKeyListener = new OnKeyListener() {

         @Override
         public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
             if (keyCode == KeyEvent.KEYCODE_BACK) {
                 dismiss();
             }
             return false;
         }

     };

     @Override
     public void beforeTextChanged(CharSequence s, int start, int count, int after) {
     }

     /**
      * The button follows the untrimmed length, so whitespace-only text enables it, but onClick
      * still rejects that text after trimming.
      */
     @Override
     public void onTextChanged(CharSequence s, int start, int before, int count) {
         if(s.length()>0) {
             sendButton.setEnabled(true);
             sendButton.setBackgroundResource(R.drawable.login_btn_bg);
             sendButton.setTextColor(getContext().getResources().getColor(R.color.white));
         } else {
             sendButton.setEnabled(false);
             sendButton.setBackgroundResource(R.drawable.shape_round_comment_sent_btn_bg);
             sendButton.setTextColor(getContext().getResources().getColor(R.color.text9));
         }
     }

     @Override
     public void afterTextChanged(Editable s) {

     }

     /**
      * Runs on every dismissal, whether from dismiss, cancel, back or the broadcast, so the caller
      * gets message 31 each time.
      */
     @Override
     public void onDismiss(DialogInterface dialog) {
         handler.sendEmptyMessage(31);
         if(closeReceiver!=null && receiverRegistered) {
             getContext().unregisterReceiver(closeReceiver);
             receiverRegistered = false;
         }
     }

     @Override
     public void onPageScrollStateChanged(int arg0) {
     }

     @Override
     public void onPageScrolled(int arg0, float arg1, int arg2) {
     }

     @Override
     public void onPageSelected(int page) {
         // Moves the indicator dot to the selected pager page.
         pointWidget.setPoint(page);
     }

     /**
      * 表情适配器
      */
     public class EmoticonPagerAdapter extends PagerAdapter {
         /**
          * Built once in the constructor and reused by instantiateItem and destroyItem, so page
          * contents are not rebuilt when pages scroll off.
          */
         private ArrayList<View> views;
         private Context context;
         private EmoticonPanel.EmoticonListener listener;

         /**
          * Page i holds ids i*27 to i*27+26, cut short at the end of the array, plus a delete item
          * appended to every page. For example, 60 ids give pages of 27, 27 and 6 emoticons, each
          * followed by delete. getCount is safe to call here because it reads only the static id
          * array.
          */
         public EmoticonPagerAdapter(Context context, EmoticonPanel.EmoticonListener listener) {
             this.listener = listener;

             int count = 27;
             int page = getCount();

             this.context = context;

             views = new ArrayList<>(page);

             for (int i = 0; i < page; i++) {

                 View view = LayoutInflater.from(this.context).inflate(R.layout.emoticon_gridview, null);
                 GridView gridView = (GridView) view.findViewById(R.id.liveroom_emoticon_gridview);

                 ArrayList<EmoticonItem> list = new ArrayList<>();
                 EmoticonItem item;
                 for (int j = 0; j < count; j++) {
                     int m = i * count + j;
                     if (m >= emoticonIds.length) {
                         break;
                     }
                     item = new EmoticonItem(emoticonIds[m], emoticonLabels[m]);
                     list.add(item);
                 }
                 item = new EmoticonItem("fanxing_m_delete", "删除");
                 list.add(item);

                 EmoticonGridAdapter emoticonAdapter = new EmoticonGridAdapter(this.context, list);
                 gridView.setAdapter(emoticonAdapter);
                 gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                     @Override
                     public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                         GridView gridView = (GridView) adapterView;
                         EmoticonItem emoticonInfo = (EmoticonItem) gridView.getAdapter().getItem(index);
                         // The delete item is recognised by its id string, not its position, so it
                         // works on short last pages too.
                         if ("fanxing_m_delete".equals(emoticonInfo.id)) {
                             if (listener != null)
                                 listener.onClickDelete();
                         } else {
                             if (listener != null)
                                 listener.onClickEmoticon(emoticonInfo);
                         }
                     }
                 });

                 views.add(view);
             }
         }

         @Override
         public int getCount() {
             // Ceiling of ids / 27. For example, 60 ids give 60 / 27 = 2 with a remainder of 6, so
             // 3 pages.
             int page1 = emoticonIds.length;
             int page2 = page1 / 27;
             if (page1 % 27 != 0) {
                 page2++;
             }
             return page2;
         }

         @Override
         public boolean isViewFromObject(View view, Object o) {
             // Identity comparison works because instantiateItem returns the page View itself as
             // its key object.
             return view == o;
         }

         @Override
         public Object instantiateItem(ViewGroup container, int position) {
             View view = views.get(position);
             container.addView(view);
             return view;
         }

         @Override
         public void destroyItem(ViewGroup container, int position, Object object) {
             container.removeView(views.get(position));
         }
     }


     /**
      * Dismisses the dialog when the close action arrives, which runs onDismiss and unregisters
      * this receiver.
      */
     private BroadcastReceiver closeReceiver=new BroadcastReceiver() {
         @Override
         public void onReceive(Context context, Intent intent) {
              if(intent.getAction().equals("com.dalvotix.client.colse")) {
                  dismiss();
              }
         }
     };

    /**
     * This Action implementation shows a tips dialog asking the user to bind an account; its right
     * button opens BindAccountActivity from the dialog's context.
     */
    @Override
    public void perform() {
        TipUtils.showTipsDialog(activity, getContext().getString(R.string.tips_bang_phone_or_email), new ConfirmDialog.RightClickListener(){

            @Override
            public void rightClick() {
                Intent intent = new Intent(getContext(), BindAccountActivity.class);
                getContext().startActivity(intent);
            }

        }, getContext().getString(R.string.button_bang));
    }
 }
