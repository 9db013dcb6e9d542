/*
 * Base activity that covers its window with the "logo" drawable until dismissSplash fades it out.
 * It also keeps the system UI immersive, lays out into the short-edge cutout area, and follows the
 * system auto-rotate setting. The overlay is a separate window added through the WindowManager in
 * onAttachedToWindow. m_Splash and m_SplashDismissed together ensure that the overlay is shown at
 * most until dismissal and removed by onDestroy if still up. The rotation observer is registered
 * in onCreate, unregistered in onDestroy, and runs on m_Handler.
 */
package com.kd.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

/** @exclude */
@SuppressWarnings("unused")
abstract public class SplashActivity extends Activity
{
    /**
     * Created while the activity is constructed on the main thread, so observer callbacks run on
     * the main looper.
     */
    protected final Handler m_Handler = new Handler();
    private ImageView m_Splash;
    /**
     * Set by dismissSplash even when no overlay exists yet, so a later window attach does not show
     * one.
     */
    private boolean m_SplashDismissed;

    private final ContentObserver m_SystemSettingsObserver = new ContentObserver(m_Handler) {
        @Override
        public void onChange(boolean selfChange)
        {
            // The one-argument callback forwards, so both forms apply the same mapping.
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri)
        {
            // With auto-rotate on, fixed orientations become their sensor forms (LANDSCAPE to
            // SENSOR_LANDSCAPE, UNSPECIFIED to SENSOR). With it off, the mapping is reversed. Any
            // other orientation is left unchanged.
            if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) != 0) {
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }

        @Override
        public boolean deliverSelfNotifications()
        {
            // True, so changes made by this app also trigger the orientation update.
            return true;
        }
    };

    public void dismissSplash()
    {
        m_SplashDismissed = true;

        final ImageView splash = m_Splash;
        if (splash == null)
            return;

        // Cleared before the fade so that a repeat call or onDestroy leaves the fading view alone.
        // The end listener removes it instead.
        m_Splash = null;

        // Fades alpha to 0 over 600 ms, accelerating toward the end.
        final Animator animator = ObjectAnimator.ofFloat(splash, "alpha", 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator)
            {
                getWindowManager().removeView(splash);
                // Dropping the drawable releases the image once the overlay window is gone.
                splash.setImageDrawable(null);
            }
        });
        animator.setDuration(600).setInterpolator(new AccelerateInterpolator());
        animator.start();
    }

    @Override
    public void onAttachedToWindow()
    {
        if (m_Splash == null && !m_SplashDismissed) {
            // The drawable is looked up by name at runtime. An app without a drawable named "logo"
            // gets id 0 and no overlay.
            final int id = getResources().getIdentifier("drawable/logo", null, getPackageName());
            if (id != 0) {
                m_Splash = new ImageView(this);
                m_Splash.setImageResource(id);
                m_Splash.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // A full-screen, translucent application-level window laid out over the whole
                // screen.
                final WindowManager.LayoutParams parms =
                        new WindowManager.LayoutParams(WindowManager.LayoutParams.LAST_APPLICATION_WINDOW,
                                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN|
                                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                PixelFormat.TRANSLUCENT);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowManager.LayoutParams param = getWindow().getAttributes();
                    // Copies the activity's cutout mode so the overlay covers the same area. The
                    // field only exists from API 28 on.
                    DisplayCutoutHelper.setLayoutInDisplayCutoutMode(parms, param.layoutInDisplayCutoutMode);
                }

                KDUtils.setImmersive(m_Splash);
                getWindowManager().addView(m_Splash, parms);
            }
        }

        super.onAttachedToWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Registered before the window is set up and then invoked once, so the current auto-rotate
        // setting takes effect immediately.
        getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, m_SystemSettingsObserver);
        m_SystemSettingsObserver.onChange(true);

        // Window features must be requested before any content is added, so this precedes
        // super.onCreate and any subclass setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawableResource(android.R.color.black);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Then set it to shortEdges
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            // Short-edge mode lets content extend into a cutout on the short edges of the screen.
            DisplayCutoutHelper.setLayoutInDisplayCutoutMode(layoutParams, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        }

        super.onCreate(savedInstanceState);
        final View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener
            (new View.OnSystemUiVisibilityChangeListener()
            {
                @Override
                public void onSystemUiVisibilityChange(final int visibility)
                {
                    // Any change, such as the user revealing the bars, reapplies the immersive
                    // flags. The visibility value itself is ignored.
                    restoreImmersive(decorView, visibility);
                }
            });
    }

    private static void restoreImmersive(final View view, final int visibility)
    {
        KDUtils.setImmersive(view);
    }

    @Override
    protected void onDestroy()
    {
        getContentResolver().unregisterContentObserver(m_SystemSettingsObserver);
        // An overlay still shown when the activity goes is removed with it.
        if (m_Splash != null) {
            // Removed synchronously because the activity's window is going away. An overlay
            // already fading was cleared by dismissSplash and is left to its animator.
            getWindowManager().removeViewImmediate(m_Splash);
            m_Splash = null;
        }
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        if (!hasFocus)
            return;

        // Reapplied whenever focus returns, for example after a dialog closes, because focus loss
        // can bring the system bars back.
        KDUtils.setImmersive(getWindow().getDecorView());
    }
}
