package ispring.playerapp.viewer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.widget.TextView;

import com.ispringsolutions.mplayer.R;
import com.j256.ormlite.table.TableUtils;

import ispring.playerapp.Host;
import ispring.playerapp.PlayerApp;
import ispring.playerapp.data.ContentItem;
import ispring.playerapp.data.ContentItemDao;

import java.io.File;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.Date;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Rows as UriActivity stores them, and what the viewer tests wait for. */
final class Items {
    private Items() {
    }

    static ContentItemDao dao() {
        return PlayerApp.getAppContext().getDbHelper().getContentItemDaoQuietly();
    }

    /** The item's row as stored now. */
    static ContentItem row(ContentItem item) {
        try {
            return dao().queryForId(item.getId());
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** ORMLite keeps one database helper for the whole test run, so each test starts by emptying it. */
    static void clear() throws Exception {
        TableUtils.clearTable(PlayerApp.getAppContext().getDbHelper().getConnectionSource(), ContentItem.class);
    }

    static ContentItem store(String baseUrl, String guid, String params) throws Exception {
        ContentItem item = new ContentItem();
        item.setGuid(guid);
        item.setBaseUrl(baseUrl);
        item.setParams(params);
        item.setIndexSrc("index.html");
        item.setThumbnailSrc("thumbnail.png");
        item.setTitle("Stored " + guid);
        item.setCreationDate(new Date());
        dao().create(item);
        return item;
    }

    /** Writes a file of the item's offline copy and marks the item offline. */
    static File offlineCopy(ContentItem item, String name) throws Exception {
        File file = PlayerApp.getAppContext().getContentManager().getContentItemExternalFile(item, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "<html>copy</html>".getBytes());
        item.setOffline(true);
        dao().update(item);
        return file;
    }

    static Intent nextStarted() {
        Intent[] next = new Intent[1];
        assertTrue(Host.settle(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        return next[0];
    }

    /** Lets the app's work run for a second; null when it started no activity. */
    static Intent nextStartedOrNull() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The shown alert with this title (DialogUtils puts it in a custom title view). */
    static AlertDialog alert(String title) {
        AlertDialog[] found = new AlertDialog[1];
        assertTrue(title, Host.settle(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                View view = dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getCustomTitleView() : null;
                if (view != null && title.equals(((TextView) view.findViewById(R.id.title)).getText().toString())) {
                    found[0] = (AlertDialog) dialog;
                }
            }
            return found[0] != null;
        }));
        return found[0];
    }

    /** A main-frame GET of the url, as the WebView reports it to its client. */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return null;
            }
        };
    }
}
