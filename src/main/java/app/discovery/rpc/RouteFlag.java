package app.discovery.rpc;

import org.apache.thrift.TEnum;

/**
 * Bits of the flags tested on a route.
 */
public enum RouteFlag implements TEnum {
  /**
   * Each flag is a distinct single bit, so both fit in one int; SECONDARY with ENDPOINT gives 3.
   */
  SECONDARY(1),
  ENDPOINT(2);

  private final int value;

  private RouteFlag(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }
}
