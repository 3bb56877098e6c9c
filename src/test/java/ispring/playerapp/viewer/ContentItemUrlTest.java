/*
 * Checks how a ContentItem picks its URLs. The online view and thumbnail URLs come from the base
 * URL plus the index and thumbnail file names until the view, thumbnail and download-provider URLs
 * are all set. The offline view URL exists only while the item is marked offline and its index
 * file is on disk.
 */
package ispring.playerapp.viewer;

import static org.junit.Assert.*;

import ispring.playerapp.data.ContentItem;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Where an item is viewed from and where its thumbnail comes from. */
@RunWith(RobolectricTestRunner.class)
public class ContentItemUrlTest {
    private static final String BASE = "http://h/item/";

    @Test
    public void staticItemUrlsFollowBaseUrlUnlessAllDynamicUrlsAreSet() throws Exception {
        Items.clear();
        ContentItem item = Items.store(BASE, "g", "");
        item.setViewUrl("http://cdn/view.html");
        item.setThumbnailUrl("http://cdn/thumb.png");
        assertEquals(BASE + "index.html", item.getOnlineViewUrl());
        assertEquals(BASE + "thumbnail.png", item.getAbsoluteThumbnailUrl());

        // Only once this third URL is also set do the two set above take effect; the row is saved
        // and read back, so the checks cover what was stored.
        item.setDownloadUrlProvider("http://cdn/download.json");
        Items.dao().update(item);
        ContentItem stored = Items.row(item);
        assertEquals("http://cdn/view.html", stored.getOnlineViewUrl());
        assertEquals("http://cdn/thumb.png", stored.getAbsoluteThumbnailUrl());
        assertEquals("http://cdn/download.json", stored.getDownloadUrlProvider());
    }

    @Test
    public void offlineViewUrlNeedsOfflineFlagAndIndexFile() throws Exception {
        Items.clear();
        ContentItem item = Items.store(BASE, "g", "");
        assertNull(item.getOfflineViewUrl());
        File index = Items.offlineCopy(item, "index.html");
        assertEquals("file://" + index.getAbsolutePath(), item.getOfflineViewUrl());

        // The flag is changed on the object only and not saved, which shows the getter reads it
        // from the object.
        item.setOffline(false);
        assertNull(item.getOfflineViewUrl());
        item.setOffline(true);
        index.delete();
        assertNull(item.getOfflineViewUrl());
    }
}
