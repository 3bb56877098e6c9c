/*
 * Supplies the view state for SomePresenter; each call returns a new SomeView$$State that records
 * kek commands for replay to views.
 */
package ispring.playerapp.presentation.presenter;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;

import ispring.playerapp.presentation.view.SomeView$$State;

public class SomePresenter$$ViewStateProvider extends ViewStateProvider
{
    @Override
    public MvpViewState<? extends MvpView> getViewState()
    {
        return new SomeView$$State();
    }
}
