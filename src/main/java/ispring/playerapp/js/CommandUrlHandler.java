package ispring.playerapp.js;

import android.util.Base64;

import ispring.playerapp.tincan.TincanRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A custom url for issuing a command to the native code:
 * <pre>
 * {@code
 *   isplayer://[command]/[options]/[data]
 * }
 * </pre>
 * command - a string contains name of command.
 * options - an optional string parameter.
 * data - a base64 encoded JSON array contains parameters for command.
 */
public class CommandUrlHandler {
    public static final String URL_PREFIX = "isplayer://";

    public static final String COMMAND_OPEN_URL = "openWindow";
    public static final String COMMAND_TINCAN_REQUEST = "tincanRequest";
    public static final String COMMAND_ADD_RESIZE_LISTENERS = "addResizeListeners";

    private final ICommandProcessor m_processor;

    public CommandUrlHandler(ICommandProcessor processor) {
        m_processor = processor;
    }

    /**
     * The prefix check is case-sensitive, and a null url throws NullPointerException.
     */
    public boolean isCommandUrl(String url) {
        return url.startsWith(URL_PREFIX);
    }

    public void handleCommandUrl(String url) {
        if (!isCommandUrl(url)) {
            throw new IllegalArgumentException("illegal command url format");
        }
        String commandUrl = url.substring(URL_PREFIX.length());

        int commandIndex = commandUrl.indexOf("/");
        if (commandIndex == -1) {
            throw new IllegalArgumentException("illegal command url format");
        }
        String command = commandUrl.substring(0, commandIndex);

        int optionsIndex = commandUrl.indexOf("/", commandIndex + 1);
        if (optionsIndex == -1) {
            throw new IllegalArgumentException("illegal command url format");
        }
        String options = commandUrl.substring(command.length() + 1, optionsIndex);

        // Everything after the second slash is data, so any slash inside the Base64 text stays
        // intact.
        String data = commandUrl.substring(optionsIndex + 1);
        // The decoded bytes become a string in the platform default charset.
        String decodedData = new String(Base64.decode(data, Base64.DEFAULT));

        // Any command not listed here falls through and nothing happens.
        switch (command) {
            case COMMAND_OPEN_URL:
                handleOpenUrlCommand(decodedData);
                break;
            case COMMAND_TINCAN_REQUEST:
                handleTincanRequestCommand(options, decodedData);
                break;
            case COMMAND_ADD_RESIZE_LISTENERS:
                // TODO handle this event
                break;
        }
    }

    private void handleOpenUrlCommand(String data) {
        String externalUrl = getStringFromJsonArray(data);
        m_processor.openUrl(externalUrl);
    }

    /**
     * The options segment is handed to the processor as the request id, together with the parsed
     * request.
     */
    private void handleTincanRequestCommand(String id, String data) {
        TincanRequest request = getTincanRequestFromJson(getStringFromJsonArray(data));
        m_processor.sendTincanRequest(id, request);
    }

    /**
     * Only element 0 is read. An empty array or input that is not JSON becomes an
     * IllegalArgumentException.
     */
    private String getStringFromJsonArray(String data) {
        try {
            JSONArray array = new JSONArray(data);
            return array.getString(0);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * url, method and headers are required, and a missing one throws. postData may be absent.
     * Header keys and values go into a HashMap, so header order is not kept.
     */
    private TincanRequest getTincanRequestFromJson(String data) {
        try {
            JSONObject object = new JSONObject(data);
            String url = object.getString("url");
            String method = object.getString("method");
            String postData = null;
            // isNull is true both for a missing key and for an explicit JSON null, so postData
            // stays null in either case.
            if (!object.isNull("postData")) {
                postData = object.getString("postData");
            }
            Map<String, String> headers = new HashMap<>();
            JSONObject headersJson = object.getJSONObject("headers");
            Iterator<String> iter = headersJson.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                headers.put(key, headersJson.getString(key));
            }
            return new TincanRequest(url, method, headers, postData);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
