/*
 * Wraps each kek call in a KekCommand, queues it, then calls kek on every attached view; with no
 * view attached, the command waits in the queue for replay.
 */
package ispring.playerapp.presentation.view;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;

public class SomeView$$State extends MvpViewState<SomeView> implements SomeView
{
    @Override
    public void kek()
    {
        KekCommand command = new KekCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for (SomeView view : mViews)
        {
            view.kek();
        }

        mViewCommands.afterApply(command);
    }

    public class KekCommand extends ViewCommand<SomeView>
    {
        KekCommand()
        {
            // AddToEndStrategy appends every kek call, so each one is replayed in order to a view
            // attached later.
            super("kek", AddToEndStrategy.class);
        }

        @Override
        public void apply(SomeView mvpView)
        {
            mvpView.kek();
        }
    }
}
