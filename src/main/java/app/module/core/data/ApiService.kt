package app.module.core.data

import co.valmera.app.data.model.chat.StudentGroup
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** The backend's endpoints. */
interface ApiService {

    @GET("tutors/{tutorId}/chats")
    fun getChats(@Path("tutorId") tutorId: String?, @Query("groups") groups: Boolean, @Query("type") type: Int): Single<List<StudentGroup>>
}
