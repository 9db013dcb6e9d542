/*
 * Static helpers for an Android app: locale matching, real display size, storage paths with
 * fallbacks, manifest meta-data, URL query lookup, building a launch Intent from a URL (mailto
 * links become send Intents via MailtoUri), tablet detection, Parcel byte round-trips and
 * immersive system UI. getRealMetrics2 and resetCachedMetrics share the static cachedMetrics under
 * the class lock. isTablet reads through that cache.
 */
package com.kd.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

/** @exclude */
public abstract class KDUtils
{
    /**
     * Set only by getRealMetrics2, and only for an Activity whose real size already fits its
     * requested orientation. The same object is handed to every caller, so changing its fields
     * changes the cache.
     */
    private static DisplayMetrics cachedMetrics;
    
    /**
     * The match is one-sided: only l1's script and country must agree with l2. For example, "en"
     * vs "en_US" gives true, but "en_US" vs "en" gives false because the country "US" differs from
     * "".
     */
    public static boolean isSameLocale(java.util.Locale l1, java.util.Locale l2)
    {
        if (l1.equals(l2)) {
            return true;
        }
        
        // base language
        if (!l1.getLanguage().equals(l2.getLanguage())) {
            return false;
        }

        // script
        String s1 = androidx.core.text.ICUCompat.maximizeAndGetScript(l1);
        if (s1 != null && !s1.isEmpty() && !s1.equals(androidx.core.text.ICUCompat.maximizeAndGetScript(l2))) {
            return false;
        }
        
        // region
        String r1 = l1.getCountry();
        if (r1 != null && !r1.isEmpty() && !r1.equals(l2.getCountry())) {
            return false;
        }
        
        return true;
    }
    
    public static synchronized DisplayMetrics getRealMetrics2(Context context)
    {
        // A cached value is returned for any context, including a different activity or a
        // non-activity context.
        if (KDUtils.cachedMetrics != null) {
            return KDUtils.cachedMetrics;
        }
        
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        // Metrics that do not match the requested orientation are swapped and not cached;
        // metrics of a non-activity context are never cached.
        if (context instanceof Activity) {
            Activity current = (Activity) context;
            int orientation = current.getRequestedOrientation();
            boolean portrait = orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
                             orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            boolean landscape = orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
                             orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            // Example: landscape is requested but the real size is 1080x2340, so 2340x1080 is
            // returned. It is not cached, so the next call queries the display again.
            if ( (landscape && metrics.widthPixels < metrics.heightPixels) ||
                 (portrait && metrics.widthPixels > metrics.heightPixels)) {
                int t = metrics.widthPixels;
                metrics.widthPixels = metrics.heightPixels;
                metrics.heightPixels = t;
            } else {
                KDUtils.cachedMetrics = metrics;
            }
        }
        
        return metrics;
    }
    
    public static String getExternalCachePath(Context context)
    {
        try {
            // getExternalCacheDir may return null, for example when storage is unavailable. The
            // resulting NullPointerException, or any other Throwable, falls back to the internal
            // cache path.
            return context.getExternalCacheDir().getAbsolutePath();
        } catch (Throwable ex) {
            return getCachePath(context);
        }
    }

    public static String getExternalFilesPath(Context context)
    {
        try {
            return context.getExternalFilesDir(null).getAbsolutePath();
        } catch (Throwable ex) {
            // Fallback path assembled by hand under the external storage root with the package
            // name.
            return Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/Android/data/" + context.getPackageName() + "/files/";
        }
    }

    public static String getCachePath(Context context)
    {
        try {
            return context.getCacheDir().getAbsolutePath();
        } catch (Throwable ex) {
            // Fallback path under the data directory, e.g. <data>/data/<package>/cache/.
            return Environment.getDataDirectory().getAbsolutePath() +
                "/data/" + context.getPackageName() + "/cache/";
        }
    }

    public static String getFilesPath(Context context)
    {
        try {
            return context.getFilesDir().getAbsolutePath();
        } catch (Throwable ex) {
            return Environment.getDataDirectory().getAbsolutePath() +
                "/data/" + context.getPackageName() + "/files/";
        }
    }
    
    //Read Manifest
    public static String getMetaDataString(Context context, String key)
    {
        // Activity-level meta-data comes first, from the component of the intent that started the
        // activity. Any failure, including a missing bundle or key (null.toString), falls through
        // to the application-level lookup.
        if (context instanceof Activity)
        {
            try {
                ActivityInfo ai = context.getPackageManager().
                        getActivityInfo(
                                ((Activity)context).getIntent().getComponent(),
                                PackageManager.GET_META_DATA);
                return ai.metaData.get(key).toString();
            } catch (Throwable ex)
            {

            }
        }
        
        try {
        ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Non-string meta-data is converted with toString, so an integer entry 5 comes back as
            // "5". An absent key or bundle yields null through the catch.
            return ai.metaData.get(key).toString();
        } catch (Throwable ex)
        {
            return null;
        }
    }
    
