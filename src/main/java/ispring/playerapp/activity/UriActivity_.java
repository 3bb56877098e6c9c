/*
 * Wraps UriActivity with AndroidAnnotations wiring and moves loadContentItemMeta onto a
 * BackgroundExecutor thread, so the metadata download and database work do not run on the main
 * thread. onCreate installs its own OnViewChangedNotifier around super.onCreate and then restores
 * the previous one, while init_ registers nothing. setContentView notifies that notifier, and a
 * bean map backs BeanHolder. IntentBuilder_ starts this activity from a Context, a platform
 * Fragment or a support Fragment.
 */
package ispring.playerapp.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UriActivity_
    extends UriActivity
    implements BeanHolder, HasViews
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // UriActivity.onCreate calls loadContentItemMeta, which resolves to the override below, so
        // onCreate returns before loading finishes.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked"
        , "TypeParameterUnusedInFormals"
    })
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return(T)findViewById(id);
    }

    /**
     * Empty, because this activity declares no injected beans, extras or views.
     */
    private void init_(Bundle savedInstanceState) {}

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static UriActivity_.IntentBuilder_ intent(Context context) {
        return new UriActivity_.IntentBuilder_(context);
    }

    public static UriActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new UriActivity_.IntentBuilder_(fragment);
    }

    public static UriActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new UriActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T >T getBean(Class<T> beanClass) {
        return(T) beans_.get(beanClass);
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Called from UriActivity.onCreate, this returns at once; the parent version runs on a
     * background thread. Its throwables therefore never reach the catch block in
     * UriActivity.onCreate that logs to analytics. They go to the default uncaught-exception
     * handler instead.
     */
    @Override
    protected void loadContentItemMeta(final String baseUrl, final String params) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    UriActivity_.super.loadContentItemMeta(baseUrl, params);
                } catch (Throwable _e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), _e) ;
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<UriActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        /**
         * At most one of the two fragment fields is set, by the matching constructor.
         */
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, UriActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), UriActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), UriActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Same launch order as elsewhere: support fragment, platform fragment, Activity context,
         * then a plain startActivity that ignores requestCode and returns no result.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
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

    }

}
