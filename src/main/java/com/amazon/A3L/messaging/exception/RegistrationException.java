/*
 * Unchecked exception carrying only a message; callers need not declare or catch it.
 */
package com.amazon.A3L.messaging.exception;

public class RegistrationException extends RuntimeException {
    public RegistrationException(String message){
        super(message);
    }
}
