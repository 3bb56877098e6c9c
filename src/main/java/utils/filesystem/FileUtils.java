/*
 * Static helpers that turn content URLs and sources into file names and local File paths.
 * getLocalFile decides between an absolute file URL and a path under the item's external
 * directory. If that file is absent, it falls back to a path in the public Downloads folder built
 * by getDownloadFilePathForUrl, which in turn uses getFilenameExtension and getLastEntityFromUrl
 * when a name cannot be decoded.
 */
package utils.filesystem;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import ispring.playerapp.PlayerApp;
import ispring.playerapp.content.IContentManager;
import ispring.playerapp.data.ContentItem;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import utils.MathUtils;
import utils.NetUtils;

public class FileUtils
{
    public static String getFilenameExtension(String inputURL)
    {
        // assume the last dot starts the extension
        String shortURL = inputURL.replace("#", "");
        // The last dot anywhere in the string is used, so "a/b.mp4?x=1" gives ".mp4?x=1" here and
        // ".mp4" after the query is cut.
        int fileExtInd = shortURL.lastIndexOf(".");
        if (fileExtInd < 0)
        {
            return "";
        }
        shortURL = shortURL.substring(fileExtInd);
        // delete query string
        int queryStringInd = shortURL.indexOf("?");
        if (queryStringInd > 0)
        {
            shortURL = shortURL.substring(0, queryStringInd);
        }
        return shortURL;
    }

    public static String getLastEntityFromUrl(String url)
    {
        return url.replaceFirst(".*/([^/?]+).*", "$1");
    }

    public static File prepareFilePlace(String filePath)
    {
        // clean place
        File localFile = new File(filePath);
        // mkdirs creates the parents and also the last name as a directory. The delete then
        // removes that last entry, or an existing file there, so only the parents remain.
        localFile.mkdirs();
        localFile.delete();
        return localFile;
    }

    public static String getDownloadFilePathForUrl(String baseUrl, Context context)
    {
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        String downloadPath = downloadDir.getPath() + "/";
        String downloadFileName = Uri.parse(baseUrl).getLastPathSegment();
        try
        {
            // URLDecoder turns %xx escapes and '+' into characters, and it throws
            // IllegalArgumentException on a malformed escape such as a lone '%'.
            downloadFileName = URLDecoder.decode(downloadFileName, "UTF-8");
        }
        catch (IllegalArgumentException | UnsupportedEncodingException e1)
        {
            // undecodable name: use a short hash of it, keeping its extension
            String hashedName = MathUtils.md5(getLastEntityFromUrl(downloadFileName)).substring(0, 5);
            downloadFileName = hashedName + getFilenameExtension(NetUtils.cleanUrl(downloadFileName));
        }
        return downloadPath + downloadFileName;
    }

    public static File getLocalFile(Context context, ContentItem item, String src)
    {
        File file;
        IContentManager contentManager = PlayerApp.getAppContext().getContentManager();
        if (src.startsWith("file:///"))
        {
            file = new File(src.replaceFirst("file://", ""));
        }
        else
        {
            file = new File(contentManager.getContentItemExternalDir(item), src);
        }
        // drop error I/O
        if (file.getPath().indexOf(":/") != -1) return null;
        if (file.exists()) return file;
        // External link
        String filePath = getDownloadFilePathForUrl(item.getBaseUrl() + src, context);
        return new File(filePath);
    }
}
