/*
 * View interface exposing only kek to SomePresenter.
 */
package ispring.playerapp.presentation.view;

import com.arellomobile.mvp.MvpView;

public interface SomeView extends MvpView
{
	void kek();
}
