/*
 * Wires ViewContentActivity up at runtime: it reads the content item from the launch intent,
 * creates the two fullscreen helpers, finds the views once the layout is set and then runs
 * initActionBar and init. onCreate swaps in its own OnViewChangedNotifier so the listener
 * registered during init_ lands there, and each setContentView call fires that notifier, which
 * leads to onViewChanged. Tincan requests move to a background thread and their responses back to
 * the UI thread. IntentBuilder_ builds the launch intent with the item as an extra.
 */
package ispring.playerapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.ispringsolutions.mplayer.R;

import ispring.playerapp.activity.viewcontent.FullscreenManager_;
import ispring.playerapp.activity.viewcontent.FullscreenScaleOutPainter_;
import ispring.playerapp.data.ContentItem;
import ispring.playerapp.tincan.TincanRequest;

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

public final class ViewContentActivity_ extends ViewContentActivity
    implements BeanHolder, HasViews, OnViewChangedListener {

  /**
   * Extra key under which IntentBuilder_.contentItem stores the item and injectExtras_ reads it
   * back.
   */
  public static final String CONTENT_ITEM_EXTRA = "contentItem";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Backing store for BeanHolder; getBean returns null for a class that was never put.
   */
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The previous notifier is restored after super.onCreate, so only registrations made during
    // init_ attach to this activity's notifier.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Setting the layout last triggers onViewChanged, which needs the extras and helpers that
    // init_ has already set up.
    setContentView(R.layout.view_content);
  }

  /**
   * This looks for a view to inject by casting the hierarchy without knowing it
   * in advance. This doesn't work in all cases, the best is to call
   * {@link #setContentView(int)} or {@link #setContentView(android.view.View)}
   * first.
   */
  @SuppressWarnings("unchecked")
  @Override
  public <T extends android.view.View> T internalFindViewById(int id) {
    return (T)findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Both helpers are obtained with this activity as context before super.onCreate runs.
    m_fullscreenManager = FullscreenManager_.getInstance_(this, null);
    m_fullscreenScaleOutPainter = FullscreenScaleOutPainter_.getInstance_(this, null);
    injectExtras_();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Every layout change re-runs onViewChanged, so a second setContentView call would also run
    // init again.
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

  public static ViewContentActivity_.IntentBuilder_ intent(Context context) {
    return new ViewContentActivity_.IntentBuilder_(context);
  }

  public static ViewContentActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
    return new ViewContentActivity_.IntentBuilder_(fragment);
  }

  public static ViewContentActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
    return new ViewContentActivity_.IntentBuilder_(supportFragment);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getBean(Class<T> beanClass) {
    return (T) beans_.get(beanClass);
  }

  @Override
  public <T> void putBean(Class<T> beanClass, T bean) {
    beans_.put(beanClass, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Views are looked up by id in the layout just set; an id missing from it yields null.
    m_webView = (WebView) hasViews.internalFindViewById(R.id.webView);
    m_ContentErrorLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.layContentError);
    m_customViewContainer = (FrameLayout) hasViews.internalFindViewById(R.id.custom_view_container);
    m_preloader = (ProgressBar) hasViews.internalFindViewById(R.id.preloader);
    // initActionBar reads contentItem's title, so the launch intent must carry the item.
    initActionBar();
    init();
  }

  private void injectExtras_() {
    Bundle extras_ = getIntent().getExtras();
    // A missing bundle or key leaves contentItem as it was, null on first launch.
    if (extras_!= null) {
      if (extras_.containsKey(CONTENT_ITEM_EXTRA)) {
        contentItem = ((ContentItem) extras_.getParcelable(CONTENT_ITEM_EXTRA));
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // Replacing the intent re-reads contentItem from the new extras.
    injectExtras_();
  }

  @Override
  protected void sendTincanResponse(final String requestId, final String response) {
    // Posts to the UI thread with no delay, because sendTincanRequest calls this from its
    // background thread and evaluateJavascript must run on the UI thread.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ViewContentActivity_.super.sendTincanResponse(requestId, response);
      }
    }, 0L);
  }

  @Override
  public void sendTincanRequest(final String requestId, final TincanRequest request) {
    // Runs the send off the UI thread; any throwable is passed to the default uncaught-exception
    // handler instead of being lost inside the executor.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          ViewContentActivity_.super.sendTincanRequest(requestId, request);
        } catch (final Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<ViewContentActivity_.IntentBuilder_> {

    private android.app.Fragment fragment_;
    private androidx.fragment.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, ViewContentActivity_.class);
    }

    public IntentBuilder_(android.app.Fragment fragment) {
      super(fragment.getActivity(), ViewContentActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), ViewContentActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Launch order is support fragment, then framework fragment, then the activity context, so
      // the result returns to whichever started it; a plain context cannot receive results and
      // uses startActivity.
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

    public ViewContentActivity_.IntentBuilder_ contentItem(ContentItem contentItem) {
      // Stores the item as a parcelable extra under CONTENT_ITEM_EXTRA.
      return super.extra(CONTENT_ITEM_EXTRA, contentItem);
    }

  }
}
