/*
 * Puts plain text on the clipboard through the ClipboardManager available from Honeycomb on,
 * attaching the label to the clip.
 */
package utils;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
class NewClipboard implements IClipboard {
    private final ClipboardManager m_clipboardManager;

    public NewClipboard(Context context) {
        m_clipboardManager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public void setText(String text, String label) {
        // The label is the clip's user-visible description; the text is its content.
        ClipData clip = ClipData.newPlainText(label, text);
        m_clipboardManager.setPrimaryClip(clip);
    }
}
