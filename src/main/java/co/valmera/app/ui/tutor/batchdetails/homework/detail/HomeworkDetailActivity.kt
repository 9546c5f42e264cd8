/*
 * Fetches one homework by the id extra and fills the title, date and description views when it
 * arrives. Errors are shown as API messages. The class is open so StudentHomeworkDetailActivity
 * can reuse it unchanged.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.detail

import android.os.Bundle
import android.widget.TextView
import app.module.core.data.DataManager.Companion.onMain
import app.module.core.ui.base.ApiError
import co.valmera.app.ui.base.ActivityState
import co.valmera.app.ui.base.BaseActivity
import co.valmera.jrf.R
import io.reactivex.disposables.CompositeDisposable

/** Shows the homework PARAM_HOMEWORK_ID from the backend. */
open class HomeworkDetailActivity : BaseActivity() {
    private val disposables = CompositeDisposable()

    override fun getActivityState(): ActivityState? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_homework_detail)
        // Without the extra, -1 is requested.
        disposables.add(dataManager.api.getHomeworkItem(intent.getIntExtra("PARAM_HOMEWORK_ID", -1)).onMain().subscribe({
            findViewById<TextView>(R.id.tvTitle).text = it.title
            findViewById<TextView>(R.id.tvDate).text = it.date
            // The views stay as laid out until the fetch succeeds.
            findViewById<TextView>(R.id.tvDescription).text = it.description
        }, { showError(ApiError.from(it).message) }))
    }

    /**
     * Disposes a pending fetch on destroy.
     */
    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
