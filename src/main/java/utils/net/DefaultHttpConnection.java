/*
 * Wraps an HttpURLConnection obtained from a pluggable provider and follows 301/302 redirects by
 * hand. When a status is read through getLastResponseCode or a body through getResponseStream, the
 * current connection is disconnected on each redirect and replaced with a fresh one for the
 * resolved Location. Any later call then works on the newest hop.
 */
package utils.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import utils.StreamUtils;

public class DefaultHttpConnection implements IHttpConnection
{
    /**
     * A connection factory
     */
    public interface IConnectionProvider
    {
        /**
         * Called once by the constructor and again for every redirect hop.
         */
        HttpURLConnection createConnection(URL url) throws IOException;
    }

    public static final int MAXIMUM_REDIRECTS_COUNT = 5;

    private final IConnectionProvider m_provider;

    /**
     * This field is reassigned during redirect handling, so it always refers to the most recent
     * hop.
     */
    private HttpURLConnection m_connection;

    public DefaultHttpConnection(IConnectionProvider provider, URL url) throws IOException
    {
        m_provider = provider;
        m_connection = provider.createConnection(url);
    }

    @Override
    public void setRequestMethod(String method) throws IOException
    {
        m_connection.setRequestMethod(method);
    }

    @Override
    public void setRequestHeader(String name, String value)
    {
        m_connection.setRequestProperty(name, value);
    }

    @Override
    public void writePostData(String data) throws IOException
    {
        m_connection.setDoOutput(true);
        StreamUtils.writeString(m_connection.getOutputStream(), data);
    }

    @Override
    public int getFirstResponseCode() throws IOException
    {
        // Redirects are not followed here, so this can return 301 or 302.
        return m_connection.getResponseCode();
    }

    @Override
    public int getLastResponseCode() throws IOException
    {
        int responseCode;
        for (int i = 0; i < MAXIMUM_REDIRECTS_COUNT; i++)
        {
            responseCode = m_connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_MOVED_PERM && responseCode != HttpURLConnection.HTTP_MOVED_TEMP)
            {
                return m_connection.getResponseCode();
            }
            // follow 301/302 redirects
            String newUrl = m_connection.getHeaderField("Location");
            // Resolving against the current URL lets a relative Location such as "/next" work as
            // well as an absolute one.
            URL url = new URL(m_connection.getURL(), newUrl);
            m_connection.disconnect();
            m_connection = m_provider.createConnection(url);
        }
        // 0 means all MAXIMUM_REDIRECTS_COUNT attempts, that is five, were redirects.
        return 0;
    }

    @Override
    public String readResponse() throws IOException
    {
        return StreamUtils.readString(getResponseStream());
    }

    @Override
    public InputStream getResponseStream() throws IOException
    {
        int responseCode;
        for (int i = 0; i < MAXIMUM_REDIRECTS_COUNT; i++)
        {
            responseCode = m_connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_MOVED_PERM && responseCode != HttpURLConnection.HTTP_MOVED_TEMP)
            {
                return m_connection.getInputStream();
            }
            // follow 301/302 redirects
            String newUrl = m_connection.getHeaderField("Location");
            URL url = new URL(m_connection.getURL(), newUrl);
            m_connection.disconnect();
            m_connection = m_provider.createConnection(url);
        }
        // Reached after five consecutive 301/302 responses. The last replacement connection is
        // left open at that point.
        throw new IOException("Redirects limit exceeded");
    }

    @Override
    public void disconnect()
    {
        m_connection.disconnect();
    }
}
