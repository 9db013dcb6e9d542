/*
 * Robolectric tests that fix the observable behaviour of KDUtils and MailtoUri. Each test builds
 * what it needs from the test application or a freshly set-up KDNativeActivity and checks the
 * results directly. The only state shared across tests is KDUtils' cache of display metrics, which
 * resetMetrics clears after every test so that metrics cached in one test never reach the next.
 */
package com.kd.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class KDUtilsTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetMetrics()
    {
        KDUtils.resetCachedMetrics(app);
    }

    @Test
    public void sameLocaleIsOneSided()
    {
        // isSameLocale is one-sided: "en" matches "en_GB", but "en_GB" does not match plain "en",
        // and a different language never matches.
        assertTrue(KDUtils.isSameLocale(new Locale("en"), new Locale("en", "GB")));
        assertFalse(KDUtils.isSameLocale(new Locale("en", "GB"), new Locale("en")));
        assertTrue(KDUtils.isSameLocale(new Locale("en", "GB"), new Locale("en", "GB")));
        assertFalse(KDUtils.isSameLocale(new Locale("en"), new Locale("de")));
        // zh_TW maximizes to the Hant script, zh_CN to Hans.
        assertFalse(KDUtils.isSameLocale(Locale.forLanguageTag("zh-TW"), Locale.forLanguageTag("zh-CN")));
    }

    @Test
    public void metricsOfActivityAreCachedUntilReset()
    {
        Activity activity = Robolectric.buildActivity(KDNativeActivity.class).setup().get();
        DisplayMetrics metrics = KDUtils.getRealMetrics2(activity);
        // A second call for the same activity returns the very same object, so an activity's
        // metrics are cached.
        assertSame(metrics, KDUtils.getRealMetrics2(activity));
        KDUtils.resetCachedMetrics(activity);
        // After resetCachedMetrics, a new object is built.
        assertNotSame(metrics, KDUtils.getRealMetrics2(activity));
        // Robolectric's default screen does not count as a tablet; tabletSizeIsTablet gives the
        // size that does.
        assertFalse(KDUtils.isTablet(activity));
    }

    @Test
    public void metricsAgainstRequestedOrientationAreSwappedAndNotCached()
    {
        Activity activity = Robolectric.buildActivity(KDNativeActivity.class).setup().get();
        // Requesting landscape makes getRealMetrics2 return width greater than height.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        DisplayMetrics metrics = KDUtils.getRealMetrics2(activity);
        assertTrue(metrics.widthPixels > metrics.heightPixels);
        // A new object on each call shows that metrics swapped to the requested orientation are
        // not cached.
        assertNotSame(metrics, KDUtils.getRealMetrics2(activity));

        // Metrics of a context that is no activity are never cached.
        KDUtils.resetCachedMetrics(app);
        assertNotSame(KDUtils.getRealMetrics2(app), KDUtils.getRealMetrics2(app));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void tabletSizeIsTablet()
    {
        Activity activity = Robolectric.buildActivity(KDNativeActivity.class).setup().get();
        assertTrue(KDUtils.isTablet(activity));
    }

    @Test
    public void storagePathsFallBackWhenDirectoriesAreMissing()
    {
        // With real directories, each path is the directory's absolute path, without a trailing
        // slash.
        assertEquals(app.getExternalCacheDir().getAbsolutePath(), KDUtils.getExternalCachePath(app));
        assertEquals(app.getExternalFilesDir(null).getAbsolutePath(), KDUtils.getExternalFilesPath(app));
        assertEquals(app.getCacheDir().getAbsolutePath(), KDUtils.getCachePath(app));
        assertEquals(app.getFilesDir().getAbsolutePath(), KDUtils.getFilesPath(app));

        // A wrapper that returns null for all four directories forces every fallback path.
        ContextWrapper missing = new ContextWrapper(app) {
            @Override public File getExternalCacheDir() { return null; }
            @Override public File getExternalFilesDir(String type) { return null; }
            @Override public File getCacheDir() { return null; }
            @Override public File getFilesDir() { return null; }
        };
        // Fallbacks are built from the data directory and the package name, and they end in "/",
        // unlike the real paths above.
        String data = Environment.getDataDirectory().getAbsolutePath() + "/data/com.kd.android/";
        assertEquals(data + "cache/", KDUtils.getCachePath(missing));
        assertEquals(data + "files/", KDUtils.getFilesPath(missing));
        // With no external cache directory, the external cache path falls back to the internal
        // cache path, not to external storage.
        assertEquals(data + "cache/", KDUtils.getExternalCachePath(missing));
        // Only external files fall back under external storage, at Android/data/<package>/files/.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.kd.android/files/",
                KDUtils.getExternalFilesPath(missing));
    }

    @Test
    public void metaDataOfActivityComesBeforeApplication() throws Exception
    {
        Activity activity = Robolectric.buildActivity(KDNativeActivity.class).setup().get();
        String key = "com.google.android.gms.version";
        // This value comes from the application's manifest meta-data and is visible through the
        // activity when the activity has none of its own.
        assertEquals("12451000", KDUtils.getMetaDataString(activity, key));

        PackageManager pm = app.getPackageManager();
        // Gives the activity its own meta-data under the same key through the shadow package
        // manager. From then on the activity lookup prefers it, while the application still sees
        // its own value.
        ActivityInfo info = pm.getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
        info.metaData = new Bundle();
        info.metaData.putString(key, "from activity");
        shadowOf(pm).addOrUpdateActivity(info);
        assertEquals("from activity", KDUtils.getMetaDataString(activity, key));
        assertEquals("12451000", KDUtils.getMetaDataString(app, key));
        // A key found in neither place gives null.
        assertNull(KDUtils.getMetaDataString(activity, "missing"));
    }

    @Test
    public void urlParameters()
    {
        // A URL with no query gives null.
        assertNull(KDUtils.getUrlParameter("http://x.com/a", "key"));
        // Parameter names must match whole, so "xkey=1" is skipped and "key=2" is taken.
        assertEquals("2", KDUtils.getUrlParameter("http://x.com/a?xkey=1&key=2", "key"));
        // The value comes back percent-decoded: "a%20b" becomes "a b".
        assertEquals("a b", KDUtils.getUrlParameter("http://x.com/a?key=a%20b&c=3", "key"));
        // A name with no "=" and value gives null.
        assertNull(KDUtils.getUrlParameter("http://x.com/a?c=3&key", "key"));
    }

    @Test
    public void urlBecomesViewIntentOrItsIntentAction()
    {
        // A plain URL becomes ACTION_VIEW on the unchanged URI, with NEW_TASK and CLEAR_TASK set
        // so that it starts a fresh task.
        Intent view = KDUtils.createIntentFromUrl("https://x.com/page?a=1");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://x.com/page?a=1"), view.getData());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, view.getFlags());

        // The "intent" query parameter chooses the action and is removed from the data URI,
        // leaving "tel:123".
        Intent dial = KDUtils.createIntentFromUrl("tel:123?intent=android.intent.action.DIAL");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:123"), dial.getData());

        // A mailto URL without a body stays an ordinary ACTION_VIEW.
        Intent mailto = KDUtils.createIntentFromUrl("mailto:a@x.com");
        assertEquals(Intent.ACTION_VIEW, mailto.getAction());
        assertEquals(Uri.parse("mailto:a@x.com"), mailto.getData());
    }

    @Test
    public void mailtoWithBodyBecomesSendIntent()
    {
        // A mailto URL with a body becomes ACTION_SEND as text/plain, with To and Cc as
        // one-element arrays and the subject percent-decoded.
        Intent plain = KDUtils.createIntentFromUrl("mailto:a@x.com?cc=c@x.com&subject=Hi%20there&body=Hello");
        assertEquals(Intent.ACTION_SEND, plain.getAction());
        assertEquals("text/plain", plain.getType());
        assertArrayEquals(new String[] { "a@x.com" }, plain.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[] { "c@x.com" }, plain.getStringArrayExtra(Intent.EXTRA_CC));
        assertEquals("Hi there", plain.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello", plain.getStringExtra(Intent.EXTRA_TEXT));

        // An HTML body makes the type text/html, puts the markup in EXTRA_HTML_TEXT and the text
        // without tags in EXTRA_TEXT; with no cc given, EXTRA_CC is left out.
        Intent html = KDUtils.createIntentFromUrl("mailto:a@x.com?body=%3Chtml%3E%3Cb%3EHello%3C%2Fb%3E%3C%2Fhtml%3E");
        assertEquals("text/html", html.getType());
        assertEquals("<html><b>Hello</b></html>", html.getStringExtra(Intent.EXTRA_HTML_TEXT));
        assertEquals("Hello", html.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        assertFalse(html.hasExtra(Intent.EXTRA_CC));

        // Even when "intent" asks for SENDTO, a mailto URL with a body still yields ACTION_SEND
        // with the recipient and the text.
        Intent sendto = KDUtils.createIntentFromUrl("mailto:a@x.com?intent=android.intent.action.SENDTO&body=Hello");
        assertEquals(Intent.ACTION_SEND, sendto.getAction());
        assertArrayEquals(new String[] { "a@x.com" }, sendto.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hello", sendto.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void mailtoUriParsesAndPrints()
    {
        // A "to" parameter is appended to the address part with ", ", and parameter names match
        // regardless of case, so "CC" fills getCc.
        MailtoUri uri = MailtoUri.parse("mailto:a@x.com?to=b@y.com&CC=c@x.com&subject=Hi");
        assertEquals("a@x.com, b@y.com", uri.getTo());
        assertEquals("c@x.com", uri.getCc());
        assertEquals("Hi", uri.getSubject());

        // toString writes every field as a query after an empty address part, "mailto:?". Each
        // pair is followed by "&" and values are percent-encoded, for example "@" as %40 and a
        // space as %20.
        String text = MailtoUri.parse("mailto:a@x.com?subject=Hi%20there").toString();
        assertTrue(text, text.startsWith("mailto:?"));
        assertTrue(text, text.contains("to=a%40x.com&"));
        assertTrue(text, text.contains("subject=Hi%20there&"));

        try {
            // Any scheme other than mailto throws MailtoException, whose message field carries the
            // reason.
            MailtoUri.parse("http://x.com");
            throw new AssertionError("no MailtoException");
        } catch (MailtoException expected) {
            assertEquals("Not a mailto scheme", expected.message);
        }
    }

    @Test
    public void parcelableSurvivesMarshalling()
    {
        Rect rect = new Rect(1, 2, 3, 4);
        // marshall turns the Parcelable into bytes, and unmarshall rebuilds it through the given
        // CREATOR into an equal Rect.
        assertEquals(rect, KDUtils.unmarshall(KDUtils.marshall(rect), Rect.CREATOR));
    }

    @Test
    public void androidIdAndAllZero()
    {
        // The ANDROID_ID written to Robolectric's secure settings is exactly what getAndroidId
        // returns.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", KDUtils.getAndroidId(app));

        assertTrue(KDUtils.isAllZero(new int[] { 0, 0 }));
        assertFalse(KDUtils.isAllZero(new int[] { 0, 1 }));
        // An empty array does not count as all zero.
        assertFalse(KDUtils.isAllZero(new int[0]));
    }
}
