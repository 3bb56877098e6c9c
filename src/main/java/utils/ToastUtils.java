/*
 * Shows toasts from any thread by posting them to the activity's UI thread. The message is given
 * as text or a string resource, with a long duration unless another is passed.
 */
package utils;

import android.app.Activity;
import android.widget.Toast;

public class ToastUtils {
    public static void show(final Activity activity, final String msg, final int duration) {
        // Toasts must be created on the UI thread, so the call is posted there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, duration).show();
            }
        });
    }

    public static void show(Activity activity, String msg) {
        show(activity, msg, Toast.LENGTH_LONG);
    }

    public static void show(final Activity activity, final int resId, final int duration) {
        try {
            // Errors from resolving the resource or posting the toast are printed and otherwise
            // ignored.
            show(activity, activity.getString(resId), duration);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void show(Activity activity, int resId) {
        show(activity, resId, Toast.LENGTH_LONG);
    }
}
