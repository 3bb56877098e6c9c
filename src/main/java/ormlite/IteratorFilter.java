/*
 * Adapts a client's filtered-iterator query to Android's Filter. performFiltering asks the client
 * for an iterator and packs it with its count. publishResults hands a non-null iterator back to
 * the client through changeIterator. Android runs the first step on a worker thread and the second
 * on the UI thread.
 */
package ormlite;

import android.widget.Filter;

public class IteratorFilter<T> extends Filter {
    interface IteratorFilterClient<T> {
        void changeIterator(CountableIterator<T> iterator);
        CharSequence convertToString(T value);
        CountableIterator<T> getFilteredResults(CharSequence sequence);
    }

    private final IteratorFilterClient<T> m_client;
    public IteratorFilter(IteratorFilterClient<T> client) {
        m_client = client;
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        // Null results map to an empty string; anything else is cast to T and converted by the
        // client.
        return resultValue == null ? "" : m_client.convertToString((T)resultValue);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected FilterResults performFiltering(CharSequence sequence) {
        CountableIterator<T> iterator = m_client.getFilteredResults(sequence);
        FilterResults results = new FilterResults();
        // A null iterator becomes a zero count with null values.
        if (iterator != null) {
            results.count = iterator.getCount();
            results.values = iterator;
        } else {
            results.count = 0;
            results.values = null;
        }
        return results;
    }

    @SuppressWarnings({"unchecked"})
    @Override
    protected void publishResults(CharSequence sequence, FilterResults filterResults) {
        // Null values leave the client's current iterator untouched.
        if (filterResults.values != null) {
            CountableIterator<T> iterator = (CountableIterator<T>)filterResults.values;
            m_client.changeIterator(iterator);
        }
    }
}
