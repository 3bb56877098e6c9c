/*
 * Drives the main screen while it shows the content list: it puts the action bar in tab, drop-down
 * list or standard navigation, builds the search box in the options menu, and opens a content item
 * when it is clicked. init must run before activate or initMenu, because every path goes through
 * the stored activity, which keeps the current category and filter that this class reads and
 * updates. A click checks the item's online URL, reacts to the HTTP status, refreshes the item,
 * and for offline items asks the user whether to update the stored copy before showing it. Through
 * ViewContentListState_, the URL check runs on a background thread and the response handling runs
 * on the UI thread.
 */
package ispring.playerapp.activity.main;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBar.OnNavigationListener;
import androidx.appcompat.app.ActionBar.Tab;
import androidx.appcompat.app.ActionBar.TabListener;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SearchView.OnQueryTextListener;
import androidx.core.internal.view.SupportMenuItem;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentTransaction;

import com.ispringsolutions.mplayer.R;

import ispring.playerapp.activity.MainActivity;
import ispring.playerapp.content.ContentCategory;
import ispring.playerapp.content.ICompleteListener;
import ispring.playerapp.content.OfflineDataUpdater;
import ispring.playerapp.data.ContentItem;
import ispring.playerapp.dialogs.DialogUtils;
import ispring.playerapp.dialogs.DialogUtils.IConfirmListener;
import ispring.playerapp.events.ContentItemChanged;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

import utils.ContentItemUtils;
import utils.JavaUtils;
import utils.NetUtils;

public class ViewContentListState implements IMainActivityState {

    /**
     * Set only by init; every other method dereferences it, so it is null until init has run.
     */
    private MainActivity m_activity;

    /**
     * Assigned in initMenu; getSearchView and onContentItemClicked read it, so both assume the
     * options menu has already been built.
     */
    private SearchView m_searchView;

    /**
     * Edit frame inside the search view; its visibility tells the layout listener whether the
     * search box is expanded or collapsed.
     */
    private View m_SearchEditFrame;

    /**
     * Close button of the search view, found by reflection or by id; it is enabled only while the
     * query has text.
     */
    private ImageView m_SearchCloseButton;

    public void init(MainActivity activity) {
        m_activity = activity;
    }

    @Override
    public void activate(int listStateType) {
        // The action bar mode is set first, then title visibility and a rebuild of the options
        // menu are requested.
        initActionBar(listStateType);
        m_activity.invalidateTitleVisibility();
        m_activity.supportInvalidateOptionsMenu();
    }

    @Override
    public void deactivate() {
    }

    /**
     * Any value other than the three navigation modes leaves the action bar unchanged.
     */
    private void initActionBar(int listStateType) {
        if (listStateType == ActionBar.NAVIGATION_MODE_TABS) {
            initTabsMode();
        } else if (listStateType == ActionBar.NAVIGATION_MODE_LIST) {
            initListMode();
        } else if(listStateType == ActionBar.NAVIGATION_MODE_STANDARD) {
            initStandardMode();
        }
    }

