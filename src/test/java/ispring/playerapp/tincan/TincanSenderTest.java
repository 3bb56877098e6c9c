/*
 * Drives the app's TincanSender and TincanStorage against the stub server, stopping and restarting
 * it so requests fail for lack of a connection. Requests that cannot reach the server are
 * postponed into the stored queue, except GETs, which fail; requests that get an answer are never
 * stored. The queue is read with getNextStoredRequest, which returns the oldest request without
 * removing it. The auto-sender is woken by faked network changes.
 */
package ispring.playerapp.tincan;

import static ispring.playerapp.tincan.ITincanSender.SendRequestResult.SendRequestStatus.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.j256.ormlite.table.TableUtils;

import ispring.playerapp.Host;
import ispring.playerapp.PlayerApp;
import ispring.playerapp.data.TincanRequestModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/** The send, postpone and fail rules of TincanSender, the queue of TincanStorage and its draining by the auto-sender. */
@RunWith(RobolectricTestRunner.class)
public class TincanSenderTest {
    private ITincanSender m_sender;
    private ITincanStorage m_storage;
    private String m_base;
    private int m_port;

    @Before
    public void setUp() throws Exception {
        // Empties the stored queue so each test starts with none.
        TableUtils.clearTable(PlayerApp.getAppContext().getDbHelper().getConnectionSource(), TincanRequestModel.class);
        m_sender = PlayerApp.getAppContext().getTincanSender();
        m_storage = PlayerApp.getAppContext().getTincanStorage();
        // Keeps the port so a restarted server answers the same URLs.
        m_port = StubServer.start();
        m_base = StubServer.baseUrl();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void unsentRequestsArePostponedAndStoredExceptGets() {
        StubServer.stop();
        String state = m_base + "/tincan/state";

        assertEquals(REQUEST_WAS_POSTPONED, m_sender.sendRequest(request(state, "PUT", "1")).status());
        assertEquals(REQUEST_WAS_POSTPONED, m_sender.sendRequest(request(state, "POST", "2")).status());
        assertEquals(REQUEST_WAS_POSTPONED, m_sender.sendRequest(request(state, "POST", "3")).status());
        assertEquals(REQUEST_WAS_POSTPONED, m_sender.sendRequest(request(state, "PUT", "4")).status());
        // A GET that cannot reach the server fails at once instead of being queued.
        assertEquals(REQUEST_FAILED, m_sender.sendRequest(request(state, "GET", null)).status());

        // The later PUT replaced the earlier one; POSTs never replace; the GET was not kept.
        assertEquals(List.of("POST 2", "POST 3", "PUT 4"), drainStorage());
    }

    @Test
    public void requestsThatReachTheServerAreNeverStored() {
        ITincanSender.SendRequestResult missing = m_sender.sendRequest(request(m_base + "/tincan/statements?id=2", "GET", null));
        assertEquals(REQUEST_WAS_SENT, missing.status());
        // For a GET, a 404 answer still counts as sent, with an empty body.
        assertEquals(404, missing.responseCode());
        assertEquals("", missing.response());

        ITincanSender.SendRequestResult refused = m_sender.sendRequest(request(m_base + "/nothing", "POST", "x"));
        // The same 404 fails a POST, yet the POST is not stored either.
        assertEquals(REQUEST_FAILED, refused.status());
        assertEquals(404, refused.responseCode());
        assertNull(m_storage.getNextStoredRequest());
    }

    @Test
    public void postponedRequestLeavesStorageOnlyWhenSentOrFailed() throws Exception {
        StubServer.stop();
        m_sender.sendRequest(request(m_base + "/tincan/statements?id=1", "POST", "a"));
        m_sender.sendRequest(request(m_base + "/nothing", "POST", "b"));

        TincanRequest first = m_storage.getNextStoredRequest();
        // The server is still down, so the resend is postponed again and the request stays first
        // in the queue.
        assertEquals(REQUEST_WAS_POSTPONED, m_sender.sendPostponedRequest(first).status());
        assertEquals("a", m_storage.getNextStoredRequest().postData);

        StubServer.start(new File("stubs/content"), m_port);
        // Restarted on the same port, the server takes the request and it leaves the queue.
        assertEquals(REQUEST_WAS_SENT, m_sender.sendPostponedRequest(m_storage.getNextStoredRequest()).status());
        assertEquals("a", StubServer.statements().get("/tincan/statements?id=1"));
        TincanRequest second = m_storage.getNextStoredRequest();
        assertEquals("b", second.postData);
        // Headers survive storage along with the body.
        assertEquals("application/json", second.headers.get("Content-Type"));
        assertEquals("1.0.0", second.headers.get("X-Experience-API-Version"));
        // /nothing answers 404, so the stored POST fails and is dropped, leaving the queue empty.
        assertEquals(REQUEST_FAILED, m_sender.sendPostponedRequest(second).status());
        assertNull(m_storage.getNextStoredRequest());
    }

    @Test
    public void autoSenderStopsAtPostponedRequestAndSendsAllOldestFirstWhenBackOnline() throws Exception {
        StubServer.stop();
        for (String body : new String[] {"a", "b", "c"}) {
            m_sender.sendRequest(request(m_base + "/tincan/statements", "POST", body));
        }
        // Going offline and back online wakes the auto-sender.
        switchNetwork(false);
        switchNetwork(true);
        // Nothing observable changes when the auto-sender stops, so a fixed wait comes before
        // checking that a is still queued.
        Thread.sleep(1000);
        assertEquals("a", m_storage.getNextStoredRequest().postData);

        StubServer.start(new File("stubs/content"), m_port);
        switchNetwork(false);
        switchNetwork(true);
        assertTrue(Host.settle(() -> m_storage.getNextStoredRequest() == null));
        // Ending with c fits the queue having been sent oldest first.
        assertEquals("c", StubServer.statements().get("/tincan/statements"));
    }

    /** The system's view of the network changes, and it tells the registered callbacks. */
    public static void switchNetwork(boolean online) {
        ShadowConnectivityManager manager = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        // Offline means no active network info at all.
        manager.setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // Each registered callback is called directly with a network of id 1.
        for (ConnectivityManager.NetworkCallback callback : manager.getNetworkCallbacks()) {
            if (online) {
                callback.onAvailable(ShadowNetwork.newInstance(1));
            } else {
                callback.onLost(ShadowNetwork.newInstance(1));
            }
        }
    }

    static TincanRequest request(String url, String method, String body) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Experience-API-Version", "1.0.0");
        return new TincanRequest(url, method, headers, body);
    }

    /** The stored requests, oldest first, as "METHOD body"; empties the storage. */
    private List<String> drainStorage() {
        List<String> requests = new ArrayList<>();
        for (TincanRequest r = m_storage.getNextStoredRequest(); r != null; r = m_storage.getNextStoredRequest()) {
            requests.add(r.method + " " + r.postData);
            // Reading does not remove a request, so each one is deleted to reach the next.
            m_storage.deleteRequest(r);
        }
        return requests;
    }
}
