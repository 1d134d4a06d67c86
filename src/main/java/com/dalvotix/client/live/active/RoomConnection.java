package com.dalvotix.client.live.active;

import android.net.Uri;

import com.dalvotix.client.ApiUrls;
import com.zaltatro.framework.component.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity live room's message socket: a TCP connection to the live host (the host of
 * ApiUrls.liveTestUrl, on {@link #port}) carrying one JSON object a line, {"cmd": name, "data":
 * {...}}, both ways. On connecting it signs the user into the room with a "login" line; every
 * line read is handed to the reader on the socket's own thread.
 */
public class RoomConnection {
    /** The live host's message port. */
    public static int port = 8090;
    private static final int CONNECT_TIMEOUT_MS = 10000;

    public interface Reader {
        /** A line from the room server. */
        void onLine(String cmd, JSONObject data);

        /** The connection ended: closed by us (closedByUs), or lost (timedOut when it timed out). */
        void onClosed(boolean closedByUs, boolean timedOut, String reason);
    }

    private final Reader reader;
    private Socket socket;
    private OutputStream out;
    private volatile boolean closing;

    public RoomConnection(Reader reader) {
        this.reader = reader;
    }

    /**
     * Connects and signs in, blocking (call it off the main thread), then reads on a new thread.
     * Throws IOException when the host can't be reached.
     */
    public void connect(int roomId, String userId, String sign) throws IOException {
        String host = Uri.parse(ApiUrls.liveTestUrl).getHost();
        socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
        out = socket.getOutputStream();
        JSONObject login = new JSONObject();
        try {
            login.put("roomId", roomId);
            login.put("userId", userId);
            login.put("sign", sign == null ? "" : sign);
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }
        send("login", login);
        final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                read(in);
            }
        }, "live room socket").start();
    }

    private void read(BufferedReader in) {
        String reason = null;
        boolean timedOut = false;
        try {
            String line;
            while ((line = in.readLine()) != null) {
                try {
                    JSONObject json = new JSONObject(line);
                    JSONObject data = json.optJSONObject("data");
                    reader.onLine(json.optString("cmd"), data == null ? new JSONObject() : data);
                } catch (JSONException e) {
                    Logger.debug("RoomConnection", "unreadable line: " + line);
                }
            }
        } catch (java.net.SocketTimeoutException e) {
            timedOut = true;
            reason = e.getMessage();
        } catch (IOException e) {
            reason = e.getMessage();
        }
        reader.onClosed(closing, timedOut, reason);
    }

    /** Sends one line; false when the connection is gone. */
    public synchronized boolean send(String cmd, JSONObject data) {
        final OutputStream o = out;
        if (o == null) {
            return false;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("cmd", cmd);
            json.put("data", data);
            o.write((json.toString() + "\n").getBytes("UTF-8"));
            o.flush();
            return true;
        } catch (IOException e) {
            return false;
        } catch (JSONException e) {
            return false;
        }
    }

    public void close() {
        closing = true;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            Logger.debug("RoomConnection", "close: " + e.getMessage());
        }
        out = null;
    }
}
