package ispring.playerapp.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.ispringsolutions.mplayer.R;

import ispring.playerapp.PlayerApp;
import ispring.playerapp.analytics.AnalyticsEvent;
import ispring.playerapp.analytics.IAnalyticsLogger;
import ispring.playerapp.content.ContentItemMeta;
import ispring.playerapp.data.ContentItem;
import ispring.playerapp.data.ContentItemDao;

import java.sql.SQLException;
import java.util.Date;

import utils.ContentItemUtils;
import utils.ToastUtils;

/**
 * This activity is invoked by an ismobile:// uri
 */
public class UriActivity extends Activity{
    /**
     * Compared with startsWith, so the check is case-sensitive and only this exact prefix is
     * accepted.
     */
    public static final String URI_SCHEMA = "ismobile://";
    // cached managers
    protected ContentItemDao m_contentItemDao;
    protected IAnalyticsLogger m_analyticsLogger;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        try {
            // Both managers are looked up before parsing, because the catch block below logs
            // through m_analyticsLogger.
            m_contentItemDao = PlayerApp.getAppContext().getDbHelper().getContentItemDaoQuietly();
            m_analyticsLogger = PlayerApp.getAppContext().getAnalyticsLogger();
            //1.parse data uri
            Uri contentUri = getIntent().getData();
            if(contentUri==null){
                throw new RuntimeException("data uri can't be null");
            }
            String url = contentUri.toString();
            if(!url.startsWith(URI_SCHEMA)){
                throw new RuntimeException("data uri must contain 'ismobile' scheme");
            }

            //2. get params
            url = "http://" + url.substring(URI_SCHEMA.length());
            String pathParams = "";
            if(!url.endsWith("/")){
                int lastIndex = url.lastIndexOf("/") + 1;
                pathParams = url.substring(lastIndex);
                url = url.substring(0, lastIndex);
            }
            loadContentItemMeta(url, pathParams);
        }
        catch (Exception ex) {
            m_analyticsLogger.log(ex);
            throw ex;
        }
    }

    /**
     * Protected so a subclass can run it off the main thread. Only the success path returns early;
     * every other path falls through to onMetaLoadFailed.
     */
    protected void loadContentItemMeta(String baseUrl, String pathParams){
        ContentItemMeta contentItemMeta = PlayerApp.getAppContext().getContentManager().downloadContentItemMeta(baseUrl);
        if(contentItemMeta != null){
            ContentItem contentItem = prepareContentItem(contentItemMeta, baseUrl, pathParams);
            if(contentItem != null){
                onCreateContentItem(contentItem);
                return;
            }
            else {
                m_analyticsLogger.log(new AnalyticsEvent("isp_content_item_is_null", null));
            }
        }
        else {
            m_analyticsLogger.log(new AnalyticsEvent("isp_meta_is_null", null));
        }
        onMetaLoadFailed();
    }

    private ContentItem prepareContentItem(ContentItemMeta contentItemMeta, String baseUrl, String params){
        ContentItem contentItem = findContentItemWithUrl(baseUrl);
        // A stored item is reused only if its GUID matches the metadata id; in that case only its
        // params may change.
        if (contentItem != null && contentItem.getGuid().equals(contentItemMeta.getId())) {
            updateContentItemParams(contentItem, params);
        } else {
            if (contentItem != null) {
                // A stored item at the same URL but with a different GUID is deleted before the
                // replacement is created.
                PlayerApp.getAppContext().getContentManager().deleteContentItem(contentItem, null);
            }

            contentItem = createContentItem(contentItemMeta, baseUrl, params);
            // The thumbnail download starts only after a successful insert; a failed insert makes
            // this return null, which loadContentItemMeta logs as a null content item.
            if(insertContentItemToDb(contentItem)){
                ContentItemUtils.downloadContentItemThumbnail(contentItem, null);
            }
            else {
                contentItem = null;
            }
        }
        return contentItem;
    }

    /**
     * A SQLException is treated as not found, which leads prepareContentItem to create and insert
     * a new item.
     */
    private ContentItem findContentItemWithUrl(String url) {
        ContentItem contentItem = null;
        try {
            contentItem = m_contentItemDao.getContentItemWithUrl(url);
        } catch (SQLException ignored) {
        }
        return contentItem;
    }

    private boolean insertContentItemToDb(ContentItem contentItem) {
        boolean success = false;
        try {
            m_contentItemDao.create(contentItem);
            success = true;
        } catch (SQLException ignored) {
        }
        return success;
    }

    private void updateContentItemParams(ContentItem contentItem, String params) {
        // Writes only when params differ, which avoids a database update when the same URI is
        // opened again.
        if (!params.equals(contentItem.getParams())) {
            contentItem.setParams(params);
            ContentItemUtils.updateContentItemDao(contentItem, null);
        }
    }
    private ContentItem createContentItem(ContentItemMeta contentItemMeta, String url, String params) {
        ContentItem contentItem = new ContentItem();
        contentItem.setGuid(contentItemMeta.getId());
        contentItem.setBaseUrl(url);
        contentItem.setParams(params);

        contentItem.setIndexSrc(contentItemMeta.getIndexSrc());
        contentItem.setThumbnailSrc(contentItemMeta.getThumbnailSrc());
        contentItem.setTitle(contentItemMeta.getTitle());
        contentItem.setDescription(contentItemMeta.getDescription());
        contentItem.setOfflineEnabled(contentItemMeta.isOfflineEnabled());
        contentItem.setCreationDate(new Date());
        // The flag is set up front because a successful insert is followed at once by the
        // thumbnail download.
        contentItem.setDownloadingThumbnail(true);
        contentItem.setPrivate(contentItemMeta.isPrivate());
        contentItem.setDownloadUrlProvider(contentItemMeta.getDownloadUrlProvider());
        contentItem.setViewUrl(contentItemMeta.getViewUrl());
        contentItem.setThumbnailUrl(contentItemMeta.getThumbnailUrl());
        contentItem.setOutdated(contentItemMeta.isOutdated());
        return contentItem;
    }

    private void onCreateContentItem(ContentItem contentItem) {
        // Passed under the uriContentItem extra, which MainActivity_.injectExtras_ reads into
        // uriContentItem.
        MainActivity_.intent(this).uriContentItem(contentItem).start();
        finish();
    }

    private void onMetaLoadFailed() {
        ToastUtils.show(this, R.string.err_loading_metainfo);
        MainActivity_.intent(this).start();
        finish();
    }
}
