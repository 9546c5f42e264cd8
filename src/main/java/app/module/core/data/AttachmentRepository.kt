package app.module.core.data

import android.content.Context
import android.net.Uri
import app.module.core.utils.FileUtils
import co.valmera.app.data.model.notices.history.Attachment
import io.reactivex.Single
import okhttp3.MediaType
import okhttp3.RequestBody

/** Uploads picked files to the backend, and counts (in the app's stored data) the local copies made of each file name. */
class AttachmentRepository(private val dataManager: DataManager, private val context: Context) {
    private val counts = context.getSharedPreferences("attachment_counts", Context.MODE_PRIVATE)

    fun getAttachmentCount(name: String) = counts.getInt(name, 0)

    fun setAttachmentCount(name: String, count: Int) = counts.edit().putInt(name, count).apply()

    /** Sends the file at the local path; the answer carries its url. */
    fun upload(localPath: String): Single<Attachment> = Single.defer {
        val uri = Uri.parse(localPath)
        val bytes = context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        dataManager.api.upload(FileUtils.fileName(uri, context), RequestBody.create(MediaType.parse("application/octet-stream"), bytes))
    }
}
