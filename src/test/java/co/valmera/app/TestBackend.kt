package co.valmera.app

import android.os.Looper
import app.module.core.data.DataManager
import app.module.core.data.User
import backend.BackendServer
import com.google.gson.Gson
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.file.Paths

/**
 * Starts the backend stand-in in-process on a free port (anew for each test, whose application
 * is new), points the app at it and signs users in.
 */
object TestBackend {
    private var app: Any? = null
    private var current: BackendServer? = null

    val server: BackendServer
        get() {
            if (app !== RuntimeEnvironment.getApplication()) {
                current?.stop()
                current = BackendServer(0, Paths.get("stubs/backend/seed.json"), Paths.get("stubs/backend/videos.json"))
                app = RuntimeEnvironment.getApplication()
            }
            return current!!
        }

    val dataManager: DataManager
        get() = (RuntimeEnvironment.getApplication() as ValmeraApplication).component.dataManager()

    fun signIn(userId: String): DataManager = dataManager.apply {
        baseUrl = "http://127.0.0.1:${server.port()}/"
        youtubeBaseUrl = "${baseUrl}youtube/v3/"
        saveUser(Gson().fromJson(server.user(userId), User::class.java), server.signIn(userId))
    }

    /** Runs the main looper until the condition holds (backend answers arrive on other threads). */
    fun waitUntil(timeout: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeout
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "Timed out waiting" }
            Thread.sleep(20)
        }
    }
}
