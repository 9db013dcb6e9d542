/*
 * Unchecked exception that ADMTopicSubscriber throws when a topic subscription reports an error,
 * times out or is interrupted.
 */
package com.amazon.A3L.messaging.exception;

public class TopicSubscriptionException extends RuntimeException {

    private String message;
    public TopicSubscriptionException(String message){
        super(message);
        this.message = message;
    }
    public TopicSubscriptionException(){

    }
}
