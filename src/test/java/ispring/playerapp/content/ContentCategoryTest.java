package ispring.playerapp.content;

import static org.junit.Assert.*;

import org.junit.Test;

public class ContentCategoryTest {

    /** The positions of the content_categories list (All, Offline, Favorites) map to categories and back. */
    @Test
    public void positionsMapBothWays() {
        assertEquals(ContentCategory.ALL, ContentCategory.fromInt(0));
        assertEquals(ContentCategory.OFFLINE, ContentCategory.fromInt(1));
        assertEquals(ContentCategory.FAVORITES, ContentCategory.fromInt(2));
        for (ContentCategory category : ContentCategory.values()) {
            assertEquals(category, ContentCategory.fromInt(ContentCategory.toInt(category)));
        }
        assertEquals(-1, ContentCategory.toInt(null));
    }
}
