/*
 * Adapts download-task callbacks to an offline-mode listener. Progress and error ids pass through
 * unchanged, and completion splits into complete or failed by its flag. The start of downloading
 * is posted as OnDownloadResume on the default EventBus, which OfflineDataUpdater uses to re-show
 * its progress dialog.
 */
package ispring.playerapp.content;

import ispring.playerapp.events.OnDownloadResume;
import ispring.playerapp.tasks.ITasksManager;

import org.greenrobot.eventbus.EventBus;

class DownloadTaskListener implements ITasksManager.IDownloadTaskListener {

   private final IContentDownloadManager.IEnableOfflineModeListener m_listener;

   public DownloadTaskListener(IContentDownloadManager.IEnableOfflineModeListener listener) {
      m_listener = listener;
   }

   @Override
   public void onProgress(int percent) {
      m_listener.onDownloadProgress(percent);
   }

   @Override
   public void onComplete(boolean success) {
      if (success) {
         m_listener.onDownloadComplete();
      } else {
         m_listener.onDownloadFailed();
      }
   }

   @Override
   public void onError(int errorStringResourceId) {
      m_listener.onError(errorStringResourceId);
   }

   @Override
   public void onStartDownloading() {
      EventBus.getDefault().post(new OnDownloadResume());
   }
}
