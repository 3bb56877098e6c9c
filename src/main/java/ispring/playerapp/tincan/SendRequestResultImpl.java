/*
 * Immutable outcome of one send attempt, holding the status, response body and HTTP code that
 * TincanSender builds for each request.
 */
package ispring.playerapp.tincan;

class SendRequestResultImpl implements ITincanSender.SendRequestResult
{
  private final SendRequestStatus m_status;
  private final String m_response;
  /**
   * Zero when no response code was obtained, as for postponed requests.
   */
  private final int m_responseCode;

  public SendRequestResultImpl(
      SendRequestStatus status, String response, int responseCode)
  {
    m_status = status;
    m_response = response;
    m_responseCode = responseCode;
  }

  @Override
  public SendRequestStatus status()
  {
    return m_status;
  }

  @Override
  public String response()
  {
    return m_response;
  }

  @Override
  public int responseCode()
  {
    return m_responseCode;
  }
}
