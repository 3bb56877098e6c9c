/*
 * Feeds a list or dropdown from a CountableIterator: the count comes from the iterator, and each
 * row is fetched by moving the cursor from its tracked position to the requested one. Filtering
 * runs through a lazily created IteratorFilter. That filter asks this adapter for a filtered
 * iterator through an optional provider, then swaps it in with changeIterator. Swapping closes the
 * previous iterator, so the adapter owns whatever iterator it is given.
 */
package ormlite;

import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.sql.SQLException;

public abstract class IteratorAdapter<T> extends BaseAdapter implements Filterable, IteratorFilter.IteratorFilterClient<T> {

    private CountableIterator<T> m_iterator;
    private IteratorFilter<T> m_filter;
    private FilteredResultsProvider<T> m_filteredResultsProvider;

    public IteratorAdapter() {

    }

    public IteratorAdapter(CountableIterator<T> iterator) {
        m_iterator = iterator;
    }

    /**
     * Passing the same iterator again does nothing, so it is not closed while in use. A null
     * iterator drops the count to 0 and marks the data invalid rather than changed.
     */
    public void changeIterator(CountableIterator<T> iterator) {
        if (m_iterator == iterator)
            return;
        if (m_iterator != null)
            m_iterator.closeQuietly();
        m_iterator = iterator;
        if (iterator != null)
            notifyDataSetChanged();
        else
            notifyDataSetInvalidated();
    }

    public CountableIterator<T> getIterator() {
        return m_iterator;
    }

    @Override
    public int getCount() {
        return m_iterator != null ? m_iterator.getCount() : 0;
    }

    @Override
    public T getItem(int position) {
        if (m_iterator == null)
            return null;
        try {
            // For example, positioned at 5 and asked for row 2, the cursor moves by -3. Any SQL
            // failure yields a null item.
            int curPosition = m_iterator.getPosition();
            if (curPosition == position)
                return m_iterator.current();
            return m_iterator.moveRelative(position - curPosition);
        } catch (SQLException e) {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        T item = getItem(position);
        // Rows that cannot be fetched get id 0.
        return item != null ? getItemId(item) : 0;
    }

    protected abstract long getItemId(T item);

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public Filter getFilter() {
        // One filter per adapter, created on first use.
        if (m_filter == null)
            m_filter = new IteratorFilter<T>(this);
        return m_filter;
    }

    @Override
    public CharSequence convertToString(T value) {
        return value.toString();
    }

    @Override
    public CountableIterator<T> getFilteredResults(CharSequence sequence) {
        // Without a provider this returns null, which the filter treats as no result, leaving the
        // current iterator in place.
        return m_filteredResultsProvider != null ? m_filteredResultsProvider.getFilteredResults(sequence) : null;
    }

    public static interface FilteredResultsProvider<T> {
        CountableIterator<T> getFilteredResults(CharSequence sequence);
    }

    public void setFilteredResultsProvider(FilteredResultsProvider<T> provider) {
        m_filteredResultsProvider = provider;
    }
}
