/*
 * Package-private contract for putting labelled text on the clipboard.
 */
package utils;

interface IClipboard {
    void setText(String text, String label);
}
