/*
 * Starts and stops offline downloads of content items through an ITasksManager and reports the
 * outcome to enable and disable listeners. Cancelling a running download is asynchronous. The item
 * id stays in m_cancellingTasks from the cancel request until the cancel callback has reset the
 * state and deleted the temp files. During that window, enable requests are refused and disable
 * requests are ignored. init must run before any other call.
 */
package ispring.playerapp.content;

import ispring.playerapp.data.ContentItem;
import ispring.playerapp.data.ContentItemDao;
import ispring.playerapp.data.DatabaseHelper;
import ispring.playerapp.events.OnDownloadResume;
import ispring.playerapp.tasks.DownloadContentItemTask;
import ispring.playerapp.tasks.ITasksManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import utils.ContentItemUtils;

public class ContentDownloadManager implements IContentDownloadManager {

	private ContentItemDao m_contentItemDao;
	private ITasksManager m_tasksManager;
	private IContentManager m_contentManager;
	/**
	 * A synchronized set, because it is read and changed by the enable and disable paths and by
	 * the cancel callback.
	 */
	private final Set<Integer> m_cancellingTasks = Collections.synchronizedSet(new HashSet<Integer>());
	
	public void init(DatabaseHelper databaseHelper, ITasksManager tasksManager, IContentManager contentManager) {
		m_contentItemDao = databaseHelper.getContentItemDaoQuietly();
		m_tasksManager = tasksManager;
		m_contentManager = contentManager;
	}

	@Override
	public boolean enableContentItemOfflineMode(ContentItem contentItem, IEnableOfflineModeListener listener) {
		int contentItemId = contentItem.getId();
		if (m_cancellingTasks.contains(contentItemId)) {
			return false;
		}
		
		boolean downloading = contentItem.isDownloadingFiles();
		// An item that is already downloading is not restarted. With a listener, the listener is
		// attached to the running task and OnDownloadResume is posted; without one, nothing
		// happens, but true is still returned.
		if (downloading) {
			if (listener != null) {
				m_tasksManager.attachListenerToDownloadContentItemTask(contentItem, new DownloadTaskListener(listener));
				EventBus.getDefault().post(new OnDownloadResume());
			}
		} else {
			startContentItemDownloading(contentItem, listener);
		}
		return true;
	}

	protected void startContentItemDownloading(ContentItem contentItem, IEnableOfflineModeListener listener) {
		// Updates the item's stored state before the task is started.
		ContentItemUtils.updateState(contentItem, true, false);
		startContentItemDownloadTask(contentItem, listener);
	}

	protected void startContentItemDownloadTask(ContentItem contentItem, IEnableOfflineModeListener listener) {
		// A null listener is passed on as a null task listener rather than being wrapped.
		DownloadTaskListener taskListener = listener == null ? null : new DownloadTaskListener(listener);
		m_tasksManager.startDownloadContentItemTask(contentItem, taskListener);
	}

	@Override
	public boolean disableContentItemOfflineMode(ContentItem contentItem, IDisableOfflineModeListener listener) {
		// There is nothing to undo, so the listener is called at once.
		if (!contentItem.isOffline() && !contentItem.isDownloadingFiles()) {
			if (listener != null) {
				listener.onOfflineDisabled();
			}
			return true;
		}
		int contentItemId = contentItem.getId();
		// A cancel already in progress will finish the work, so this request returns without ever
		// calling its own listener.
		if (m_cancellingTasks.contains(contentItemId)) {
			return true;
		}
		stopContentItemDownloading(contentItem, listener);
		return true;
	}

	protected void stopContentItemDownloading(ContentItem contentItem, IDisableOfflineModeListener listener) {
		int contentItemId = contentItem.getId();
		if (contentItem.isDownloadingFiles()) {
			// Adding the id before requesting the cancel makes enableContentItemOfflineMode refuse
			// the item until onCancel removes it.
			m_cancellingTasks.add(contentItemId);
			m_tasksManager.cancelContentItemTask(contentItem, DownloadContentItemTask.class, new ITasksManager.ICancelTasksListener() {

				@Override
				public void onCancel() {
					ContentItemUtils.updateState(contentItem, false, false);
					// The temp files are deleted before the id is released, so re-enabling cannot
					// overlap the deletion.
					deleteDownloadedFiles(contentItem, true);
					m_cancellingTasks.remove(contentItemId);
					if (listener != null) {
						listener.onOfflineDisabled();
					}
				}
			});
			
		} else {
			// A finished download clears and saves the offline flag and deletes its files (false).
			contentItem.setOffline(false);
			ContentItemUtils.updateContentItemDao(contentItem, null);
			deleteDownloadedFiles(contentItem, false);
			if (listener != null) {
				listener.onOfflineDisabled();
			}
		}
	}
	
	private void deleteDownloadedFiles(final ContentItem contentItem, boolean tempFiles) {
		m_contentManager.deleteContentItemDownloadedFiles(contentItem, tempFiles);
	}
}
