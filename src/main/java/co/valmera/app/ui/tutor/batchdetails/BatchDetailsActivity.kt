/*
 * Fetches the batch by the code in the extra and the help videos together with Single.zip. It
 * stores the videos on the DataManager and keeps the batch, which the HomeworkFragment listener
 * callbacks read. Only after both calls succeed does it set the title and attach a
 * HomeworkFragment built from the batch's fields. If either call fails, the error is shown and no
 * fragment is added.
 */
package co.valmera.app.ui.tutor.batchdetails

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.module.core.data.DataManager.Companion.onMain
import app.module.core.ui.base.ApiError
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.ui.base.ActivityState
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.batchdetails.homework.HomeworkFragment
import co.valmera.jrf.R
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction

/** A batch's details, opened with its PARAM_BATCH_CODE: loads the batch and shows its homework. */
class BatchDetailsActivity : BaseActivity(), HomeworkFragment.HomeworkFragmentListener {

    /**
     * Null until the zipped load succeeds. canAccessBatch reports exactly that.
     */
    private var batch: BatchList? = null
    private val disposables = CompositeDisposable()

    override fun getActivityState(): ActivityState? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_batch_details)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        showLoading()
        // zip waits for both calls. If either fails, the error branch runs and the help videos are
        // not stored.
        disposables.add(Single.zip(dataManager.api.getBatch(intent.getStringExtra(PARAM_BATCH_CODE)), dataManager.api.getHelpVideos(),
            BiFunction { batch: BatchList, videos: List<co.valmera.app.data.model.jwplayer.HelpVideoData> ->
                dataManager.helpVideos = videos
                batch
            }).onMain().subscribe({
            hideLoading()
            batch = it
            supportActionBar?.title = it.name
            val homework = HomeworkFragment.newInstance(it.batchCode, it.batchId, it.ownerId, it.coownerSettings)
            // commitNow attaches the fragment synchronously, so refreshHomeworks runs on an added
            // fragment.
            supportFragmentManager.beginTransaction().replace(R.id.container, homework).commitNow()
            homework.refreshHomeworks()
        }, {
            hideLoading()
            showError(ApiError.from(it).message)
        }))
    }

    override fun isPagingAllowed() = true

    override fun setHeaderVisible(visible: Boolean) {
        findViewById<TextView>(R.id.tvHeader).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * False while loading or after a failed load.
     */
    override fun canAccessBatch() = batch != null

    override fun onAddStudentsClicked() {
        showMessage(getString(R.string.share_batch_code, batch?.batchCode))
    }

    override fun onDestroy() {
        // Disposes the load if it is still running, so its callbacks do not touch a destroyed
        // activity.
        disposables.clear()
        super.onDestroy()
    }

    companion object {
        const val PARAM_BATCH_CODE = "PARAM_BATCH_CODE"
    }
}
