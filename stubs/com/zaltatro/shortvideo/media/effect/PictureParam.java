// Stands in for the short-video SDK's effect engine (not served): the parameters of a picture effect; here only the type.
package com.zaltatro.shortvideo.media.effect;

public class PictureParam extends BaseParam {
}
