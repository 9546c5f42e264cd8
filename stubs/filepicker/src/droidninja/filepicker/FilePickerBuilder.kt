package droidninja.filepicker

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import droidninja.filepicker.models.sort.SortingTypes

/**
 * Stand-in for the FilePicker library (not served): the builder members the app calls. The
 * picking itself is handed to Android's own document picker through FilePickerActivity, which
 * returns the chosen Uris as SELECTED_PHOTOS (request 233) or SELECTED_DOCS (request 234).
 */
class FilePickerBuilder private constructor() {
    private var maxCount = 1
    private var selected: ArrayList<Uri>? = null
    private var theme = 0

    fun setMaxCount(count: Int) = apply { maxCount = count }

    fun setSelectedFiles(files: ArrayList<Uri>?) = apply { selected = files }

    /** Android's picker offers the camera's own documents; nothing to set. */
    fun enableCameraSupport(enabled: Boolean) = this

    /** Android's picker keeps its own order; nothing to set. */
    fun sortDocumentsBy(type: SortingTypes) = this

    fun setActivityTheme(theme: Int) = apply { this.theme = theme }

    fun pickPhoto(fragment: Fragment) = start(fragment, FilePickerActivity.REQUEST_CODE_PHOTO)

    fun pickFile(fragment: Fragment) = start(fragment, FilePickerActivity.REQUEST_CODE_DOC)

    private fun start(fragment: Fragment, requestCode: Int) = fragment.startActivityForResult(
        Intent(fragment.requireContext(), FilePickerActivity::class.java)
            .putExtra(FilePickerActivity.EXTRA_REQUEST, requestCode)
            .putExtra(FilePickerActivity.EXTRA_MAX, maxCount)
            .putExtra(FilePickerActivity.EXTRA_THEME, theme)
            .putParcelableArrayListExtra(FilePickerActivity.EXTRA_SELECTED, selected), requestCode)

    companion object {
        val instance get() = FilePickerBuilder()
    }
}
