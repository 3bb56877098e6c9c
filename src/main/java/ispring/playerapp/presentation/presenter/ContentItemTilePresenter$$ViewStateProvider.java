/*
 * Supplies the view state for ContentItemTilePresenter: each call builds a new
 * IContentItemTileView$$State, which records commands for the tile view.
 */
package ispring.playerapp.presentation.presenter;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;

import ispring.playerapp.presentation.view.IContentItemTileView$$State;

public class ContentItemTilePresenter$$ViewStateProvider extends ViewStateProvider
{
    @Override
    public MvpViewState<? extends MvpView> getViewState()
    {
        return new IContentItemTileView$$State();
    }
}
