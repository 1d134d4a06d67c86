package com.zaltatro.svedit.play;

/**
 * Whether volume control is enabled, plus its integer range and default.
 */
public interface VolumeConfig {
    boolean isEnabled();
    int getMinValue();
    int getMaxValue();
    int getDefaultValue();
}
