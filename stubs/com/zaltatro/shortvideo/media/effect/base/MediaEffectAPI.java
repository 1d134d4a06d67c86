// Stands in for the short-video SDK's effect engine (not served): the engine handle a filter is initialised with; here only the type.
package com.zaltatro.shortvideo.media.effect.base;

public class MediaEffectAPI {
}
