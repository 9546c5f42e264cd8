package app.module.core.ui.common.resources.material

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import app.module.core.data.AttachmentRepository
import app.module.core.data.DataManager
import app.module.core.data.DataManager.Companion.onMain
import app.module.core.data.FileRequest
import app.module.core.data.SaveFilesRequest
import app.module.core.ui.base.BaseViewModel
import app.module.core.ui.base.Resource
import app.module.core.utils.Analytics
import co.valmera.app.data.model.batch.list.BatchCoownerSettings
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.freeresources.MultilevelFolderResponse.MultilevelFolder
import co.valmera.app.data.model.freeresources.TagsListModel
import co.valmera.app.data.model.notices.history.Attachment

/**
 * A folder of free resources (the tutor's) or of a batch's study material: its content a page at
 * a time, and what the signed-in user may do with it.
 */
class StudyMaterialViewModel(val dataManager: DataManager) : BaseViewModel() {

    val attachmentRepository = AttachmentRepository(dataManager, dataManager.context)
    val folderContentLiveData = MutableLiveData<Resource<Pair<MultilevelFolder, Boolean>>>()
    val linkLiveData = MutableLiveData<Resource<Pair<String, Boolean>>>()
    val deleteLiveData = MutableLiveData<Resource<Any>>()
    val createLiveData = MutableLiveData<Resource<Any>>()
    val refreshLiveData = MutableLiveData<Resource<Any>>()
    val tagsLiveData = MutableLiveData<Resource<TagsListModel.TagsList>>()
    val renameLiveData = MutableLiveData<Resource<Any>>()

    private var batchId = -1
    private var batchResource = false
    private var folderId = 0
    private var page = 0
    private var moreData = true
    private var loading = false

    fun setBatchId(id: Int) {
        batchId = id
    }

    fun setBatchResource(batchResource: Boolean) {
        this.batchResource = batchResource
    }

    fun setFolderId(id: Int) {
        folderId = id
    }

    fun isTutor() = dataManager.isTutor

    fun isParent() = dataManager.isParent

    fun isGuest() = dataManager.isGuest

    fun hasResourcePermission() = dataManager.permissions.contains(PERMISSION_RESOURCES)

    /** A tutor who owns the batch, or co-owns it with permission to manage its resources. */
    fun canManageBatch(batch: BatchList?, settings: BatchCoownerSettings?) = isTutor() && batch != null &&
        (batch.ownerId.toString() == dataManager.tutorId || settings?.resourceManagementPermission == Analytics.PermissionStatus.YES.value)

    fun isLoading() = loading

    fun hasMoreData() = moreData

    /** Loads the first page (refresh) or the next one; the flag in the answer says which. */
    fun fetchFolderContent(isRefresh: Boolean, tags: String?, query: String?, sort: String?) {
        if (isRefresh) page = 0
        loading = true
        folderContentLiveData.value = Resource.loading()
        disposables.add(dataManager.api.getFolderContent(folderId, if (batchResource) batchId else -1, page + 1, query, sort, tags)
            .onMain().subscribe({
                page++
                moreData = it.hasMore
                loading = false
                folderContentLiveData.value = Resource.success(Pair(it, isRefresh))
            }, {
                loading = false
                folderContentLiveData.value = Resource.error(it)
            }))
    }

    /** The permissions among these that are not granted yet. */
    fun getPermissionRequests(vararg permissions: String) = permissions.filter {
        ContextCompat.checkSelfPermission(dataManager.context, it) != PackageManager.PERMISSION_GRANTED
    }.toTypedArray()

    /** Saves the uploaded files into this folder. */
    fun saveAttachments(attachments: List<Attachment>) = run(dataManager.api.saveFiles(folderId,
        SaveFilesRequest(if (batchResource) batchId else -1, attachments.map { FileRequest(it.fileName, it.url) })), createLiveData)

    /** Sets the batch root's external link; an empty one removes it. */
    fun updateStudyMaterialLink(batchCode: String?, url: String, isEdit: Boolean) =
        run(dataManager.api.updateLink(batchCode, FileRequest(null, url)).map { Pair(url, isEdit) }, linkLiveData)

    fun renameFile(id: Int, name: String, position: Int) =
        run(dataManager.api.renameFile(id, FileRequest(name, null)).map { it.atPosition(position) }, renameLiveData)

    fun deleteFolder(id: Int) = run(dataManager.api.deleteFolder(id), deleteLiveData)

    fun deleteAttachment(attachment: Attachment) = run(dataManager.api.deleteFile(attachment.id), deleteLiveData)

    /** The tags to filter by: the batch's (its owner's); free resources pass an empty batch code, the tutor's own. */
    fun fetchTags(batchCode: String) = run(dataManager.api.getTags(batchCode).map { TagsListModel.TagsList(ArrayList(it)) }, tagsLiveData)

    companion object {
        const val PERMISSION_RESOURCES = "resources"
    }
}
