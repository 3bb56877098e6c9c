package ispring.playerapp.viewer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.view.menu.MenuBuilder;

import com.ispringsolutions.mplayer.R;

import com.j256.ormlite.table.TableUtils;

import ispring.playerapp.Host;
import ispring.playerapp.PlayerApp;
import ispring.playerapp.activity.ViewContentActivity_;
import ispring.playerapp.activity.ViewUrlActivity_;
import ispring.playerapp.data.ContentItem;
import ispring.playerapp.data.TincanRequestModel;
import ispring.playerapp.tincan.TincanSenderTest;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.FlowKt;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import review.app.impl.di.ReviewAppDiCompanion;
import review.app.impl.domain.preferences.ReviewAppPreferences;
import review.app.impl.infrastructure.ReviewAppPreferenceStore;

import stubserver.StubServer;

/** The content viewer, its command URLs and the content's Tin Can requests. */
@RunWith(RobolectricTestRunner.class)
public class ViewContentActivityTest {
    private ActivityController<ViewContentActivity_> m_controller;
    private ViewContentActivity_ m_activity;
    private WebView m_webView;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        Items.clear();
        ContentItem item = Items.store(StubServer.baseUrl() + "/static/", "g", "");
        m_controller = Robolectric.buildActivity(ViewContentActivity_.class,
                ViewContentActivity_.intent(RuntimeEnvironment.getApplication()).contentItem(item).get()).setup();
        m_activity = m_controller.get();
        m_webView = m_activity.findViewById(R.id.webView);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void fullscreenByMenuEndsByPinch() {
        // onCreateOptionsMenu fills a MenuBuilder made here, so the fullscreen item can be found
        // and passed to onOptionsItemSelected as the toolbar would.
        MenuBuilder menu = new MenuBuilder(m_activity);
        m_activity.onCreateOptionsMenu(menu);
        MenuItem fullscreen = menu.findItem(R.id.action_fullscreen);

        assertTrue(m_activity.onOptionsItemSelected(fullscreen));
        assertFalse(m_activity.getSupportActionBar().isShowing());
        assertFalse(fullscreen.isVisible());
        assertTrue((m_activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // The fingers start 800 px apart and close to 300 px, an inward pinch, which must leave
        // fullscreen; see pinch and touch for the coordinates.
        pinch(800, 600, 300);
        // The exit is checked only after up to one second of main-looper work, delayed posts
        // included, has run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(m_activity.getSupportActionBar().isShowing());
        assertTrue(fullscreen.isVisible());
        assertEquals(0, m_activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void loadErrorOffersBrowser() {
        String startUrl = StubServer.baseUrl() + "/static/index.html#insideApp";
        WebViewClient client = shadowOf(m_webView).getWebViewClient();
        // Uses the callback that takes a WebResourceRequest; Items.request makes it a main-frame
        // GET of the start URL, and the error is a host lookup failure.
        client.onReceivedError(m_webView, Items.request(startUrl), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "host";
            }
        });

        assertEquals(View.VISIBLE, m_activity.findViewById(R.id.layContentError).getVisibility());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(m_activity.getString(R.string.error_dialog_text), shadowOf(dialog).getMessage().toString());
        // The positive button must offer the failed URL, fragment included, to other apps through
        // a chooser.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent chooser = Items.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(startUrl, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    @Test
    public void openWindowCommandOpensUrlViewerAndClosingArmsReviewPrompt() throws Exception {
        ReviewAppPreferenceStore prefs = reviewPreferences();
        // Marked as shown once, so a main screen left open by another test does not take the prompt at once.
        savePreferences(prefs, new ReviewAppPreferences(false, true));
        // The link keeps its percent-encoding in the URL extra, while the subtitle is the decoded
        // file name: "hand%20out.pdf" becomes "hand out.pdf".
        String pdf = StubServer.baseUrl() + "/static/docs/hand%20out.pdf";

        // A true result means the client took the URL as a command instead of letting the WebView
        // load it.
        assertTrue(navigate("isplayer://openWindow//" + encode(new JSONArray().put(pdf))));

        Intent next = shadowOf(m_activity).getNextStartedActivity();
        assertEquals(ViewUrlActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(pdf, next.getStringExtra(ViewUrlActivity_.RELATIVE_URL_EXTRA));
        assertEquals("Stored g", next.getStringExtra(ViewUrlActivity_.TITLE_EXTRA));
        assertEquals("hand out.pdf", next.getStringExtra(ViewUrlActivity_.SUBTITLE_EXTRA));

        // Destroying the viewer is what must make getCanShowDialog true; settle waits for the
        // stored flag to change.
        m_controller.pause().stop().destroy();
        assertTrue(Host.settle(() -> canShowReviewDialog(prefs)));
        // Saves both flags as false afterwards so this test's state does not carry into later
        // tests.
        savePreferences(prefs, new ReviewAppPreferences(false, false));
    }

    @Test
    public void tincanRequestGoesToItsServerAndAnswerReachesPage() throws Exception {
        // The stub server records each PUT body under its path and query, which
        // StubServer.statements() returns.
        String statement = StubServer.baseUrl() + "/tincan/statements?statementId=s1";

        navigate("isplayer://tincanRequest/r1/" + encode(tincan(statement, "PUT", "{\"id\":\"s1\"}")));
        assertTrue(Host.settle(() -> "{\"id\":\"s1\"}".equals(StubServer.statements().get("/tincan/statements?statementId=s1"))));
        assertTrue(Host.settle(() -> "javascript: Tincan.MobileHttpTransport.onRequestComplete('r1', true, '')"
                .equals(shadowOf(m_webView).getLastEvaluatedJavascript())));

        // A GET of the same statement returns the stored body; inside the single-quoted JavaScript
        // string its double quotes arrive backslash-escaped.
        navigate("isplayer://tincanRequest/r2/" + encode(tincan(statement, "GET", null)));
        assertTrue(Host.settle(() -> "javascript: Tincan.MobileHttpTransport.onRequestComplete('r2', true, '{\\\"id\\\":\\\"s1\\\"}')"
                .equals(shadowOf(m_webView).getLastEvaluatedJavascript())));
    }

    @Test
    public void offlineTincanRequestIsStoredReplacedAndSentWhenNetworkIsBack() throws Exception {
        // Clears stored Tin Can requests other tests may have left, since the check below reads
        // the oldest one.
        TableUtils.clearTable(PlayerApp.getAppContext().getDbHelper().getConnectionSource(), TincanRequestModel.class);
        String state = StubServer.baseUrl() + "/tincan/activities/state?stateId=s";
        // The port is kept so the server can be restarted on it at the end, where the stored state
        // URL must reach it.
        int port = StubServer.start(null, 0);
        StubServer.stop();
        // With the server down and the network switched off, each PUT must still be answered true
        // at once and kept for later.
        TincanSenderTest.switchNetwork(false);

        navigate("isplayer://tincanRequest/r1/" + encode(tincan(state, "PUT", "first")));
        assertTrue(Host.settle(() -> "javascript: Tincan.MobileHttpTransport.onRequestComplete('r1', true, '')"
                .equals(shadowOf(m_webView).getLastEvaluatedJavascript())));
        navigate("isplayer://tincanRequest/r2/" + encode(tincan(state, "PUT", "second")));
        assertTrue(Host.settle(() -> shadowOf(m_webView).getLastEvaluatedJavascript().contains("'r2', true")));
        // The oldest stored request is the second PUT: it replaced the first.
        assertEquals("second", PlayerApp.getAppContext().getTincanStorage().getNextStoredRequest().postData);

        // Restarting on the same port with the default stub content and turning the network back
        // on must flush the store: the server gets the second body and no request is left.
        StubServer.start(new File("stubs/content"), port);
        TincanSenderTest.switchNetwork(true);
        assertTrue(Host.settle(() -> "second".equals(StubServer.statements().get("/tincan/activities/state?stateId=s"))));
        assertTrue(Host.settle(() -> PlayerApp.getAppContext().getTincanStorage().getNextStoredRequest() == null));
    }

    /** What the page asks for; the WebView hands it to its client. */
    private boolean navigate(String url) {
        return shadowOf(m_webView).getWebViewClient().shouldOverrideUrlLoading(m_webView, url);
    }

    /**
     * Builds the payload as the page sends it: a JSON array holding one string, which is itself
     * the request object with url, method, a JSON Content-Type header and, only when body is not
     * null, postData.
     */
    private static JSONArray tincan(String url, String method, String body) throws Exception {
        JSONObject request = new JSONObject().put("url", url).put("method", method)
                .put("headers", new JSONObject().put("Content-Type", "application/json"));
        if (body != null) {
            request.put("postData", body);
        }
        return new JSONArray().put(request.toString());
    }

    private static String encode(JSONArray data) {
        // NO_WRAP keeps the Base64 text on one line, so no line break ends up inside the command
        // URL.
        return Base64.encodeToString(data.toString().getBytes(), Base64.NO_WRAP);
    }

    /** Two fingers put down spans[0] apart, moved to each span in turn, then lifted. */
    private void pinch(int... spans) {
        // Both downs share one time, and each later event adds 20 ms. The second finger goes down
        // as pointer index 1, encoded with ACTION_POINTER_INDEX_SHIFT, and one ACTION_MOVE is sent
        // per span, the first included.
        long time = SystemClock.uptimeMillis();
        touch(time, MotionEvent.ACTION_DOWN, spans[0]);
        touch(time, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), spans[0]);
        for (int span : spans) {
            touch(time += 20, MotionEvent.ACTION_MOVE, span);
        }
        touch(time += 20, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), spans[spans.length - 1]);
    }

    private void touch(long time, int action, int span) {
        // ACTION_DOWN carries only the first finger; every later event carries both, with pointer
        // ids 0 and 1.
        int count = action == MotionEvent.ACTION_DOWN ? 1 : 2;
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            // Fingers sit on y = 500, symmetric about x = 500: a span of 800 puts them at x = 100
            // and x = 900, a span of 300 at 350 and 650.
            coords[i].x = 500 + (i == 0 ? -span : span) / 2f;
            coords[i].y = 500;
        }
        m_webView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, count, new int[] {0, 1}, coords, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Reaches the private getPreferenceStore of the ReviewAppDiCompanion singleton by reflection,
     * to use the same store the app reads.
     */
    private static ReviewAppPreferenceStore reviewPreferences() throws Exception {
        Method store = ReviewAppDiCompanion.class.getDeclaredMethod("getPreferenceStore");
        store.setAccessible(true);
        return (ReviewAppPreferenceStore) store.invoke(ReviewAppDiCompanion.INSTANCE);
    }

    private static void savePreferences(ReviewAppPreferenceStore prefs, ReviewAppPreferences values) throws InterruptedException {
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> prefs.save(values, continuation));
    }

    /**
     * Reads the first value of the preferences flow; InterruptedException is wrapped because this
     * runs inside a settle condition, which cannot throw checked exceptions.
     */
    private static boolean canShowReviewDialog(ReviewAppPreferenceStore prefs) {
        try {
            return BuildersKt.<ReviewAppPreferences>runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> FlowKt.first(prefs.getPreferencesFlow(), continuation)).getCanShowDialog();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
