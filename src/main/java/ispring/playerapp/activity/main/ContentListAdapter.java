/*
 * Supplies ContentItem rows from the base adapter's iterator to a list view as ContentItemTile
 * views and keeps the set of selected items for edit mode. init must run before the list asks for
 * views, since getView and every tile loop use the activity and list it stores. The selection set
 * is the single source of checked state: getView applies it to each tile it binds, and toggle,
 * select-all and deselect-all change the set and then the visible tiles. A thumbnail refresh is
 * requested with invalidateThumbnail and used up the next time that item's row is bound.
 */
package ispring.playerapp.activity.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.arellomobile.mvp.MvpDelegate;

import ispring.playerapp.PlayerApp;
import ispring.playerapp.activity.MainActivity;
import ispring.playerapp.content.IContentManager;
import ispring.playerapp.data.ContentItem;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import ormlite.CountableIterator;
import ormlite.IteratorAdapter;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class ContentListAdapter extends IteratorAdapter<ContentItem> implements IContentListController {

    private MainActivity m_activity;

    private AdapterView<ListAdapter> m_list;

    private IContentManager m_contentManager;

    /**
     * Selected items; membership follows ContentItem's equals and hashCode.
     */
    private final Set<ContentItem> m_selectedContentItems = new HashSet<>();

    /**
     * Items whose next bind must drop the cached thumbnail; each leaves the set when it is bound.
     */
    private final Set<ContentItem> m_itemsWithOutdatedThumbnail = new HashSet<>();

    private MvpDelegate<?> m_parent;

    /**
     * Kept so that newly created or reused tiles follow the current mode.
     */
    private boolean m_infoButtonVisible = true;

    public void init(MvpDelegate<?> parentMvpDelegate, MainActivity activity, AdapterView<ListAdapter> list) {
        m_activity = activity;
        m_list = list;
        m_contentManager = PlayerApp.getAppContext().getContentManager();
        m_parent = parentMvpDelegate;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ContentItemTile tile;

        // A null view needs a new tile; otherwise the list hands back a tile made here, so the
        // cast holds.
        if (view == null) {
            tile = new ContentItemTile(m_activity, m_parent, this, m_contentManager);
        } else {
            tile = (ContentItemTile) view;
        }

        ContentItem item = getItem(position);
        // remove returns true only if the item was pending, so the cache is dropped on this bind
        // and not on later ones: after invalidateThumbnail(a), the first getView for a passes true
        // and the next passes false.
        tile.bind(item, m_itemsWithOutdatedThumbnail.remove(item));
        tile.setInfoButtonVisible(m_infoButtonVisible);
        // Checked state is set on every bind so that a reused tile does not keep the mark of its
        // previous item.
        tile.setChecked(m_selectedContentItems.contains(item));

        return tile;
    }

    public void invalidateThumbnail(ContentItem item) {
        m_itemsWithOutdatedThumbnail.add(item);
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        return getView(position, view, parent);
    }

    @Override
    protected long getItemId(ContentItem item) {
        return item.getId();
    }

    private void updateAllTilesSelection(boolean checked) {

        // Only the list's current children are tiles; rows off screen get their state from getView
        // when they are bound.
        for (int p = 0; p < m_list.getChildCount(); p++) {
            ContentItemTile tile = (ContentItemTile) m_list.getChildAt(p);
            tile.setChecked(checked);
        }
    }

    /**
     * Deleted items are dropped so that they no longer count as selected.
     */
    public void onContentItemsDeleted(Collection<ContentItem> items) {
        m_selectedContentItems.removeAll(items);
    }

    @Override
    public int toggleContentItemSelection(ContentItem item) {
        boolean selected;

        // add returns false when the item is already present, which makes this call a deselect:
        // toggling item a twice from an empty set gives true with size 1, then false with size 0.
        if (m_selectedContentItems.add(item)) {
            selected = true;
        } else {
            m_selectedContentItems.remove(item);
            selected = false;
        }

        updateTileSelection(item, selected);

        return m_selectedContentItems.size();
    }

    private void updateTileSelection(ContentItem item, boolean selected) {

        for (int p = 0; p < m_list.getChildCount(); p++) {
            ContentItemTile tile = (ContentItemTile) m_list.getChildAt(p);
            // Stops at the first visible tile showing an equal item.
            if (tile.getContentItem().equals(item)) {
                tile.setChecked(selected);
                break;
            }
        }
    }

    @Override
    public void selectAllContentItems(IContentListController.SelectAllItemsCallback callback) {

        CountableIterator<ContentItem> itemsIt = getIterator();

        // With no iterator nothing is added and the callback is not called; the visible tiles are
        // checked either way.
        if (itemsIt != null) {
            collectContentItems(itemsIt, callback);
        }

        updateAllTilesSelection(true);
    }

    /**
     * Walks the whole iterator from first into the selection set, then emits one value that calls
     * callback.onItemsSelected. subscribeOn the main thread makes the walk run there. An
     * SQLException stops the walk with the items read so far still selected and goes to the error
     * handler, which prints the stack trace; the callback is then not called.
     */
    protected void collectContentItems(final CountableIterator<ContentItem> iterator, final SelectAllItemsCallback callback) {
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try
                {
                    ContentItem item = iterator.first();
                    while (item != null)
                    {
                        m_selectedContentItems.add(item);
                        item = iterator.nextThrow();
                    }
                }
                catch (SQLException e)
                {
                    subscriber.onError(e);
                    return;
                }

                // The emitted value's content is ignored; only its arrival matters.
                subscriber.onNext("");

            }
        }).subscribeOn(AndroidSchedulers.mainThread()).subscribe(value-> callback.onItemsSelected(), Throwable::printStackTrace);
    }

    @Override
    public void deselectAllContentItems() {

        // Skips the tile loop when nothing is selected.
        if (m_selectedContentItems.size() > 0) {
            m_selectedContentItems.clear();
            updateAllTilesSelection(false);
        }
    }

    @Override
    public Collection<ContentItem> getSelectedContentItems() {
        // Returns the field itself, so later selection changes show through the returned
        // collection.
        return m_selectedContentItems;
    }

    @Override
    public void showContentItemInfo(ContentItem contentItem) {
        m_activity.showContentItemInfo(contentItem);
    }

    @Override
    public void setContentInfoButtonVisible(boolean visible) {
        m_infoButtonVisible = visible;

        for (int i = 0; i < m_list.getChildCount(); i++) {
            ContentItemTile tile = (ContentItemTile) m_list.getChildAt(i);
            tile.setInfoButtonVisible(visible);
        }
    }
}
