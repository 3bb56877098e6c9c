/*
 * Check box labelled from its checked state: checked shows remove_from_favorites, unchecked shows
 * add_to_favorites. The label is updated after the base class stores the new state, so isChecked
 * already reads the new value.
 */
package ispring.playerapp.activity.main;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.ispringsolutions.mplayer.R;

public class FavoriteButton extends CheckBox {

    public FavoriteButton(Context context, AttributeSet attrs) {

        super(context, attrs);

        updateText();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);

        updateText();
    }

    private void updateText() {
        setText(isChecked() ? R.string.remove_from_favorites : R.string.add_to_favorites);
    }
}
