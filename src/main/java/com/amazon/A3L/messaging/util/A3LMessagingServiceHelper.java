/*
 * Produces the two intents that carry registration ids and incoming messages to the app. Both are
 * limited to the app's own package, and ids travel in the REG_ID extra.
 */
package com.amazon.A3L.messaging.util;

import android.content.Context;
import android.content.Intent;

/**
 * Builds the broadcasts that the library sends to the app's own package.
 */
public class A3LMessagingServiceHelper {
    public static final String DEVICE_ID_ACTION = "com.amazon.A3L.messaging.intent.DEVICE_ID";
    public static final String MESSAGE_ACTION = "com.amazon.A3L.messaging.intent.MESSAGE";
    public static final String REG_ID = "REG_ID";

    public static Intent getDeviceIdIntent(Context context, String regId) {
        // setPackage makes the broadcast go only to this package, so receivers in other apps do
        // not get the id.
        return new Intent(DEVICE_ID_ACTION).setPackage(context.getPackageName()).putExtra(REG_ID, regId);
    }

    /**
     * The message intent itself becomes the broadcast, so its extras go along unchanged.
     */
    public static Intent createMessageIntent(Context context, Intent messageIntent) {
        // Changes the given intent in place and returns it, so the caller's object now also
        // carries MESSAGE_ACTION and the package.
        return messageIntent.setAction(MESSAGE_ACTION).setPackage(context.getPackageName());
    }
}
