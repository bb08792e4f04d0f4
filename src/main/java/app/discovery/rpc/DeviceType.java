/*
 * Gives each device kind the int it is sent as: DEFAULT is 0, WHISPER_CAST_DISPLAY is 1.
 */
package app.discovery.rpc;

import org.apache.thrift.TEnum;

/**
 * Kinds of device in Device.deviceType.
 */
public enum DeviceType implements TEnum {
  DEFAULT(0),
  WHISPER_CAST_DISPLAY(1);

  private final int value;

  private DeviceType(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }
}
