/*
 * Stands between a tile presenter and its attached views: each IContentItemTileView call is
 * wrapped in a command object, handed to the command queue, then applied to every attached view.
 * The queue keeps commands, so a view attached later or recreated can be brought up to date by
 * replaying them through each command's apply. All six methods follow one order: build the
 * command, call beforeApply, stop if no view is attached, call the view method on each view, then
 * call afterApply.
 */
package ispring.playerapp.presentation.view;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;

import ispring.playerapp.data.ContentItem;

public class IContentItemTileView$$State extends MvpViewState<IContentItemTileView> implements IContentItemTileView
{
    @Override
    public void bind(ContentItem contentItem, boolean invalidateThumbnail)
    {
        // The command keeps both arguments, so a replay calls bind with the same values as this
        // live call.
        BindCommand command = new BindCommand(contentItem, invalidateThumbnail);
        // beforeApply runs before the views are checked, so the command is queued even when no
        // view is attached.
        mViewCommands.beforeApply(command);

        // With no views attached the call ends here and afterApply is skipped; the queued command
        // reaches the next view that attaches.
        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for (IContentItemTileView view : mViews)
        {
            view.bind(contentItem, invalidateThumbnail);
        }

        // afterApply runs only once every attached view has applied the command.
        mViewCommands.afterApply(command);
    }

    @Override
    public void setBlur(boolean blur)
    {
        SetBlurCommand command = new SetBlurCommand(blur);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for (IContentItemTileView view : mViews)
        {
            view.setBlur(blur);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setInfoButtonVisible(boolean visible)
    {
        SetInfoButtonVisibleCommand command = new SetInfoButtonVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for (IContentItemTileView view : mViews)
        {
            view.setInfoButtonVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setChecked(boolean checked)
    {
        SetCheckedCommand command = new SetCheckedCommand(checked);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for (IContentItemTileView view : mViews)
        {
            view.setChecked(checked);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showContentItemInfo()
    {
        // Even this call without arguments is queued, so it is also replayed to a view attached
        // later.
        ShowContentItemInfoCommand command = new ShowContentItemInfoCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for (IContentItemTileView view : mViews)
        {
            view.showContentItemInfo();
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void onInfoButtonClicked()
    {
        OnInfoButtonClickedCommand command = new OnInfoButtonClickedCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for (IContentItemTileView view : mViews)
        {
            view.onInfoButtonClicked();
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Queued form of bind; the public final fields hold the arguments that apply passes back to a
     * view.
     */
    public class BindCommand extends ViewCommand<IContentItemTileView>
    {
        public final ContentItem contentItem;
        public final boolean invalidateThumbnail;

        BindCommand(ContentItem contentItem, boolean invalidateThumbnail)
        {
            // The tag names the view method; AddToEndStrategy appends each new command to the
            // queue, so repeated binds are all kept and replayed in call order.
            super("bind", AddToEndStrategy.class);
            this.contentItem = contentItem;
            this.invalidateThumbnail = invalidateThumbnail;
        }

        @Override
        public void apply(IContentItemTileView mvpView)
        {
            mvpView.bind(contentItem, invalidateThumbnail);
        }
    }

    public class SetBlurCommand extends ViewCommand<IContentItemTileView>
    {
        public final boolean blur;

        SetBlurCommand(boolean blur)
        {
            super("setBlur", AddToEndStrategy.class);
            this.blur = blur;
        }

        @Override
        public void apply(IContentItemTileView mvpView)
        {
            mvpView.setBlur(blur);
        }
    }

    public class SetInfoButtonVisibleCommand extends ViewCommand<IContentItemTileView>
    {
        public final boolean visible;

        SetInfoButtonVisibleCommand(boolean visible)
        {
            super("setInfoButtonVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(IContentItemTileView mvpView)
        {
            mvpView.setInfoButtonVisible(visible);
        }
    }

    /**
     * Holds the checked flag so replay restores the tile's checked state.
     */
    public class SetCheckedCommand extends ViewCommand<IContentItemTileView>
    {
        public final boolean checked;

        SetCheckedCommand(boolean checked)
        {
            super("setChecked", AddToEndStrategy.class);
            this.checked = checked;
        }

        @Override
        public void apply(IContentItemTileView mvpView)
        {
            mvpView.setChecked(checked);
        }
    }

    /**
     * Carries no arguments; apply only calls showContentItemInfo on the view.
     */
    public class ShowContentItemInfoCommand extends ViewCommand<IContentItemTileView>
    {
        ShowContentItemInfoCommand()
        {
            super("showContentItemInfo", AddToEndStrategy.class);
        }

        @Override
        public void apply(IContentItemTileView mvpView)
        {
            mvpView.showContentItemInfo();
        }
    }

    public class OnInfoButtonClickedCommand extends ViewCommand<IContentItemTileView>
    {
        OnInfoButtonClickedCommand()
        {
            super("onInfoButtonClicked", AddToEndStrategy.class);
        }

        @Override
        public void apply(IContentItemTileView mvpView)
        {
            mvpView.onInfoButtonClicked();
        }
    }
}
