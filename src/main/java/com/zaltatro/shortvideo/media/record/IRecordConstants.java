package com.zaltatro.shortvideo.media.record;

/**
 * Constants of the recorder; MVController takes them by implementing this.
 */
public interface IRecordConstants {
}
