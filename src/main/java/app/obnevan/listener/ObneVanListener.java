package app.obnevan.listener;

import com.amazon.whisperlink.platform.l_2;

/**
 * Declares no members of its own; all come from l_2.
 */
public interface ObneVanListener extends l_2 {
}
