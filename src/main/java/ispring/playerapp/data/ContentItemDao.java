/*
 * ORMLite DAO for ContentItem rows keyed by an Integer id. It adds lookups by url and by download
 * state, plus the list queries that the content screen runs.
 */
package ispring.playerapp.data;

import com.j256.ormlite.dao.Dao;

import ispring.playerapp.content.ContentCategory;

import java.sql.SQLException;

import ormlite.CountableIterator;

public interface ContentItemDao extends Dao<ContentItem, Integer> {

    /**
     * Returns null when no item has this base url.
     */
    ContentItem getContentItemWithUrl(String url) throws SQLException;

    ContentItem getDownloadingContentItem() throws SQLException;

    /**
     * Each list query returns an open iterator that the caller must close. The main screen passes
     * it to its list adapter, which does this.
     */
    CountableIterator<ContentItem> getContentList(CharSequence filter) throws SQLException;

    CountableIterator<ContentItem> getContentList(ContentCategory category) throws SQLException;

    CountableIterator<ContentItem> getContentList(ContentCategory category, CharSequence filter) throws SQLException;
}
