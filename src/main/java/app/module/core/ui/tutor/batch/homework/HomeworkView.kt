/*
 * The calls the homework presenter makes on its page: the list, the loading state and errors.
 */
package app.module.core.ui.tutor.batch.homework

import co.valmera.app.data.model.homework.HomeworkDateItem

/** The homework list page. */
interface HomeworkView {
    fun showHomeworks(homeworks: ArrayList<HomeworkDateItem>, pages: Int, totalStudents: Int)
    fun showLoading()
    fun hideLoading()
    fun showErrorMessage(message: String?)
    fun isNotRefreshing(): Boolean
    fun refreshHomeworks()
}
