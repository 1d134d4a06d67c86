// Stands in for the short-video SDK's face-detect engine (not served): the base of its detect helpers; here only the type.
package com.zaltatro.shortvideo.media.detect_ex;

public class BaseDetectHelper {
}
