package app.discovery.rpc;

import org.apache.thrift.TEnum;

/**
 * Who may reach a service; Service.accessLevel carries one of these values. DEFAULT shares
 * the value of ALL, so a description without an access level counts as public.
 */
public enum AccessLevel implements TEnum {
  LOCAL(1),
  ALL(2),
  HIDDEN(3),
  PLATFORM(4),
  DEFAULT(2);

  private final int value;

  private AccessLevel(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  /**
   * The constant with this exact name, or null if there is none.
   */
  public static AccessLevel fromString(String name) {
    if (name == null) {
      return null;
    }
    for (AccessLevel level : values()) {
      // The name match is case-sensitive, so "all" gives null. "DEFAULT" returns DEFAULT, not ALL,
      // though both hold 2.
      if (level.name().equals(name)) {
        return level;
      }
    }
    return null;
  }
}
