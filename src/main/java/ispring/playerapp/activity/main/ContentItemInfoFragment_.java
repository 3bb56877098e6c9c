/*
 * Subclass that creates this fragment from arguments, inflates its layout, binds views and
 * listeners, and moves several base methods onto the UI thread or a background thread using
 * AndroidAnnotations runtime classes. onCreate registers the view notifier and sets contentItem
 * from arguments and saved state before the base onCreate caches it. onViewCreated fires
 * onViewChanged, which looks up views, attaches listeners and then calls init. Instances come from
 * builder(), which stores the item in the arguments.
 */
package ispring.playerapp.activity.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.ispringsolutions.mplayer.R;

import ispring.playerapp.content.ICompleteListener;
import ispring.playerapp.data.ContentItem;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContentItemInfoFragment_
        extends ContentItemInfoFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Key used for both fragment arguments and saved instance state.
     */
    public final static String CONTENT_ITEM_ARG = "contentItem";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so init_ registers on it, then restores the previous
        // one, which is left unchanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are read before saved state, so after a recreation the saved item wins.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        //noinspection unchecked
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to the content_item_info layout when the superclass gives no view; not
            // attached to the container, as fragments require.
            contentView_ = inflater.inflate(R.layout.content_item_info, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops references to the destroyed views; base methods that use them fail if called
        // before the view is rebuilt.
        contentView_ = null;
        m_drawerLayout = null;
        m_title = null;
        m_thumbnail = null;
        m_offlineCheckboxRow = null;
        m_favoriteButton = null;
        m_creationDate = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, which binds views and calls init.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews view) {
        // Any lookup can return null; listeners below are attached only to views found, but the
        // base class null-checks only the drawer.
        m_drawerLayout = ((DrawerLayout) view.internalFindViewById(R.id.content_item_info_drawer_layout));
        m_title = ((TextView) view.internalFindViewById(R.id.title));
        m_thumbnail = ((ImageView) view.internalFindViewById(R.id.thumbnail));
        m_offlineCheckboxRow = ((CompoundButton) view.internalFindViewById(R.id.offline_checkbox_row));
        m_favoriteButton = ((CompoundButton) view.internalFindViewById(R.id.favorite_button));
        m_creationDate = ((TextView) view.internalFindViewById(R.id.creation_date));
        {
            View view_ = view.internalFindViewById(R.id.btn_delete);
            if (view_ != null) {
                view_.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ContentItemInfoFragment_.this.onDeleteButtonClicked();
                    }

                });
            }
        }
        if (m_thumbnail!= null) {
            m_thumbnail.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    ContentItemInfoFragment_.this.onThumbnailClicked();
                }

            });
        }
        if (m_offlineCheckboxRow!= null) {
            m_offlineCheckboxRow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    ContentItemInfoFragment_.this.onOfflineStateChanged();
                }

            });
        }
        if (m_favoriteButton!= null) {
            m_favoriteButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    ContentItemInfoFragment_.this.onFavoriteCheckChanged();
                }

            });
        }
        // Runs last so every view and listener is in place before the view is filled and the
        // drawer opened.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(CONTENT_ITEM_ARG)) {
                // An argument present but null still sets contentItem to null.
                contentItem = ((ContentItem) args.getParcelable(CONTENT_ITEM_ARG));
            }
        }
    }

    /**
     * The fluent builder used to instantiate fragments
     *
     */
    public 
    static
    class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, ContentItemInfoFragment> {


        @Override
        public ContentItemInfoFragment build() {
            ContentItemInfoFragment_ fragment_ = new ContentItemInfoFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores the item as a Parcelable, so ContentItem must be Parcelable for build and restore
         * to work.
         */
        public FragmentBuilder_ contentItem(ContentItem contentItem) {
            args.putParcelable(CONTENT_ITEM_ARG, contentItem);
            return this;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key so restoreSavedInstanceState_ reads it on recreation.
        outState.putParcelable(CONTENT_ITEM_ARG, contentItem);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        // When any saved state exists the item is replaced, with null if the key is absent.
        contentItem = ((ContentItem) savedInstanceState.getParcelable(CONTENT_ITEM_ARG));
    }

    @Override
    protected void updateFavoriteCheck(final boolean checked) {
        // Runs the base method on the UI thread, so background callbacks such as download
        // listeners can call it; the flag set and reset happen there too.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContentItemInfoFragment_.super.updateFavoriteCheck(checked);
            }
        }, 0L);
    }

    @Override
    protected void updateOfflineState(final boolean isOffline) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContentItemInfoFragment_.super.updateOfflineState(isOffline);
            }
        }, 0L);
    }

    @Override
    public void handleHttpResponse(final int response, final ContentItem contentItem, final ICompleteListener completeListener) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContentItemInfoFragment_.super.handleHttpResponse(response, contentItem, completeListener);
            }
        }, 0L);
    }

    @Override
    protected void openDrawer() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContentItemInfoFragment_.super.openDrawer();
            }
        }, 0L);
    }

    @Override
    protected void setContentItemFavorite(final ContentItem contentItem, final boolean newState) {
        // The database save and event post run on a background thread; any Throwable is passed to
        // the default uncaught exception handler instead of being lost.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ContentItemInfoFragment_.super.setContentItemFavorite(contentItem, newState);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void checkContentUrlExist(final ContentItem contentItem, final ICompleteListener completeListener) {
        // The network request runs in the background; its handleHttpResponse call comes back to
        // the UI thread through the override above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ContentItemInfoFragment_.super.checkContentUrlExist(contentItem, completeListener);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
