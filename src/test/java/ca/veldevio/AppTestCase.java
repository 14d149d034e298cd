package ca.veldevio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ca.veldevio.activities.common.Login;
import ca.veldevio.stubs.AndroidKeyStoreStandIn;
import ca.veldevio.stubs.ServicesStandIn;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Runs the app under Robolectric against the services stand-in (started once, on a free port)
 * with the key-store stand-in installed, as the start does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestCase {
    protected static ServicesStandIn services;

    @Before
    public void startStandIns() throws Exception {
        if (services == null) {
            services = ServicesStandIn.start(0);
        }
        // Set again before every test because some tests point this property at an unreachable
        // address, and that must not leak into the next test.
        System.setProperty("ca.veldevio.services.url", services.baseUrl());
        // Resets the update flag before every test, so no test starts with a value left by
        // another.
        services.data.setProperty("criticalUpdate", "false");
        AndroidKeyStoreStandIn.install();
    }

    protected static OCTApplication app() {
        return (OCTApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, and the background calls it waits for, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Up to 400 rounds. Each round advances the main looper's clock by 10 ms, then sleeps 10
        // ms of real time so background threads can run. That is about 4 s of looper time and at
        // least 4 s of real sleep before the wait fails.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // Checked after idling, so even a condition that already holds costs one 10 ms step.
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the activity starts another one, and returns what it started. */
    protected static Intent waitForStarted(String what, android.app.Activity activity) {
        // A one-slot array lets the lambda store the intent. getNextStartedActivity removes each
        // intent it returns, so the first one found is the one kept.
        Intent[] started = new Intent[1];
        waitFor(what, () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static void settle() {
        // A fixed 40 rounds of 50 ms looper time and 20 ms real sleep, about 2 s and 0.8 s. It
        // checks no condition and never fails, so it suits work with no visible end.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the app as the launcher does: the splash downloads the settings, then opens Main. */
    protected static ActivityController<MainActivity> launchFromSplash(Intent launch) {
        // setup() runs the splash through create, start and resume. The intent it starts is then
        // passed to a new Main, so any link data in launch reaches Main the way the splash
        // forwards it.
        ca.veldevio.activities.common.SplashScreenActivity splash = Robolectric.buildActivity(
                ca.veldevio.activities.common.SplashScreenActivity.class, launch).setup().get();
        return launchMain(waitForStarted("the splash to hand over", splash));
    }

    protected static ActivityController<MainActivity> launchMain(Intent intent) {
        // Settling after setup lets Main's first fragment and its background loads finish before
        // the caller looks at the screen.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
        return controller;
    }

    /** The fragment shown last in the nav host, whichever fragment manager added it. */
    protected static Fragment shown(MainActivity activity) {
        // The nav host itself is skipped. The child manager is searched first, and the activity's
        // manager only if nothing there is visible. Within a manager the last visible fragment in
        // list order wins, and null comes back if none is visible.
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        Fragment top = null;
        for (FragmentManager fm : new FragmentManager[]{host.getChildFragmentManager(), activity.getSupportFragmentManager()}) {
            for (Fragment f : fm.getFragments()) {
                if (f != host && f.isVisible()) {
                    top = f;
                }
            }
            if (top != null) {
                return top;
            }
        }
        return top;
    }

    protected static String title(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
    }

    protected static String loadedUrl(Fragment fragment) {
        // Handles both layouts: a fragment whose root is the WebView, and one that holds it under
        // web_view.
        WebView webView = fragment.getView() instanceof WebView ? (WebView) fragment.getView()
                : fragment.getView().findViewById(R.id.web_view);
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Opens Profile while signed out and hands the sign-in page's redirect, with code, to Login. */
    protected static Login signIn(MainActivity activity, String code) {
        // While signed out, the Profile tab shows the Login fragment; signIn then asserts that a
        // fragment is shown and casts it to Login.
        activity.<com.google.android.material.bottomnavigation.BottomNavigationView>findViewById(R.id.nav_view)
                .setSelectedItemId(R.id.navigation_profile);
        settle();
        Fragment login = shown(activity);
        assertNotNull(login);
        WebView webView = login.getView().findViewById(R.id.web_view);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Comes from the settings the splash downloaded, so signIn needs an app launched through
        // launchFromSplash.
        String redirect = ca.veldevio.util.OCTPreferencesUtil.getSettingValue("RedirectUrl");
        // the session cookie that the sign-in page sets
        android.webkit.CookieManager.getInstance().setCookie(shadowOf(webView).getLastLoadedUrl(), "session=signed-in");
        // Stands in for the sign-in page's final redirect. For example, code "code-519842" gives
        // "<RedirectUrl>?code=code-519842", which Login's client intercepts.
        client.shouldOverrideUrlLoading(webView, redirect + "?code=" + code);
        return (Login) login;
    }

    /** Starts the app and signs the member in from Profile; returns when Profile greets them. */
    protected static MainActivity signedIn(String regNo) {
        MainActivity activity = launchFromSplash(new Intent()).get();
        // The sign-in code is built from the registration number: 519842 gives "code-519842".
        signIn(activity, "code-" + regNo);
        // An empty announcement means Profile is not filled in yet, so the wait needs both the
        // fragment and non-empty text.
        waitFor("the profile greeting", () -> shown(activity) instanceof ca.veldevio.ui.profile.ProfileFragment
                && ((TextView) shown(activity).getView().findViewById(R.id.announcement)).getText().length() > 0);
        return activity;
    }

    /** Lets an installed app handle VIEW intents for this scheme and host, or for this type. */
    protected static void installViewer(String scheme, String host, String type) {
        // The component name is made unique per scheme and type, so each kind of viewer gets its
        // own filters. A null part becomes the text "null": ("https", host, null) gives
        // "Viewerhttpsnull", and (null, null, "application/pdf") gives
        // "Viewernullapplication/pdf".
        android.content.ComponentName viewer = new android.content.ComponentName("com.example.viewer", "Viewer" + scheme + type);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (type != null) {
            try {
                filter.addDataType(type);
            } catch (android.content.IntentFilter.MalformedMimeTypeException e) {
                throw new AssertionError(e);
            }
        }
        // A host is only added with a scheme; a null port in addDataAuthority matches any port.
        if (scheme != null) {
            filter.addDataScheme(scheme);
            filter.addDataAuthority(host, null);
        }
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    protected static void clickView(View view) {
        // Settling after the click lets whatever the click started, a navigation or a load, run
        // before the caller checks the result.
        view.performClick();
        settle();
    }
}
