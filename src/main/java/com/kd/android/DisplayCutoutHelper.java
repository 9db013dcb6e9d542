package com.kd.android;

import android.view.WindowManager;

// Sets the display cutout mode; the field exists only from API level 28 on.
public abstract class DisplayCutoutHelper
{
    /**
     * Callers must check for API level 28 or higher first, as SplashActivity does.
     */
    public static void setLayoutInDisplayCutoutMode (final WindowManager.LayoutParams layout, final int mode) {
        layout.layoutInDisplayCutoutMode = mode;
    }
}
