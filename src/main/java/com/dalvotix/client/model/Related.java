/*
 * Represents a related comment entry that ties a commenting user to the item it belongs to, with
 * replies, state flags and a source. The Deleteable and Sendable methods map onto the belong
 * fields: the root is belongId, its kind is belongCategory and its owner is mBelongUser.
 * getReplyUserId, getReplyUserName and getReplyUser share one scan of the replies for the latest
 * one aimed at the current UserApi user, and fall back to mUser. toComments copies the entry into
 * a new Comments object.
 */
package com.dalvotix.client.model;

import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.message.entity.Deleteable;
import com.dalvotix.client.myhome.message.entity.Sendable;
import com.dalvotix.client.util.ToolUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class Related implements Serializable,Deleteable,Sendable {
	
		private String id;
		private String content="";
		private String createtime;
		private User mUser;
		private User mBelongUser;
		private String belongId;
		private String belongName="";
		private String belongFile;
		private String belongCategory;
		private String type;
		private int category;
		private ArrayList<Replys> replys;
		private Replys replys2;
		private int state = 0;
		private String commentId;
		private User SourceUser;
		private String Source;
			
		private int NewState;


	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getNewState() {
		return NewState;
	}
	public void setNewState(int newState) {
		NewState = newState;
	}
	public Replys getNewReplys() {
		return replys2;
	}
	public void setNewReplys(Replys n) {
		replys2 = n;
	}
	public User getSourceUser() {
		return SourceUser;
	}
	public void setSourceUser(User sourceUser) {
		SourceUser = sourceUser;
	}
	public String getSource() {
		return Source;
	}
	public void setSource(String source) {
		Source = source;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public ArrayList<Replys> getReplys() {
		return replys;
	}
	public void setReplys(ArrayList<Replys> replys) {
		this.replys = replys;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String getRootId() {
		return belongId;
	}

	@Override
	public String getRootKind() {
		return belongCategory;
	}

	@Override
	public String getCommentId() {
		return commentId;
	}

	/**
	 * The belong user's id as text, or "" when there is none.
	 */
	@Override
	public String getCommentUserId() {
		return getBelongUser()!=null?getBelongUser().getId()+"":"";
	}

	/**
	 * Walks the replies from last to first and returns the author of the newest reply whose reply
	 * user is the current user and whose author is someone else, such as a reply from user 5 to
	 * current user 9. Without such a reply it falls back to mUser's id. getReplyUserName and
	 * getReplyUser repeat this rule and must change with it.
	 */
	@Override
	public String getReplyUserId() {
		if(getReplys()!=null && getReplys().size()>0){
			ArrayList<Replys> mReplys = getReplys();
			for (int i = mReplys.size()-1; i>=0; i--) {
				if(mReplys.get(i).getReplyUser().getId()==UserApi.getUserId() && mReplys.get(i).getUser().getId()!=UserApi.getUserId()){
					return mReplys.get(i).getUser().getId()+"";
				}
			}
		}
		return getUser().getId()+"";
	}

	@Override
	public String getReplyId() {
		return "";
	}

	/**
	 * -1 when no belong user is set.
	 */
	@Override
	public int getRootOwnerUserId() {
		return getBelongUser()!=null?getBelongUser().getId():-1;
	}

	public String getReplyUserName() {
		if(getReplys()!=null && getReplys().size()>0){
			ArrayList<Replys> mReplys = getReplys();
			for (int i = mReplys.size()-1; i>=0; i--) {
				if(mReplys.get(i).getReplyUser().getId()==UserApi.getUserId() && mReplys.get(i).getUser().getId()!=UserApi.getUserId()){
					return mReplys.get(i).getUser().getName()+"";
				}
			}
		}
		return getUser().getName()+"";
	}


	public User getReplyUser(){
		if(getReplys()!=null && getReplys().size()>0){
			ArrayList<Replys> mReplys = getReplys();
			for (int i = mReplys.size()-1; i>=0; i--) {
				if(mReplys.get(i).getReplyUser().getId()==UserApi.getUserId() && mReplys.get(i).getUser().getId()!=UserApi.getUserId()){
					return mReplys.get(i).getUser();
				}
			}
		}
		return getUser();
	}


	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}
	/**
	 * The ToolUtils.stringFile result is stored back into content, so every call applies it again
	 * to the already processed text.
	 */
	public String getContent() {
		if(content!=null){
			content = ToolUtils.stringFile(content);
		}
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public User getUser() {
		return mUser;
	}
	public void setUser(User user) {
		mUser = user;
	}
	public User getBelongUser() {
		return mBelongUser;
	}
	public void setBelongUser(User belongUser) {
		mBelongUser = belongUser;
	}
	public String getBelongId() {
		return belongId;
	}
	public void setBelongId(String belongId) {
		this.belongId = belongId;
	}
	public String getBelongName() {
		return belongName;
	}
	public void setBelongName(String belongName) {
		this.belongName = belongName;
	}
	public String getBelongFile() {
		return belongFile;
	}
	/**
	 * Removes every "|" character, so "a|b|c" becomes "abc"; null or empty input is stored as
	 * given.
	 */
	public void setBelongFile(String belongFile) {
		this.belongFile = belongFile;
		if(belongFile!=null&&belongFile.length()>0){
		this.belongFile =this.belongFile.replace("|", "");
		}
	}
	public String getBelongCategory() {
		return belongCategory;
	}
	public void setBelongCategory(String belongCategory) {
		this.belongCategory = belongCategory;
	}

	/**
	 * The root owner here comes from mUser, whereas getRootOwnerUserId uses mBelongUser. Praise
	 * state is reset to false and 0, the user id is set to "", and content is read from the field,
	 * not through getContent.
	 */
	public Comments toComments(){
		Comments comments= new Comments();
		comments.setRootId(belongId,mUser!=null?mUser.getId():-1);
		comments.setRootKind(belongCategory);
		comments.setId(commentId);
		comments.setContent(content);
		comments.setReplys(replys);
		comments.setCreateTime(createtime);
		comments.setUser(mUser);
		comments.setIsPraise(false);
		comments.setPraiseCount(0);
		comments.setUserId("");
		return comments;
	}
}
