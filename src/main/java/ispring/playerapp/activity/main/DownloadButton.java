/*
 * Check box whose label follows its checked state: checked shows the offline_off string, unchecked
 * shows offline_on. setChecked is overridden so a change made through it also refreshes the label.
 */
package ispring.playerapp.activity.main;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.ispringsolutions.mplayer.R;

public class DownloadButton extends CheckBox {

    public DownloadButton(Context context, AttributeSet attrs) {

        super(context, attrs);

        updateText();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);

        updateText();
    }

    private void updateText() {
        setText(isChecked() ? R.string.offline_off : R.string.offline_on);
    }
}
