/*
 * Subclass of FullscreenScaleOutPainter with static factories. Each getInstance_ call returns a
 * new instance that holds the given context and, optionally, a root fragment object. rebind only
 * replaces the stored context, because init_ is empty and adds nothing to the behaviour of the
 * base class.
 */
package ispring.playerapp.activity.viewcontent;

import android.content.Context;

public final class FullscreenScaleOutPainter_
    extends FullscreenScaleOutPainter
{

    private Context context_;
    private Object rootFragment_;

    private FullscreenScaleOutPainter_(Context context) {
        context_ = context;
        init_();
    }

    private FullscreenScaleOutPainter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static FullscreenScaleOutPainter_ getInstance_(Context context) {
        return new FullscreenScaleOutPainter_(context);
    }

    public static FullscreenScaleOutPainter_ getInstance_(Context context, Object rootFragment) {
        return new FullscreenScaleOutPainter_(context, rootFragment);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }

}
