/*
 * Maps categories to and from their declaration position. fromInt throws for an out-of-range
 * position, and toInt returns -1 for null.
 */
package ispring.playerapp.content;

import org.apache.commons.lang3.ArrayUtils;

public enum ContentCategory {

	// Order of the elements is important
	ALL, OFFLINE, FAVORITES;

	public static ContentCategory fromInt(int position) {
		return values()[position];
	}

	public static int toInt(ContentCategory category) {
		return ArrayUtils.indexOf(ContentCategory.values(), category);
	}
}
