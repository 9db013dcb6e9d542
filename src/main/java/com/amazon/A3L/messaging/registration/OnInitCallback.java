/*
 * A single-method interface, so a lambda can serve as the callback, as the tests pass one.
 */
package com.amazon.A3L.messaging.registration;

/**
 * Receives the result of DeviceRegistrar.startDeviceRegistration.
 */
public interface OnInitCallback {
    void onReady(InitCallbackResponse response);
}
