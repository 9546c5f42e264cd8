/*
 * Keeps the signed-in user's fields and the two server URLs in one private SharedPreferences file,
 * and builds the Retrofit clients from them. Each property reads or writes the preferences
 * directly, so values survive restarts and later reads see a new value at once. The api and
 * youtube services are built on first access and cached, and changing a base URL drops the cached
 * service so the next access rebuilds it. The api client signs each request with whatever token is
 * stored at send time.
 */
package app.module.core.data

import android.app.Application
import android.content.Context
import co.valmera.app.data.model.jwplayer.HelpVideoData
import co.valmera.jrf.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The one way to the app's data: the signed-in user and settings in SharedPreferences, and the
 * backend client, whose base URL is the base_url setting.
 */
@Singleton
class DataManager @Inject constructor(private val app: Application) {

    val context: Application get() = app

    /**
     * Every setting and user field lives in this one file, which logout clears as a whole.
     */
    private val prefs = app.getSharedPreferences("valmera", Context.MODE_PRIVATE)

    /**
     * Retrofit's baseUrl rejects a URL whose path does not end in '/', so a value set here needs
     * one. Setting the URL also drops the cached ApiService, so the next api access uses the new
     * address.
     */
    var baseUrl: String
        get() = prefs.getString(KEY_BASE_URL, null) ?: app.getString(R.string.base_url)
        set(value) = prefs.edit().putString(KEY_BASE_URL, value).apply().also { service = null }

    var youtubeBaseUrl: String
        get() = prefs.getString(KEY_YOUTUBE_URL, null) ?: app.getString(R.string.youtube_base_url)
        set(value) = prefs.edit().putString(KEY_YOUTUBE_URL, value).apply().also { youtubeService = null }

    /**
     * Each delegated property is stored under its own name as key, for example userId under
     * "userId", so renaming a property loses the value stored under the old name.
     */
    var userId: String? by pref()
    var role: String? by pref()
    var tutorId: String? by pref()
    var organizationId: String? by pref()
    var mobileNumber: String? by pref()
    var token: String? by pref()
    var name: String? by pref()
    var permissions: Set<String>
        get() = prefs.getStringSet(KEY_PERMISSIONS, null) ?: emptySet()
        set(value) = prefs.edit().putStringSet(KEY_PERMISSIONS, value).apply()

    /** The help videos the backend listed, kept for the screens that show them. */
    var helpVideos: List<HelpVideoData>? = null

    /**
     * Built fresh from the preferences on each read.
     */
    val user get() = User(userId, name, role, tutorId, organizationId, permissions.toList())

    val isLoggedIn get() = token != null
    val isTutor get() = role == ROLE_TUTOR
    val isParent get() = role == ROLE_PARENT
    val isStudent get() = role == ROLE_STUDENT
    /**
     * A user with no token counts as a guest, whatever role is stored.
     */
    val isGuest get() = !isLoggedIn || role == ROLE_GUEST

    fun saveUser(user: User, token: String?) {
        userId = user.id; role = user.role; tutorId = user.tutorId
        organizationId = user.organizationId; name = user.name; this.token = token
        // A user with no permissions list stores an empty set, and toSet drops any duplicates.
        permissions = user.permissions.orEmpty().toSet()
    }

    fun saveMobileNumber(number: String?) {
        mobileNumber = number
    }

    /**
     * This also clears the URL overrides, so baseUrl and youtubeBaseUrl fall back to the string
     * resources.
     */
    fun logout() = prefs.edit().clear().apply()

    private var service: ApiService? = null
    private var youtubeService: YoutubeService? = null

    /**
     * The first access builds and caches the client, and later accesses reuse it until a baseUrl
     * change sets service back to null.
     */
    val api: ApiService
        get() = service ?: retrofit(baseUrl, true).create(ApiService::class.java).also { service = it }

    val youtube: YoutubeService
        get() = youtubeService ?: retrofit(youtubeBaseUrl, false).create(YoutubeService::class.java).also { youtubeService = it }

    private fun retrofit(url: String, signed: Boolean) = Retrofit.Builder()
        .baseUrl(url)
        .client(OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request().newBuilder()
            // token is read from the preferences on each request, so a client built before sign-in
            // still sends a token saved later; when no token is stored, no header is added.
            if (signed) token?.let { request.header("Authorization", it) }
            chain.proceed(request.build())
        }.build())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    /**
     * Setting null removes the key, which then reads back as null.
     */
    private fun pref() = object : kotlin.properties.ReadWriteProperty<Any, String?> {
        override fun getValue(thisRef: Any, property: kotlin.reflect.KProperty<*>) = prefs.getString(property.name, null)
        override fun setValue(thisRef: Any, property: kotlin.reflect.KProperty<*>, value: String?) =
            prefs.edit().putString(property.name, value).apply()
    }

    companion object {
        const val ROLE_TUTOR = "tutor"
        const val ROLE_PARENT = "parent"
        const val ROLE_STUDENT = "student"
        const val ROLE_GUEST = "guest"
        private const val KEY_BASE_URL = "base_url"
        private const val KEY_YOUTUBE_URL = "youtube_base_url"
        private const val KEY_PERMISSIONS = "permissions"

        /** A backend call off the main thread, answered on it. */
        fun <T> Single<T>.onMain(): Single<T> = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}