    /** Returns the url parameter with name 'key'. */
    public static String getUrlParameter(String url, String key) {        
        // Parameters are everything after the first '?'. A URL without '?' has none.
        int index = url.indexOf('?');
        if (-1 == index) {
            return null;
        }
        String params = url.substring(index + 1);
        // The key is percent-encoded so that it matches its raw form in the query. The value found
        // is decoded.
        String encodedkey = Uri.encode(key, null);
        final int l = encodedkey.length();
        final int to = params.length() - (l + 1);   // last index where the key can still start
        // Example: params "x=1&key=v&k=2" with key "key": a match is found at 4, the char at 7 is
        // '=' and the char at 3 is '&', so the result is substring(8,9) = "v". Only the first
        // qualifying occurrence is returned.
        for (int i = 0; i <= to;) {
            i = params.indexOf(encodedkey, i);
            // Stops when no further match exists, or when the match ends the string, which keeps
            // charAt(i + l) in range.
            if (i == -1 || i + l >= params.length()) {
                break;
            }
            if (params.charAt(i + l) == '=') {
                // A match inside a longer name, such as "akey=1", fails this test, and the search
                // resumes after it.
                if (i == 0 || params.charAt(i - 1) == '&') {
                    int iend = params.indexOf('&', i + l);
                    if (iend == -1) {
                        iend = params.length();
                    }
                    return Uri.decode(params.substring(i + l + 1, iend));
                }
            }
            i += l + 1;
        }
        return null;
    }
    
    public static String getAndroidId(Context context)
    {
        return Settings.Secure.getString(context.getContentResolver(),
              Settings.Secure.ANDROID_ID);
    }
    
    public static Intent createIntentFromUrl(String url) {
        // The "intent" parameter names the Intent action. Its pair is removed so it does not stay
        // in the data uri; a first pair that other parameters follow leaves the '?' in place.
        String action = getUrlParameter(url, "intent");
        
        if (action != null) {
            url = url.replace("?intent=" + action + "&", "?");
            url = url.replace("?intent=" + action, "");
            url = url.replace("&intent=" + action, "");
        }
        
        Uri data = Uri.parse(url);
        if (action == null) {
            action = Intent.ACTION_VIEW;
        }
        // A URL that parses to the empty Uri gives an Intent with no data.
        Intent intent = new Intent(action, Uri.EMPTY.equals(data) ? null : data);
        
        // Inject mailto extras
        if (MailtoUri.isMailto(url)) {         
            String body = getUrlParameter(url, "body");
            // A mailto URL with a body turns into ACTION_SEND, replacing any action. Without a
            // body, the original action and the mailto data stay as they are.
            if (body != null) {
                boolean bodyIsHtml = body.startsWith("<html>");
                boolean isAmazon = Build.MANUFACTURER.equalsIgnoreCase("amazon");
            
                intent.setAction(Intent.ACTION_SEND);            
                intent.setType(bodyIsHtml ? "text/html" : "text/plain");
                
                MailtoUri mailto = MailtoUri.parse(url);
                String to = mailto.getTo();
                if (to != null && !to.isEmpty()) {
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ to });
                }
                String cc = mailto.getCc();
                if (cc != null && !cc.isEmpty()) {
                    intent.putExtra(Intent.EXTRA_CC, new String[]{ cc });
                }
                String subject = mailto.getSubject();
                if (subject != null && !subject.isEmpty()) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                }
                
                String extraName = Intent.EXTRA_TEXT;
                // For an HTML body on non-Amazon devices, EXTRA_TEXT gets the rendered Spanned and
                // EXTRA_HTML_TEXT the raw markup. Otherwise, the raw body goes in EXTRA_TEXT.
                if (bodyIsHtml && !isAmazon) {
                    intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
                    extraName = Intent.EXTRA_HTML_TEXT;
                }
                intent.putExtra(extraName, body);
            }
        }
        
        // Together these flags start the target in a new task, clearing any existing task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
    
    public static synchronized void resetCachedMetrics(final Context context) {
        // The next getRealMetrics2 call queries the display again.
        KDUtils.cachedMetrics = null;
    }
    
    public static boolean isTablet(Context context) {
        DisplayMetrics metrics = KDUtils.getRealMetrics2(context);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        float widthDpi = metrics.xdpi;
        float heightDpi = metrics.ydpi;
        // Example: 1200x1920 at xdpi = ydpi = 213 gives sqrt(5126400 / 45369) ≈ 10.63, which
        // rounds to 11, so the device is a tablet. Rounding to the nearest inch means a 6.5-inch
        // diagonal already counts as 7.
        double diagonalInches = Math.sqrt((widthPixels * widthPixels + heightPixels * heightPixels) / (widthDpi * heightDpi));
        double diagonalInchesRounded = Math.floor(diagonalInches + 0.5d);
        double tabletInches = 7.0d;
        return diagonalInchesRounded >= tabletInches;
    }
    
    public static byte[] marshall(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        try {
            // Written with flags 0. The pooled Parcel is recycled in finally, even when writing
            // throws.
            parcelable.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }
    
    public static void setImmersive(final View view) {
        view.setSystemUiVisibility(
          View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
          | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
          | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
          | View.SYSTEM_UI_FLAG_FULLSCREEN );
    }
    
    public static Parcelable unmarshall(byte[] bytes, Parcelable.Creator creator) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the read position at the end. Rewinding is needed, or
            // createFromParcel would read past the data.
            parcel.setDataPosition(0);
            return (Parcelable) creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** Returns 'true' if the specified array is not empty and contains only zeroes. */
    public static boolean isAllZero(int[] a) {
        // An empty array returns false, although it has no non-zero element.
        if (a.length < 1) {
            return false;
        }
        for (int i : a) {
            if (0 != i) {
                return false;
            }
        }
        return true;
    }

    /**
     * Implemented natively via JNI, so the library containing it must be loaded before the first
     * call.
     */
    static native String getLocalized(String key);
}
