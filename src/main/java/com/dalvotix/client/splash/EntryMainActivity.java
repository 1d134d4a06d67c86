/*
 * Runs the splash entry screen, which shows either a one-time welcome pager or a stored splash
 * image with a countdown, then hands off to the main screen. beginAction picks the branch. On the
 * image branch every step goes through the shared handler, which turns message codes into showing
 * the image, starting the countdown, stopping it, or leaving. A delayed MSG_GO_MAIN acts as the
 * timeout. The skip control replaces it with an immediate one, and a tap on skipView removes it
 * after launching MainActivity with a deep-link Uri. The welcome branch leaves through
 * markWelcomeSeen from either of its skip buttons.
 */
package com.dalvotix.client.splash;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.common.skin.compat.StatusBarUtils;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.CountDownProgress;
import com.dalvotix.client.widget.PointWidget;

import java.util.ArrayList;

/**
 * 入口(闪屏页)
 */
public class EntryMainActivity extends BaseSplashActivity {
    public static final String PREF_KEY = "backPrefKeys";
    public static final int MSG_GO_MAIN = 1;


    /**
     * Message codes read by handleSplashMessage; the code 3, which opens the login screen, is
     * matched there as a bare literal rather than a constant.
     */
    public static final int MSG_NEXT_IMAGE = 5;
    public static final int MSG_CYCLE = 7;
    public static final int MSG_STOP_CYCLE = 8;

    /**
     * Ring shown during the image countdown; MSG_CYCLE starts it and MSG_STOP_CYCLE cancels its
     * animations.
     */
    private CountDownProgress countDownProgress;
    /**
     * Skip control made visible only on the splash-image branch; a tap leaves for the main screen
     * at once.
     */
    private View jumpView;

    /**
     * One handler for the whole screen: every message, including the delayed timeout, comes back
     * on the thread that created it and goes to handleSplashMessage, so views can be touched there
     * directly.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            handleSplashMessage(message);
        }
    };
    private ViewStub welcomeStub;

    private ImageView topImage;

    /**
     * Shown together with the splash image; its click listener, set in showSplashImage, opens the
     * target stored for that image.
     */
    private View skipView;

    @Override
    protected TemplateListLoader creatLogic() {
        return newLogic();
    }
    @Override
    protected boolean shouldTintStatusBar() {
        // Tints the status bar only on the welcome-pager branch, the same flag beginAction tests;
        // the image branch sets its own status bar color in beginAction.
        return taskRootOrNotLaunch;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already true while the base class runs its
        // setup.
        MyApplication.startedApp = true;
        super.onCreate(savedInstanceState);
    }

    /**
     * Factory hook used by creatLogic; a subclass can override it to supply a different loader.
     */
    protected TemplateListLoader newLogic() {
        return new TemplateListLoader(TAG, this);
    }

    @Override
    protected void findViews() {
        welcomeStub = findViewById(R.id.welcomeViewStub);
        topImage = findViewById(R.id.splash_iv_top);
        skipView = findViewById(R.id.splashJump);
        jumpView  = findViewById(R.id.jump);
        countDownProgress  = findViewById(R.id.countdownProgress);
    }

    @Override
    protected void addListeners() {
        // Removes any pending timeout before posting an immediate MSG_GO_MAIN, so goToMain runs
        // once instead of again when the countdown delay expires.
        jumpView.setOnClickListener(view->{
            KGLog.d("splash","点击了跳过");
            handler.removeMessages(MSG_GO_MAIN);
            handler.sendEmptyMessage(MSG_GO_MAIN);
        });

    }

    @Override
    protected void beginAction() {
        super.beginAction();
        if(!taskRootOrNotLaunch){//不是第一次启动APP
            jumpView.setVisibility(View.VISIBLE);
            // Starts the image branch through the handler; showSplashImage falls back to
            // MSG_GO_MAIN when there is no valid image to show.
            handler.sendEmptyMessage(MSG_NEXT_IMAGE);//显示下一张图片
            StatusBarUtils.setStatusBarColor(this,  SkinManager.getInstance().getInteger(R.color.b_splash_bg_color));
         }else {
            // The welcome layout is inflated from the stub only on this branch, so the image
            // branch never builds it.
            View inflate = welcomeStub.inflate();
            showWelcomePages(inflate);
         }
    }

