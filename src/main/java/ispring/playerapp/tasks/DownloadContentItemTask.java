/*
 * Downloads a content item for offline use as a background task. It fetches the item's metadata
 * and checks that offline use is allowed and that storage has room. It then either downloads each
 * listed file into a temp dir and moves them into the item dir, or downloads one zip archive and
 * extracts it there. One DownloadHandler turns all byte counts into a single percent and throws
 * CanceledDownloadException when the task is quitting, which becomes a cancelled result. On
 * success the item is saved and a ContentItemChanged event is posted.
 */
package ispring.playerapp.tasks;

import android.content.Context;
import android.os.PowerManager;

import com.telly.groundy.TaskResult;

import ispring.playerapp.PlayerApp;
import ispring.playerapp.content.ContentItemMeta;
import ispring.playerapp.content.IContentManager;
import ispring.playerapp.data.ContentItem;
import ispring.playerapp.events.ContentItemChanged;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.progress.ProgressMonitor;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ContentItemUtils;
import utils.MathUtils;
import utils.NetUtils;

public class DownloadContentItemTask extends BaseContentItemTask
{
	@Override
	protected TaskResult doInBackground()
	{
		PowerManager pm = (PowerManager) getContextEx().getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "downloadContentItem");

		// The wake lock keeps the device from sleeping during the download; the finally block
		// releases it on every return or exception.
		wl.acquire();

