package ispring.playerapp.activity;

import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.ispringsolutions.mplayer.R;

import ispring.playerapp.PlayerApp;
import ispring.playerapp.activity.main.ContentItemInfoFragment;
import ispring.playerapp.activity.main.ContentItemInfoFragment_;
import ispring.playerapp.activity.main.ContentItemTile;
import ispring.playerapp.activity.main.ContentListAdapter;
import ispring.playerapp.activity.main.EditContentListState;
import ispring.playerapp.activity.main.IMainActivityState;
import ispring.playerapp.activity.main.ViewContentListState;
import ispring.playerapp.content.ContentCategory;
import ispring.playerapp.data.ContentItem;
import ispring.playerapp.data.ContentItemDao;
import ispring.playerapp.events.ContentItemChanged;
import ispring.playerapp.ui.activity.MvpAppCompatActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import kotlin.Unit;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ormlite.CountableIterator;

import review.app.api.IReviewAppController;

import utils.ToastUtils;

/**
 * Content list screen. Browsing and multi-select editing are states that take over the action bar
 * and menu; the generated subclass binds the views and extras, then calls init().
 */
public class MainActivity extends MvpAppCompatActivity implements ContentItemInfoFragment.IController {

    /**
     * Handed to each state's activate: standard action bar navigation, with the categories offered
     * in the left drawer.
     */
    private static final int LIST_STATE_TYPE = ActionBar.NAVIGATION_MODE_STANDARD;

    protected ContentListAdapter m_listAdapter;
    protected ViewContentListState m_viewState;
    protected EditContentListState m_editState;

    protected AbsListView m_contentView;
    protected TextView m_emptyListView;
    protected DrawerLayout m_drawerLayout;
    protected ListView m_drawerList;

    protected ContentItem lastViewedContent;
    protected ContentItem uriContentItem;

    private IMainActivityState m_currentState;
    private ContentItemInfoFragment m_infoFragment;
    private ContentItemDao m_contentItemDao;
    private IReviewAppController m_reviewAppController;

    private ContentCategory m_currentCategory = ContentCategory.ALL;
    private String m_currentFilter = "";

