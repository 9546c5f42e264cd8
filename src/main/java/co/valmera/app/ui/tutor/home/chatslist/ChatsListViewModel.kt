package co.valmera.app.ui.tutor.home.chatslist

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.module.core.data.DataManager
import app.module.core.data.DataManager.Companion.onMain
import app.module.core.ui.base.Resource
import co.valmera.app.data.model.chat.StudentGroup
import io.reactivex.disposables.CompositeDisposable

/** Loads the signed-in tutor's chats of one kind from the backend. */
class ChatsListViewModel(val dataManager: DataManager) : ViewModel() {

    val chats = MutableLiveData<Resource<List<StudentGroup>>>()
    private val disposables = CompositeDisposable()

    fun loadChats(groups: Boolean, type: Int) {
        chats.value = Resource.loading()
        disposables.add(dataManager.api.getChats(dataManager.tutorId, groups, type).onMain()
            .subscribe({ chats.value = Resource.success(it) }, { chats.value = Resource.error(it) }))
    }

    override fun onCleared() = disposables.clear()
}
