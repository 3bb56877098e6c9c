/*
 * Starts, observes and cancels the background tasks for a content item: thumbnail download,
 * content download and content update, each reporting through its own listener interface. A cancel
 * can target one task class for an item or all of its tasks, and it reports through
 * ICancelTasksListener.
 */
package ispring.playerapp.tasks;

import ispring.playerapp.data.ContentItem;

public interface ITasksManager
{
	void startDownloadThumbnailTask(ContentItem contentItem, IThumbnailTaskListener listener);

	void startDownloadContentItemTask(ContentItem contentItem, IDownloadTaskListener listener);

	void startUpdateContentItemTask(ContentItem contentItem, IUpdateContentItemListener listener);

	void attachListenerToDownloadContentItemTask(ContentItem contentItem, IDownloadTaskListener listener);

	void cancelContentItemTask(ContentItem contentItem, Class<? extends BaseContentItemTask> taskClass, ICancelTasksListener listener);

	void cancelContentItemTasks(ContentItem contentItem, ICancelTasksListener listener);

	interface ICancelTasksListener
	{
		void onCancel();
	}

	interface IThumbnailTaskListener
	{
		void onComplete(boolean success);
	}

	interface IDownloadTaskListener
	{
		void onStartDownloading();

		void onProgress(int progress);

		void onComplete(boolean success);

		void onError(int errorResId);
	}

	interface IUpdateContentItemListener
	{
		void onComplete(boolean success);
	}
}
