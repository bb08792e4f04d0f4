/*
 * Holds the single callback run when something is dismissed.
 */
package com.studio.main.callbacks;

public interface DismissCallback {
    void onDismiss();
}
