/*
 * Serializable record of an update response, filled from a JSONObject by fromJson or through
 * setters. Status and note are never read from JSON and must be set separately. Several fields,
 * such as channel and interval, have setters but no getters here.
 */
package com.studio.autoupdate.update;

import java.io.Serializable;

import org.json.JSONObject;

public class UpdateInfo implements Serializable {

    /**
     * Static, so every instance shares it, and it is not written when an instance is serialized.
     */
    public static int sequence = 0;
    public static final int STATUS_CHECK = 200;

    public void setNote(String note) {
        this.note = note;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setId(int id) {
        this.id = id;
    }

    private String  content;
    private String  url;
    private boolean silence;
    private String  title;

    private int     id;
    private int     force;
    private int     partner;
    private int     channel;
    private int     interval;

    private int     alertMode;
    private String  hash;
    /**
     * Left at 0 by fromJson; callers assign it through setStatus.
     */
    private int status;
    private String note;
    private int gray;

    /**
     * The -1 default survives only without fromJson, which stores 0 when "version" is missing or
     * not a number.
     */
    private int     version     = -1;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setAlertMode(int alertMode) {
        this.alertMode = alertMode;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setSilence(boolean silence) {
        this.silence = silence;
    }

    public int getForce() {
        return force;
    }

    public void setForce(int force) {
        this.force = force;
    }

    public void setPartner(int partner) {
        this.partner = partner;
    }

    public int getGray() {
        return gray;
    }

    public void setGray(int gray) {
        this.gray = gray;
    }

    /**
     * Requires a non-null jo. The opt readers do not throw on absent keys and yield 0, "" or false
     * instead. JSON keys differ from field names: "isforce" fills force, "isgray" fills gray and
     * "alertmode" fills alertMode.
     */
    static UpdateInfo fromJson(JSONObject jo) {
        UpdateInfo ui = new UpdateInfo();
        // For example {"isforce":1} makes getForce() return 1, while an absent key leaves it at 0.
        ui.setForce(jo.optInt("isforce"));
        ui.setVersion(jo.optInt("version"));
        ui.setContent(jo.optString("content"));
        ui.setUrl(jo.optString("url"));
        ui.setPartner(jo.optInt("partner"));
        ui.setSilence(jo.optBoolean("silence"));
        ui.setAlertMode(jo.optInt("alertmode"));
        ui.setTitle(jo.optString("title"));
        ui.setInterval(jo.optInt("interval"));
        ui.setHash(jo.optString("hash"));
        ui.setChannel(jo.optInt("channel"));
        ui.setId(jo.optInt("id"));
        ui.setSilence(jo.optBoolean("silence"));
        ui.setGray(jo.optInt("isgray"));
        return ui;
    }

}
