package ispring.playerapp.tincan;

public interface ITincanSender
{
  interface SendRequestResult
  {
    enum SendRequestStatus
    {
      REQUEST_WAS_SENT,
      /**
       * Not sent for lack of a connection; the request is kept in storage for a later retry.
       */
      REQUEST_WAS_POSTPONED,
      REQUEST_FAILED
    }

    SendRequestStatus status();

    String response();

    int responseCode();
  }

  /**
   * Sends a request from the content; a request that cannot go out now is stored.
   */
  SendRequestResult sendRequest(TincanRequest request);

  /**
   * Sends a request taken from storage; it is removed from storage unless postponed again.
   */
  SendRequestResult sendPostponedRequest(TincanRequest request);
}
