/*
 * Sets clipboard text through the pre-Honeycomb android.text.ClipboardManager, which has no notion
 * of a label.
 */
package utils;

import android.content.Context;

@SuppressWarnings("deprecation")
class OldClipboard implements IClipboard {
    private final android.text.ClipboardManager m_clipboardManager;

    public OldClipboard(Context context) {
        m_clipboardManager = (android.text.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public void setText(String text, String label) {
        // The label argument is dropped because this manager accepts only text.
        m_clipboardManager.setText(text);
    }
}
