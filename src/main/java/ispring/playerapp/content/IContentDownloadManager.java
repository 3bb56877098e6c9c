/*
 * Starts or stops offline availability of a content item. Enabling reports progress, completion,
 * failure or an error string resource, and disabling reports only when it is done.
 */
package ispring.playerapp.content;

import ispring.playerapp.data.ContentItem;

public interface IContentDownloadManager {

   interface IEnableOfflineModeListener {
      void onDownloadProgress(int percent);
      void onDownloadComplete();
      void onDownloadFailed();
      void onError(int errorStringResourceId);
   }

   interface IDisableOfflineModeListener {
      void onOfflineDisabled();
   }

   boolean enableContentItemOfflineMode(ContentItem contentItem, IEnableOfflineModeListener listener);

   boolean disableContentItemOfflineMode(ContentItem contentItem, IDisableOfflineModeListener listener);
}
