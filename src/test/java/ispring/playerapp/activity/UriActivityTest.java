package ispring.playerapp.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.ispringsolutions.mplayer.R;

import ispring.playerapp.Host;
import ispring.playerapp.PlayerApp;
import ispring.playerapp.data.ContentItem;
import ispring.playerapp.data.ContentItemDao;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Real graphics, as the start runs, so the thumbnail is really decoded and resized. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UriActivityTest {
    private ContentItemDao m_dao;
    private String m_link;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // The app's link form is the stub server's http base URL with its scheme swapped; each
        // test starts and stops the server.
        m_link = StubServer.baseUrl().replace("http://", "ismobile://");
        m_dao = PlayerApp.getAppContext().getDbHelper().getContentItemDao();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** Opens the link as the browser does and returns the activity UriActivity starts next. */
    private static Intent open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Checking the resolution first makes the test fail early if the manifest's intent filter
        // stops routing the link to UriActivity_.
        assertEquals(UriActivity_.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Robolectric.buildActivity(UriActivity_.class, intent).setup();
        Intent[] next = new Intent[1];
        // The array lets the lambda hand the intent out; getNextStartedActivity consumes what it
        // returns, so the first non-null read must be kept.
        assertTrue(Host.settle(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(MainActivity_.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private ContentItem row(int id) {
        try {
            // Queried anew each call, so the thumbnail flag reflects what the background work
            // stored rather than an earlier copy.
            return m_dao.queryForId(id);
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void linkAddsItemAndOpensIt() throws Exception {
        Intent main = open(m_link + "/static/");
        ContentItem passed = main.getParcelableExtra(MainActivity_.URI_CONTENT_ITEM_EXTRA);
        List<ContentItem> rows = m_dao.queryForAll();
        assertEquals(1, rows.size());
        ContentItem item = rows.get(0);
        assertEquals(item, passed);
        assertEquals("Static sample", item.getTitle());
        assertEquals(StubServer.baseUrl() + "/static/", item.getBaseUrl());
        assertEquals("index.html", item.getIndexSrc());
        // A link without a query stores empty params.
        assertEquals("", item.getParams());

        File thumbnail = PlayerApp.getAppContext().getContentManager().getContentItemThumbnailFile(item);
        // The file existing does not alone show that the row's downloading flag was cleared, so
        // both are awaited.
        assertTrue(Host.settle(() -> thumbnail.exists() && !row(item.getId()).isDownloadingThumbnail()));
        assertEquals(80, BitmapFactory.decodeFile(thumbnail.getPath()).getWidth());

        // The main screen shows the item and opens it.
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class, main).setup().get();
        // Given the item extra, the main screen itself starts ViewContentActivity_ for that item.
        Intent[] view = new Intent[1];
        assertTrue(Host.settle(() -> (view[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(ViewContentActivity_.class.getName(), view[0].getComponent().getClassName());
        assertEquals(item, view[0].getParcelableExtra(ViewContentActivity_.CONTENT_ITEM_EXTRA));
        assertEquals(Arrays.asList("Static sample"), MainActivityTest.shownTitles(activity, "Static sample"));

        // The same link with other params updates only the params.
        open(m_link + "/static/?lang=en");
        rows = m_dao.queryForAll();
        assertEquals(1, rows.size());
        // Same id and creation date: the repeated link updated the existing row instead of adding
        // one.
        assertEquals(item.getId(), rows.get(0).getId());
        assertEquals("?lang=en", rows.get(0).getParams());
        assertEquals(item.getCreationDate(), rows.get(0).getCreationDate());

        // The dynamic format takes its view and thumbnail URLs from the metainfo.
        ContentItem dynamic = open(m_link + "/dynamic/").getParcelableExtra(MainActivity_.URI_CONTENT_ITEM_EXTRA);
        assertTrue(dynamic.isDynamic());
        // The stored online view URL comes from the dynamic sample's metainfo, not from the link's
        // path plus index.html.
        assertEquals(StubServer.baseUrl() + "/dynamic/view/index.html", m_dao.queryForId(dynamic.getId()).getOnlineViewUrl());
        File dynamicThumbnail = PlayerApp.getAppContext().getContentManager().getContentItemThumbnailFile(dynamic);
        assertTrue(Host.settle(() -> dynamicThumbnail.exists() && !row(dynamic.getId()).isDownloadingThumbnail()));
        // 640x480 into at most 200x150 dp (mdpi): a sample size of 2.
        assertEquals(320, BitmapFactory.decodeFile(dynamicThumbnail.getPath()).getWidth());
    }

    @Test
    public void missingMetainfoShowsErrorAndMainScreen() throws Exception {
        Intent main = open(m_link + "/nothing/");
        // On a failed metainfo load, MainActivity_ still starts, without an item, after a toast,
        // and nothing is stored.
        assertFalse(main.hasExtra(MainActivity_.URI_CONTENT_ITEM_EXTRA));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.err_loading_metainfo),
                ShadowToast.getTextOfLatestToast());
        assertEquals(0, m_dao.countOf());
    }
}
