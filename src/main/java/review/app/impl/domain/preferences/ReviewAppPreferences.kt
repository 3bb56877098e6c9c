package review.app.impl.domain.preferences

/**
 * Set true in [isDialogAlreadyShown] when we try to show the dialog
 */
internal data class ReviewAppPreferences(
    val canShowDialog: Boolean,
    val isDialogAlreadyShown: Boolean
)
