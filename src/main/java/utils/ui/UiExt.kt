/*
 * Kotlin extensions that start an activity without throwing when no app handles the intent, and
 * that hide the soft keyboard from a fragment.
 */
package utils.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment

/**
 * Returns false when no activity takes the intent.
 */
fun Context.tryStartActivity(intent: Intent): Boolean =
    try {
        startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        false
    }

fun Fragment.hideKeyboard() {
    // A fragment with no view has no window token, so nothing is done.
    val view = view ?: return
    val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}
