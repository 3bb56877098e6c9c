/*
 * Opens ViewUrlActivity_ for links of one stored item on the stub server and checks how each is
 * shown. HTML pages and images load in its WebView, from the offline copy when one is on disk; a
 * PDF is downloaded and handed to another app through the file provider; other types go on to
 * ViewEmptyActivity_. Further tests cover the progress dialog's lifecycle, the open-in and
 * copy-link menu actions and recovery from a load error. open, menu, handedOn and clipboard are
 * static so ViewEmptyActivityTest can share them.
 */
package ispring.playerapp.viewer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.ispringsolutions.mplayer.R;

import ispring.playerapp.Host;
import ispring.playerapp.activity.ViewEmptyActivity_;
import ispring.playerapp.activity.ViewUrlActivity_;
import ispring.playerapp.data.ContentItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** A page or file linked from the content. */
@RunWith(RobolectricTestRunner.class)
public class ViewUrlActivityTest {
    /**
     * Stored again in setUp for every test, at m_base, the stub server's static folder.
     */
    private ContentItem m_item;
    private String m_base;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        Items.clear();
        m_base = StubServer.baseUrl() + "/static/";
        m_item = Items.store(m_base, "g", "");
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** As ViewContentActivity opens a link of the content. */
    static ViewUrlActivity_ open(ContentItem item, String url, String subtitle) {
        // Passes the absolute URL as the relativeUrl extra, as the content viewer does for
        // openWindow; setup() runs the screen up to resume.
        return Robolectric.buildActivity(ViewUrlActivity_.class, ViewUrlActivity_.intent(RuntimeEnvironment.getApplication())
                .contentItem(item).relativeUrl(url).title(item.getTitle()).subtitle(subtitle).get()).setup().get();
    }

    @Test
    public void pagesAndImagesLoadInWebViewFromOfflineCopyWhenPresent() throws Exception {
        assertEquals(m_base + "page2.html", loaded(open(m_item, m_base + "page2.html", "page2.html")));

        File copy = Items.offlineCopy(m_item, "thumbnail.png");
        ViewUrlActivity_ offline = open(m_item, m_base + "thumbnail.png", "thumbnail.png");
        assertEquals("file://" + copy.getAbsolutePath(), loaded(offline));
        // Scripts of a local page reach neither other files nor other origins.
        WebSettings settings = ((WebView) offline.findViewById(R.id.webView)).getSettings();
        assertFalse(settings.getAllowFileAccessFromFileURLs() || settings.getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void progressDialogFollowsTheScreensLifecycle() {
        ActivityController<ViewUrlActivity_> screen = Robolectric.buildActivity(ViewUrlActivity_.class, ViewUrlActivity_.intent(RuntimeEnvironment.getApplication())
                .contentItem(m_item).relativeUrl(m_base + "page2.html").title("t").subtitle("page2.html").get()).create();
        ShadowLooper.idleMainLooper();
        Fragment progress = screen.get().getSupportFragmentManager().findFragmentByTag("progress_dialog");
        assertEquals(Lifecycle.State.CREATED, progress.getLifecycle().getCurrentState());

        // The fragment must reach RESUMED together with its screen.
        screen.start().postCreate(null).resume();
        assertEquals(Lifecycle.State.RESUMED, progress.getLifecycle().getCurrentState());
    }

    @Test
    public void pdfIsDownloadedAndHandedToAnotherApp() throws Exception {
        ViewUrlActivity_ activity = open(m_item, m_base + "handout.pdf", "handout.pdf");

        Intent view = Items.nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The bytes handed on must equal the file the stub server serves from
        // stubs/content/static.
        assertArrayEquals(Files.readAllBytes(new File("stubs/content/static/handout.pdf").toPath()), handedOn(view));
        // After handing the PDF on, the screen finishes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherTypesGoToEmptyScreen() {
        open(m_item, m_base + "metainfo.xml", "metainfo.xml");

        Intent empty = Items.nextStarted();
        assertEquals(ViewEmptyActivity_.class.getName(), empty.getComponent().getClassName());
        assertEquals("metainfo.xml", empty.getStringExtra(ViewEmptyActivity_.SUBTITLE_EXTRA));
    }

    @Test
    public void openInAndCopyLinkTakeOfflineCopyWhenPresent() throws Exception {
        ViewUrlActivity_ activity = open(m_item, m_base + "page2.html", "page2.html");
        menu(activity, R.id.action_open_in);
        assertEquals(m_base + "page2.html", Items.nextStarted().getDataString());
        menu(activity, R.id.action_copy_link);
        assertEquals(m_base + "page2.html", clipboard());

        File copy = Items.offlineCopy(m_item, "page2.html");
        activity = open(m_item, m_base + "page2.html", "page2.html");
        // Drains whatever the reopened screen may have started, so the next started intent is the
        // one the menu sends.
        Items.nextStartedOrNull();
        menu(activity, R.id.action_open_in);
        Intent view = Items.nextStarted();
        // With a copy on disk, open-in shares the file through a content URI of type text/html
        // instead of the server URL.
        assertArrayEquals(Files.readAllBytes(copy.toPath()), handedOn(view));
        assertEquals("text/html", view.getType());
        menu(activity, R.id.action_copy_link);
        assertEquals("file://" + copy.getAbsolutePath(), clipboard());
    }

    @Test
    public void loadErrorShowsErrorLayoutUntilReloadSucceeds() throws Exception {
        ViewUrlActivity_ activity = open(m_item, m_base + "page2.html", "page2.html");
        WebView webView = activity.findViewById(R.id.webView);
        View error = activity.findViewById(R.id.layRequestError);

        // Uses the older callback that takes an error code, a description and the failing URL.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "unreachable", m_base + "page2.html");
        assertEquals(View.VISIBLE, error.getVisibility());

        // One click on the reload button must reach WebView.reload exactly once.
        activity.findViewById(R.id.btnReload).performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        // The reloaded page reports its HTML through the "HTMLOUT" interface.
        Object page = shadowOf(webView).getJavascriptInterface("HTMLOUT");
        Method processHtml = page.getClass().getMethod("processHTML", String.class);
        // getMethod finds only public methods; setAccessible lets the call through even when the
        // interface object's class is not public.
        processHtml.setAccessible(true);
        processHtml.invoke(page, "<html>page 2</html>");
        // The error layout must be gone after up to a second of main-looper work following the
        // reported HTML.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, error.getVisibility());
    }

    /**
     * Builds the options menu into a fresh MenuBuilder, finds the item by id and asserts the
     * screen handled its selection.
     */
    static void menu(android.app.Activity activity, int id) {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        MenuItem item = menu.findItem(id);
        assertTrue(activity.onOptionsItemSelected(item));
    }

    /** Reads a file handed to another app as that app does: through its content URI and the read grant. */
    static byte[] handedOn(Intent view) throws IOException {
        assertEquals("content://" + RuntimeEnvironment.getApplication().getPackageName() + ".fileprovider",
                view.getData().getScheme() + "://" + view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(view.getData())) {
            return in.readAllBytes();
        }
    }

    static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Expects something to have been copied: getPrimaryClip returns null on an empty
        // clipboard, which makes this line throw.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static String loaded(ViewUrlActivity_ activity) {
        // Waits until the WebView reports a loaded URL, then reads it again and returns it.
        assertTrue(Host.settle(() -> shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl() != null));
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }
}
