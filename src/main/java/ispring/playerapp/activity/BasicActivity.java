/*
 * Base for the app's activities. It sets the action bar title and subtitle from abstract hooks,
 * keeps a stack level across saved state, and manages one progress dialog fragment under a fixed
 * tag. showProgress adds a ProgressDialogFragment and remembers it. hideProgress looks the dialog
 * up through the fragment manager, falls back to the remembered instance, and dismisses it. Back
 * handling depends on isChildActivity: a top-level activity sends the whole task to the background
 * instead of finishing, while a child activity goes back with no transition animation.
 */
package ispring.playerapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ispring.playerapp.dialogs.ProgressDialog;

import timber.log.Timber;

public abstract class BasicActivity extends AppCompatActivity implements ProgressDialogFragment.ProgressDialogListener {
    protected static String CONTENT_ID_DATA = "dataContentID";
    /**
     * Restored from the "level" bundle entry in onRestoreInstanceState; stays 0 on a fresh start.
     */
    protected int mStackLevel = 0;
    private final String PROGRESS_DIALOG_TAG = "progress_dialog";
    private ProgressDialogFragment mProgressDialog;

    protected abstract String getActivityTitle();

    protected abstract String getActivitySubTitle();

    /**
     * Must not return null, since onBackPressed unboxes the result in a plain if test.
     */
    protected abstract Boolean isChildActivity();

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Save the current level.
        outState.putInt("level", mStackLevel);

        // The level is put before super runs, so it goes into the same bundle the framework saves
        // and later hands to onRestoreInstanceState.
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Get the level of this activity when it was saved off.
        if (savedInstanceState != null) {
            mStackLevel = savedInstanceState.getInt("level");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing when the activity has no support action bar.
     */
    protected void restoreActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getActivityTitle());
            actionBar.setSubtitle(getActivitySubTitle());
        }
    }

    @Override
    public void onBackPressed() {

        if (!isChildActivity()) {
            // Passing true moves the task back even when this activity is not the task's root, so
            // the app keeps running in the background instead of closing.
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
            overridePendingTransition(0, 0);// for disable animation when returns
        }
    }

    protected void showProgress(final String title, final String text, boolean finishOnBack, long contentId) {
        Timber.d("showProgress: " + PROGRESS_DIALOG_TAG + ":" + getClass().getSimpleName());
        // The field keeps only the newest dialog; getProgressDialogFragment prefers whatever the
        // fragment manager finds under the tag and uses this field only as a fallback.
        mProgressDialog = ProgressDialogFragment.newInstance(title, text, finishOnBack, contentId);
        FragmentManager fm = getSupportFragmentManager();
        if (fm == null) {
            Timber.d("no FragmentManager");
        }
        try {
            // Committed allowing state loss, so it also shows when called while paused or stopped.
            fm.beginTransaction().add(mProgressDialog, PROGRESS_DIALOG_TAG).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancelProgress(Long contentID) {}

    protected ProgressDialogFragment getProgressDialogFragment() {

        FragmentManager fm = getSupportFragmentManager();
        if (fm == null) {
            Timber.d("no FragmentManager");
            return null;
        }
        try {
            // Flushes transactions still pending, so a dialog just committed by showProgress can
            // be found by its tag.
            fm.executePendingTransactions();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ProgressDialogFragment pdf = null;
        Fragment f = fm.findFragmentByTag(PROGRESS_DIALOG_TAG);
        if (f != null) {
            pdf = (ProgressDialogFragment) f;
        } else {
            Timber.d("no Fragment");
        }
        // Falls back to the stored reference when nothing is found under the tag, which still lets
        // hideProgress dismiss a dialog the lookup missed.
        if (pdf == null) {
            return mProgressDialog;
        }
        return pdf;
    }

    @Override
    public void hideProgress() {
        Timber.d("try to hideProgress: " + PROGRESS_DIALOG_TAG + ":" + getClass().getSimpleName());
        ProgressDialogFragment pdf = getProgressDialogFragment();

        if (pdf != null) {
            Timber.d("dismiss progress");
            try {
                // Exceptions from dismiss are printed and swallowed rather than passed to the
                // caller.
                pdf.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void showActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // isShowing is checked first so repeated calls leave an already visible bar alone;
            // hideActionBar below mirrors this.
            if (!actionBar.isShowing()) {
                actionBar.show();
            }
        }
    }

    protected void hideActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (actionBar.isShowing()) {
                actionBar.hide();
            }
        }
    }

    /**
     * On back, hides the activity's progress dialog through the outer instance and, when built
     * with finishOnBack true, finishes the activity as well.
     */
    private class FinishableProgressDialog extends ProgressDialog {
        private boolean mFinishOnBack = true;

        public FinishableProgressDialog(Context context, boolean finishOnBack) {
            super(context);
            mFinishOnBack = finishOnBack;
        }

        @Override
        public void onBackPressed() {
            BasicActivity.this.hideProgress();

            if (mFinishOnBack) {
                BasicActivity.this.finish();
            }
        }
    }

    protected void finishActivityNoAnimation() {
        finish();
        overridePendingTransition(0, 0); // for disable animation when returns
    }
}
