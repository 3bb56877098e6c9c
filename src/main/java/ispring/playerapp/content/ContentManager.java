/*
 * Maps content items to folders on disk and removes their data. Each item gets a folder named
 * after its numeric id under three roots: the file manager's internal dir, the external Downloads
 * dir and an external temp dir. File lookups under those folders go through resolveInsideDir,
 * which rejects names that leave the folder. Deleting first asks the tasks manager to cancel the
 * item's tasks, and only from that callback removes the internal folder, the external non-temp
 * folder and the database row, then notifies the listener.
 */
package ispring.playerapp.content;

import android.os.Environment;

import ispring.playerapp.analytics.IAnalyticsLogger;
import ispring.playerapp.data.ContentItem;
import ispring.playerapp.data.ContentItemDao;
import ispring.playerapp.data.DatabaseHelper;
import ispring.playerapp.tasks.ITasksManager;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.FileUtils;

import utils.NetUtils;
import utils.filesystem.IFileManager;

public class ContentManager implements IContentManager {
   
   public static final String TEMP_DIR = "temp";

   private static final String THUMBNAIL_SRC = "thumb.png";

   private final IFileManager m_fileManager;
   private final ContentItemDao m_contentItemDao;
   private final ITasksManager m_tasksManager;
   private final IAnalyticsLogger m_analyticsLogger;

   public ContentManager(IFileManager fileManager, DatabaseHelper dbHelper,
                         ITasksManager tasksManager, IAnalyticsLogger analyticsLogger) {
      m_fileManager = fileManager;
      m_contentItemDao = dbHelper.getContentItemDaoQuietly();
      m_tasksManager = tasksManager;
      m_analyticsLogger = analyticsLogger;
   }

   @Override
   public ContentItemMeta downloadContentItemMeta(String contentItemUrl) {
      ContentItemMeta meta = null;
      try {
         // The name is appended directly, so contentItemUrl must already end with a slash. An
         // IOException is logged and gives null, the same result as an unparsable document.
         String url = contentItemUrl + "metainfo.xml";
         final String xml = NetUtils.get(url);
         meta = ContentItemMetaParser.parse(xml);
      } catch (IOException e) {
         m_analyticsLogger.log(e);
      }
      return meta;
   }

   @Override
   public void deleteContentItem(final ContentItem contentItem,
                                 final IContentDeleteListener listener) {
      // An id of 0 skips task cancellation and all deletion, and the listener is called at once on
      // the caller's thread.
      if (contentItem.getId() == 0) {
         if (listener != null) {
            listener.onContentDeleted();
         }
         return;
      }

      m_tasksManager.cancelContentItemTasks(contentItem, new ITasksManager.ICancelTasksListener() {

         @Override
         public void onCancel() {
            // Runs only after cancellation has finished, so folders and the row are removed once
            // the item's tasks are stopped.
            File internalDir = getContentItemInternalDir(contentItem);
            deleteDir(internalDir);

            deleteContentItemDownloadedFiles(contentItem, false);

            try {
               // A failed database delete is ignored, and the listener is still notified.
               m_contentItemDao.delete(contentItem);
            } catch (SQLException e) {}

            if (listener != null) {
               listener.onContentDeleted();
            }
         }
      });
   }

   @Override
   public void deleteContentItems(final Collection<ContentItem> contentItems, final IContentDeleteListener listener) {
      final int itemCount = contentItems.size();
      if (itemCount == 0) {
         if (listener != null) {
            listener.onContentDeleted();
         }
         return;
      }

      // Wraps the caller's listener so that it fires once, after every item has reported. The
      // AtomicInteger keeps the count correct when callbacks come from several threads: with three
      // items, the third onContentDeleted reaches 3 and forwards.
      IContentDeleteListener innerListener = null;
      // With a null listener, null is passed for each item and nothing is counted.
      if (listener != null) {
         innerListener = new IContentDeleteListener() {

            private AtomicInteger m_deletedItemCount = new AtomicInteger();

            @Override
            public void onContentDeleted() {
               if (m_deletedItemCount.incrementAndGet() == itemCount) {
                  listener.onContentDeleted();
               }
            }
         };
      }
      for (ContentItem contentItem : contentItems) {
         deleteContentItem(contentItem, innerListener);
      }
   }

