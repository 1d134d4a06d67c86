/*
 * Tracks, per page, which guide overlays still need showing, and plays the overlay animation. Each
 * page name maps to a file-backed store holding a LinkedHashMap from lead id to a flag, where true
 * means the lead is still pending. initDefaults seeds missing ids as true. getNeedShowId and
 * getNeedShowNext pick the first pending id in insertion order, and endShow flips an id to false
 * and saves it. showLead animates an overlay view and hides it after four seconds; the shared
 * isShowing flag makes a second showLead call do nothing while one is running.
 */
package com.dalvotix.client.leaders;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.player.PlaylistDao;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.util.JavaObjectFileUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 管理各页面引导提示的显示状态
 */
public class LeaderManager {
    public static final String NAME_CLASSIFY = "NAME_CLASSIFY";
    public static final int LEAD_CLASSIFY_CUSTOM = 1;

    public static final String NAME_MUSICIAN = "NAME_MUSICIAN";
    public static final int LEAD_MUSICIAN_EDIT = 1;
    public static final int LEAD_MUSICIAN_SCROLL = 2;
    public static final int LEAD_MUSICIAN_PLAY = 3;
    public static final int LEAD_MUSICIAN_LESSON = 4;

    public static final String NAME_INTERACTION = "NAME_INTERACTION";
    public static final int LEAD_INTERACTION_TOP = 1;
    public static final int LEAD_INTERACTION_SCROLL = 2;

    public static final String NAME_CIRCLE = "NAME_CIRCLE";
    public static final int LEAD_CIRCLE_EVALUATE = 1;

    public static final String NAME_SEND_POST = "NAME_SEND_POST";
    public static final int LEAD_SEND_POST_SCROLL = 1;

    public static final String NAME_POST_DETAIL_61015 = "NAME_POST_DETAIL_61015";
    public static final int LEAD_POST_DETAIL_SCROLL = 1;

    public static final String NAME_PLAYER_61015 = "NAME_PLAYER_61015";
    public static final int LEAD_PLAYER_NORMAL = 1;
    public static final int LEAD_PLAYER_CHORUS = 2;
    public static final int LEAD_PLAYER_FAV = 3;
    public static final int LEAD_PLAYER_DANMU = 4;

    public static final String NAME_CLOUD_DISK = "NAME_CLOUD_DISK";
    public static final int LEAD_CLOUD_DISK_OBSCRUE_SIZE = 1;
    public static final int LEAD_CLOUD_DISK_UNSHOWOBSCRUE_SIZE = 2;
    public static final int LEAD_CLOUD_DISK_PAGE_ONE = 3;
    public static final int LEAD_CLOUD_DISK_PAGE_SWITCH_TO_TWO = 4;

    public static final String NAME_MUSICIAN_CENTER = "NAME_MUSICIAN_CENTER";
    public static final int LEAD_MUSICIAN_CENTER_ACTION = 1;
    public static final int LEAD_MUSICIAN_CENTER_PAIZHAO = 2;
    public static final int LEAD_MUSICIAN_CENTER_FULI = 3;


    /**
     * Created eagerly when the class loads, so the application context must already be available
     * at that point.
     */
    private static final LeaderManager instance=new LeaderManager();
    /**
     * Captured once at construction and used for every store and for the preference read in
     * hasLeadPref.
     */
    private final Context context= MyApplication.getContext();

    public static LeaderManager getInstance() {
        return instance;
    }

    /**
     * Lookup from page name to its store; the public query methods resolve names only through this
     * map, so a name not registered in the constructor always yields LEAD_EMPTY or false.
     */
    HashMap<String, JavaObjectFileUtil<LinkedHashMap<Integer,Boolean>>> utilByName=new HashMap<>();

