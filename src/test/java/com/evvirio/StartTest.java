package com.evvirio;

import com.evvirio.dashboard.DashboardActivity;
import com.evvirio.marketwatch.MarketWatchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashLogsInAndDashboardOpensMarketWatch() {
        TestBackend.setDeviceId("start-device");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        DashboardActivity dashboard = TestBackend.next(splash, DashboardActivity.class);
        assertTrue(splash.isFinishing());
        MarketWatchActivity marketWatch = TestBackend.next(dashboard, MarketWatchActivity.class);
        TestBackend.waitFor("market rows", () -> TestBackend.shownTexts(marketWatch.getWindow().getDecorView()).contains("Market Rate"));
        System.out.println(TestBackend.shownTexts(marketWatch.getWindow().getDecorView()));
    }
}
