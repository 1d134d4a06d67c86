/*
 * Converts 16-bit PCM samples to and from little-endian byte pairs, measures sample peaks, scales
 * samples in place, reads and writes whole files as byte arrays, and maps a level number to a
 * picture path. Every sample-to-byte conversion goes through shortToByte, which fills one shared
 * static two-byte buffer, so each caller copies the two bytes out before the next call.
 * getMaxAmplitude and getLevelDB pack the samples into bytes and read them back with getShort
 * before they compare magnitudes.
 */
package com.kk.component.audiorecord;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioUtil {
    /**
     * Scratch byte array kept between getLevelDB calls and reallocated only when the requested
     * sample count r changes.
     */
    private static byte[] sAmplitudeData;
    private static byte[] sBuffer = new byte[2];
    //声音膨胀系数
    private static final float AUDIO_SWELL = 0.8f;

    /**
     * 将short转换为byte[]
     *
     * @param b short型参数
     * @return 2位byte数组
     */
    public static byte[] shortToByte(short b) {
        // Little-endian order: index 0 gets the low 8 bits and index 1 the high 8, so 0x1234 gives
        // {0x34, 0x12}.
        for (int i = 0; i < sBuffer.length; i++) {
            sBuffer[i] = (byte) (b & 0xFF);
            b >>= 8;
        }
        // The same static array is returned on every call, so its contents change with the next
        // call.
        return sBuffer;
    }

    /**
     * 计算音频数据的最大振幅
     *
     * @param var 音频数据 short[]
     * @return 最大振幅
     */
    public static int getMaxAmplitude(short[] var, int r) {
        // Sized from r, not var.length: var must hold at most r samples, and slots past var.length
        // stay zero, so they cannot raise the maximum.
        byte[] bytes = new byte[r * 2];

        int index = 0;
        for (int i = 0; i < var.length; i++) {
            byte[] buffer = shortToByte(var[i]);
            bytes[index++] = buffer[0];
            bytes[index++] = buffer[1];
        }
        int maxAmplitude = 0;//振幅
        for (int j = 0; j < bytes.length / 2; j++) {
            index = j * 2;
            short sh = getShort(bytes[index], bytes[index + 1]);
            // Math.abs works on the int-promoted sample, so -32768 counts as 32768 rather than
            // overflowing.
            if (Math.abs(sh) > maxAmplitude) {
                maxAmplitude = Math.abs(sh);
            }
        }
        return maxAmplitude;
    }

    // 由绝对值最大的采样值换算音量等级
    public static int getLevelDB(short[] var, int r) {
        if (sAmplitudeData == null || sAmplitudeData.length != r * 2) {
            sAmplitudeData = new byte[r * 2];
        }

        int index = 0;
        for (int i = 0; i < var.length; i++) {
            byte[] buffer = shortToByte(var[i]);
            sAmplitudeData[index++] = buffer[0];
            sAmplitudeData[index++] = buffer[1];
        }

        short db = 0;
        // Keeps the signed sample with the largest magnitude; when two magnitudes are equal, the
        // first one stays.
        for (int j = 0; j < sAmplitudeData.length / 2; j++) {
            index = j * 2;
            short sh = getShort(sAmplitudeData[index], sAmplitudeData[index + 1]);
            if (Math.abs(sh) > Math.abs(db)) {
                db = sh;
            }
        }
        // Scales the peak by 159/26214 in int arithmetic, truncating toward zero: a peak of -13107
        // gives -2084013/26214 = -79, so 79, and a full-scale 32767 gives 198.
        int dbValue = Math.abs(db * 159 / 26214);
        return dbValue;
    }

    /**
     * 声音膨胀
     */
    public static void audioSwell(short[] var, int offset, int length) {
        for (int i = offset; i < offset + length; i++) {
            // The compound assignment casts back to short; with a factor of 0.8 no product leaves
            // the short range, e.g. 1000 becomes 800.
            var[i] *= AUDIO_SWELL;
        }
    }

    /**
      * 声音膨胀
      *
     * @param factor 倍率因子
     */
    public static void audioSwell(short[] var, int offset, int length, float factor) {
        int tmp;
        for (int i = offset; i < offset + length; i++) {
            tmp = (int) (var[i] * factor);
            // Clamps instead of letting the cast wrap: 20000 with factor 2.0 gives 40000, which is
            // stored as 32767.
            if (tmp > 32767) {
                tmp = 32767;
            } else if (tmp < -32768) {
                tmp = -32768;
            }
            var[i] = (short) tmp;
        }
    }

    public static short[] byteArray2ShortArray(byte[] data) {
        if (data != null && data.length > 0) {
            // An odd byte count rounds up, and the missing high byte of the last sample is taken
            // as 0: three bytes give two samples, the second being data[2] & 0xff.
            int size = (data.length + 1) / 2;
            short[] rawdata = new short[size];
            byte[] buf = new byte[2];
            for (int i = 0; i < size; i++) {
                buf[0] = data[2 * i];
                buf[1] = (2 * i + 1 < data.length) ? data[2 * i + 1] : 0;
                rawdata[i] = byteToShort(buf);
            }
            return rawdata;
        } else {
            return null;
        }
    }

    public static byte[] shortArray2ByteArray(short[] rawdata) {
        if (rawdata != null && rawdata.length > 0) {
            int size = rawdata.length;
            byte[] buf = new byte[size * 2];
            for (int i = 0; i < size; i++) {
                byte[] buffer = shortToByte(rawdata[i]);
                buf[2 * i] = buffer[0];
                buf[2 * i + 1] = buffer[1];
            }
            return buf;
        } else {
            return null;
        }
    }

    public static short getShort(byte data0, byte data1) {
        // The shift sign-extends data1, but the cast to short drops everything above bit 15, so
        // bytes 0x34 and 0x12 give 0x1234.
        return (short) ((data0 & 0xff) | (data1 << 8));
    }

    public static short byteToShort(byte[] b) {
        short s = 0;
        short s0 = (short) (b[0] & 0xff);// 最低位
        short s1 = (short) (b[1] & 0xff);
        s1 <<= 8;
        s = (short) (s0 | s1);
        return s;
    }

    /**
     * 函数名：File2byte
     * 作用：将文件转化为字节数组
     * 参数：文件路径
     * 返回：byte[]
     */
    public static byte[] File2byte(String filePath) {
        // Stays null if the file cannot be opened or read; the error is only printed.
        byte[] buffer = null;
        try {
            File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] b = new byte[1024];
                int n;
                while ((n = fis.read(b)) != -1) {
                    bos.write(b, 0, n);
                }
                bos.close();
                buffer = bos.toByteArray();
            } finally {
                fis.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * 函数名：byte2File
     * 作用：将字节数组写入文件
     * 参数：byte[]，目录，文件名
     */
    public static void byte2File(byte[] buf, String filePath, String fileName) {
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        File file = null;
        try {
            File dir = new File(filePath);
            if (!dir.exists()) {// 判断文件目录是否存在
                dir.mkdirs();
            }
            // FileOutputStream without append truncates any existing file of this name.
            file = new File(filePath + File.separator + fileName);
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(buf);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * 该音量随着分贝变化，分为从1-15
     */
    public static String getVolumePic(int db) {
        // Clamps to 1..15 and zero-pads to two digits: 7 gives talk/talk_0007.jpg, 12 gives
        // talk/talk_0012.jpg, and 0 or less gives talk/talk_0001.jpg.
        if(db<=0) {
            db=1;
        }else if(db>=15) {
            db=15;
        }
        String suffix = ((db<10)?"0"+db:db) + "";
        return "talk/talk_00" + suffix + ".jpg";
    }
}
