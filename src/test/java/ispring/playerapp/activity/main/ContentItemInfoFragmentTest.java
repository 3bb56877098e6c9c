/*
 * Checks the details drawer of a stored item. setUp stores the static sample with the stub
 * server's base URL, copies its thumbnail to the path the content manager gives, starts the main
 * screen, and taps the tile's info button until a ContentItemInfoFragment has a view. The tests
 * then read that view's title, date and thumbnail, toggle the favourite and follow it into the
 * favourites category, open the item from its thumbnail, and delete it through the confirming
 * dialog.
 */
package ispring.playerapp.activity.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.ispringsolutions.mplayer.R;

import ispring.playerapp.Host;
import ispring.playerapp.PlayerApp;
import ispring.playerapp.activity.MainActivityTest;
import ispring.playerapp.activity.MainActivity_;
import ispring.playerapp.activity.ViewContentActivity_;
import ispring.playerapp.data.ContentItem;
import ispring.playerapp.data.ContentItemDao;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ContentItemInfoFragmentTest {
    private static final String TITLE = "Static sample";

    private ContentItemDao m_dao;
    private ContentItem m_item;
    private File m_thumbnail;
    private MainActivity_ m_activity;
    private View m_details;

    /** The static sample as UriActivity stores it, with its thumbnail, and its details drawer open. */
    @Before
    public void setUp() throws Exception {
        StubServer.start();
        m_dao = PlayerApp.getAppContext().getDbHelper().getContentItemDao();
        m_item = MainActivityTest.addItem(TITLE, false, false);
        // Guid and base URL are replaced after addItem and saved with update, which needs the id
        // that create assigned.
        m_item.setGuid("5f0c2a9e-1d4b-4c3a-9b7e-2a6f8d1e0c01");
        m_item.setBaseUrl(StubServer.baseUrl() + "/static/");
        m_dao.update(m_item);
        m_thumbnail = PlayerApp.getAppContext().getContentManager().getContentItemThumbnailFile(m_item);
        // The sample thumbnail is copied to exactly the file the content manager names for this
        // item.
        FileUtils.copyFile(new File("stubs/content/static/thumbnail.png"), m_thumbnail);

        m_activity = MainActivityTest.start();
        MainActivityTest.shownTitles(m_activity, TITLE);
        AbsListView grid = m_activity.findViewById(R.id.contentGrid);
        grid.getChildAt(0).findViewById(R.id.btn_info).performClick();
        // details() stays null until the fragment is added and has a view, so the wait covers
        // that.
        assertTrue(Host.settle(() -> details() != null));
        m_details = details();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private View details() {
        // Returns the first ContentItemInfoFragment's view, which can itself be null; null when
        // there is no such fragment.
        for (Fragment fragment : m_activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ContentItemInfoFragment) {
                return fragment.getView();
            }
        }
        return null;
    }

    private boolean storedFavourite() {
        try {
            // With a single stored item, exactly one favourite row means m_item is stored as
            // favourite.
            return m_dao.queryForEq(ContentItem.COLUMN_FAVORITE, true).size() == 1;
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private void chooseCategory(int position) {
        ListView categories = m_activity.findViewById(R.id.left_drawer);
        // Clicks the drawer entry at this position; the id passed repeats the position.
        categories.performItemClick(categories.getChildAt(position), position, position);
    }

    @Test
    public void showsDetailsAndStoresFavourite() throws Exception {
        assertEquals(TITLE, ((TextView) m_details.findViewById(R.id.title)).getText().toString());
        // The date text must hold the year of addItem's fixed creation date.
        assertTrue(((TextView) m_details.findViewById(R.id.creation_date)).getText().toString().contains("2017"));
        ImageView thumbnail = m_details.findViewById(R.id.thumbnail);
        // The drawer slides open frame by frame, and Picasso delivers in batches after a delay on its
        // own looper, so the simulated clock moves on and the screen is drawn.
        assertTrue(Host.settle(() -> {
            // Each round moves the simulated clock on by 50 ms before drawing. The wait ends only
            // when the right-hand drawer is open and the image holds an 80 px wide bitmap.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            m_activity.getWindow().getDecorView().draw(new Canvas());
            Drawable drawable = thumbnail.getDrawable();
            return ((DrawerLayout) m_details).isDrawerOpen(Gravity.RIGHT) && drawable instanceof BitmapDrawable
                    && ((BitmapDrawable) drawable).getBitmap().getWidth() == 80;
        }));

        View favourite = m_details.findViewById(R.id.favorite_button);
        favourite.performClick();
        // The favourite is written in the background, so the row is awaited.
        assertTrue(Host.settle(this::storedFavourite));
        // Position 2 is the favourites category.
        chooseCategory(2);
        assertEquals(Arrays.asList(TITLE), MainActivityTest.shownTitles(m_activity, TITLE));
        // A second click removes the favourite, so the favourites grid empties; shownTitles with
        // no titles waits for that.
        favourite.performClick();
        assertEquals(Collections.emptyList(), MainActivityTest.shownTitles(m_activity));
        assertFalse(storedFavourite());
    }

    @Test
    public void thumbnailOpensItemAndDeleteAsksFirst() throws Exception {
        m_details.findViewById(R.id.thumbnail).performClick();
        Intent[] next = new Intent[1];
        assertTrue(Host.settle(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(ViewContentActivity_.class.getName(), next[0].getComponent().getClassName());
        assertEquals(m_item, next[0].getParcelableExtra(ViewContentActivity_.CONTENT_ITEM_EXTRA));

        m_details.findViewById(R.id.btn_delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().toString().contains(TITLE));
        // Still stored while the dialog is open, so the delete button alone deletes nothing.
        assertEquals(1, m_dao.countOf());
        // Confirming removes the tile, closes the details, deletes the row and deletes the
        // thumbnail file.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Collections.emptyList(), MainActivityTest.shownTitles(m_activity));
        assertTrue(Host.settle(() -> details() == null));
        assertEquals(0, m_dao.countOf());
        assertFalse(m_thumbnail.exists());
    }
}
