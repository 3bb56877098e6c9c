/*
 * Empty presenter for a content item tile; @InjectViewState has the MVP library give it a view
 * state.
 */
package ispring.playerapp.presentation.presenter;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;

import ispring.playerapp.presentation.view.IContentItemTileView;

@InjectViewState
public class ContentItemTilePresenter extends MvpPresenter<IContentItemTileView>
{

}
