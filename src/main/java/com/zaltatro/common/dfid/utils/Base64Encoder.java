/*
 * Encodes a byte array as standard padded Base64 text, using a 64-entry alphabet built once in the
 * static block. Input is read three bytes at a time, and each 24-bit group becomes four
 * characters. A leftover one or two bytes become two or three characters followed by "=" padding.
 */
package com.zaltatro.common.dfid.utils;

public final class Base64Encoder {
	/**
	 * Maps each 7-bit ASCII code to its 6-bit Base64 value, with -1 for every character outside
	 * the alphabet.
	 */
	static private final byte[] DECODE_TABLE;
	static private final char[] ENCODE_TABLE;

    static {
    	DECODE_TABLE = new byte[128];
        for (int i = 0; i < 128; i++) {
            DECODE_TABLE[i] = (byte) -1;
        }
        for (int i = 'Z'; i >= 'A'; i--) {
        	DECODE_TABLE[i] = (byte) (i - 'A');
        }
        for (int i = 'z'; i >= 'a'; i--) {
        	DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }
        for (int i = '9'; i >= '0'; i--) {
        	DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }
        DECODE_TABLE['+'] = (byte) 62;
        DECODE_TABLE['/'] = (byte) 63;

        ENCODE_TABLE = new char[64];
	    for (int i = 0; i <= 25; i++) {
	    	ENCODE_TABLE[i] = (char) ('A' + i);
	    }
	    for (int i = 26, j = 0; i <= 51; i++, j++) {
	    	ENCODE_TABLE[i] = (char) ('a' + j);
	    }
	    for (int i = 52, j = 0; i <= 61; i++, j++) {
	    	ENCODE_TABLE[i] = (char) ('0' + j);
	    }
	    ENCODE_TABLE[62] = (char) '+';
	    ENCODE_TABLE[63] = (char) '/';
    }

	public static String encode(byte[] raw) {
	    if (null == raw) {
	        return null;
	    }
	    // first figure out how many bits our output is
	    int bits = raw.length * 8;
		if (0 == bits) {
			return "";
		}
	    // quantum good bits times the number of quantums plus 1
	    // if uneven number of quantums
	    char[] encoded = new char[((bits % 24) != 0) ? ((bits / 24) + 1) * 4 : (bits / 24) * 4];
	    int quantums = bits / 24;
	    int quantumI = 0;
	    int encodedI = 0;
	    byte b0, b1, b2, b3, b4, b5;
	    byte packed_2_3, packed_4_5;
	    byte packed_0, packed_1;
	    for (int i = 0; i < quantums; i++) {
	        b0 = raw[quantumI++];
	        b1 = raw[quantumI++];
	        b2 = raw[quantumI++];
	        b3 = (byte) (b1 & 0xf);
	        b4 = (byte) (b0 & 0x3);
	        packed_2_3 = (byte) (b0 >> 2);
	        // Java bytes are signed, so the right shift copies the sign bit into the top two
	        // positions, and XOR with 0xc0 clears them. For example, 0x80 shifts to 0xE0 and
	        // becomes 0x20.
	        if ((b0 & 0x80) != 0) {
	        	packed_2_3 ^= 0xc0;
	        }
	        packed_4_5 = (byte) (b1 >> 4);
	        if ((b1 & 0x80) != 0) {
	        	packed_4_5 ^= 0xf0;
	        }
	        packed_0 = (byte) (((b2 & 0x80) == 0) ? (b2 >> 6) : ((b2 >> 6) ^ 0xfc));
	        packed_1 = b2;
	        b5 = (byte) (packed_1 & 0x3f);
	        // The four indices are the top 6 bits of byte 0; the low 2 of byte 0 with the top 4 of
	        // byte 1; the low 4 of byte 1 with the top 2 of byte 2; and the low 6 of byte 2.
	        encoded[encodedI++] = ENCODE_TABLE[packed_2_3];
	        encoded[encodedI++] = ENCODE_TABLE[(b4 << 4) | packed_4_5];
	        encoded[encodedI++] = ENCODE_TABLE[(b3 << 2) | packed_0];
	        encoded[encodedI++] = ENCODE_TABLE[b5];
	    }
	    if ((bits % 24) != 0) {
	        byte b6, b7;
	        byte packedCh7;
	        // Input length is a whole number of bytes, so the remainder is 1 or 2 bytes.
	        int tail = (bits % 24) / 8;
	        if (tail == 1) {
	            b4 = raw[quantumI++];
	            b3 = (byte) (b4 & 0x3);
	            b4 = (byte) (b4 >> 2);
	            if ((b4 & 0x80) != 0) {
	            	b4 ^= 0xc0;
	            }
	            // One byte fills only 8 of 12 bits, so its low two bits move to the top of the
	            // second index and the rest are zero.
	            b5 = (byte) ((b3 << 4) & 0x3f);
	            encoded[encodedI++] = ENCODE_TABLE[b4];
	            encoded[encodedI++] = ENCODE_TABLE[b5];
	            encoded[encodedI++] = '=';
	            encoded[encodedI++] = '=';
	        } else if (tail == 2) {
	            b5 = raw[quantumI++];
	            b6 = raw[quantumI++];
	            b7 = (byte) (b6 & 0xf);
	            b3 = (byte) (b5 & 0x3);
	            b4 = (byte) (b5 >> 2);
	            if ((b4 & 0x80) != 0) {
	            	b4 ^= 0xc0;
	            }
	            packedCh7 = (byte) (b6 >> 4);
	            if ((packedCh7 & 0x80) != 0) {
	            	packedCh7 ^= 0xf0;
	            }
	            // Example: "Ma" (0x4D, 0x61) gives indices 19, 22 and 4, so "TWE=".
	            b6 = (byte) (b7 << 2);
	            encoded[encodedI++] = ENCODE_TABLE[b4];
	            encoded[encodedI++] = ENCODE_TABLE[(b3 << 4) | packedCh7];
	            encoded[encodedI++] = ENCODE_TABLE[b6];
	            encoded[encodedI++] = '=';
	        }
	    }
	    return new String(encoded);
	}

}
