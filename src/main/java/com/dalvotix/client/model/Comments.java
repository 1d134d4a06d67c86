/*
 * Models one comment with its replies, praise state, author, root item and a send state taken from
 * the four constants. getContent filters the text on each read and converts wide characters
 * through ToDBC. The id accessors at the end report either the comment's own fields or its
 * author's id, and the reply id accessor always reports null.
 */
package com.dalvotix.client.model;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.myhome.message.entity.Deleteable;
import com.dalvotix.client.myhome.message.entity.Expand;
import com.dalvotix.client.myhome.message.entity.Sendable;
import com.dalvotix.client.util.ToolUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class Comments extends Expand implements Deleteable,Sendable,Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Send states held in state; a new comment starts at send_ser.
	 */
	public static final int send_ser = 0;
	public static final int send_ing = 1;
	public static final int send_success = 2;
	public static final int send_excetion = 3;
	private int state = send_ser;
	private String id;
	private String content = "";
	private ArrayList<Replys> replys;
	private int repliesCount;
	/**
	 * -1 marks the count as never set, as distinct from zero new replies.
	 */
	private int newRepliesCount = -1;
	private String createTime;
	private User user;
	private boolean isPraise;
	private int praiseCount;
	private String userId;
	private boolean isShowAll = false;
	private String rootId;
	private String rootKind;
	private Sendable sendable;
	private int rootOwnerUserId;
	
	public String getRootId() {
		return rootId;
	}
	/**
	 * Only this overload sets the owner id; the one-argument form leaves it unchanged.
	 */
	public void setRootId(String rootId,int rootOwnerUserId) {
		this.rootId = rootId;
		this.rootOwnerUserId = rootOwnerUserId;
	}
	public void setRootId(String rootId) {
		this.rootId = rootId;
	}
	public int getRootOwnerUserId() {
		return rootOwnerUserId;
	}
	public String getRootKind() {
		return rootKind;
	}
	public void setRootKind(String rootKind) {
		this.rootKind = rootKind;
	}
	public Sendable getSendable() {
		return sendable;
	}
	public void setSendable(Sendable sendable) {
		this.sendable = sendable;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	
	private String mIpRegion;
	public void setIpRegion(String ipRegion) {
		mIpRegion = ipRegion;
	}
	public String getIpRegion() {
		return mIpRegion;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
    public boolean isShowAll()
    {
        return isShowAll;
    }
    
    public void setShowAll(boolean isShowAll)
    {
        this.isShowAll = isShowAll;
    }
    /**
     * The filtered result is written back into the field, so each call filters text that was
     * already filtered. A null content stays null.
     */
    public String getContent() {
		if(content!=null){
			content = ToolUtils.splitAndFilterString(content);
			content = ToDBC(content);
		}
		return content;
	}
    /**
     * 12288 becomes 32, and characters strictly between 65280 and 65375 drop by 65248, so 65313
     * becomes 65. A null input throws, which getContent avoids by checking first.
     */
    public static String ToDBC(String input) { 
		char[] c = input.toCharArray(); 
		for (int i = 0; i < c.length; i++) { 
			if (c[i] == 12288) { 
				c[i] = (char) 32; 
				continue;
			} 
			if (c[i]> 65280&& c[i]< 65375) {
				c[i] = (char) (c[i] - 65248); 
			}
		} 
		return new String(c); 
	}
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * Creates and stores an empty list on first access, so callers can add replies to the returned
	 * list.
	 */
	public ArrayList<Replys> getReplys() {
		if(replys==null){
			replys = new ArrayList<Replys>();
			KGLog.d("lcxx", "Replys=null");
		}
		return replys;
	}
	public String getReplyId() {
		return null;
	}
	/**
	 * Requires a non-null user.
	 */
	public String getReplyUserId() {
		return String.valueOf(getUser().getId());
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserId() {
		return userId;
	}
	
	
	public int getPraiseCount() {
		return praiseCount;
	}
	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}
	public boolean isPraise() {
		return isPraise;
	}
	public void setIsPraise(boolean praise) {
		isPraise = praise;
	}
	public void setReplys(ArrayList<Replys> replys) {
		this.replys = replys;
	}
	public int getRepliesCount() {
		return repliesCount;
	}
	public void setRepliesCount(int repliesCount) {
		this.repliesCount = repliesCount;
	}
	public int getNewRepliesCount() {
		return newRepliesCount;
	}
	public void setNewRepliesCount(int newRepliesCount) {
		this.newRepliesCount = newRepliesCount;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	public String getCommentId() {
		return id;
	}
	/**
	 * Returns "" when either the userId field or the user is null, and otherwise the user's id
	 * rather than the userId field; userId "7" with a user id of 9 gives "9".
	 */
	public String getCommentUserId() {
		return userId!=null?(getUser()!=null?String.valueOf(getUser().getId()):""):"";
	}
	@Override
	public String toString() {
		return "Comments{" +
				"state=" + state +
				", rootId='" + rootId + '\'' +
				", rootKind='" + rootKind + '\'' +
				", sendable=" + sendable +
				", id='" + id + '\'' +
				", content='" + content + '\'' +
				", replys=" + replys +
				", repliesCount=" + repliesCount +
				", createTime='" + createTime + '\'' +
				", user=" + user +
				", isPraise=" + isPraise +
				", praiseCount=" + praiseCount +
				", userId='" + userId + '\'' +
				'}';
	}
}
