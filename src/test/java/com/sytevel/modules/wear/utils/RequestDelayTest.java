/*
 * Creates a RequestDelay and advances Robolectric's clock by hand, checking canSend at the edges
 * of each wait. It checks three waits: after a send with no reply, after a received reply, and
 * after a failed one.
 */
package com.sytevel.modules.wear.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.util.concurrent.TimeUnit;

/** RequestDelay's throttling, on Robolectric's clock (which RequestDelay reads when instrumented). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sytevel.modules.wear.utils")
public class RequestDelayTest {

    @Test
    public void throttlesRequests() {
        RequestDelay delay = new RequestDelay(5, 30);
        assertTrue(delay.canSend());

        delay.setSending();
        // With 5 the send wait is expected to be 5000 ms and strict: blocked at exactly 5000, free
        // at 5001.
        after(5000);
        assertFalse(delay.canSend());
        after(1);
        assertTrue("a request with no reply is taken as lost", delay.canSend());

        delay.setReceived(true);
        // A successful reply is expected to block for 30000 ms, the second constructor argument,
        // again free only 1 ms past it.
        after(30000);
        assertFalse(delay.canSend());
        after(1);
        assertTrue(delay.canSend());

        delay.setReceived(false);
        // A failed reply blocks at the instant it is set, but 1 ms later sending is allowed again.
        assertFalse(delay.canSend());
        after(1);
        assertTrue(delay.canSend());
    }

    private static void after(long millis) {
        ShadowSystemClock.advanceBy(millis, TimeUnit.MILLISECONDS);
    }
}