    private void initListMode() {
        ActionBar actionBar = m_activity.getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        // Adapter positions follow the order of the content_categories array, and
        // ContentCategory.fromInt and toInt map those positions to categories, so the array order
        // and that mapping must agree.
        ArrayAdapter<String> categoriesAdapter = new ArrayAdapter<String>(m_activity,
                R.layout.actionbar_list_title, m_activity.getResources().getStringArray(R.array.content_categories));
        OnNavigationListener navigationListener = new OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                ContentCategory category = ContentCategory.fromInt(itemPosition);
                ContentCategory currentCategory = m_activity.getCurrentCategory();
                // Only a real change reaches setContentListCategory; when
                // setSelectedNavigationItem fires this listener with the category that is already
                // current, nothing happens.
                if (currentCategory != category) {
                    m_activity.setContentListCategory(category);
                }
                return true;
            }
        };
        actionBar.setListNavigationCallbacks(categoriesAdapter, navigationListener);
        actionBar.setSelectedNavigationItem(ContentCategory.toInt(m_activity.getCurrentCategory()));
    }

    private void initStandardMode() {
        ActionBar actionBar = m_activity.getSupportActionBar();
        // A missing action bar is skipped here and in tab mode, but list mode dereferences it
        // without a check.
        if(actionBar != null)
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    private void initTabsMode() {
        ActionBar actionBar = m_activity.getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Tabs are built only once; later activations keep the existing tabs and their selection.
        if (actionBar.getTabCount() == 0) {
            TabListener listener = new TabListener() {
                @Override
                public void onTabSelected(Tab tab, FragmentTransaction ft) {
                    ContentCategory currentCategory = m_activity.getCurrentCategory();
                    // The tag set when the tab was created carries its category.
                    ContentCategory newCategory = (ContentCategory) tab.getTag();
                    if (currentCategory != newCategory) {
                        m_activity.setContentListCategory(newCategory);
                    }
                }

                @Override
                public void onTabUnselected(Tab tab, FragmentTransaction ft) {
                }

                @Override
                public void onTabReselected(Tab tab, FragmentTransaction ft) {
                }
            };

            ContentCategory currentCategory = m_activity.getCurrentCategory();

            CharSequence[] categories = m_activity.getResources().getTextArray(R.array.content_categories);
            // One tab is created for each entry of the category array, with its index converted to
            // a category.
            for (int i = 0; i < categories.length; i++) {
                ContentCategory category = ContentCategory.fromInt(i);
                CharSequence categoryName = categories[i];
                Tab tab = actionBar.newTab();
                tab.setText(categoryName);
                tab.setTag(category);
                tab.setTabListener(listener);
                // Only the tab of the current category is selected as it is added; for example, if
                // the current category maps to index 1, the second tab starts selected.
                actionBar.addTab(tab, category == currentCategory);
            }
        }
    }

    public SearchView getSearchView() {
        return m_searchView;
    }

    @Override
    public void initMenu(Menu menu) {
        MenuInflater inflater = m_activity.getMenuInflater();
        inflater.inflate(R.menu.main_activity_view_actions_with_edit, menu);
        // The cast assumes the inflated menu item implements SupportMenuItem.
        SupportMenuItem menuSearchItem = (SupportMenuItem) menu.findItem(R.id.action_search);
        m_searchView = (SearchView) MenuItemCompat.getActionView(menuSearchItem);
        Drawable bg = m_activity.getResources().getDrawable(R.drawable.search_bg);
        // An alpha of 150 out of 255 makes the search background partly transparent.
        bg.setAlpha(150);
        View searchEditPlate = m_searchView.findViewById(com.google.android.material.R.id.search_plate);
        searchEditPlate.setBackgroundDrawable(bg);
        AutoCompleteTextView searchTextView = (AutoCompleteTextView) m_searchView.findViewById(com.google.android.material.R.id.search_src_text);
        // Private framework fields are reached by reflection to restyle the search box
        try {
            // If the private field is absent, the exception is swallowed and the default cursor
            // stays.
            Field cursorField = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursorField.setAccessible(true);
            cursorField.set(searchTextView, R.drawable.cursor);
        } catch (Exception e) {
        }
        try {
            Field closeButtonField = SearchView.class.getDeclaredField("mCloseButton");
            closeButtonField.setAccessible(true);
            m_SearchCloseButton = (ImageView) closeButtonField.get(m_searchView);
        } catch (Exception e) {
            Log.d("0", "Error finding close button");
            // When reflection fails, the close button is looked up by its view id instead.
            m_SearchCloseButton = (ImageView) m_searchView.findViewById(com.google.android.material.R.id.search_close_btn);
        }
        String currentFilter = m_activity.getCurrentFilter();
        // A filter that was active before the menu was rebuilt is restored: the item is expanded
        // first, then the text is set without submitting it.
        if (StringUtils.isNotEmpty(currentFilter)) {
            MenuItemCompat.expandActionView(menuSearchItem);
            m_searchView.setQuery(currentFilter, false);
        }

        m_searchView.setOnQueryTextListener(new OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                m_activity.filterContentList(query);
                // Dropping focus after a submit does not collapse the box, because the focus
                // listener collapses only when the query is empty.
                m_searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(final String queryInput) {
                // An empty query while the view is collapsed restores the current filter
                if (JavaUtils.stringEmpty(queryInput) && m_searchView.getWidth() <= 0) {
                    final String filter = m_activity.getCurrentFilter();
                    // A zero delay defers setQuery until this callback has returned, so the query
                    // is not reset from inside its own change listener.
                    m_searchView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            m_searchView.setQuery(filter, false);
                        }
                    }, 0);
                } else {
                    m_activity.filterContentList(queryInput);
                }
                // The close button state follows the text; for example, an empty query disables it
                // and "a" enables it.
                if (JavaUtils.stringEmpty(queryInput)) {
                    Log.d("0", "LogQueryIsEmpty");
                    m_SearchCloseButton.setActivated(false);
                    m_SearchCloseButton.setEnabled(false);
                } else {
                    m_SearchCloseButton.setActivated(true);
                    m_SearchCloseButton.setEnabled(true);
                }

                return true;
            }
        });
        m_searchView.setOnQueryTextFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus with no text collapses the search box to its icon.
                if (!hasFocus && m_searchView.getQuery().length() == 0) {
                    m_searchView.setIconified(true);
                }
            }
        });
        m_SearchEditFrame = m_searchView.findViewById(com.google.android.material.R.id.search_edit_frame);
        m_SearchEditFrame.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            // Starts at -1, which matches no visibility constant, so the first layout pass always
            // counts as a change.
            int oldVisibility = -1;

            @Override
            public void onGlobalLayout() {
                int currentVisibility = m_SearchEditFrame.getVisibility();
                // Layout callbacks arrive often; work is done only when the edit frame's
                // visibility actually changes.
                if (currentVisibility != oldVisibility) {

                    if (currentVisibility == View.VISIBLE) {
                        Log.d("0", "LogEXPANDED");
                        if (m_searchView.getQuery().length() == 0) {
                            m_SearchCloseButton.setActivated(false);
                            m_SearchCloseButton.setEnabled(false);
                        }

                    } else {
                        Log.d("0", "LogCOLLAPSED");
                        // If the frame is hidden while text remains, the search view is reopened
                        // so the active filter stays visible.
                        if (m_searchView.getQuery().length() > 0) {
                            m_searchView.setIconified(false);
                        }
                    }
                    oldVisibility = currentVisibility;
                }
            }
        });
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        // Any other item returns false so the activity can handle it.
        if (item.getItemId() == R.id.action_edit) {
            m_activity.switchToEditState();
            return true;
        }
        return false;
    }

    @Override
    public void onContentItemsDeleted(Collection<ContentItem> deletedItems) {
    }

    @Override
    public boolean onNavigationUp() {
        // Returning false leaves up navigation to the activity.
        return false;
    }

    @Override
    public void onConfigurationChanged() {
    }

    @Override
    public void onContentItemClicked(final ContentItem contentItem) {

        // Without a network connection, the item is shown straight away with no URL check or
        // refresh.
        if (NetUtils.isNetworkAvailable(m_activity))
            checkContentUrlExist(contentItem, isExist -> {
                // A missing URL (404) is handled in handleHttpResponse, and a failed check in
                // checkContentUrlExist.
                if (isExist) {
                    ContentItemUtils.updateContentItem(contentItem,
                            success -> {
                                // An offline update is offered when the refresh succeeded or the
                                // item is already outdated, and the item is not private;
                                // updateOfflineContent returns false for items that are not
                                // offline, and those are shown here with a thumbnail download that
                                // posts a ContentItemChanged event.
                                if ((success || contentItem.isOutdated()) && !contentItem.isPrivate()) {
                                    if(!updateOfflineContent(contentItem)) {
                                        ContentItemUtils.showContentItemIfNotPrivate(m_activity, contentItem);
                                        ContentItemUtils.downloadContentItemThumbnail(contentItem,
                                                thumbnailDownloaded -> EventBus.getDefault().post(new ContentItemChanged(contentItem, true)));
                                    }
                                } else
                                    ContentItemUtils.showContentItemIfNotPrivate(m_activity, contentItem);
                            });
                }});
        else
            ContentItemUtils.showContentItemIfNotPrivate(m_activity, contentItem);

        // After a click, an empty search box collapses, while a box with text only loses focus so
        // the filter stays.
        if (m_searchView.getQuery().length() == 0) {
            m_searchView.setIconified(true);
        } else {
            m_searchView.clearFocus();
        }
    }

    /**
     * Any IOException, including a malformed URL, shows the item as it is and reports false to
     * the listener.
     */
    void checkContentUrlExist(ContentItem contentItem, ICompleteListener listener) {
        try {
            URL url = new URL(contentItem.getOnlineViewUrl());
            // The request is made on the calling thread, so it must run off the UI thread.
            int responseCode = NetUtils.getLastResponseCode(url);
            handleHttpResponse(responseCode, contentItem, listener);
        } catch (IOException e) {
            e.printStackTrace();
            // Showing the item touches the UI, so it is posted to the UI thread, since this method
            // may run on a background thread.
            m_activity.runOnUiThread(() -> ContentItemUtils.showContentItemIfNotPrivate(m_activity, contentItem));
            listener.onComplete(false);
        }
    }

    public void handleHttpResponse(int responseCode, ContentItem contentItem, ICompleteListener listener) {

        // Only 404 counts as missing; every other code, including server errors, reports true to
        // the listener.
        if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
            if (!contentItem.isOffline()) {
                // The item is marked private before the show call, so showContentItemIfNotPrivate
                // sees the new flag.
                contentItem.setPrivate(true);
                ContentItemUtils.showContentItemIfNotPrivate(m_activity, contentItem);

            } else {
                // An offline item with a missing URL still goes through showContentItem, which
                // does not take the private flag into account.
                ContentItemUtils.showContentItem(m_activity, contentItem);
            }
            listener.onComplete(false);
        } else {
            listener.onComplete(true);
        }
    }

    /**
     * Returns true only for offline items, and in that case the dialog handlers show the item, so
     * the caller must not show it again.
     */
    boolean updateOfflineContent(final ContentItem contentItem) {
        boolean isOffline = contentItem.isOffline();
        if (isOffline) {
            final IConfirmListener confirmListener = new IConfirmListener() {
                @Override
                public void onOk() {
                    OfflineDataUpdater.getInstance().update(m_activity,
                            contentItem, true, new ICompleteListener() {
                                @Override
                                public void onComplete(boolean success) {
                                    // On success the outdated flag is cleared and the item is
                                    // shown; on failure the item is marked outdated and nothing is
                                    // shown.
                                    if(success) {
                                        setOutdated(contentItem, false);
                                        ContentItemUtils.showContentItemIfNotPrivate(m_activity, contentItem);
                                        ContentItemUtils.downloadContentItemThumbnail(contentItem,
                                                thumbnailDownloaded -> EventBus.getDefault().post(new ContentItemChanged(contentItem, true)));
                                    } else {
                                        setOutdated(contentItem, true);
                                    }
                                }
                            });
                }

                @Override
                public void onCancel() {
                    // Cancelling keeps the old copy: it is marked outdated and then shown, with a
                    // thumbnail download that has no listener.
                    setOutdated(contentItem, true);
                    ContentItemUtils.showContentItemIfNotPrivate(m_activity, contentItem);
                    ContentItemUtils.downloadContentItemThumbnail(contentItem, null);
                }
            };

            DialogUtils.confirm(m_activity, R.string.offline_update_title, R.string.offline_update, R.string.offline_update_yes, R.string.offline_update_no, confirmListener);
        }

        return isOffline;
    }

    /**
     * The flag change is written back through updateContentItemDao with no completion listener.
     */
    void setOutdated(ContentItem contentItem, boolean outdated) {
        contentItem.setOutdated(outdated);
        ContentItemUtils.updateContentItemDao(contentItem, null);
    }
}
