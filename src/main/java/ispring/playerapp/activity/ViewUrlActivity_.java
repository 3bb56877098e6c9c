/*
 * Subclass of ViewUrlActivity that injects its intent extras, one string resource and four views,
 * and starts it through a typed intent builder. onCreate swaps in its own notifier, reads the
 * extras in init_, runs the parent's onCreate, then restores the previous notifier and inflates
 * the layout. Each setContentView override fires the notifier, which calls onViewChanged to look
 * up the views and then afterViews. showProgress and hideProgress are reposted to the UI thread.
 */
package ispring.playerapp.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.ispringsolutions.mplayer.R;

import ispring.playerapp.data.ContentItem;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ViewUrlActivity_
    extends ViewUrlActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by IntentBuilder_, which writes them, and injectExtras_, which reads them.
     */
    public static final String CONTENT_ITEM_EXTRA = "contentItem";
    public static final String RELATIVE_URL_EXTRA = "relativeUrl";
    public static final String SUBTITLE_EXTRA = "subtitle";
    public static final String TITLE_EXTRA = "title";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener in init_ adds this activity to whichever notifier is
        // current, so its own notifier is swapped in first and the previous one is put back
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // ViewUrlActivity.onCreate reads contentItem and relativeUrl, so the extras go in first.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is inflated after the notifier is restored, and onViewChanged still runs,
        // because the setContentView overrides fire onViewChangedNotifier_ directly.
        setContentView(R.layout.view_url);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: asking for the wrong view type fails with ClassCastException where the
        // caller assigns the result.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Read before any layout exists, because it is a plain resource string.
        strLoading = getResources().getString(R.string.loading);
        injectExtras_();
    }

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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById gives null for an id missing from the layout. afterViews runs only after
        // all four fields are assigned.
        m_webView = ((WebView) hasViews.internalFindViewById(R.id.webView));
        mlLayoutRequestError = ((RelativeLayout) hasViews.internalFindViewById(R.id.layRequestError));
        mBtnReload = ((Button) hasViews.internalFindViewById(R.id.btnReload));
        m_scaleOutTooltip = ((LinearLayout) hasViews.internalFindViewById(R.id.scale_out_tooltip));
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // A key that is absent leaves its field unchanged. An intent with no extras sets nothing
        // at all.
        if (extras_ != null) {
            if (extras_.containsKey(CONTENT_ITEM_EXTRA)) {
                contentItem = ((ContentItem) extras_.getParcelable(CONTENT_ITEM_EXTRA));
            }
            if (extras_.containsKey(RELATIVE_URL_EXTRA)) {
                relativeUrl = extras_.getString(RELATIVE_URL_EXTRA);
            }
            if (extras_.containsKey(TITLE_EXTRA)) {
                title = extras_.getString(TITLE_EXTRA);
            }
            if (extras_.containsKey(SUBTITLE_EXTRA)) {
                subtitle = extras_.getString(SUBTITLE_EXTRA);
            }
        }
    }

    @Override
    protected void showProgress(final String title, final String message, final boolean finishOnBack, final long contentId) {
        // Reposted to the UI thread with zero delay, so the parent's showProgress always runs
        // there whatever thread calls this. The parameters are final so that the anonymous
        // Runnable can capture them.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ViewUrlActivity_.super.showProgress(title, message, finishOnBack, contentId);
            }
        }, 0L);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ViewUrlActivity_.super.hideProgress();
            }
        }, 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, ViewUrlActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Only an Activity can receive a result. Any other context just starts the activity,
            // and requestCode is dropped.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores its value under the key that injectExtras_ reads, and returns the
         * builder so calls can be chained.
         */
        public IntentBuilder_ contentItem(ContentItem contentItem) {
            return super.extra(CONTENT_ITEM_EXTRA, contentItem);
        }

        public IntentBuilder_ relativeUrl(String relativeUrl) {
            return super.extra(RELATIVE_URL_EXTRA, relativeUrl);
        }

        public IntentBuilder_ title(String title) {
            return super.extra(TITLE_EXTRA, title);
        }

        public IntentBuilder_ subtitle(String subtitle) {
            return super.extra(SUBTITLE_EXTRA, subtitle);
        }

    }

}
