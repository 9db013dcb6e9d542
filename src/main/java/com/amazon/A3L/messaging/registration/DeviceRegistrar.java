package com.amazon.A3L.messaging.registration;

import android.content.Context;

import com.amazon.A3L.messaging.ADM.registration.ADMRegistrar;
import com.amazon.A3L.messaging.FCM.registration.FCMRegistrar;
import com.amazon.A3L.messaging.exception.PlatformNotSupportedException;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class DeviceRegistrar {
    private final String TAG = "DeviceRegistrar";

    /**
     * Returns an already-failed Task, so callers handle an unknown platform through the same Task
     * path as real failures.
     */
    private Task<String> getPlatformNotFoundExceptionTask(){
        TaskCompletionSource<String> taskCompletionSource = new TaskCompletionSource<>();
        taskCompletionSource.setException(new PlatformNotSupportedException("None of the valid platforms available."));
        return taskCompletionSource.getTask();
    }

    /**
     * Call back response for callback listener
     */
    public void sendCallBackResponse(OnInitCallback onInitCallback, String initState, String message, Exception e, String regId) {
        // A null callback is ignored without any error.
        if(onInitCallback != null) {
            InitCallbackResponse initCallbackResponse = new InitCallbackResponse(initState, message, e, regId);
            onInitCallback.onReady(initCallbackResponse);
        }
    }

    /**
     * To register the device, the method tries to register the device on a new thread.
     *
     * @param onInitCallback if supplied the registration callback event is received
     *                       and provided by the callback, otherwise a broadcast message is sent
     */
    public void startDeviceRegistration(final Context context, final OnInitCallback onInitCallback, final String currentPlatform) {
        // Each call starts a new thread. The ADM branch blocks this thread while it waits for ADM;
        // the FCM branch returns as soon as its listener is added.
        new Thread() {
            @Override
            public void run() {
               if("ADM_PLATFORM".equals(currentPlatform)) {
                    ADMRegistrar admRegistrar = new ADMRegistrar();
                    admRegistrar.registerDevice(context, onInitCallback);
                } else if("FCM_PLATFORM".equals(currentPlatform)) {
                    FCMRegistrar fcmRegistrar = new FCMRegistrar();
                    fcmRegistrar.registerDevice(onInitCallback);
                }
            }
        }.start();
    }

    /**
    * Returns a task with the registration token for ADM or FCM.
    * For any other platform the task fails with a PlatformNotSupportedException.
    * */
    public Task<String> getToken(Context context, String platform){
        // Comparing from the literal means a null platform falls through to the failed Task
        // instead of throwing.
        if("ADM_PLATFORM".equals(platform)) {
            return new ADMRegistrar().getToken(context);
        }
        if("FCM_PLATFORM".equals(platform)){
            return new FCMRegistrar().getToken();
        }
        return getPlatformNotFoundExceptionTask();
    }

}
