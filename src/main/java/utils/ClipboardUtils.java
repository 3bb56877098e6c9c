/*
 * Copies text to the system clipboard through one IClipboard chosen by SDK level: the
 * pre-Honeycomb text clipboard or the ClipData one.
 */
package utils;

import android.content.Context;
import android.os.Build;

public class ClipboardUtils {
    private static IClipboard m_clipboard;

    private static IClipboard getClipboard(Context context) {
        // Created once and cached in a static field, so later calls reuse the service obtained
        // from the first context passed in.
        if (m_clipboard == null)
            m_clipboard = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ?
                    new OldClipboard(context) : new NewClipboard(context);
        return m_clipboard;
    }

    public static void setClipboardText(Context context, String text, String label) {
        getClipboard(context).setText(text, label);
    }
}
