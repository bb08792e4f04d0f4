package com.amazon.whisperlink.service.fling.media;

import org.apache.thrift.TEnum;

/**
 * How seek reads its position: from the start of the media, or from the current position.
 */
public enum SimplePlayerSeekMode implements TEnum {
  ABSOLUTE(0),
  RELATIVE(1);

  /**
   * Wire number: ABSOLUTE is 0 and RELATIVE is 1. Peers must agree on both.
   */
  private final int value;

  private SimplePlayerSeekMode(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  /**
   * The constant with this wire value, or null if there is none.
   */
  public static SimplePlayerSeekMode findByValue(int value) {
    for (SimplePlayerSeekMode mode : values()) {
      if (mode.value == value) {
        return mode;
      }
    }
    // Unknown numbers yield null.
    return null;
  }
}
