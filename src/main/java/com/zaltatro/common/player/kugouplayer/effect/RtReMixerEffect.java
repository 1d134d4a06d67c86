/*
 * Drives effect id 23 by packing its settings into byte arrays in native byte order and passing
 * them to the base class setParameter, and by unpacking getParameter replies. Every string is
 * encoded as UTF-8 and written as a 4-byte length followed by its bytes, with no terminator.
 * Integers and floats are written raw in the same byte order. setEnabled(true) loads the native
 * library for id 23 before it hands over to the base class.
 */
package com.zaltatro.common.player.kugouplayer.effect;

import android.text.TextUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class RtReMixerEffect extends AudioEffect {
	

    public RtReMixerEffect() {
        super(23);
    }
    
    /**
     * 参数配置：P_SET_PACK_INFO=0，
     * 
     * 格式如下： [4]Length of Pack Name, [string]pack name; [4]Length of Pack
     * Path, [string]pack path; [4]Length of Track 1 name, [string]Track 1 Name;
     * [4]Length of Track 2 name, [string]Track 2 Name; ...
     * 
     * @param packName
     * @param packPath
     * @param trackNames
     * @return
     */
    public int setPackInfo(String packName, String packPath, String[] trackNames) {

        // An empty or null name or path returns -101 before any encoding happens, so the native
        // side is never called.
        if (TextUtils.isEmpty(packName) || TextUtils.isEmpty(packPath)) {
            return -101;
        }

        byte[] packNameBytes = packName.getBytes(PATH_CHARSET);
        byte[] packPathBytes = packPath.getBytes(PATH_CHARSET);
        // Each string costs 4 length bytes plus its UTF-8 bytes. For example, pack "ab" with path
        // "/x/y" gives 4+2+4+4 = 14 bytes, and each track then adds 4 plus its length.
        int bufferSize = 0 + 4 + packNameBytes.length + 4 + packPathBytes.length;
        List<byte[]> trackNamesBytes = new ArrayList<byte[]>();

        // A null or empty trackNames array sends only the pack fields. Every element must be
        // non-null, because getBytes is called on it.
        if (trackNames != null && trackNames.length > 0) {
            for (String trackName : trackNames) {
                byte[] trackNameBytes = trackName.getBytes(PATH_CHARSET);
                trackNamesBytes.add(trackNameBytes);
                bufferSize = bufferSize + 4 + trackNameBytes.length;
            }
        }

        // The size is exact, so array() returns the whole payload with no slack. The byte order
        // must be set before the puts, because ByteBuffer starts out big-endian.
        ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
        buffer.order(ByteOrder.nativeOrder());
        buffer.putInt(packNameBytes.length);
        buffer.put(packNameBytes);
        buffer.putInt(packPathBytes.length);
        buffer.put(packPathBytes);
        // Tracks are written in array order, each one with its own length prefix.
        for (byte[] trackNameBytes : trackNamesBytes) {
            buffer.putInt(trackNameBytes.length);
            buffer.put(trackNameBytes);
        }

        return setParameter(P_SET_PACK_INFO, buffer.array());
    }
    
    /**
     * 参数配置：P_SET_TRACK_INFO=1
     * 
     * 格式如下： [4]Length of Track name, [string]track name; [4]Length of Singer,
     * [string]singer; [4]Length of Album, [string]album; [4]Length of track path,
     * [string]track path;
     * 
     * @param trackName 轨名
     * @param singer 歌手名
     * @param album 专辑名
     * @param trackPath 轨文件路径
     * @return
     */
    public int setTrackInfo(String trackName, String singer, String album, String trackPath) {

        if (TextUtils.isEmpty(trackName) || TextUtils.isEmpty(singer) || TextUtils.isEmpty(album)
                || TextUtils.isEmpty(trackPath)) {
            return -101;
        }

        // The fixed order trackName, singer, album, trackPath matches the layout in the doc
        // comment.
        String[] datas = {trackName, singer, album,trackPath};
        int bufferSize = 0;
        List<byte[]> bytes = new ArrayList<byte[]>();

        for (String param : datas) {
            byte[] temp = param.getBytes(PATH_CHARSET);
            bytes.add(temp);
            bufferSize = bufferSize + 4 + temp.length;
        }

        // For example, "a", "b", "c" and "d" give 4 × (4+1) = 20 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
        buffer.order(ByteOrder.nativeOrder());
        for (byte[] byteData : bytes) {
            buffer.putInt(byteData.length);
            buffer.put(byteData);
        }

        return setParameter(P_SET_TRACK_INFO, buffer.array());
    }

    
    /**
     * 参数配置：P_SET_BPM=2
     * 
     * 格式如下：
     * [4]bpm
     * 
     * @param bpm
     * @return
     */
    public int setBPM(int bpm) {

        // The bpm goes through the int overload of setParameter, not through a byte buffer.
        return setParameter(P_SET_BPM, bpm);
    }
    
    
    /**
     * 参数配置：P_SET_TRACK_VOLUME=3
     * 
     * 格式如下： [4]Track Index，[4]Volume Value
     * 
     * @param trackIndex
     * @param volume
     * @return
     */
    public int setRtReMixerVolume(int trackIndex, float volume) {

        // 8 bytes hold the int track index followed by the float volume, both in native order.
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(ByteOrder.nativeOrder());
        buffer.putInt(trackIndex);
        buffer.putFloat(volume);

        return setParameter(P_SET_TRACK_VOLUME, buffer.array());
    }

    
    /**
     * 参数配置：P_SET_SAMPLE_TRACKS_VOLUME=4
     * 
     * 格式如下： [4]Volume Value
     * 
     * @param SampleTracksVolume
     * @return
     */
    public int setSampleTracksVolume(float SampleTracksVolume) {

        // The payload is a single 4-byte float in native order.
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.nativeOrder());
        buffer.putFloat(SampleTracksVolume);

        return setParameter(P_SET_SAMPLE_TRACKS_VOLUME, buffer.array());
    }

    
    /**
     * 参数配置：P_CLEAN_SET_TRACK_VOLUME=5
     * 
     * 
     * @return
     */
    public int cleanSetVolume() {

        // Only the command id matters here; 0 is passed as the int value.
        return setParameter(P_CLEAN_SET_TRACK_VOLUME, 0);
    }
    
    
    /**
     * 参数返回：P_GET_BPM = 0
     * 
     * 返回值中第三个int为bpm
     * 
     * @return
     */
    public int getBPM() {

        int bpm = 0;
        // The reply is read as three native-order ints, and the first two are skipped. A null
        // reply or one shorter than 12 bytes returns 0, so 0 can also mean that no value was read.
        byte[] tempBuffer = getParameter(P_GET_BPM, 0);
        if (tempBuffer != null && tempBuffer.length >= 12) {
            ByteBuffer buffer = ByteBuffer.wrap(tempBuffer).order(ByteOrder.nativeOrder());
            buffer.getInt();
            buffer.getInt();
            bpm = buffer.getInt();            
        }
        return bpm;
    }

    
    /**
     * 参数返回：P_GET_TRACK_BPM = 1
     * 
     * 返回值中第三个int为bpm
     * @return
     */
    public int getTrackBPM() {

        int bpm = 0;
        // Same decoding as getBPM, using the track BPM query id.
        byte[] tempBuffer = getParameter(P_GET_TRACK_BPM, 0);
        if (tempBuffer != null && tempBuffer.length >= 12) {

            ByteBuffer buffer = ByteBuffer.wrap(tempBuffer).order(ByteOrder.nativeOrder());
            buffer.getInt();
            buffer.getInt();
            bpm = buffer.getInt();
        }
        return bpm;
    }
    
    
    @Override
    public int setEnabled(boolean enabled) {
    	// Loading happens only when enabling. The result of loadLibrary is ignored, so
    	// super.setEnabled runs even if the library failed to load.
    	if(enabled) {
    		EffectInstanceCreator.loadLibrary(23);
    	}
        return super.setEnabled(enabled);
    }

    // Parameters
    public static final int P_SET_PACK_INFO = 0;
    /**
     * Set ids and get ids overlap at 0 and 1; set ids go only to setParameter and get ids only to
     * getParameter.
     */
    public static final int P_SET_TRACK_INFO = 1;
    public static final int P_SET_BPM = 2;
    public static final int P_SET_TRACK_VOLUME = 3;
    public static final int P_SET_SAMPLE_TRACKS_VOLUME = 4;
    public static final int P_CLEAN_SET_TRACK_VOLUME = 5;
    
    /**
     * String lengths are counted in UTF-8 bytes, so a CJK character such as 歌 adds 3 bytes, not 1.
     */
    protected static final Charset PATH_CHARSET = Charset.forName("UTF-8");
    public static final int P_GET_BPM = 0;
    public static final int P_GET_TRACK_BPM = 1;



}