		try
		{
			return downloadContentItem();
		}
		finally
		{
			wl.release();
		}
	}

	private boolean isEnoughFreeSpace(ContentItemMeta meta) throws IOException, JSONException
	{
		long freeSpace = PlayerApp.getAppContext().getFileManager().getExternalStorageFreeSpace();
		// A static item is downloaded to a temp dir and then copied, so both copies need room: a
		// 100 MB item needs 200 MB free.
		long requiredSize = 2 * meta.getTotalSize();

		if (meta.isDynamic())
		{
			// A dynamic item needs room for its archive plus the extracted content, e.g. a 40 MB
			// archive and 100 MB of content need 140 MB.
			requiredSize = meta.getTotalSize() + NetUtils.getSize(getDownloadUrl(meta.getDownloadUrlProvider()));
		}

		return freeSpace >= requiredSize;
	}

	private TaskResult downloadContentItem()
	{
		ContentItem contentItem = getContentItem();
		String id = contentItem.getBaseUrl();
		IContentManager contentManager = PlayerApp.getAppContext().getContentManager();
		ContentItemMeta meta = contentManager.downloadContentItemMeta(id);

		// A quit request made while the metadata was loading ends the task before any state is
		// written.
		if (isQuitting())
		{
			return cancelled();
		}

		if (null == meta)
		{
			// Every failure path updates the state with both flags false before returning; success
			// passes the second flag as true.
			ContentItemUtils.updateState(contentItem, false, false);

			return failed();
		}

		try
		{
			if (!meta.isOfflineEnabled())
			{
				ContentItemUtils.updateState(contentItem, false, false);

				// The extra key lets whoever receives the result tell this cause apart from other
				// failures.
				return failed().add("unavailable_offline", true);
			}

			if (!isEnoughFreeSpace(meta))
			{
				ContentItemUtils.updateState(contentItem, false, false);

				return failed().add("not_enough_free_space", true);
			}

			callback("startDownloading");

			if (contentItem.isDynamic())
			{
				downloadAndExtractFromArchive(contentItem, meta, contentManager);
			}
			else
			{
				downloadDirect(contentItem, meta, contentManager);
				moveContentItemToDownloadDir(contentItem);
			}

			contentItem.setBlur(false);
			ContentItemUtils.updateContentItemDao(contentItem, null);
		}
		catch (IOException | JSONException | IllegalArgumentException | ZipException e)
		{
			e.printStackTrace();
			PlayerApp.getAppContext().getAnalyticsLogger().log(e);
			ContentItemUtils.updateState(contentItem, false, false);

			return failed();
		}
		catch (CanceledDownloadException e)
		{
			// A cancel leaves the item state unchanged and reports cancelled rather than failed.
			e.printStackTrace();
			PlayerApp.getAppContext().getAnalyticsLogger().log(e);

			return cancelled();
		}

		// A quit that came after the last progress callback still makes the task cancelled, even
		// though the files are in place.
		if (isQuitting())
		{
			return cancelled();
		}

		ContentItemUtils.updateState(contentItem, false, true);
		EventBus.getDefault().post(new ContentItemChanged(contentItem, false));

		return succeeded();
	}

	private void moveContentItemToDownloadDir(ContentItem contentItem) throws IOException
	{
		IContentManager contentManager = PlayerApp.getAppContext().getContentManager();

		File contentItemDir = contentManager.getContentItemExternalDir(contentItem);
		File tempDir = contentManager.getContentItemExternalTempDir(contentItem);

		// Order: drop the current item dir, copy the temp dir into its parent, then remove the
		// temp dir's parent. An IOException here fails the task.
		FileUtils.deleteDirectory(contentItemDir);
		FileUtils.copyDirectoryToDirectory(tempDir, contentItemDir.getParentFile());
		FileUtils.deleteDirectory(tempDir.getParentFile());
	}

	private void downloadDirect(ContentItem contentItem, ContentItemMeta meta, IContentManager contentManager) throws IOException
	{
		DownloadHandler handler = new DownloadHandler(meta.getTotalSize());
		File tempDir = contentManager.getContentItemExternalTempDir(contentItem);

		for (int i = 0, filesCount = meta.getFilesCount(); i < filesCount; i++)
		{
			String src = meta.getFileSrc(i);
			// toASCIIString percent-encodes characters outside ASCII; a malformed src makes
			// URI.create throw IllegalArgumentException, which fails the task.
			String fileUrl = contentItem.getBaseUrl() + URI.create(src).toASCIIString();
			File destFile = contentManager.getContentItemExternalTempFile(contentItem, src);

			// Rejects a src such as ../x whose resolved path leaves the temp dir.
			if (!isInsideDir(tempDir, destFile))
			{
				throw new IOException("Invalid file path: " + src);
			}

			destFile.getParentFile().mkdirs();
			handler.startNewDownload();
			// checkExisted is true, so a file left complete by an earlier run is counted and
			// skipped.
			downloadFile(fileUrl, destFile, handler, true);
		}
	}

	private void downloadAndExtractFromArchive(ContentItem contentItem, ContentItemMeta meta, IContentManager contentManager) throws IOException, JSONException, ZipException
	{
		// The title becomes one file name in the temp dir, so a separator in it is replaced.
		String archiveName = meta.getTitle().replace(File.separatorChar, '_') + ".zip";
		String downloadUrl = getDownloadUrl(contentItem.getDownloadUrlProvider());
		// Download and extraction share one progress bar: with a 40 MB archive and 100 MB of
		// content, a finished download shows 40 * 100 / 140 = 28 percent.
		DownloadHandler handler = new DownloadHandler(NetUtils.getSize(downloadUrl) + meta.getTotalSize());
		File archiveFile = contentManager.getContentItemExternalTempFile(contentItem, archiveName);
		File contentItemDir = contentManager.getContentItemExternalDir(contentItem);

		archiveFile.getParentFile().mkdirs();
		FileUtils.deleteDirectory(contentItemDir);
		handler.startNewDownload();
		downloadFile(downloadUrl, archiveFile, handler, false);
		// The second startNewDownload adds the archive bytes to the running total and checks for a
		// cancel before extraction starts.
		handler.startNewDownload();
		FileUtils.deleteDirectory(contentItemDir);
		extractAll(archiveFile, contentItemDir.getPath(), handler);
		FileUtils.deleteDirectory(archiveFile.getParentFile().getParentFile());
	}

	private void downloadFile(String fileUrl, File destFile, NetUtils.IDownloadProgressListener listener, boolean checkExisted) throws IOException, CanceledDownloadException
	{
		// With checkExisted, an existing file counts as fully downloaded: its length is reported
		// as progress and no request is made.
		if (destFile.exists() && checkExisted)
		{
			listener.onProgress(destFile.length());

			return;
		}

		try
		{
			NetUtils.download(fileUrl, destFile, listener);
		}
		catch (IOException | CanceledDownloadException e)
		{
			// Deleting the partial file keeps a later run with checkExisted from taking it as
			// complete; the exception is rethrown unchanged.
			destFile.delete();
			throw e;
		}
	}

	private void extractAll(File archiveFile, String destDir, final NetUtils.IDownloadProgressListener listener) throws ZipException
	{
		ZipFile zipFile = new ZipFile(archiveFile);
		File dir = new File(destDir);
		List<?> headers = zipFile.getFileHeaders();

		// Every entry name is checked before anything is written, so one entry that resolves
		// outside destDir stops the whole extraction.
		if (headers != null)
		{
			try
			{
				for (Object header : headers)
				{
					String name = ((FileHeader) header).getFileName();

					if (!isInsideDir(dir, new File(dir, name)))
					{
						throw new ZipException("Invalid entry: " + name);
					}
				}
			}
			catch (IOException e)
			{
				throw new ZipException(e);
			}
		}

		// With runInThread, extractAll returns at once; the loop below polls the monitor and
		// reports workCompleted until it is no longer busy and the thread has set its result.
		zipFile.setRunInThread(true);
		ProgressMonitor progressMonitor = zipFile.getProgressMonitor();
		// Presetting RESULT_WORKING keeps the loop below from ending before the extraction thread
		// marks itself busy.
		progressMonitor.setResult(ProgressMonitor.RESULT_WORKING);
		zipFile.extractAll(destDir);

		while (ProgressMonitor.STATE_BUSY == progressMonitor.getState() || ProgressMonitor.RESULT_WORKING == progressMonitor.getResult())
		{
			// DownloadHandler acts only when workCompleted changes, and it throws to cancel.
			listener.onProgress(progressMonitor.getWorkCompleted());
		}

		// A failed extraction (a corrupt archive, a full disk) fails the task.
		if (ProgressMonitor.RESULT_ERROR == progressMonitor.getResult())
		{
			throw new ZipException(progressMonitor.getException());
		}
	}

	private static boolean isInsideDir(File dir, File file) throws IOException
	{
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();

		// Canonical paths resolve .. parts first; the trailing separator stops /data/item2 from
		// passing as inside /data/item.
		return filePath.equals(dirPath) || filePath.startsWith(dirPath + File.separator);
	}

	private String getDownloadUrl(String downloadUrlProvider) throws JSONException, IOException
	{
		// The provider URL returns JSON whose downloadUrl field is the archive address; a missing
		// field throws JSONException, which fails the task.
		String json = NetUtils.get(downloadUrlProvider);
		JSONObject downloadObject = new JSONObject(json);

		return (String) downloadObject.get("downloadUrl");
	}

	/**
	 * Unchecked, so it can be thrown from progress callbacks made inside NetUtils and reach
	 * downloadContentItem, which turns it into a cancelled result.
	 */
	private static class CanceledDownloadException extends RuntimeException
	{
	}

	/**
	 * Turns byte counts from successive downloads and from extraction into one percent for
	 * updateProgress; startNewDownload must run before each of them so that earlier bytes are
	 * carried into the total.
	 */
	private class DownloadHandler implements NetUtils.IDownloadProgressListener
	{
		private long m_totalDownloadedSize = 0;
		private long m_currentDownloadedSize = 0;
		private final long m_totalSize;
		private int m_currentProgress = 0;

		public DownloadHandler(long totalSize)
		{
			m_totalSize = totalSize;
		}

		public void startNewDownload()
		{
			if (isQuitting())
			{
				throw new CanceledDownloadException();
			}

			m_totalDownloadedSize += m_currentDownloadedSize;
			m_currentDownloadedSize = 0;
		}

		@Override
		public void onProgress(long downloadedSize)
		{
			if (isQuitting())
			{
				throw new CanceledDownloadException();
			}

			if (m_currentDownloadedSize != downloadedSize)
			{
				m_currentDownloadedSize = downloadedSize;
				invalidateProgress();
			}
		}

		private void invalidateProgress()
		{
			// A non-positive total would divide by zero, so no progress is reported.
			if (m_totalSize <= 0)
			{
				return;
			}

			// E.g. 50 bytes finished and 30 current out of 200 give 80 * 100 / 200 = 40; the clamp
			// caps counts that exceed the total at 100.
			int progress = (int) MathUtils.clamp((m_totalDownloadedSize + m_currentDownloadedSize) * 100 / m_totalSize, 0L, 100L);

			// updateProgress runs only when the integer percent changes.
			if (m_currentProgress != progress)
			{
				m_currentProgress = progress;
				updateProgress(progress);
			}
		}
	}
}
