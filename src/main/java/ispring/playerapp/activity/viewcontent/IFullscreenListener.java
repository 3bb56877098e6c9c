package ispring.playerapp.activity.viewcontent;

/**
 * Told of fullscreen changes and of the pinch-out gesture that leaves fullscreen.
 */
public interface IFullscreenListener {

    void onFullscreenChanged(boolean fullscreen);

    void onScaleOutStart();

    /**
     * Progress runs from 0 (no pinch) to 1 (enough to leave fullscreen).
     */
    void onScaleOut(float progress);

    void onScaleOutEnd();
}
