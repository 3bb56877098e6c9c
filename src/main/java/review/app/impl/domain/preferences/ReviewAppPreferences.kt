package review.app.impl.domain.preferences

/**
 * Set true in [isDialogAlreadyShown] when we try to show the dialog
 */
data class ReviewAppPreferences(
    val canShowDialog: Boolean,
    val isDialogAlreadyShown: Boolean
)
