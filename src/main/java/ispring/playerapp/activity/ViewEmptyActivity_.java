/*
 * Subclass of ViewEmptyActivity that copies intent extras and the loading string into inherited
 * fields before the base onCreate runs, then sets the activity_not_implemented layout. The
 * activity registers itself as the listener on its own OnViewChangedNotifier, so every
 * setContentView call ends in onViewChanged, which binds the tooltip view and calls afterViews.
 * Several base UI methods are handed to UiThreadExecutor instead of being called directly. The
 * nested IntentBuilder_ writes extras under the same key constants that injectExtras_ reads, so
 * those keys link the caller to this activity.
 */
package ispring.playerapp.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

import com.ispringsolutions.mplayer.R;

import ispring.playerapp.data.ContentItem;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ViewEmptyActivity_
  extends ViewEmptyActivity
  implements BeanHolder, HasViews, OnViewChangedListener
{

  public static final String CONTENT_ID_EXTRA = "contentId";
  public static final String CONTENT_ITEM_EXTRA = "contentItem";
  public static final String MIME_TYPE_EXTRA = "mimeType";
  public static final String RELATIVE_URL_EXTRA = "relativeUrl";
  public static final String SUBTITLE_EXTRA = "subtitle";
  public static final String TITLE_EXTRA = "title";
  public static final String URI_EXTRA = "uri";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The current notifier is swapped so that registerOnViewChangedListener inside init_ attaches
    // to this activity's notifier. The previous one is put back right after the base onCreate, so
    // the swap lasts only that long.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Runs before super.onCreate, so extras and strLoading are already set when the base onCreate
    // runs.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // This runs after the old notifier is restored, but the override below notifies
    // onViewChangedNotifier_ directly, so onViewChanged and afterViews still run.
    setContentView(R.layout.activity_not_implemented);
  }

  @SuppressWarnings("unchecked")
  @Override
  public<T extends View> T internalFindViewById(int id) {
    // The cast is unchecked; asking for the wrong view type throws ClassCastException at the
    // caller, and an id absent from the layout yields null.
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    Resources resources_ = this.getResources();
    // Registers with whichever notifier is current, which during onCreate is
    // onViewChangedNotifier_.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    strLoading = resources_.getString(R.string.loading);
    injectExtras_();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each setContentView overload notifies, so setting the content again rebinds
    // m_scaleOutTooltip and runs afterViews again.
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

  public static IntentBuilder_ intent(Fragment fragment) {
    return new IntentBuilder_(fragment);
  }

  public static IntentBuilder_ intent(androidx.fragment.app.Fragment fragmentSupport) {
    return new IntentBuilder_(fragmentSupport);
  }

  @Override
  public <T> T getBean(Class<T> beanClass) {
    // Lookup is by exact class key; a class never passed to putBean gives null.
    return ((T) beans_.get(beanClass));
  }

  @Override
  public <T> void putBean(Class<T> beanClass, T bean) {
    beans_.put(beanClass, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // If the layout has no view with this id, the field becomes null before afterViews runs.
    m_scaleOutTooltip = ((LinearLayout) hasViews.internalFindViewById(R.id.scale_out_tooltip));
    afterViews();
  }

  private void injectExtras_() {
    // Each field is assigned only when its key is present, so missing keys, or a missing bundle,
    // leave the earlier value in place.
    Bundle extras_ = getIntent().getExtras();
    if (extras_!= null) {
      if (extras_.containsKey(URI_EXTRA)) {
        uri = ((Uri) extras_.getParcelable(URI_EXTRA));
      }
      if (extras_.containsKey(TITLE_EXTRA)) {
        title = extras_.getString(TITLE_EXTRA);
      }
      if (extras_.containsKey(SUBTITLE_EXTRA)) {
        subtitle = extras_.getString(SUBTITLE_EXTRA);
      }
      if (extras_.containsKey(CONTENT_ID_EXTRA)) {
        // The cast expects a Long; a value of another type under this key throws
        // ClassCastException.
        contentId = ((Long) extras_.getSerializable(CONTENT_ID_EXTRA));
      }
      if (extras_.containsKey(CONTENT_ITEM_EXTRA)) {
        contentItem = ((ContentItem) extras_.getParcelable(CONTENT_ITEM_EXTRA));
      }
      if (extras_.containsKey(RELATIVE_URL_EXTRA)) {
        relativeUrl = extras_.getString(RELATIVE_URL_EXTRA);
      }
      if (extras_.containsKey(MIME_TYPE_EXTRA)) {
        mimeType = extras_.getString(MIME_TYPE_EXTRA);
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // Re-reads extras so the fields follow the new intent; keys absent from it keep the values
    // from the old one.
    injectExtras_();
  }

  @Override
  protected void restoreActionBar() {
    // The base method is passed to UiThreadExecutor with zero delay rather than called on the
    // current thread.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ViewEmptyActivity_.super.restoreActionBar();
      }
    }, 0);
  }

  @Override
  protected void showProgress(final String title, final String message, final boolean finishOnBack, final long contentId) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ViewEmptyActivity_.super.showProgress(title, message, finishOnBack, contentId);
      }
    }, 0);
  }

  @Override
  public void hideProgress() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ViewEmptyActivity_.super.hideProgress();
      }
    }, 0);
  }

  @Override
  protected void showActionBar() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ViewEmptyActivity_.super.showActionBar();
      }
    }, 0);
  }

  @Override
  protected void hideActionBar() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ViewEmptyActivity_.super.hideActionBar();
      }
    }, 0);
  }

  /**
   * Fluent builder for intents that start ViewEmptyActivity_; each setter stores one extra under
   * the key that injectExtras_ reads back.
   */
  public static class IntentBuilder_
      extends ActivityIntentBuilder<IntentBuilder_>
  {

    private androidx.fragment.app.Fragment fragmentSupport_;
    private Fragment fragment_;

    public IntentBuilder_(Context context) {
      super(context, ViewEmptyActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // The fragment's activity becomes the context, so the fragment must be attached when the
      // builder is made.
      super(fragment.getActivity(), ViewEmptyActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), ViewEmptyActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // The launcher is chosen in order: support fragment, then framework fragment, then an
      // Activity context. The support fragment path does not pass lastOptions. A non-Activity
      // context cannot receive a result, so it uses plain startActivity and requestCode is
      // dropped.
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
      // Returned for every launch path.
      return new PostActivityStarter(context);
    }

    public IntentBuilder_ uri(Uri uri) {
      return super.extra(URI_EXTRA, uri);
    }

    public IntentBuilder_ title(String title) {
      return super.extra(TITLE_EXTRA, title);
    }

    public IntentBuilder_ subtitle(String subtitle) {
      return super.extra(SUBTITLE_EXTRA, subtitle);
    }

    public IntentBuilder_ contentId(Long contentId) {
      return super.extra(CONTENT_ID_EXTRA, contentId);
    }

    public IntentBuilder_ contentItem(ContentItem contentItem) {
      return super.extra(CONTENT_ITEM_EXTRA, contentItem);
    }

    public IntentBuilder_ relativeUrl(String relativeUrl) {
      return super.extra(RELATIVE_URL_EXTRA, relativeUrl);
    }

    public IntentBuilder_ mimeType(String mimeType) {
      return super.extra(MIME_TYPE_EXTRA, mimeType);
    }

  }

}
