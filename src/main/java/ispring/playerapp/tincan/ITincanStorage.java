package ispring.playerapp.tincan;

/**
 * Queue of Tin Can requests kept while offline.
 */
public interface ITincanStorage
{
  void storeRequest(TincanRequest request);

  void deleteRequest(TincanRequest request);

  /**
   * Drops the stored requests that the given one replaces.
   */
  void removeOutdatedRequests(TincanRequest request);

  /**
   * Returns the oldest stored request, or null when none is stored.
   */
  TincanRequest getNextStoredRequest();
}
