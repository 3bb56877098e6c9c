/*
 * Wraps an ORMLite CloseableIterator together with a row count supplied by the caller, and keeps a
 * position counter in step with cursor moves. Each moving method first adjusts the counter and
 * then delegates to the wrapped iterator. Closing, raw results, current, hasNext and remove pass
 * straight through and leave the counter alone. The counter is kept only by this class, so it
 * follows the real cursor only while every move goes through this wrapper.
 */
package ormlite;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.support.DatabaseResults;

import java.sql.SQLException;

import utils.MathUtils;

public class CountableIteratorImpl<T> implements CountableIterator<T> {
    private final CloseableIterator<T> m_iterator;
    /**
     * Row total taken from the constructor and never checked against the wrapped iterator; it is
     * the upper bound for the position counter.
     */
    private final int m_count;
    private int m_position = 0;

    public CountableIteratorImpl(CloseableIterator<T> iterator, int count) {
        m_iterator = iterator;
        m_count = count;
    }

    @Override
    public int getCount() {
        return m_count;
    }

    @Override
    public int getPosition() {
        return m_position;
    }

    @Override
    public void close() throws SQLException {
        m_iterator.close();
    }

    @Override
    public void closeQuietly() {
        m_iterator.closeQuietly();
    }

    @Override
    public DatabaseResults getRawResults() {
        return m_iterator.getRawResults();
    }

    @Override
    public void moveToNext() {
        // Stops at m_count, so moving past the last row leaves the counter at the count.
        if (m_position < m_count)
            m_position++;
        m_iterator.moveToNext();
    }

    @Override
    public T first() throws SQLException {
        m_position = 0;
        return m_iterator.first();
    }

    @Override
    public T previous() throws SQLException {
        // Decrements only from 0 or above, so the counter bottoms out at -1.
        if (m_position >= 0)
            m_position--;
        return m_iterator.previous();
    }

    @Override
    public T current() throws SQLException {
        return m_iterator.current();
    }

    @Override
    public T nextThrow() throws SQLException {
        if (m_position < m_count)
            m_position++;
        return m_iterator.nextThrow();
    }

    @Override
    public T moveRelative(int offset) throws SQLException {
        // Uses the same -1..count range as the single steps. For example, position 3, count 5 and
        // offset 4 give clamp(7, -1, 5) = 5, while the wrapped iterator still receives the full
        // offset of 4.
        m_position = MathUtils.clamp(m_position + offset, -1, m_count);
        return m_iterator.moveRelative(offset);
    }

    @Override
    public boolean hasNext() {
        return m_iterator.hasNext();
    }

    @Override
    public T next() {
        if (m_position < m_count)
            m_position++;
        return m_iterator.next();
    }

    @Override
    public void remove() {
        m_iterator.remove();
    }
}
