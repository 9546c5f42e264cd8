package co.valmera.app.ui.tutor.home.chatslist

import androidx.lifecycle.MutableLiveData
import app.module.core.data.DataManager
import app.module.core.ui.base.BaseViewModel
import app.module.core.ui.base.Resource
import co.valmera.app.data.model.chat.StudentGroup

/** Loads the signed-in tutor's chats of one kind from the backend. */
class ChatsListViewModel(val dataManager: DataManager) : BaseViewModel() {

    val chats = MutableLiveData<Resource<List<StudentGroup>>>()

    fun loadChats(groups: Boolean, type: Int) = run(dataManager.api.getChats(dataManager.tutorId.orEmpty(), groups, type), chats)
}
