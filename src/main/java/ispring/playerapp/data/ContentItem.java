/*
 * Holds one content package as a row of the ORMLite "content" table and as an Android Parcelable.
 * It stores either a base URL with relative index and thumbnail paths, or a full view URL,
 * thumbnail URL and download URL provider. It also stores flags and a state int. isDynamic decides
 * which set of URLs getOnlineViewUrl and getAbsoluteThumbnailUrl use. getOfflineViewUrl asks the
 * app's content manager for the local index file. Identity rests only on the generated id: equals
 * and hashCode ignore every other field.
 */
package ispring.playerapp.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ispring.playerapp.PlayerApp;

import java.io.File;
import java.util.Date;

import utils.BitmaskUtils;
import utils.JavaUtils;

/**
 * Database entity representing content entity
 */
@DatabaseTable(tableName = "content", daoClass = ContentItemDaoImpl.class)
public class ContentItem implements Parcelable {

    // main data
    @DatabaseField(columnName = COLUMN_ID, generatedId = true)
    private int m_id;

    @DatabaseField(columnName = COLUMN_GUID, canBeNull = false)
    private String m_guid;

    /**
     * Indexed because the DAO looks items up by exact base URL.
     */
    @DatabaseField(columnName = COLUMN_BASE_URL, index = true, canBeNull = false)
    private String m_baseUrl;

    @DatabaseField(columnName = COLUMN_INDEX_SRC, canBeNull = false)
    private String m_indexSrc;

    @DatabaseField(columnName = COLUMN_THUMBNAIL_SRC, canBeNull = false)
    private String m_thumbnailSrc;

    @DatabaseField(columnName = COLUMN_TITLE, index = true, canBeNull = false)
    private String m_title;

    @DatabaseField(columnName = COLUMN_DESCRIPTION)
    private String m_description;

    @DatabaseField(columnName = COLUMN_CREATION_DATE, canBeNull = false)
    private Date m_creationDate;

    @DatabaseField(columnName = COLUMN_OFFLINE_ENABLED, canBeNull = false)
    private boolean m_offlineEnabled;

    // Flags
    @DatabaseField(columnName = COLUMN_OFFLINE, canBeNull = false)
    private boolean m_offline = false;

    /**
     * Bitmask read and written through the downloading helpers below (bit values 1 and 16). The
     * DAO also matches it against the whole value 16.
     */
    @DatabaseField(columnName = COLUMN_STATE, canBeNull = false)
    private int m_state = 0;

    @DatabaseField(columnName = COLUMN_FAVORITE, canBeNull = false)
    private boolean m_favorite = false;

    @DatabaseField(columnName = COLUMN_PARAMS, canBeNull = false)
    private String m_params = "";

    @DatabaseField(columnName = COLUMN_PRIVATE, canBeNull = false)
    private boolean m_private = false;

    // The view url and download url provider are stored in each other's columns
    @DatabaseField(columnName = COLUMN_DOWNLOAD_URL_PROVIDER, canBeNull = false)
    private String m_viewUrl = "";

    @DatabaseField(columnName = COLUMN_VIEW_URL, canBeNull = false)
    private String m_downloadUrlProvider = "";

    @DatabaseField(columnName = COLUMN_THUMBNAIL_URL, canBeNull = false)
    private String m_thumbnailUrl = "";

    @DatabaseField(columnName = COLUMN_OUTDATED, canBeNull = false)
    private boolean m_isOutdated = false;

    @DatabaseField(columnName = COLUMN_BLUR, canBeNull = false)
    private boolean m_hasBlur = false;


