package app.obnevan.listener;

import com.amazon.whisperlink.platform.PlatformFeature;

/**
 * Declares no members of its own; all come from PlatformFeature.
 */
public interface ObneVanListener extends PlatformFeature {
}
