package com.amazon.whisperlink.service.fling.media;

import org.apache.thrift.TEnum;

/**
 * Where a simple player stands; SimplePlayerStatus.state carries one of these values.
 */
public enum SimplePlayerState implements TEnum {
  NO_SOURCE(0),
  PREPARING_MEDIA(1),
  READY_TO_PLAY(2),
  PLAYING(3),
  PAUSED(4),
  SEEKING(5),
  FINISHED(6),
  ERROR(7);

  /**
   * Wire number carried in SimplePlayerStatus.state. Values 0 to 7 must stay fixed.
   */
  private final int value;

  private SimplePlayerState(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  /**
   * The constant with this wire value, or null if there is none.
   */
  public static SimplePlayerState findByValue(int value) {
    for (SimplePlayerState state : values()) {
      if (state.value == value) {
        return state;
      }
    }
    // Numbers outside 0 to 7 yield null, which SimplePlayerStatus.read stores as is.
    return null;
  }
}
