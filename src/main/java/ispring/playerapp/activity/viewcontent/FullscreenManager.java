/*
 * Turns fullscreen on and off for a ViewContentActivity, and lets a pinch-in gesture leave it.
 * Touches passed to onTouch feed a ScaleGestureDetector. While fullscreen, its callbacks report a
 * 0-to-1 scale-out progress to the IFullscreenListener, and a pinch that ends at or below the
 * threshold switches fullscreen off. init must run before the toggles, onTouch or the scale
 * callbacks. Each toggle does nothing when the state already matches; otherwise it ends by
 * notifying the listener.
 */
package ispring.playerapp.activity.viewcontent;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ispringsolutions.mplayer.R;

import ispring.playerapp.activity.ViewContentActivity;

import utils.MathUtils;

public class FullscreenManager implements View.OnTouchListener {

	/**
	 * A pinch that shrinks the finger span to 80% of its starting span or less counts as a full
	 * scale-out.
	 */
	private static final float FULLSCREEN_OUT_SCALE = 0.8f;

	private ViewContentActivity m_activity;
	private boolean m_fullscreen = false;
	private IFullscreenListener m_listener;
	private View m_scaleOutTooltip;
	private ScaleGestureDetector m_scaleDetector;

	private ScaleGestureDetector.OnScaleGestureListener m_scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
		
		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			m_listener.onScaleOutEnd();
			if (detector.getScaleFactor() <= FULLSCREEN_OUT_SCALE) {
				toggleFullscreenOff();
			}
		}
		
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			if (m_fullscreen) {
				m_listener.onScaleOutStart();
			}
			// Returning false outside fullscreen makes the detector ignore that gesture, so
			// onScale and onScaleEnd are not called for it.
			return m_fullscreen;
		}
		
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float scaleFactor = detector.getScaleFactor();
			// Maps a factor of 0.8..1.0 onto progress 1..0. A factor of 0.9 gives 1 - (0.1 / 0.2)
			// = 0.5; a factor of 1.0 or more gives 0, and 0.8 or less gives 1.
			float progress = 1.0f - MathUtils.clamp((scaleFactor - FULLSCREEN_OUT_SCALE) / (1.0f - FULLSCREEN_OUT_SCALE), 0.0f, 1.0f);
			m_listener.onScaleOut(progress);
			// Returning false keeps the detector measuring from the gesture start, so the factor
			// read here and in onScaleEnd is cumulative.
			return false;
		}
	};

	public FullscreenManager() {
	}
	
	public void init(ViewContentActivity activity, IFullscreenListener listener) {
		m_activity = activity;
		m_listener = listener;
		m_scaleDetector = new ScaleGestureDetector(m_activity, m_scaleListener);
		m_scaleOutTooltip = m_activity.findViewById(R.id.scale_out_tooltip);
	}
	
	public boolean isFullscreen() {
		return m_fullscreen;
	}

	public void toggleFullscreenOn(boolean firstTime) {
		if (m_fullscreen) {
			return;
		}
		m_fullscreen = true;
		m_activity.setFullscreenMenuItemVisibility(!m_fullscreen);
		m_activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		m_activity.getSupportActionBar().hide();
		// The scale-out hint appears only when the caller passes firstTime, and leaving fullscreen
		// always hides it.
		if (firstTime) {
			showScaleOutTooltip();
		}
		onFullscreenChanged();
	}
	
	public void toggleFullscreenOff() {
		if (!m_fullscreen) {
			return;
		}
		m_fullscreen = false;
		m_activity.setFullscreenMenuItemVisibility(!m_fullscreen);
		m_activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		m_activity.getSupportActionBar().show();
		hideScaleOutTooltip();
		onFullscreenChanged();
	}
	
	private void onFullscreenChanged() {
		m_listener.onFullscreenChanged(m_fullscreen);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		m_scaleDetector.onTouchEvent(event);
		// Returns false so the event is not consumed and the view still gets its normal touch
		// handling.
		return false;
	}

	private void showScaleOutTooltip() {
		m_scaleOutTooltip.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(m_activity, R.anim.scale_out_tooltip_fade);
		m_scaleOutTooltip.startAnimation(animation);
	}

	private void hideScaleOutTooltip() {
		m_scaleOutTooltip.clearAnimation();
		m_scaleOutTooltip.setVisibility(View.GONE);
	}
}
