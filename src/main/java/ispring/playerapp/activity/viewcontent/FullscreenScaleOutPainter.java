/*
 * Draws the scale-out feedback for FullscreenManager: a semi-transparent snapshot of the action
 * bar strip slides down from above the frame as a pinch progresses. init must run first. On a
 * fullscreen change, the strip is captured from the decor view only when it is marked outdated,
 * and the bitmap height becomes the slide distance. onScaleOutStart shows the view at progress 0,
 * onScaleOut moves it, and onScaleOutEnd hides it.
 */
package ispring.playerapp.activity.viewcontent;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.ispringsolutions.mplayer.R;

import utils.ViewUtils;

public class FullscreenScaleOutPainter implements IFullscreenListener {
	
	private AppCompatActivity m_activity;
	private ImageView m_actionBarView;
	private int m_actionBarHeight;
	/**
	 * False until the first capture and again after markAsOutdated, so the strip is not recaptured
	 * on every fullscreen change.
	 */
	private boolean m_upToDate;
	
	public void init(AppCompatActivity activity) {
		m_activity = activity;
		m_actionBarView = (ImageView) activity.findViewById(R.id.actionBarView);
		ViewUtils.setImageAlpha(m_actionBarView, 0.7f);
	}
	
	public void markAsOutdated() {
		m_upToDate = false;
	}

	@Override
	public void onFullscreenChanged(boolean fullscreen) {
		if (!m_upToDate) {
			createActionBarView();
		}
	}

	@Override
	public void onScaleOutStart() {
		showScaleOutProgress(0.0f);
		m_actionBarView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onScaleOut(float progress) {
		showScaleOutProgress(progress);
	}

	@Override
	public void onScaleOutEnd() {
		m_actionBarView.setVisibility(View.GONE);
	}
	
	private void showScaleOutProgress(float progress) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(m_actionBarView.getLayoutParams());		
		// Progress 0 puts the top margin at minus the bitmap height, fully above the frame. With a
		// 147 px bitmap, progress 0.5 gives -73 after truncation, and progress 1 gives 0.
		params.topMargin = (int)((progress - 1.0f) * m_actionBarHeight);
		m_actionBarView.setLayoutParams(params);
	}

	protected void createActionBarView() {
		Bitmap actionBar = drawActionBar();
		setActionBarBitmap(actionBar);
		m_upToDate = true;
	}
	
	protected void setActionBarBitmap(Bitmap actionBar) {
		m_actionBarHeight = actionBar.getHeight();
		m_actionBarView.setImageBitmap(actionBar);
	}
		
	private Bitmap drawActionBar() {
		View screen = m_activity.getWindow().getDecorView().getRootView();
		Rect displayFrame = getActionBarDisplayFrame();
		return drawView(screen, displayFrame);
	}
	
	private Bitmap drawView(View v, Rect bounds) {
		// The bitmap spans from the origin to the frame's bottom-right corner, so the whole view
		// draws in place before cropping. A zero right or bottom makes createBitmap throw.
		Bitmap screenBitmap = Bitmap.createBitmap(bounds.right, bounds.bottom, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screenBitmap);
		v.draw(canvas);
		// Crops only when the frame is offset. For example, frame (0, 63, 1080, 210) gives a
		// 1080x210 drawing, cut to 1080x147 starting at y = 63.
		if (bounds.left > 0 || bounds.top > 0) {
			if (bounds.width() > 0 && bounds.height() > 0) {
				screenBitmap = Bitmap.createBitmap(screenBitmap, bounds.left, bounds.top, bounds.width(), bounds.height());
			}
		}
		return screenBitmap;
	}
	
	private Rect getActionBarDisplayFrame() {
        Point size = new Point();
        m_activity.getWindowManager().getDefaultDisplay().getSize(size);
        
        int statusBarHeight = getStatusBarHeight();
        int actionBarHeight = getActionBarHeight();
        return new Rect(0, statusBarHeight, size.x, statusBarHeight + actionBarHeight);
    }
	
    private int getActionBarHeight() {
    	TypedArray actionbarSizeTypedArray = m_activity.getTheme().obtainStyledAttributes(new int[] { com.google.android.material.R.attr.actionBarSize });
    	// Falls back to 0 when the theme lacks the attribute; recycle releases the TypedArray.
    	int height = (int)actionbarSizeTypedArray.getDimension(0, 0);
    	actionbarSizeTypedArray.recycle();
    	return height;
    }
    
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = m_activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system dimension does not exist, which leaves the
        // height at 0.
        if (resourceId > 0) {
            result = m_activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
