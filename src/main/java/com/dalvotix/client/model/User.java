/*
 * Holds one user profile as the app receives it from the server. Gson fills it through the
 * SerializedName annotations, whose alternate keys let one class read several response shapes, or
 * FromLaJson and Tag.fromJson build parts by hand from org.json objects. Nested types carry
 * musician settlement details, profile decoration and the latest fan group entry. Several getters
 * reshape stored values on the way out: name decoding, memo cleanup, a default background and
 * style trimming. The class also implements the sharing contract, building titles, copy text,
 * image and page links from the musician flags and counts, and shareWebpageType can force which
 * detail page is linked.
 */
package com.dalvotix.client.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zaltatro.common.share3.ShareContent;
import com.dalvotix.client.activity.SerializableMarker;
import com.dalvotix.client.util.ToolUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Each nested type declared here is Serializable as well, so Java serialization of a User does not
 * fail on a DiyInfo, Tag or MusicianSttleInfo it holds. equals and hashCode compare the numeric id
 * alone.
 */
public class User implements ShareContent, SerializableMarker, Serializable, Cloneable{
    private static final long serialVersionUID = 1L;

    /**
     * Gson writes this field as uid but accepts any of the alternate keys when reading, so
     * responses from different endpoints all land in the same id.
     */
    @SerializedName(value = "uid", alternate = {"ID", "user_id", "NewUserID", "m_id"})
    private int id;

    @SerializedName(value = "nickname", alternate = {"NN", "NickName", "name"})
    private String name;

    /**
     * Starts as placeholder text rather than null. Gson assigns fields directly without calling
     * setPhoto, so an empty img in JSON still replaces the placeholder, while setPhoto would
     * ignore it.
     */
    @SerializedName(value = "img", alternate = {"I", "Img", "avatar", "cover_url"})
    private String photo = "no photo";

    private String VT = "";
    private int VIP;
    private int VVIP;
    private int IsLiver;
    private int online;
    @SerializedName(value = "realname", alternate = "Memo")
    private String Memo;
    private int status;
    private int isXt;
    private int isTme;
    private String UserName;
    private String image;
    /**
     * Boxed, so it stays null until the JSON or setTotalRQ supplies a value, unlike the primitive
     * counters, which default to 0. Unboxing it before then throws.
     */
    private Long TotalRQ;
    private int cardNumber;//卡数量
    private boolean isShowHomePage;//是否展示主页数据
    private boolean isWb;//是否微博认证用户
    private DiyInfo diyInfo;
    private int selfSonglistCount, collectSonglistCount; //歌单数量
    private int tags; //标签墙数量
    private Tag tag; //最新进入的粉丝天团
    private boolean isTao;

    public static class Tag implements Serializable {
        private int ID;
        private String NN;
        private String I;
        private int level;

        /**
         * Missing keys fall back to optString's empty string and optInt's 0, so a partial object
         * still yields a Tag. A null obj throws on the first opt call.
         */
        public static Tag fromJson(JSONObject obj) {
            Tag tag = new Tag();
            tag.setI(obj.optString("I"));
            tag.setID(obj.optInt("ID"));
            tag.setLevel(obj.optInt("level"));
            tag.setNN(obj.optString("NN"));
            return tag;
        }

        public int getID() {
            return ID;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public String getNN() {
            return NN;
        }

        public void setNN(String NN) {
            this.NN = NN;
        }

        public String getI() {
            return I;
        }

        public void setI(String I) {
            this.I = I;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }
    }

    /**
     * Object.clone copies fields shallowly, so the copy shares the same DiyInfo, Tag,
     * MusicianSttleInfo and lists with the original. Changing one of those through either object
     * shows in both.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStyle() {
        return style;
    }

    /**
     * Keeps at most the first two comma-separated entries: "pop,rock,jazz" gives "pop,rock", while
     * "pop" is returned unchanged. Because split drops trailing empty parts, "pop,," splits to one
     * element and also comes back unchanged. A null or empty style is returned as it is.
     */
    public String getTwoStyle() {
        if (!TextUtils.isEmpty(style)) {
            String[] cut = style.split(",");
            if (cut.length > 1) {//判断并截取两个
                return cut[0] + "," + cut[1];
            }
        }

        return style;
    }

