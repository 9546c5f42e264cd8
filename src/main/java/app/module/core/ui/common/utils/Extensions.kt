/*
 * View visibility shortcuts and null-aware checks for strings and counts.
 */
package app.module.core.ui.common.utils

import android.view.View

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun String?.isNotNullOrEmpty() = !isNullOrEmpty()

fun Int?.isValidCount() = this != null && this > 0
