/*
 * Declares the backend's REST endpoints for Retrofit, which builds the implementation from the
 * annotations; paths are relative to DataManager's base URL. Each call returns a Single that emits
 * the body parsed by Gson, and a non-2xx answer becomes an HttpException error. DataManager builds
 * this service with an Authorization header carrying the stored token, and builds YoutubeService
 * without one at its own base URL. The request classes below are JSON bodies that Gson writes from
 * their properties.
 */
package app.module.core.data

import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.homework.HomeworkDateItem
import co.valmera.app.data.model.jwplayer.HelpVideoData
import co.valmera.app.data.model.chat.StudentGroup
import co.valmera.app.data.model.freeresources.FolderModel
import co.valmera.app.data.model.freeresources.MultilevelFolderResponse
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.model.resources.ResourceRenameModel
import co.valmera.app.data.model.login_signup_otp.GenerateOtp
import co.valmera.app.data.model.resources.YoutubeItem
import co.valmera.app.data.model.tabs.BottomTabsResponse
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import co.valmera.app.data.model.liveClasses.LiveStreamResponseModel
import co.valmera.app.data.model.sms.SmsDetailsModel
import io.reactivex.Single
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/** The backend's endpoints. */
interface ApiService {

    /**
     * Booleans and ints go into the query as text, so ("7", true, 2) asks for
     * tutors/7/chats?groups=true&type=2. A null tutorId makes Retrofit throw, because path values
     * cannot be null.
     */
    @GET("tutors/{tutorId}/chats")
    fun getChats(@Path("tutorId") tutorId: String?, @Query("groups") groups: Boolean, @Query("type") type: Int): Single<List<StudentGroup>>

    @GET("sms/details")
    fun getSmsDetails(): Single<SmsDetailsModel>

    @GET("live/details")
    fun getLiveStreamDetails(): Single<LiveStreamResponseModel>

    /**
     * The answer is left untyped, so Gson returns plain maps, lists or primitives for it.
     */
    @POST("sms/recharge")
    fun rechargeSms(@Body request: RechargeRequest): Single<Any>

    @POST("live/recharge")
    fun rechargeLiveStream(@Body request: RechargeRequest): Single<Any>

    /**
     * A null batchCode drops the query parameter, so the request becomes a plain GET tags.
     */
    @GET("tags")
    fun getTags(@Query("batchCode") batchCode: String?): Single<List<NameId>>

    @POST("tags")
    fun createTag(@Body tag: NameId): Single<NameId>

    @POST("otp/generate")
    fun generateOtp(@Body request: GenerateOtp): Single<GenerateOtp.GenerateOtpResponse>

    @POST("otp/resend")
    fun resendOtp(@Body request: GenerateOtp): Single<GenerateOtp.GenerateOtpResponse>

    @POST("otp/verify")
    fun verifyOtp(@Body request: GenerateOtp.VerifyOtp): Single<LoginResponse>

    @GET("batches/{code}")
    fun getBatch(@Path("code") code: String?): Single<BatchList>

    @GET("helpvideos")
    fun getHelpVideos(): Single<List<HelpVideoData>>

    /**
     * For example, (12, 2, null) requests batches/12/homework?page=2, leaving out the null q.
     */
    @GET("batches/{id}/homework")
    fun getHomework(@Path("id") batchId: Int, @Query("page") page: Int, @Query("q") query: String?): Single<HomeworkDateItem.Page>

    @POST("batches/{id}/homework")
    fun addHomework(@Path("id") batchId: Int, @Body homework: HomeworkRequest): Single<HomeworkDateItem>

    @GET("homework/{id}")
    fun getHomeworkItem(@Path("id") id: Int): Single<HomeworkDateItem>

    /**
     * Each null String among query, sort and tags is left out of the URL, while batchId and page
     * are always sent.
     */
    @GET("folders/{id}/content")
    fun getFolderContent(@Path("id") folderId: Int, @Query("batchId") batchId: Int, @Query("page") page: Int, @Query("q") query: String?,
                         @Query("sort") sort: String?, @Query("tags") tags: String?): Single<MultilevelFolderResponse.MultilevelFolder>

    /**
     * The file name travels in the query and the raw bytes as the body, with whatever media type
     * the RequestBody carries.
     */
    @POST("uploads")
    fun upload(@Query("name") name: String, @Body file: RequestBody): Single<Attachment>

    @POST("folders/{id}/files")
    fun saveFiles(@Path("id") folderId: Int, @Body request: SaveFilesRequest): Single<Any>

    @PUT("files/{id}")
    fun renameFile(@Path("id") id: Int, @Body request: FileRequest): Single<ResourceRenameModel>

    @DELETE("files/{id}")
    fun deleteFile(@Path("id") id: Int): Single<Any>

    @DELETE("folders/{id}")
    fun deleteFolder(@Path("id") id: Int): Single<Any>

    @PUT("batches/{code}/link")
    fun updateLink(@Path("code") batchCode: String?, @Body request: FileRequest): Single<Any>

    @GET("home/tabs")
    fun getHomeTabs(): Single<BottomTabsResponse>

    /**
     * Gson reads a bare JSON number in the answer as the Int.
     */
    @GET("batches/count")
    fun countBatches(@Query("code") batchCode: String?): Single<Int>

    /**
     * Retrofit URL-encodes screen before putting it into the path.
     */
    @GET("pages/{screen}")
    fun getPage(@Path("screen") screen: String, @Query("query") query: String?): Single<List<PageItem>>

    @GET("categories")
    fun getCategories(): Single<List<NameId>>

    @PUT("categories/chosen")
    fun chooseCategory(@Body category: NameId): Single<Any>

    @POST("resources")
    fun addResource(@Body request: ResourceRequest): Single<AppSharingData>

    @POST("folders")
    fun createFolder(@Body request: FolderRequest): Single<FolderModel>

    /**
     * Gson skips null fields by default, so a null tagIds is absent from the JSON body rather than
     * sent as null.
     */
    @PUT("folders/{id}")
    fun updateFolder(@Path("id") id: Int, @Body request: FolderRequest): Single<FolderModel>
}

/** The YouTube Data API, at the youtube_base_url setting. */
interface YoutubeService {
    /**
     * The client built for this interface adds no Authorization header; both id and part are
     * required.
     */
    @GET("videos")
    fun getVideos(@Query("id") id: String, @Query("part") part: String): Single<YoutubeItem.Response>
}

/** A file's name and url (also a link alone, or a new name alone). */
class FileRequest(val fileName: String?, val url: String?)

/** Uploaded files to save into a folder of free resources (batchId -1) or of a batch. */
class SaveFilesRequest(val batchId: Int, val files: List<FileRequest>)

/** An item of a home tab page. */
class PageItem(val title: String?, val subtitle: String?)

/** A homework to create. */
class HomeworkRequest(val title: String, val description: String)

/** A signed-in session: its token and user. */
class LoginResponse(val token: String?, val user: User?)

/** A video resource to save: free or in a batch, in a folder, with tags. */
class ResourceRequest(val videoId: String?, val title: String?, val link: String, val free: Boolean, val batchId: Int,
                      val folderId: Int?, val tagIds: List<Int>)

/** A folder to create or edit; null tagIds leave an edited folder's tags as they are. */
class FolderRequest(val kind: String?, val name: String?, val batchId: Int, val parentId: Int, val tagIds: List<Int>?)

/** A paid recharge: the gateway's transaction id, the amount paid in paise and the units bought. */
class RechargeRequest(val transactionId: String, val amount: Long, val units: Long)
