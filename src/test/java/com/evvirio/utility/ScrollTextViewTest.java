/*
 * Checks ScrollTextView's ticker against Robolectric's clock. The text starts off the right edge
 * at scrollX equal to minus the view width, moves left as time passes, and starts again from the
 * right after it has scrolled fully past.
 */
package com.evvirio.utility;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScrollTextViewTest {

    @Test
    public void tickerScrollsInFromTheRightAndStartsAgainAfterEachPass() {
        ScrollTextView ticker = new ScrollTextView(RuntimeEnvironment.getApplication());
        ticker.setText("India need a strong finish in the last 12 overs.");
        ticker.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        ticker.layout(0, 0, 200, 40);
        ticker.startScroll();
        ticker.computeScroll();
        // The view is 200 px wide, so the first position is -200.
        assertEquals(-200, ticker.getScrollX());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ticker.computeScroll();
        // One second later the scroll is -120, so the text moved 80 px in that second.
        assertEquals(-120, ticker.getScrollX());

        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        ticker.computeScroll();
        // After a minute the text has passed, and the next computeScroll resets to -200.
        assertTrue(ticker.getScrollX() > 0);
        ticker.computeScroll();
        assertEquals(-200, ticker.getScrollX());
    }
}
