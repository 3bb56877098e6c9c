/*
 * Starts, cancels and reattaches to background content-item jobs run through the Groundy task
 * service, and turns their annotated callbacks into calls on the app's own listener interfaces.
 * Each start method wraps its listener in a matching proxy, then startBaseContentItemTask queues
 * the task with the content item as its argument and the item's id as its group. A later cancel by
 * that id can therefore reach every task queued for the item, or only those of one task class. The
 * proxies hold nothing but the wrapped listener; Groundy finds their handler methods by the
 * annotations and the task class named in each.
 */
package ispring.playerapp.tasks;

import android.content.Context;
import android.util.Log;

import com.ispringsolutions.mplayer.R;
import com.telly.groundy.Groundy;
import com.telly.groundy.GroundyManager;
import com.telly.groundy.GroundyService;
import com.telly.groundy.TaskHandler;
import com.telly.groundy.annotations.OnCallback;
import com.telly.groundy.annotations.OnFailure;
import com.telly.groundy.annotations.OnProgress;
import com.telly.groundy.annotations.OnSuccess;
import com.telly.groundy.annotations.Param;

import ispring.playerapp.data.ContentItem;

public class TasksManager implements ITasksManager
{
  /**
   * Context used both to queue tasks and to reach the Groundy service when cancelling or attaching
   * callbacks.
   */
  private final Context m_context;

  public TasksManager(Context context)
  {
    m_context = context;
  }

  @Override
  public void startDownloadThumbnailTask(ContentItem contentItem,
      IThumbnailTaskListener listener)
  {
    // A null listener yields a null proxy, which startBaseContentItemTask then does not register,
    // so the task runs with no callback at all.
    ThumbnailTaskListenerProxy thumbnailTaskListenerProxy = listener == null
        ? null : new ThumbnailTaskListenerProxy(listener);

    startBaseContentItemTask(DownloadThumbnailTask.class, contentItem,
        thumbnailTaskListenerProxy);
  }

  @Override
  public void startDownloadContentItemTask(ContentItem contentItem,
      IDownloadTaskListener listener)
  {
    DownloadTaskListenerProxy downloadTaskListenerProxy = listener == null
        ? null : new DownloadTaskListenerProxy(listener);

    startBaseContentItemTask(DownloadContentItemTask.class, contentItem,
        downloadTaskListenerProxy);
  }

  @Override
  public void attachListenerToDownloadContentItemTask(
      ContentItem contentItem, IDownloadTaskListener listener)
  {
    DownloadTaskListenerProxy downloadTaskListenerProxy =
        new DownloadTaskListenerProxy(listener);

    // Connects a new listener to DownloadContentItemTask runs that are already queued, so progress
    // and results of a running download reach a caller that did not start it.
    GroundyManager.attachCallbacks(m_context, null,
        DownloadContentItemTask.class, downloadTaskListenerProxy);
  }

  /**
   * Shared by the three start methods: passes the content item under ARG_CONTENT_ITEM for the task
   * to read back and uses the item id as group id, which is what the cancel methods later match
   * on.
   */
  private TaskHandler startBaseContentItemTask(
      Class<? extends BaseContentItemTask> taskClass,
      ContentItem contentItem, Object callback)
  {
    Groundy task = Groundy.create(taskClass)
        .arg(BaseContentItemTask.ARG_CONTENT_ITEM, contentItem)
        .group(contentItem.getId());
    if (callback != null)
    {
      task.callback(callback);
    }
    return task.queueUsing(m_context);
  }

  @Override
  public void cancelContentItemTasks(ContentItem contentItem,
      final ICancelTasksListener listener)
  {
    // Cancels tasks of any class in this item's group; the listener is told once the service
    // answers, whatever the cancel response says.
    GroundyManager.cancelTasksByGroup(m_context, contentItem.getId(),
        new GroundyManager.CancelListener()
        {
          @Override
          public void onCancelResult(
              int groupId, GroundyService.CancelGroupResponse cancelGroupResponse)
          {
            if (listener != null)
            {
              listener.onCancel();
            }
          }
        });
  }

