/*
 * Commands a content item tile view accepts: binding an item with an optional thumbnail refresh,
 * blur, info button visibility, checked state and item info.
 */
package ispring.playerapp.presentation.view;

import com.arellomobile.mvp.MvpView;

import ispring.playerapp.data.ContentItem;

public interface IContentItemTileView extends MvpView
{
	void bind(ContentItem contentItem, boolean invalidateThumbnail);

	void setBlur(boolean blur);

	void setInfoButtonVisible(boolean visible);

	void setChecked(boolean checked);

	void showContentItemInfo();

	void onInfoButtonClicked();
}
