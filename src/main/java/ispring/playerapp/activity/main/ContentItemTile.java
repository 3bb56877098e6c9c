/*
 * Shows one content item as a list tile: a title, a thumbnail loaded through Picasso, an info
 * button and a blur overlay image. The adapter creates or reuses a tile, calls bind with the item,
 * then sets the info button's visibility and the checked state. Taps on the info button and calls
 * to showContentItemInfo both hand the bound item back to the list controller. While attached, the
 * tile listens on the default EventBus and toggles its overlay when an event carries the very
 * object it is bound to; the overlay's visibility is the only blur state kept.
 */
package ispring.playerapp.activity.main;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.arellomobile.mvp.MvpDelegate;
import com.ispringsolutions.mplayer.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ispring.playerapp.content.IContentManager;
import ispring.playerapp.data.ContentItem;
import ispring.playerapp.events.TileBlurChangingEvent;
import ispring.playerapp.presentation.view.IContentItemTileView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

import view.CheckedLinearLayout;

public class ContentItemTile extends FrameLayout implements IContentItemTileView {

    /**
     * Checkable root layout; setChecked forwards the selection mark to it.
     */
    @BindView(R.id.tile_root)
    protected CheckedLinearLayout m_root;

    @BindView(R.id.title)
    protected TextView m_title;

    @BindView(R.id.thumbnail)
    protected ImageView m_thumbnail;

    @BindView(R.id.btn_info)
    protected ImageButton m_btnInfo;

    /**
     * Overlay drawn over the tile when blurred: VISIBLE means blurred, GONE means not.
     */
    @BindView(R.id.tile_blur)
    protected ImageView m_tileBlur;

    @SuppressWarnings("unused")
    public MvpDelegate<IContentItemTileView> m_delegate;

    private final IContentListController m_listController;

    private final IContentManager m_contentManager;

    /**
     * Item from the latest bind; null until bind is first called.
     */
    private ContentItem m_contentItem;

    public ContentItemTile(Context context, MvpDelegate parentMvpDelegate, IContentListController contentListController,
                           IContentManager contentManager) {
        super(context);

        // The layout is inflated into this frame first so that ButterKnife.bind can find the child
        // views; the binding requires each of them and fails if one is absent.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.content_item_tile, this, true);

        ButterKnife.bind(this);

        m_contentManager = contentManager;
        m_listController = contentListController;
    }

    @Override
    public void bind(final ContentItem contentItem, boolean invalidate) {
        m_contentItem = contentItem;

        m_title.setText(m_contentItem.getTitle());
        final String thumbnailUrl = m_contentItem.getAbsoluteThumbnailUrl();

        // With invalidate true, Picasso's cached image for this URL is dropped first, so the load
        // below fetches a changed thumbnail instead of showing the cached one.
        if (invalidate) {
            Picasso.get().invalidate(thumbnailUrl);
        }

        // Blur is reset on every bind because tiles are reused, and a recycled tile would
        // otherwise keep the overlay of the item it showed before.
        if (contentItem.hasBlur()) {
            setBlur(true);
        } else {
            setBlur(false);
        }

        // On a failed load the corrupt-thumbnail drawable is shown and the exception is logged at
        // debug level; success needs no further step.
        Picasso.get().load(thumbnailUrl).error(R.drawable.ic_thumbnail_corrupt).into(m_thumbnail, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Exception e) {
                Timber.d(e);
            }
        });
    }

    public ContentItem getContentItem() { return m_contentItem; }

    /**
     * Registers for TileBlurChangingEvent posts while the tile is on screen. Each event is matched
     * to a tile by its item instance.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A list can attach a reused tile again without detaching it first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach stops events from reaching a tile that is no longer on screen.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Builds a listener that applies the requested overlay visibility when an animation ends; the
     * start and repeat callbacks only log the animation's duration.
     */
    private Animation.AnimationListener onAnimationEnd(final boolean blur){
        return new Animation.AnimationListener() {
            public void onAnimationStart(Animation a) {
                Log.i("anim " + String.valueOf(a.getDuration()), "started");
            }

            public void onAnimationEnd(Animation a) {
                m_tileBlur.setVisibility(blur ? VISIBLE : GONE);
            }

            public void onAnimationRepeat(Animation a) {
                Log.i("anim " + String.valueOf(a.getDuration()), "repeated");
            }
        };
    }

    /**
     * Runs on the main thread because it changes a view. The match uses ==, not equals, so an
     * equal but separate ContentItem object leaves the tile unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetBlurChangingEvent(TileBlurChangingEvent event) {
        if (event.m_contentItem == getContentItem()){
            setBlur(event.m_blur);
        }
    }

    /**
     * Reads the state from the overlay view rather than from the item, so it reflects any later
     * setBlur call or event.
     */
    public boolean hasBlur() {
        return m_tileBlur.getVisibility() == VISIBLE;
    }

    @Override
    public void setBlur(boolean blur) {
        m_tileBlur.setVisibility(blur ? VISIBLE : GONE);
    }

    @Override
    public void setChecked(boolean checked) {
        m_root.setChecked(checked);
    }

    @Override
    public void showContentItemInfo() {
        m_listController.showContentItemInfo(m_contentItem);
    }

    @Override
    public void setInfoButtonVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the button's space in the layout when it is hidden.
        m_btnInfo.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /**
     * The generated binding attaches this to the info button's click, through a listener that
     * ignores rapid repeat clicks.
     */
    @OnClick(R.id.btn_info)
    @Override
    public void onInfoButtonClicked() {
        m_listController.showContentItemInfo(m_contentItem);
    }
}
