/*
 * Builds the item info screen for one stored item and checks its action bar title, which
 * Items.store sets to "Stored " plus the guid, so guid "info" gives "Stored info".
 */
package ispring.playerapp.viewer;

import static org.junit.Assert.assertEquals;

import ispring.playerapp.activity.ContentInfoActivity_;
import ispring.playerapp.data.ContentItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The item info screen. */
@RunWith(RobolectricTestRunner.class)
public class ContentInfoActivityTest {
    @Test
    public void infoScreenShowsItemTitle() throws Exception {
        Items.clear();
        ContentItem item = Items.store("http://127.0.0.1:1/x/", "info", "");
        // The generated intent builder puts the item into the intent, and setup() runs the screen
        // up to resume before the title is read.
        ContentInfoActivity_ activity = Robolectric.buildActivity(ContentInfoActivity_.class,
                ContentInfoActivity_.intent(RuntimeEnvironment.getApplication()).contentItem(item).get()).setup().get();

        assertEquals("Stored info", activity.getSupportActionBar().getTitle());
    }
}
