/*
 * Robolectric tests of how KDNativeActivity manages its window. They cover the logo splash and its
 * fade-out, the fullscreen immersive window, an orientation that follows the auto-rotate setting,
 * and activity results forwarded to listeners of the activity's native context. Each test builds
 * its own activity. findSplash scans every window root view, so the tests see the splash only as a
 * separate window, never as a view inside the activity's layout.
 */
package com.kd.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest
{
    /**
     * The exact set of system UI flags that the activity must restore; the assertions compare for
     * equality, so one flag too many or too few fails.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_FULLSCREEN;

    /** The splash is the ImageView window that SplashActivity adds over its own. */
    static ImageView findSplash()
    {
        // Returns the first ImageView root view, or null once no splash window remains.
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
        // The logo drawable is looked up by name, and the splash's drawable must be created from
        // that resource.
        int logo = activity.getResources().getIdentifier("drawable/logo", null, activity.getPackageName());
        assertEquals(logo, shadowOf(splash.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void dismissSplashFadesItOutAndRemovesIt()
    {
        KDNativeActivity activity = Robolectric.buildActivity(KDNativeActivity.class).setup().get();
        ImageView splash = findSplash();

        activity.dismissSplash();
        // dismissSplash does not remove the splash at once; it stays until the looper runs the
        // fade.
        assertSame(splash, findSplash());
        // One second of looper time is enough to finish the fade-out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // When the fade ends, alpha is 0, the window is removed and the drawable is dropped.
        assertEquals(0f, splash.getAlpha(), 0f);
        assertNull(findSplash());
        assertNull(splash.getDrawable());
    }

    @Test
    public void splashDismissedBeforeAttachIsNeverShown()
    {
        // Only create has run, so the window is not yet attached. Dismissing at this point must
        // keep the splash from ever being added by the later lifecycle steps.
        ActivityController<KDNativeActivity> controller = Robolectric.buildActivity(KDNativeActivity.class).create();
        controller.get().dismissSplash();
        controller.start().resume().visible();
        assertNull(findSplash());
    }

    @Test
    public void windowIsFullscreenWithoutTitleAndStaysImmersive()
    {
        KDNativeActivity activity = Robolectric.buildActivity(KDNativeActivity.class).setup().get();
        Window window = activity.getWindow();
        // The window has no title bar, FLAG_FULLSCREEN is set, and the content extends into
        // display cutouts on the short edges.
        assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                window.getAttributes().layoutInDisplayCutoutMode);

        View decor = window.getDecorView();
        decor.setSystemUiVisibility(0);
        // Losing focus leaves the flags alone, and gaining focus puts the immersive flags back.
        activity.onWindowFocusChanged(false);
        assertEquals(0, decor.getSystemUiVisibility());
        activity.onWindowFocusChanged(true);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility());

        decor.setSystemUiVisibility(0);
        // Reporting that the bars became visible (0) makes the activity reapply the immersive
        // flags at once.
        decor.dispatchSystemUiVisibilityChanged(0);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility());
    }

    private static void setAutoRotate(Activity activity, int on)
    {
        // Writes the setting, notifies observers of its URI and idles the looper, so the
        // activity's observer has reacted before the assertions run.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, on);
        activity.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void orientationFollowsAutoRotateSetting()
    {
        KDNativeActivity activity = Robolectric.buildActivity(KDNativeActivity.class).setup().get();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setAutoRotate(activity, 1);
        // With auto-rotate on, landscape widens to SENSOR_LANDSCAPE, and turning it off goes back
        // to fixed LANDSCAPE; portrait behaves the same way.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        setAutoRotate(activity, 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setAutoRotate(activity, 1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        setAutoRotate(activity, 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        setAutoRotate(activity, 1);
        // Reverse landscape stays as it is even with auto-rotate on.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void activityResultsReachContextListeners()
    {
        KDNativeActivity activity = Robolectric.buildActivity(KDNativeActivity.class).setup().get();
        List<Object[]> results = new ArrayList<>();
        // Listeners in onResultListeners receive the request code, the result code and the data
        // Intent.
        activity.getNative().onResultListeners.add((requestCode, resultCode, data) ->
                results.add(new Object[] { requestCode, resultCode, data }));
        assertSame(activity, activity.getNative().getActivity());

        Intent request = new Intent("com.example.PICK");
        activity.startActivityForResult(request, 7);
        Intent data = new Intent().putExtra("answer", 42);
        // receiveResult makes the activity's onActivityResult run as if the started activity had
        // returned.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);

        // Exactly one call arrives, and it carries the same Intent instance.
        assertEquals(1, results.size());
        assertEquals(7, results.get(0)[0]);
        assertEquals(Activity.RESULT_OK, results.get(0)[1]);
        assertSame(data, results.get(0)[2]);
    }
}
