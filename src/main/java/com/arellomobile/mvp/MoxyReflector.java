/*
 * Static lookup tables keyed by class, filled once when the class loads and only read after that.
 * getViewState asks the provider registered for a presenter class for its view state, and
 * getStrategy returns the one stored instance. getPresenterBinders reads a map that nothing fills,
 * so it returns null for every class.
 */
package com.arellomobile.mvp;

import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;

import ispring.playerapp.presentation.presenter.ContentItemTilePresenter;
import ispring.playerapp.presentation.presenter.ContentItemTilePresenter$$ViewStateProvider;
import ispring.playerapp.presentation.presenter.SomePresenter;
import ispring.playerapp.presentation.presenter.SomePresenter$$ViewStateProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Written by hand in the form moxy-compiler generates: Moxy looks this class up by name for each
 * presenter's view state, each view's presenter binders (none here: no field uses
 * InjectPresenter) and each command's strategy.
 */
public final class MoxyReflector
{
    /**
     * Values are stored as Object and cast to ViewStateProvider on read, so any other value type
     * would fail in getViewState.
     */
    private static final Map<Class<?>, Object> sViewStateProviders = new HashMap<>();
    private static final Map<Class<?>, List<Object>> sPresenterBinders = new HashMap<>();
    private static final Map<Class<?>, Object> sStrategies = new HashMap<>();

    static
    {
        sViewStateProviders.put(ContentItemTilePresenter.class, new ContentItemTilePresenter$$ViewStateProvider());
        sViewStateProviders.put(SomePresenter.class, new SomePresenter$$ViewStateProvider());

        // This single instance is returned for every lookup of AddToEndStrategy.
        sStrategies.put(AddToEndStrategy.class, new AddToEndStrategy());
    }

    public static Object getViewState(Class<?> presenterClass)
    {
        ViewStateProvider viewStateProvider = (ViewStateProvider) sViewStateProviders.get(presenterClass);
        // An unregistered presenter class finds no provider, and the caller gets null instead of a
        // view state.
        if (viewStateProvider == null)
        {
            return null;
        }
        return viewStateProvider.getViewState();
    }

    public static List<Object> getPresenterBinders(Class<?> delegated)
    {
        return sPresenterBinders.get(delegated);
    }

    public static Object getStrategy(Class<?> strategyClass)
    {
        return sStrategies.get(strategyClass);
    }
}
