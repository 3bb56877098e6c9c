/*
 * Subclass of FullscreenManager with static factories. Each getInstance_ call builds a new
 * instance that stores the given context and, optionally, a root fragment object. rebind swaps the
 * stored context, and init_ is empty, so construction and rebinding only store these fields.
 */
package ispring.playerapp.activity.viewcontent;

import android.content.Context;

public final class FullscreenManager_
    extends FullscreenManager
{

    private Context context_;
    private Object rootFragment_;

    private FullscreenManager_(Context context) {
        context_ = context;
        init_();
    }

    private FullscreenManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static FullscreenManager_ getInstance_(Context context) {
        return new FullscreenManager_(context);
    }

    public static FullscreenManager_ getInstance_(Context context, Object rootFragment) {
        return new FullscreenManager_(context, rootFragment);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }

}
