/*
 * Logging contract that takes a message and returns an int.
 */
package com.studio.main.utils.logging;

public interface Logger {

    @SuppressWarnings("UnusedReturnValue")
    int log(String message);

}
