/*
 * Dialog that shows one of three panes inside a single inflated content layout: an error message,
 * a progress bar with a percentage label, or a spinner preloader. onCreate inflates the title and
 * the content before the base class builds the window, so the pane fields are null until then and
 * every show... method depends on them. Title, maximum, progress and the indeterminate flag are
 * kept in fields and pushed to the widgets once those exist. This means they can be set before or
 * after the dialog appears. The Cancel button cancels the dialog; after an error it is relabelled
 * OK and the cancel listener is cleared.
 */
package ispring.playerapp.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ispringsolutions.mplayer.R;

public class ProgressDialog extends AlertDialog {
    /**
     * setState makes exactly one of the three panes visible for each state.
     */
    enum State {
        ERROR,
        CALCULATE,
        LOADING
    }
    private TextView m_titleLabel;
    private CharSequence m_title;

    private View errorView;
    private View progressView;
    private View preloaderView;

    private ProgressBar m_progressBar;
    private TextView m_progressPercent;
    private boolean m_progressIndeterminate = false;
    private int m_maxProgress = 100;
    private int m_progress = 0;

    public ProgressDialog(Context context) {
        super(context);
    }

    /**
     * Needs initContent to have run first; before onCreate the pane fields are null.
     */
    private void setState(State state) {
        switch (state) {
            case ERROR:
                errorView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                preloaderView.setVisibility(View.GONE);
                break;
            case CALCULATE:
                errorView.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                preloaderView.setVisibility(View.GONE);
                break;
            case LOADING:
                errorView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                preloaderView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Clearing the cancel listener means that closing the dialog after an error no longer notifies
     * the earlier listener. The button relabel only works once the dialog has been created,
     * because getButton returns the button only after creation.
     */
    public void showErrorMessage(int messageId){
        TextView txtMassageError = (TextView) errorView.findViewById(R.id.progress_bar_err);
        txtMassageError.setText(messageId);
        setState(State.ERROR);
        getButton(BUTTON_NEGATIVE).setText(android.R.string.ok);
        setOnCancelListener(null);
    }

    /**
     * Each call tints the spinner with the action bar colour and shows the preloader pane. It also
     * restores the Cancel label in case an error had changed it to OK.
     */
    public void showPreloader() {
        ProgressBar pr = (ProgressBar)preloaderView.findViewById(R.id.progressBar);
        int color = getContext().getResources().getColor(R.color.actionbar_background_color);
        pr.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        setState(State.LOADING);
        getButton(BUTTON_NEGATIVE).setText(android.R.string.cancel);
    }

    /**
     * Looks up the bar and the percent label, then applies the stored indeterminate flag and
     * maximum, so values set earlier take effect. Until this method has run, setMax and
     * setProgress only store their values.
     */
    public void showProgress() {
        m_progressBar = (ProgressBar) progressView.findViewById(R.id.progress);
        m_progressBar.setIndeterminate(m_progressIndeterminate);
        m_progressBar.setMax(m_maxProgress);
        m_progressPercent = (TextView) progressView.findViewById(R.id.progress_percent);
        setState(State.CALCULATE);
        updateProgress();
    }

    /**
     * The title and content must be attached before super.onCreate, which installs the custom
     * title and view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initDialog();
        initContent();
        super.onCreate(savedInstanceState);
    }

    private void initDialog() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View titleView = inflater.inflate(R.layout.progress_dialog_title, null);

        m_titleLabel = (TextView) titleView.findViewById(R.id.title);
        m_titleLabel.setText(m_title);
        setCustomTitle(titleView);

        final int color = getContext().getResources().getColor(R.color.actionbar_background_color);
        // The button goes through cancel(), so any cancel listener the caller has registered
        // fires.
        setButton(BUTTON_NEGATIVE, getContext().getString(android.R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancel();
            }
        });
        // The button colour is applied on show, because the button view exists only once the
        // dialog is shown.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                getButton(BUTTON_NEGATIVE).setTextColor(color);
            }
        });
        // Touching outside the dialog does not close it; only the button or the back key cancel
        // it.
        setCanceledOnTouchOutside(false);
    }

    private void initContent() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View contentView = inflater.inflate(R.layout.progress_dialog_content, null);

        errorView = contentView.findViewById(R.id.download_error);
        progressView = contentView.findViewById(R.id.download_bar);
        preloaderView = contentView.findViewById(R.id.download_preloader);

        setView(contentView);
    }

    /**
     * Stores the title so initDialog can apply it later. If the label already exists, the text is
     * also updated at once.
     */
    @Override
    public void setTitle(CharSequence title) {
        m_title = title;
        if (m_titleLabel != null) {
            m_titleLabel.setText(m_title);
        }
    }

    public void setIndeterminate(boolean indeterminate) {
        m_progressIndeterminate = indeterminate;
        if (m_progressBar != null) {
            m_progressBar.setIndeterminate(indeterminate);
        }
    }

    public void setMax(int max) {
        m_maxProgress = max;
        if (m_progressBar != null) {
            m_progressBar.setMax(max);
            updateProgress();
        }
    }

    public void setProgress(int progress) {
        m_progress = progress;
        if (m_progressBar != null) {
            updateProgress();
        }
    }

    private void updateProgress() {
        m_progressBar.setProgress(m_progress);
        // Float division keeps the fraction. For example, progress 37 of 200 gives 0.185 × 100 =
        // 18.5, which the int cast turns into 18%. A maximum of 0 gives infinity or NaN, which the
        // cast turns into Integer.MAX_VALUE or 0.
        int percent = (int) (((float) m_progress / m_maxProgress) * 100f);
        m_progressPercent.setText(percent + "%");
    }

    /**
     * Every show starts in the preloader pane. showPreloader runs after super.show so the negative
     * button exists when it is relabelled.
     */
    @Override
    public void show() {
        super.show();
        showPreloader();
    }
}