    protected void init() {
        m_contentItemDao = PlayerApp.getAppContext().getDbHelper().getContentItemDaoQuietly();
        m_reviewAppController = PlayerApp.getAppContext().getReviewAppController();

        m_listAdapter.init(getMvpDelegate(), this, m_contentView);
        m_contentView.setAdapter(m_listAdapter);
        m_contentView.setEmptyView(m_emptyListView);

        // Positions follow R.array.content_categories, the order ContentCategory.fromInt expects.
        m_drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1,
                getResources().getStringArray(R.array.content_categories)));
        m_drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        m_drawerList.setOnItemClickListener((parent, view, position, id) -> {
            setContentListCategory(ContentCategory.fromInt(position));
            m_drawerLayout.closeDrawer(m_drawerList);
        });

        m_viewState.init(this);
        m_editState.init(this, m_listAdapter);
        switchToViewState();

        EventBus.getDefault().register(this);
        setContentListCategory(m_currentCategory);
    }

    @Override
    protected void onResume() {
        super.onResume();
        m_reviewAppController.start(this, this::showNegativeReviewAppFragment);
    }

    @Override
    protected void onPause() {
        m_reviewAppController.stop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Closes the cursor behind the list.
        m_listAdapter.changeIterator(null);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        m_currentState.onConfigurationChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        m_currentState.initMenu(menu);
        // The browsing state's click handling uses the search box its menu creates, so an item
        // handed in by UriActivity is opened, once, when the menu exists.
        if (uriContentItem != null) {
            ContentItem item = uriContentItem;
            uriContentItem = null;
            contentGridItemClicked(item);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = item.getItemId() == android.R.id.home
                ? m_currentState.onNavigationUp()
                : m_currentState.onMenuItemSelected(item);
        return handled || super.onOptionsItemSelected(item);
    }

    protected void contentGridItemClicked(ContentItem item) {
        m_currentState.onContentItemClicked(item);
    }

    public void switchToViewState() {
        switchState(m_viewState);
    }

    public void switchToEditState() {
        switchState(m_editState);
    }

    private void switchState(IMainActivityState state) {
        if (m_currentState == state)
            return;
        if (m_currentState != null)
            m_currentState.deactivate();
        m_currentState = state;
        // The category stays as it is while items are being selected.
        m_drawerLayout.setDrawerLockMode(state == m_editState
                ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        state.activate(LIST_STATE_TYPE);
    }

    /**
     * The edit state hides the title for its drop-down; browsing shows it again.
     */
    public void invalidateTitleVisibility() {
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    public ContentCategory getCurrentCategory() {
        return m_currentCategory;
    }

    public void setContentListCategory(ContentCategory category) {
        m_currentCategory = category;
        m_drawerList.setItemChecked(ContentCategory.toInt(category), true);
        invalidateContentList();
    }

    public String getCurrentFilter() {
        return m_currentFilter;
    }

    public void filterContentList(String filter) {
        if (StringUtils.equals(filter, m_currentFilter))
            return;
        m_currentFilter = filter;
        invalidateContentList();
    }

    /**
     * Runs in the background in the generated subclass.
     */
    protected void invalidateContentList() {
        try {
            updateContentListData(m_contentItemDao.getContentList(m_currentCategory, m_currentFilter));
        } catch (SQLException e) {
            ToastUtils.show(this, R.string.err_db);
        }
    }

    /**
     * Runs on the UI thread in the generated subclass. The adapter closes the previous iterator.
     */
    protected void updateContentListData(CountableIterator<ContentItem> iterator) {
        m_listAdapter.changeIterator(iterator);
    }

    public void deleteContentItems(Collection<ContentItem> contentItems) {
        // A copy, because the edit state passes the live selection, which changes on the UI thread.
        deleteContentItemsImpl(new ArrayList<>(contentItems));
    }

    /**
     * Runs in the background in the generated subclass.
     */
    protected void deleteContentItemsImpl(final Collection<ContentItem> contentItems) {
        PlayerApp.getAppContext().getContentManager().deleteContentItems(contentItems,
                () -> runOnUiThread(() -> onContentItemsDeleted(contentItems)));
    }

    private void onContentItemsDeleted(Collection<ContentItem> contentItems) {
        // The adapter drops the items from the selection before the state counts it.
        m_listAdapter.onContentItemsDeleted(contentItems);
        m_currentState.onContentItemsDeleted(contentItems);
        invalidateContentList();
    }

    public void showContentItemInfo(ContentItem contentItem) {
        if (m_infoFragment != null) {
            m_infoFragment.bind(contentItem);
            return;
        }
        // The fragment's own layout holds the right-hand drawer and covers the whole screen.
        m_infoFragment = ContentItemInfoFragment_.builder().contentItem(contentItem).build();
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, m_infoFragment)
                .commit();
    }

    @Override
    public ContentItemTile getContentItemTile(ContentItem item) {
        for (int i = 0; i < m_contentView.getChildCount(); i++) {
            ContentItemTile tile = (ContentItemTile) m_contentView.getChildAt(i);
            if (item.equals(tile.getContentItem()))
                return tile;
        }
        return null;
    }

    @Override
    public void removeContentItemInfoFragment() {
        // Also called from the delete callback, which need not come on the UI thread.
        runOnUiThread(() -> {
            if (m_infoFragment != null) {
                getSupportFragmentManager().beginTransaction()
                        .remove(m_infoFragment)
                        .commitAllowingStateLoss();
                m_infoFragment = null;
            }
        });
    }

    @Override
    public void onContentItemDeleted(ContentItem item) {
        runOnUiThread(() -> onContentItemsDeleted(Collections.singletonList(item)));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContentItemChanged(ContentItemChanged event) {
        if (event.invalidateThumbnail)
            m_listAdapter.invalidateThumbnail(event.contentItem);
        invalidateContentList();
    }

    private Unit showNegativeReviewAppFragment(Fragment fragment) {
        // Its back action pops it off the stack.
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment)
                .addToBackStack(null)
                .commit();
        return Unit.INSTANCE;
    }
}
