/*
 * Shows a progress dialog that the user cannot cancel by touch and that is configured through the
 * fragment's arguments. newInstance packs the title, message, finish flag and content id into a
 * Bundle, and onCreate unpacks them, so they survive fragment recreation. onAttach rejects any
 * host activity that does not implement ProgressDialogListener. Pressing back inside the dialog
 * calls onCancelProgress and then hideProgress on the host, and finishes the host when the finish
 * flag is set.
 */
package ispring.playerapp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import timber.log.Timber;

public class ProgressDialogFragment extends DialogFragment {

    /**
     * Callbacks the host activity must provide; FinishableProgressDialog casts getActivity() to
     * this type without checking.
     */
    public interface ProgressDialogListener {
        void onCancelProgress(Long contentId);
        void hideProgress();
    }

    private String mTitle;
    private String mMessage;
    private Long mContentId;
    private boolean mFinishOnBack;

    /**
     * Settings go into the arguments Bundle rather than fields, so the platform can restore them
     * when it recreates the fragment.
     */
    static ProgressDialogFragment newInstance( String title, String message, boolean finishOnBack, long contentId )
    {
        ProgressDialogFragment f = new ProgressDialogFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putBoolean("finishOnBack", finishOnBack);
        args.putLong("contentId", contentId);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle = getArguments().getString("title");
        mMessage = getArguments().getString("message");
        mFinishOnBack = getArguments().getBoolean("finishOnBack");
        // getLong returns a primitive, which is boxed here, so mContentId is never null after
        // onCreate.
        mContentId = getArguments().getLong("contentId");
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        if (!(activity instanceof ProgressDialogListener)) {
            throw new ClassCastException(activity.toString()
                    + " must implement MyDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FinishableProgressDialog result = new FinishableProgressDialog(getActivity(), mFinishOnBack);
        if (mTitle != null)
        {
            result.setTitle(mTitle);
        }
        if (mMessage != null)
        {
            result.setMessage(mMessage);
        }
        // With the dialog not cancelable, dismissal on back is left to the host's hideProgress,
        // called from the onBackPressed override below.
        result.setCancelable(false);
        result.setCanceledOnTouchOutside(false);

        return result;
    }

    private class FinishableProgressDialog extends ProgressDialog {

        /**
         * Shadows the fragment's field of the same name; the value comes from the constructor
         * argument.
         */
        private boolean mFinishOnBack;

        public FinishableProgressDialog(Context context, boolean finishOnBack) {
            super(context);
            mFinishOnBack = finishOnBack;
        }

        @Override
        public void onBackPressed()
        {
            // Order matters: the host is told to cancel first, then to hide the dialog, and only
            // then is the host finished if the flag is set.
            Timber.d("cancel pressed " + mContentId);
            ((ProgressDialogListener)getActivity()).onCancelProgress( mContentId );
            ((ProgressDialogListener)getActivity()).hideProgress();

            if (mFinishOnBack)
            {
                getActivity().finish();
            }
        }
    }
}
