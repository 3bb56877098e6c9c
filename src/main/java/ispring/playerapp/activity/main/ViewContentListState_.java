/*
 * Subclass that moves the URL check onto a background task and the HTTP response handling back
 * onto the UI thread, so a click handler on the UI thread never blocks on the network. Instances
 * come only from getInstance_, and each constructor stores the context and calls init_, which does
 * nothing.
 */
package ispring.playerapp.activity.main;

import android.content.Context;

import ispring.playerapp.content.ICompleteListener;
import ispring.playerapp.data.ContentItem;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class ViewContentListState_
    extends ViewContentListState
{

    private Context context_;
    private Object rootFragment_;

    private ViewContentListState_(Context context) {
        context_ = context;
        init_();
    }

    private ViewContentListState_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static ViewContentListState_ getInstance_(Context context) {
        return new ViewContentListState_(context);
    }

    public static ViewContentListState_ getInstance_(Context context, Object rootFragment) {
        return new ViewContentListState_(context, rootFragment);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void handleHttpResponse(final int responseCode, final ContentItem contentItem, final ICompleteListener listener) {
        // The empty id and zero delay run the handling as soon as the UI thread reaches the task.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ViewContentListState_.super.handleHttpResponse(responseCode, contentItem, listener);
            }

        }, 0L);
    }


    @Override
    void checkContentUrlExist(final ContentItem contentItem, final ICompleteListener listener) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    // The base check runs here, on the background thread, and its call to
                    // handleHttpResponse goes through the override above back to the UI thread.
                    ViewContentListState_.super.checkContentUrlExist(contentItem, listener);
                } catch (Throwable e) {
                    // Any throwable from the check is passed to the default uncaught-exception
                    // handler of the current thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
