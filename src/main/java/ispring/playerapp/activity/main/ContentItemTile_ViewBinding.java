/*
 * Connects a ContentItemTile's view fields to the views in its inflated layout and routes
 * info-button clicks to onInfoButtonClicked. The constructor looks each view up by id and fails if
 * one is absent or of the wrong type. unbind reverses every assignment and removes the click
 * listener, and it may succeed only once.
 */
package ispring.playerapp.activity.main;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ispringsolutions.mplayer.R;

import view.CheckedLinearLayout;

public class ContentItemTile_ViewBinding implements Unbinder {
  private ContentItemTile target;

  private View infoButtonView;

  /**
   * The tile is both the object that receives the fields and the root searched for the child ids.
   */
  public ContentItemTile_ViewBinding(ContentItemTile target) {
    this(target, target);
  }

  public ContentItemTile_ViewBinding(final ContentItemTile target, View source) {
    this.target = target;

    View view;
    target.m_root = Utils.findRequiredViewAsType(source, R.id.tile_root, "field 'm_root'", CheckedLinearLayout.class);
    target.m_title = Utils.findRequiredViewAsType(source, R.id.title, "field 'm_title'", TextView.class);
    target.m_thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'm_thumbnail'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_info, "field 'm_btnInfo' and method 'onInfoButtonClicked'");
    target.m_btnInfo = Utils.castView(view, R.id.btn_info, "field 'm_btnInfo'", ImageButton.class);
    // The button view is kept so that unbind can remove its click listener.
    infoButtonView = view;
    // A debouncing listener drops clicks that arrive in quick succession, so a double tap calls
    // onInfoButtonClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInfoButtonClicked();
      }
    });
    target.m_tileBlur = Utils.findRequiredViewAsType(source, R.id.tile_blur, "field 'm_tileBlur'", ImageView.class);
  }

  @Override
  public void unbind() {
    ContentItemTile target = this.target;
    // target is cleared on the first call, so a second unbind throws instead of touching released
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_root = null;
    target.m_title = null;
    target.m_thumbnail = null;
    target.m_btnInfo = null;
    target.m_tileBlur = null;

    infoButtonView.setOnClickListener(null);
    infoButtonView = null;
  }
}
