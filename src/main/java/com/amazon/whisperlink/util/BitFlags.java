/*
 * Treats Thrift enum values as bit masks: combine ORs each flag's value into an int, mask does the
 * same starting from zero, and the has* tests AND a flag word against such a mask.
 */
package com.amazon.whisperlink.util;

import org.apache.thrift.TEnum;

public class BitFlags {
    public static <T extends TEnum> int combine(int initialFlags,
            T... flags) {
        for (T flag : flags) {
            initialFlags |= flag.getValue();
        }
        return initialFlags;
    }

    public static <T extends TEnum> boolean hasFlag(int flags, T flag) {
        return hasAllFlags(flags, flag);
    }

    public static <T extends TEnum> boolean hasAllFlags(int flags, T... allFlags) {
        int mask = mask(allFlags);
        // With no flags the mask is 0, so this is true while hasAnyFlag gives false.
        return (flags & mask) == mask;
    }

    public static <T extends TEnum> boolean hasAnyFlag(int flags, T... anyFlags) {
        int mask = mask(anyFlags);
        return (flags & mask) != 0;
    }

    public static <T extends TEnum> int mask(T... flags) {
        return combine(0, flags);
    }
}