    public MusicianSttleInfo getMusicianSttleInfo() {
        return musicianSttleInfo;
    }

    public void setMusicianSttleInfo(MusicianSttleInfo musicianSttleInfo) {
        this.musicianSttleInfo = musicianSttleInfo;
    }

    public int getMusicianSettleStatus() {
        return musicianSettleStatus;
    }

    /**
     * A settlement status of 0 or above counts as a musician even when MC is not 1.
     * musicianSettleStatus defaults to 0, so a profile that never had it set to a negative value
     * reports true.
     */
    public boolean isMusician() {
        return getMC() == 1 || getMusicianSettleStatus() >= 0;
    }

    public void setMusicianSettleStatus(int musicianSettleStatus) {
        this.musicianSettleStatus = musicianSettleStatus;
    }

    private String style;

    private MusicianSttleInfo musicianSttleInfo;
    private int musicianSettleStatus;

    private int whiteList;

    public int getWhiteList() {
        return whiteList;
    }

    public void setWhiteList(int whiteList) {
        this.whiteList = whiteList;
    }

    public boolean isShowHomePage() {
        return isShowHomePage;
    }

    public void setIsShowHomePage(boolean isShowHomePage) {
        this.isShowHomePage = isShowHomePage;
    }

    @SerializedName(value = "follow", alternate = {"is_follow", "followed"})
    private int isFollow;//是否关注过

    /**
     * Reads and writes the same isFollow field as getIsFollow and setIsFollow, so either pair sees
     * the other's changes.
     */
    @Deprecated
    public void setFollow(int follow) {
        this.isFollow = follow;
    }

    @Deprecated
    public int getFollow() {
        return isFollow;
    }

    private boolean ISC;

    public boolean isISC() {
        return ISC;
    }

    public void setISC(boolean ISC) {
        this.ISC = ISC;
    }

    public DiyInfo getDiyInfo() {
        return diyInfo;
    }

    public void setDiyInfo(DiyInfo diyInfo) {
        this.diyInfo = diyInfo;
    }

    public int getSelfSonglistCount() {
        return selfSonglistCount;
    }

    public void setSelfSonglistCount(int selfSonglistCount) {
        this.selfSonglistCount = selfSonglistCount;
    }

    public int getCollectSonglistCount() {
        return collectSonglistCount;
    }

    public void setCollectSonglistCount(int collectSonglistCount) {
        this.collectSonglistCount = collectSonglistCount;
    }

    public int getTags() {
        return tags;
    }

    public void setTags(int tags) {
        this.tags = tags;
    }

    public Tag getTag() {
        return tag;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }

    public int getSignDays() {
        return signDays;
    }

    public void setSignDays(int signDays) {
        this.signDays = signDays;
    }

    private int signDays; //签到天数

    public boolean isTao() {
        return isTao;
    }

    public void setTao(boolean tao) {
        isTao = tao;
    }

