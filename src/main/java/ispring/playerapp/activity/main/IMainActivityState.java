package ispring.playerapp.activity.main;

import android.view.Menu;
import android.view.MenuItem;

import ispring.playerapp.data.ContentItem;

import java.util.Collection;

/**
 * One mode of the main screen (browsing or editing); the activity forwards its menu, navigation
 * and list events to the active state.
 */
public interface IMainActivityState {

    void activate(int listStateType);

    void deactivate();

    void onConfigurationChanged();

    void initMenu(Menu menu);

    boolean onMenuItemSelected(MenuItem item);

    /**
     * Returns true when the state handled the Up navigation itself.
     */
    boolean onNavigationUp();

    void onContentItemClicked(ContentItem contentItem);

    void onContentItemsDeleted(Collection<ContentItem> deletedItems);
}
