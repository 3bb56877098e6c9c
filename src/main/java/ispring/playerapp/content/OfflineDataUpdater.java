/*
 * Turns a content item's offline copy on or off from the UI and shows a progress dialog while it
 * downloads. One shared instance registers with EventBus when built, so OnDownloadResume events
 * re-show the dialog. update stores the activity and the completion listener in fields that later
 * cancel and resume calls reuse. Enabling needs a network and writable external storage. It then
 * hands the download manager a listener that updates or dismisses the dialog, or turns it into an
 * error message. Cancelling the dialog reports failure and starts disabling.
 */
package ispring.playerapp.content;

import android.app.Activity;
import android.content.DialogInterface;

import com.ispringsolutions.mplayer.R;

import ispring.playerapp.PlayerApp;
import ispring.playerapp.data.ContentItem;
import ispring.playerapp.dialogs.ProgressDialog;
import ispring.playerapp.events.OnDownloadResume;

import java.sql.SQLException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import utils.NetUtils;
import utils.ToastUtils;
import utils.filesystem.IFileManager;

public class OfflineDataUpdater {

   private static OfflineDataUpdater instance;

   protected OfflineDataUpdater() {
      EventBus.getDefault().register(this);
   }

   public static OfflineDataUpdater getInstance() {
      if (instance == null) {
         instance = new OfflineDataUpdater();
      }
      return instance;
   }

   /**
    * Does nothing until showContentItemDownloadProgress has created m_progressDialog.
    */
   @Subscribe
   public void onStart(OnDownloadResume onDownloadResume) {
      if (m_progressDialog != null) {
         m_progressDialog.showProgress();
      }
   }

   private Activity m_activity;
   private ICompleteListener m_updateListener;
   private ProgressDialog m_progressDialog;

   private final IContentDownloadManager.IDisableOfflineModeListener m_disableOfflineModeListener = new IContentDownloadManager.IDisableOfflineModeListener() {

      @Override
      public void onOfflineDisabled() {
         if (m_updateListener != null) {
            m_updateListener.onComplete(true);
         }
      }
   };

   /**
    * The network check comes before the activity and listener are stored, so a false return for no
    * network keeps the old values. The storage check comes after, so its false return has already
    * replaced them.
    */
   public boolean update(final Activity activity, ContentItem contentItem, boolean enable, ICompleteListener updateListener) {
      if (enable) {
         boolean isNetworkAvailable = NetUtils.ensureNetworkIsAvailable(activity);
         if (!isNetworkAvailable) {
            return false;
         }
      }

      m_activity = activity;
      m_updateListener = updateListener;

      // These callbacks use m_progressDialog, which is created only after
      // enableContentItemOfflineMode returns true.
      final IContentDownloadManager.IEnableOfflineModeListener listener = new IContentDownloadManager.IEnableOfflineModeListener() {

         @Override
         public void onDownloadProgress(int filesPercentage) {
            m_progressDialog.setProgress(filesPercentage);
         }

         @Override
         public void onError(int errorStringResourceId) {
            if (m_updateListener != null) {
               m_updateListener.onComplete(false);
            }
            // The listener hears false first, then the dialog switches to the error text instead
            // of closing.
            m_progressDialog.showErrorMessage(errorStringResourceId);
         }

         @Override
         public void onDownloadFailed() {
            onError(R.string.unavailable_offline);
         }

         @Override
         public void onDownloadComplete() {
            m_progressDialog.dismiss();
            if (m_updateListener != null) {
               m_updateListener.onComplete(true);
            }
         }
      };

      IFileManager fileManager = PlayerApp.getAppContext().getFileManager();

      if (enable && !fileManager.isExternalDirWritable()) {
         ToastUtils.show(m_activity, R.string.err_external_storage_not_writable);
         return false;
      }

      IContentDownloadManager contentDownloadManager = PlayerApp.getAppContext().getContentDownloadManager();

      // Disabling uses the shared field listener, which forwards true to whatever m_updateListener
      // holds when disabling ends.
      boolean success = enable
         ? contentDownloadManager.enableContentItemOfflineMode(contentItem, listener)
         : contentDownloadManager.disableContentItemOfflineMode(contentItem, m_disableOfflineModeListener);

      if (enable && success) {
         showContentItemDownloadProgress(contentItem);
      }

      return success;
   }

   private void showContentItemDownloadProgress(final ContentItem contentItem) {

      // Each call builds a new dialog and replaces the field. Cancelling it runs
      // cancelContentItemDownload.
      m_progressDialog = ContentItemDownloadViewCreator.getProgressDialog(m_activity, new DialogInterface.OnCancelListener() {

         @Override
         public void onCancel(DialogInterface dialogInterface) {
            cancelContentItemDownload(contentItem);
         }
      });

      m_progressDialog.show();
   }

   /**
    * Relies on m_activity and m_updateListener from an earlier update call for both the error
    * toast and the repeated update. If no item is downloading, nothing happens.
    */
   public void showProgressForDownloadingContent() {
      ContentItem downloadingContentItem = null;
      try {
         downloadingContentItem = PlayerApp.getAppContext().getDbHelper().getContentItemDao().getDownloadingContentItem();
      } catch (SQLException e) {
         ToastUtils.show(m_activity, R.string.err_db);
      }
      if (downloadingContentItem != null) {
         showProgressForDownloadingContent(downloadingContentItem);
      }
   }

   protected void showProgressForDownloadingContent(ContentItem contentItem) {
      // Re-running update with enable true attaches a fresh progress dialog and listener to the
      // item.
      update(m_activity, contentItem, true, m_updateListener);
   }

   private void cancelContentItemDownload(final ContentItem contentItem) {
      // The null listener passed below clears m_updateListener, so the disable listener reports
      // nothing when disabling finishes, and the caller gets only the false sent here.
      if (m_updateListener != null) {
         m_updateListener.onComplete(false);
      }
      update(m_activity, contentItem, false, null);
   }
}
