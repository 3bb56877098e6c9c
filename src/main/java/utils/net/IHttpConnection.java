/*
 * Describes one HTTP exchange: set the method and headers, optionally send a body, then read the
 * status code or response, and disconnect when finished.
 */
package utils.net;

import java.io.IOException;
import java.io.InputStream;

public interface IHttpConnection
{
    void setRequestMethod(String method) throws IOException;

    void setRequestHeader(String name, String value);

    void writePostData(String data) throws IOException;

    int getFirstResponseCode() throws IOException;

    int getLastResponseCode() throws IOException;

    String readResponse() throws IOException;

    InputStream getResponseStream() throws IOException;

    void disconnect();
}
