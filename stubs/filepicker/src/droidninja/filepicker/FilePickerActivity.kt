/*
 * Opens the system document picker, merges clip and single Uris without duplicates, and returns
 * them trimmed to the max count, or cancels when none came back.
 */
package droidninja.filepicker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle

/**
 * Part of the FilePicker stand-in: opens Android's document picker for images or any documents,
 * and returns up to the maximum count of chosen Uris.
 */
class FilePickerActivity : Activity() {

    private val photos get() = intent.getIntExtra(EXTRA_REQUEST, REQUEST_CODE_PHOTO) == REQUEST_CODE_PHOTO

    override fun onCreate(savedInstanceState: Bundle?) {
        val theme = intent.getIntExtra(EXTRA_THEME, 0)
        if (theme != 0) setTheme(theme)
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType(if (photos) "image/*" else "*/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true), 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uris = ArrayList<Uri>()
        data?.clipData?.let { clip -> (0 until clip.itemCount).mapTo(uris) { clip.getItemAt(it).uri } }
        data?.data?.let { if (it !in uris) uris.add(it) }
        if (resultCode == RESULT_OK && uris.isNotEmpty()) {
            val chosen = ArrayList(uris.take(intent.getIntExtra(EXTRA_MAX, uris.size)))
            setResult(RESULT_OK, Intent().putParcelableArrayListExtra(if (photos) "SELECTED_PHOTOS" else "SELECTED_DOCS", chosen))
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    companion object {
        const val REQUEST_CODE_PHOTO = 233
        const val REQUEST_CODE_DOC = 234
        const val EXTRA_REQUEST = "request"
        const val EXTRA_MAX = "max"
        const val EXTRA_THEME = "theme"
        const val EXTRA_SELECTED = "selected"
    }
}