    public int getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(int cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public Long getTotalRQ() {
        return TotalRQ;
    }

    public void setTotalRQ(Long totalRQ) {
        TotalRQ = totalRQ;
    }

    public int getIsXt() {
        return isXt;
    }

    public void setIsXt(int isXt) {
        this.isXt = isXt;
    }

    public int getIsTme() {
        return isTme;
    }

    public void setIsTme(int isTme) {
        this.isTme = isTme;
    }

    private String mainTag;
    private String sub_tab1;
    private String sub_tab2;
    private String sub_tab3;

    public String getMainTag() {
        return mainTag;
    }

    public void setMainTag(String mainTag) {
        this.mainTag = mainTag;
    }

    public String getSub_tab1() {
        return sub_tab1;
    }

    public void setSub_tab1(String sub_tab1) {
        this.sub_tab1 = sub_tab1;
    }

    public String getSub_tab2() {
        return sub_tab2;
    }

    public void setSub_tab2(String sub_tab2) {
        this.sub_tab2 = sub_tab2;
    }

    public String getSub_tab3() {
        return sub_tab3;
    }

    public void setSub_tab3(String sub_tab3) {
        this.sub_tab3 = sub_tab3;
    }

    //注册时间
    private long registTime;

    public long getRegistTime() {
        return registTime;
    }

    public void setRegistTime(long registTime) {
        this.registTime = registTime;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    /**
     * A null or empty Ubg returns a fixed default image address instead, so callers always get a
     * usable background. setUBG stores whatever it is given, including null, and the fallback is
     * applied only here.
     */
    public String getUBG() {
        if (TextUtils.isEmpty(Ubg)) {

            return "http://static.example/f6241056500c11a301a7dd1ee244e09e.png";
        } else {

            return Ubg;
        }
    }

    public void setUBG(String UserBackground) {
        this.Ubg = UserBackground;
    }

    private int F;

    public int getF() {
        return F;
    }

    public void setF(int f) {
        this.F = f;
    }

    public boolean isWb() {
        return isWb;
    }

    public void setWb(boolean wb) {
        isWb = wb;
    }

    private String province;            //定位省份
    private String city;                //定位城市

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    private int SX;        //  性别

    public int getSX() {
        return SX;
    }

    public void setSX(int SX) {
        this.SX = SX;
    }

    private int MC;    // 音乐人
    public int getMC() {
        return MC;
    }

    /**
     * Applies exactly the same test as isMusician, so the two always agree.
     */
    public boolean getNewMC() {
        return getMC() == 1 || getMusicianSettleStatus() >= 0;
    }
    public void setMC(int MC) {
        this.MC = MC;
    }

    private int VG;                // VIP等级

    private int RC;
    private int SR;
    private int SG;
    /**
     * Defaults to -999 instead of 0, so a value that neither JSON nor setAU ever supplied can be
     * told apart from a real 0.
     */
    private int AU = -999;
    private boolean isDj;                // 是否DJ
    private long SC;
    private long CC;
    private long TYC;
    private long TFC;
    private long TBZ;
    private String Ubg;

    public int getVG() {
        return VG;
    }

    public void setVG(int VG) {
        this.VG = VG;
    }

    public int getRC() {
        return RC;
    }

    public void setRC(int RC) {
        this.RC = RC;
    }

    public int getSR() {
        return SR;
    }

    public void setSR(int SR) {
        this.SR = SR;
    }

    public int getSG() {
        return SG;
    }

    public void setSG(int SG) {
        this.SG = SG;
    }

    public int getAU() {
        return AU;
    }

    public void setAU(int AU) {
        this.AU = AU;
    }

    public boolean isDj() {
        return isDj;
    }

    public void setDj(boolean isDj) {
        this.isDj = isDj;
    }

    public long getSC() {
        return SC;
    }

    public void setSC(long SC) {
        this.SC = SC;
    }

    public long getCC() {
        return CC;
    }

    public void setCC(long CC) {
        this.CC = CC;
    }

    public long getTYC() {
        return TYC;
    }

    public void setTYC(long TYC) {
        this.TYC = TYC;
    }

    public long getTFC() {
        return TFC;
    }

    public void setTFC(long TFC) {
        this.TFC = TFC;
    }

    public long getTBZ() {
        return TBZ;
    }

    public void setTBZ(long TBZ) {
        this.TBZ = TBZ;
    }

    private long dyue;

    public long getDyue() {
        return dyue;
    }

    /**
     * Starts at -100, so a profile whose response carried none of these five keys keeps a value
     * distinct from any 0 the server sends.
     */
    @SerializedName(value = "Bigv", alternate = {"bigV", "BigV", "bigv", "user_bigv"})
    private int Bigv = -100;

    public int getBigv() {
        return Bigv;
    }

    public void setBigv(int bigv) {
        Bigv = bigv;
    }

    public void setDyue(long dyue) {
        this.dyue = dyue;
    }

    @Deprecated
    public String getBackgroundImage() {
        return BackgroundImage;
    }

    @Deprecated
    public void setBackgroundImage(String backgroundImage) {
        BackgroundImage = backgroundImage;
    }

    @Deprecated
    private String BackgroundImage = "";    //个人中心背景

    /**
     * Read from popularity or pop_val. This is a primitive separate from the boxed TotalRQ, and
     * the two are set independently.
     */
    @SerializedName(value = "popularity", alternate = {"pop_val"})
    private long rq = 0;

    private long totalFans = 0;
    private long totalFriend = 0;
    /**
     * Defaults to true, so a profile built without this key reports true from isSf.
     */
    private boolean sf = true;

    public String getVT() {
        return VT;
    }

    public void setVT(String VT) {
        this.VT = VT;
    }

    public int getVIP() {
        return VIP;
    }

    public void setVIP(int vIP) {
        this.VIP = vIP;
    }

    public int getVVIP() {
        return VVIP;
    }

    public void setVVIP(int vVIP) {
        this.VVIP = vVIP;
    }

    public int getIsLiver() {
        return IsLiver;
    }

    public void setIsLiver(int isLiver) {
        this.IsLiver = isLiver;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    /**
     * Every occurrence of the text "null" is removed wherever it appears, not only a whole-value
     * match: "null" gives "", and "nullhello" gives "hello". A null or empty Memo also yields "",
     * so callers never receive null.
     */
    public String getMemo() {
        if (Memo == null || "".equals(Memo)) {
            return "";
        } else {
            if (Memo.replace("null", "").length() <= 0) {
                return "";
            } else {
                return Memo.replace("null", "");
            }
        }
    }

    public void setMemo(String memo) {
        this.Memo = memo;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Decodes the three entities into the stored field itself, so the change persists for
     * toString, serialization and later calls. &quot; becomes a period.
     */
    public String getName() {
        if (name != null) {
            name = name.replace("&lt;", "<");
            name = name.replace("&gt;", ">");
            name = name.replace("&quot;", ".");
        }
        // Strings are immutable and this result is not assigned back, so whatever StrReplace
        // changes appears only in the returned value. The stored name keeps just the entity
        // decoding above.
        return ToolUtils.StrReplace(name);
    }

    /**
     * Runs the same steps as getName, so it also rewrites the stored name with the decoded
     * entities.
     */
    public String getNameMesage() {
        if (name != null) {
            name = name.replace("&lt;", "<");
            name = name.replace("&gt;", ">");
            name = name.replace("&quot;", ".");
        }
        return ToolUtils.StrReplace(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    /**
     * A null or empty argument is ignored, so the field keeps its previous value, the placeholder
     * for a new User. Passing "" therefore cannot clear a photo.
     */
    public void setPhoto(String photo) {
        if (!TextUtils.isEmpty(photo) && !photo.isEmpty()) {
            this.photo = photo;
        }

    }

    public long getRq() {
        return rq;
    }

    public void setRq(long rq) {

        this.rq = rq;
    }

    public long getTotalFans() {
        return totalFans;
    }

    private String BM;

    public String getBM() {
        return BM;
    }

    public void setBM(String BM) {
        this.BM = BM;
    }

    public void setTotalFans(long totalFans) {
        this.totalFans = totalFans;
    }

    public long getTotalFriend() {
        return totalFriend;
    }

    public void setTotalFriend(long totalFriend) {
        this.totalFriend = totalFriend;
    }

    public void setSf(boolean sf) {
        this.sf = sf;
    }

    public boolean isSf() {
        return sf;
    }

    private int hp;

    public int getHp() {
        return hp;
    }

    public void setHp(int hp) {
        this.hp = hp;
    }

    /**
     * The four list getters pass through getList, which can hide a stored list. Setters store the
     * list reference as given.
     */
    public static class MusicianSttleInfo implements Serializable {
        private String email;
        private String name;
        private int userId;
        private String intro;
        private String avatar;
        private List<NameCodeBean> area;
        private List<NameCodeBean> musicianType;
        private List<NameCodeBean> genre;
        private List<NameCodeBean> identity;


        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public List<NameCodeBean> getArea() {
            return getList(area);
        }

        public void setArea(List<NameCodeBean> area) {
            this.area = area;
        }

        public List<NameCodeBean> getMusicianType() {
            return getList(musicianType);
        }

        public void setMusicianType(List<NameCodeBean> musicianType) {
            this.musicianType = musicianType;
        }

        public List<NameCodeBean> getGenre() {
            return getList(genre);
        }

        public void setGenre(List<NameCodeBean> genre) {
            this.genre = genre;
        }

        public List<NameCodeBean> getIdentity() {
            return getList(identity);
        }

        public void setIdentity(List<NameCodeBean> identity) {
            this.identity = identity;
        }

        // A list whose first entry has code 0 is treated as empty
        private List<NameCodeBean> getList(List<NameCodeBean> list) {
            // Returns a new empty list on each call when the first entry has code 0, even if later
            // entries have other codes, so changes to that result never reach the stored list. A
            // null list stays null. Otherwise the stored list itself is returned, and edits to it
            // change this object.
            if (list != null && !list.isEmpty() && list.get(0).getCode() == 0) {
                return new ArrayList<>();
            } else {
                return list;
            }
        }

        public static class NameCodeBean implements Serializable {
            private String name;
            private int code;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public int getCode() {
                return code;
            }

            public void setCode(int code) {
                this.code = code;
            }
        }


    }

    /**
     * Two users with the same id are equal whatever their other fields are. Profiles built without
     * an id all keep 0 and so all compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof User) {
            User u = (User) o;
            return getId() == u.getId();
        }
        return false;
    }

    /**
     * Returns the id, which keeps hashing consistent with equals for hash-based collections.
     */
    @Override
    public int hashCode() {
        return getId();
    }

    @Override
    public String toString() {
        // Reads fields directly rather than through getters, so Memo appears with any "null" text
        // that getMemo would strip, and photo may show its placeholder.
        return "User [id=" + id + ", name=" + name + ", photo=" + photo
                + ", rq=" + rq + ", totalFans=" + totalFans + ", totalFriend="
                + totalFriend + ", Memo=" + Memo + ", VT=" + VT
                + ", TYC=" + TYC + ", TFC=" + TFC
                + ", TBZ=" + TBZ + ", CC=" + CC
                + ", SC=" + SC + ", isDj=" + isDj + ", ISC=" + ISC
                + ", follow=" + isFollow + ", MC=" + MC + ", VG=" + VG
                + ", RC=" + RC + ", SR=" + SR + ", SG=" + SG
                + ", AU=" + AU + ", SX=" + SX + ", province=" + province
                + ", city=" + city + ", isWb=" + isWb + ", BM=" + BM
                + ", F=" + F + ", dyue=" + dyue + ", BackgroundImage="
                + BackgroundImage + "]";
    }

    /**
     * Fixed for every User, regardless of its fields.
     */
    @Override
    public int getInShareType() {
        return 4;
    }

    /**
     * The settled musician name is used only when MC is above 0 and that name is non-empty.
     * Otherwise the title falls back to getName, which also rewrites the stored name.
     */
    @Override
    public String getShareTitle() {

        if (getMC() > 0 && getMusicianSttleInfo() != null && !TextUtils.isEmpty(getMusicianSttleInfo().getName())) {
            return String.format("我在Tunevale上发现一个有才华的音乐人【%s】，来认识一下吧", getMusicianSttleInfo().getName());
        }
        return String.format("我在Tunevale上发现一个有才华的用户【%s】，来认识一下吧", getName());
    }

    /**
     * The checks run in order: MC above 0 wins over isDj, and only a profile that is neither
     * mentions the following count. Longs passed to %s print as plain decimals.
     */
    @Override
    public String getShareSubtitleTitle() {
        return MC > 0 ? String.format("TA是Tunevale音乐人，拥有%s粉丝", getTotalFans()) :
                isDj ? String.format("TA是Tunevale淘歌达人，拥有%s粉丝", getTotalFans())
                        : String.format("TA关注%s人，拥有%s粉丝", getTotalFriend(), getTotalFans());
    }

    /**
     * Embeds getShareWebpageUrl, so shareWebpageType and isMusician also decide the link in this
     * copy text. The name choice follows the same rule as getShareTitle.
     */
    @Override
    public String getShareCopyContent() {
        if (getMC() > 0 && getMusicianSttleInfo() != null && !TextUtils.isEmpty(getMusicianSttleInfo().getName())) {
            return String.format("我在Tunevale上发现了一个有才华的音乐人【%s】，来认识一下吧  %s （来Tunevale，和上万音乐人一起\"玩\"音乐：%s"
                    , getMusicianSttleInfo().getName(), getShareWebpageUrl(), shareAppUrl);
        }
        return String.format("我在Tunevale上发现了一个有才华的用户【%s】，来认识一下吧  %s （来Tunevale，和上万音乐人一起\"玩\"音乐：%s"
                , getName(), getShareWebpageUrl(), shareAppUrl);
    }

    /**
     * A type of 1 forces the musician page and 2 forces the user page. Any other value lets
     * isMusician choose. For example, type 0 with MC 0 and a settlement status of -1 formats the
     * id into the user page template.
     */
    @Override
    public String getShareWebpageUrl() {
        if (shareWebpageType == 1 || shareWebpageType == 2) {
            if (shareWebpageType == 1) {
                return String.format(MusicianDetailPageUrl, getId());
            } else if (shareWebpageType == 2) {
                return String.format(UserDetailPageUrl, getId());
            }
        }
        if (isMusician()) {
            return String.format(MusicianDetailPageUrl, getId());
        }
        return String.format(UserDetailPageUrl, getId());
    }

    /**
     * Uses the settlement avatar under the same musician test as the title. Otherwise it uses
     * getPhoto, which may still be the placeholder text.
     */
    @Override
    public String getShareBitmapUrl() {
        if (getMC() > 0 && getMusicianSttleInfo() != null && !TextUtils.isEmpty(getMusicianSttleInfo().getAvatar())) {
            return getMusicianSttleInfo().getAvatar();
        }
        return getPhoto();
    }


    /**
     * Delegates to getShareCopyContent, so the copied text and the shared content are always
     * identical.
     */
    @Override
    public String getShareContent() {
        return getShareCopyContent();
    }

    /**
     * Fixed for every User.
     */
    @Override
    public int getShareType() {
        return 113;
    }


    /**
     * Public and mutable, and read only by getShareWebpageUrl.
     */
    public int shareWebpageType = 0;//0为正常 1为音乐人 2为普通人

    public static class DiyInfo implements Serializable {
        private String nickname_adorn_image; //头像框图片
        private String bgm_song_type; //背景音乐类型
        private String pendant_image; // 个性挂件图标链接
        private String bgm_song_id; // 背景音乐id
        private String bgm_song_title; //背景音乐名称
        private String background_image;// 背景图
        private int pendant_type;// 个性挂件类型

        public int getPendant_type() {
            return pendant_type;
        }

        public void setPendant_type(int pendant_type) {
            this.pendant_type = pendant_type;
        }

        public String getBgm_song_title() {
            return bgm_song_title;
        }

        public void setBgm_song_title(String bgm_song_title) {
            this.bgm_song_title = bgm_song_title;
        }

        public String getBackground_image() {
            return background_image;
        }

        public void setBackground_image(String background_image) {
            this.background_image = background_image;
        }

        public String getPendant_image() {
            return pendant_image;
        }

        public void setPendant_image(String pendant_image) {
            this.pendant_image = pendant_image;
        }

        public String getNickname_adorn_image() {
            return nickname_adorn_image;
        }

        public void setNickname_adorn_image(String nickname_adorn_image) {
            this.nickname_adorn_image = nickname_adorn_image;
        }

        public String getBgm_song_id() {
            return bgm_song_id;
        }

        public void setBgm_song_id(String bgm_song_id) {
            this.bgm_song_id = bgm_song_id;
        }

        public String getBgm_song_type() {
            return bgm_song_type;
        }

        public void setBgm_song_type(String bgm_song_type) {
            this.bgm_song_type = bgm_song_type;
        }
    }

    /**
     * A null json gives null rather than an empty User. Only three keys are read, and none of them
     * is among the Gson names above. A missing img comes back as "", which setPhoto ignores, so
     * the placeholder stays. A missing nick_name stores "", and a missing user_id gives id 0.
     */
    public static User FromLaJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        User user = new User();
        user.setId(json.optInt("user_id"));
        user.setPhoto(json.optString("img"));
        user.setName(json.optString("nick_name"));
        return user;
    }

    /**
     * Always empty for a user profile.
     */
    @Override
    public String getShareMusicUrl() {
        return "";
    }
}
