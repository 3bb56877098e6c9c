/*
 * Builds and immediately shows styled alert and confirmation dialogs that use an inflated custom
 * title view and message view. The public overloads resolve resource ids to strings and pass them
 * on to one of two CharSequence-based methods. Both of those start from createDialog, add their
 * buttons and then call show, so the AlertDialog returned to the caller is already visible.
 * Listener arguments may be null, because every button callback checks for null before forwarding.
 */
package ispring.playerapp.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ispringsolutions.mplayer.R;

public class DialogUtils {
    /**
     * Both ids are resolved through the context, so an id that is not a string resource fails
     * here, before any dialog is built.
     */
    public static AlertDialog alert(Context context, int titleResId, int messageResId, final DialogInterface.OnClickListener listener) {
        return alert(context, context.getString(titleResId), context.getString(messageResId), listener);
    }

    /**
     * Adds a single OK button. The wrapper lets callers pass a null listener and still get a
     * button that dismisses the dialog; when a listener is given, it receives the dialog and the
     * button index.
     */
    public static AlertDialog alert(Context context, CharSequence title, CharSequence message, final DialogInterface.OnClickListener listener) {
        return createDialog(context, title, message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClick(dialog, which);
                        }
                    }
                }).show();
    }

    /**
     * The button labels default to the platform's OK and Cancel strings.
     */
    public static AlertDialog confirm(Context context, CharSequence title, CharSequence message, IConfirmListener listener) {
        return confirm(context, title, message,
                context.getString(android.R.string.ok),
                context.getString(android.R.string.cancel),
                listener);
    }

    public static AlertDialog confirm(Context context, int titleResId, int messageResId, IConfirmListener listener) {
        return confirm(context, titleResId, messageResId, android.R.string.ok, android.R.string.cancel, listener);
    }

    public static AlertDialog confirm(Context context, int titleResId, int messageResId, int okResId, int cancelResId, IConfirmListener listener) {
        return confirm(
                context,
                context.getString(titleResId), context.getString(messageResId),
                context.getString(okResId), context.getString(cancelResId),
                listener);
    }

    /**
     * The positive button maps to onOk. Both the negative button and a cancel of the dialog itself
     * map to onCancel, so the caller gets onCancel whether the user presses Cancel or cancels the
     * dialog another way.
     */
    public static AlertDialog confirm(
            Context context,
            CharSequence title, CharSequence message,
            CharSequence okTitle, CharSequence cancelTitle,
            final IConfirmListener listener) {
        return createDialog(context, title, message)
                .setPositiveButton(okTitle,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null) {
                                    listener.onOk();
                                }
                            }
                        })
                .setNegativeButton(cancelTitle,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null) {
                                    listener.onCancel();
                                }
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .show();
    }

    /**
     * Inflates the title and content layouts with no parent and writes the text into their title
     * and message labels. The builder is returned unshown so callers can add buttons before show.
     */
    private static AlertDialog.Builder createDialog(Context context, CharSequence title, CharSequence message) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View titleView = inflater.inflate(R.layout.alert_dialog_title, null);
        TextView titleLabel = (TextView) titleView.findViewById(R.id.title);
        titleLabel.setText(title);

        View messageView = inflater.inflate(R.layout.alert_dialog_content, null);
        TextView messageLabel = (TextView) messageView.findViewById(R.id.message);
        messageLabel.setText(message);

        return new AlertDialog.Builder(context)
                .setCustomTitle(titleView)
                .setView(messageView);
    }

    /**
     * Callback for confirm dialogs: onOk for the positive button, onCancel for the negative button
     * or a cancel.
     */
    public interface IConfirmListener {
        void onOk();

        void onCancel();
    }
}