   @Override
   public void deleteContentItemDownloadedFiles(ContentItem contentItem, boolean tempFiles) {
      // When external storage is not writable, nothing is deleted and nothing is reported.
      if (m_fileManager.isExternalDirWritable()) {
         File externalDir = tempFiles
            ? getContentItemExternalTempDir(contentItem)
            : getContentItemExternalDir(contentItem);
         deleteDir(externalDir);
      }
   }

   private void deleteDir(File dir) {
      try {
         // IOExceptions are swallowed so the caller's remaining deletion steps still run.
         FileUtils.deleteDirectory(dir);
      } catch (IOException e) {}
   }

   @Override
   public File getContentItemInternalDir(ContentItem contentItem) {
      File filesDir = m_fileManager.getInternalDir();
      return new File(filesDir, Integer.toString(contentItem.getId()));
   }

   @Override
   public File getContentItemInternalFile(ContentItem contentItem, String src) {
      File internalDir = getContentItemInternalDir(contentItem);
      return resolveInsideDir(internalDir, src);
   }

   /**
    * Canonical paths resolve ".." segments and symlinks, and the file must then equal the folder
    * or lie under it. With dir /files/5, the name "../6/a" resolves to /files/6/a and is rejected.
    * The trailing separator in the prefix also keeps /files/55 from passing as inside /files/5.
    * The File returned is the unresolved dir-plus-name form.
    */
   private static File resolveInsideDir(File dir, String name) {
      File file = new File(dir, name);
      try {
         String dirPath = dir.getCanonicalPath();
         String filePath = file.getCanonicalPath();
         String dirPrefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
         if (!filePath.equals(dirPath) && !filePath.startsWith(dirPrefix)) {
            throw new IllegalArgumentException("file path is outside of content directory: " + name);
         }
      } catch (IOException e) {
         throw new IllegalArgumentException("can't resolve file path: " + name, e);
      }
      return file;
   }

   @Override
   public File getContentItemThumbnailFile(ContentItem contentItem) {
      // The thumbnail sits in the internal folder under the fixed name thumb.png.
      return getContentItemInternalFile(contentItem, THUMBNAIL_SRC);
   }

   @Override
   public String getContentItemThumbnailPath(ContentItem contentItem) {
      return getContentItemThumbnailFile(contentItem).getAbsolutePath();
   }

   @Override
   public File getContentItemExternalTempDir(ContentItem contentItem) {
      return new File(getContentItemsExternalTempDir(), String.valueOf(contentItem.getId()));
   }

   @Override
   public File getContentItemExternalTempFile(ContentItem contentItem, String src) {
      File dir = getContentItemExternalTempDir(contentItem);
      return resolveInsideDir(dir, src);
   }


   private File getContentItemsExternalDir() {
      return m_fileManager.getExternalDir(Environment.DIRECTORY_DOWNLOADS);
   }

   private File getContentItemsExternalTempDir() {
      return m_fileManager.getExternalDir(TEMP_DIR);
   }

   @Override
   public File getContentItemExternalDir(ContentItem contentItem) {
      return new File(getContentItemsExternalDir(), Integer.toString(contentItem.getId()));
   }

   @Override
   public File getContentItemExternalFile(ContentItem contentItem, String fileName) {
      return resolveInsideDir(getContentItemExternalDir(contentItem), fileName);
   }

   @Override
   public String getContentItemExternalFilePath(ContentItem contentItem, String fileName, boolean tempFolder) {
      // tempFolder selects the temp root, and both branches pass through resolveInsideDir, so a
      // name that leaves the folder throws here too.
      return (tempFolder ? getContentItemExternalTempFile(contentItem, fileName)
            : getContentItemExternalFile(contentItem, fileName)).getAbsolutePath();
   }
}
