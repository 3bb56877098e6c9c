/*
 * Puts OfflineDataUpdater's work on the right threads. The database lookup for a downloading item
 * runs on a background executor, and the follow-up that rebuilds the progress dialog is posted to
 * the UI thread. It keeps its own lazily created instance built with the application context, and
 * rebind swaps the stored context later.
 */
package ispring.playerapp.content;

import android.content.Context;

import ispring.playerapp.data.ContentItem;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class OfflineDataUpdater_
    extends OfflineDataUpdater
{


    /**
     * This field is separate from the base class's instance field, so getInstance and getInstance_
     * each build their own object.
     */
    private static OfflineDataUpdater_ instance_;

    private Context context_;

    private Object rootFragment_;

    private OfflineDataUpdater_(Context context) {
        context_ = context;
        init_();
    }

    private OfflineDataUpdater_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    /**
     * The first call builds the one instance, which the superclass constructor registers with
     * EventBus; later calls return it.
     */
    public static OfflineDataUpdater_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new OfflineDataUpdater_(context.getApplicationContext());
        }
        return instance_;
    }

    /**
     * Once an instance exists, a later rootFragment argument is ignored.
     */
    public static OfflineDataUpdater_ getInstance_(Context context, Object rootFragment) {
        if (instance_ == null) {
            instance_ = new OfflineDataUpdater_(context.getApplicationContext(), rootFragment);
        }
        return instance_;
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    protected void showProgressForDownloadingContent(final ContentItem contentItem) {
        // The base no-argument method calls this overload from the background task, so posting
        // with zero delay moves dialog creation onto the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                OfflineDataUpdater_.super.showProgressForDownloadingContent(contentItem);
            }
        }, 0);

    }

    @Override
    public void showProgressForDownloadingContent() {
        // Throwables from the base method go to the default uncaught-exception handler instead of
        // ending silently inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    OfflineDataUpdater_.super.showProgressForDownloadingContent();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
