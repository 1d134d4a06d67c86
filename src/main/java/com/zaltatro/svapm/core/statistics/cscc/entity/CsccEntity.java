/*
 * A log record that can be passed through a Parcel and turned into bytes for a log stream.
 * Constructing it with a logger stamps the current time, a mapped network code and a generated
 * client id. toBytes then writes a tab-separated header line ending in CRLF, followed by a body.
 * Event entities use their params as a JSON body, and text entities use category, action and raw
 * payload bytes. writeToParcel and CREATOR must keep the same field order so that a copy read from
 * a Parcel rebuilds the same bytes.
 */
package com.zaltatro.svapm.core.statistics.cscc.entity;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.svapm.common.app.AppInfo;
import com.zaltatro.svapm.core.common.id.IdGenerator;
import com.zaltatro.svapm.core.common.network.NetworkUtils;
import com.zaltatro.svapm.core.statistics.cscc.CsccLogger;
import com.zaltatro.svapm.core.statistics.cscc.CsccTimeFormatter;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CsccEntity implements Parcelable {
    /**
     * Selects the body format in toBytes and is also written as the third header column.
     */
    protected int type;

    private Map<String, Object> params;
    private CsccLogger logger;

    /**
     * The numeric values appear as-is in the header, so an event header carries 3 and a text
     * header carries 4.
     */
    static final int TYPE_EVENT = 3;
    static final int TYPE_TEXT = 4;
    private boolean enabled;
    /**
     * Only the logger constructor sets this to true; a parcel-created entity takes whatever value
     * was written.
     */
    private boolean valid;

    /**
     * Mode 0 adds two zero columns after clientId in the header; any other value, including the
     * default 1, ends the header right after clientId.
     */
    private int mode;
    private int eventId;

    private String category;

    private String action;

    private byte[] payload;
    private long clientId;
    private int netType;

    private long timestamp;

    /**
     * Used directly only by CREATOR; timestamp, netType and clientId stay zero here until the
     * parcel values overwrite them.
     */
    private CsccEntity() {
        type = TYPE_TEXT;
        mode = 1;
    }

    /**
     * Time, network code and id are captured once at construction, not when bytes are built, so a
     * delayed toBytes still reports the creation moment.
     */
    private CsccEntity(CsccLogger logger) {
        this();
        this.logger = logger;

        valid = true;

        timestamp = System.currentTimeMillis();
        // map the network type reported by NetworkUtils to the log's network code
        int networkType = NetworkUtils.getNetworkType(AppInfo.getContext());
        if (networkType == 0) {
            netType = 1;
        } else if (networkType == 3) {
            netType = 4;
        } else if (networkType == 2) {
            netType = 3;
        } else if (networkType == 1) {
            netType = 2;
        } else {
            // Any code outside 0 to 3, for example -1, becomes 0 in the header.
            netType = 0;
        }
        // Each logger-built entity draws a new id; copies made from a Parcel keep the original id
        // instead.
        clientId = IdGenerator.nextId();
    }

    public int getEventId() {
        return eventId;
    }

    /**
     * The intersection bound makes params Serializable, which lets writeToParcel store them in a
     * Bundle; enabled and mode replace the defaults set by the chained constructors.
     */
    public <T extends Map<String, Object> & Serializable> CsccEntity(int eventId, CsccLogger logger,
                         T params,
                         boolean enabled,
                         int mode) {
        this(logger);
        this.type = TYPE_EVENT;
        this.eventId = eventId;
        this.params = params;
        this.enabled = enabled;
        this.mode = mode;
    }

    /**
     * Parcel-created entities never get a logger back, so on them this does nothing.
     */
    public void reportLog(String logInfo) {
        if (logger != null) {
            logger.log(logInfo);
        }
    }

    /**
     * A type other than 3 or 4 returns null.
     */
    public byte[] toBytes() {
        byte[] textBytes = null;

        switch (type) {
            case TYPE_TEXT:
                textBytes = buildTextBytes();
                break;
            case TYPE_EVENT:
                textBytes = buildJsonBytes();
            default:
                break;
        }

        return textBytes;
    }

    /**
     * The body is category TAB action TAB, with null fields left empty, then the payload bytes
     * appended unchanged; for example category "a", no action and a 3-byte payload give a 6-byte
     * body.
     */
    private byte[] buildTextBytes() {
        StringBuilder builder = new StringBuilder();
        if (category != null) {
            builder.append(category);
        }
        builder.append("\t");
        if (action != null) {
            builder.append(action);
        }
        builder.append("\t");
        String tempStr = builder.toString();
        byte[] tempBytes = null;
        try {
            tempBytes = tempStr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (payload != null) {
            byte[] payloads = new byte[tempBytes.length + payload.length];
            System.arraycopy(tempBytes, 0, payloads, 0, tempBytes.length);
            System.arraycopy(payload, 0, payloads, tempBytes.length, payload.length);
            tempBytes = payloads;
        }

        // The length column counts body bytes after the payload is joined, not characters.
        String headerStr = buildHeader(tempBytes.length);
        byte[] headerBytes = null;
        try {
            headerBytes = headerStr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] textBytes = new byte[tempBytes.length + headerBytes.length];
        System.arraycopy(headerBytes, 0, textBytes, 0, headerBytes.length);
        System.arraycopy(tempBytes, 0, textBytes, headerStr.length(), tempBytes.length);
        return textBytes;
    }

    /**
     * Entries with an empty key or null value are dropped, and null params give "{}"; for example
     * {a=1, b=null} becomes {"a":1}, a 7-byte body.
     */
    private byte[] buildJsonBytes() {
        JSONObject paramObj = new JSONObject();
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                String key = param.getKey();
                Object value = param.getValue();
                if (!TextUtils.isEmpty(key) && value != null) {
                    try {
                        paramObj.put(param.getKey(), value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        String tempStr = paramObj.toString();
        // Starting from an empty array means an encoding failure still produces a header with
        // length 0 instead of a null.
        byte[] tempBytes = new byte[0];
        try {
            tempBytes = tempStr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String headerStr = buildHeader(tempBytes.length);
        byte[] headerBytes = new byte[0];
        try {
            headerBytes = headerStr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] jsonBytes = new byte[headerBytes.length + tempBytes.length];
        System.arraycopy(headerBytes, 0, jsonBytes, 0, headerBytes.length);
        System.arraycopy(tempBytes, 0, jsonBytes, headerStr.length(), tempBytes.length);
        return jsonBytes;
    }

    /**
     * Columns are body length, eventId, type, formatted time, netType, clientId, then two zeros in
     * mode 0; e.g. length 7, event 12, type 3 in mode 1 gives "7\t12\t3\t<time>\t<net>\t<id>\r\n".
     */
    private String buildHeader(int len) {
        StringBuilder builder = new StringBuilder();
        //日志内容长度
        builder.append(len)
                .append("\t")
                .append(eventId)//event ID
                .append("\t")
                .append(type)
                .append("\t");

        // 日志时间戳
        String time = CsccTimeFormatter.getInstance().format(timestamp);
        builder.append(time).append("\t");

        builder.append(netType)//网络类型
                .append("\t");

        if (mode == 0) {
            builder.append(clientId)
                    .append("\t")
                    .append(0)
                    .append("\t")
                    .append(0)
                    .append("\r\n");
        } else {
            builder.append(clientId)
                    .append("\r\n");
        }

        return builder.toString();
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    public int getMode() {
        return mode;
    }

    public boolean isValid() {
        return valid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every write here must be read in the same order and with the same width in CREATOR, or
        // all later fields shift.
        dest.writeInt(type);
        dest.writeInt(eventId);
        dest.writeLong(timestamp);
        dest.writeInt(netType);
        dest.writeLong(clientId);
        dest.writeInt(mode);
        dest.writeString(category);
        dest.writeString(action);
        // -1 separates a null payload from an empty one, and the reader allocates an array only
        // for a count of 0 or more.
        if (payload == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(payload.length);
            // writeByteArray records its own length as well, and readByteArray checks it against
            // the array that the reader sized from the count above.
            dest.writeByteArray(payload);
        }
        dest.writeInt(enabled ? 1 : 0);
        dest.writeInt(valid ? 1 : 0);

        // An empty Bundle is still written when params are absent or not Serializable, so the
        // reader always has a bundle to read.
        Bundle bundle = new Bundle();
        if (params instanceof Serializable) {
            bundle.putSerializable("param", (Serializable) params);
        }
        dest.writeBundle(bundle);
    }

    /**
     * The logger is not restored, and time, network code and id come from the parcel rather than
     * being recaptured.
     */
    public static final Creator<CsccEntity> CREATOR = new Creator<CsccEntity>() {
        public CsccEntity createFromParcel(Parcel source) {
            CsccEntity entity = new CsccEntity();
            entity.type = source.readInt();
            entity.eventId = source.readInt();
            entity.timestamp = source.readLong();
            entity.netType = source.readInt();
            entity.clientId = source.readLong();
            entity.mode = source.readInt();
            entity.category = source.readString();
            entity.action = source.readString();
            int len = source.readInt();
            if (len >= 0) {
                entity.payload = new byte[len];
                source.readByteArray(entity.payload);
            }
            entity.enabled = source.readInt() == 1;
            entity.valid = source.readInt() == 1;

            Bundle bundle = source.readBundle();
            // A bundle without "param" gives null params, which buildJsonBytes turns into "{}".
            entity.params = (Map<String, Object>) bundle.getSerializable("param");
            return entity;
        }

        public CsccEntity[] newArray(int size) {
            return new CsccEntity[size];
        }
    };

    @Override
    public String toString() {
        // Only params are shown, with no type, id or time.
        return "CsccEntity" + "{" +
                ", mParams=" + params +
                '}';
    }
}
