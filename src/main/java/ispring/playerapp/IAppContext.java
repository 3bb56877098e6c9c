/*
 * Exposes the app-wide services (analytics, content and downloads, the database helper, files,
 * background tasks, tincan storage and sending, and the review-app controller and its dialog
 * check) through one interface, so callers reach shared instances without depending on the class
 * that builds them.
 */
package ispring.playerapp;

import ispring.playerapp.analytics.IAnalyticsLogger;
import ispring.playerapp.content.IContentDownloadManager;
import ispring.playerapp.content.IContentManager;
import ispring.playerapp.data.DatabaseHelper;
import ispring.playerapp.tasks.ITasksManager;
import ispring.playerapp.tincan.ITincanSender;
import ispring.playerapp.tincan.ITincanStorage;

import review.app.api.ICanShowReviewAppDialogUseCase;
import review.app.impl.ReviewAppController;

import utils.filesystem.IFileManager;

/**
 * PlayerApp implements this, and its static getAppContext hands the instance to code that has no
 * Application reference.
 */
public interface IAppContext {
    IAnalyticsLogger getAnalyticsLogger();

    IContentDownloadManager getContentDownloadManager();

    IContentManager getContentManager();

    DatabaseHelper getDbHelper();

    IFileManager getFileManager();

    ITasksManager getTasksManager();

    ITincanStorage getTincanStorage();

    ITincanSender getTincanSender();

    ReviewAppController getReviewAppController();

    ICanShowReviewAppDialogUseCase getCanShowReviewAppDialogUseCase();
}