    /**
     * One store per page name, each persisting a LinkedHashMap of lead id to pending flag.
     */
    JavaObjectFileUtil<LinkedHashMap<Integer, Boolean>> classifyStore, musicianStore,interactionStore,circleStore,sendPostStore,postDetailStore,playerStore,cloudDiskStore,musicianCenterStore;
    /**
     * Opening each store here and registering it under the same constant name keeps the typed
     * fields and utilByName pointing at the same objects.
     */
    private LeaderManager(){
        classifyStore = new JavaObjectFileUtil<>(context,NAME_CLASSIFY);
        utilByName.put(NAME_CLASSIFY,classifyStore);

        musicianStore = new JavaObjectFileUtil<>(context,NAME_MUSICIAN);
        utilByName.put(NAME_MUSICIAN,musicianStore);


        interactionStore = new JavaObjectFileUtil<>(context,NAME_INTERACTION);
        utilByName.put(NAME_INTERACTION,interactionStore);

        circleStore = new JavaObjectFileUtil<>(context,NAME_CIRCLE);
        utilByName.put(NAME_CIRCLE,circleStore);

        sendPostStore = new JavaObjectFileUtil<>(context,NAME_SEND_POST);
        utilByName.put(NAME_SEND_POST,sendPostStore);

        postDetailStore = new JavaObjectFileUtil<>(context,NAME_POST_DETAIL_61015);
        utilByName.put(NAME_POST_DETAIL_61015,postDetailStore);

        playerStore = new JavaObjectFileUtil<>(context,NAME_PLAYER_61015);
        utilByName.put(NAME_PLAYER_61015,playerStore);

        cloudDiskStore = new JavaObjectFileUtil<>(context,NAME_CLOUD_DISK);
        utilByName.put(NAME_CLOUD_DISK,cloudDiskStore);

        musicianCenterStore = new JavaObjectFileUtil<>(context,NAME_MUSICIAN_CENTER);
        utilByName.put(NAME_MUSICIAN_CENTER,musicianCenterStore);



    }


    /**
     * Seeds every page's defaults; safe to repeat because each init step only adds ids that are
     * absent. The player's danmu lead is not seeded here; initPlayerExtraLeader adds it.
     */
    public void initDefaults(){
        initClassifyLeaders();
        initMusicianLeaders();
        initInteractionLeaders();
        initCircleLeaders();
        initSendPostLeaders();
        initPostDetailLeaders();
        initPlayerLeaders();
        initCloudDiskLeaders();
        initMusicianCenterLeaders();
    }

    /**
     * Each init method follows the same pattern: load the saved map, create it if nothing was
     * stored, add true only for ids with no entry, then save. An id already set to false stays
     * false, so a lead the user has finished never comes back.
     */
    private void initMusicianCenterLeaders(){
        LinkedHashMap<Integer,Boolean> musicianCenterMap = musicianCenterStore.getObject();
        if (musicianCenterMap == null) {
            musicianCenterMap = new LinkedHashMap<>();
        }
        if(musicianCenterMap.get(LEAD_MUSICIAN_CENTER_ACTION) == null)
            musicianCenterMap.put(LEAD_MUSICIAN_CENTER_ACTION, true);
        if(musicianCenterMap.get(LEAD_MUSICIAN_CENTER_PAIZHAO) == null)
            musicianCenterMap.put(LEAD_MUSICIAN_CENTER_PAIZHAO, true);
        if(musicianCenterMap.get(LEAD_MUSICIAN_CENTER_FULI) == null)
            musicianCenterMap.put(LEAD_MUSICIAN_CENTER_FULI, true);
        // Writing back even when nothing changed keeps the store holding a map, so later reads get
        // a map rather than null.
        musicianCenterStore.saveObject(musicianCenterMap);
    }

    private void initCloudDiskLeaders(){
        LinkedHashMap<Integer,Boolean> cloudDiskMap = cloudDiskStore.getObject();
        if (cloudDiskMap == null) {
            cloudDiskMap = new LinkedHashMap<>();
        }
        if(cloudDiskMap.get(LEAD_CLOUD_DISK_OBSCRUE_SIZE) == null)
            cloudDiskMap.put(LEAD_CLOUD_DISK_OBSCRUE_SIZE, true);
        if(cloudDiskMap.get(LEAD_CLOUD_DISK_UNSHOWOBSCRUE_SIZE) == null)
            cloudDiskMap.put(LEAD_CLOUD_DISK_UNSHOWOBSCRUE_SIZE, true);
        if(cloudDiskMap.get(LEAD_CLOUD_DISK_PAGE_ONE) == null)
            cloudDiskMap.put(LEAD_CLOUD_DISK_PAGE_ONE, true);
        if(cloudDiskMap.get(LEAD_CLOUD_DISK_PAGE_SWITCH_TO_TWO) == null)
            cloudDiskMap.put(LEAD_CLOUD_DISK_PAGE_SWITCH_TO_TWO, true);
        cloudDiskStore.saveObject(cloudDiskMap);
    }

