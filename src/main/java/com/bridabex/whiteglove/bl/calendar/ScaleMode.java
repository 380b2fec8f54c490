package com.bridabex.whiteglove.bl.calendar;

/**
 * Modes for ImageUtils sizing; MediaHelper passes FIT in both calls.
 */
public enum ScaleMode {
    CROP,
    FIT
}
