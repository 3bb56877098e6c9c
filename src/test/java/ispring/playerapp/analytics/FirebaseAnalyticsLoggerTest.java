/*
 * Logs one analytics event and one exception through the app's logger, then waits until Firebase's
 * on-disk records show both.
 */
package ispring.playerapp.analytics;

import static org.junit.Assert.*;

import android.os.Bundle;

import ispring.playerapp.Host;
import ispring.playerapp.PlayerApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's logger hands events to Firebase Analytics and exceptions to Crashlytics. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseAnalyticsLoggerTest {
    @Test
    public void eventsAndExceptionsReachFirebase() {
        // nanoTime makes the message unique, so exceptions recorded in earlier runs cannot match.
        String exception = "logged " + System.nanoTime();
        IAnalyticsLogger logger = PlayerApp.getAppContext().getAnalyticsLogger();
        // Counted before logging because events with the same name and value may already be on
        // disk; the check then waits for the count to rise.
        int events = FirebaseRecords.events("isp_job14", "count", 7);
        Bundle data = new Bundle();
        data.putInt("count", 7);

        logger.log(new AnalyticsEvent("isp_job14", data));
        logger.log(new IllegalStateException(exception));

        assertTrue(Host.settle(() -> FirebaseRecords.events("isp_job14", "count", 7) > events
                && FirebaseRecords.exceptions(IllegalStateException.class, exception) > 0));
    }
}
