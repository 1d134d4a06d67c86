/*
 * Mutable holder for one message's sender, reply and comment details, built with creatUser, copied
 * with clone and cleared with releaseResource.
 */
package master.flame.danmaku.danmaku.model;

public class SendUser {
    public int bigV;
    public String replyId;
    public String commentId;//弹幕评论信息Id
    public String replyUserId; //弹幕回复人id
    public String commentUserId; //评论人 id
    public CharSequence msgContent; //用户发送的消息内容
    public String name;  //弹幕回复人名称
    public String photo;  //弹幕回复人头像
    public boolean isReplys;  //是否为回复消息
    public boolean isGuest;  //回复评论发送者是否为游客
    public String msgCreatTime; //消息生成时间
    public String rootId;
    public String rootKind;
    public int rootOwnerUserId;

    /**
     * Fills only the sender and message fields and forces isGuest to false; replyId, commentId,
     * commentUserId and the root fields keep their defaults of null or 0.
     */
    public static SendUser creatUser(String replyUserId, String name, String photo, int bigV, String msgCreatTime, CharSequence msgContent, boolean isReplys) {
        SendUser sendUser = new SendUser();
        sendUser.replyUserId = replyUserId;
        sendUser.name = name;
        sendUser.photo = photo;
        sendUser.bigV = bigV;
        sendUser.msgCreatTime = msgCreatTime;
        sendUser.msgContent = msgContent;
        sendUser.isReplys = isReplys;
        sendUser.isGuest = false;
        return sendUser;
    }

    @Override
    public SendUser clone() {
        SendUser u = new SendUser();
        u.replyUserId = replyUserId;
        u.replyId = replyId;
        u.name = name;
        u.photo = photo;
        u.bigV = bigV;
        u.msgCreatTime = msgCreatTime;
        u.msgContent = msgContent;
        u.isReplys = isReplys;
        u.isGuest = isGuest;
        u.rootId = rootId;
        u.rootKind = rootKind;
        u.rootOwnerUserId = rootOwnerUserId;
        u.commentId = commentId;
        u.commentUserId = commentUserId;
        return u;
    }

    public void releaseResource() {
        replyUserId = null;
        name = null;
        photo = null;
        msgCreatTime = null;
        msgContent = null;
        isReplys = false;
        isGuest = false;
        rootId = null;
        rootKind = null;
        commentId = null;
    }

    @Override
    public String toString() {
        // The id printed is replyUserId; the comment and root fields are left out.
        return String.format("msgContent=%s, name=%s, id=%s, photo=%s, msgCreatTime=%s, isReplys=%s, isGuest=%s,"
                , msgContent, name, replyUserId, photo, msgCreatTime, isReplys, isGuest);
    }
}