    protected void handleSplashMessage(Message message) {
        switch (message.what) {
            // MSG_STOP_CYCLE is only queued here, so the countdown animation is cancelled after
            // goToMain has run, not before it.
            case MSG_GO_MAIN:
                handler.sendEmptyMessage(MSG_STOP_CYCLE);
                goToMain(false);
                break;
            case MSG_NEXT_IMAGE:
                showSplashImage();
                break;
            case MSG_CYCLE:
                // arg1 holds the display seconds read from prefs. With the default of 3, the ring
                // runs for 3000 ms and MSG_GO_MAIN is posted with the same 3000 ms delay, so the
                // timeout and the ring end together.
                countDownProgress.setVisibility(View.VISIBLE);
                countDownProgress.setCountdownTime(message.arg1*1000);
                countDownProgress.startCountdown(new CountDownProgress.OnCountdownFinishListener() {
                    @Override
                    public void onCountdownFinished() {

                    }
                });

                // This delayed message is the one the image click removes once it has launched its
                // own target.
                handler.sendEmptyMessageDelayed(MSG_GO_MAIN, message.arg1*1000);
                break;
            case MSG_STOP_CYCLE:
                if(countDownProgress!=null)
                    countDownProgress.cancelAnimations();
                break;
            case 3:
                // Code 3 replaces the splash with the login screen and closes this activity.
                startActivity(new Intent(EntryMainActivity.this, LoginActivity.class));
                finish();
                break;
        }
    }

