/*
 * Event that pairs a content item with a flag saying whether its tile is to be blurred.
 */
package ispring.playerapp.events;

import ispring.playerapp.data.ContentItem;

public class TileBlurChangingEvent {
    public boolean m_blur;
    public ContentItem m_contentItem;

    public TileBlurChangingEvent(ContentItem contentItem, boolean blur) {
        m_blur = blur;
        m_contentItem = contentItem;
    }
}
