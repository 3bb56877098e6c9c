/*
 * Holds descriptive data for one content item: a fixed id, version and title, plus mutable
 * description, size, flags, URLs and an ordered list of file sources. Optional string fields start
 * empty, flags start false and the size starts at 0, rather than null.
 */
package ispring.playerapp.content;

import java.util.ArrayList;
import java.util.List;

import utils.JavaUtils;

public class ContentItemMeta {
	
	private final String m_id;
	private final String m_version;
	private final String m_title;
	private String m_description = "";
	private boolean m_offlineEnabled = false;
	private long m_totalSize = 0;
	private List<String> m_files = new ArrayList<>();
	private String m_indexSrc = "";
	private String m_thumbnailSrc = "";
	private boolean m_isPrivate = false;
	private String m_viewUrl = "";
	private String m_downloadUrlProvider = "";
	private String m_thumbnailUrl = "";
	private boolean m_isOutdated = false;
	
	public ContentItemMeta(String id, String version, String title) {
		m_id = id;
		m_version = version;
		m_title = title;
	}
	
	public String getThumbnailUrl() {
		return m_thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnail) {
		m_thumbnailUrl = thumbnail;
	}

	public String getDownloadUrlProvider() {
		return m_downloadUrlProvider;
	}

	public void setDownloadUrlProvider(String urlProvider) {
		m_downloadUrlProvider = urlProvider;
	}
	
	public String getViewUrl() {
		return m_viewUrl;
	}
	
	/**
	 * True only when the download URL provider, view URL and thumbnail URL are all non-empty as
	 * judged by JavaUtils.stringEmpty.
	 */
	public boolean isDynamic() {
		return !JavaUtils.stringEmpty(m_downloadUrlProvider) && !JavaUtils.stringEmpty(m_viewUrl) && !JavaUtils.stringEmpty(m_thumbnailUrl);
	}

	public void setViewUrl(String viewUrl) {
		m_viewUrl = viewUrl;
	}

	public boolean isOutdated() {
		return m_isOutdated;
	}

	public void setOutdated(boolean isOutdated) {
		m_isOutdated = isOutdated;
	}

	public String getId() {
		return m_id;
	}

	public String getVersion() {
		return m_version;
	}

	public String getTitle() {
		return m_title;
	}

	public String getDescription() {
		return m_description;
	}

	public void setDescription(String description) {
		m_description = description;
	}

	public boolean isOfflineEnabled() {
		return m_offlineEnabled;
	}

	public void setOfflineEnabled(boolean offlineEnabled) {
		m_offlineEnabled = offlineEnabled;
	}

	public boolean isPrivate() {
		return m_isPrivate;
	}

	public void setPrivate(boolean isPrivate) {
		m_isPrivate = isPrivate;
	}

	public long getTotalSize() {
		return m_totalSize;
	}

	public void setTotalSize(long totalSize) {
		m_totalSize = totalSize;
	}

	/**
	 * Every file is appended in call order. When several files are flagged as index or thumbnail,
	 * the last one wins, and one file may be both.
	 */
	public void addFile(String src, boolean isIndex, boolean isThumbnail) {
		m_files.add(src);
		if (isIndex) {
			m_indexSrc = src;
		}
		if (isThumbnail) {
			m_thumbnailSrc = src;
		}
	}

	/**
	 * Sets the index source without adding it to the file list, so getFilesCount and getFileSrc do
	 * not see it.
	 */
	public void setIndexSrc(String indexSrc) {
		m_indexSrc = indexSrc;
	}

	public String getIndexSrc() {
		return m_indexSrc;
	}

	public String getThumbnailSrc() {
		return m_thumbnailSrc;
	}

	public int getFilesCount() {
		return m_files.size();
	}

	/**
	 * The index must be in 0 to getFilesCount() - 1; otherwise the list throws
	 * IndexOutOfBoundsException.
	 */
	public String getFileSrc(int index) {
		return m_files.get(index);
	}
}