    /**
     * The same names serve the field annotations and the DAO's queries. Renaming a value changes
     * the column name the code reads and writes.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_GUID = "guid";
    public static final String COLUMN_BASE_URL = "base_url";
    public static final String COLUMN_INDEX_SRC = "index_src";
    public static final String COLUMN_THUMBNAIL_SRC = "thumbnail_src";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_CREATION_DATE = "creation_date";
    public static final String COLUMN_OFFLINE_ENABLED = "offline_enabled";
    public static final String COLUMN_OFFLINE = "offline";
    public static final String COLUMN_STATE = "state";
    public static final String COLUMN_FAVORITE = "favorite";
    public static final String COLUMN_PARAMS = "params";
    public static final String COLUMN_PRIVATE = "private";
    public static final String COLUMN_VIEW_URL = "view_url";
    public static final String COLUMN_DOWNLOAD_URL_PROVIDER = "download_url_provider";
    public static final String COLUMN_THUMBNAIL_URL = "thubmnail_url";
    public static final String COLUMN_OUTDATED = "outdated";
    public static final String COLUMN_BLUR = "hasBlur";

    public ContentItem() {
    }

    public boolean hasBlur() {
        return m_hasBlur;
    }

    public void setBlur(boolean blur) {
        m_hasBlur = blur;
    }

    public String getThumbnailUrl() {
        return m_thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        m_thumbnailUrl = thumbnailUrl;
    }

    public String getDownloadUrlProvider() {
        return m_downloadUrlProvider;
    }

    public void setDownloadUrlProvider(String downloadUrl) {
        m_downloadUrlProvider = downloadUrl;
    }

    public boolean isOutdated() {
        return m_isOutdated;
    }

    public void setOutdated(boolean outdated) {
        m_isOutdated = outdated;
    }

    /**
     * An item counts as dynamic only when all three of download provider, view URL and thumbnail
     * URL are non-empty. If any one is empty, the view and thumbnail URLs are built from the base
     * URL instead.
     */
    public boolean isDynamic() {
        return !JavaUtils.stringEmpty(m_downloadUrlProvider) &&
                !JavaUtils.stringEmpty(m_viewUrl) &&
                !JavaUtils.stringEmpty(m_thumbnailUrl);
    }

    public String getOnlineViewUrl() {
        if (isDynamic()) {
            return m_viewUrl;
        } else {
            return getBaseUrl() + getIndexSrc();
        }
    }

    public String getOfflineViewUrl() {
        if (isOffline()) {
            File indexFile = PlayerApp.getAppContext().
                    getContentManager().
                    getContentItemExternalFile(this, getIndexSrc());
            if (indexFile.exists()) {
                return "file://" + indexFile.getParentFile().getAbsolutePath() + "/" + getIndexSrc();
            }
        }
        return null;
    }

    public void setViewUrl(String viewUrl) {
        m_viewUrl = viewUrl;
    }

    public boolean isPrivate() {
        return m_private;
    }

    public void setPrivate(boolean isPrivate) {
        m_private = isPrivate;
    }

    public int getId() {
        return m_id;
    }

    public String getGuid() {
        return m_guid;
    }

    public void setGuid(String guid) {
        m_guid = guid;
    }

    public String getBaseUrl() {
        return m_baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        m_baseUrl = baseUrl;
    }

    public String getIndexSrc() {
        return m_indexSrc;
    }

    public void setIndexSrc(String indexSrc) {
        m_indexSrc = indexSrc;
    }

    public String getThumbnailSrc() {
        return m_thumbnailSrc;
    }

    /**
     * Same choice as getOnlineViewUrl. A dynamic item returns the stored thumbnail URL, any other
     * item returns base URL plus thumbnail path.
     */
    public String getAbsoluteThumbnailUrl() {
        if (isDynamic()) {
            return m_thumbnailUrl;
        } else {
            return m_baseUrl + m_thumbnailSrc;
        }
    }

    public void setThumbnailSrc(String thumbnailSrc) {
        m_thumbnailSrc = thumbnailSrc;
    }

    public String getTitle() {
        return m_title;
    }

    public void setTitle(String title) {
        m_title = title;
    }

    public String getDescription() {
        return m_description;
    }

    public void setDescription(String description) {
        m_description = description;
    }

    public Date getCreationDate() {
        return m_creationDate;
    }

    public void setCreationDate(Date creationDate) {
        m_creationDate = creationDate;
    }

    public boolean isOfflineEnabled() {
        return m_offlineEnabled;
    }

    public void setOfflineEnabled(boolean offlineEnabled) {
        m_offlineEnabled = offlineEnabled;
    }

