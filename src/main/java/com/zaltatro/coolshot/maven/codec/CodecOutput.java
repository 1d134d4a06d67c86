/*
 * Declares OutputBufferInfo, a mutable holder for an output buffer's data, offset, size,
 * presentation time and index; only this package can construct one.
 */
package com.zaltatro.coolshot.maven.codec;

import java.nio.ByteBuffer;

/**
 * 编解码输出缓冲区的描述信息
 */
public interface CodecOutput {
    static final class OutputBufferInfo {
        public int offset = 0;
        public ByteBuffer data = null;
        public long presentationTimeUs = 0;
        public int size = 0;
        public int index = -1;

        OutputBufferInfo() {
        }
    }
}
