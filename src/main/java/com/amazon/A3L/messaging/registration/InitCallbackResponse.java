/*
 * Immutable value handed to OnInitCallback.onReady. All four fields are set in the constructor and
 * only read afterwards.
 */
package com.amazon.A3L.messaging.registration;

/**
 * The result of a registration: the state ("SUCCESS" or "FAIL"), the error message and exception
 * of a failure, and the registration id of a success.
 */
public class InitCallbackResponse {
    private final String state;
    private final String message;
    private final Exception exception;
    private final String regId;

    /**
     * Nothing checks that the fields agree with the state, and any of them may be null. The tests
     * expect a null exception on success.
     */
    public InitCallbackResponse(String state, String message, Exception exception, String regId) {
        this.state = state;
        this.message = message;
        this.exception = exception;
        this.regId = regId;
    }

    public String getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public Exception getException() {
        return exception;
    }

    public String getRegId() {
        return regId;
    }
}
