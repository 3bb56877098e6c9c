package ispring.playerapp.js;

import static org.junit.Assert.*;

import android.util.Base64;

import ispring.playerapp.tincan.TincanRequest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Parsing of the content's isplayer:// command URLs. */
@RunWith(RobolectricTestRunner.class)
public class CommandUrlHandlerTest {
    private final List<Object> m_calls = new ArrayList<>();
    private final CommandUrlHandler m_handler = new CommandUrlHandler(new ICommandProcessor() {
        @Override
        public void openUrl(String url) {
            m_calls.add(url);
        }

        @Override
        public void sendTincanRequest(String requestId, TincanRequest request) {
            m_calls.add(requestId);
            m_calls.add(request);
        }
    });

    @Test
    public void badFormatIsRejected() {
        // Rejected in turn: another scheme, no argument segment, a single slash before the data, a
        // JSON object instead of an array, an empty array, and a tincan request with only a url.
        for (String url : new String[] {"http://h/openWindow//" + encode("[\"a\"]"), "isplayer://openWindow",
                "isplayer://openWindow/" + encode("[\"a\"]"), "isplayer://openWindow//" + encode("{\"a\":1}"),
                "isplayer://openWindow//" + encode("[]"), "isplayer://tincanRequest/1/" + encode("[\"{\\\"url\\\":\\\"u\\\"}\"]")}) {
            try {
                m_handler.handleCommandUrl(url);
                fail(url);
            } catch (IllegalArgumentException expected) {
            }
        }
        // None of the rejected URLs may reach the processor.
        assertTrue(m_calls.isEmpty());
    }

    @Test
    public void unknownAndUnhandledCommandsAreIgnored() {
        m_handler.handleCommandUrl("isplayer://closeWindow//" + encode("[\"a\"]"));
        m_handler.handleCommandUrl("isplayer://addResizeListeners//" + encode("[\"a\"]"));
        assertTrue(m_calls.isEmpty());
    }

    @Test
    public void commandsReachTheProcessor() {
        // This data's Base64 holds a '/', which belongs to the data.
        m_handler.handleCommandUrl("isplayer://openWindow//WyJodHRwOi8vaC8/Pz4iXQ==");
        // The segment after the command, 42, is handed over as the request id.
        m_handler.handleCommandUrl("isplayer://tincanRequest/42/" + encode("[\"{\\\"url\\\":\\\"http://h/s\\\",\\\"method\\\":\\\"PUT\\\","
                + "\\\"headers\\\":{\\\"A\\\":\\\"1\\\",\\\"B\\\":2},\\\"postData\\\":null}\"]"));

        assertEquals("http://h/??>", m_calls.get(0));
        assertEquals("42", m_calls.get(1));
        TincanRequest request = (TincanRequest) m_calls.get(2);
        assertEquals("http://h/s", request.url);
        assertEquals("PUT", request.method);
        assertEquals("1", request.headers.get("A"));
        // The numeric header value 2 arrives as the string "2".
        assertEquals("2", request.headers.get("B"));
        assertNull(request.postData);
    }

    private static String encode(String data) {
        // NO_WRAP keeps the Base64 on one line, so no line break ends up inside the URL.
        return Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);
    }
}
