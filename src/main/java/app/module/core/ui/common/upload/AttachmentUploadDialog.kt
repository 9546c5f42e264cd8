/*
 * Uploads files one after another behind a non-cancelable progress dialog and reports the results
 * to the listener. In show, each path is uploaded in order, and a failure is turned into a
 * placeholder attachment so the chain carries on. Each result is collected on the main thread and
 * the message advances; once all are done, the dialog closes and the whole list is delivered. The
 * Cancel button, which also closes the dialog, disposes the chain, so onUploadComplete is not
 * called after it.
 */
package app.module.core.ui.common.upload

import android.app.AlertDialog
import android.content.Context
import app.module.core.data.AttachmentRepository
import app.module.core.data.DataManager.Companion.onMain
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.jrf.R
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable

/**
 * Uploads the files at the local paths one after another, showing the progress; the listener gets
 * every file back, uploaded (isUploaded 1, with its url) or failed (isUploaded 2), or hears a cancel.
 */
class AttachmentUploadDialog(
    context: Context,
    private val localPaths: ArrayList<String>,
    private val repository: AttachmentRepository,
    private val listener: UploadListener
) {
    interface UploadListener {
        fun onUploadCancelled()
        fun onUploadComplete(attachmentsArray: ArrayList<Attachment>)
    }

    /**
     * Held so the Cancel button can stop the uploads in flight.
     */
    private var running: Disposable? = null
    private val dialog = AlertDialog.Builder(context)
        .setTitle(R.string.uploading)
        .setMessage(context.getString(R.string.uploading_x_of_y, 1, localPaths.size))
        .setCancelable(false)
        .setNegativeButton(R.string.cancel) { _, _ ->
            running?.dispose()
            listener.onUploadCancelled()
        }
        .create()

    fun show() {
        dialog.show()
        val results = ArrayList<Attachment>()
        // concatMapSingle waits for each upload before starting the next, so results keep the
        // order of localPaths.
        running = Observable.fromIterable(localPaths).concatMapSingle { path ->
            repository.upload(path).map { it.apply { setIsUploaded(1) } }
                .onErrorReturn { Attachment(path.substringAfterLast('/'), path).apply { setIsUploaded(2) } }
                .onMain().doOnSuccess {
                    results.add(it)
                    // After k results it shows file min(k+1, n) of n: with 3 files the first
                    // result shows 2 of 3, and the third stays at 3 of 3.
                    dialog.setMessage(dialog.context.getString(R.string.uploading_x_of_y, minOf(results.size + 1, localPaths.size), localPaths.size))
                }
        }.ignoreElements().andThen(Single.just(results)).onMain().subscribe({
            dialog.dismiss()
            listener.onUploadComplete(it)
        }, {})
    }
}
