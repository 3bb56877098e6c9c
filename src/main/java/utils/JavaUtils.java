/*
 * Small helpers: guessing a MIME type from a URL's name, testing a string for null or empty, and
 * building a white-tinted back arrow drawable.
 */
package utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.R;

import java.net.URLConnection;

public class JavaUtils {
    public static String mimeTypeFromUrl(String url) {
        // '#' and '%' are stripped before the guess. The guess goes by the name's extension and
        // returns null when none is recognised.
        return URLConnection.guessContentTypeFromName(url.replace("#", "").replace("%", ""));
    }

    public static boolean stringEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static Drawable getColoredArrow(Context context) {
        Drawable upArrow = context.getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        Drawable wrapped = DrawableCompat.wrap(upArrow);
        if (upArrow != null && wrapped != null) {
            // Mutated so the white tint does not spread to other users of the same drawable
            // resource.
            upArrow.mutate();
            DrawableCompat.setTint(wrapped, Color.WHITE);
        }
        return wrapped;
    }
}
