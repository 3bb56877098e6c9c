/*
 * Builds the review-app object graph as process-wide lazy singletons. init must run before any
 * public property is first read, because building the controller, the use case or the store calls
 * the lateinit providers, and reading one unset throws UninitializedPropertyAccessException. The
 * controller, its dialog holder and the negative-review view model share one MVIKotlin store,
 * while the preference handler and the can-show use case share one preference store over a single
 * DataStore file.
 */
package review.app.impl.di

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.Preferences

import com.arkivanov.mvikotlin.core.store.Store
import com.arkivanov.mvikotlin.core.store.StoreFactory
import com.arkivanov.mvikotlin.main.store.DefaultStoreFactory

import review.app.api.analytics.IReviewAppAnalyticsLogger
import review.app.impl.ReviewAppController
import review.app.impl.domain.CanShowDialogUseCase
import review.app.impl.domain.OpenPlayMarketUseCase
import review.app.impl.domain.preferences.LegacyPreferencesStore
import review.app.impl.domain.preferences.PreferenceHandler
import review.app.impl.infrastructure.ReviewAppPreferenceStore
import review.app.impl.presentation.IReviewAppStore
import review.app.impl.presentation.ReviewAppExecutor
import review.app.impl.presentation.ReviewAppIntent
import review.app.impl.presentation.ReviewAppLabel
import review.app.impl.presentation.ReviewAppReducer
import review.app.impl.presentation.ReviewAppState
import review.app.impl.ui.ReviewAppDialogHolder

internal object ReviewAppDiCompanion {
    /**
     * Held as functions, so the logger and context are fetched only when a lazy value first needs
     * them, not inside init.
     */
    private lateinit var mReviewAppLoggerProvider: () -> IReviewAppAnalyticsLogger
    private lateinit var mApplicationContextProvider: () -> Context

    private const val REVIEW_APP_DATA_STORE = "review_app_data_store"
    private const val STORE_NAME = "ReviewAppStore"

    @JvmStatic
    fun init(
        reviewAppLoggerProvider: () -> IReviewAppAnalyticsLogger,
        applicationContextProvider: () -> Context
    ) {
        mReviewAppLoggerProvider = reviewAppLoggerProvider
        mApplicationContextProvider = applicationContextProvider
    }

    /**
     * The dialog holder and the controller get the same store instance, and the legacy preferences
     * call the context provider at this moment.
     */
    val reviewAppController: ReviewAppController by lazy {
        ReviewAppController(
            dialogHolder = ReviewAppDialogHolder(store),
            store = store,
            openPlayMarket = OpenPlayMarketUseCase(),
            preferenceHandler = PreferenceHandler(
                preferenceStore = preferenceStore,
                legacyPreferencesStore = LegacyPreferencesStore(mApplicationContextProvider())
            )
        )
    }

    val canShowDialogUseCase: CanShowDialogUseCase by lazy {
        CanShowDialogUseCase(
            preferenceStore = preferenceStore
        )
    }

    /**
     * The preferencesDataStore delegate keeps one DataStore per file name, so both preference
     * consumers use the same file.
     */
    private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(REVIEW_APP_DATA_STORE)

    private val preferenceStore: ReviewAppPreferenceStore by lazy {
        ReviewAppPreferenceStore(
            dataStore = mApplicationContextProvider().dataStore,
            analyticsLogger = mReviewAppLoggerProvider()
        )
    }

    private val storeFactory: StoreFactory by lazy {
        DefaultStoreFactory()
    }

    val store: IReviewAppStore by lazy {
        // The anonymous object forwards the Store members to the created store just to give it the
        // IReviewAppStore type; with no bootstrapper nothing is dispatched at startup.
        object : IReviewAppStore, Store<ReviewAppIntent, ReviewAppState, ReviewAppLabel> by storeFactory.create(
            name = STORE_NAME,
            initialState = ReviewAppState(),
            bootstrapper = null,
            executorFactory = {
                ReviewAppExecutor(
                    mReviewAppLoggerProvider()
                )
            },
            reducer = ReviewAppReducer()
        ) {}
    }
}
