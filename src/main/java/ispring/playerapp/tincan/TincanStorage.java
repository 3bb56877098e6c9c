/*
 * Keeps postponed TinCan requests in the database through TincanRequestModelDao and links each
 * in-memory request to its row by model id. SQL errors are caught and ignored in every method, so
 * callers see no exception, and a failed insert or delete leaves the model id as it was.
 */
package ispring.playerapp.tincan;

import ispring.playerapp.data.DatabaseHelper;
import ispring.playerapp.data.TincanRequestModel;
import ispring.playerapp.data.TincanRequestModelDao;

import java.sql.SQLException;

public class TincanStorage implements ITincanStorage
{
  private final TincanRequestModelDao m_dao;

  public TincanStorage(DatabaseHelper databaseHelper)
  {
    m_dao = databaseHelper.getTincanRequestDaoQuietly();
  }

  @Override
  public void storeRequest(TincanRequest request)
  {
    final TincanRequestModel requestModel = new TincanRequestModel(request);
    try
    {
      m_dao.create(requestModel);
      request.setModelId(requestModel.getId());
    }
    catch (SQLException e)
    {
    }
  }

  @Override
  public void deleteRequest(TincanRequest request)
  {
    final int requestModelId = request.getModelId();
    // A model id of 0 or less means the request was never stored, so no delete is attempted.
    if (requestModelId > 0)
    {
      try
      {
        m_dao.deleteById(requestModelId);
        request.setModelId(0);
      }
      catch (SQLException e)
      {
      }
    }
  }

  @Override
  public void removeOutdatedRequests(TincanRequest request)
  {
    // Only PUT requests are treated as replacing earlier ones; the DAO is asked to delete stored
    // rows for this URL and method.
    if ("PUT".equals(request.method))
    {
      try
      {
        m_dao.deleteRequests(request.url, request.method);
      }
      catch (SQLException e)
      {
      }
    }
  }

  @Override
  public TincanRequest getNextStoredRequest()
  {
    try
    {
      // The method returns null when no model is found or the query throws.
      final TincanRequestModel model = m_dao.getOldestRequest();
      if (model != null)
      {
        return model.getRequest();
      }
    }
    catch (SQLException e)
    {
    }
    return null;
  }
}
