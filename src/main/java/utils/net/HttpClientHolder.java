package utils.net;

import java.net.HttpURLConnection;

/**
 * Holds the client that opens every HTTP connection of the app.
 */
public class HttpClientHolder
{
    private static final IHttpClient m_httpClient =
            url -> new DefaultHttpConnection(u -> (HttpURLConnection) u.openConnection(), url);

    public static IHttpClient getHttpClient()
    {
        return m_httpClient;
    }
}
