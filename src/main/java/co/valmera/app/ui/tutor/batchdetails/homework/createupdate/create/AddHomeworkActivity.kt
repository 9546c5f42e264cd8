/*
 * Validates a title and sends it, with a description, to the backend for the batch id in the
 * extra. On success it returns RESULT_OK and finishes. On failure it shows the API error and stays
 * open.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.createupdate.create

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import app.module.core.data.DataManager.Companion.onMain
import app.module.core.data.HomeworkRequest
import app.module.core.ui.base.ApiError
import co.valmera.app.ui.base.ActivityState
import co.valmera.app.ui.base.BaseActivity
import co.valmera.jrf.R
import io.reactivex.disposables.CompositeDisposable

/** Creates a homework for the batch PARAM_BATCH_ID on the backend; RESULT_OK when saved. */
class AddHomeworkActivity : BaseActivity() {
    private val disposables = CompositeDisposable()

    override fun getActivityState(): ActivityState? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_homework)
        val title = findViewById<EditText>(R.id.etTitle)
        val description = findViewById<EditText>(R.id.etDescription)
        findViewById<View>(R.id.btnSave).setOnClickListener {
            // Blank or whitespace-only titles stop here with a toast; the description may be
            // empty.
            if (title.text.isBlank()) return@setOnClickListener showToast(R.string.enter_homework_title)
            // Without the extra, -1 is sent as the batch id.
            disposables.add(dataManager.api.addHomework(intent.getIntExtra("PARAM_BATCH_ID", -1),
                HomeworkRequest(title.text.toString().trim(), description.text.toString().trim())).onMain().subscribe({
                setResult(Activity.RESULT_OK)
                finish()
            }, { showError(ApiError.from(it).message) }))
        }
    }

    override fun onDestroy() {
        // Disposes a save still in flight, so its callbacks do not touch a destroyed activity.
        disposables.clear()
        super.onDestroy()
    }
}
