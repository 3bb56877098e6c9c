/*
 * Turns metainfo XML text into a ContentItemMeta, or null when anything is unusable. Whether a
 * /presentation/content element exists picks the layout. The dynamic branch takes URLs and the
 * private flag from that element's attributes and keeps only the index file's src. The static
 * branch records every listed file with index and thumbnail flags. Both start from parseBaseParams
 * and read totalSize from /presentation/files, and every failure goes to the app's analytics
 * logger instead of being thrown.
 */
package ispring.playerapp.content;

import ispring.playerapp.PlayerApp;
import ispring.playerapp.analytics.AnalyticsEvent;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import utils.SimpleXmlParser;

public class ContentItemMetaParser {

   public static ContentItemMeta parse(String xml) {
      ContentItemMeta meta;
      try {
         SimpleXmlParser parser = SimpleXmlParser.create(xml);
         Node contentNode = parser.xpathGetNode("/presentation/content");
         boolean isDumbArchive = contentNode != null;
         meta = isDumbArchive ? parseDynamicContent(parser) : parseStaticContent(parser);
      } catch (Exception e) {
         log(e);
         meta = null;
      }
      return meta;
   }

   /**
    * A missing content element or attribute makes the chained calls throw, and parseDynamicContent
    * turns that into null.
    */
   private static String getContentAttribute(SimpleXmlParser parser, String attributeName) throws XPathExpressionException {
      return parser.xpathGetNode("/presentation/content").getAttributes().
         getNamedItem(attributeName).getTextContent();
   }

   private static ContentItemMeta parseBaseParams(SimpleXmlParser parser) throws XPathExpressionException {
      Element root = parser.getRootElement();
      String guid = root.getAttribute("guid");
      String version = root.getAttribute("version");
      String title = parser.xpathGetString("/presentation/info/title/text()");
      String description = parser.xpathGetString("/presentation/info/description/text()");
      // DOM getAttribute gives an empty string for a missing attribute, so only an explicit "1"
      // enables offline use.
      String availableOfflineStr = root.getAttribute("availableOffline");
      boolean availableOffline = availableOfflineStr.equals("1");

      ContentItemMeta meta = new ContentItemMeta(guid, version, title);
      meta.setDescription(description);
      meta.setOfflineEnabled(availableOffline);

      return meta;
   }

   private static void setIndexSrc(SimpleXmlParser parser, ContentItemMeta meta, Element files) throws XPathExpressionException {
      // The first file element whose id equals the files element's index attribute supplies the
      // src. With index="2" and ids 1, 2, 3, the second file's text is used.
      String indexId = files.getAttribute("index");
      NodeList fileNodes = parser.xpathGetNodes("/presentation/files/file");
      boolean indexFound = false;
      for (int i = 0; i < fileNodes.getLength(); i++) {
         Element fileNode = (Element) fileNodes.item(i);
         String id = fileNode.getAttribute("id");
         String src = fileNode.getTextContent();
         if (id.equals(indexId)) {
            meta.setIndexSrc(src);
            indexFound = true;
            break;
         }
      }

      // The thrown exception reaches parseDynamicContent, which drops the partly filled meta and
      // returns null.
      if (!indexFound) {
         log("isp_dynamic_index_file_not_found");
         throw new IllegalArgumentException("can't find index file src");
      }
   }

   private static ContentItemMeta parseDynamicContent(SimpleXmlParser parser) {
      ContentItemMeta meta;
      try {
         // Every attribute is read before the meta is built. A missing totalSize arrives as an
         // empty string and fails Long.parseLong, which gives null.
         Element files = (Element)parser.xpathGetNode("/presentation/files");
         String viewUrl = getContentAttribute(parser, "viewUrl");
         String downloadUrlProvider = getContentAttribute(parser, "downloadUrlProvider");
         String thumbnailUrl = getContentAttribute(parser, "thumbnailUrl");
         boolean isPrivate = getContentAttribute(parser, "viewingIsForbidden").equals("1");
         long totalSize = Long.parseLong(files.getAttribute("totalSize"));
         
         meta = parseBaseParams(parser);
         meta.setDownloadUrlProvider(downloadUrlProvider);
         meta.setViewUrl(viewUrl);
         meta.setThumbnailUrl(thumbnailUrl);
         meta.setPrivate(isPrivate);
         meta.setTotalSize(totalSize);

         setIndexSrc(parser, meta, files);

      } catch (Exception e) {
         meta = null;
         log(e);
      }
      return meta;
   }

   private static ContentItemMeta parseStaticContent(SimpleXmlParser parser) {
      ContentItemMeta meta;
      try {
         meta = parseBaseParams(parser);
         initContentMetaFiles(meta, parser);
      } catch (Exception e) {
         meta = null;
         log(e);
      }
      return meta;
   }

   private static void initContentMetaFiles(ContentItemMeta meta, SimpleXmlParser parser)
      throws XPathExpressionException {

      Element files = (Element)parser.xpathGetNode("/presentation/files");
      long totalSize = Long.parseLong(files.getAttribute("totalSize"));
      meta.setTotalSize(totalSize);

      String indexId = files.getAttribute("index");
      String thumbnailId = files.getAttribute("thumbnail");
      NodeList fileNodes = parser.xpathGetNodes("/presentation/files/file");
      boolean indexFound = false;
      boolean thumbnailFound = false;
      for (int i = 0; i < fileNodes.getLength(); i++) {
         Element fileNode = (Element)fileNodes.item(i);
         String id = fileNode.getAttribute("id");
         String src = fileNode.getTextContent();

         boolean isIndex = id.equals(indexId);
         boolean isThumbnail = id.equals(thumbnailId);
         // Every file is added, not only the index, and one file may carry both flags.
         meta.addFile(src, isIndex, isThumbnail);

         // The non-short-circuit OR keeps each flag true once set. For index="2" thumbnail="3"
         // with ids 1, 2, 3, addFile gets (false,false), (true,false), (false,true).
         indexFound = indexFound | isIndex;
         thumbnailFound = thumbnailFound | isThumbnail;
      }

      // Index is checked first, so when both are missing only the index event is logged.
      if (!indexFound) {
         log("isp_static_index_file_not_found");
         throw new IllegalArgumentException("can't find index file src");
      }
      if (!thumbnailFound) {
         log("isp_thumbnail_not_found");
         throw new IllegalArgumentException("can't find thumbnail src");
      }
   }

   private static void log(Throwable e) {
      PlayerApp.getAppContext().getAnalyticsLogger().log(e);
   }

   private static void log(String eventType) {
      PlayerApp.getAppContext().getAnalyticsLogger().log(new AnalyticsEvent(eventType, null));
   }
}
