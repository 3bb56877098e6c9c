/*
 * Subclass of ContentListAdapter made through static getInstance_ factories that keep the given
 * context and, optionally, a root fragment object. init_ has an empty body, so construction and
 * rebind only store the context; the adapter still needs init before it is used.
 */
package ispring.playerapp.activity.main;

import android.content.Context;

public final class ContentListAdapter_
        extends ContentListAdapter {

    private Context context_;
    private Object rootFragment_;

    private ContentListAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private ContentListAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static ContentListAdapter_ getInstance_(Context context) {
        return new ContentListAdapter_(context);
    }

    public static ContentListAdapter_ getInstance_(Context context, Object rootFragment) {
        return new ContentListAdapter_(context, rootFragment);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }
}
