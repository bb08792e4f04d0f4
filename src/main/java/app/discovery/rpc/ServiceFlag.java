package app.discovery.rpc;

import org.apache.thrift.TEnum;

/**
 * Bits of Service.flags. DEFAULT sets none.
 */
public enum ServiceFlag implements TEnum {
  /**
   * Each value is one bit, so flags combine with OR: HIDDEN | PRIORITY_LOW is 1 | 4 = 5.
   */
  DEFAULT(0),
  HIDDEN(1),
  LOCAL_ONLY(2),
  PRIORITY_LOW(4),
  PRIORITY_MEDIUM(8),
  PRIORITY_HIGH(16);

  private final int value;

  private ServiceFlag(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  /**
   * The constant with this exact name, or null if there is none.
   */
  public static ServiceFlag fromString(String name) {
    if (name == null) {
      return null;
    }
    // The match is exact and case-sensitive.
    for (ServiceFlag level : values()) {
      if (level.name().equals(name)) {
        return level;
      }
    }
    return null;
  }
}
