/*
 * Opens content items and keeps their stored state in step. Viewing an online item first checks
 * the network. A private online item gets an alert and a blur flag instead of being opened. State
 * changes are written either through the tasks manager or directly through the DAO, and blur
 * changes are also posted on the default EventBus as TileBlurChangingEvent.
 */
package utils;

import android.content.Context;

import com.ispringsolutions.mplayer.R;

import ispring.playerapp.PlayerApp;
import ispring.playerapp.activity.ViewContentActivity_;
import ispring.playerapp.data.ContentItem;
import ispring.playerapp.data.DatabaseHelper;
import ispring.playerapp.data.IDatabaseErrorListener;
import ispring.playerapp.dialogs.DialogUtils;
import ispring.playerapp.events.TileBlurChangingEvent;
import ispring.playerapp.tasks.ITasksManager;

import org.greenrobot.eventbus.EventBus;

public class ContentItemUtils {
    public static boolean showContentItem(Context context, ContentItem contentItem) {
        // Offline items open without a network check. For online ones, ensureNetworkIsAvailable
        // shows its alert and this method returns false.
        if (!contentItem.isOffline() && !NetUtils.ensureNetworkIsAvailable(context))
            return false;
        ViewContentActivity_.intent(context).contentItem(contentItem).start();
        return true;
    }

    public static boolean showContentItemIfNotPrivate(final Context context, ContentItem contentItem) {
        if (contentItem.isPrivate() && !contentItem.isOffline()) {
            DialogUtils.alert(context, R.string.access_error_header, R.string.access_error,
                    (dialog, which) -> {
                        contentItem.setBlur(true);
                        updateContentItem(contentItem, null);
                        EventBus.getDefault().post(new TileBlurChangingEvent(contentItem, true));
                    });
            // The item is also saved right away, before the alert is answered, and the caller is
            // told it was not opened.
            updateContentItem(contentItem, null);
            return false;
        }
        contentItem.setBlur(false);
        // The unblur event is posted before the network check, so it goes out even when
        // showContentItem then returns false.
        EventBus.getDefault().post(new TileBlurChangingEvent(contentItem, false));
        return showContentItem(context, contentItem);
    }

    public static void updateState(ContentItem contentItem, boolean downloadingFiles, boolean offline) {
        contentItem.setDownloadingFiles(downloadingFiles);
        // Offline only goes from false to true here; an item already offline stays offline
        // whatever is passed.
        if (!contentItem.isOffline())
            contentItem.setOffline(offline);
        // Saved synchronously with no error listener, so a failed update goes unreported.
        updateContentItemDao(contentItem, null);
    }

    public static void updateContentItem(ContentItem contentItem,
                                         ITasksManager.IUpdateContentItemListener listener) {
        PlayerApp.getAppContext().getTasksManager().startUpdateContentItemTask(contentItem, listener);
    }

    public static void downloadContentItemThumbnail(ContentItem contentItem,
                                                    ITasksManager.IThumbnailTaskListener listener) {
        PlayerApp.getAppContext().getTasksManager().startDownloadThumbnailTask(contentItem, listener);
    }

    public static void updateContentItemDao(ContentItem contentItem, IDatabaseErrorListener listener) {
        DatabaseHelper database = PlayerApp.getAppContext().getDbHelper();

        try {
            // Any exception is caught and reaches the caller only through the listener, when one
            // is given.
            database.getContentItemDao().update(contentItem);
        } catch (Exception e) {
            if (listener != null) {
                listener.onError();
            }
        }
    }
}
