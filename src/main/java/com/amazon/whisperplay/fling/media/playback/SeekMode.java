package com.amazon.whisperplay.fling.media.playback;

/**
 * Absolute seeks go to a position from the start of the media; Relative ones move from the
 * current position.
 */
public enum SeekMode {
    Absolute,
    Relative
}
