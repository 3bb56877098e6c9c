/*
 * Shows one content item in a right-hand drawer, with its title, creation date, thumbnail, offline
 * toggle and favorite toggle, and lets the user delete or open it. The host activity must
 * implement IController: it is cast in onAttach and cleared in onDetach, and most handlers do
 * nothing while it is null. contentItem must be set before onCreate, which caches and saves it,
 * and the views must be bound before init or bind. The ignore flags stop programmatic checkbox
 * updates from re-entering the user handlers. Opening the thumbnail checks the online URL,
 * refreshes the item and may offer to re-download its offline data.
 */
package ispring.playerapp.activity.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.ispringsolutions.mplayer.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ispring.playerapp.PlayerApp;
import ispring.playerapp.content.ICompleteListener;
import ispring.playerapp.content.IContentManager;
import ispring.playerapp.content.OfflineDataUpdater;
import ispring.playerapp.content.OfflineDataUpdater_;
import ispring.playerapp.data.ContentItem;
import ispring.playerapp.data.DatabaseHelper;
import ispring.playerapp.data.IDatabaseErrorListener;
import ispring.playerapp.dialogs.DialogUtils;
import ispring.playerapp.events.ContentItemChanged;
import ispring.playerapp.tasks.ITasksManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

import utils.ContentItemUtils;
import utils.NetUtils;
import utils.ToastUtils;

public class ContentItemInfoFragment extends Fragment {

    /**
     * Item every handler reads and changes; set by bind or by the subclass from arguments or saved
     * state, and dereferenced in onCreate, so it must be non-null by then.
     */
    protected ContentItem contentItem;

    protected DrawerLayout m_drawerLayout;
    protected TextView m_title;
    protected ImageView m_thumbnail;
    protected CompoundButton m_offlineCheckboxRow;
    private OfflineDataUpdater m_offlineDataUpdater;
    protected CompoundButton m_favoriteButton;
    protected TextView m_creationDate;

    /**
     * Each flag is true only inside updateOfflineState or updateFavoriteCheck, so their setChecked
     * calls do not start a download, removal or favorite write.
     */
    private boolean m_ignoreOfflineStateChange = false;
    private boolean m_ignoreFavoriteCheckChange = false;

