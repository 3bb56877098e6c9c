/*
 * Main-activity state for the list's edit mode, where taps select items and the selected items can
 * be deleted. activate swaps the action bar title for a drop-down whose closed row shows the
 * selected count and whose rows offer select actions, and hides the tiles' info buttons;
 * deactivate clears the selection and shows the buttons again. Selection lives in the list
 * controller: this class forwards taps and actions to it and pushes the resulting count into
 * SelectActionsAdapter. init must run before activate.
 */
package ispring.playerapp.activity.main;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.ispringsolutions.mplayer.R;

import ispring.playerapp.activity.MainActivity;
import ispring.playerapp.data.ContentItem;

import java.util.Collection;

public class EditContentListState implements IMainActivityState {

    /**
     * fromInt maps a drop-down position to a constant by ordinal, so 0 is NOP, 1 SELECT_ALL and 2
     * DESELECT_ALL; any other position throws ArrayIndexOutOfBoundsException.
     */
    private enum SelectAction {

        NOP,
        SELECT_ALL,
        DESELECT_ALL;

        public static SelectAction fromInt(int i) {
            return values()[i];
        }
    }

    private MainActivity m_activity;

    private IContentListController m_listController;

    private SelectActionsAdapter m_selectActionsAdapter;

    public void init(MainActivity activity, IContentListController listController) {
        m_activity = activity;
        m_listController = listController;
    }

    @Override
    public void activate(int listStateType) {
        initActionBar();
        // Asks the activity to rebuild its options menu for this state.
        m_activity.supportInvalidateOptionsMenu();

        m_listController.setContentInfoButtonVisible(false);
    }

    @Override
    public void deactivate() {
        // Clearing the selection on exit keeps old checks from showing when edit mode is entered
        // again.
        m_listController.deselectAllContentItems();
        m_activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        m_listController.setContentInfoButtonVisible(true);
    }

    @Override
    public void onConfigurationChanged() {
    }

    protected void initActionBar() {

        CharSequence[] modes = m_activity.getResources().getTextArray(R.array.select_actions);

        // A new adapter is made on each activation, so its count starts at zero.
        m_selectActionsAdapter = new SelectActionsAdapter(m_activity, modes);

        final ActionBar actionBar = m_activity.getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setListNavigationCallbacks(m_selectActionsAdapter, new ActionBar.OnNavigationListener() {

            @Override
            public boolean onNavigationItemSelected(int itemPosition, long itemId) {

                SelectAction action = SelectAction.fromInt(itemPosition);
                if (action != SelectAction.NOP) {
                    handleSelectAction(action);
                    // After an action runs, the drop-down goes back to row 0, so the bar keeps
                    // showing the count and the same action can be chosen again.
                    actionBar.setSelectedNavigationItem(0);
                }

                return true;
            }
        });
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void initMenu(Menu menu) {
        m_activity.getMenuInflater().inflate(R.menu.main_activity_edit_actions, menu);
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {

        // Only the delete action is handled here; false leaves every other item to the caller.
        if (R.id.action_delete == item.getItemId()) {
            deleteSelectedContentItems();
            return true;
        }

        return false;
    }

    @Override
    public boolean onNavigationUp() {
        m_activity.switchToViewState();
        return true;
    }

    @Override
    public void onContentItemClicked(ContentItem item) {

        // The controller returns the new total, which becomes the count in the title.
        int totalSelected = m_listController.toggleContentItemSelection(item);
        m_selectActionsAdapter.setSelectedItemCount(totalSelected);
    }

    private void handleSelectAction(SelectAction action) {
        switch (action) {

            case SELECT_ALL:

                // Select-all reports completion through a callback, and the count is then read
                // back from the filled set.
                m_listController.selectAllContentItems(new IContentListController.SelectAllItemsCallback() {
                    @Override
                    public void onItemsSelected() {
                        invalidateSelectedItemCount();
                    }
                });
                break;

            case DESELECT_ALL:

                m_listController.deselectAllContentItems();
                // The count is set straight to zero because the set was just cleared.
                m_selectActionsAdapter.setSelectedItemCount(0);

                break;
        }
    }

    private void deleteSelectedContentItems() {

        Collection<ContentItem> contentItems = m_listController.getSelectedContentItems();
        m_activity.deleteContentItems(contentItems);
    }

    @Override
    public void onContentItemsDeleted(Collection<ContentItem> items) {
        invalidateSelectedItemCount();
    }

    /**
     * Reads the count from the controller rather than keeping it here, so the title matches the
     * set after any change.
     */
    public void invalidateSelectedItemCount() {
        Collection<ContentItem> selected = m_listController.getSelectedContentItems();
        m_selectActionsAdapter.setSelectedItemCount(selected.size());
    }
}
