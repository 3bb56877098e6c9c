/*
 * Subclass of EditContentListState made through static getInstance_ factories that keep the
 * context and an optional root fragment object; init_ does nothing. Its one change in behavior is
 * invalidateSelectedItemCount, which runs the base method through UiThreadExecutor. The adapter
 * title is therefore updated on the UI thread even when the select-all callback arrives on another
 * thread.
 */
package ispring.playerapp.activity.main;

import android.content.Context;

import org.androidannotations.api.UiThreadExecutor;

public final class EditContentListState_
        extends EditContentListState {

    private Context context_;
    private Object rootFragment_;

    private EditContentListState_(Context context) {
        context_ = context;
        init_();
    }

    private EditContentListState_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static EditContentListState_ getInstance_(Context context) {
        return new EditContentListState_(context);
    }

    public static EditContentListState_ getInstance_(Context context, Object rootFragment) {
        return new EditContentListState_(context, rootFragment);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void invalidateSelectedItemCount() {
        // A delay of 0L runs the base update on the UI thread without waiting.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EditContentListState_.super.invalidateSelectedItemCount();
            }
        }, 0L);
    }

    private void init_() {
    }
}