    /**
     * Inserts NORMAL, CHORUS and FAV in that order on a fresh map; that insertion order becomes
     * the order in which getNeedShowId offers them.
     */
    private void initPlayerLeaders(){
        LinkedHashMap<Integer,Boolean> playerMap = playerStore.getObject();
        if (playerMap == null) {
            playerMap = new LinkedHashMap<>();
        }
        if(playerMap.get(LEAD_PLAYER_NORMAL) == null)
            playerMap.put(LEAD_PLAYER_NORMAL, true);
        if(playerMap.get(LEAD_PLAYER_CHORUS) == null)
            playerMap.put(LEAD_PLAYER_CHORUS, true);
        if(playerMap.get(LEAD_PLAYER_FAV) == null)
            playerMap.put(LEAD_PLAYER_FAV, true);
        playerStore.saveObject(playerMap);
    }

    /**
     * 补充歌词页的弹幕引导
     */
    public void initPlayerExtraLeader(){
        // When DANMU is missing it is appended after the existing entries, so it is offered only
        // after the earlier player leads are done.
        LinkedHashMap<Integer,Boolean> playerMap = playerStore.getObject();
        if (playerMap == null) {
            playerMap = new LinkedHashMap<>();
        }
        if(playerMap.get(LEAD_PLAYER_DANMU) == null)
            playerMap.put(LEAD_PLAYER_DANMU, true);
        playerStore.saveObject(playerMap);
    }

    private void initPostDetailLeaders(){
        LinkedHashMap<Integer,Boolean> postDetailMap = postDetailStore.getObject();
        if (postDetailMap == null) {
            postDetailMap = new LinkedHashMap<>();
        }
        if(postDetailMap.get(LEAD_POST_DETAIL_SCROLL) == null)
            postDetailMap.put(LEAD_POST_DETAIL_SCROLL, true);
        postDetailStore.saveObject(postDetailMap);
    }

    private void initSendPostLeaders(){
        LinkedHashMap<Integer,Boolean> sendPostMap = sendPostStore.getObject();
        if (sendPostMap == null) {
            sendPostMap = new LinkedHashMap<>();
        }
        if(sendPostMap.get(LEAD_SEND_POST_SCROLL) == null)
            sendPostMap.put(LEAD_SEND_POST_SCROLL, true);
        sendPostStore.saveObject(sendPostMap);
    }

    private void initCircleLeaders(){
        LinkedHashMap<Integer,Boolean> circleMap = circleStore.getObject();
        if (circleMap == null) {
            circleMap = new LinkedHashMap<>();
        }
        if(circleMap.get(LEAD_CIRCLE_EVALUATE) == null)
            circleMap.put(LEAD_CIRCLE_EVALUATE, true);
        circleStore.saveObject(circleMap);
    }

    private void initClassifyLeaders(){
        LinkedHashMap<Integer,Boolean> classifyMap = classifyStore.getObject();
        if (classifyMap == null) {
            classifyMap = new LinkedHashMap<>();
        }
        if(classifyMap.get(LEAD_CLASSIFY_CUSTOM) == null)
            classifyMap.put(LEAD_CLASSIFY_CUSTOM, true);
        classifyStore.saveObject(classifyMap);
    }
    private void initInteractionLeaders(){
        LinkedHashMap<Integer,Boolean> interactionMap = interactionStore.getObject();
        if (interactionMap == null) {
            interactionMap = new LinkedHashMap<>();
        }
        if(interactionMap.get(LEAD_INTERACTION_TOP) == null)
            interactionMap.put(LEAD_INTERACTION_TOP, true);
        if(interactionMap.get(LEAD_INTERACTION_SCROLL) == null)
            interactionMap.put(LEAD_INTERACTION_SCROLL, true);
        interactionStore.saveObject(interactionMap);
    }
    private void initMusicianLeaders(){
        LinkedHashMap<Integer,Boolean> musicianMap = musicianStore.getObject();
        if (musicianMap == null) {
            musicianMap = new LinkedHashMap<>();
        }
        if(musicianMap.get(LEAD_MUSICIAN_EDIT) == null)
            musicianMap.put(LEAD_MUSICIAN_EDIT, true);
        if(musicianMap.get(LEAD_MUSICIAN_SCROLL) == null)
            musicianMap.put(LEAD_MUSICIAN_SCROLL, true);
        if(musicianMap.get(LEAD_MUSICIAN_PLAY) == null)
            musicianMap.put(LEAD_MUSICIAN_PLAY, true);
        if(musicianMap.get(LEAD_MUSICIAN_LESSON) == null)
            musicianMap.put(LEAD_MUSICIAN_LESSON, true);
        musicianStore.saveObject(musicianMap);
    }

