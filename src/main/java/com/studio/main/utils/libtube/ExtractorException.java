/*
 * Checked exception that carries only a message string.
 */
package com.studio.main.utils.libtube;

public class ExtractorException extends Exception {

    public ExtractorException(String message) {
        super(message);
    }
}
