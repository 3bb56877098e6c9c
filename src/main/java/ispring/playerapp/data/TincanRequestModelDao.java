package ispring.playerapp.data;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public interface TincanRequestModelDao extends Dao<TincanRequestModel, Integer> {

    void deleteRequests(String url, String method) throws SQLException;

    /**
     * Returns null when no request is stored.
     */
    TincanRequestModel getOldestRequest() throws SQLException;
}
