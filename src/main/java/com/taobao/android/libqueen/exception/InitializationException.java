/*
 * Checked exception for a failed initialization, carrying either a message or a wrapped cause.
 */
package com.taobao.android.libqueen.exception;

public class InitializationException extends Exception {
    public InitializationException(String message) {
        super(message);
    }

    public InitializationException(Throwable cause) {
        super(cause);
    }
}
