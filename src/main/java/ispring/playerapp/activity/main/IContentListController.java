package ispring.playerapp.activity.main;

import ispring.playerapp.data.ContentItem;

import java.util.Collection;

/**
 * Selection and tile controls of the content list.
 */
public interface IContentListController {

    interface SelectAllItemsCallback {
        void onItemsSelected();
    }

    /**
     * Returns the number of selected items after the toggle.
     */
    int toggleContentItemSelection(ContentItem item);

    void selectAllContentItems(SelectAllItemsCallback callback);

    void deselectAllContentItems();

    Collection<ContentItem> getSelectedContentItems();

    void showContentItemInfo(ContentItem contentItem);

    void setContentInfoButtonVisible(boolean visible);
}
