package com.kd.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest
{
    /** The splash is the ImageView window that SplashActivity adds over its own. */
    static ImageView findSplash()
    {
        for (View view : WindowManagerGlobal.getInstance().getWindowViews())
            if (view instanceof ImageView)
                return (ImageView) view;
        return null;
    }

    @Test
    public void startedActivityShowsLogoSplash()
    {
        KDNativeActivity activity = Robolectric.buildActivity(KDNativeActivity.class).setup().get();
        ImageView splash = findSplash();
        assertNotNull(splash);
        assertTrue(splash.isAttachedToWindow());
        int logo = activity.getResources().getIdentifier("drawable/logo", null, activity.getPackageName());
        assertEquals(logo, shadowOf(splash.getDrawable()).getCreatedFromResId());
    }
}
