package com.amazon.whisperlink.service.fling.media;

import org.apache.thrift.TEnum;

/**
 * Why a simple player rejected a call; carried by SimplePlayerException.
 */
public enum SimplePlayerError implements TEnum {
  /** An argument is out of range or malformed. */
  INVALID_ARGUMENT(0),
  /** The call does not fit the player's state. */
  INVALID_STATE(1),
  /** The player failed doing what was asked (the media could not be fetched, for example). */
  FAILED(2);

  /**
   * Wire number sent in SimplePlayerException's error field. Keep each value fixed once peers use
   * it.
   */
  private final int value;

  private SimplePlayerError(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  /**
   * The constant with this wire value, or null if there is none.
   */
  public static SimplePlayerError findByValue(int value) {
    for (SimplePlayerError error : values()) {
      if (error.value == value) {
        return error;
      }
    }
    // Readers store this result directly, so an error received from the wire can be null.
    return null;
  }
}
