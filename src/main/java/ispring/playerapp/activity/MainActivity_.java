/*
 * Wraps MainActivity with AndroidAnnotations wiring: it injects beans, intent extras and views,
 * and moves some parent methods onto the main or a background thread. In onCreate it installs its
 * own OnViewChangedNotifier, and init_ registers this activity on it, obtains the list adapter and
 * both list states, and reads extras. The previous notifier is then restored. setContentView fires
 * the notifier, which calls onViewChanged to bind the views, attach the grid click handler and
 * call init(). IntentBuilder_ builds a launch intent carrying the two extras and starts it from a
 * Context, a platform Fragment or a support Fragment.
 */
package ispring.playerapp.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ispringsolutions.mplayer.R;

import ispring.playerapp.activity.main.ContentListAdapter_;
import ispring.playerapp.activity.main.EditContentListState_;
import ispring.playerapp.activity.main.ViewContentListState_;
import ispring.playerapp.data.ContentItem;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ormlite.CountableIterator;

public final class MainActivity_ extends MainActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * These keys are shared by injectExtras_ and IntentBuilder_, so changing one side alone breaks
     * the round trip of the extras.
     */
    public final static String LAST_VIEWED_CONTENT_EXTRA = "lastViewedContent";
    public final static String URI_CONTENT_ITEM_EXTRA = "uriContent";

    /**
     * Owned by this activity; it receives the listeners registered while it is installed as the
     * current notifier in onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing store for BeanHolder; getBean returns null for any class that was never put, because
     * HashMap.get returns null for missing keys.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, so it can be put back later;
        // registration in init_ only reaches onViewChangedNotifier_ because it happens between the
        // two swaps.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the adapter, the two states and the extras are already
        // set when MainActivity.onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring here keeps objects created later from registering on this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the overridden setContentView, so onViewChanged, and with it init(), runs
        // only after super.onCreate has finished.
        setContentView(R.layout.main);
    }

    @SuppressWarnings({
        "unchecked"
        , "TypeParameterUnusedInFormals"
    })
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: a wrong T only fails with ClassCastException where the caller
        // assigns the result.
        return(T)findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        m_listAdapter = ContentListAdapter_.getInstance_(this, null);
        m_viewState = ViewContentListState_.getInstance_(this, null);
        m_editState = EditContentListState_.getInstance_(this, null);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so each setContentView call rebinds the view fields and runs
        // init() again.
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

    public static MainActivity_.IntentBuilder_ intent(Context context) {
        return new MainActivity_.IntentBuilder_(context);
    }

    public static MainActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new MainActivity_.IntentBuilder_(fragment);
    }

    public static MainActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new MainActivity_.IntentBuilder_(supportFragment);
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

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout leaves its field null, and a view of a different type
        // fails with ClassCastException on these casts.
        m_contentView = ((AbsListView) hasViews.internalFindViewById(R.id.contentGrid));
        m_emptyListView = ((TextView) hasViews.internalFindViewById(R.id.empty_list));
        m_drawerLayout = ((DrawerLayout) hasViews.internalFindViewById(R.id.main_drawer_layout));
        m_drawerList = ((ListView) hasViews.internalFindViewById(R.id.left_drawer));
        // The click handler is attached only when the grid exists, and the adapter's items must be
        // ContentItem for the cast in onItemClick to succeed.
        if (m_contentView!= null) {
            m_contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {
                    MainActivity_.this.contentGridItemClicked(((ContentItem) parent.getAdapter().getItem(position)));
                }

            }
            );
        }
        // init() is called even when some of the views above were not found.
        init();
    }

    /**
     * Only keys that are present overwrite fields. An intent without one of the extras leaves the
     * earlier value of that field in place, and an intent with no extras at all changes nothing.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(LAST_VIEWED_CONTENT_EXTRA)) {

                lastViewedContent = (ContentItem)(extras_.getParcelable(LAST_VIEWED_CONTENT_EXTRA));

            }
            if (extras_.containsKey(URI_CONTENT_ITEM_EXTRA)) {

                uriContentItem = (ContentItem)(extras_.getParcelable(URI_CONTENT_ITEM_EXTRA));

            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reading the extras lets the fields follow the new intent, under the same rule that
        // absent keys keep their old values.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    protected void updateContentListData(final CountableIterator<ContentItem> iterator) {
        // The parent update is handed to UiThreadExecutor with no delay, so it runs on the main
        // thread whichever thread calls this.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.updateContentListData(iterator);
            }

        }
        , 0L);
    }

    @Override
    protected void invalidateContentList() {
        // The parent work runs on a BackgroundExecutor thread, so this returns before it finishes.
        // Throwables are forwarded to the default uncaught-exception handler rather than being
        // lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    MainActivity_.super.invalidateContentList();
                } catch (Throwable _e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), _e) ;
                }
            }

        }
        );
    }

    @Override
    protected void deleteContentItemsImpl(final Collection<ContentItem> contentItems) {
        // The collection reference is captured as is, not copied here, so changes the caller makes
        // to it before the task runs are seen by the deletion.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    MainActivity_.super.deleteContentItemsImpl(contentItems);
                } catch (Throwable _e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), _e) ;
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<MainActivity_.IntentBuilder_>
    {

        /**
         * Each constructor sets at most one of these two fields, and startForResult uses them to
         * choose the launch path.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MainActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), MainActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), MainActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Launch paths are tried in order: support fragment, platform fragment, Activity context,
         * and finally a plain startActivity. That last path never delivers a result and ignores
         * requestCode.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                // This path passes no options, so any lastOptions are not used here.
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

        /**
         * Stored under the same key that injectExtras_ reads, so the started MainActivity_
         * receives it as lastViewedContent.
         */
        public MainActivity_.IntentBuilder_ lastViewedContent(ContentItem lastViewedContent) {
            return super.extra(LAST_VIEWED_CONTENT_EXTRA, lastViewedContent);
        }

        public MainActivity_.IntentBuilder_ uriContentItem(ContentItem uriContentItem) {
            return super.extra(URI_CONTENT_ITEM_EXTRA, uriContentItem);
        }

    }

}
