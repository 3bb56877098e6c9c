/*
 * Runs the app under Robolectric against a local stub server. An item is added through its
 * ismobile link, the main screen shows it as a tile, and the switch in the tile's drawer starts or
 * stops keeping it offline. The tests then poll the stored ContentItem, the item's external and
 * temp directories and the latest dialog until the expected state settles. tearDown undoes what
 * the tests change for the whole process: the activity, the default proxy selector, the server and
 * the database helper. Several helpers are static so DownloadContentItemTaskTest can reuse them.
 */
package ispring.playerapp.content;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ispringsolutions.mplayer.R;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.telly.groundy.GroundyManager;
import com.telly.groundy.GroundyTask;

import ispring.playerapp.Host;
import ispring.playerapp.PlayerApp;
import ispring.playerapp.activity.MainActivity_;
import ispring.playerapp.activity.UriActivity_;
import ispring.playerapp.data.ContentItem;
import ispring.playerapp.dialogs.ProgressDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/** The details drawer's offline switch keeps an item on disk. */
@RunWith(RobolectricTestRunner.class)
public class KeepOfflineTest {
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    /**
     * Captured at construction and put back after each test, because holdRequestsFor replaces the
     * selector for the whole process.
     */
    private final ProxySelector m_proxySelector = ProxySelector.getDefault();
    /**
     * Set by addAndShowMain so tearDown can finish the activity's lifecycle.
     */
    private ActivityController<MainActivity_> m_main;

