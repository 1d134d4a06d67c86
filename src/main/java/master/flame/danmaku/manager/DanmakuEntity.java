package master.flame.danmaku.manager;

/**
 * Plain data holder for one live-room danmaku; fields are public with no checks.
 */
public class DanmakuEntity {
    public CharSequence content;  //弹幕内容
    public long time;              //弹幕展示时间
    public float textSize;          //文字大小
    public int textColor;          //文字颜色
    public int textShadowColor;    //文字阴影颜色
    public String senderid;        //发送人Id
    public String sendername;      //发送人姓名
    public int senderrichlevel;    //发送人用户等级
    public String chatmsg;         //消息文字
    public int issecrect;         //是否是密语
    public String receiverid;     //密语接收人id
    public String receivername;
    public int richlevel;         //接收人用户等级
}
