/*
 * A plain holder of seventeen unread counters, filled in one pass by parse and read afterwards
 * through getters. optInt turns any missing key into 0, so a partial response still gives a
 * complete object with zeros where values were absent.
 */
package com.dalvotix.client.polling;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The unread counts of the "message/tips" poll (NoticeApi.requestTips), parsed from the response's
 * "data" object by NotifyStatusLoader and read by the "mine" tab for its badges.
 */
public class PollData implements Serializable {

    /**
     * Each field name matches the JSON key parse reads for it, so adding a counter takes a field,
     * a line in parse and a getter.
     */
    private int message;
    private int siteMsg;
    private int sysMsg;
    private int notice;
    private int noReadWebMsg;
    private int ats;
    private int reply;
    private int block;
    private int blockManager;
    private int leaveWord;
    private int unreadFollow;
    private int unreadComment;
    private int topicInfo;
    private int musicianBeanDraw;
    private int activityJoin;
    private int activityRelease;
    private int activityFunding;

    /**
     * data must not be null. Example: {"message":2,"ats":"3"} gives message 2 and ats 3, because
     * org.json's optInt converts numeric strings, and gives 0 for every other count.
     */
    public static PollData parse(JSONObject data) {
        PollData d = new PollData();
        d.message = data.optInt("message");
        d.siteMsg = data.optInt("siteMsg");
        d.sysMsg = data.optInt("sysMsg");
        d.notice = data.optInt("notice");
        d.noReadWebMsg = data.optInt("noReadWebMsg");
        d.ats = data.optInt("ats");
        d.reply = data.optInt("reply");
        d.block = data.optInt("block");
        d.blockManager = data.optInt("blockManager");
        d.leaveWord = data.optInt("leaveWord");
        d.unreadFollow = data.optInt("unreadFollow");
        d.unreadComment = data.optInt("unreadComment");
        d.topicInfo = data.optInt("topicInfo");
        d.musicianBeanDraw = data.optInt("musicianBeanDraw");
        d.activityJoin = data.optInt("activityJoin");
        d.activityRelease = data.optInt("activityRelease");
        d.activityFunding = data.optInt("activityFunding");
        return d;
    }

    public int getMessage() { return message; }
    public int getSiteMsg() { return siteMsg; }
    public int getSysMsg() { return sysMsg; }
    public int getNotice() { return notice; }
    public int getNoReadWebMsg() { return noReadWebMsg; }
    public int getAts() { return ats; }
    public int getReply() { return reply; }
    public int getBlock() { return block; }
    public int getBlockManager() { return blockManager; }
    public int getUnreadFollow() { return unreadFollow; }
    public int getUnreadComment() { return unreadComment; }
    /**
     * Here and below, the getter names differ from the field names: topicInfo is read through
     * getTopicCount, leaveWord through getLeaveWordCount, and the activity fields through getters
     * ending in Count.
     */
    public int getTopicCount() { return topicInfo; }
    public int getMusicianBeanDraw() { return musicianBeanDraw; }

    public int getLeaveWordCount() { return leaveWord; }
    public int getActivityJoinCount() { return activityJoin; }
    public int getActivityReleaseCount() { return activityRelease; }
    public int getActivityFundingCount() { return activityFunding; }

    @Override
    public String toString() {
        // Builds one line of text such as PollData{message=2, siteMsg=0, ...} for logs, with the
        // fields in the order they are declared.
        return "PollData{message=" + message + ", siteMsg=" + siteMsg + ", sysMsg=" + sysMsg
                + ", notice=" + notice + ", noReadWebMsg=" + noReadWebMsg + ", ats=" + ats
                + ", reply=" + reply + ", block=" + block + ", blockManager=" + blockManager
                + ", leaveWord=" + leaveWord + ", unreadFollow=" + unreadFollow
                + ", unreadComment=" + unreadComment + ", topicInfo=" + topicInfo
                + ", musicianBeanDraw=" + musicianBeanDraw + '}';
    }
}
