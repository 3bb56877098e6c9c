/*
 * Background task that refreshes a stored content item from metadata downloaded from its base URL.
 * Attributes such as URLs and the private and offline flags are copied on every run, while the
 * descriptive fields are replaced only when the metadata id differs from the stored guid, which
 * also flags the thumbnail for downloading again. The item is saved in both cases, and the task
 * succeeds only when the guid changed.
 */
package ispring.playerapp.tasks;

import com.telly.groundy.TaskResult;

import ispring.playerapp.PlayerApp;
import ispring.playerapp.content.ContentItemMeta;
import ispring.playerapp.data.ContentItem;

import java.util.Date;

import utils.ContentItemUtils;

public class UpdateContentItemTask extends BaseContentItemTask
{
  @Override
  protected TaskResult doInBackground()
  {
    final ContentItem contentItem = getContentItem();

    ContentItemMeta contentItemMeta = PlayerApp.getAppContext()
        .getContentManager()
        .downloadContentItemMeta(contentItem.getBaseUrl());

    updateDynamicAttributes(contentItemMeta, contentItem);
    boolean isUpdated = updateContentItem(contentItemMeta, contentItem);
    // Saved after both update steps so a single write stores dynamic and descriptive changes
    // together.
    ContentItemUtils.updateContentItemDao(contentItem, null);

    return isUpdated ? succeeded() : failed();
  }

  private void updateDynamicAttributes(ContentItemMeta contentItemMeta,
      ContentItem contentItem)
  {
    contentItem.setDownloadUrlProvider(contentItemMeta.getDownloadUrlProvider());
    contentItem.setViewUrl(contentItemMeta.getViewUrl());
    contentItem.setThumbnailUrl(contentItemMeta.getThumbnailUrl());
    contentItem.setPrivate(contentItemMeta.isPrivate());
    contentItem.setOfflineEnabled(contentItemMeta.isOfflineEnabled());
  }

  private boolean updateContentItem(ContentItemMeta contentItemMeta,
      ContentItem contentItem)
  {
    // Example: stored guid equal to the metadata id means only dynamic attributes change, and
    // doInBackground then returns failed().
    boolean isItemModified = !contentItem
        .getGuid().equals(contentItemMeta.getId());

    if (isItemModified)
    {
      contentItem.setGuid(contentItemMeta.getId());
      contentItem.setBaseUrl(contentItem.getBaseUrl());
      contentItem.setParams(contentItem.getParams());
      contentItem.setIndexSrc(contentItemMeta.getIndexSrc());
      contentItem.setThumbnailSrc(contentItemMeta.getThumbnailSrc());
      contentItem.setTitle(contentItemMeta.getTitle());
      contentItem.setDescription(contentItemMeta.getDescription());
      contentItem.setCreationDate(new Date());
      contentItem.setDownloadingThumbnail(true);
    }

    return isItemModified;
  }
}
