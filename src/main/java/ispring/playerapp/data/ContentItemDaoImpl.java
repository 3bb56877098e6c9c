/*
 * Answers ContentItem queries through ORMLite with the object cache on, so reads of the same id
 * can return the same instance. Single-item lookups take the first matching row or null. List
 * queries build one WHERE from the category and a title filter and return an iterator paired with
 * a row count.
 */
package ispring.playerapp.data;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import ispring.playerapp.content.ContentCategory;

import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ormlite.CountableIterator;
import ormlite.CountableIteratorImpl;
import ormlite.QueryBuilderHelper;

public class ContentItemDaoImpl extends BaseDaoImpl<ContentItem, Integer> implements ContentItemDao {

    public ContentItemDaoImpl(ConnectionSource connectionSource)
            throws SQLException {
        super(connectionSource, ContentItem.class);
        setObjectCache(true);
    }

    @Override
    public ContentItem getContentItemWithUrl(String url) throws SQLException {
        // The URL goes in as a SelectArg, a bound parameter rather than inline SQL text.
        return getFirstContentItem(queryForEq(ContentItem.COLUMN_BASE_URL, new SelectArg(url)));
    }

    /**
     * Matches rows whose entire state equals 16. A row with any other state bit also set, such as
     * 17, is not returned.
     */
    @Override
    public ContentItem getDownloadingContentItem() throws SQLException {
        // state 16: content files are being downloaded
        return getFirstContentItem(queryForEq(ContentItem.COLUMN_STATE, 16));
    }

    /**
     * A null or empty result gives null. Otherwise the first row comes back in whatever order the
     * query returned, since none is specified.
     */
    private ContentItem getFirstContentItem(List<ContentItem> items) {
        return items != null && items.size() > 0 ? items.get(0) : null;
    }

    @Override
    public CountableIterator<ContentItem> getContentList(CharSequence filter)
            throws SQLException {
        return getContentList(ContentCategory.ALL, filter);
    }

    @Override
    public CountableIterator<ContentItem> getContentList(ContentCategory category)
            throws SQLException {
        return getContentList(category, null);
    }

    @Override
    public CountableIterator<ContentItem> getContentList(ContentCategory category, CharSequence filter)
            throws SQLException {
        // Set once a clause is added. With it, the filter knows whether to join with AND and the
        // final step knows whether to drop the WHERE.
        boolean hasCondition = false;

        QueryBuilder<ContentItem, Integer> builder = queryBuilder();
        Where<ContentItem, Integer> where = builder.where();

        switch (category) {
            case OFFLINE:
                where.eq(ContentItem.COLUMN_OFFLINE, true);
                hasCondition = true;
                break;

            case FAVORITES:
                where.eq(ContentItem.COLUMN_FAVORITE, true);
                hasCondition = true;
                break;
        }

        if (StringUtils.isNotEmpty(filter)) {
            if (hasCondition)
                where.and();
            QueryBuilderHelper.addLike(where, ContentItem.COLUMN_TITLE, filter);
            hasCondition = true;
        }

        // With category ALL and no filter, nothing was added, so the WHERE is cleared and every
        // row is selected.
        if (!hasCondition) {
            builder.setWhere(null);
        }

        // The iterator and the count come from two separate queries on the same builder.
        return new CountableIteratorImpl<>(builder.iterator(), (int) builder.countOf());
    }
}
