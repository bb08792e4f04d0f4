package app.common.util;

import com.amazon.whisperlink.util.StringUtil;

import java.util.Locale;

/**
 * Puts a raw device identifier into the form used as a device uuid: lower case letters, digits
 * and '-', so it can stand in a ':'-separated service name. Blank ids give null.
 */
public class IdFormat {
    public static String format(String rawId) {
        if (StringUtil.isBlank(rawId)) {
            return null;
        }
        // Trimming and lower-casing happen before the filter, so " AB:cd " gives "abcd".
        return rawId.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9-]", "");
    }
}
