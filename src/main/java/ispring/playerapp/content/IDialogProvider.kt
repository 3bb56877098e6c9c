package ispring.playerapp.content

/**
 * Shows an error dialog about the given URL.
 */
interface IDialogProvider {
    
    // region Public methods
    
    fun showErrorDialog(url: String)
    
    // endregion
    
}
