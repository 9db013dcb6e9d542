/*
 * Obtains an ADM registration id, reusing the one ADM already holds or else starting registration
 * and blocking until an EventReceiver reports a token or an error. getToken runs that lookup on a
 * one-off worker thread and returns it as a Task. registerDevice runs it on the caller's thread
 * and reports through an OnInitCallback or, with none, a broadcast. Both entry points share
 * getRegistrationId, which falls back to createRegistrationId.
 */
package com.amazon.A3L.messaging.ADM.registration;

import android.content.Context;

import com.amazon.A3L.messaging.ADM.ADMMessagingHelper;
import com.amazon.A3L.messaging.ADM.EventReceiver;
import com.amazon.A3L.messaging.exception.RegistrationException;
import com.amazon.A3L.messaging.registration.DeviceRegistrar;
import com.amazon.A3L.messaging.registration.OnInitCallback;
import com.amazon.A3L.messaging.util.A3LMessagingServiceHelper;
import com.amazon.device.messaging.ADM;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ADMRegistrar {
    private ADMMessagingHelper admMessagingHelper = new ADMMessagingHelper();

    /**
    * Get regid from ADM
    * */
    public Task<String> getToken(final Context context) {
        final TaskCompletionSource<String> taskCompletionSource = new TaskCompletionSource<>();
        //Creates an executor that uses a single worker thread operating off an unbounded queue.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            executor.execute(() -> {
                try{
                    String regId = getRegistrationId(context);
                    taskCompletionSource.setResult(regId);
                }catch (RegistrationException e){
                    taskCompletionSource.setException(e);
                }
            });
            return taskCompletionSource.getTask();
        }finally {
            // shutdown only stops new submissions; the queued lookup still runs, so the worker
            // thread ends after this one call and the returned Task completes later.
            executor.shutdown();
        }
    }

    /**
     * The receiver is obtained before startRegister so the outcome is not missed, and it is
     * unregistered in finally whether the wait ends or is interrupted. A reported error takes
     * precedence; a null token with no error is reported as a time-out.
     */
    private String createRegistrationId(final Context context, ADM adm){
        EventReceiver registeredReceiver = admMessagingHelper.getRegisteredEventReceiver(context);
        adm.startRegister();
        try{
            registeredReceiver.awaitAction();
        }catch (InterruptedException e){
            // Restoring the interrupt flag lets code above this thread still see the interruption
            // after the exception.
            Thread.currentThread().interrupt();
            throw new RegistrationException("ADM registration interrupted");
        }finally {
            context.unregisterReceiver(registeredReceiver);
        }
        if(registeredReceiver.getError() != null){
            throw new RegistrationException(registeredReceiver.getError());
        }

        if(registeredReceiver.getRegistrationToken() == null){
            throw new RegistrationException("Registration time out");
        }

        return registeredReceiver.getRegistrationToken();
    }
    /**
     * A non-null id from ADM is returned as is, with no new registration; only a null id triggers
     * the blocking registration.
     */
    private String getRegistrationId(final Context context){
        ADM adm = admMessagingHelper.getADMInstance(context);
        String regId = adm.getRegistrationId();
        return regId == null ? createRegistrationId(context,adm) : regId;
    }

    /**
     * Registers the device with ADM; without a callback the registration id is broadcast instead.
     */
    public void registerDevice(final Context context, final OnInitCallback onInitCallback) {
        DeviceRegistrar deviceRegistrar = new DeviceRegistrar();
        String regId = null;
        String errMsg = null;
        RegistrationException registrationException = null;
        try{
            regId = getRegistrationId(context);
        }catch(RegistrationException e){
            errMsg = e.getMessage();
            registrationException = e;
        }

        // On failure regId stays null, so without a callback the broadcast still goes out carrying
        // a null id; with a callback the state is "FAIL" whenever an exception was caught.
        if(onInitCallback == null){
            context.sendBroadcast(A3LMessagingServiceHelper.getDeviceIdIntent(context, regId));
        }else{
            deviceRegistrar.sendCallBackResponse(onInitCallback, registrationException != null ? "FAIL" : "SUCCESS", errMsg, registrationException, regId);
        }
    }
}
