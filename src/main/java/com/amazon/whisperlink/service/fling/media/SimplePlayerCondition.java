package com.amazon.whisperlink.service.fling.media;

import org.apache.thrift.TEnum;

/**
 * How well the media plays; SimplePlayerStatus.condition carries one of these values.
 */
public enum SimplePlayerCondition implements TEnum {
  GOOD(0),
  WARNING_BANDWIDTH(1),
  WARNING_CONTENT(2),
  ERROR_CONTENT(3),
  ERROR_CHANNEL(4),
  ERROR_UNKNOWN(5);

  /**
   * Wire number of the constant. Changing one breaks exchange with peers that keep the old
   * numbering.
   */
  private final int value;

  private SimplePlayerCondition(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  /**
   * The constant with this wire value, or null if there is none.
   */
  public static SimplePlayerCondition findByValue(int value) {
    for (SimplePlayerCondition condition : values()) {
      if (condition.value == value) {
        return condition;
      }
    }
    // An unknown number yields null, not an exception.
    return null;
  }
}
