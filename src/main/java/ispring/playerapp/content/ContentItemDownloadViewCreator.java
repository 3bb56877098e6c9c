/*
 * Keeps one static ProgressDialog and reuses it while the requested context is the same object. A
 * different context gets a new dialog with a title, determinate mode and a maximum of 100. Each
 * call replaces the cancel listener, resets progress to 0, and shows the dialog with its
 * preloader.
 */
package ispring.playerapp.content;

import android.content.Context;
import android.content.DialogInterface;

import com.ispringsolutions.mplayer.R;

import ispring.playerapp.dialogs.ProgressDialog;

public class ContentItemDownloadViewCreator {
	
	private static ProgressDialog m_progressDialog;
	
	public static ProgressDialog getProgressDialog(Context context, DialogInterface.OnCancelListener cancelListener) {
		if (m_progressDialog == null || context != m_progressDialog.getContext()) {
			m_progressDialog = new ProgressDialog(context);
			m_progressDialog.setTitle(context.getString(R.string.downloading));
			m_progressDialog.setIndeterminate(false);
			m_progressDialog.setMax(100);
		}
		m_progressDialog.setOnCancelListener(cancelListener);
		m_progressDialog.setProgress(0);
		m_progressDialog.show();
		m_progressDialog.showPreloader();
		return m_progressDialog;
	}
}
