package app.module.core.data

import co.valmera.app.data.model.chat.StudentGroup
import co.valmera.app.data.model.liveClasses.LiveStreamResponseModel
import co.valmera.app.data.model.sms.SmsDetailsModel
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The backend's endpoints. */
interface ApiService {

    @GET("tutors/{tutorId}/chats")
    fun getChats(@Path("tutorId") tutorId: String?, @Query("groups") groups: Boolean, @Query("type") type: Int): Single<List<StudentGroup>>

    @GET("sms/details")
    fun getSmsDetails(): Single<SmsDetailsModel>

    @GET("live/details")
    fun getLiveStreamDetails(): Single<LiveStreamResponseModel>

    @POST("sms/recharge")
    fun rechargeSms(@Body request: RechargeRequest): Single<Any>

    @POST("live/recharge")
    fun rechargeLiveStream(@Body request: RechargeRequest): Single<Any>
}

/** A paid recharge: the gateway's transaction id, the amount paid in paise and the units bought. */
class RechargeRequest(val transactionId: String, val amount: Long, val units: Long)
