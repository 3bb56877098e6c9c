/*
 * Checks the main screen's first state against the database: with nothing stored its empty-list
 * view shows, and with one stored item the grid shows that title and the empty view is gone.
 */
package ispring.playerapp;

import static org.junit.Assert.*;

import android.view.View;

import ispring.playerapp.activity.MainActivityTest;
import ispring.playerapp.activity.MainActivity_;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.ispringsolutions.mplayer.R;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsWithEmptyList() {
        // The cast holds only while the running application is PlayerApp or a subclass of it, such
        // as the one robolectric.properties names; otherwise it throws ClassCastException.
        PlayerApp app = (PlayerApp) PlayerApp.getAppContext();
        assertNotNull(app);
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // Idling runs the posted main-thread work before the empty view's visibility is read.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_list).getVisibility());
    }

    @Test
    public void showsStoredItems() throws Exception {
        MainActivityTest.addItem("Stored", false, false);
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        assertEquals(Arrays.asList("Stored"), MainActivityTest.shownTitles(activity, "Stored"));
        assertEquals(View.GONE, activity.findViewById(R.id.empty_list).getVisibility());
    }
}
