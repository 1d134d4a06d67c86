package com.bravenor.kugouthirdpartlogin.f;

/**
 * Turns a hexadecimal text (two digits a byte, either case) back into its bytes.
 */
public class HexDecoder {

    public static byte[] decode(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        int len = hex.length() / 2;
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