    public boolean isOffline() {
        return m_offline;
    }

    public void setOffline(boolean offline) {
        m_offline = offline;
    }

    public int getState() {
        return m_state;
    }

    public void setState(int state) {
        m_state = state;
    }

    public boolean isFavorite() {
        return m_favorite;
    }

    public void setFavorite(boolean favorite) {
        m_favorite = favorite;
    }

    public String getParams() {
        return m_params;
    }

    public void setParams(String params) {
        m_params = params;
    }

    // state flag 1: thumbnail is being downloaded
    public boolean isDownloadingThumbnail() {
        return BitmaskUtils.isFlagSelected(m_state, 1);
    }

    public void setDownloadingThumbnail(boolean downloading) {
        // The result of BitmaskUtils.toggleFlag replaces the whole state int. Other bits kept in
        // m_state depend on that helper preserving them.
        m_state = BitmaskUtils.toggleFlag(m_state, 1, downloading);
    }

    // state flag 16: content files are being downloaded
    public boolean isDownloadingFiles() {
        return BitmaskUtils.isFlagSelected(m_state, 16);
    }

    public void setDownloadingFiles(boolean downloading) {
        m_state = BitmaskUtils.toggleFlag(m_state, 16, downloading);
    }

    @Override
    public int hashCode() {
        // Only the id feeds the hash, so the hash changes once the database assigns an id.
        return getId();
    }

    @Override
    public boolean equals(Object o) {
        // Requires the exact same runtime class, so a subclass instance never equals a ContentItem
        // even with the same id.
        return o != null
                && o.getClass() == getClass()
                && getId() == ((ContentItem) o).getId();
    }

    /*
     * Parcelable implementation
     */

    private ContentItem(Parcel in) {
        // The reads must follow the same order and types as writeToParcel exactly. Adding a field
        // means inserting it at the same position in both methods.
        m_id = in.readInt();
        m_guid = in.readString();
        m_baseUrl = in.readString();
        m_indexSrc = in.readString();
        m_thumbnailSrc = in.readString();
        m_title = in.readString();
        m_description = in.readString();
        // The date travels as epoch milliseconds.
        m_creationDate = new Date(in.readLong());
        // Each boolean travels as one byte, and only the value 1 reads back as true.
        m_offlineEnabled = in.readByte() == 1;
        m_offline = in.readByte() == 1;
        m_private = in.readByte() == 1;
        m_state = in.readInt();
        m_favorite = in.readByte() == 1;
        m_params = in.readString();
        m_viewUrl = in.readString();
        m_downloadUrlProvider = in.readString();
        m_thumbnailUrl = in.readString();
        m_isOutdated = in.readByte() == 1;
        m_hasBlur = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(m_id);
        dest.writeString(m_guid);
        dest.writeString(m_baseUrl);
        dest.writeString(m_indexSrc);
        dest.writeString(m_thumbnailSrc);
        dest.writeString(m_title);
        dest.writeString(m_description);
        // Needs a non-null creation date, or getTime throws.
        dest.writeLong(m_creationDate.getTime());
        dest.writeByte((byte) (m_offlineEnabled ? 1 : 0));
        dest.writeByte((byte) (m_offline ? 1 : 0));
        dest.writeByte((byte) (m_private ? 1 : 0));
        dest.writeInt(m_state);
        dest.writeByte((byte) (m_favorite ? 1 : 0));
        dest.writeString(m_params);
        dest.writeString(m_viewUrl);
        dest.writeString(m_downloadUrlProvider);
        dest.writeString(m_thumbnailUrl);
        dest.writeByte((byte) (m_isOutdated ? 1 : 0));
        dest.writeByte((byte) (m_hasBlur ? 1 : 0));
    }

    /**
     * Android rebuilds parcelled items through this public static field named CREATOR, which
     * delegates to the private Parcel constructor.
     */
    public static final Creator<ContentItem> CREATOR = new Creator<ContentItem>() {
        @Override
        public ContentItem createFromParcel(Parcel in) {
            return new ContentItem(in);
        }

        @Override
        public ContentItem[] newArray(int size) {
            return new ContentItem[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

}
