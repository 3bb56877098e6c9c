/*
 * Reaches the empty screen the way the app does, by opening a metainfo.xml link in
 * ViewUrlActivity_, which starts ViewEmptyActivity_. The screen is then built from that intent,
 * and its titles, "open in" action and copied link are checked.
 */
package ispring.playerapp.viewer;

import static org.junit.Assert.*;

import android.content.Intent;

import androidx.appcompat.app.ActionBar;

import com.ispringsolutions.mplayer.R;

import ispring.playerapp.activity.ViewEmptyActivity_;
import ispring.playerapp.data.ContentItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The nothing-to-show screen. */
@RunWith(RobolectricTestRunner.class)
public class ViewEmptyActivityTest {
    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void emptyScreenShowsTitlesAndOpensOrCopiesTheLink() throws Exception {
        StubServer.start();
        Items.clear();
        String url = StubServer.baseUrl() + "/static/metainfo.xml";
        ContentItem item = Items.store(StubServer.baseUrl() + "/static/", "g", "");
        // Uses the helpers of ViewUrlActivityTest; the title becomes the item's title "Stored g",
        // and the subtitle is passed through unchanged.
        ViewUrlActivityTest.open(item, url, "metainfo.xml");
        ViewEmptyActivity_ activity = Robolectric.buildActivity(ViewEmptyActivity_.class, Items.nextStarted()).setup().get();

        ActionBar bar = activity.getSupportActionBar();
        assertEquals("Stored g", bar.getTitle());
        assertEquals("metainfo.xml", bar.getSubtitle());
        ViewUrlActivityTest.menu(activity, R.id.action_open_in);
        Intent view = Items.nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
        // Copy link puts the same URL on the clipboard, read back from its first clip item.
        ViewUrlActivityTest.menu(activity, R.id.action_copy_link);
        assertEquals(url, ViewUrlActivityTest.clipboard());
    }
}
