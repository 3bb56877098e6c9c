/*
 * Event that carries a changed content item, with a flag saying whether its thumbnail is to be
 * invalidated.
 */
package ispring.playerapp.events;

import ispring.playerapp.data.ContentItem;

public class ContentItemChanged {
    public ContentItem contentItem;
    public boolean invalidateThumbnail;

    public ContentItemChanged(ContentItem contentItem, boolean invalidateThumbnail) {
        this.contentItem = contentItem;
        this.invalidateThumbnail = invalidateThumbnail;
    }
}