    /**
     * Same as the two-argument form with the login check turned on.
     */
    public int getNeedShowId(String sharedName){
        return getNeedShowId(sharedName,true);
    }
    /**
     * 获取需要显示引导的 key id
     * @param sharedName
     * @return -1 代表没有
     */
    public int getNeedShowId(String sharedName,boolean needLogin){
        KGLog.d("LeaderManager","getNeedShowBayName:"+sharedName);
        // When login is required and the user is not logged in, no lead is offered, whatever the
        // store holds.
        if(needLogin&&!MyApplication.getInstance().isLogin){
            return LeaderManager.LEAD_EMPTY;
        }
        try{
            if(utilByName.get(sharedName)!=null){
                LinkedHashMap<Integer,Boolean> leaderMap = utilByName.get(sharedName).getObject();
                Boolean value;
                // Iterates in LinkedHashMap insertion order, not by numeric id. For example,
                // {1:false, 2:true, 3:true} returns 2; if every flag is false the loop ends and
                // LEAD_EMPTY is returned.
                if(leaderMap!=null)
                    for(Integer key : leaderMap.keySet()){
                        value = leaderMap.get(key);
                        if(value!=null&&value){
                            KGLog.d("LeaderManager","return:"+key);
                            return key;
                        }
                    }
            }
        }catch (Exception e){
            // Any failure while reading or walking the map is logged and treated as no pending
            // lead.
            KGLog.printException(e);
        }
        KGLog.d("LeaderManager","return LEAD_EMPTY");
        return LEAD_EMPTY;
    }

    /**
     * Same as the three-argument form with the login check turned on.
     */
    public int getNeedShowNext(String sharedName,int now){
        return getNeedShowNext(sharedName,now,true);
    }

    /**
     * Like getNeedShowId, but skips every id numerically at or below now, so a caller can chain
     * leads on one page after the current one finishes.
     */
    public int getNeedShowNext(String sharedName,int now,boolean needlogin){
        if(needlogin&&!MyApplication.getInstance().isLogin){
            return LeaderManager.LEAD_EMPTY;
        }
        KGLog.d("LeaderManager","getNeedShowNext:"+sharedName+"   after:"+now);
        try{
            if(utilByName.get(sharedName)!=null){
                LinkedHashMap<Integer,Boolean> leaderMap = utilByName.get(sharedName).getObject();
                Boolean value;
                if(leaderMap!=null)
                    for(Integer key : leaderMap.keySet()){
                        // For example, with {1:true, 2:false, 3:true} and now = 1, id 1 is skipped
                        // by value, 2 is not pending, and 3 is returned. Skipping compares values,
                        // while visiting still follows insertion order.
                        if(key<=now)
                            continue;
                        value = leaderMap.get(key);
                        if(value!=null&&value){
                            KGLog.d("LeaderManager","getNeedShowNext:  return"+key);
                            return key;
                        }
                    }
            }
        }catch (Exception e){
            KGLog.printException(e);
        }
        KGLog.d("LeaderManager","getNeedShowNext:  return-1");
        return LEAD_EMPTY;
    }

    /**
     * Returned by the lookup methods when nothing is pending, the name is unknown, or login blocks
     * the query.
     */
    public static final int LEAD_EMPTY = -1;


