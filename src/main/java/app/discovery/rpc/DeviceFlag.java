package app.discovery.rpc;

import org.apache.thrift.TEnum;

/**
 * Bits of the flags tested on a device.
 */
public enum DeviceFlag implements TEnum {
  /**
   * getValue gives the integer sent on the wire. SPECIAL is bit value 1.
   */
  SPECIAL(1);

  private final int value;

  private DeviceFlag(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }
}
