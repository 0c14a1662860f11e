package com.evvirio;

import android.app.Activity;

import com.evvirio.dashboard.DashboardActivity;
import com.evvirio.marketwatch.MarketWatchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start, run by name (see README): plays the host's part and no more. It starts the server
 * stand-in (TestBackend points backend.url at it), launches the splash, hands each screen that the
 * app starts on to Robolectric and prints each screen's title and the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class StartExample {

    @Test
    public void start() {
        TestBackend.setDeviceId("example-device");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(splash);
        DashboardActivity dashboard = TestBackend.next(splash, DashboardActivity.class);
        print(dashboard);
        MarketWatchActivity marketWatch = TestBackend.next(dashboard, MarketWatchActivity.class);
        TestBackend.waitFor("the market rows", () -> TestBackend.shownTexts(marketWatch.getWindow().getDecorView()).contains("Market Rate"));
        print(marketWatch);
        TestBackend.tearDown();
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        for (String text : TestBackend.shownTexts(activity.getWindow().getDecorView()))
            System.out.println("   " + text.replace("\n", " "));
    }
}
