// Stands in for the short-video SDK's native edit player: the callback of a picture template, told which picture is shown.
package com.zaltatro.shortvideo.media.api.effect;

public interface PictureTemplateCallback {
    void setPictureIndex(int index);
}
