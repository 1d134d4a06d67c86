// Stands in for the short-video SDK's filter engine (not served): receives each frame read back as RGBA.
package com.zaltatro.shortvideo.media.filter.costar;

import java.nio.ByteBuffer;

public interface CostarDataCallback {
    void onCostarData(ByteBuffer rgba, int width, int height);
}
