/*
 * Unchecked exception whose text is also kept in a public message field.
 */
package com.kd.android;

/** @exclude */
@SuppressWarnings("serial")
public class MailtoException extends RuntimeException {
    public String message;
 
    MailtoException(String message) {
        super(message);
        this.message = message;
    }
}
