package ca.veldevio.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import ca.veldevio.MainActivity;
import ca.veldevio.R;
import ca.veldevio.activities.common.SplashScreenActivity;
import ca.veldevio.stubs.AndroidKeyStoreStandIn;
import ca.veldevio.stubs.ServicesStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as the phone would, with Robolectric as the host: the services stand-in runs on a
 * free local port, the key-store stand-in is installed, SplashScreenActivity is launched (with the
 * deep link of -Dlink=oct://..., if given) and runs until MainActivity shows. Prints the toolbar
 * title and the texts on screen, and writes target/start.png.
 *
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dlink=oct://news]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        ServicesStandIn services = ServicesStandIn.start(0);
        System.setProperty("ca.veldevio.services.url", services.baseUrl());
        AndroidKeyStoreStandIn.install();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN);
            String link = System.getProperty("link");
            // An empty -Dlink value is treated like no value, so the plain launcher intent is
            // kept.
            if (link != null && !link.isEmpty()) {
                launch = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            }
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
            Intent next = null;
            // Waits for the splash screen to start its next activity. Each round sleeps 50 ms of
            // real time so other threads can finish their work, then runs 100 ms of main-looper
            // time; 200 rounds cap the wait at about 10 seconds of sleep.
            for (int i = 0; i < 200 && next == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                next = shadowOf(splash).getNextStartedActivity();
            }
            // The main activity gets the very intent the splash screen started, so any data or
            // extras it carries reach it.
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
            // Forty rounds of the same sleep-then-idle step, about 2 seconds of sleep and 4
            // seconds of looper time, let the main screen load before it is read.
            for (int i = 0; i < 40; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            MainActivity main = controller.get();
            View decor = main.getWindow().getDecorView();
            System.out.println("Toolbar: " + ((TextView) main.findViewById(R.id.toolbar_title)).getText());
            printTexts(decor);
            // The bitmap takes the decor view's laid-out size; with the 360 by 640 dp xhdpi
            // qualifiers and a decor filling the screen, that is 720 by 1280 pixels.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            // The path is relative to the working directory, the module directory under Maven; the
            // quality value 100 has no effect on PNG, which is lossless.
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            services.stop();
        }
    }

    /**
     * Walks the view tree depth first in child order and prints each visible, non-empty TextView
     * indented by two spaces, buttons included since they extend TextView. A view that is GONE or
     * INVISIBLE is skipped together with its whole subtree, even if its children are marked
     * visible.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
