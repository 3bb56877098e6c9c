/*
 * Feeds hand-built metainfo XML to ContentItemMetaParser.parse and checks the resulting
 * ContentItemMeta, or a null result when the document is malformed or incomplete. A content
 * element makes the item dynamic, with server URLs and a privacy flag; without one the item is
 * static and names its index and thumbnail among the listed files.
 */
package ispring.playerapp.content;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentItemMetaParserTest {

    /**
     * Builds a presentation with a fixed guid, version, title and description; root is spliced
     * into the opening tag as extra attributes, then content and files follow in that order,
     * either of them possibly empty.
     */
    private static String xml(String root, String content, String files) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><presentation guid=\"g1\" version=\"2\"" + root + ">"
                + "<info><title>T</title><description>D</description></info>" + content + files + "</presentation>";
    }

    /**
     * Index and thumbnail point at file ids 1 and 3, so index.html is the index and thumb.png the
     * thumbnail.
     */
    private static final String STATIC_FILES = "<files index=\"1\" thumbnail=\"3\" totalSize=\"1121\">"
            + "<file id=\"1\">index.html</file><file id=\"2\">page2.html</file><file id=\"3\">thumb.png</file></files>";

    private static final String CONTENT = "<content viewUrl=\"http://h/v.html\" downloadUrlProvider=\"http://h/d.json\""
            + " thumbnailUrl=\"http://h/t.png\" viewingIsForbidden=\"1\"/>";

    @Test
    public void parsesStaticFormat() {
        ContentItemMeta meta = ContentItemMetaParser.parse(xml(" availableOffline=\"1\"", "", STATIC_FILES));
        assertEquals("g1", meta.getId());
        assertEquals("2", meta.getVersion());
        assertEquals("T", meta.getTitle());
        assertEquals("D", meta.getDescription());
        assertTrue(meta.isOfflineEnabled());
        assertEquals(1121, meta.getTotalSize());
        assertEquals("index.html", meta.getIndexSrc());
        assertEquals("thumb.png", meta.getThumbnailSrc());
        assertEquals(3, meta.getFilesCount());
        // getFileSrc counts from zero, so position 1 is the file with id 2.
        assertEquals("page2.html", meta.getFileSrc(1));
        assertFalse(meta.isDynamic());
        assertFalse(meta.isPrivate());
    }

    @Test
    public void parsesDynamicFormat() {
        // Here index="2" picks index.html, the second file, although a.html comes first.
        ContentItemMeta meta = ContentItemMetaParser.parse(xml(" availableOffline=\"yes\"", CONTENT,
                "<files index=\"2\" totalSize=\"135\"><file id=\"1\">a.html</file><file id=\"2\">index.html</file></files>"));
        assertTrue(meta.isDynamic());
        assertEquals("http://h/v.html", meta.getViewUrl());
        assertEquals("http://h/d.json", meta.getDownloadUrlProvider());
        assertEquals("http://h/t.png", meta.getThumbnailUrl());
        // viewingIsForbidden="1" on the content element makes the item private.
        assertTrue(meta.isPrivate());
        assertEquals(135, meta.getTotalSize());
        assertEquals("index.html", meta.getIndexSrc());
        assertEquals("T", meta.getTitle());
        // Only "1" makes an item available offline.
        assertFalse(meta.isOfflineEnabled());
    }

    @Test
    public void badOrIncompleteMetainfoGivesNull() {
        // No file is the index, in either format.
        assertNull(ContentItemMetaParser.parse(xml("", "", STATIC_FILES.replace("index=\"1\"", "index=\"9\""))));
        // The same bad index still gives null when a content element is present.
        assertNull(ContentItemMetaParser.parse(xml("", CONTENT, STATIC_FILES.replace("index=\"1\"", "index=\"9\""))));
        // A static item without its thumbnail file.
        assertNull(ContentItemMetaParser.parse(xml("", "", STATIC_FILES.replace("thumbnail=\"3\"", "thumbnail=\"9\""))));
        // A dynamic item missing a content attribute.
        assertNull(ContentItemMetaParser.parse(xml("", CONTENT.replace(" viewingIsForbidden=\"1\"", ""), STATIC_FILES)));
        // Not XML, or cut off.
        assertNull(ContentItemMetaParser.parse("<html><body>Not found</body>"));
        // An empty document is rejected as well.
        assertNull(ContentItemMetaParser.parse(""));
    }
}