    /**
     * Removes this fragment once the drawer has settled fully closed; the last slide offset tells
     * closed (0.0) from open.
     */
    private DrawerLayout.DrawerListener m_drawerListener = new DrawerLayout.SimpleDrawerListener() {
        private float m_drawerOffset = 0.0f;

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            m_drawerOffset = slideOffset;
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            // Example: swiping the drawer shut sends offsets down to 0.0 and then STATE_IDLE, so
            // removal runs; settling open at offset 1.0 leaves the fragment in place.
            if (newState == DrawerLayout.STATE_IDLE && m_drawerOffset == 0.0f) {
                if (m_controller != null)
                    m_controller.removeContentItemInfoFragment();
            }
        }
    };

    /**
     * Only failure is handled: it unticks the offline checkbox and re-enables it; on success the
     * checkbox already shows the new state.
     */
    private final ICompleteListener m_downloadDataListener = new ICompleteListener() {
        @Override
        public void onComplete(boolean success) {
            if (!success)
                updateOfflineState(false);
        }
    };

    /**
     * Posts a change only when removal succeeds; a failed removal sends nothing.
     */
    private final ICompleteListener m_removeDataListener = new ICompleteListener() {
        @Override
        public void onComplete(boolean success) {
            if (success) {
                EventBus.getDefault().post(new ContentItemChanged(contentItem, false));
            }
        }
    };

    private final DialogUtils.IConfirmListener m_confirmDeleteListener = new DialogUtils.IConfirmListener() {
        @Override
        public void onOk() {
            // The delete API takes a list, so the single item is wrapped in a one-element list.
            final List<ContentItem> selectedItems = Arrays.asList(contentItem);
            PlayerApp.getAppContext().getContentManager().deleteContentItems(selectedItems, new IContentManager.IContentDeleteListener() {
                @Override
                public void onContentDeleted() {
                    // The callback can arrive after detach; the controller is then null and
                    // nothing is reported.
                    if (m_controller != null) {
                        m_controller.onContentItemDeleted(contentItem);
                        m_controller.removeContentItemInfoFragment();
                    }
                }
            });
        }

        @Override
        public void onCancel() {
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DatabaseHelper dbHelper = PlayerApp.getAppContext().getDbHelper();
        try {
            // Registers this instance in the DAO object cache under its id; a SQLException is only
            // printed and creation goes on.
            dbHelper.getContentItemDao().getObjectCache().put(ContentItem.class, contentItem.getId(), contentItem);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        m_offlineDataUpdater = OfflineDataUpdater_.getInstance();
        // Clears the downloading flag and saves the item; a database error is shown as a toast.
        contentItem.setDownloadingFiles(false);
        ContentItemUtils.updateContentItemDao(contentItem, new IDatabaseErrorListener() {
            @Override
            public void onError() {
                ToastUtils.show(getActivity(), R.string.err_db);
            }
        });
    }

    /**
     * Contract the host activity implements; onAttach casts to it, so an activity without it fails
     * with ClassCastException.
     */
    public interface IController {
        ContentItemTile getContentItemTile(ContentItem item);
        void removeContentItemInfoFragment();
        void onContentItemDeleted(ContentItem item);
    }

    private IController m_controller;

    public ContentItem getContentItem() {
        return contentItem;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        m_controller = (IController)activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        m_controller = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs once views are bound: fills them, then, if the layout has a drawer, sets its scrim and
     * close listener and opens it.
     */
    protected void init() {
        invalidateView();
        if (m_drawerLayout != null) {
            m_drawerLayout.setScrimColor(getResources().getColor(R.color.overlay));
            m_drawerLayout.setDrawerListener(m_drawerListener);
            openDrawer();
        }
    }

    /**
     * Shows another item in an existing fragment; views must already be bound, since
     * invalidateView writes to them.
     */
    public void bind(ContentItem contentItem) {
        this.contentItem = contentItem;
        invalidateView();
        if (m_drawerLayout != null) {
            openDrawer();
        }
    }

    protected void invalidateView() {
        m_title.setText(contentItem.getTitle());

        Date date = contentItem.getCreationDate();
        // Formats as a numeric date with time and year, following the device locale; the creation
        // date must be non-null.
        String formattedDate = DateUtils.formatDateTime(getActivity().getBaseContext(), date.getTime(),
                DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);

        m_creationDate.setText(formattedDate);

        // These setters go through the ignore flags, so filling the view does not trigger download
        // or favorite writes.
        updateOfflineState(contentItem.isOffline());
        updateFavoriteCheck(contentItem.isFavorite());
        loadThumbnail(false);
    }

    private void loadThumbnail(boolean invalidateCache) {
        String thumbnailPath = "file://" + PlayerApp.getAppContext().getContentManager().getContentItemThumbnailPath(contentItem);

        // Evicts the cached image for this URI, so a thumbnail file rewritten at the same path is
        // read again instead of served from memory.
        if (invalidateCache)
            Picasso.get().invalidate(thumbnailPath);

        Picasso.get()
                .load(thumbnailPath)
                .error(R.drawable.ic_thumbnail_corrupt)
                .into(m_thumbnail, new Callback() {
                    @Override
                    public void onSuccess() {}

                    @Override
                    public void onError(Exception e) {
                        Timber.d(e);
                    }
                });
    }

    @SuppressWarnings("Duplicates")
    protected void onOfflineStateChanged() {
        // Set while updateOfflineState is changing the checkbox; the user did not act.
        if (m_ignoreOfflineStateChange)
            return;

        if (m_controller != null) {
            // Stays disabled until updateOfflineState re-enables it, so the user cannot toggle
            // again mid-request.
            m_offlineCheckboxRow.setEnabled(false);

            final boolean newState = m_offlineCheckboxRow.isChecked();
            ICompleteListener listener = newState ? m_downloadDataListener : m_removeDataListener;

            // Result tells whether the change was accepted; the listener later reports how the
            // download or removal ended.
            boolean success = m_offlineDataUpdater.update(getActivity(), contentItem, newState, listener);

            // Example: the user ticks the box and update returns false; half a second later the
            // box is unticked and enabled again.
            if (!success) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        updateOfflineState(!newState);
                    }
                }, 500);
            } else {
                updateOfflineState(newState);
            }

            updateThumbnail();
        }
    }

    private void updateThumbnail() {
        // Runs only when offline data is now off and the item is outdated: it reloads the
        // thumbnail bypassing the cache, posts a change, clears the outdated flag and saves it.
        if (!m_offlineCheckboxRow.isChecked() && contentItem.isOutdated())
        {
            loadThumbnail(true);
            EventBus.getDefault().post(new ContentItemChanged(contentItem, true));
            contentItem.setOutdated(false);
            ContentItemUtils.updateContentItemDao(contentItem, null);
        }
    }

    @SuppressWarnings("Duplicates")
    protected void onDeleteButtonClicked() {
        if (m_controller != null) {
            deleteContentItem(contentItem);
        }
    }

    private void deleteContentItem(ContentItem contentItem) {
        String title = getString(R.string.confirm_delete_single_content_title);
        // The confirmation text template takes the item title as its single format argument.
        String message = String.format(getString(R.string.confirm_delete_single_content_desc), contentItem.getTitle());
        DialogUtils.confirm(getActivity(), title, message, m_confirmDeleteListener);
    }

    @SuppressWarnings("Duplicates")
    protected void onFavoriteCheckChanged() {
        if (m_ignoreFavoriteCheckChange)
            return;

        if (m_controller != null) {
            final boolean newState = m_favoriteButton.isChecked();
            setContentItemFavorite(contentItem, newState);
        }
    }

    protected void setContentItemFavorite(ContentItem contentItem, boolean newState) {
        // Does nothing when the state is unchanged, so no save or event is sent twice.
        if (contentItem.isFavorite() != newState) {
            contentItem.setFavorite(newState);
            ContentItemUtils.updateContentItemDao(contentItem, new IDatabaseErrorListener() {
                @Override
                public void onError() {
                    ToastUtils.show(getActivity(), R.string.err_db);
                }
            });
            EventBus.getDefault().post(new ContentItemChanged(contentItem, false));
        }
    }

    protected void updateFavoriteCheck(boolean checked) {
        m_ignoreFavoriteCheckChange = true;
        m_favoriteButton.setChecked(checked);
        m_ignoreFavoriteCheckChange = false;
    }

    protected void updateOfflineState(boolean isOffline) {
        // Set only around setChecked, so onOfflineStateChanged ignores this change.
        m_ignoreOfflineStateChange = true;
        // Re-enables the checkbox disabled by onOfflineStateChanged, whichever way the request
        // ended.
        m_offlineCheckboxRow.setEnabled(true);
        m_offlineCheckboxRow.setChecked(isOffline);
        m_ignoreOfflineStateChange = false;
    }

    @SuppressWarnings("Duplicates")
    protected void onThumbnailClicked()
    {
        // Without a network the item is opened at once, with no URL check or refresh.
        if (NetUtils.isNetworkAvailable(getContext())) {
            checkContentUrlExist(contentItem, new ICompleteListener() {
                @Override
                public void onComplete(boolean success) {
                    if (success) {
                        ContentItemUtils.updateContentItem(contentItem, new ITasksManager.IUpdateContentItemListener() {
                            @Override
                            public void onComplete(boolean success) {
                                // Just opens the item when the refresh failed and the item is not
                                // outdated, or when it is private. Otherwise a non-offline item
                                // (updateOfflineContent false) is opened and its thumbnail
                                // re-downloaded; an offline item is left to the update dialog.
                                // Example: refresh succeeds, item public, not offline: it is shown
                                // and a fresh thumbnail posts a change.
                                if ((!success && !contentItem.isOutdated()) || contentItem.isPrivate()) {
                                    ContentItemUtils.showContentItemIfNotPrivate(getContext(), contentItem);
                                } else if (!updateOfflineContent(contentItem)) {
                                    ContentItemUtils.showContentItemIfNotPrivate(getContext(), contentItem);
                                    ContentItemUtils.downloadContentItemThumbnail(contentItem, new ITasksManager.IThumbnailTaskListener() {
                                        @Override
                                        public void onComplete(boolean success) {
                                            EventBus.getDefault().post(new ContentItemChanged(contentItem, true));
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        }
        else {
            ContentItemUtils.showContentItemIfNotPrivate(getContext(), contentItem);
        }

    }

    /**
     * Any IOException, including a malformed URL, shows the item as it is and reports false.
     */
    void checkContentUrlExist(ContentItem contentItem, ICompleteListener completeListener) {
        try {
            // Asks for the last response code of the online view URL and passes it on; the
            // subclass runs this off the UI thread.
            URL url = new URL(contentItem.getOnlineViewUrl());
            int response = NetUtils.getLastResponseCode(url);
            handleHttpResponse(response, contentItem, completeListener);
        } catch (IOException ex) {
            ex.printStackTrace();
            Activity activity = getActivity();
            if (activity != null) {
                // Posted to the UI thread because this runs in the background; skipped when the
                // fragment is already detached.
                activity.runOnUiThread(() -> ContentItemUtils.showContentItemIfNotPrivate(activity, contentItem));
            }
            completeListener.onComplete(false);
        }
    }

    public void handleHttpResponse(int response, ContentItem contentItem, ICompleteListener completeListener)
    {
        // Only 404 counts as missing; any other code, for example 500, reports true and lets the
        // refresh go on.
        if (response == HttpURLConnection.HTTP_NOT_FOUND) {
            // A missing item that is not offline is marked private before the show call; an
            // offline copy is shown through showContentItem instead.
            if (!contentItem.isOffline()) {
                contentItem.setPrivate(true);
                ContentItemUtils.showContentItemIfNotPrivate(getContext(), contentItem);
            } else {
                ContentItemUtils.showContentItem(getContext(), contentItem);
            }
            completeListener.onComplete(false);
        }
        else {
            completeListener.onComplete(true);
        }
    }

    @SuppressWarnings("Duplicates")
    boolean updateOfflineContent(final ContentItem contentItem) {
        m_controller.getContentItemTile(contentItem);
        boolean isOffline = contentItem.isOffline();

        if (isOffline)
        {
            DialogUtils.confirm(getContext(),
                    R.string.offline_update_title,
                    R.string.offline_update,
                    R.string.offline_update_yes,
                    R.string.offline_update_no,
                    new DialogUtils.IConfirmListener() {
                        @Override
                        public void onOk() {
                            // Yes re-downloads offline data; success clears the outdated flag,
                            // shows the item and fetches its thumbnail, and failure marks it
                            // outdated.
                            OfflineDataUpdater.getInstance().update(getActivity(), contentItem, true, new ICompleteListener() {
                                @Override
                                public void onComplete(boolean success) {
                                    if (success) {
                                        setOutdated(contentItem, false);
                                        ContentItemUtils.showContentItemIfNotPrivate(getContext(), contentItem);
                                        ContentItemUtils.downloadContentItemThumbnail(contentItem, new ITasksManager.IThumbnailTaskListener() {
                                            @Override
                                            public void onComplete(boolean success) {
                                                EventBus.getDefault().post(new ContentItemChanged(contentItem, true));
                                            }
                                        });
                                    } else {
                                        setOutdated(contentItem, true);
                                    }
                                }
                            });
                        }
                        // No keeps the old offline copy marked outdated, shows it and fetches the
                        // thumbnail without a callback.
                        @Override
                        public void onCancel() {
                            setOutdated(contentItem, true);
                            ContentItemUtils.showContentItemIfNotPrivate(getContext(), contentItem);
                            ContentItemUtils.downloadContentItemThumbnail(contentItem, null);
                        }
                    });
        }

        return isOffline;
    }

    void setOutdated(ContentItem contentItem, boolean isOutdated)
    {
        contentItem.setOutdated(isOutdated);
        // Saves with no error listener, so a database failure here is not shown.
        ContentItemUtils.updateContentItemDao(contentItem, null);
    }

    /**
     * The drawer opens from the right edge; m_drawerLayout must be non-null, which init and bind
     * check first.
     */
    protected void openDrawer()
    {
        m_drawerLayout.openDrawer(Gravity.RIGHT);
    }

    /**
     * Closing does not remove the fragment itself; the drawer listener does that once the drawer
     * is idle at offset 0.
     */
    public void closeDrawer()
    {
        m_drawerLayout.closeDrawer(Gravity.RIGHT);
    }

}
