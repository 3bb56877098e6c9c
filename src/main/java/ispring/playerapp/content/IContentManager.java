/*
 * Contract for fetching an item's metadata, deleting items with their stored files, and locating
 * each item's internal, external and external temp folders and files.
 */
package ispring.playerapp.content;

import ispring.playerapp.data.ContentItem;

import java.io.File;
import java.util.Collection;

public interface IContentManager {

   ContentItemMeta downloadContentItemMeta(String contentItemUrl);

   interface IContentDeleteListener {
      void onContentDeleted();
   }

   void deleteContentItem(ContentItem contentItem, IContentDeleteListener listener);
   void deleteContentItems(Collection<ContentItem> contentItems, IContentDeleteListener listener);

   /**
    * tempFiles picks the external temp folder instead of the external download folder.
    */
   void deleteContentItemDownloadedFiles(ContentItem contentItem, boolean tempFiles);

   File getContentItemInternalDir(ContentItem contentItem);
   File getContentItemInternalFile(ContentItem contentItem, String src);

   File getContentItemThumbnailFile(ContentItem contentItem);
   String getContentItemThumbnailPath(ContentItem contentItem);

   File getContentItemExternalTempDir(ContentItem contentItem);
   File getContentItemExternalTempFile(ContentItem contentItem, String src);

   File getContentItemExternalDir(ContentItem contentItem);
   File getContentItemExternalFile(ContentItem contentItem, String src);
   /**
    * isTempDir picks the temp root, and the result is an absolute path.
    */
   String getContentItemExternalFilePath(ContentItem contentItem, String fileName, boolean isTempDir);
}
