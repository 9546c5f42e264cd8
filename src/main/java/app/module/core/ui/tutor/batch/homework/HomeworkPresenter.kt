/*
 * Presents a batch's homework list page by page. fetchHomeworks requests the page after the last
 * one loaded, using batchId and searchQuery, and records the page and page count the response
 * reports. hasMoreItems compares those two, and resetPaging starts over. mergeHomeworks marks date
 * headers across pages. The view is attached and detached around its lifecycle; detaching cancels
 * requests in flight, so no callback reaches a gone view.
 */
package app.module.core.ui.tutor.batch.homework

import app.module.core.data.DataManager
import app.module.core.data.DataManager.Companion.onMain
import app.module.core.ui.base.ApiError
import co.valmera.app.data.model.batch.list.BatchCoownerSettings
import co.valmera.app.data.model.homework.HomeworkDateItem
import co.valmera.app.data.model.jwplayer.HelpVideoData
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/** Loads a batch's homework from the backend a page at a time, searched by title. */
class HomeworkPresenter<V : HomeworkView> @Inject constructor(val dataManager: DataManager) {

    private var view: V? = null
    private val disposables = CompositeDisposable()
    var batchCode: String? = null
    var batchId: Int = -1
    var coownerSettings: BatchCoownerSettings? = null
    var searchQuery: String? = null
    /**
     * True while a request is in flight, so callers can skip starting another.
     */
    var isLoading = false
    /**
     * Starting at page 0 of 1 makes hasMoreItems true, so the first fetch asks for page 1.
     */
    private var page = 0
    private var pages = 1

    fun attachView(view: V) {
        this.view = view
    }

    fun detachView() {
        disposables.clear()
        view = null
    }

    fun isTutor() = dataManager.isTutor

    fun isStudent() = dataManager.isStudent

    /**
     * The owner id is compared as a string with the tutor id; a non-tutor is never the owner.
     */
    fun isBatchOwner(ownerId: Int) = isTutor() && dataManager.tutorId == ownerId.toString()

    fun getHelpVideos(): List<HelpVideoData>? = dataManager.helpVideos

    fun resetPaging() {
        page = 0
        pages = 1
        isLoading = false
    }

    fun hasMoreItems() = page < pages

    fun fetchHomeworks() {
        isLoading = true
        view?.showLoading()
        // On error the page is left as it was, so the next call asks for the same page again.
        disposables.add(dataManager.api.getHomework(batchId, page + 1, searchQuery).onMain().subscribe({
            page = it.page
            pages = it.pages
            isLoading = false
            view?.hideLoading()
            view?.showHomeworks(it.homeworks, it.pages, it.totalStudents)
        }, {
            isLoading = false
            view?.hideLoading()
            view?.showErrorMessage(ApiError.from(it).message)
        }))
    }

    /** The page's items, each marked to show its date where it starts a date after those shown. */
    fun mergeHomeworks(shown: List<HomeworkDateItem>?, homeworks: ArrayList<HomeworkDateItem>): ArrayList<HomeworkDateItem> {
        var previous = shown?.lastOrNull()?.date
        // With the last shown date Mon and a page dated Mon, Mon, Tue, the flags are false, false,
        // true. With nothing shown, the first item gets its date unless that date is null. The
        // list is changed in place and returned.
        homeworks.forEach {
            it.isShowDate = it.date != previous
            previous = it.date
        }
        return homeworks
    }
}
