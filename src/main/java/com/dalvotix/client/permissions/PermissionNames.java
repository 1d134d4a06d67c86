/*
 * Holds Android runtime permission names as constants. Single strings serve checks of one
 * permission, and arrays group related permissions so that one request can ask for a whole group.
 * It only re-exports Manifest.permission values and keeps no other state.
 */
package com.dalvotix.client.permissions;

import android.Manifest;

/**
 * Runtime permissions by name, and the permission groups the prompts are worded by.
 */
public final class PermissionNames {

    public static final String READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    public static final String RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;
    public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /** Reading the wifi MAC address. */
    public static final String WIFI_MAC = Manifest.permission.ACCESS_WIFI_STATE;

    /**
     * Each group is a public, mutable array. Changing an element changes it for every user of the
     * constant.
     */
    public static final String[] CAMERA = {Manifest.permission.CAMERA};
    public static final String[] CONTACTS = {Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS};
    public static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    public static final String[] MICROPHONE = {Manifest.permission.RECORD_AUDIO};
    public static final String[] PHONE = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG, Manifest.permission.ADD_VOICEMAIL,
            Manifest.permission.USE_SIP, Manifest.permission.PROCESS_OUTGOING_CALLS};
    public static final String[] SMS = {Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_WAP_PUSH, Manifest.permission.RECEIVE_MMS};
    public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Both aliases refer to the very same array object as STORAGE, not to copies, so all three
     * always hold the same two entries.
     */
    public static final String[] STORAGE_PERMISSIONS = STORAGE;
    public static final String[] storagePermissions = STORAGE;

    /**
     * The private constructor stops instances, since the class only holds constants.
     */
    private PermissionNames() {
    }
}