    /**
     * Returns whatever PlaylistDao.checkCollected reports for this key with the argument 1, using
     * the application context; none of the lead stores are consulted.
     */
    public boolean hasShownLead(int key){
        if(PlaylistDao.checkCollected(MyApplication.getContext(),key,1)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Returns the stored flag itself, so true means the lead is still pending. Unknown name, no
     * saved map or no entry for the key all give false.
     */
    public boolean hasLead(String sharedName,int key){
        KGLog.d("SingerVisitorFragment","hasLead: "+sharedName+":"+key);
        JavaObjectFileUtil<LinkedHashMap<Integer, Boolean>> util = utilByName.get(sharedName);
        if(util!=null){
            LinkedHashMap<Integer,Boolean> leaderMap = util.getObject();
            if(leaderMap!=null){
                Boolean b = leaderMap.get(key);
                if(b!=null){
                    KGLog.d("LeaderManager","return: value   "+b);
                    return b;
                }
            }
        }
        KGLog.d("SingerVisitorFragment","return: false");
        return false;
    }


    /**
     * Reads the KEY_HAS_LEAD preference, defaulting to false when it was never written.
     */
    public boolean hasLeadPref(){
        return PrefsHelper.getBoolean(context, "KEY_HAS_LEAD",false);
    }

    /**
     * Called once the overlay has been hidden after its display time.
     */
    public interface DismissCallback{
        public void onDismiss();
    }


    /**
     * Plays the overlay with its background fading up to full opacity.
     */
    public void showLead(View view, DismissCallback dismissCallback){
        showLead(view, dismissCallback,1);
    }

    /**
     * The view must contain children with ids layout_tips and layout_bg. The background fades in,
     * then the tips panel grows in width from the left, and the whole view is hidden four seconds
     * after the call.
     */
    public void showLead(View view,DismissCallback dismissCallback,float maxAlpha){
        // A call made while another overlay is still within its four seconds is dropped, and its
        // callback never runs.
        if(isShowing){
            return;
        }
        KGLog.d("LeaderManager","show");
        isShowing =true;
        view.setVisibility(View.VISIBLE);
        final View tipsView =view.findViewById(R.id.layout_tips);
        final View bgView = view.findViewById(R.id.layout_bg);
        // Hiding the tips first keeps them out of the fade phase. Measuring with 0,0 passes
        // UNSPECIFIED specs, so the width obtained is the panel's natural width, not one limited
        // by the current layout.
        tipsView.setVisibility(View.GONE);
        // 获取完整宽度
        tipsView.measure(0,0);
        final int tipsWidth = tipsView.getMeasuredWidth();
        // The same LayoutParams object is mutated on every frame and reassigned so the new width
        // is laid out.
        final ViewGroup.LayoutParams params = tipsView.getLayoutParams();
        // Runs from 0 to 1 over 1200 ms; the view remains on screen for the rest of the four
        // seconds after it ends.
        ValueAnimator valueAnimator= ObjectAnimator.ofFloat(0,1).setDuration(1200);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float now= (float) animation.getAnimatedValue();
                // For the first 30% of the run, background alpha climbs linearly to maxAlpha: with
                // maxAlpha 0.8 and now 0.15, alpha is 0.8 * 0.15 / 0.3 = 0.4.
                if(now<=0.3f){
                    bgView.setAlpha(maxAlpha *now/0.3f);
                }else{
                    bgView.setAlpha(maxAlpha);
                    tipsView.setVisibility(View.VISIBLE);
                    // Width is the fraction of the full width, so the panel appears at about 30%
                    // and grows to full: a natural width of 300 px at now 0.5 gives 150 px.
                    params.width= (int) (tipsWidth*now);
                    tipsView.setLayoutParams(params);
                }
            }
        });
        valueAnimator.start();
        // This timer runs independently of the animator; it clears isShowing, hides the view, then
        // fires the callback if one was given.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                isShowing =false;
                KGLog.d("LeaderManager","gone");
                view.setVisibility(View.GONE);
                if(dismissCallback!=null)
                    dismissCallback.onDismiss();
            }
        },4000);
    }

    /**
     * Marks a lead as done so the lookups move past it. Only an id that already has an entry is
     * set to false; unknown ids are not added.
     */
    public void endShow(String sharedName,int key){
        if(utilByName.get(sharedName)!=null){
            LinkedHashMap<Integer,Boolean> leaderMap = utilByName.get(sharedName).getObject();
            if(leaderMap!=null){
                if(leaderMap.get(key)!=null)
                    leaderMap.put(key,false);
            }
            // The map is saved back even when the load returned null.
            utilByName.get(sharedName).saveObject(leaderMap);
            KGLog.d("LeaderManager",sharedName+"-"+key+"   showEnd");
        }
    }

    /**
     * Set by showLead and cleared only by its four-second timer.
     */
    private boolean isShowing;
    public boolean isShowing(){
        return isShowing;
    }

    /**
     * Created lazily by either of the two methods below and not persisted, so its contents last
     * only as long as this instance.
     */
    private HashMap<String,Boolean> dismissedKeys;

    /**
     * Records the key with the value true; calling it again for the same key just overwrites the
     * entry.
     */
    public void addNeedShow(String key){
        if(dismissedKeys==null)
            dismissedKeys =new HashMap<>();
        dismissedKeys.put(key,true);
    }

    /**
     * Removing a key that was never added does nothing beyond creating the empty map.
     */
    public void removeNeedShow(String key){
        if(dismissedKeys==null)
            dismissedKeys = new HashMap<>();
        if(dismissedKeys.containsKey(key)){
            dismissedKeys.remove(key);
        }
    }
}
