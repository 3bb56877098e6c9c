/*
 * Creates ContentItem rows through the app's DAO and lists their titles with getContentList. It
 * checks that a text filter matches literally, including LIKE wildcards and the escape character,
 * and that it combines with the category.
 */
package ispring.playerapp.data;

import static org.junit.Assert.*;

import ispring.playerapp.PlayerApp;
import ispring.playerapp.content.ContentCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ormlite.CountableIterator;

@RunWith(RobolectricTestRunner.class)
public class ContentItemDaoImplTest {

    private ContentItemDao m_dao;

    private void add(String title, boolean offline) throws Exception {
        ContentItem item = new ContentItem();
        item.setGuid(title);
        // The hash gives each title its own base URL.
        item.setBaseUrl("http://127.0.0.1/" + title.hashCode() + "/");
        item.setIndexSrc("index.html");
        item.setThumbnailSrc("thumbnail.png");
        item.setTitle(title);
        item.setCreationDate(new Date());
        item.setOffline(offline);
        m_dao.create(item);
    }

    private List<String> titles(ContentCategory category, String filter) throws Exception {
        List<String> titles = new ArrayList<>();
        CountableIterator<ContentItem> it = m_dao.getContentList(category, filter);
        // first() starts the walk and nextThrow() returns null past the last row; the iterator's
        // count must equal the number of rows walked.
        for (ContentItem item = it.first(); item != null; item = it.nextThrow()) {
            titles.add(item.getTitle());
        }
        assertEquals(titles.size(), it.getCount());
        it.close();
        return titles;
    }

    @Test
    public void filterEscapesAndCombinesWithCategory() throws Exception {
        m_dao = PlayerApp.getAppContext().getDbHelper().getContentItemDao();
        // In Java source these titles read c\%d, c%d and cd.
        add("c\\%d", false);
        add("c%d", true);
        add("cd", true);
        // The escape character itself, and a wildcard right after it, are literal too.
        assertEquals(Arrays.asList("c\\%d"), titles(ContentCategory.ALL, "\\%"));
        // A category and a filter both apply.
        assertEquals(Arrays.asList("c%d"), titles(ContentCategory.OFFLINE, "%"));
        // An empty filter filters nothing, so both offline items are listed.
        assertEquals(Arrays.asList("c%d", "cd"), titles(ContentCategory.OFFLINE, ""));
        // A null filter is accepted; no item was marked favorite, so the list is empty.
        assertEquals(Arrays.asList(), titles(ContentCategory.FAVORITES, null));
    }
}