  @Override
  public void cancelContentItemTask(
      ContentItem contentItem,
      Class<? extends BaseContentItemTask> taskClass,
      final ICancelTasksListener listener)
  {
    // Same as above but limited to tasks of taskClass in the item's group, so for example a
    // download can be stopped while a thumbnail task for the same item keeps running.
    GroundyManager.cancelTasksByGroup(m_context, taskClass, contentItem.getId(),
        new GroundyManager.CancelListener()
        {
          @Override
          public void onCancelResult(int groupId,
              GroundyService.CancelGroupResponse cancelGroupResponse)
          {
            if (listener != null)
            {
              listener.onCancel();
            }
          }
        });
  }

  @Override
  public void startUpdateContentItemTask(ContentItem contentItem,
      IUpdateContentItemListener listener)
  {
    UpdateContentItemListenerProxy listenerProxy = listener == null
        ? null : new UpdateContentItemListenerProxy(listener);

    startBaseContentItemTask(UpdateContentItemTask.class, contentItem,
        listenerProxy);
  }

  /**
   * Forwards DownloadContentItemTask events: progress values, the named "startDownloading"
   * callback, success as onComplete(true), and failure as an error message id or
   * onComplete(false).
   */
  public static class DownloadTaskListenerProxy
  {
    private final IDownloadTaskListener m_listener;

    public DownloadTaskListenerProxy(IDownloadTaskListener listener)
    {
      Log.d("TaskManager", "new DownloadTaskListenerProxy");
      m_listener = listener;
    }

    /**
     * The progress value is read from the callback data under Groundy's standard progress key.
     */
    @OnProgress(DownloadContentItemTask.class)
    public void onProgress(@Param(
        "com.telly.groundy.key.PROGRESS") int progress)
    {
      m_listener.onProgress(progress);
    }

    @OnCallback(value = DownloadContentItemTask.class,
        name = "startDownloading")
    public void onStartDownloading()
    {
      m_listener.onStartDownloading();
    }

    @OnSuccess(DownloadContentItemTask.class)
    public void onSuccess()
    {
      m_listener.onComplete(true);
    }

    /**
     * Failure extras are checked in order: no free space wins over unavailable offline, and only
     * when both are false does the listener get onComplete(false) instead of an error string id.
     */
    @OnFailure(DownloadContentItemTask.class)
    public void onFailed(@Param("not_enough_free_space")
                         Boolean notEnoughFreeSpace,
                         @Param("unavailable_offline") Boolean
                             unavailableOffline)
    {
      if (notEnoughFreeSpace)
      {
        m_listener.onError(R.string.free_space_error);
      }
      else if (unavailableOffline)
      {
        m_listener.onError(R.string.unavailable_offline);
      }
      else
      {
        m_listener.onComplete(false);
      }
    }
  }

  /**
   * UpdateContentItemTask reports failure also when the item's guid was unchanged, so
   * onComplete(false) here can mean the item was already current.
   */
  public static class UpdateContentItemListenerProxy
  {
    private final IUpdateContentItemListener m_listener;

    public UpdateContentItemListenerProxy(IUpdateContentItemListener listener)
    {
      m_listener = listener;
    }

    @OnSuccess(UpdateContentItemTask.class)
    public void onSuccess()
    {
      m_listener.onComplete(true);
    }

    @OnFailure(UpdateContentItemTask.class)
    public void onFailure()
    {
      m_listener.onComplete(false);
    }
  }

  /**
   * Same success/failure mapping, for DownloadThumbnailTask.
   */
  public static class ThumbnailTaskListenerProxy
  {
    private final IThumbnailTaskListener m_listener;

    public ThumbnailTaskListenerProxy(IThumbnailTaskListener listener)
    {
      m_listener = listener;
    }

    @OnSuccess(DownloadThumbnailTask.class)
    public void onSuccess()
    {
      m_listener.onComplete(true);
    }

    @OnFailure(DownloadThumbnailTask.class)
    public void onFailed()
    {
      m_listener.onComplete(false);
    }
  }
}
