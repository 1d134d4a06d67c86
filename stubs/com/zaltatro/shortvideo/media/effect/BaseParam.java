// Stands in for the short-video SDK's effect engine (not served): the base of an effect's parameters.
package com.zaltatro.shortvideo.media.effect;

public class BaseParam {
}
