/*
 * Unchecked exception carrying only a message, used for a platform name the library cannot serve.
 */
package com.amazon.A3L.messaging.exception;

public class PlatformNotSupportedException extends RuntimeException {
    public PlatformNotSupportedException(String message){
        super(message);
    }
}
