/*
 * Extends ContentInfoActivity with extra injection, state saving and view binding through the
 * AndroidAnnotations runtime. During onCreate it swaps in its own OnViewChangedNotifier, reads the
 * contentItem extra, restores any saved contentItem and registers itself as a listener, all before
 * the superclass onCreate runs. Each setContentView then notifies listeners, and onViewChanged
 * calls initActionBar once views exist. The nested IntentBuilder_ is how callers open this screen:
 * it puts the content item into the intent and launches from a context, a platform fragment or a
 * support fragment.
 */
package ispring.playerapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import ispring.playerapp.data.ContentItem;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContentInfoActivity_
    extends ContentInfoActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * One key serves both the launch intent extra and the saved-state bundle entry.
     */
    public static final String CONTENT_ITEM_EXTRA = "contentItem";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only while init_ and super.onCreate run, so the registration
        // in init_ attaches to this activity's notifier; the previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
        // Runs after extras are injected, so on re-creation a saved contentItem replaces the one
        // from the intent.
        restoreSavedInstanceState_(savedInstanceState);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the layout is set lets onViewChanged reach real views; initActionBar
        // runs only through these setContentView calls.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ContentInfoActivity_.IntentBuilder_ intent(Context context) {
        return new ContentInfoActivity_.IntentBuilder_(context);
    }

    public static ContentInfoActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ContentInfoActivity_.IntentBuilder_(fragment);
    }

    public static ContentInfoActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragmentSupport) {
        return new ContentInfoActivity_.IntentBuilder_(fragmentSupport);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T >T getBean(Class<T> clazz) {
        // Unchecked cast; returns null for a class never stored with putBean.
        return((T) beans_.get(clazz));
    }

    @Override
    public<T >void putBean(Class<T> clazz, T object) {
        beans_.put(clazz, object);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // contentItem keeps its previous value when the intent has no extras or lacks the key.
            if (extras_.containsKey(CONTENT_ITEM_EXTRA)) {
                contentItem = extras_.getParcelable(CONTENT_ITEM_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads extras so contentItem follows the new intent; initActionBar is not called again
        // here.
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // contentItem is written even when null, and restoreSavedInstanceState_ then sets it back
        // to null rather than keeping the intent's value.
        outState.putParcelable(CONTENT_ITEM_EXTRA, contentItem);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        contentItem = savedInstanceState.getParcelable(CONTENT_ITEM_EXTRA);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        initActionBar();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ContentInfoActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ContentInfoActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), ContentInfoActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragmentSupport) {
            super(fragmentSupport.getActivity(), ContentInfoActivity_.class);
            fragmentSupport_ = fragmentSupport;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order is support fragment, then platform fragment, then an Activity context
            // for a result; any other context cannot receive a result, so it starts the activity
            // plainly and requestCode is not used.
            if (fragmentSupport_!= null) {
                // This path passes no lastOptions, unlike the other three.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ contentItem(ContentItem contentItem) {
            // The item goes in as a Parcelable extra, matching the getParcelable calls that read
            // it back in injectExtras_.
            return super.extra(CONTENT_ITEM_EXTRA, contentItem);
        }

    }

}
