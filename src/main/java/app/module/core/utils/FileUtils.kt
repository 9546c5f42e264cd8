package app.module.core.utils

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import co.valmera.app.data.model.notices.history.Attachment

/** Reads picked files. */
object FileUtils {
    /** A file picked at the uri, not uploaded yet. */
    @JvmStatic
    fun createAttachment(uri: String, context: Context) = Attachment(fileName(Uri.parse(uri), context), uri)

    /** The file's display name, else the last part of its path. */
    @JvmStatic
    fun fileName(uri: Uri, context: Context): String = runCatching {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }
    }.getOrNull() ?: uri.lastPathSegment ?: "file"
}
