package app.module.core.ui.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.module.core.data.DataManager.Companion.onMain
import app.module.core.data.PageItem
import app.module.core.ui.base.ApiError
import app.module.core.ui.base.BaseFragment
import io.reactivex.disposables.CompositeDisposable

/**
 * A home tab page: the items of its screen (or the screen argument's) from the backend, loaded once
 * in loadData() (when its view exists) and shown again with a new view; pulling it or refresh()
 * loads them again.
 */
open class TabPage(private val screen: String) : BaseFragment() {
    private var rows: LinearLayout? = null
    private var refresher: SwipeRefreshLayout? = null
    private var items: List<PageItem> = emptyList()
    private var filter = ""
    private var details = true
    private val disposables = CompositeDisposable()

    /** Views a page shows above its items. */
    protected open fun header(root: LinearLayout) {}

    protected open fun onRefreshPulled() = loadData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        header(root)
        rows = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        refresher = SwipeRefreshLayout(requireContext()).apply {
            addView(ScrollView(context).apply { addView(rows) })
            setOnRefreshListener { onRefreshPulled() }
        }
        root.addView(refresher, LinearLayout.LayoutParams(-1, -1))
        return root
    }

    override fun setUp(view: View) {
        if (!hasLoadedData()) loadData() else show()
    }

    override fun loadData() {
        if (view == null) return
        setDataLoaded(true)
        disposables.add(dataManager.api.getPage(arguments?.getString(ARG_SCREEN) ?: screen, arguments?.getString(ARG_QUERY)).onMain()
            .doFinally { refresher?.isRefreshing = false }
            .subscribe({ items = it; show() }, { showErrorMessage(ApiError.from(it).message) }))
    }

    fun refresh() = loadData()

    /** Shows only the items whose title has the text. */
    fun filter(text: String) {
        filter = text
        show()
    }

    /** Shows or hides the items' details. */
    fun showDetails(shown: Boolean) {
        details = shown
        show()
    }

    private fun show() {
        val rows = rows ?: return
        rows.removeAllViews()
        items.filter { it.title.orEmpty().contains(filter, true) }.forEach {
            rows.addView(TextView(requireContext()).apply {
                text = if (details && it.subtitle != null) "${it.title}\n${it.subtitle}" else it.title
                setPadding(40, 28, 40, 28)
            })
        }
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    companion object {
        const val ARG_QUERY = "query"
        const val ARG_SCREEN = "screen"

        /** The page with its arguments set. */
        fun <T : BaseFragment> T.withArgs(vararg args: Pair<String, Any?>) = apply {
            arguments = Bundle().apply { args.forEach { (key, value) -> putString(key, value?.toString()) } }
        }
    }
}
