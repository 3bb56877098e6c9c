/*
 * Builds the app's shared services once, when the process starts, and hands them out through
 * IAppContext getters and a static accessor. onCreate wires them in dependency order: analytics
 * first, then the database helper, file and task managers, the content manager that uses all of
 * these, tincan storage and its sender, and the download manager initialised with the database,
 * tasks and content. The offline tincan auto-sender starts only after the static context is set.
 * Review-app services live in ReviewAppDiCompanion and are looked up on each call rather than held
 * in fields.
 */
package ispring.playerapp;

import androidx.multidex.MultiDexApplication;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import ispring.playerapp.analytics.FirebaseAnalyticsLogger;
import ispring.playerapp.analytics.IAnalyticsLogger;
import ispring.playerapp.analytics.ReviewAppAnalyticsLogger;
import ispring.playerapp.content.ContentDownloadManager;
import ispring.playerapp.content.ContentDownloadManager_;
import ispring.playerapp.content.ContentManager;
import ispring.playerapp.content.IContentDownloadManager;
import ispring.playerapp.content.IContentManager;
import ispring.playerapp.data.DatabaseHelper;
import ispring.playerapp.networkstate.NetworkStateProvider;
import ispring.playerapp.tasks.ITasksManager;
import ispring.playerapp.tasks.TasksManager;
import ispring.playerapp.tincan.ITincanSender;
import ispring.playerapp.tincan.ITincanStorage;
import ispring.playerapp.tincan.OfflineTinkanRequestAutoSender;
import ispring.playerapp.tincan.TincanSender;
import ispring.playerapp.tincan.TincanStorage;

import review.app.api.ICanShowReviewAppDialogUseCase;
import review.app.api.analytics.IReviewAppAnalyticsLogger;
import review.app.impl.ReviewAppController;
import review.app.impl.di.ReviewAppDiCompanion;

import timber.log.Timber;

import utils.filesystem.FileManager;
import utils.filesystem.IFileManager;

public class PlayerApp extends MultiDexApplication implements IAppContext {
    /**
     * Stays null until onCreate has built the services, so getAppContext returns null if called
     * before the Application is created.
     */
    private static IAppContext m_appContext;
    private DatabaseHelper m_dbHelper;
    private IFileManager m_fileManager;
    private ITasksManager m_tasksManager;
    private IContentManager m_contentManager;
    private ContentDownloadManager m_downloadManager;
    private ITincanStorage m_tincanStorage;
    private ITincanSender m_tincanSender;
    private IAnalyticsLogger m_analyticsLogger;

    public static IAppContext getAppContext() {
        return m_appContext;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        m_analyticsLogger = new FirebaseAnalyticsLogger();
        // Passes method references, so the review module builds its logger and reads the context
        // on demand; the logger wraps m_analyticsLogger, which is assigned on the line before.
        ReviewAppDiCompanion.init(this::getReviewAppLogger, this::getApplicationContext);

        // The content manager, tincan storage and download manager all take this one helper, so it
        // must exist before any of them is built.
        m_dbHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        m_fileManager = new FileManager(this);
        m_tasksManager = new TasksManager(this);
        m_contentManager = new ContentManager(m_fileManager, m_dbHelper, m_tasksManager, m_analyticsLogger);

        m_tincanStorage = new TincanStorage(m_dbHelper);
        m_tincanSender = new TincanSender(m_tincanStorage);

        // The download manager is fetched as a shared instance rather than constructed, and init
        // must give it the database helper, task manager and content manager before it is used.
        m_downloadManager = ContentDownloadManager_.getInstance_(getApplicationContext());
        m_downloadManager.init(m_dbHelper, m_tasksManager, m_contentManager);

        // Assigned after every service field is set, so code reading the static context after
        // onCreate sees fully built services.
        m_appContext = this;

        NetworkStateProvider networkStateProvider = new NetworkStateProvider(this);
        // The auto-sender is kept only in a local; it gets the network state provider plus the
        // same sender and storage that the getters return.
        OfflineTinkanRequestAutoSender offlineTinkanRequestAutoSender = new OfflineTinkanRequestAutoSender(
                networkStateProvider,
                m_tincanSender,
                m_tincanStorage
        );
        offlineTinkanRequestAutoSender.start();
        Timber.plant(new Timber.DebugTree());

    }

    /**
     * Each call makes a new wrapper around the shared analytics logger.
     */
    private IReviewAppAnalyticsLogger getReviewAppLogger() {
        return new ReviewAppAnalyticsLogger(m_analyticsLogger);
    }

    public DatabaseHelper getDbHelper() {
        return m_dbHelper;
    }

    public IFileManager getFileManager() {
        return m_fileManager;
    }

    public ITasksManager getTasksManager() {
        return m_tasksManager;
    }

    public IContentManager getContentManager() {
        return m_contentManager;
    }

    public IContentDownloadManager getContentDownloadManager() {
        return m_downloadManager;
    }

    public ITincanStorage getTincanStorage() {
        return m_tincanStorage;
    }

    public ITincanSender getTincanSender() {
        return m_tincanSender;
    }

    public IAnalyticsLogger getAnalyticsLogger() {

        return m_analyticsLogger;
    }

    @Override
    public ReviewAppController getReviewAppController() {

        // Not cached here; each call asks the companion that was set up by init in onCreate.
        return ReviewAppDiCompanion.INSTANCE.getReviewAppController();
    }

    @Override
    public ICanShowReviewAppDialogUseCase getCanShowReviewAppDialogUseCase() {

        return ReviewAppDiCompanion.INSTANCE.getCanShowDialogUseCase();
    }


}
