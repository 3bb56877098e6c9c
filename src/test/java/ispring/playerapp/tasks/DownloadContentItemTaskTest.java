/*
 * Calls enableContentItemOfflineMode directly, as the offline switch does. The stub server serves
 * a fresh copy of the sample content from a temporary folder, so each test may edit or remove
 * files. A Listener records the reported percentages and how the download ended, and the tests
 * then check the item's temp and final directories and its stored flags. The cases are a failed
 * download resumed later, paths and zip entries leading out of the item folder, a zip sent without
 * a length, and a corrupt zip.
 */
package ispring.playerapp.tasks;

import static org.junit.Assert.*;

import android.os.Environment;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import ispring.playerapp.Host;
import ispring.playerapp.PlayerApp;
import ispring.playerapp.analytics.FirebaseRecords;
import ispring.playerapp.content.IContentDownloadManager;
import ispring.playerapp.content.IContentManager;
import ispring.playerapp.content.KeepOfflineTest;
import ispring.playerapp.data.ContentItem;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.exception.ZipException;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/** The download task's progress, resume and folder rules, driven as the offline switch drives them. */
@RunWith(RobolectricTestRunner.class)
public class DownloadContentItemTaskTest {
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    private File m_content;

    @Before
    public void setUp() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        m_content = m_folder.newFolder();
        FileUtils.copyDirectory(new File("stubs/content"), m_content);
        // Port 0 lets the server pick a free port; links built later read it back from StubServer.
        StubServer.start(m_content, 0);
    }

    @After
    public void tearDown() {
        StubServer.stop();
        OpenHelperManager.setHelper(null);
    }

    @Test
    public void progressCountsEveryFileAndAFailedDownloadResumes() throws IOException {
        File page2 = new File(m_content, "static/page2.html");
        File aside = new File(m_folder.getRoot(), "page2.html");
        // With page2.html moved aside its request fails, so the first download stops after
        // index.html.
        FileUtils.moveFile(page2, aside);
        KeepOfflineTest.addByLink("/static/");
        ContentItem item = KeepOfflineTest.item();
        File temp = contentManager().getContentItemExternalTempDir(item);

        Listener first = download(item);
        assertEquals("failed", first.m_end);
        // Only index.html was stored before the failure, which gives a single report of 19
        // percent.
        assertEquals(Arrays.asList(19), first.m_progress);
        // The fetched file stays in the temp directory for the resumed run.
        assertTrue(new File(temp, "index.html").isFile());
        assertFalse(new File(temp, "page2.html").exists());
        assertFalse(KeepOfflineTest.item().isDownloadingFiles());

        FileUtils.moveFile(aside, page2);
        Listener second = download(item);
        assertEquals("complete", second.m_end);
        // The resumed run again reports four steps, from 19 up to 100, and then the files land in
        // the item's directory.
        assertEquals(Arrays.asList(19, 34, 87, 100), second.m_progress);
        assertTrue(FileUtils.contentEquals(page2, new File(contentManager().getContentItemExternalDir(item), "page2.html")));
        assertTrue(KeepOfflineTest.item().isOffline());
    }

    @Test
    public void filesAndZipEntriesOutsideTheItemFolderAreRefused() throws Exception {
        // The copy under escape lets ../escape/page2.html resolve on the server, so the failure
        // must come from the app refusing the path, not from a missing file.
        FileUtils.copyDirectory(new File(m_content, "static"), new File(m_content, "escape"));
        KeepOfflineTest.edit(new File(m_content, "static/metainfo.xml"), ">page2.html<", ">../escape/page2.html<");
        KeepOfflineTest.addByLink("/static/");
        ContentItem item = KeepOfflineTest.item();
        // Where the escaping file would end up, next to the temp directory.
        File escaped = new File(contentManager().getContentItemExternalTempDir(item), "../escape/page2.html");

        Listener listener = download(item);
        assertEquals("failed", listener.m_end);
        assertFalse(escaped.exists());
        assertFalse(KeepOfflineTest.item().isDownloadingFiles() || KeepOfflineTest.item().isOffline());

        // Removes the static item so the dynamic one added next is the only row that item() reads.
        PlayerApp.getAppContext().getDbHelper().getContentItemDao().delete(item);
        KeepOfflineTest.edit(new File(m_content, "dynamic/download.json"), "view.zip", "evil.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(m_content, "dynamic/evil.zip")))) {
            for (String name : new String[] {"index.html", "../evil.html"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write("<html></html>".getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        KeepOfflineTest.addByLink("/dynamic/");
        ContentItem dynamic = KeepOfflineTest.item();
        File dir = contentManager().getContentItemExternalDir(dynamic);
        // Counts the zip4j errors already recorded, so the wait below looks only for a new one.
        int refused = FirebaseRecords.exceptions(ZipException.class, "Invalid entry: ../evil.html");

        // This run is awaited through the recorded exception rather than through the listener.
        PlayerApp.getAppContext().getContentDownloadManager().enableContentItemOfflineMode(dynamic, new Listener());
        assertTrue(Host.settle(() -> FirebaseRecords.exceptions(ZipException.class, "Invalid entry: ../evil.html") > refused));
        assertFalse(new File(dir, "../evil.html").exists());
        // Not even the harmless entry lands in the item's directory.
        assertFalse(new File(dir, "index.html").exists());
        assertFalse(KeepOfflineTest.item().isOffline());
    }

    @Test
    public void zipWithNoLengthIsUnpackedAndASlashInTheTitleKeepsItInTheTempDir() throws Exception {
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/", exchange -> {
            // A length of 0 makes HttpServer send the body chunked, so the response carries no
            // Content-Length.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(zip("<html>offline</html>"));
            }
        });
        chunked.start();
        // Puts a slash in the item's title.
        KeepOfflineTest.edit(new File(m_content, "dynamic/metainfo.xml"), "Dynamic sample", "Dynamic 1/2");
        KeepOfflineTest.edit(new File(m_content, "dynamic/download.json"), "${server}/dynamic/view.zip",
                "http://127.0.0.1:" + chunked.getAddress().getPort() + "/view.zip");
        KeepOfflineTest.addByLink("/dynamic/");
        ContentItem item = KeepOfflineTest.item();
        // The parent of the temp directory is checked, so nothing created for this title may
        // remain anywhere under it.
        File temp = contentManager().getContentItemExternalTempDir(item).getParentFile();
        try {
            assertEquals("complete", download(item).m_end);
        } finally {
            // Stopping in finally frees the port even if the download assertion fails.
            chunked.stop(0);
        }
        File index = new File(contentManager().getContentItemExternalDir(item), "index.html");
        assertEquals("<html>offline</html>", FileUtils.readFileToString(index, StandardCharsets.UTF_8));
        assertFalse(temp.exists());
    }

    @Test
    public void corruptZipFailsTheDownload() throws Exception {
        byte[] zip = zip("<html>offline</html>");
        // The entry's data follows its local header: 30 bytes, the name and the extra field.
        int data = 30 + (zip[26] & 0xff) + (zip[28] & 0xff);
        // Inverting the first 8 data bytes breaks the deflated stream or its CRC check, so
        // unpacking must fail.
        for (int i = data; i < data + 8; i++) {
            zip[i] ^= 0xff;
        }
        FileUtils.writeByteArrayToFile(new File(m_content, "dynamic/bad.zip"), zip);
        KeepOfflineTest.edit(new File(m_content, "dynamic/download.json"), "view.zip", "bad.zip");
        KeepOfflineTest.addByLink("/dynamic/");

        assertEquals("failed", download(KeepOfflineTest.item()).m_end);
        assertFalse(KeepOfflineTest.item().isDownloadingFiles() || KeepOfflineTest.item().isOffline());
    }

    /** A zip holding index.html with this text. */
    private static byte[] zip(String index) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write(index.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static IContentManager contentManager() {
        return PlayerApp.getAppContext().getContentManager();
    }

    private static Listener download(ContentItem item) {
        Listener listener = new Listener();
        // Asserts that the download started, then waits for any of the listener's three endings.
        assertTrue(PlayerApp.getAppContext().getContentDownloadManager().enableContentItemOfflineMode(item, listener));
        assertTrue(Host.settle(() -> listener.m_end != null));
        return listener;
    }

    /** Records what the offline switch's listener hears. */
    private static class Listener implements IContentDownloadManager.IEnableOfflineModeListener {
        final List<Integer> m_progress = new ArrayList<>();
        /**
         * Written from the task's callbacks and polled from the test thread, hence volatile.
         */
        volatile String m_end;

        @Override
        public void onDownloadProgress(int percent) {
            m_progress.add(percent);
        }

        @Override
        public void onDownloadComplete() {
            m_end = "complete";
        }

        @Override
        public void onDownloadFailed() {
            m_end = "failed";
        }

        @Override
        public void onError(int errorStringResourceId) {
            // Keeps the resource id so an error can be told apart from a plain failure.
            m_end = "error " + errorStringResourceId;
        }
    }
}