    @Before
    public void setUp() {
        // The offline copies are written to the item's external directories, which the tests
        // expect to be usable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        if (m_main != null) {
            // Finishes the lifecycle that setup() started.
            m_main.pause().stop().destroy();
        }
        ProxySelector.setDefault(m_proxySelector);
        StubServer.stop();
        // Drops ORMLite's cached helper so the next test opens its own.
        OpenHelperManager.setHelper(null);
    }

    @Test
    public void staticItemIsFetchedAndMovedThenOpensFromDisk() throws IOException {
        StubServer.start();
        MainActivity_ main = addAndShowMain("/static/");
        CompoundButton offline = switchOffline(main);
        // The switch shows a progress dialog at once, before any file is fetched.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        // Done means the stored item is offline and the progress dialog has closed.
        assertTrue(Host.settle(() -> item().isOffline() && !ShadowDialog.getLatestDialog().isShowing()));
        ContentItem item = item();
        File dir = contentManager().getContentItemExternalDir(item);
        for (String name : new String[] {"index.html", "page2.html", "handout.pdf", "thumbnail.png"}) {
            // Each downloaded file must match its source byte for byte.
            assertTrue(name, FileUtils.contentEquals(new File("stubs/content/static", name), new File(dir, name)));
        }
        // Files are fetched into the temp directory and then moved, so the temp directory must be
        // gone afterwards.
        assertFalse(contentManager().getContentItemExternalTempDir(item).exists());
        assertEquals("file://" + new File(dir, "index.html").getAbsolutePath(), item.getOfflineViewUrl());
        assertFalse(item.isDownloadingFiles());
        assertTrue(offline.isChecked());

        // Switching off again must clear the flag and delete the offline directory.
        offline.performClick();
        assertTrue(Host.settle(() -> !item().isOffline() && !dir.exists()));
    }

    @Test
    public void dynamicItemZipIsFetchedAndUnpacked() throws IOException {
        StubServer.start();
        switchOffline(addAndShowMain("/dynamic/"));

        assertTrue(Host.settle(() -> item().isOffline() && !ShadowDialog.getLatestDialog().isShowing()));
        File dir = contentManager().getContentItemExternalDir(item());
        // The dynamic item's page comes out of the zip, so its index.html matches view/index.html
        // in the stub content.
        assertTrue(FileUtils.contentEquals(new File("stubs/content/dynamic/view/index.html"), new File(dir, "index.html")));
        assertNotNull(item().getOfflineViewUrl());
    }

    @Test
    public void refusedDownloadsEndWithTheirMessages() throws Exception {
        // Works on a served copy so the metainfo edits leave stubs/content untouched for other
        // tests.
        File meta = serveCopy("static/metainfo.xml");
        edit(meta, "availableOffline=\"1\"", "availableOffline=\"0\"");
        MainActivity_ main = addAndShowMain("/static/");

        CompoundButton offline = switchOffline(main);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog stays open to show the refusal text while the switch flips back off.
        assertTrue(Host.settle(() -> !offline.isChecked() && error(dialog).equals(main.getString(R.string.unavailable_offline))));

        edit(meta, "availableOffline=\"0\"", "availableOffline=\"1\"");
        // Offline is allowed again, but the announced size does not fit an int and is far beyond
        // any free storage, so the download must now be refused for space.
        edit(meta, "totalSize=\"1121\"", "totalSize=\"4000000000000000000\"");
        // Closes the first dialog before the retry, so the latest dialog is the new one.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        offline.performClick();
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Host.settle(() -> !offline.isChecked() && error(second).equals(main.getString(R.string.free_space_error))));
        // Neither refusal may leave the item marked as offline or downloading, or create its
        // directory.
        assertFalse(item().isOffline() || item().isDownloadingFiles());
        assertFalse(contentManager().getContentItemExternalDir(item()).exists());
    }

    @Test
    public void cancelStopsTheDownloadAndRemovesWhatItFetched() throws IOException {
        StubServer.start();
        MainActivity_ main = addAndShowMain("/static/");
        CountDownLatch reached = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // Only page2.html is held, so index.html is already fetched while that request waits.
        holdRequestsFor("/static/page2.html", reached, release);

        CompoundButton offline = switchOffline(main);
        assertTrue(Host.settle(() -> reached.getCount() == 0));
        File temp = contentManager().getContentItemExternalTempDir(item());
        assertTrue(new File(temp, "index.html").isFile());
        // Cancels while the request is blocked. The release waits until the task has been told to
        // quit, so the held request cannot complete a download that was never cancelled.
        ShadowDialog.getLatestDialog().cancel();
        assertTrue(Host.settle(KeepOfflineTest::downloadQuitting));
        release.countDown();

        // After the release the task must delete the temp directory and clear the downloading
        // flag.
        assertTrue(Host.settle(() -> !temp.exists() && !item().isDownloadingFiles()));
        assertFalse(offline.isChecked());
        assertFalse(item().isOffline());
        assertFalse(contentManager().getContentItemExternalDir(item()).exists());
    }

    /** Serves a copy of the sample content; returns the copy of the named file. */
    private File serveCopy(String name) throws IOException {
        File root = m_folder.newFolder();
        FileUtils.copyDirectory(new File("stubs/content"), root);
        StubServer.start(root, 0);
        return new File(root, name);
    }

    public static void edit(File file, String from, String to) throws IOException {
        String text = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(file, text.replace(from, to), StandardCharsets.UTF_8);
    }

    private static String error(AlertDialog dialog) {
        TextView error = dialog.findViewById(R.id.progress_bar_err);
        // A hidden error view yields an empty string, so a polled comparison fails until the
        // message is actually shown.
        return error.isShown() ? error.getText().toString() : "";
    }

    /** Holds the app's requests for path (while they pick their proxy) until release. */
    private static void holdRequestsFor(String path, CountDownLatch reached, CountDownLatch release) {
        // A connection that consults the default selector blocks inside select for this path,
        // stalling only that request on its own thread.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (uri.getPath().equals(path)) {
                    reached.countDown();
                    try {
                        release.await();
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag and lets the request go on without a proxy.
                        Thread.currentThread().interrupt();
                    }
                }
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    /** Whether a running task was told to quit (read from the Groundy stand-in). */
    private static boolean downloadQuitting() {
        try {
            // Reads a private static task list and each task's private quit flag by reflection. If
            // either field is missing, the lookup throws and the test fails instead of quietly
            // seeing false.
            Field tasks = GroundyManager.class.getDeclaredField("s_tasks");
            Field quitting = GroundyTask.class.getDeclaredField("m_quitting");
            tasks.setAccessible(true);
            quitting.setAccessible(true);
            for (Object task : (List<?>) tasks.get(null)) {
                if (quitting.getBoolean(task)) {
                    return true;
                }
            }
            return false;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static IContentManager contentManager() {
        return PlayerApp.getAppContext().getContentManager();
    }

    /** The one stored item, as stored now. */
    public static ContentItem item() {
        try {
            // Queries the database on each call, so polled conditions see the latest stored state;
            // an empty table makes get(0) throw, which surfaces as IllegalStateException.
            return PlayerApp.getAppContext().getDbHelper().getContentItemDao().queryForAll().get(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds the served item at path by its link, as the browser hands it over. */
    public static void addByLink(String path) {
        // Rebuilds the stub server's address under the ismobile scheme, keeping its port and the
        // given path.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ismobile://127.0.0.1:" + Uri.parse(StubServer.baseUrl()).getPort() + path));
        Robolectric.buildActivity(UriActivity_.class, link).create();
        // Done once the link activity has started another activity.
        assertTrue(Host.settle(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null));
    }

    /** Adds the item by its link, then opens the main screen from the launcher. */
    private MainActivity_ addAndShowMain(String path) {
        addByLink(path);
        // Keeps the controller so tearDown can stop and destroy the activity.
        m_main = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ main = m_main.get();
        AbsListView grid = main.findViewById(R.id.contentGrid);
        // The added item must appear as the grid's only tile.
        assertTrue(Host.settle(() -> grid.getChildCount() == 1));
        return main;
    }

    /** Taps the tile's info button, then the drawer's offline switch. */
    static CompoundButton switchOffline(MainActivity_ main) {
        AbsListView grid = main.findViewById(R.id.contentGrid);
        grid.getChildAt(0).findViewById(R.id.btn_info).performClick();
        // The switch row exists only after the info tap has taken effect, so the test waits for it
        // before clicking.
        assertTrue(Host.settle(() -> main.findViewById(R.id.offline_checkbox_row) != null));
        CompoundButton offline = main.findViewById(R.id.offline_checkbox_row);
        offline.performClick();
        return offline;
    }
}
