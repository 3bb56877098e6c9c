/*
 * Base for activities that display one content item. afterViews creates a pinch detector, shows a
 * progress dialog and hands the URI to the subclass's showContent. Every touch is fed to the
 * detector, and a pinch-in shows the action bar. Hiding a visible action bar fades in a scale-out
 * tooltip, and showing the bar removes it. Back returns RESULT_OK with the content id.
 */
package ispring.playerapp.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;

import com.ispringsolutions.mplayer.R;

public abstract class ViewActivity extends BasicActivity
{
    protected class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // A factor below 1 means the fingers moved together: 0.9 shows the action bar, while
            // 1.1 does nothing. Returning true marks the event as handled, so the detector
            // measures the next factor from the current span.
            float scaleFactor = detector.getScaleFactor();

            if (scaleFactor < 1.0f) {
                showActionBar();
            }
            return true;
        }
    }

    // EXTRA
    /** We store needed content data in bundle and according to fields below
        Everyone interested may fetch data from bundle to fields with getters and
        operate with these fields. */
    public static final String CONTENT_SUBTITLE = "subtitle";
    public static final String CONTENT_TITLE = "title";
    public static final String CONTENT_URI = "uri";
    private static final String CONTENT_ID = "contentId";

    protected String subtitle;
    protected String title;
    protected Uri uri;
    protected Long contentId;
    String strLoading;
    protected ScaleGestureDetector mGestureDetector;

    /* Animation section */
    protected LinearLayout m_scaleOutTooltip;

    /**
     * Must run before the first touch event, because onTouchEvent uses mGestureDetector without a
     * null check.
     */
    protected void afterViews() {
        mGestureDetector = new ScaleGestureDetector(this, new ScaleListener());
        startToShowContent();
    }

    protected void startToShowContent() {
        // A null contentId is passed as -1, and true is the finish-on-back flag for the progress
        // dialog.
        showProgress(subtitle, strLoading, true, contentId != null ? contentId : -1);
        showContent(uri);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, because a result set
        // after finishing would not reach the caller.
        setExitResult(RESULT_OK);

        super.onBackPressed();
    }

    abstract protected void showContent(Uri uri);

    protected String getActivityTitle()
    {
        return title;
    }

    protected String getActivitySubTitle()
    {
        return subtitle;
    }

    protected Boolean isChildActivity()
    {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every touch first, and the event is still passed on to the superclass.
        mGestureDetector.onTouchEvent(event);

        return super.onTouchEvent(event);
    }

    private void showScaleOutTooltip() {
        if (m_scaleOutTooltip != null) {
            m_scaleOutTooltip.setVisibility(View.VISIBLE);

            Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.scale_out_tooltip_fade);
            m_scaleOutTooltip.startAnimation(fadeIn);
        }
    }

    private void hideScaleOutTooltip() {
        if (m_scaleOutTooltip != null) {
            m_scaleOutTooltip.clearAnimation();

            m_scaleOutTooltip.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showActionBar() {
        hideScaleOutTooltip();

        super.showActionBar();
    }

    @Override
    protected void hideActionBar() {
        // Visibility is read before hiding, so the tooltip appears only on a change from visible
        // to hidden, not when the bar was already hidden.
        boolean isActionBarWasVisible = false;

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            isActionBarWasVisible = actionBar.isShowing();
        }

        super.hideActionBar();

        if (isActionBarWasVisible) {
            showScaleOutTooltip();
        }
    }

    protected Boolean isFullScreen() {
        ActionBar actionBar = getSupportActionBar();
        // A missing action bar counts as full screen.
        return actionBar == null || !actionBar.isShowing();
    }

    protected void setExitResult(int result) {
        Intent data = new Intent();
        // contentId may be null, in which case the extra is stored as null.
        data.putExtra(CONTENT_ID_DATA, contentId);
        setResult(result, data);
    }
}
