/*
 * Downloads a content item's thumbnail into its thumbnail file and shrinks it to fit 200 by 150
 * dp. Unless the task quits first, it then clears the item's downloading flag and saves the item.
 * The result is success only if the download raised no IOException.
 */
package ispring.playerapp.tasks;

import com.telly.groundy.TaskResult;

import ispring.playerapp.PlayerApp;
import ispring.playerapp.data.ContentItem;

import java.io.File;
import java.io.IOException;

import utils.BitmapUtils;
import utils.ContentItemUtils;
import utils.DimensionUtils;
import utils.NetUtils;

public class DownloadThumbnailTask extends BaseContentItemTask
{
	private static final int MAX_THUMBNAIL_WIDTH = 200;
	private static final int MAX_THUMBNAIL_HEIGHT = 150;

	@Override
	protected TaskResult doInBackground()
	{
		ContentItem contentItem = getContentItem();
		File file = PlayerApp.getAppContext().getContentManager().getContentItemThumbnailFile(contentItem);

		file.getParentFile().mkdirs();

		String url = contentItem.getAbsoluteThumbnailUrl();
		boolean success = true;

		try
		{
			NetUtils.download(url, file);
		}
		catch (IOException e)
		{
			success = false;
		}

		// A quit returns cancelled before the resize and before the downloading flag is cleared.
		if (isQuitting())
		{
			return cancelled();
		}

		if (success)
		{
			resizeThumbnail(file);
		}

		// The flag is cleared and saved whether or not the download succeeded.
		updateThumbnailDownloadingFlag(contentItem);

		return boolToResult(success);
	}

	private void updateThumbnailDownloadingFlag(ContentItem contentItem)
	{
		contentItem.setDownloadingThumbnail(false);
		ContentItemUtils.updateContentItemDao(contentItem, null);
	}

	private void resizeThumbnail(File file)
	{
		// The dp limits become pixels for this device's density before the file is resized in
		// place.
		int max_width = DimensionUtils.dpToPx(getContextEx(), MAX_THUMBNAIL_WIDTH);
		int max_height = DimensionUtils.dpToPx(getContextEx(), MAX_THUMBNAIL_HEIGHT);

		String path = file.getAbsolutePath();

		BitmapUtils.resizeImage(path, path, max_width, max_height);
	}
}
