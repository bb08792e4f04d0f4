package app.discovery.rpc;

import org.apache.thrift.TEnum;

/**
 * Security a service requires; Service.security carries one of these values.
 */
public enum Security implements TEnum {
  /**
   * NONE, value 0, is the only level defined.
   */
  NONE(0);

  private final int value;

  private Security(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  /**
   * The constant with this exact name, or null if there is none.
   */
  public static Security fromString(String name) {
    if (name == null) {
      return null;
    }
    // Names are matched exactly and case-sensitively, so "none" returns null.
    for (Security level : values()) {
      if (level.name().equals(name)) {
        return level;
      }
    }
    return null;
  }
}
