/*
 * Subclass of ContentDownloadManager that moves work off the caller's thread.
 * startContentItemDownloading and stopContentItemDownloading run their base versions as
 * BackgroundExecutor tasks, so the enable and disable methods return before the state is updated
 * or the cancel is requested. The base startContentItemDownloading then calls
 * startContentItemDownloadTask, which is posted to the UI thread, so the download task is started
 * there. getInstance_ returns a new instance on each call, and rebind only replaces the stored
 * context.
 */
package ispring.playerapp.content;

import android.content.Context;

import ispring.playerapp.data.ContentItem;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class ContentDownloadManager_
    extends ContentDownloadManager
{

    private Context context_;
    private Object rootFragment_;

    private ContentDownloadManager_(Context context) {
        context_ = context;
        init_();
    }

    private ContentDownloadManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static ContentDownloadManager_ getInstance_(Context context) {
        return new ContentDownloadManager_(context);
    }

    public static ContentDownloadManager_ getInstance_(Context context, Object rootFragment) {
        return new ContentDownloadManager_(context, rootFragment);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    protected void startContentItemDownloadTask(final ContentItem contentItem, final IContentDownloadManager.IEnableOfflineModeListener listener) {
        // Posted with no delay; the base method runs later on the UI thread, after this call has
        // returned.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ContentDownloadManager_.super.startContentItemDownloadTask(contentItem, listener);
            }

        }
        , 0L);
    }

    @Override
    protected void startContentItemDownloading(final ContentItem contentItem, final IContentDownloadManager.IEnableOfflineModeListener listener) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    ContentDownloadManager_.super.startContentItemDownloading(contentItem, listener);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void stopContentItemDownloading(final ContentItem contentItem, final IContentDownloadManager.IDisableOfflineModeListener listener) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    ContentDownloadManager_.super.stopContentItemDownloading(contentItem, listener);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    private void init_() {
    }

}
