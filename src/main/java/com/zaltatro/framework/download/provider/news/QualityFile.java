/*
 * Holds download data for one song in up to three qualities, labelled HQ, LQ and SQ. For each
 * quality it stores a primary URL, a backup URL, a format, a size, a file path, a haveRead value,
 * a state and a URL digest. The getters that take a sign rewrite the stored URL in place so that
 * it ends in a "?sign=" query, and the plain getters then return that signed form. isHQ, isLQ and
 * isSQ report a quality as present only when its format and URL are both non-empty, and getKey
 * builds an identifier from the song type and id.
 */
package com.zaltatro.framework.download.provider.news;

import android.text.TextUtils;

import java.io.Serializable;

public class QualityFile implements Serializable {
    /**
     * Fixed serial version, so instances serialized earlier still load; changing it makes Java
     * serialization reject them with an InvalidClassException.
     */
    private static final long serialVersionUID = 6510;
    /**
     * String names for the quality fields. HASH and KEY name "songHash" and "songKey", while
     * getKey builds its value from the type and id rather than from a stored key.
     */
    public static final String LQURL = "lQUrl";
    public static final String LQFormat = "lQFormat";
    public static final String HQURL = "hQUrl";
    public static final String HQFormat = "hQFormat";
    public static final String URL = "playUrl";
    public static final String HQSIZE = "hQSize";
    public static final String LQSIZE = "lQSize";
    public static final String SQURL = "sQUrl";
    public static final String SQFormat = "sQFormat";
    public static final String SQSIZE = "sQSize";
    public static final String HASH = "songHash";
    public static final String KEY = "songKey";
    private int HQState;
    private int LQState;
    private int SQState;
    private String filePath_HQ;
    private String filePath_LQ;
    private String filePath_SQ;
    private long haveRead_HQ;
    private long haveRead_LQ;
    private long haveRead_SQ;
    private String hash;
    private String hqurlmd5;
    private String lqurlmd5;
    private int quality;
    private int songId;
    private String songType;
    private String squrlmd5;
    private String HQualityUrl;
    private String HQualityBackupUrl;
    private long HQualitySize;
    private String HQualityFormat;
    private String LQualityUrl;
    private String LQualityBackupUrl;
    private long LQualitySize;
    private String LQualityFormat;
    private String SQualityUrl;
    private String SQualityBackupUrl;
    private long SQualitySize;
    private String SQualityFormat;

    public String getLqurlmd5() {
        return this.lqurlmd5;
    }

    public void setLqurlmd5(String str) {
        this.lqurlmd5 = str;
    }

    public String getSqurlmd5() {
        return this.squrlmd5;
    }

    public void setSqurlmd5(String str) {
        this.squrlmd5 = str;
    }

    public String getHqurlmd5() {
        return this.hqurlmd5;
    }

    public void setHqurlmd5(String str) {
        this.hqurlmd5 = str;
    }

    public int getSQState() {
        return this.SQState;
    }

    public void setSQState(int i) {
        this.SQState = i;
    }

    public long getHaveRead_SQ() {
        return this.haveRead_SQ;
    }

    public void setHaveRead_SQ(long j) {
        this.haveRead_SQ = j;
    }

    public String getFilePath_SQ() {
        return this.filePath_SQ;
    }

    public void setFilePath_SQ(String str) {
        this.filePath_SQ = str;
    }

    public String getHash() {
        return this.hash;
    }

    public void setHash(String str) {
        this.hash = str;
    }

    /**
     * Derived rather than stored: songType "local" with songId 42 gives "local_42", and a null
     * songType gives "null_42" because string concatenation prints null as "null".
     */
    public String getKey() {
        return getSongType() + "_" + getSongId();
    }

    public int getSongId() {
        return this.songId;
    }

    public void setSongId(int i) {
        this.songId = i;
    }

    public String getSongType() {
        return this.songType;
    }

    public void setSongType(String str) {
        this.songType = str;
    }

    public long getSQualitySize() {
        return this.SQualitySize;
    }

    public void setSQualitySize(long j) {
        this.SQualitySize = j;
    }

    /**
     * This getter writes to the field. When sign is non-empty and the URL is non-empty with its
     * first dot after index 0, the field is overwritten with the signed URL, so getSQualityUrl()
     * afterwards returns the signed form. Calling it again with a new sign replaces the old sign
     * instead of adding a second one, because withSign cuts at the existing "?sign=".
     */
    public String getSQualityUrl(String sign) {
        if (!TextUtils.isEmpty(sign) && !TextUtils.isEmpty(this.SQualityUrl) && this.SQualityUrl.indexOf(".") > 0) {
            this.SQualityUrl = withSign(this.SQualityUrl, sign);
        }
        return this.SQualityUrl;
    }

    /**
     * Cuts the URL at the first "?sign=" found after index 0 and appends the new sign, so anything
     * after that marker is dropped. For example, "a.mp3?sign=old&x=1" with "new" gives
     * "a.mp3?sign=new", and "a.mp3" gives "a.mp3?sign=new".
     */
    private static String withSign(String url, String sign) {
        int i = url.indexOf("?sign=");
        return (i > 0 ? url.substring(0, i) : url) + "?sign=" + sign;
    }

    /**
     * Uses the same in-place signing as getSQualityUrl(String), applied to the backup URL. The
     * primary and backup URLs are signed separately, so each needs its own call.
     */
    public String getSQualityBackupUrl(String sign) {
        if (!TextUtils.isEmpty(sign) && !TextUtils.isEmpty(this.SQualityBackupUrl) && this.SQualityBackupUrl.indexOf(".") > 0) {
            this.SQualityBackupUrl = withSign(this.SQualityBackupUrl, sign);
        }
        return this.SQualityBackupUrl;
    }

