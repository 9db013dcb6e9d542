/*
 * Fetches the Firebase Cloud Messaging token. getToken hands back Firebase's own Task, while
 * registerDevice waits for that Task and reports the outcome through
 * DeviceRegistrar.sendCallBackResponse. registerDevice returns at once, and the callback fires
 * later from the completion listener.
 */
package com.amazon.A3L.messaging.FCM.registration;

import android.util.Log;

import com.amazon.A3L.messaging.exception.RegistrationException;
import com.amazon.A3L.messaging.registration.DeviceRegistrar;
import com.amazon.A3L.messaging.registration.OnInitCallback;
import com.google.firebase.messaging.FirebaseMessaging;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class FCMRegistrar {

    private static final String TAG = "FCMMessagingHelper";

    /**
     * Method to retrieve FCM token.
     * @return returns a task with a String indicating FCM reg Id.
     */
    public Task<String> getToken() {
        return FirebaseMessaging.getInstance().getToken();
    }

    /**
     * Registers the device with FCM and reports the result to the callback.
     */
    public void registerDevice(final OnInitCallback onInitCallback){
        Task<String> regTask = FirebaseMessaging.getInstance().getToken();
        regTask.addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                DeviceRegistrar deviceRegistrar = new DeviceRegistrar();
                // When the Task carries no exception, the message falls back to "Unknown error
                // occurred" and the exception to a new RegistrationException, so the callback
                // always gets a non-null error; regId is null. A null onInitCallback means nothing
                // is reported, since sendCallBackResponse skips it.
                if (!task.isSuccessful()) {
                    Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                    deviceRegistrar.sendCallBackResponse(
                            onInitCallback,
                            "FAIL",
                            task.getException() != null ? task.getException().getMessage() : "Unknown error occurred",
                            task.getException()!= null ? task.getException(): new RegistrationException("Unknown error occurred"),
                            null);
                    return;
                }
                // Get new FCM registration token
                deviceRegistrar.sendCallBackResponse(
                        onInitCallback,
                        "SUCCESS",
                        null,
                        null,
                        regTask.getResult());
            }
        });
    }
}
