/*
 * Opens a connection for a URL; HttpClientHolder supplies the app's implementation.
 */
package utils.net;

import java.io.IOException;
import java.net.URL;

public interface IHttpClient
{
    IHttpConnection openConnection(URL url) throws IOException;
}
