/*
 * Empty presenter for SomeView; @InjectViewState has the MVP library give it a view state.
 */
package ispring.playerapp.presentation.presenter;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;

import ispring.playerapp.presentation.view.SomeView;

@InjectViewState
public class SomePresenter extends MvpPresenter<SomeView>
{

}
