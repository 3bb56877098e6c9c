/*
 * Drives the main screen through Robolectric. Items are written straight to the database with
 * addItem, the activity is built and given time by idle, and the grid's tiles are read back with
 * shownTitles, which retries under Host.settle until the expected titles appear. Tests cover the
 * drawer categories, literal search, tiles leaving the event bus on destroy, and edit mode's
 * selection and deletion. Other test classes call the public helpers too, so changing them changes
 * those tests.
 */
package ispring.playerapp.activity;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.menu.ActionMenuItem;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;

import com.ispringsolutions.mplayer.R;

import ispring.playerapp.Host;
import ispring.playerapp.PlayerApp;
import ispring.playerapp.activity.main.ContentItemTile;
import ispring.playerapp.data.ContentItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import view.CheckedLinearLayout;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Stores an item as UriActivity does; the flags are set where the app would set them later. */
    public static ContentItem addItem(String title, boolean offline, boolean favorite) throws Exception {
        ContentItem item = new ContentItem();
        // Guid and base URL are derived from the title, so a repeated title repeats the guid.
        item.setGuid("guid-" + title);
        item.setBaseUrl("http://127.0.0.1:1/" + title.hashCode() + "/");
        item.setIndexSrc("index.html");
        item.setThumbnailSrc("thumbnail.png");
        item.setTitle(title);
        // A fixed creation date keeps any date text stable; ContentItemInfoFragmentTest checks the
        // shown year against it.
        item.setCreationDate(new Date(1500000000000L));
        item.setOffline(offline);
        item.setFavorite(favorite);
        // ORMLite's create stores the generated id into this same object, which later calls such
        // as update and queryForId depend on.
        PlayerApp.getAppContext().getDbHelper().getContentItemDao().create(item);
        return item;
    }

    /**
     * Builds and sets up the activity, then idle gives its loading work time to finish before
     * callers read views.
     */
    public static MainActivity_ start() {
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        idle();
        return activity;
    }

    /** Titles of the tiles the grid shows, once it shows the expected ones. */
    public static List<String> shownTitles(MainActivity_ activity, String... expected) {
        AbsListView grid = activity.findViewById(R.id.contentGrid);
        List<String> titles = new ArrayList<>();
        // The result of settle is ignored: if the titles never match in time, the last read list
        // is returned, so the caller's assertEquals reports what the grid really held.
        Host.settle(() -> {
            // Cleared on each round so the list holds one read, not an accumulation across rounds.
            titles.clear();
            // Only the children the grid has laid out are read; with no expected titles, the wait
            // is for an empty grid.
            for (int i = 0; i < grid.getChildCount(); i++) {
                titles.add(((ContentItemTile) grid.getChildAt(i)).getContentItem().getTitle());
            }
            return titles.equals(Arrays.asList(expected));
        });
        return titles;
    }

    @Test
    public void categoriesShowTheirItems() throws Exception {
        // One item for each drawer category: plain, offline and favourite.
        addItem("Plain", false, false);
        addItem("Kept", true, false);
        addItem("Liked", false, true);
        MainActivity_ activity = start();
        ListView categories = activity.findViewById(R.id.left_drawer);
        // Position 1 is the offline category; by the results below, position 2 holds favourites
        // and position 0 all items.
        assertEquals("Offline", ((TextView) categories.getChildAt(1)).getText());
        // The id argument simply repeats the position.
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        assertEquals(Arrays.asList("Kept"), shownTitles(activity, "Kept"));
        categories.performItemClick(categories.getChildAt(2), 2, 2);
        assertEquals(Arrays.asList("Liked"), shownTitles(activity, "Liked"));
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        assertEquals(Arrays.asList("Plain", "Kept", "Liked"), shownTitles(activity, "Plain", "Kept", "Liked"));
    }

    @Test
    public void searchMatchesTitleTextLiterally() throws Exception {
        // Each pair differs only where a SQL LIKE pattern treats ', % or _ specially: a literal
        // match keeps one title of the pair, a wildcard match would keep both. For example, "0%"
        // as a wildcard would also match "1000 sure".
        for (String title : new String[] {"It's new", "Its new", "100% sure", "1000 sure", "a_b", "axb"}) {
            addItem(title, false, false);
        }
        MainActivity_ activity = start();
        // Clicking the action opens the search field, and idling runs the posted work of expanding
        // it before m_viewState is asked for the view.
        activity.findViewById(R.id.action_search).performClick();
        ShadowLooper.idleMainLooper();
        SearchView search = activity.m_viewState.getSearchView();

        search.setQuery("'", false);
        assertEquals(Arrays.asList("It's new"), shownTitles(activity, "It's new"));
        search.setQuery("0%", false);
        assertEquals(Arrays.asList("100% sure"), shownTitles(activity, "100% sure"));
        search.setQuery("_", false);
        assertEquals(Arrays.asList("a_b"), shownTitles(activity, "a_b"));

        // The close button clears the query, so all six titles return.
        search.findViewById(R.id.search_close_btn).performClick();
        assertEquals(6, shownTitles(activity, "It's new", "Its new", "100% sure", "1000 sure", "a_b", "axb").size());
    }

    @Test
    public void tilesLeaveTheEventBusWithTheScreen() throws Exception {
        addItem("Plain", false, false);
        // The controller is kept so the lifecycle can be driven to destroy below.
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class).setup();
        shownTitles(main.get(), "Plain");
        View tile = ((AbsListView) main.get().findViewById(R.id.contentGrid)).getChildAt(0);
        // A shown tile registers itself on the default bus.
        assertTrue(EventBus.getDefault().isRegistered(tile));

        main.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(tile));
    }

    @Test
    public void editSelectsAndDeletesSeveral() throws Exception {
        addItem("One", false, false);
        addItem("Two", false, false);
        ContentItem kept = addItem("Three", false, false);
        MainActivity_ activity = start();
        shownTitles(activity, "One", "Two", "Three");
        MenuBuilder menu = new MenuBuilder(activity);
        activity.getMenuInflater().inflate(R.menu.main_activity_view_actions_with_edit, menu);
        activity.getMenuInflater().inflate(R.menu.main_activity_edit_actions, menu);
        // Both menu files are inflated into one MenuBuilder only to get items carrying the right
        // ids; they are passed straight to onOptionsItemSelected.
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_edit)));

        AbsListView grid = activity.findViewById(R.id.contentGrid);
        // Edit mode hides each tile's info button; waiting for that shows the mode is on before
        // any tile is tapped.
        assertTrue(Host.settle(() -> grid.getChildAt(0).findViewById(R.id.btn_info).getVisibility() == View.INVISIBLE));
        // The first shown Spinner in the window is taken as the edit mode's selection-actions
        // spinner.
        Spinner actions = find(activity.getWindow().getDecorView(), Spinner.class);
        // The taps toggle: tile 0 on, tile 1 on, tile 0 off, leaving only the second tile checked,
        // hence "1 selected".
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertSelection(grid, actions, "1 selected", false, true, false);
        actions.setSelection(1); // Select all
        assertSelection(grid, actions, "3 selected", true, true, true);
        actions.setSelection(2); // Deselect all
        assertSelection(grid, actions, "0 selected", false, false, false);

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        // Deletes the checked tiles 0 and 1, "One" and "Two", leaving "Three".
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_delete)));
        assertEquals(Arrays.asList("Three"), shownTitles(activity, "Three"));
        // The table now holds only the row kept from addItem.
        assertEquals(Arrays.asList(kept), PlayerApp.getAppContext().getDbHelper().getContentItemDao().queryForAll());
        // After deletion the one remaining tile is unchecked and the count shows zero.
        assertSelection(grid, actions, "0 selected", false);

        // The home item leaves edit mode: info buttons show again, and the action bar shows its
        // title without the up arrow.
        assertTrue(activity.onOptionsItemSelected(new ActionMenuItem(activity, 0, android.R.id.home, 0, 0, "")));
        assertTrue(Host.settle(() -> grid.getChildAt(0).findViewById(R.id.btn_info).getVisibility() == View.VISIBLE));
        int options = activity.getSupportActionBar().getDisplayOptions();
        // The mask keeps only these two flags, so the title flag must be set and the home-as-up
        // flag clear.
        assertEquals(ActionBar.DISPLAY_SHOW_TITLE, options & (ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP));
    }

    private static void assertSelection(AbsListView grid, Spinner actions, String title, Boolean... checked) {
        List<Boolean> expected = Arrays.asList(checked);
        // Waiting first ends as soon as both checks and title match; the assertions after it then
        // fail with the real values on a timeout.
        Host.settle(() -> expected.equals(checked(grid))
                && title.equals(((TextView) actions.getSelectedView()).getText().toString()));
        assertEquals(expected, checked(grid));
        assertEquals(title, ((TextView) actions.getSelectedView()).getText().toString());
    }

    /** Lets posted work and short background work run, as a user's pause would. */
    public static void idle() {
        // Host.settle with a condition that is already true idles the main looper once, so ten
        // rounds give about half a second of real time, with the looper turned ten times.
        for (int i = 0; i < 10; i++) {
            Host.settle(() -> true);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static List<Boolean> checked(AbsListView grid) {
        List<Boolean> checked = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // The checked state sits on each tile's tile_root layout, not on the tile view itself.
            checked.add(((CheckedLinearLayout) grid.getChildAt(i).findViewById(R.id.tile_root)).isChecked());
        }
        return checked;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first with the first match winning; only shown views count, so hidden ones are
        // skipped, and null comes back when none matches.
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
