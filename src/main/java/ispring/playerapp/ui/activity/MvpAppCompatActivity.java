/*
 * Forwards activity lifecycle callbacks to one lazily created MvpDelegate. onCreate restores saved
 * state. onStart and onResume attach the view, and onSaveInstanceState, onStop and onDestroy
 * detach it. The delegate's onDestroy runs only when the activity is finishing, so it is not
 * called when the activity is only recreated.
 */
package ispring.playerapp.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.arellomobile.mvp.MvpDelegate;

/**
 * An AppCompatActivity that drives a Moxy MvpDelegate: views attach while started, state is saved
 * with the activity, and presenters are destroyed when the activity finishes.
 */
public class MvpAppCompatActivity extends AppCompatActivity {

    private MvpDelegate<? extends MvpAppCompatActivity> m_mvpDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getMvpDelegate().onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getMvpDelegate().onAttach();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attaches again after onSaveInstanceState has detached the view while the activity was
        // never stopped.
        getMvpDelegate().onAttach();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getMvpDelegate().onSaveInstanceState(outState);
        // Detached right after saving, so no view commands arrive once the state has been written.
        getMvpDelegate().onDetach();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getMvpDelegate().onDetach();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getMvpDelegate().onDetach();
        if (isFinishing()) {
            getMvpDelegate().onDestroy();
        }
    }

    public MvpDelegate<? extends MvpAppCompatActivity> getMvpDelegate() {
        // Created on first use by any caller, which keeps one delegate per activity instance.
        if (m_mvpDelegate == null) {
            m_mvpDelegate = new MvpDelegate<>(this);
        }
        return m_mvpDelegate;
    }
}
