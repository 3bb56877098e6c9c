/*
 * Sends TinCan HTTP requests through the shared HTTP client and keeps requests that could not go
 * out in storage for retry. sendRequest first asks storage to remove outdated copies of this
 * request, sends it, and stores it if the result is postponed. sendPostponedRequest retries a
 * stored request and deletes it unless it is postponed again. sendRequestImpl alone decides
 * between sent, postponed and failed.
 */
package ispring.playerapp.tincan;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import utils.net.HttpClientHolder;
import utils.net.IHttpClient;
import utils.net.IHttpConnection;

public class TincanSender implements ITincanSender
{
  private final ITincanStorage m_storage;

  public TincanSender(ITincanStorage storage)
  {
    m_storage = storage;
  }

  @Override
  public SendRequestResult sendRequest(TincanRequest request)
  {
    // Done before sending, so a PUT that is stored below replaces any pending PUT for the same URL
    // instead of queueing behind it.
    m_storage.removeOutdatedRequests(request);

    final SendRequestResult result = sendRequestImpl(request);

    if (result.status() == SendRequestResult.SendRequestStatus.REQUEST_WAS_POSTPONED)
    {
      m_storage.storeRequest(request);
    }

    return result;
  }

  @Override
  public SendRequestResult sendPostponedRequest(TincanRequest request)
  {
    final SendRequestResult result = sendRequestImpl(request);
    if (result.status() != SendRequestResult.SendRequestStatus.REQUEST_WAS_POSTPONED)
    {
      m_storage.deleteRequest(request);
    }
    return result;
  }

  private SendRequestResult sendRequestImpl(TincanRequest request)
  {
    IHttpClient client = HttpClientHolder.getHttpClient();

    IHttpConnection connection = null;
    int responseCode = 0;
    // Stays true until headers and body are written; an IOException before that point means the
    // request never left, which is what allows postponing it.
    boolean isRequestNotSent = true;
    final boolean isGetMethod = "GET".equals(request.method);
    try
    {
      connection = client.openConnection(new URL(request.url));
      connection.setRequestMethod(request.method);
      for (Map.Entry<String, String> e : request.headers.entrySet())
      {
        connection.setRequestHeader(e.getKey(), e.getValue());
      }

      if (request.postData != null)
      {
        connection.writePostData(request.postData);
      }

      isRequestNotSent = false;

      responseCode = connection.getFirstResponseCode();
      String response = null;

      // A GET answered with 404 gets an empty response without reading the body; any other code,
      // or any non-GET method, has its body read.
      if (responseCode != HttpURLConnection.HTTP_NOT_FOUND || !isGetMethod)
      {
        response = connection.readResponse();
      }
      else
      {
        response = "";
      }

      return new SendRequestResultImpl(
          SendRequestResult.SendRequestStatus.REQUEST_WAS_SENT, response,
          responseCode);
    }
    catch (IOException ex)
    {
      // A non-GET request that could not be sent at all is kept for later
      return isRequestNotSent && !isGetMethod
          ? new SendRequestResultImpl(
              SendRequestResult.SendRequestStatus.REQUEST_WAS_POSTPONED, null, 0)
          : new SendRequestResultImpl(
              SendRequestResult.SendRequestStatus.REQUEST_FAILED, null,
              responseCode);
    }
    finally
    {
      if (connection != null)
      {
        connection.disconnect();
      }
    }
  }
}
