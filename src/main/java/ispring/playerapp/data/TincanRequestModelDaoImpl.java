/*
 * Runs queue operations on stored Tin Can requests through ORMLite. It can delete every row with a
 * given URL and method, or read the row with the lowest generated id.
 */
package ispring.playerapp.data;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 *  DAO implementation
 */
public class TincanRequestModelDaoImpl
        extends BaseDaoImpl<TincanRequestModel, Integer>
        implements TincanRequestModelDao {

    public TincanRequestModelDaoImpl(ConnectionSource connectionSource)
            throws SQLException {
        super(connectionSource, TincanRequestModel.class);
    }

    @Override
    public void deleteRequests(String url, String method) throws SQLException {
        DeleteBuilder<TincanRequestModel, Integer> deleteBuilder = deleteBuilder();
        deleteBuilder
                .where()
                    .eq(TincanRequestModel.COLUMN_URL, url)
                    .and()
                    .eq(TincanRequestModel.COLUMN_METHOD, method);
        deleteBuilder.delete();
    }

    @Override
    public TincanRequestModel getOldestRequest() throws SQLException {
        // Ascending id with a limit of one gives the row with the smallest id. queryForFirst
        // returns null when the table is empty.
        return queryForFirst(queryBuilder()
                .orderBy(TincanRequestModel.COLUMN_ID, true)
                .limit(1L)
                .prepare());
    }
}
