/*
 * Base for background tasks that work on one ContentItem, read as a parcelable from the task
 * arguments under ARG_CONTENT_ITEM.
 */
package ispring.playerapp.tasks;

import android.content.Context;

import com.telly.groundy.GroundyTask;

import ispring.playerapp.data.ContentItem;

abstract public class BaseContentItemTask extends GroundyTask
{
	public static final String ARG_CONTENT_ITEM = "content_item";

	protected ContentItem getContentItem()
	{
		// Bundle.getParcelable gives null when the argument is absent.
		return getArgs().getParcelable(ARG_CONTENT_ITEM);
	}

	protected Context getContextEx()
	{
		return getContext();
	}

}
