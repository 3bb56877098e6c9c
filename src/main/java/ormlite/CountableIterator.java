package ormlite;

import com.j256.ormlite.dao.CloseableIterator;

/**
 * A CloseableIterator that knows its row count and the position it stands on.
 */
public interface CountableIterator<T> extends CloseableIterator<T> {
    int getCount();

    int getPosition();
}
