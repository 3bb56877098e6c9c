/*
 * Opens the main screen, taps a stored item's tile and follows what happens against a stub server.
 * The item's row is refreshed from the server, an offline copy can prompt for an update, a
 * forbidden or missing item shows "No access" and blurs its tile, and an unreachable server still
 * lets the item open. Most tests end by starting ViewContentActivity_ from the intent the tap
 * started and reading the URL its WebView loads. The main screen built in tapTile is kept in
 * m_main so tearDown can destroy it.
 */
package ispring.playerapp.viewer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;

import com.ispringsolutions.mplayer.R;

import ispring.playerapp.Host;
import ispring.playerapp.activity.MainActivity_;
import ispring.playerapp.activity.ViewContentActivity_;
import ispring.playerapp.activity.main.ContentItemTile;
import ispring.playerapp.data.ContentItem;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Tapping a tile on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class OpenContentItemTest {
    /**
     * The guid the tapped item is expected to take on once its row is refreshed from the stub
     * server's static item.
     */
    private static final String STATIC_GUID = "5f0c2a9e-1d4b-4c3a-9b7e-2a6f8d1e0c01";

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    private ActivityController<MainActivity_> m_main;

    @Before
    public void setUp() throws Exception {
        Items.clear();
    }

    @After
    public void tearDown() {
        if (m_main != null) {
            m_main.pause().stop().destroy();
        }
        // Runs after every test, including those that never started the server or already stopped
        // it themselves.
        StubServer.stop();
    }

    @Test
    public void tapUpdatesItemAndOpensOnlineViewUrl() throws Exception {
        StubServer.start();
        // Stored with an outdated guid and the query "?a=1", which the viewer URL must keep: base
        // + "index.html" + "?a=1" + "#insideApp".
        ContentItem item = Items.store(StubServer.baseUrl() + "/static/", "old", "?a=1");

        tapTile(0);

        Intent viewer = Items.nextStarted();
        assertEquals(ViewContentActivity_.class.getName(), viewer.getComponent().getClassName());
        ContentItem row = Items.row(item);
        assertEquals(STATIC_GUID, row.getGuid());
        assertEquals("Static sample", row.getTitle());
        assertEquals(StubServer.baseUrl() + "/static/index.html?a=1#insideApp", loadedUrl(viewer));
    }

    @Test
    public void changedOfflineItemOffersUpdateAndOpensOldCopy() throws Exception {
        StubServer.start();
        ContentItem item = Items.store(StubServer.baseUrl() + "/static/", "old", "?a=1");
        File index = Items.offlineCopy(item, "index.html");

        tapTile(0);

        // The negative button declines the update and opens the copy already on disk, while the
        // row stays marked outdated.
        Items.alert("Update available").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Intent viewer = Items.nextStarted();
        assertTrue(Items.row(item).isOutdated());
        assertEquals("file://" + index.getAbsolutePath() + "?a=1#insideApp", loadedUrl(viewer));
    }

    @Test
    public void privateItemGivesAccessErrorAndBlurredTile() throws Exception {
        File root = m_folder.newFolder();
        File folder = new File(root, "locked");
        folder.mkdirs();
        Files.write(new File(folder, "index.html").toPath(), "<html></html>".getBytes());
        // The metainfo marks the item with viewingIsForbidden="1", the case this test is about.
        Files.write(new File(folder, "metainfo.xml").toPath(), ("<presentation guid=\"g\" version=\"1\"><info><title>Locked</title></info>"
                + "<content viewUrl=\"${server}/locked/index.html\" downloadUrlProvider=\"${server}/locked/d.json\""
                + " thumbnailUrl=\"${server}/locked/t.png\" viewingIsForbidden=\"1\"/>"
                + "<files index=\"1\" totalSize=\"1\"><file id=\"1\">index.html</file></files></presentation>").getBytes());
        StubServer.start(root, 0);
        ContentItem item = Items.store(StubServer.baseUrl() + "/locked/", "g", "");

        tapTile(0);

        Items.alert("No access").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ContentItemTile tile = (ContentItemTile) grid().getChildAt(0);
        assertTrue(Host.settle(() -> tile.hasBlur() && Items.row(item).hasBlur()));
        // Lets about a second of main-looper work run to be sure no viewer was started after the
        // alert.
        assertNull(Items.nextStartedOrNull());
    }

    @Test
    public void missingOnlineItemIsPrivateWhileOfflineCopyStillOpens() throws Exception {
        StubServer.start();
        Items.store(StubServer.baseUrl() + "/gone/", "a", "");

        tapTile(0);

        Items.alert("No access");
        assertNull(Items.nextStartedOrNull());

        // Second half: the same missing path, now with an offline copy on disk, must open the
        // copy; params are empty, so the URL ends in just "#insideApp".
        Items.clear();
        File index = Items.offlineCopy(Items.store(StubServer.baseUrl() + "/gone/", "b", ""), "index.html");
        // tapTile replaces m_main, so the first main screen is destroyed here; tearDown only sees
        // the last one.
        m_main.pause().stop().destroy();
        tapTile(0);
        assertEquals("file://" + index.getAbsolutePath() + "#insideApp", loadedUrl(Items.nextStarted()));
    }

    @Test
    public void failedUrlCheckStillOpensTheItem() throws Exception {
        StubServer.start();
        String base = StubServer.baseUrl() + "/static/";
        Items.store(base, "g", "?a=1");
        // The server is gone before the tap, so the app's check on tap fails and the item must
        // still open at its stored online URL.
        StubServer.stop();

        tapTile(0);

        assertEquals(base + "index.html?a=1#insideApp", loadedUrl(Items.nextStarted()));
    }

    /**
     * Builds a fresh main screen, waits until the grid has a child at the position, then clicks it
     * as an AdapterView reports a tap, with view, position and row id.
     */
    private void tapTile(int position) {
        m_main = Robolectric.buildActivity(MainActivity_.class).setup();
        assertTrue(Host.settle(() -> grid().getChildCount() > position));
        View tile = grid().getChildAt(position);
        grid().performItemClick(tile, position, grid().getItemIdAtPosition(position));
    }

    private AbsListView grid() {
        return m_main.get().findViewById(R.id.contentGrid);
    }

    /**
     * Starts the viewer from the given intent, reads the URL its WebView last loaded and finishes
     * the screen.
     */
    private static String loadedUrl(Intent viewer) {
        ViewContentActivity_ activity = Robolectric.buildActivity(ViewContentActivity_.class, viewer).setup().get();
        String url = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
        activity.finish();
        return url;
    }
}