    /**
     * Reads slot 1 of the splashImages prefs. If at least one image is stored and slot 1 is still
     * valid, it decodes that file into topImage, wires the click that opens the stored target, and
     * posts MSG_CYCLE with the stored seconds. Every other outcome, including a thrown Error or
     * Exception, posts MSG_GO_MAIN with zero delay so the splash moves on.
     */
    private void showSplashImage() {
        try {
            int imageCount = SplashImageManager.getInstance().getImageCount(EntryMainActivity.this);
            if (imageCount > 0) {//有广告图
                KGLog.d("splash","1");
                if (SplashImageManager.getInstance().isImageValid(EntryMainActivity.this, 1)) {//有效时间
                    // Every key in this block uses the suffix 1, so only the first stored image is
                    // read, whatever imageCount is.
                    String targetPath = ToolUtils.getPrefValue("splashImages", EntryMainActivity.this, "path" + 1, "");
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    KGLog.d("splash","2");
                    options.inJustDecodeBounds = false;
                    Bitmap bitmap = BitmapFactory.decodeFile(targetPath, options);
                    // Display seconds default to 3 when no value is stored.
                    int count = ToolUtils.getPrefValue("splashImages", EntryMainActivity.this, "seconds" + 1, 3);
                    topImage.setImageBitmap(bitmap);
                    topImage.setVisibility(View.VISIBLE);
                    skipView.setVisibility(View.VISIBLE);
                    skipView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            KGLog.d("splash","3");
                            try {
                                String type = ToolUtils.getPrefValue("splashImages", EntryMainActivity.this, "type" + 1, "-1");
                                String url = ToolUtils.getPrefValue("splashImages", EntryMainActivity.this, "url_data" + 1, "");
                                String pic = ToolUtils.getPrefValue("splashImages", EntryMainActivity.this, "pic" + 1, "");
                                KGLog.d("splash", "点击了" + type + ":" + url);
                                // An incomplete record makes the tap do nothing; the pending
                                // timeout still fires and leaves through the normal path.
                                if ("-1".equals(type) || TextUtils.isEmpty(url) || TextUtils.isEmpty(pic)) return;
                                Uri uri;
                                SplashStatistics.onAdClick();
                                if ("1".equals(type)) {//单曲
                                    // url holds type and id joined by '|'. For example "2|12345"
                                    // gives songtype 2 and songid 12345. Fewer than two parts
                                    // leaves at once through MSG_GO_MAIN.
                                    String[] song_info = url.split("\\|");
                                    if(song_info.length<2){
                                        handler.sendEmptyMessage(MSG_GO_MAIN);
                                        return;
                                    }
                                    String songtype = song_info[0];
                                    String songid = song_info[1];
                                    uri = Uri.parse("wusingapps://app.tunebox.example/main?page=songinfo&songid=" + songid + "&songtype=" + songtype);
                                } else if ("2".equals(type)) {//歌单
                                    uri = Uri.parse("wusingapps://app.tunebox.example/main?page=songlist&songlistid=" + url);
                                } else if ("3".equals(type)) {//音乐人
                                    uri = Uri.parse("wusingapps://app.tunebox.example/main?page=musician&userid=" + url);
                                } else if ("4".equals(type)) {//专题（链接）
                                    // The picture is sized to the screen width in both dimensions
                                    // before its URL is resolved. url is encoded so its own query
                                    // characters stay inside the single url parameter.
                                    pic = ToolUtils.getPhoto(pic, ToolUtils.getWidth(EntryMainActivity.this), ToolUtils.getWidth(EntryMainActivity.this));
                                    pic = ImageLoaderManager.resolveImageUrl(pic,false);
                                    uri = Uri.parse("wusingapps://app.tunebox.example/main?page=topic&" + "title=专题&url=" + Uri.encode(url) + "&imgurl=" + pic);
                                } else if ("5".equals(type)) {//直播间
                                     // A non-numeric value throws NumberFormatException, which is
                                     // caught below, so the tap is ignored and the timeout
                                     // proceeds. One fixed room id selects a different page from
                                     // all other ids.
                                     int roomId = Integer.parseInt(url);
                                     if(roomId==1000000){
                                         uri = Uri.parse("wusingapps://app.tunebox.example/main?page=activeliveroom&activeroomid=" + roomId);
                                     }else{
                                         uri = Uri.parse("wusingapps://app.tunebox.example/main?page=liveroom&roomid=" + roomId);
                                     }

                                } else if ("6".equals(type)) {//频道
                                    uri = Uri.parse("wusingapps://app.tunebox.example/main?page=channel&channelid=" + url);
                                } else if ("7".equals(type)) {//MV
                                    // Needs three '|' parts: type, id and a source flag. A flag of
                                    // "1" picks the mvs page and anything else picks the mv page;
                                    // fewer parts leaves through MSG_GO_MAIN.
                                    String[] mv_info = url.split("\\|");
                                    if(mv_info.length<3){
                                        handler.sendEmptyMessage(MSG_GO_MAIN);
                                        return;
                                    }
                                    String songtype = mv_info[0];//mvtype
                                    String songid = mv_info[1];//mvid
                                    String actionFrom = mv_info[2];
                                    if("1".equals(actionFrom))
                                        uri = Uri.parse("wusingapps://app.tunebox.example/main?page=mvs&" + "mvid=" + songid);
                                    else
                                        uri = Uri.parse("wusingapps://app.tunebox.example/main?page=mv&" + "mvid=" + songid);
                                } else if("8".equals(type)) {
                                    uri = Uri.parse("wusingapps://app.tunebox.example/main?page=subject&id=" + url);
                                } else if("9".equals(type)) {//专辑
                                    // Layout is pageType|albumId|isBuy; only the last two go into
                                    // the link, and fewer than three parts leaves through
                                    // MSG_GO_MAIN.
                                    String[] data = url.split("\\|");
                                    if(data.length<3) {
                                        handler.sendEmptyMessage(MSG_GO_MAIN);
                                        return;
                                    }
                                    String isBuy = data[2];
                                    String albumId = data[1];
                                    String pageType = data[0];
                                    uri = Uri.parse("wusingapps://app.tunebox.example/main?page=albumDetail&ID=" + albumId + "&isBuy=" + isBuy);
                                } else if("10".equals(type)) {//帖子详情
                                    // Here url is a full web address, and only its postId query
                                    // parameter is carried over; if it is missing the tap does
                                    // nothing.
                                    Uri parse = Uri.parse(url);
                                    if(parse==null) return;
                                    String postId = parse.getQueryParameter("postId");
                                    if(TextUtils.isEmpty(postId)) return;
                                    uri = Uri.parse("wusingapps://app.tunebox.example/main?page=postDetail&id=" + postId+"&from=14");
                                } else if("11".equals(type)) {//圈子页
                                    // Same pattern as type 10, carrying over the blockId parameter
                                    // instead.
                                    Uri parse = Uri.parse(url);
                                    if(parse==null) return;
                                    String blockId = parse.getQueryParameter("blockId");
                                    if(TextUtils.isEmpty(blockId)) return;
                                    uri = Uri.parse("wusingapps://app.tunebox.example/main?page=circle&id=" + blockId+"&from=18");
                                } else {
                                    // Unrecognised types still open the main screen, with a fixed
                                    // fallback page value.
                                    uri = Uri.parse("wusingapps://app.tunebox.example/main?page=unknow");
                                }
                                // startMainActivity already finishes this activity, but handler
                                // messages are still delivered afterwards. The queued timeout is
                                // removed so that goToMain does not also run.
                                startMainActivity(uri);
                                handler.removeMessages(MSG_GO_MAIN);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    // The countdown is started through the handler rather than directly, carrying
                    // the seconds in arg1.
                    Message message = handler.obtainMessage();
                    message.what = MSG_CYCLE;
                    message.arg1 = count;
                    handler.sendMessage(message);
                } else {
                    KGLog.d("splash","4");
                    handler.sendEmptyMessageDelayed(EntryMainActivity.MSG_GO_MAIN, 0);
                }
            } else {
                KGLog.d("splash","5");
                handler.sendEmptyMessageDelayed(EntryMainActivity.MSG_GO_MAIN, 0);
            }
        } catch (Error e){
            KGLog.d("splash","6");
            handler.sendEmptyMessageDelayed(EntryMainActivity.MSG_GO_MAIN, 0);
            e.printStackTrace();
        }catch (Exception e) {
            KGLog.d("splash","7");
            handler.sendEmptyMessageDelayed(EntryMainActivity.MSG_GO_MAIN, 0);
            e.printStackTrace();
        } finally {
            KGLog.d("splash","8");
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        KGLog.d(TAG, "onNewIntent:");

    }

    /**
     * Stops the countdown ring, starts MainActivity with the deep-link Uri as its intent data, and
     * closes the splash.
     */
    private void startMainActivity(Uri uri) {
        handler.sendEmptyMessage(MSG_STOP_CYCLE);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setData(uri);
        KGLog.d("start_app", "启动main uri:" + uri);
        startActivity(intent);
        finish();//关闭开屏页对应的activity
    }



    /**
     * Builds four static pages in a ViewPager with a dot indicator. The adapter returns each page
     * View itself as its key, which is why isViewFromObject compares by identity and destroyItem
     * removes the same instance it added.
     */
    private void showWelcomePages(View inflate) {
        ViewPager welcomePager = inflate.findViewById(R.id.welcomePager);
        ArrayList<View> pages = new ArrayList<>();
        pages.add(View.inflate(this,R.layout.welcome_item_1,null));
        pages.add(View.inflate(this,R.layout.welcome_item_2,null));
        pages.add(View.inflate(this,R.layout.welcome_item_3,null));
        View inflate1 = View.inflate(this, R.layout.welcome_item_4, null);
        pages.add(inflate1);
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view ==object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pages.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }
        };
        PointWidget pointWidget = inflate.findViewById(R.id.pointWidget);
        pointWidget.setItemPadding(10,10,0,0);
        pointWidget.setPointCount(pages.size());
        pointWidget.setImageResource(R.drawable.welcome_point_selector);
        welcomePager.setAdapter(pagerAdapter);
        // An offscreen limit equal to the page count keeps all four pages attached, so they are
        // not torn down while paging.
        welcomePager.setOffscreenPageLimit(pages.size());
        // The skip button on the last page and the skip button on the overlay both leave through
        // markWelcomeSeen.
        inflate1.findViewById(R.id.skip).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                markWelcomeSeen(true);
            }
        });
        inflate.findViewById(R.id.skip).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                markWelcomeSeen(false);
            }
        });

        welcomePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the indicator dot on the selected page.
                pointWidget.setPoint(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Writes false under the welcome preference key, then leaves for the main screen.
     */
    private void markWelcomeSeen(boolean b) {
        PrefsHelper.putBoolean(this,"welcomeKey6999",false);
        goToMain(false);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected void readIntentData(Intent intent) {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean loginOneKey() {
        return false;
    }

    @Override
    protected boolean hasDeniedPermissions() {
        return false;
    }

    /**
     * Consumes every key, including Back, so Back does not close the splash.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    public void onLogicCallback(LogicResult msg, int logicTag) {

    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }
}
