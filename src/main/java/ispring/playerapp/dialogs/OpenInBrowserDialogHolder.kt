/*
 * Shows an error dialog that cannot be cancelled, where the positive button passes the URL to
 * showChooser and the negative button calls finish. The last shown dialog is kept so that dismiss
 * can close it.
 */
package ispring.playerapp.dialogs

import android.app.AlertDialog
import android.content.Context

import com.ispringsolutions.mplayer.R

class OpenInBrowserDialogHolder(private val showChooser: (String) -> Unit, private val finish: () -> Unit) {

    
    // region Private fields
    
    private var mDialog: AlertDialog? = null
    
    // endregion
    
    
    // region Public methods
    
    fun show(context: Context, url: String) {
        val builder = AlertDialog.Builder(context)
            .setMessage(R.string.error_dialog_text)
            .setPositiveButton(R.string.action_open_in_browser) { _, _ ->
                showChooser(url)
            }.setNegativeButton(R.string.action_cancel) { _, _ ->
                finish()
            }.setCancelable(false)
        // Only the most recent dialog is held, so dismiss closes just that one.
        mDialog = builder.show()
        mDialog?.setCanceledOnTouchOutside(false)
    }
    
    fun dismiss() {
        mDialog?.dismiss()
    }
    
    // endregion
    
}