    /**
     * Returns the field as last stored, which is the signed URL if a getter that takes a sign has
     * already run.
     */
    public String getSQualityUrl() {
        return this.SQualityUrl;
    }

    public void setSQualityUrl(String str) {
        this.SQualityUrl = str;
    }

    public String getSQualityBackupUrl() {
        return this.SQualityBackupUrl;
    }

    public void setSQualityBackupUrl(String str) {
        this.SQualityBackupUrl = str;
    }

    public String getSQualityFormat() {
        return this.SQualityFormat;
    }

    public void setSQualityFormat(String str) {
        this.SQualityFormat = str;
    }

    public long getHaveRead_LQ() {
        return this.haveRead_LQ;
    }

    public void setHaveRead_LQ(long j) {
        this.haveRead_LQ = j;
    }

    public long getHaveRead_HQ() {
        return this.haveRead_HQ;
    }

    public void setHaveRead_HQ(long j) {
        this.haveRead_HQ = j;
    }

    public String getFilePath_LQ() {
        return this.filePath_LQ;
    }

    public void setFilePath_LQ(String str) {
        this.filePath_LQ = str;
    }

    public String getFilePath_HQ() {
        return this.filePath_HQ;
    }

    public void setFilePath_HQ(String str) {
        this.filePath_HQ = str;
    }

    public int getHQState() {
        return this.HQState;
    }

    public void setHQState(int i) {
        this.HQState = i;
    }

    public int getLQState() {
        return this.LQState;
    }

    public void setLQState(int i) {
        this.LQState = i;
    }

    public int getQuality() {
        return this.quality;
    }

    public void setQuality(int i) {
        this.quality = i;
    }

    public long getHQualitySize() {
        return this.HQualitySize;
    }

    public void setHQualitySize(long j) {
        this.HQualitySize = j;
    }

    public long getLQualitySize() {
        return this.LQualitySize;
    }

    public void setLQualitySize(long j) {
        this.LQualitySize = j;
    }

    /**
     * Follows the same signing rule as the SQ getter. A null or empty sign, or a URL with no dot
     * or with its first dot at index 0, leaves the field unchanged and returns it as is.
     */
    public String getHQualityUrl(String sign) {
        if (!TextUtils.isEmpty(sign) && !TextUtils.isEmpty(this.HQualityUrl) && this.HQualityUrl.indexOf(".") > 0) {
            this.HQualityUrl = withSign(this.HQualityUrl, sign);
        }
        return this.HQualityUrl;
    }

    public String getHQualityBackupUrl(String sign) {
        if (!TextUtils.isEmpty(sign) && !TextUtils.isEmpty(this.HQualityBackupUrl) && this.HQualityBackupUrl.indexOf(".") > 0) {
            this.HQualityBackupUrl = withSign(this.HQualityBackupUrl, sign);
        }
        return this.HQualityBackupUrl;
    }

    public String getHQualityUrl() {
        return this.HQualityUrl;
    }

    public void setHQualityUrl(String str) {
        this.HQualityUrl = str;
    }

    public String getHQualityBackupUrl() {
        return this.HQualityBackupUrl;
    }

    public void setHQualityBackupUrl(String str) {
        this.HQualityBackupUrl = str;
    }

    /**
     * The LQ counterpart also rewrites LQualityUrl, so only a later setLQualityUrl brings back an
     * unsigned URL.
     */
    public String getLQualityUrl(String sign) {
        if (!TextUtils.isEmpty(sign) && !TextUtils.isEmpty(this.LQualityUrl) && this.LQualityUrl.indexOf(".") > 0) {
            this.LQualityUrl = withSign(this.LQualityUrl, sign);
        }
        return this.LQualityUrl;
    }

    public String getLQualityBackupUrl(String sign) {
        if (!TextUtils.isEmpty(sign) && !TextUtils.isEmpty(this.LQualityBackupUrl) && this.LQualityBackupUrl.indexOf(".") > 0) {
            this.LQualityBackupUrl = withSign(this.LQualityBackupUrl, sign);
        }
        return this.LQualityBackupUrl;
    }

    public String getLQualityUrl() {
        return this.LQualityUrl;
    }

    public void setLQualityUrl(String str) {
        this.LQualityUrl = str;
    }

    public String getLQualityBackupUrl() {
        return this.LQualityBackupUrl;
    }

    public void setLQualityBackupUrl(String str) {
        this.LQualityBackupUrl = str;
    }

    public String getHQualityFormat() {
        return this.HQualityFormat;
    }

    public void setHQualityFormat(String str) {
        this.HQualityFormat = str;
    }

    public String getLQualityFormat() {
        return this.LQualityFormat;
    }

    public void setLQualityFormat(String str) {
        this.LQualityFormat = str;
    }

    /**
     * A quality counts as available only when both its format and its primary URL are non-empty;
     * the size, backup URL and file path are not checked. Signing never empties a URL, so it does
     * not change the result.
     */
    public boolean isHQ() {
        return (TextUtils.isEmpty(this.HQualityFormat) || TextUtils.isEmpty(this.HQualityUrl)) ? false : true;
    }

    public boolean isLQ() {
        return (TextUtils.isEmpty(this.LQualityFormat) || TextUtils.isEmpty(this.LQualityUrl)) ? false : true;
    }

    public boolean isSQ() {
        return (TextUtils.isEmpty(this.SQualityFormat) || TextUtils.isEmpty(this.SQualityUrl)) ? false : true;
    }

    /**
     * Appends Object's default text, the class name and hash code, after the song hash, so two
     * instances with the same hash still print differently.
     */
    public String toString() {
        return "hash:" + getHash() + "--------" + super.toString();
    }
}
